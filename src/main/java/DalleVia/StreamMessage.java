/*
 * Stream data frame whose flags byte records which optional fields are present: 0x04 offset, 0x02
 * length and 0x01 finished, with 0x08 always set. The constructor derives those bits from its
 * arguments. readFrom reads no flags byte and relies on flags already holding the received bits,
 * while writeTo emits the flags byte first.
 */
package DalleVia;

/**
 * Message carrying a chunk of stream data with optional offset, length and finished flag.
 *
 */
class StreamMessage
    extends ProtocolMessage {

  public long   streamId;
  public long   offset;
  public int    length;
  public byte[] data;



  public StreamMessage() {

    flags = 0x08;
  }



  /**
   * A negative offset or length omits that field: (7, 0, 5, data, true) gives flags 0x0F, while
   * (7, -1, -1, data, false) gives 0x08.
   */
  public StreamMessage(long streamId, long offset, int length, byte[] data, boolean finished) {

    this.streamId = streamId;

    flags = 0x08;

    if (offset >= 0) {
      flags |= 0x04;
    }

    if (length >= 0) {
      flags |= 0x02;
    }

    if (finished) {
      flags |= 0x01;
    }

    this.offset = offset;
    this.length = length;
    this.data   = data;
  }



  public boolean hasOffset() {

    return (flags & 0x04) > 0;
  }



  public boolean hasLength() {

    return (flags & 0x02) > 0;
  }



  public boolean isFinished() {

    return (flags & 0x01) > 0;
  }



  public void setFinished(boolean value) {

    if (value) {
      flags |= 0x01;
    } else {
      flags &= ~0x01;
    }
  }



  /*
   * ProtocolMessage members.
   */

  /**
   * @see ProtocolMessage#readFrom(FrameBuffer)
   */
  @Override
  public void readFrom(FrameBuffer reader) {

    // An absent offset is read back as 0.
    streamId = reader.readVarLong();
    offset   = hasOffset() ? reader.readVarLong() : 0;
    // Without a length the data runs to the end of the frame; a zero length reads no data.
    length   = hasLength() ? (int)reader.readVarLong() : -1;

    if (length >= 0) {
      data = reader.readBytes(length);
    } else {
      data = reader.readRemaining();
    }
  }



  /**
   * @see ProtocolMessage#writeTo(FrameBuffer)
   */
  @Override
  public void writeTo(FrameBuffer writer) {

    writer.writeByte(flags);
    writer.writeVarLong(streamId);

    if (hasOffset()) {
      writer.writeVarLong(offset);
    }

    if (length >= 0) {
      writer.writeVarLong(length);
    }

    writer.writeBytes(data);
  }



  @Override
  public String toString() {

    return "STREAM: (StreamID: " + streamId +
      (streamId + offset >= 0 ?  ", Offset: " + offset : "") +
      ", Length: " + data.length + (isFinished() ? ", Finished" : "") + ")";
  }
}
