/*
 * Carries a QUIC MAX_STREAM_DATA frame, type 17, which holds a stream id and that stream's new
 * data limit as variable-length integers. write emits the type before both values, but read
 * consumes only the two values, so the caller must already have read the type.
 */
package DalleVia;

class MaxStreamDataFrame extends QuicFrame
{
    public long streamId;
    public long maxStreamData;

    public MaxStreamDataFrame()
    {
        this.type = 17;
    }

    public MaxStreamDataFrame(long streamId, long maxStreamData)
    {
        this.type = 17;
        this.streamId = streamId;
        this.maxStreamData = maxStreamData;
    }

    @Override
    public void read(PacketBuffer dataReader)
    {
        streamId = dataReader.readVarLong();
        maxStreamData = dataReader.readVarLong();
    }

    @Override
    public void write(PacketBuffer dataWriter)
    {
        dataWriter.writeVarInt(17);

        dataWriter.writeVarLong(streamId);

        dataWriter.writeVarLong(maxStreamData);
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();

        buf.append("MAX_STREAM_DATA: (")
            .append("StreamID: ").append(streamId)
            .append(", MaxStreamData: ").append(maxStreamData)
            .append(")");

        return buf.toString();
    }
}
