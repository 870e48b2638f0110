/*
 * Holds the stream limit for a frame of type 0x16; decode reads it as a variable-length integer,
 * and encode writes the type and then the value.
 */
package DalleVia;

class StreamsBlockedFrame extends Frame
{
	public long maxStreams;
	
	public StreamsBlockedFrame()
	{
		type = 0x16;
	}
	
	@Override
    public void decode(FrameBuffer buffer)
    {
    	maxStreams = buffer.readVarInt();
    }

	@Override
    public void encode(FrameBuffer buffer)
    {
    	buffer.writeVarInt(0x16);
    	buffer.writeVarLong(maxStreams);
    }
    
	@Override
    public String toString()
    {
        return ("STREAMS_BLOCKED: " + "(MaxStreams: " + maxStreams + ", Bidirectional: " + (type == 0x16) + ")");
    }
}
