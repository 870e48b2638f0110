package DalleVia;

/**
 * Not thread safe: takeBytes and append share the chunk list, the size and a single output
 * builder.
 */
class ByteQueue {
	//Individual chunks.
	class Chunk {
		//Array of bytes.
		public byte[] data;

		//Offset in chunk.
		public int offset;
	}

	//List of chunks.
	private ChunkList chunks = new ChunkList();

	//Usable bytes in the queue.
	private int size = 0;

	// output builder used to copy out bytes
	private ByteBuilder output = new ByteBuilder();

	/**
	 * Gets the size of the queue.
	 *
	 * @return The size of the queue.
	 */
	public int getSize() {
		return size;
	}

	/**
	 * Removes the specified number of bytes from the queue.
	 *
	 * @param length
	 *            The number of bytes to take.
	 * @return The retrieved bytes from the queue.
	 */
	public byte[] takeBytes(final int length) {
		//Current length to read.
		int lengthToRead = length;

		//Clear the output stream.
		output.clear();

		//Current node.
		ChunkList.Node currentNode = chunks
				.first();
		Chunk currentChunk;

		//Copy the bytes out until all bytes were read or no more chunks.
		while (lengthToRead > 0 && currentNode != null) {
			currentChunk = (Chunk) currentNode.value;

			//Compute how much we can read from this chunk.
			int chunkLength = Math.min(currentChunk.data.length - currentChunk.offset, lengthToRead);

			//Copy the bytes from this chunk to our output.
			output.append(currentChunk.data, currentChunk.offset, currentChunk.offset + chunkLength);

			// Advancing the chunk offset keeps the unread tail for the next call when a chunk is
			// only partly read.
			currentChunk.offset += chunkLength;
			lengthToRead -= chunkLength;

			// Only a fully drained chunk is unlinked, and the next node is saved first because
			// remove breaks the link.
			if (currentChunk.offset == currentChunk.data.length) {
				//We read this whole chunk.
				ChunkList.Node prevNode = currentNode;
				currentNode = currentNode.next;

				chunks.remove(prevNode);
			} else {
				//We read everything we needed.
				break;
			}
		}

		//Decrease the total data in the queue.
		size -= output.length();

		//Return a copy, since the next takeBytes clears and refills the builder's own buffer.
		return output.toByteArray();
	}

	/**
	 * Appends a chunk of data to the queue.
	 */
	public void append(final byte[] data, final int offset, final int length) {
		Chunk newChunk = new Chunk();
		// The bytes are copied, so the caller may reuse its array after append returns.
		newChunk.data = new byte[length];

		System.arraycopy(data, offset, newChunk.data, 0, length);

		chunks.add(newChunk);
		size += length;
	}

}
