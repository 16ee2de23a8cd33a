/*
 * Checks how SVSCrypto reports, exports and regenerates the keys of a StandIn device started once
 * for the class with the label "test" plus one RSA-only and one SM2-only label. The tests compare
 * label lists, indexes and algorithm values. They also check that exported key blobs and DER
 * structures carry the same key as the certificate fetched for the label, and that generating a
 * key pair for a label changes only the key it targets. All tests share the one static crypto
 * built in connect.
 */
package com.quatetix.customer.jsgx;

import com.quatetix.svs.SVSException;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import static org.junit.Assert.*;

public class KeyTest extends StandInTestBase {
    private static SVSCrypto crypto;

    @BeforeClass
    public static void connect() throws Exception {
        crypto = SVSFactory.getInstance(ini(keep(new standin.StandIn(0, PASSWORD, "test", "rsaonly:RSA", "sm2only:SM2").start())));
    }

    @Test
    public void listsLabelsAndIndexes() throws Exception {
        assertEquals(Arrays.asList("test", "rsaonly"), Arrays.asList(crypto.getRSAKeyStatus().getKeyLabel()));
        assertEquals(Arrays.asList("test", "sm2only"), crypto.GetKeyID("SM2"));
        // Indexes count from 1 in the order of the label lists above: "rsaonly" and "sm2only" are
        // second, so both key types give 2.
        assertEquals(2, crypto.getIndexByLabel(17, "rsaonly"));
        assertEquals(2, crypto.getIndexByLabel(20, "sm2only"));
        assertEquals(65536, crypto.getAsymmAlg("rsaonly"));
        assertEquals(131328, crypto.getAsymmAlg("sm2only"));
        // An unknown label yields 0 rather than an exception, while an unknown algorithm name
        // passed to GetKeyID throws SVSException.
        assertEquals(0, crypto.getAsymmAlg("nobody"));
        try {
            crypto.GetKeyID("DSA");
            fail();
        } catch (SVSException expected) {
        }
    }

    @Test
    public void exportsTheKeysOfTheLabelsCertificates() throws Exception {
        java.security.interfaces.RSAPublicKey rsa = (java.security.interfaces.RSAPublicKey) cert(17, "test").getPublicKey();
        byte[] ref = crypto.exportPublicKey("test", 17);
        // The blob starts with the bit length as a little-endian 16-bit value, e.g. bytes 00 08
        // give 0x0800 = 2048. The 256 bytes from offset 4 hold the modulus, read as unsigned.
        assertEquals(rsa.getModulus().bitLength(), ref[0] & 0xff | (ref[1] & 0xff) << 8);
        assertEquals(rsa.getModulus(), new BigInteger(1, Arrays.copyOfRange(ref, 4, 260)));
        RSAPublicKey der = RSAPublicKey.getInstance(crypto.saf_GetRsaPublicKey("test".getBytes(), 1));
        assertEquals(rsa.getModulus(), der.getModulus());

        byte[] sm2Cert = crypto.getCert(20, "test");
        byte[] spki = crypto.saf_GetEccPublicKey("test".getBytes(), 133120);
        assertArrayEquals(org.bouncycastle.asn1.x509.Certificate.getInstance(sm2Cert).getSubjectPublicKeyInfo().getEncoded(), spki);
        // The SPKI ends with the two 32-byte coordinates of the public point, which the exported
        // blob holds at offsets 4 to 67.
        byte[] point = Arrays.copyOfRange(spki, spki.length - 64, spki.length);
        assertArrayEquals(point, Arrays.copyOfRange(crypto.exportPublicKey("test", 20), 4, 68));
    }

    @Test
    public void generatedKeyPairsReplaceTheLabelsKeys() throws Exception {
        byte[] rsaBefore = crypto.saf_GetRsaPublicKey("rsaonly".getBytes(), 2);
        byte[] rsaSign = crypto.saf_GetRsaPublicKey("rsaonly".getBytes(), 1);
        // Regenerates only the usage-2 key of "rsaonly" at 1024 bits. The usage-1 key read before
        // must come back unchanged, and the certificate for key type 18 must now carry the new
        // modulus.
        assertTrue(crypto.saf_GenRsaKeyPair("rsaonly".getBytes(), 1024, 2, 0));
        byte[] rsaAfter = crypto.saf_GetRsaPublicKey("rsaonly".getBytes(), 2);
        assertFalse(Arrays.equals(rsaBefore, rsaAfter));
        assertArrayEquals(rsaSign, crypto.saf_GetRsaPublicKey("rsaonly".getBytes(), 1));
        assertEquals(1024, RSAPublicKey.getInstance(rsaAfter).getModulus().bitLength());
        assertEquals(RSAPublicKey.getInstance(rsaAfter).getModulus(),
                ((java.security.interfaces.RSAPublicKey) cert(18, "rsaonly").getPublicKey()).getModulus());

        byte[] sm2Before = crypto.exportPublicKey("sm2only", 19);
        assertTrue(crypto.saf_GenEccKeyPair("sm2only".getBytes(), 256, 131584, 0));
        assertFalse(Arrays.equals(sm2Before, crypto.exportPublicKey("sm2only", 19)));
        try {
            crypto.saf_GenEccKeyPair("nobody".getBytes(), 256, 131584, 0);
            fail();
        } catch (SVSException expected) {
            // An unknown label is refused with this error number.
            assertEquals(0x01000008, expected.getErrno());
        }
    }

    private static X509Certificate cert(int keyType, String label) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(crypto.getCert(keyType, label)));
    }
}
