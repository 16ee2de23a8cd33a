package com.quatetix.swsvs.util.encoders;

/**
 * Base64编解码, 由BouncyCastle完成
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return org.bouncycastle.util.encoders.Base64.encode(data);
    }

    public static byte[] decode(byte[] data) {
        return org.bouncycastle.util.encoders.Base64.decode(data);
    }

    public static byte[] decode(String data) {
        return org.bouncycastle.util.encoders.Base64.decode(data);
    }
}
