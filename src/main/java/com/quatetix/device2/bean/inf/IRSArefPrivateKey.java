/*
 * Read-only view of an RSA private key: modulus, exponents, primes, CRT values and coefficient.
 */
package com.quatetix.device2.bean.inf;

/**
 * RSA私钥结构
 */
public interface IRSArefPrivateKey extends IStructure {
    int getBits();

    byte[] getN();

    byte[] getE();

    byte[] getD();

    byte[] getPrime1();

    byte[] getPrime2();

    byte[] getDPrime1();

    byte[] getDPrime2();

    byte[] getCoef();
}
