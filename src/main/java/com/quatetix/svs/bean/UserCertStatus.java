/*
 * Query criteria that pair one key type with a list of key indexes. The list is stored as given
 * and stays null until it is set.
 */
package com.quatetix.svs.bean;

import java.util.List;

/**
 * 按状态查询证书的条件
 */
public class UserCertStatus {
    /** 密钥类型 */
    private int keyType;
    /** 密钥索引 */
    private List<Integer> indexs;

    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public List<Integer> getIndexs() {
        return indexs;
    }

    public void setIndexs(List<Integer> indexs) {
        this.indexs = indexs;
    }
}
