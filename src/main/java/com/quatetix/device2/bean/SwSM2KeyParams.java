/*
 * Exposes an SM2 key kept in the device: index, type and bit length.
 */
package com.quatetix.device2.bean;

/**
 * 密码机内SM2密钥参数
 */
public interface SwSM2KeyParams {
    int getKeyIndex();

    int getKeyType();

    int getBits();
}
