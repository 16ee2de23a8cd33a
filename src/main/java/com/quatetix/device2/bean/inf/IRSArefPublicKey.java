/*
 * Read-only view of an RSA public key: modulus, exponent and bit length.
 */
package com.quatetix.device2.bean.inf;

/**
 * RSA公钥结构
 */
public interface IRSArefPublicKey extends IStructure {
    byte[] getN();

    byte[] getE();

    int getBits();
}
