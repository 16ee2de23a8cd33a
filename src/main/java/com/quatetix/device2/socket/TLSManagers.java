/*
 * Builds an SSLContext from optional key and trust stores. Mode 1 loads the client key store into
 * key managers, and a non-empty trust store path loads trust managers. Anything left null is
 * passed as null to SSLContext.init, which then uses the provider's defaults.
 */
package com.quatetix.device2.socket;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * 建立TLS连接的SSLContext
 */
public class TLSManagers {

    /**
     * @param sslMode               0: 单向认证; 1: 双向认证, 使用客户端密钥库
     * @param protocol              TLS协议版本
     * @param keyStoreType          客户端密钥库类型
     * @param keyStorePath          客户端密钥库
     * @param keyStorePassword      客户端密钥库口令
     * @param trustKeyStoreType     信任库类型
     * @param trustKeyStorePath     信任库, 为空时使用JDK缺省的信任库
     * @param trustKeyStorePassword 信任库口令, 可为空
     */
    public static SSLContext getSSLContext(int sslMode, String protocol, String keyStoreType, String keyStorePath,
                                           String keyStorePassword, String trustKeyStoreType, String trustKeyStorePath,
                                           String trustKeyStorePassword) throws Exception {
        KeyManager[] keyManagers = null;
        if (sslMode == 1) {
            // A null password passes null to both KeyStore.load and KeyManagerFactory.init.
            char[] password = keyStorePassword == null ? null : keyStorePassword.toCharArray();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(load(keyStoreType, keyStorePath, password), password);
            keyManagers = kmf.getKeyManagers();
        }
        TrustManager[] trustManagers = null;
        // Both a null path and an empty path skip the trust store.
        if (trustKeyStorePath != null && trustKeyStorePath.length() != 0) {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(load(trustKeyStoreType, trustKeyStorePath,
                    trustKeyStorePassword == null ? null : trustKeyStorePassword.toCharArray()));
            trustManagers = tmf.getTrustManagers();
        }
        // protocol is a JSSE name such as TLSv1.2. An unknown name throws
        // NoSuchAlgorithmException, which leaves through the throws Exception clause.
        SSLContext context = SSLContext.getInstance(protocol);
        // The null SecureRandom argument selects the default random source.
        context.init(keyManagers, trustManagers, null);
        return context;
    }

    private static KeyStore load(String type, String path, char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(type);
        // The stream is closed in finally, so the file is released even when a bad password or
        // store type makes load fail.
        InputStream in = new FileInputStream(path);
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        return keyStore;
    }
}
