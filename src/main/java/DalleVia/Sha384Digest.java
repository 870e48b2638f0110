/*
 * Configures LongDigest for a 384-bit output and seeds its eight 64-bit state words on every
 * reset, which the constructor also runs.
 */
package DalleVia;

public class Sha384Digest
    extends LongDigest
{

    public Sha384Digest()
    {
        digestBits = 384;
        reset();
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        // Cloning builds a fresh instance and lets copyTo carry the current state over.
        Sha384Digest d = new Sha384Digest();
        copyTo(d);
        return d;
    }

    @Override
    public void reset()
    {
        // The base reset runs first, and only then are the state words overwritten with this
        // digest's starting values.
        super.reset();
        state[0] = 0xcbbb9d5dc1059ed8L;
        state[1] = 0x629a292a367cd507L;
        state[2] = 0x9159015a3070dd17L;
        state[3] = 0x152fecd8f70e5939L;
        state[4] = 0x67332667ffc00b31L;
        state[5] = 0x8eb44a8768581511L;
        state[6] = 0xdb0c2e0d64f98fa7L;
        state[7] = 0x47b5481dbefa4fa4L;
    }
}
