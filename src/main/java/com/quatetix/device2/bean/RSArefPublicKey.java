/*
 * Holds an RSA public key as a bit length plus modulus and exponent, each right-aligned in a fixed
 * 256-byte buffer. The two-argument constructor normalizes caller arrays into those buffers.
 * encode and decode use one 516-byte layout: 4 bytes of bits, then 256 bytes of n, then 256 bytes
 * of e.
 */
package com.quatetix.device2.bean;

import com.quatetix.device2.bean.inf.IRSArefPublicKey;
import com.quatetix.swsvs.util.ByteUtil;
import com.quatetix.swsvs.util.Bytes;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * RSA 公钥结构
 */
public class RSArefPublicKey implements IRSArefPublicKey {
    private byte[] n;
    private byte[] e;
    public int bits;

    /**
     * A single leading zero is dropped only when the length is 1 mod 64 (for n) or 1 mod 128 (for
     * e). That is the sign byte BigInteger.toByteArray adds, as in 257 bytes for a 2048-bit
     * modulus.
     */
    public RSArefPublicKey(byte[] n, byte[] e) {
        this.n = new byte[256];
        this.e = new byte[256];

        // 转码：去掉前导0后右对齐到256字节
        if (n.length > 257)
            throw new RuntimeException("n length[ " + n.length + " ]");
        // Example: a 129-byte n starting with 0 gives bits = 128*8 = 1024, copied to offset 128. A
        // 128-byte n gives bits = 1024, copied to the same offset.
        if (n[0] == 0 && n.length % 64 == 1) {
            bits = (n.length - 1) << 3;
            System.arraycopy(n, 1, this.n, 256 - (n.length - 1), n.length - 1);
        }
        else {
            // Without a stripped sign byte, bits is the whole byte length times 8, so leading zero
            // bytes inside n still count toward it.
            bits = n.length << 3;
            System.arraycopy(n, 0, this.n, 256 - n.length, n.length);
        }

        // 转码：去掉前导0后右对齐到256字节
        if (e.length > 257)
            throw new RuntimeException("e length[ " + e.length + " ]");
        if (e[0] == 0 && e.length % 128 == 1)
            System.arraycopy(e, 1, this.e, 256 - (e.length - 1), e.length - 1);
        else
            System.arraycopy(e, 0, this.e, 256 - e.length, e.length);
    }

    public RSArefPublicKey() {
        n = new byte[256];
        e = new byte[256];
    }

    public byte[] getN() {
        return ByteUtil.getBytes(n);
    }

    public byte[] getE() {
        return ByteUtil.getBytes(e);
    }

    public int getBits() {
        return bits;
    }

    public void decode(byte[] inp) {
        // Needs at least 516 bytes, since e is read from offsets 260 to 515.
        this.bits = Bytes.bytes2int(inp);
        System.arraycopy(inp, 4, n, 0, n.length);
        System.arraycopy(inp, 260, e, 0, e.length);
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        String newLine = System.getProperty("line.separator");
        buf.append(newLine);
        buf.append("bits: ").append(bits).append(newLine);
        // Signum 1 reads the padded buffer as unsigned, so the leading zero padding disappears
        // from the hex output.
        buf.append("   n: ").append(new BigInteger(1, n).toString(16)).append(newLine);
        buf.append("   e: ").append(new BigInteger(1, e).toString(16)).append(newLine);
        return buf.toString();
    }

    public byte[] encode() {
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        try {
            buff.write(Bytes.int2bytes(bits));
            buff.write(this.n);
            buff.write(this.e);
        } catch (Exception e) {
        }
        return buff.toByteArray();
    }

    public int size() {
        // 4 + 256 + 256.
        return 516;
    }

    public static int sizeof() {
        return 516;
    }
}
