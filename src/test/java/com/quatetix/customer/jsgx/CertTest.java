/*
 * Reads the certificates and chains kept on one device under labels test and sm2only, both
 * directly and through the SOFSVS server-certificate calls. A single connection and SOFSVS object
 * are made once for the class and shared by all tests. The application section sets the SM2
 * signing algorithm, which decides which certificate the SOFSVS calls return by default.
 */
package com.quatetix.customer.jsgx;

import com.quatetix.svs.SVSException;
import com.quatetix.web.sof.SOFSVS;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class CertTest extends StandInTestBase {
    private static SVSCrypto crypto;
    private static SOFSVS sof;

    @BeforeClass
    public static void connect() throws Exception {
        // Going by the tests below, label sm2only has no key-type-17 certificate, while test has
        // all four key types.
        String ini = ini(keep(new standin.StandIn(0, PASSWORD, "test", "sm2only:SM2").start()),
                "[Application]", "appName=test", "signAlg=20101", "encAlg=20201");
        crypto = SVSFactory.getInstance(ini);
        sof = new SOFSVS(ini);
    }

    @Test
    public void certificateAndChainOfALabel() throws Exception {
        X509Certificate sign = x509(crypto.getCert(19, "test"));
        assertEquals("CN=test,OU=sign,O=StandIn", sign.getSubjectX500Principal().getName());
        // The chain holds two certificates, parsed in order: the label's own certificate first,
        // then its issuer.
        List<X509Certificate> chain = chain(crypto.getCertChain(19, "test"));
        assertEquals(2, chain.size());
        assertEquals(sign, chain.get(0));
        assertEquals(sign.getIssuerX500Principal(), chain.get(1).getSubjectX500Principal());
        assertNotEquals(sign, x509(crypto.getCert(17, "test")));
        try {
            crypto.getCert(17, "sm2only");
            fail();
        } catch (SVSException expected) {
            // 0x01000008 is the errno for a label with no certificate of the requested key type.
            assertEquals(0x01000008, expected.getErrno());
        }
    }

    @Test
    public void serverCertificatesOfTheApplication() throws Exception {
        // With SM2 signing configured, the default and usage-1 certificates are key type 19 and
        // usage 2 is type 20.
        assertArrayEquals(crypto.getCert(19, "test"), Base64.decode(sof.SOF_getServerCertificate()));
        assertArrayEquals(crypto.getCert(19, "test"), Base64.decode(sof.SOF_getServerCertificateByUsage((short) 1)));
        assertArrayEquals(crypto.getCert(20, "test"), Base64.decode(sof.SOF_getServerCertificateByUsage((short) 2)));
        // After the switch, the default becomes key type 17 and usage 2 type 18.
        sof.SOF_setSignMethod(0x10004); // RSA with SHA256
        assertArrayEquals(crypto.getCert(17, "test"), Base64.decode(sof.SOF_getServerCertificate()));
        assertArrayEquals(crypto.getCert(18, "test"), Base64.decode(sof.SOF_getServerCertificateByUsage((short) 2)));
    }

    @Test
    public void certificateForKeyID() throws Exception {
        assertArrayEquals(crypto.getCert(17, "test"), Base64.decode(crypto.GetCertForKeyID("test")));
        // sm2only has no type-17 certificate, so its SM2 signing certificate of type 19 comes back
        // instead.
        assertArrayEquals(crypto.getCert(19, "sm2only"), Base64.decode(crypto.GetCertForKeyID("sm2only")));
        try {
            crypto.GetCertForKeyID("nobody");
            fail();
        } catch (SVSException expected) {
            // 16777224 is 0x01000008, the same errno as a missing certificate in
            // certificateAndChainOfALabel.
            assertEquals(16777224, expected.getErrno());
        }
    }

    private static X509Certificate x509(byte[] der) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509", new BouncyCastleProvider()).generateCertificate(new ByteArrayInputStream(der));
    }

    private static List<X509Certificate> chain(byte[] der) throws Exception {
        List<X509Certificate> certs = new ArrayList<X509Certificate>();
        for (Certificate cert : CertificateFactory.getInstance("X.509", new BouncyCastleProvider()).generateCertificates(new ByteArrayInputStream(der))) {
            certs.add((X509Certificate) cert);
        }
        return certs;
    }
}
