/*
 * Holds one web app's settings as ConfigParser fills them: an app name, a key label, and sign and
 * encryption algorithm codes parsed from hex. ConfigParser sets the key label to the same value as
 * the app name.
 */
package com.quatetix.web.sof.bean;

/**
 * 应用配置
 */
public class APPConfig {
    /** 应用名 */
    private String appName;
    /** 密钥标签 */
    private String keyLable;
    /** 签名算法 */
    private int signKeyType;
    /** 加密算法 */
    private int encKeyType;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getKeyLable() {
        return keyLable;
    }

    public void setKeyLable(String keyLable) {
        this.keyLable = keyLable;
    }

    public int getSignKeyType() {
        return signKeyType;
    }

    public void setSignKeyType(int signKeyType) {
        this.signKeyType = signKeyType;
    }

    public int getEncKeyType() {
        return encKeyType;
    }

    public void setEncKeyType(int encKeyType) {
        this.encKeyType = encKeyType;
    }
}
