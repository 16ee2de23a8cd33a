/*
 * Carries leftover bytes between chunked Base64 calls. remainData starts as an empty array rather
 * than null, and remainLen is kept separately from the array's length.
 */
package com.quatetix.swsvs.util.encoders;

/**
 * 分段Base64编解码时保存未处理完的数据
 */
public class Base64Obj {
    private byte[] remainData = new byte[0];
    private int remainLen;

    public byte[] getRemainData() {
        return remainData;
    }

    public void setRemainData(byte[] remainData) {
        this.remainData = remainData;
    }

    public int getRemainLen() {
        return remainLen;
    }

    public void setRemainLen(int remainLen) {
        this.remainLen = remainLen;
    }
}
