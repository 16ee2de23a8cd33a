/*
 * Connects SVSCrypto to TLS-enabled devices from ini lines held in memory, first with one-way TLS
 * and then with a device that demands a client certificate. Each test starts its own device
 * through keep. The instance is released after every test, so the next test builds a fresh one.
 */
package com.quatetix.customer.jsgx;

import com.quatetix.svs.SVSException;
import org.bouncycastle.util.encoders.Base64;
import org.junit.After;
import org.junit.Test;
import standin.StandIn;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.*;

public class TlsTest extends StandInTestBase {

    @After
    public void release() throws Exception {
        SVSFactory.releaseInstance();
    }

    /**
     * Built with no key labels and registered with keep so the base class closes it; the trust
     * store path given here is the one the client config names too.
     */
    private static StandIn tlsDevice(String trustStore, boolean clientAuth) throws Exception {
        return keep(new StandIn(0, PASSWORD).tls(trustStore, clientAuth).start());
    }

    @Test
    public void oneWayTls() throws Exception {
        // The path sits in the class-wide folder and differs per test, so each device and client
        // pair uses its own trust store.
        String trust = new File(folder.getRoot(), "trust1.jks").getPath();
        StandIn device = tlsDevice(trust, false);
        // One-way setup: sslMode=0 and only a trust store, with no client key store.
        SVSCrypto crypto = SVSFactory.getInstanceFromParas(ini(PASSWORD, Arrays.asList(device),
                "[SSL]", "protocol=ssl", "sslMode=0", "trustKeystorePath=" + trust));
        // A random-number call shows the connection works end to end.
        assertEquals(16, crypto.saf_GenRandom(16).length);
    }

    @Test
    public void clientKeyStoreWithEncodedPassword() throws Exception {
        String trust = new File(folder.getRoot(), "trust2.jks").getPath();
        String keyStore = new File(folder.getRoot(), "client.p12").getPath();
        // keytool from the running JRE writes a PKCS#12 store holding a 2048-bit RSA key valid two
        // days; its output goes to the test's console.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "client", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=client", "-validity", "2",
                "-storetype", "pkcs12", "-keystore", keyStore, "-storepass", "s3cret!", "-keypass", "s3cret!")
                .inheritIO().start();
        // Exit code 0 confirms the store exists before the device starts.
        assertEquals(0, keytool.waitFor());
        StandIn device = tlsDevice(trust, true);
        // No key store and no sslMode: connecting must fail with SVSException because the device
        // requires a client certificate.
        String[] withoutKey = ini(PASSWORD, Arrays.asList(device), "[SSL]", "protocol=ssl", "trustKeystorePath=" + trust);
        try {
            SVSFactory.getInstanceFromParas(withoutKey);
            fail("the device asks for a client certificate");
        } catch (SVSException expected) {
        }
        // sslMode=1 with the key store; the store password goes into the config Base64-encoded,
        // not in the plain form given to keytool.
        SVSCrypto crypto = SVSFactory.getInstanceFromParas(ini(PASSWORD, Arrays.asList(device), "[SSL]", "protocol=ssl",
                "sslMode=1", "keystorePath=" + keyStore, "keystorePassword=" + Base64.toBase64String("s3cret!".getBytes()),
                "trustKeystorePath=" + trust));
        assertEquals(16, crypto.saf_GenRandom(16).length);
    }
}
