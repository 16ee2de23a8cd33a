/*
 * Stand-in SVS device (not the device): the byte layout of its frames. Written with the JDK only, apart from the
 * project, so that it checks the SDK's wire format independently: 4-byte little-endian ints, "lv" = int length | bytes.
 */
package standin;

import java.io.ByteArrayOutputStream;

final class Wire {
    private Wire() {
    }

    static byte[] le(int v) {
        return new byte[]{(byte) v, (byte) (v >>> 8), (byte) (v >>> 16), (byte) (v >>> 24)};
    }

    static int le(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    /** Concatenates ints and byte strings as given: an Integer is written as 4 bytes, a byte[] as it is. */
    static byte[] join(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            byte[] b = part instanceof Integer ? le((Integer) part) : (byte[]) part;
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    /** int length | bytes */
    static byte[] lv(byte[] b) {
        return join(b.length, b);
    }

    /** Reads a request's parameter field by field. */
    static final class Reader {
        private final byte[] buf;
        private int off;

        Reader(byte[] buf) {
            this.buf = buf;
        }

        int i() {
            if (off + 4 > buf.length) {
                throw new DeviceException(DeviceException.INVALID_PARAMETERS, "parameter too short");
            }
            int v = le(buf, off);
            off += 4;
            return v;
        }

        byte[] lv() {
            int len = i();
            if (len < 0 || off + len > buf.length) {
                throw new DeviceException(DeviceException.INVALID_PARAMETERS, "bad length " + len);
            }
            byte[] b = new byte[len];
            System.arraycopy(buf, off, b, 0, len);
            off += len;
            return b;
        }

        int remaining() {
            return buf.length - off;
        }

        String str() {
            return new String(lv(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
