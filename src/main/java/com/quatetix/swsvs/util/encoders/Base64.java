/*
 * Delegates Base64 encoding and decoding to BouncyCastle, and pads byte input before decoding it.
 */
package com.quatetix.swsvs.util.encoders;

/**
 * Base64编解码, 由BouncyCastle完成; 解码时末尾未填充的组(流式解码最后留存的数据)补'='后解码
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return org.bouncycastle.util.encoders.Base64.encode(data);
    }

    public static byte[] decode(byte[] data) {
        int len = 0;
        for (byte b : data) {
            if (b > ' ') {
                len++;
            }
        }
        // Only bytes above the space character are counted, and the count is rounded up to a
        // multiple of four. For example, 6 counted bytes get (4 - 6 % 4) % 4 = 2 '=' appended,
        // while 8 get none.
        byte[] padded = java.util.Arrays.copyOf(data, data.length + (4 - len % 4) % 4);
        java.util.Arrays.fill(padded, data.length, padded.length, (byte) '=');
        return org.bouncycastle.util.encoders.Base64.decode(padded);
    }

    public static byte[] decode(String data) {
        return org.bouncycastle.util.encoders.Base64.decode(data);
    }
}
