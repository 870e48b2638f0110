// Stand-in for the Sybase ASE server used by the tests and the README; not part of the driver.
// Wire level of the stand-in: packets, byte builders and readers, the reply stream and PARAMFMT/PARAMS.
// Everything is big-endian (as the driver's login record declares) and UTF-8.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Wire {
    static final int PACKET = 512;
    static final int DONE = 0xFD, DONEPROC = 0xFE, DONEINPROC = 0xFF;
    static final int MORE = 0x01, ERROR = 0x02, INXACT = 0x04, COUNT = 0x10;

    private final InputStream in;
    private final OutputStream out;
    /** Packet type of the last message read (0x02 login, 0x0F normal request). */
    int lastType;

    Wire(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    /** Reads packets until one has the EOM bit; returns the joined bodies, or null at end of stream. */
    byte[] readMessage() throws IOException {
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        byte[] head = new byte[8];
        while (true) {
            if (!readFully(head, msg.size() == 0)) return null;
            int len = ((head[2] & 0xFF) << 8) | (head[3] & 0xFF);
            if (len < 8) throw new IOException("bad packet length " + len);
            byte[] body = new byte[len - 8];
            readFully(body, false);
            lastType = head[0] & 0xFF;
            msg.write(body, 0, body.length);
            if ((head[1] & 0x01) != 0) return msg.toByteArray();
        }
    }

    private boolean readFully(byte[] b, boolean eofOk) throws IOException {
        for (int n = 0; n < b.length; ) {
            int r = in.read(b, n, b.length - n);
            if (r < 0) {
                if (eofOk && n == 0) return false;
                throw new EOFException("connection closed in the middle of a packet");
            }
            n += r;
        }
        return true;
    }

    Reply reply() {
        return new Reply();
    }

    /** Growable byte buffer with big-endian writers. */
    static final class Buf extends ByteArrayOutputStream {
        Buf u8(int v) { write(v); return this; }
        Buf u16(int v) { write(v >>> 8); write(v); return this; }
        Buf u32(long v) { u16((int) (v >>> 16) & 0xFFFF); return u16((int) v & 0xFFFF); }
        Buf i64(long v) { u32(v >>> 32); return u32(v); }
        Buf raw(byte[] b) { write(b, 0, b.length); return this; }
        Buf str8(String s) { byte[] b = cut(utf8(s), 255); return u8(b.length).raw(b); }
        Buf str16(String s) { byte[] b = cut(utf8(s), 65535); return u16(b.length).raw(b); }
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Cuts UTF-8 bytes to at most max bytes without splitting a character. */
    static byte[] cut(byte[] b, int max) {
        if (b.length <= max) return b;
        int n = max;
        while (n > 0 && (b[n] & 0xC0) == 0x80) n--;
        return java.util.Arrays.copyOf(b, n);
    }

    /** Reader over one request message. */
    static final class In {
        final byte[] b;
        int pos;
        In(byte[] b) { this.b = b; }
        boolean more() { return pos < b.length; }
        int u8() throws IOException { need(1); return b[pos++] & 0xFF; }
        int u16() throws IOException { return (u8() << 8) | u8(); }
        long u32() throws IOException { return ((long) u16() << 16) | u16(); }
        byte[] bytes(int n) throws IOException {
            need(n);
            byte[] r = java.util.Arrays.copyOfRange(b, pos, pos + n);
            pos += n;
            return r;
        }
        String str(int n) throws IOException { return new String(bytes(n), StandardCharsets.UTF_8); }
        private void need(int n) throws IOException {
            if (n < 0 || pos + n > b.length) throw new EOFException("request ends inside a token");
        }
    }

    /**
     * One reply message. Tokens are sent in packets of type 0x04 as they fill up; the last packet
     * gets the EOM bit in end(). A DONE-kind token is held back until the next token (then it gets
     * the MORE bit) or end() (then it goes out without MORE), so the last DONE never has MORE.
     */
    final class Reply {
        private final Buf data = new Buf();
        private int packetNo;
        private int[] pendingDone;  // token, status, transtate, count

        void token(int type, Buf body) throws IOException {
            raw(new Buf().u8(type).u16(body.size()).raw(body.toByteArray()));
        }

        void raw(Buf bytes) throws IOException {
            releaseDone(true);
            bytes.writeTo(data);
            flush(false);
        }

        void done(int token, int status, int transtate, int count) throws IOException {
            releaseDone(true);
            pendingDone = new int[] {token, status, transtate, count};
        }

        void end() throws IOException {
            releaseDone(false);
            flush(true);
        }

        private void releaseDone(boolean more) {
            if (pendingDone == null) return;
            int[] d = pendingDone;
            pendingDone = null;
            data.u8(d[0]).u16(more ? d[1] | MORE : d[1] & ~MORE).u16(d[2]).u32(d[3] & 0xFFFFFFFFL);
        }

        private void flush(boolean last) throws IOException {
            byte[] all = data.toByteArray();
            int chunk = PACKET - 8, off = 0;
            while (all.length - off > chunk || last) {
                int n = Math.min(chunk, all.length - off);
                boolean eom = last && off + n == all.length;
                Buf p = new Buf().u8(0x04).u8(eom ? 1 : 0).u16(n + 8).u16(0).u8(++packetNo & 0xFF).u8(0);
                p.write(all, off, n);
                p.writeTo(out);
                off += n;
                if (eom) break;
            }
            data.reset();
            data.write(all, off, all.length - off);
            if (last) out.flush();
        }
    }

    // ---- PARAMFMT (0xEC) / PARAMS (0xD7): the encrypted-login messages now, DBRPC later ----

    /** One parameter as declared in a PARAMFMT, with its raw value from PARAMS (null = none). */
    static final class Param {
        String name;
        int status, type, maxLength, precision, scale;
        long userType;
        byte[] value;
    }

    static boolean longLength(int type) {
        return type == 35 || type == 34 || type == 36 || type == 225 || type == 175;
    }

    /** Byte width of a fixed type, or -1 if the type carries its own length. */
    static int fixedWidth(int type) {
        switch (type) {
            case 48: case 50: return 1;
            case 52: return 2;
            case 56: case 59: case 122: case 58: case 49: case 51: return 4;
            case 191: case 62: case 60: case 61: return 8;
            default: return -1;
        }
    }

    /** Reads a PARAMFMT body (after the 0xEC token byte). */
    static List<Param> readParamFmt(In in) throws IOException {
        in.u16();
        int count = in.u16();
        List<Param> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Param p = new Param();
            p.name = in.str(in.u8());
            p.status = in.u8();
            p.userType = in.u32();
            p.type = in.u8();
            if (fixedWidth(p.type) < 0) p.maxLength = longLength(p.type) ? (int) in.u32() : in.u8();
            if (p.type == 106 || p.type == 108) { p.precision = in.u8(); p.scale = in.u8(); }
            if (p.type == 187 || p.type == 188) p.scale = in.u8();
            in.str(in.u8()); // locale
            list.add(p);
        }
        return list;
    }

    /** Reads a PARAMS body (after the 0xD7 token byte) into the parameters of the last PARAMFMT. */
    static void readParamValues(In in, List<Param> params) throws IOException {
        for (Param p : params) {
            int w = fixedWidth(p.type);
            if (w < 0) w = longLength(p.type) ? (int) in.u32() : in.u8();
            p.value = in.bytes(w);
        }
    }
}
