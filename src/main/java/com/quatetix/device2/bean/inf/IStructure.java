/*
 * Contract for fixed-size records: report the size, fill from bytes, serialize back.
 */
package com.quatetix.device2.bean.inf;

/**
 * 与密码机交换的定长数据结构
 */
public interface IStructure {
    int size();

    void decode(byte[] bytes);

    byte[] encode();
}
