/*
 * Records only whether a key is private, fixed at construction and read through isPrivate.
 */
package com.quatetix.device2.bean;

/**
 * 非对称密钥参数
 */
public class AsymmetricKeyParameter {
    private boolean privateKey;

    public AsymmetricKeyParameter(boolean privateKey) {
        this.privateKey = privateKey;
    }

    public boolean isPrivate() {
        return privateKey;
    }
}
