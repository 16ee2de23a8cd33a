/*
 * Builds the device's SM2 private key record. D is right-aligned into a buffer of ECCref_MAX_LEN
 * bytes, and encode prefixes it with the bit count, which is always ECCref_MAX_BITS.
 */
package com.quatetix.device2.bean;

import com.quatetix.swsvs.util.Bytes;

/**
 * SM2 私钥结构: int bits | D(32字节, 右对齐)
 */
public class SM2refPrivateKey {
    private int bits;
    private byte[] d = new byte[GlobalData.ECCref_MAX_LEN];

    public SM2refPrivateKey(byte[] d) {
        // 转码：去掉前导0后右对齐到32字节
        int off = (d.length > GlobalData.ECCref_MAX_LEN && d[0] == 0) ? 1 : 0;
        if (d.length - off > GlobalData.ECCref_MAX_LEN)
            throw new RuntimeException("d length[ " + d.length + " ]");
        System.arraycopy(d, off, this.d, GlobalData.ECCref_MAX_LEN - (d.length - off), d.length - off);
        this.bits = GlobalData.ECCref_MAX_BITS;
    }

    public byte[] encode() {
        byte[] buf = new byte[4 + d.length];
        System.arraycopy(Bytes.int2bytes(bits), 0, buf, 0, 4);
        System.arraycopy(d, 0, buf, 4, d.length);
        return buf;
    }
}
