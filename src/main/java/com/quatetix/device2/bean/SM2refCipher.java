/*
 * Packs SM2 ciphertext into a fixed 236-byte layout: a 4-byte length, then 32-byte x, 32-byte y, a
 * 136-byte ciphertext buffer and 32-byte m. Either constructor fills the fields, encode writes
 * them in that order, and decode reads them back into the preallocated arrays at offsets 4, 36, 68
 * and 204.
 */
package com.quatetix.device2.bean;

import com.quatetix.device2.bean.inf.IStructure;
import com.quatetix.swsvs.util.ByteUtil;
import com.quatetix.swsvs.util.Bytes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

public class SM2refCipher implements IStructure {

    private int cLength;
    private byte[] x;
    private byte[] y;
    private byte[] c;
    private byte[] m;

    public SM2refCipher() {
        this.x = new byte[32];
        this.y = new byte[32];
        this.c = new byte[136];
        this.m = new byte[32];
    }

    /**
     * x, y and m are replaced by ByteUtil.getBytes results, so their lengths follow the caller's
     * arrays. encode yields 236 bytes only when each is 32 bytes long.
     */
    public SM2refCipher(byte[] x, byte[] y, byte[] c, byte[] m) {
        this.x = new byte[32];
        this.y = new byte[32];
        this.c = new byte[136];
        this.m = new byte[32];

        // 记录密文的实际长度，c 复制到定长缓冲区
        this.cLength = c.length;
        this.x = ByteUtil.getBytes(x);
        this.y = ByteUtil.getBytes(y);
        this.m = ByteUtil.getBytes(m);

        // A c longer than 136 bytes makes arraycopy throw.
        System.arraycopy(c, 0, this.c, 0, c.length);
    }

    public byte[] getX() {
        return ByteUtil.getBytes(this.x);
    }

    public byte[] getY() {
        return ByteUtil.getBytes(this.y);
    }

    public byte[] getC() {
        return ByteUtil.getBytes(this.c);
    }

    public byte[] getM() {
        return ByteUtil.getBytes(this.m);
    }

    public int getCLength() {
        return this.cLength;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        String newLine = System.getProperty("line.separator");
        buf.append(newLine);
        buf.append("cLength: ").append(cLength).append(newLine);
        buf.append("      X: ").append(new BigInteger(1, x).toString(16)).append(newLine);
        buf.append("      Y: ").append(new BigInteger(1, y).toString(16)).append(newLine);
        // The whole 136-byte buffer is printed, so trailing zero padding appears as trailing hex
        // zeros.
        buf.append("      C: ").append(new BigInteger(1, c).toString(16)).append(newLine);
        buf.append("      M: ").append(new BigInteger(1, m).toString(16)).append(newLine);
        return buf.toString();
    }

    @Override
    public void decode(byte[] cipher) {
        // cipher must hold at least 236 bytes, and the arrays must keep their default sizes for
        // these offsets to line up.
        this.cLength = Bytes.bytes2int(cipher);

        int pos = 4;
        System.arraycopy(cipher, pos, this.x, 0, this.x.length);

        pos += this.x.length;
        System.arraycopy(cipher, pos, this.y, 0, this.y.length);

        pos += this.y.length;
        System.arraycopy(cipher, pos, this.c, 0, this.c.length);

        pos += this.c.length;
        System.arraycopy(cipher, pos, this.m, 0, this.m.length);

    }

    @Override
    public byte[] encode() {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {

            buf.write(Bytes.int2bytes(this.cLength));
            buf.write(this.x);
            buf.write(this.y);
            buf.write(this.c);
            buf.write(this.m);

        } catch (IOException e) {
            // On a write failure the stack trace is printed and whatever was written so far is
            // still returned.
            e.printStackTrace();
        }

        return buf.toByteArray();
    }

    @Override
    public int size() {
        // 4 + 32 + 32 + 136 + 32
        return 236;
    }

}
