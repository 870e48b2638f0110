/*
 * Collects written bytes in a growable in-memory buffer. Write failures go to the inherited
 * handleError instead of propagating from write, and the bytes can be read back as an array or
 * discarded with reset.
 */
package DalleVia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ByteBufferStream extends BufferedSink 
{
	private ByteArrayOutputStream buffer;

	public ByteBufferStream()
	{
		buffer = new ByteArrayOutputStream();
	}

	@Override
	public void write(byte[] data, int off, int len) throws IOException
	{
		try
		{
			buffer.write(data, off, len);
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}

	public int size() throws IOException
	{
		return buffer.size();
	}

	@Override
	public byte[] toByteArray() throws IOException
	{
		return buffer.toByteArray();
	}

	public void reset() throws IOException
	{
		buffer.reset();
	}
}
