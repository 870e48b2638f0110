/*
 * Callbacks an implementer receives for column flags, status, column descriptors, name lists and
 * data chunks.
 */
package DalleVia;

public interface PacketHandler {

	void onColumnFlags(int index, boolean[] flags);

	void onStatus(int status);

	void onColumnDescriptor(String columnID, int type, int column, String value, boolean[] flags);

	void onNameList(String[] names, boolean[] flags);

	void onDataChunk(byte[] data, String value, long offset,
			int length);

}
