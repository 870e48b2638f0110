package DalleVia;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that can replace single LF with CRLF sequence while reading from the source stream.
 */
class LineEndingInputStream
    extends InputStream {

  private static final int BUFFER_SIZE = 4096;

  private byte[] buffer = new byte[BUFFER_SIZE];
  private int bufferPos = 0;
  private int bufferLength = 0;
  private InputStream source = null;
  private boolean convertLineEndings = false;


  /**
   * Initializes the input stream.
   *
   * @param source Source stream for the data.
   */
  public LineEndingInputStream(InputStream source) {

    this.source = source;
  }



  /**
   * Initializes the input stream.
   *
   * @param source              Source stream for the data.
   * @param convertLineEndings  Specifies whether line endings are converted.
   */
  public LineEndingInputStream(InputStream source, boolean convertLineEndings) {

    this(source);

    this.convertLineEndings = convertLineEndings;
  }



  @Override
  public int available()
      throws IOException {

    // Sums bytes still buffered with what the source reports, clamped to zero so a negative source
    // value never leaks out.
    int available = bufferLength - bufferPos + source.available();

    return available > 0 ? available : 0;
  }



  @Override
  public int read(byte[] buffer, int offset, int length)
      throws IOException {

    int i, j;

    // Loops until the request is filled, refilling the internal buffer whenever it is drained; a
    // partial count is returned at end of data.
    for (i = 0; i < length; ) {
      if (bufferPos >= bufferLength) {

        this.fillBuffer();

        if (bufferLength == 0) {
          // Returns -1 only when nothing was copied in this call, so a short final read still
          // reports its bytes.
          return i == 0 ? -1 : i;
        }
      }

      j = length - i;

      if (bufferLength - bufferPos < j) {
        j = bufferLength - bufferPos;
      }

      System.arraycopy(this.buffer, bufferPos, buffer, offset, j);
      bufferPos += j;
      offset += j;
      i += j;
    }

    return i;
  }



  @Override
  public int read(byte[] buffer)
      throws IOException {

    return read(buffer, 0, buffer.length);
  }



  @Override
  public int read()
      throws IOException {

    if (bufferPos >= bufferLength) {

      this.fillBuffer();

      if (bufferLength == 0) {
        return -1;
      }
    }

    // Masks to 0..255 so a byte such as 0xFF is not returned as -1 and mistaken for end of stream.
    return buffer[bufferPos++] & 0xFF;
  }



  @Override
  public void close()
      throws IOException {

    source.close();
  }



  /**
   * Push back entry before at current position. Current position is moved to the beginning of data that was pushed
   * back.
   *
   * @param data Data to push back.
   */
  public void unread(byte[] data) {

    // Pushed-back bytes go in front of the unread remainder; the new buffer is at least
    // BUFFER_SIZE so fillBuffer can still read into it.
    int bufferSize = data.length + bufferLength - bufferPos;
    byte[] newBuffer = new byte[bufferSize > BUFFER_SIZE ? bufferSize : BUFFER_SIZE];

    System.arraycopy(data, 0, newBuffer, 0, data.length);
    System.arraycopy(buffer, bufferPos, newBuffer, data.length, bufferLength - bufferPos);

    this.buffer = newBuffer;
    bufferPos = 0;
    bufferLength = bufferSize;
  }



  private void fillBuffer()
      throws IOException {

    int i;

    if (convertLineEndings) {
      bufferLength = 0;
      bufferPos = 0;

      for (;;) {
        // Reads one byte short of the buffer so that a trailing CR leaves room for the following
        // byte to be pulled in.
        bufferLength = source.read(buffer, bufferPos, BUFFER_SIZE - 1);

        if (bufferLength < 0) {
          bufferLength = 0;
        }

        if (bufferLength > 0) {

          // Read in a possible extra if the last is CR
          if (buffer[bufferLength - 1] == '\r' && source.read(buffer, bufferLength, 1) == 1) {
            bufferLength++;
          }

          // Replace lone LF with CRLF
          ByteBuilder result = new ByteBuilder(bufferLength);
          int lineStart = 0;
          for (i = 0; i < bufferLength; i++) {
            if (buffer[i] == '\n') {
              // A LF at index 0 always gets a CR added, since the previous chunk's last byte is
              // not checked here.
              if (i == 0 || (i > 0 && buffer[i - 1] != '\r')) {
                result.append(buffer, lineStart, i);
                result.append("\r\n");
                lineStart = i + 1;
              }
            }
          }

          if (lineStart < bufferLength) {
            result.append(buffer, lineStart, bufferLength);
          }

          // Expanded data that fits is copied back into the existing buffer; larger data replaces
          // the buffer, e.g. 4095 LFs become 8190 bytes.
          if (result.length() <= BUFFER_SIZE) {
            System.arraycopy(result.toByteArray(), 0, buffer, 0, result.length());
          } else {
            buffer = result.toByteArray();
          }

          bufferLength = result.length();
        }

        // Runs once; the loop only provides a break point.
        break;
      }

    } else {
      bufferLength = 0;
      bufferPos = 0;

      bufferLength = source.read(buffer, bufferPos, BUFFER_SIZE);

      if (bufferLength < 0) {
        bufferLength = 0;
      }
    }
  }
}
