/*
 * Packet of type 20 carrying one long limit, maximumData. writeTo writes the type as an int and
 * then the long, but readFrom reads only the long, not the type.
 */
package DalleVia;

class DataBlockedPacket extends Packet {
    public long maximumData;

    public DataBlockedPacket() {
        type = 20;
    }

    public DataBlockedPacket(long maximumData) {
        type = 20;
        this.maximumData = maximumData;
    }

    @Override
    public void readFrom(PacketBuffer buffer) {
        maximumData = buffer.readLong();
    }

    @Override
    public void writeTo(PacketBuffer buffer) {
        buffer.writeInt(20);
        buffer.writeLong(maximumData);
    }

    @Override
    public String toString() {
        return "DATA_BLOCKED: " + "(Maximum Data: " + maximumData + ")";
    }
}
