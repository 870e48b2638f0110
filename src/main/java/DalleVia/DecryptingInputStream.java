package DalleVia;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * Wraps the normal InputStream and just performs transparent decryption of the incoming data
 * stream.
 * 
 */

class DecryptingInputStream extends InputStream {
    InputStream input;

    Rc4Cipher cipher;

    long checkC;

    long checkD;

    /**
     * Creates a new DecryptingInputStream to wrap an existing InputStream and decrypt the incoming
     * data.
     * 
     * @param input the underlying InputStream.
     * @param password the password used to encrypt (and decrypt) the data.
     * @param checkC a value whose bits 24-31 may match the last decrypted header byte.
     * @param checkD a value whose bits 8-15 may match the last decrypted header byte.
     * @throws IOException
     */
    public DecryptingInputStream(InputStream input, byte[] password, long checkC, long checkD)
            throws IOException {
        this.input = input;
        this.cipher = new Rc4Cipher(password);

        this.checkC = checkC;
        this.checkD = checkD;

        checkPassword();
    }

    /**
     * Reads the 12 header bytes and compares the last decrypted one to checkC and checkD.
     * @throws IOException
     */
    private void checkPassword() throws IOException {
        for (int i = 0; i < 12; i++) {
            int v = input.read();
            if (i == 11) {
                byte test = (byte) (v ^ cipher.nextKeyByte());
                byte tmp1 = (byte) (checkC >> 24);
                byte tmp2 = (byte) (checkD >> 8);
                if (test != tmp1 && test != tmp2) {
                    throw new DriverException(105, "The password supplied is incorrect.");
                }
            }

            cipher.update((byte) (v ^ cipher.nextKeyByte()));
        }
    }

    /**
     * Reads the next byte of input data and returns it as an int.
     * 
     * @throws IOException If an I/O error occurs
     */
    @Override
    public int read() throws IOException {
        int v = input.read();
        if (v == -1) {
            return -1;
        }
        v &= 0xff;
        v ^= cipher.nextKeyByte();
        cipher.update((byte) v);
        return v & 0xff;
    }

    /**
     * Reads some decrypted bytes from the InputStream into the given buffer.
     * 
     * @throws IOException If an I/O error occurs
     */
    @Override
    public int read(byte[] b, int offset, int length) throws IOException {
        int count = input.read(b, offset, length);
        for (int i = 0; i < count; i++) {
            b[offset + i] &= 0xff;
            b[offset + i] ^= cipher.nextKeyByte();
            cipher.update(b[offset + i]);
        }
        return count;
    }
}
