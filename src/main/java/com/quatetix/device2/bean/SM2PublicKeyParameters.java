/*
 * Holds an SM2 public key as a device key index, key type, bit length and the point coordinates x
 * and y. All are set once in the constructor and only read afterwards through getters, three of
 * which satisfy SwSM2KeyParams.
 */
package com.quatetix.device2.bean;

import java.math.BigInteger;

public class SM2PublicKeyParameters extends AsymmetricKeyParameter implements SwSM2KeyParams {

    private int keyIndex;
    private int keyType;
    private int bits;
    private BigInteger x;
    private BigInteger y;

    @Override
    public int getKeyIndex() {
        return keyIndex;
    }

    @Override
    public int getKeyType() {
        return keyType;
    }

    @Override
    public int getBits() {
        return bits;
    }

    public BigInteger getX() {
        return x;
    }

    public BigInteger getY() {
        return y;
    }

    /**
     * 公钥参数设置构造函数。
     *
     * @param keyIndex 密钥索引
     * @param keyType  密钥类型
     * @param bits     密钥长度
     * @param x        X
     * @param y        Y
     */
    public SM2PublicKeyParameters(int keyIndex, int keyType, int bits, BigInteger x, BigInteger y) {
        // false is passed up to AsymmetricKeyParameter; the coordinates are stored as given, with
        // no check against bits.
        super(false);
        this.keyIndex = keyIndex;
        this.keyType = keyType;
        this.bits = bits;
        this.x = x;
        this.y = y;
    }
}
