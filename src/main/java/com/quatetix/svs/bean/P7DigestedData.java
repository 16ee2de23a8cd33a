/*
 * Result of decoding PKCS#7 digested data: the content and its digest value, both stored and
 * returned as the same array references.
 */
package com.quatetix.svs.bean;

/**
 * PKCS#7摘要数据解码结果
 */
public class P7DigestedData {
    /** 原文 */
    private byte[] data;
    /** 摘要值 */
    private byte[] digest;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getDigest() {
        return digest;
    }

    public void setDigest(byte[] digest) {
        this.digest = digest;
    }
}
