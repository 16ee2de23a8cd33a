/*
 * Lazily builds one shared SVSCrypto after loading a Profile and initializing the shared HSMPool
 * with it, and can tear that state down again. getInstance takes a config file path, looked up
 * when null; getInstanceFromParas takes a string array instead. Whichever initializer succeeds
 * first fixes the configuration, and later calls to either get the existing instance and ignore
 * their argument. releaseInstance releases the pool, closes the shared logger's handlers and
 * clears the instance, so the next getInstance call initializes again. Creation and release use
 * double-checked locking on the class object.
 */
package com.quatetix.customer.jsgx;

import com.quatetix.device2.bean.GlobalData;
import com.quatetix.device2.bean.config.Profile;
import com.quatetix.device2.socket.HSMPool;
import com.quatetix.svs.SVSException;
import com.quatetix.svs.util.ConfigPath;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SVSFactory {

    private static Logger logger = GlobalData.log;
    /**
     * Volatile so the unsynchronized null checks in every method see either null or a fully
     * constructed instance.
     */
    private static volatile SVSCrypto instance=null;//实例

    /**
     * Always returns true, including when nothing was created; failures can only surface as
     * SVSException from HSMPool.releasePool.
     */
    public static boolean releaseInstance() throws SVSException {
        if (instance != null) {
            synchronized (SVSFactory.class) {
                // Re-checked under the lock because another thread may have released the instance
                // between the outer check and acquiring the lock.
                if (instance == null) {
                    return true;
                }
                HSMPool.releasePool();
                // Removes and closes every handler currently attached to the shared GlobalData
                // logger, so this release affects any code logging through that logger.
                Handler[] hdr = logger.getHandlers();
                for (int i = 0; i < hdr.length; i++) {
                    logger.removeHandler(hdr[i]);
                    hdr[i].close();
                }
                instance = null;
            }
        }
        return true;
    }
    public static SVSCrypto getInstance(String configFileName) throws SVSException {
        if (instance == null) {
            synchronized (SVSFactory.class) {
                if (instance == null) {
                    try {
                        // A null argument means the path is searched for by ConfigPath; a null
                        // search result ends in SVSException.
                        String configPath = configFileName == null ? 
                                ConfigPath.findCoinfigFilePath() : 
                                configFileName;
                        if(configPath == null){
                            throw new SVSException("配置文件没找到");
                        }
                        /**
                         * 加载配置文件
                         */
                        Profile profile = new Profile();
                        profile.loadConfig(configPath);
                        /**
                         * 初始化密码机连接对象池
                         */
                        HSMPool pool = HSMPool.getPool();
                        pool.initialize(profile);
                        /**
                         * 实例化密码机对象
                         */
                        instance = new SVSCrypto();
                    } catch (Exception ex) {
                        // Any failure, including the missing-config SVSException above, is logged
                        // and rethrown wrapped with the same prefixed message; instance stays
                        // null, so a later call retries the whole initialization.
                        logger.log(Level.SEVERE,
                            "签名验证服务器初始化连接失败: " + ex.getMessage(), ex);
                        throw new SVSException(
                            "签名验证服务器初始化连接失败: " + ex.getMessage(), ex);
                    }
                }
            }
        }
        return instance;
    }
    public static SVSCrypto getInstance() throws SVSException {
        // Same as getInstance(String) with a null name, so the config file is located by
        // ConfigPath.
        return getInstance(null);
    }
    
    /**
     * 用配置数组初始化加解密对象
     * @param paras 配置数组
     * @return 加解密对象
     * @throws SVSException 初始化失败
     */
    public static SVSCrypto getInstanceFromParas(String[] paras) throws SVSException {
        // If an instance already exists, paras is not read at all and the existing instance is
        // returned.
        if (instance == null) {
            synchronized (SVSFactory.class) {
                if (instance == null) {
                    try {
                        Profile profile = new Profile();
						profile.loadConfigFromParas(paras);
						/**
						 * 初始化密码机连接对象池
						 */
						HSMPool pool = HSMPool.getPool();
						pool.initialize(profile);
						/**
						 * 实例化密码机对象
						 */
						instance = new SVSCrypto();
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE,
                                "签名验证服务器初始化连接失败: " + ex.getMessage(), ex);
                        throw new SVSException(
                                "签名验证服务器初始化连接失败: " + ex.getMessage(), ex);
                    }
                }
            }
        }
        return instance;
    }

}
