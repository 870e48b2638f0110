package DalleVia;

/**
 * This class is used to represent a chunk of bytes.
 */
class ByteChunk 
{
    /** Bytes for extracted data */
    public byte[] data = null;
    /**
     * Offset of the chunk
     */
    public long offset = 0;

    /**
     * Number of bytes stored.
     */
    public int count = 0;
    
    
    public ByteChunk(byte[] data)
    {
        this.data = data;
    }

    /**
     * count is not derived from data.length and stays 0 until assigned.
     */
    public ByteChunk(byte[] data, long offset)
    {
        this.data = data;
        this.offset = offset;
    }
}
