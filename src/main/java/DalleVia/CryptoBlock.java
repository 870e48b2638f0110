/*
 * A type 6 data block that holds a byte payload and its long offset; it is read from and written
 * to a PacketBuffer, and printed as its offset and payload length.
 */
package DalleVia;

class CryptoBlock extends DataBlock
{
    public CryptoBlock()
    {
        type = 6;
    }

    public CryptoBlock( long _offset, byte[] _data )
    {
        type = 6;
        offset = _offset;
        data  = _data;
    }

    @Override
    public void readFrom( PacketBuffer _tb )
    {
        offset = _tb.readLong();
        // The length arrives as a long and is narrowed to int before that many bytes are read.
        int datalen = (int) _tb.readLong();
        data = _tb.readBytes( datalen );
    }

    @Override
    public void writeTo( PacketBuffer _tb )
    {
        _tb.writeInt( 6 );
        _tb.writeLong( offset );
        _tb.writeBytes( data );
    }

    @Override
    public String toString()
    {
        return "CRYPTO: (Offset: " + offset + ", Length: " + data.length + ")";
    }

    public long offset;
    public byte[] data;
}
