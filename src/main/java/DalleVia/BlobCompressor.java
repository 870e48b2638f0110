/*
 * Compresses everything read from the bound input stream and writes the compressed bytes to the
 * bound output stream, one byte at a time through the inner OutputSink. bindInput and bindOutput
 * take the streams from their connectors, so both must run before compress. compress picks a
 * window size from compressionLevel, feeds the input to a CompressorStream in 1 MiB chunks,
 * finishes it, then stores a one-byte trailer derived from that window. IOException is rethrown as
 * DriverException.
 */
package DalleVia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class BlobCompressor extends SegmentBase {
    public InputStream input;

    public OutputStream output;

    // Single trailing byte derived from the window size; 0 when the mode is 0.
    private byte[] trailer = null;

    /**
     * Read only by configureWindow; at its starting value of 1 the window is 256K.
     */
    private int compressionLevel = 1;

    public BlobCompressor() {
        super(33L);
    }

    @Override
    public void bindInput(int n, InputConnector il) {
        super.bindInput(n, il);
        input = il.getInputStream();
    }

    @Override
    public void bindOutput(int n, OutputConnector ol) {
        super.bindOutput(n, ol);
        output = ol.getOutputStream();
    }

    @Override
    public void compress() throws DriverException {
        try {
            CompressionOptions options = new CompressionOptions();
            configureWindow(options);

            CompressorStream compressor = new CompressorStream(new OutputSink(), options);

            int bufLen = 1024 * 1024;
            byte[] buf = new byte[bufLen];

            do {
                int len = input.read(buf, 0, bufLen);

                // Stops at end of stream (-1) and also on a zero-length read.
                if (len <= 0) {
                    break;
                }

                compressor.write(buf, 0, len);
            } while (true);

            // finish is called once, after the last chunk and before the trailer is set.
            compressor.finish();

            trailer = new byte[1];

            if (options.getMode() == 0) {
                trailer[0] = 0;
            } else {
                // Windows below 4096 (1024 << 2) are raised to 4096 before the trailer byte is
                // derived.
                int windowSize = Math.max(options.getWindowSize(), 1024 << 2);
                trailer[0] = (byte) (Bits.bitLength(windowSize - 1) - 23);
            }
        } catch (IOException ioe) {
            throw new DriverException(ioe);
        }
    }

    private void configureWindow(CompressionOptions options) {
        // The base is 128K and each branch shifts it, so a level of 0 or less gets the same window
        // as level 1, and every level above 4 gets the largest.
        int windowSize = 0x00020000;

        if (compressionLevel <= 1) {
            windowSize <<= 1; // 256 K
        } else if (compressionLevel == 2) {
            windowSize <<= 3; // 1M
        } else if (compressionLevel == 3) {
            windowSize <<= 7; // 16M
        } else if (compressionLevel == 4) {
            windowSize <<= 8; // 32M
        } else {
            windowSize <<= 9; // 64M
        }

        try {
            options.setWindowSize(windowSize);
        } catch (InvalidOptionException exc) {

        }
    }

    /**
     * Reads the enclosing output field on each write, so every compressed byte goes to whatever
     * stream bindOutput last stored.
     */
    class OutputSink extends SinkOutputStream {
        @Override
        public void write(int b) throws IOException {
            output.write(b);
        }
    }
}
