/*
 * Process-wide singleton that holds the digest algorithm and the default app ID read from the
 * [DSign] section of an INI file. loadConfig must run before the getters, which return null until
 * then.
 */
package com.quatetix.svs;

import com.quatetix.device2.bean.config.Profile;

import java.io.File;

/**
 * DSign的配置, 读取配置文件的[DSign]节: digestAlg(摘要算法), appID(缺省的应用ID或签名证书DN)
 */
public class Config {

    private static final Config instance = new Config();

    private boolean loaded = false;

    private String digestAlg;

    private String appID;

    public static Config getInstance() {
        return instance;
    }

    /**
     * 加载配置
     *
     * @param filePath 配置文件路径
     * @param reload   已加载时是否重新加载
     * @throws SVSException 配置文件不存在
     */
    public synchronized void loadConfig(String filePath, boolean reload) throws SVSException {
        // Once loaded, later calls do nothing unless reload is true. The method is synchronized,
        // so two concurrent loaders cannot interleave their field writes.
        if (loaded && !reload) {
            return;
        }
        if (filePath == null || !new File(filePath).isFile()) {
            throw new SVSException("配置文件没找到: " + filePath);
        }
        String value = Profile.getValue(filePath, "DSign", "digestAlg");
        // A missing digestAlg becomes an empty string, while a missing appID stays null.
        digestAlg = value == null ? "" : value;
        appID = Profile.getValue(filePath, "DSign", "appID");
        loaded = true;
    }

    public String getDigestAlg() {
        return digestAlg;
    }

    public String getAppID() {
        return appID;
    }
}
