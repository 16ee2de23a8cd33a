/*
 * Hash contract: feed bytes, write the result, report its length.
 */
package com.quatetix.device2;

/**
 * 杂凑对象
 */
public interface Digest {
    void update(byte[] in, int inOff, int len);

    int doFinal(byte[] out, int outOff);

    int getDigestSize();
}
