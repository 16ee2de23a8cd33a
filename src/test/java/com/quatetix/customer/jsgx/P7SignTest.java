/*
 * Round-trips PKCS#7 signed and digested data through the SVSCrypto, SOFSVS and DSign interfaces
 * against one StandIn device started for the class. Each test gets a fresh SVSCrypto in connect,
 * along with the RSA and SM2 certificates of the label "test", and release drops it afterwards, so
 * tests that rebuild the instance with other ini settings do not carry them into the next. Every
 * signature is checked by decoding it and comparing the signer certificate and, where the content
 * is carried, the plaintext. An altered copy or other content is expected to be rejected.
 */
package com.quatetix.customer.jsgx;

import com.quatetix.svs.Config;
import com.quatetix.svs.DSign;
import com.quatetix.svs.bean.P7DigestedData;
import com.quatetix.svs.bean.P7VerifyData;
import com.quatetix.web.sof.SOFSVS;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.StandIn;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.Base64;

import static org.junit.Assert.*;

public class P7SignTest extends StandInTestBase {
    private static final byte[] DATA = "message to sign".getBytes();
    private static final byte[] OTHER = "message to sign!".getBytes();
    private static final byte[] LABEL = "test".getBytes();
    private static StandIn device;
    private SVSCrypto crypto;
    private byte[] rsaCert;
    private byte[] sm2Cert;

    /**
     * The content check is skipped when content is null, because detached forms return no
     * plaintext to compare.
     */
    private void assertSigned(P7VerifyData verified, byte[] cert, byte[] content) {
        assertArrayEquals(cert, verified.getSignerCert());
        if (content != null) {
            assertArrayEquals(content, verified.getPlaintext());
        }
    }

    @BeforeClass
    public static void startStandIn() throws Exception {
        device = startDevice();
    }

    @Before
    public void connect() throws Exception {
        crypto = SVSFactory.getInstance(ini(device));
        // Key type 17 gives the RSA signing certificate of "test" and 19 the SM2 one; assertSigned
        // compares signer certificates against these.
        rsaCert = crypto.getCert(17, "test");
        sm2Cert = crypto.getCert(19, "test");
    }

    @After
    public void release() throws Exception {
        SVSFactory.releaseInstance();
    }

    @Test
    public void p7SignDataByLabelByIndexAndWithExternalKeys() throws Exception {
        byte[] byLabel = crypto.p7SignData("test", 4, 65536, null, DATA);
        assertSigned(crypto.p7VerifySignedData(byLabel, true), rsaCert, DATA);
        fails(() -> crypto.p7VerifySignedData(changed(byLabel), true));
        // Equal bytes show that the index from getIndexByLabel reaches the same key as the label,
        // and that signing the same data again gives the same encoding.
        assertArrayEquals(byLabel, crypto.p7SignData(crypto.getIndexByLabel(17, "test"), 4, 65536, null, DATA));
        assertSigned(crypto.p7VerifySignedData(crypto.p7SignData("test", 1, 131328, null, DATA), true), sm2Cert, DATA);

        KeyPair rsa = rsaPair();
        byte[] rsaOwn = selfSigned(rsa, "SHA256withRSA");
        // With external keys, the locally generated private key signs, and the self-signed
        // certificate passed in is the one expected back as signer.
        assertSigned(crypto.p7VerifySignedData(crypto.p7SignData(rsaRef(rsa), 4, rsaOwn, DATA), true), rsaOwn, DATA);

        KeyPair sm2 = sm2Pair();
        byte[] sm2Own = selfSigned(sm2, "SM3withSM2");
        byte[] external = crypto.p7SignData(sm2Ref(sm2), 1, sm2Own, DATA);
        assertSigned(crypto.p7VerifySignedData(external, true), sm2Own, DATA);
        fails(() -> crypto.p7VerifySignedData(changed(external), true));
    }

    @Test
    public void safAttachedAndDetachedHashedOnTheDeviceOrLocally() throws Exception {
        // Each pass drops the instance and builds one from an ini with signdigest 0, then 1, so
        // both settings must yield signatures that decode and reject alterations.
        for (int signdigest = 0; signdigest < 2; signdigest++) {
            SVSFactory.releaseInstance();
            crypto = SVSFactory.getInstance(ini(device, "signdigest=" + signdigest));
            byte[] rsa = crypto.saf_Pkcs7_EncodeSignedData(LABEL, 1, rsaCert, 4, DATA);
            assertSigned(crypto.saf_Pkcs7_DecodeSignedData(rsa), rsaCert, DATA);
            fails(() -> crypto.saf_Pkcs7_DecodeSignedData(changed(rsa)));
            byte[] sm2 = crypto.saf_SM2_EncodeSignedData(LABEL, 131584, sm2Cert, 1, DATA);
            assertSigned(crypto.saf_SM2_DecodeSignedData(sm2), sm2Cert, DATA);
            fails(() -> crypto.saf_SM2_DecodeSignedData(changed(sm2)));

            byte[] rsaDetached = crypto.saf_Pkcs7_EncodeSignedData_Detached(LABEL, 1, rsaCert, 4, DATA);
            // The detached data must be handed to the decoder; OTHER, one character longer, must
            // not verify.
            assertSigned(crypto.saf_Pkcs7_DecodeSignedData_Detached(rsaDetached, DATA), rsaCert, null);
            fails(() -> crypto.saf_Pkcs7_DecodeSignedData_Detached(rsaDetached, OTHER));
            byte[] sm2Detached = crypto.saf_SM2_EncodeSignedData_Detached(LABEL, 131584, sm2Cert, 1, DATA);
            assertSigned(crypto.saf_SM2_DecodeSignedData_Detached(sm2Detached, DATA), sm2Cert, null);
            fails(() -> crypto.saf_SM2_DecodeSignedData_Detached(sm2Detached, OTHER));
        }
    }

    @Test
    public void exFormsAttachedAndDetached() throws Exception {
        // The attached form is decoded with null content because the data travels inside it; the
        // detached form needs DATA passed in and fails with OTHER.
        byte[] attached = crypto.saf_Pkcs7_EncodeSignedData_Ex(LABEL, 1, rsaCert, 4, DATA, 0, 1, 1);
        assertSigned(crypto.saf_Pkcs7_DecodeSignedData_Ex(attached, 0, 1, 1, null), rsaCert, DATA);
        byte[] detached = crypto.saf_Pkcs7_EncodeSignedData_Ex(LABEL, 1, rsaCert, 4, DATA, 0, 0, 0);
        assertSigned(crypto.saf_Pkcs7_DecodeSignedData_Ex(detached, 0, 0, 1, DATA), rsaCert, null);
        fails(() -> crypto.saf_Pkcs7_DecodeSignedData_Ex(detached, 0, 0, 1, OTHER));
    }

    @Test
    public void digestedData() throws Exception {
        byte[] der = crypto.saf_Pkcs7_EncodeDigestedData(4, DATA);
        P7DigestedData digested = crypto.saf_Pkcs7_DecodeDigestedData(4, der);
        assertArrayEquals(DATA, digested.getData());
        // With digest id 4 the stored digest equals a local SHA-256 of DATA. Decoding the same
        // bytes with id 2 instead is expected to fail.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DATA), digested.getDigest());
        fails(() -> crypto.saf_Pkcs7_DecodeDigestedData(4, changed(der)));
        fails(() -> crypto.saf_Pkcs7_DecodeDigestedData(2, der));
    }

    @Test
    public void sofSignsMessagesWithTheRsaAndTheSm2SignMethod() throws Exception {
        SOFSVS sof = new SOFSVS(ini(device, "[Application]", "appName=test", "signAlg=10004", "encAlg=20201"));
        // Both sign methods go through the same checks. The message is Base64-decoded so changed
        // works on raw bytes, then re-encoded for the verifier, which answers false rather than
        // throwing.
        for (long method : new long[]{0x10004, 0x20101}) {
            sof.SOF_setSignMethod(method);
            byte[] message = Base64.getDecoder().decode(sof.SOF_signMessage(DATA));
            assertTrue(sof.SOF_verifySignedMessage(Base64.getEncoder().encodeToString(message)));
            assertFalse(sof.SOF_verifySignedMessage(Base64.getEncoder().encodeToString(changed(message))));
            String detached = sof.SOF_signMessageDetach(DATA);
            assertTrue(sof.SOF_verifySignedMessageDetach(DATA, detached));
            assertFalse(sof.SOF_verifySignedMessageDetach(OTHER, detached));
        }
    }

    @Test
    public void jitAndDSignSignatures() throws Exception {
        // The jit form returns parsed signer details, so the subject DN and the encoded
        // certificate are checked directly.
        P7VerifyData verified = crypto.attachedVerify_jit(crypto.attachedSign_jit(DATA, "test", 2));
        assertArrayEquals(DATA, verified.getPlaintext());
        assertArrayEquals(rsaCert, verified.getSignCertInfo().getCert().getEncoded());
        assertEquals("O=StandIn,OU=sign,CN=test", verified.getSignCertInfo().getSubject());
        fails(() -> crypto.attachedVerify_jit(changed(crypto.attachedSign_jit(DATA, "test", 2))));
        byte[] jitDetached = crypto.detachedSign_jit(DATA, "test", 4);
        assertSigned(crypto.saf_Pkcs7_DecodeSignedData_Detached(jitDetached, DATA), rsaCert, null);
        byte[] detached = Base64.getDecoder().decode(crypto.detachedSign(DATA, "test"));
        assertSigned(crypto.saf_Pkcs7_DecodeSignedData_Detached(detached, DATA), rsaCert, null);
        // hashData_jit with id 4 returns the raw SHA-256 digest, not an encoded one.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DATA), crypto.hashData_jit(DATA, 4));

        // The same generated ini is passed to DSign.init as both arguments and loaded into Config
        // before a DSign is built.
        String ini = ini(device, "[DSign]", "digestAlg=SHA1", "appID=test");
        assertTrue(DSign.init(ini, ini));
        Config.getInstance().loadConfig(ini, true);
        DSign dsign = new DSign();
        String attached = dsign.attachSign("test", DATA);
        assertEquals(0, dsign.verifyAttachedSign(attached.getBytes()));
        assertEquals(new String(DATA), dsign.getData());
        // Index 0 of the signer chain gives the subject DN of the signing certificate, and index 1
        // gives the DN of its CA.
        assertEquals("O=StandIn,OU=sign,CN=test", dsign.getCertInfo("VS", 0, null));
        assertEquals("O=StandIn,CN=StandIn RSA CA", dsign.getCertInfo("VS", 1, null));
        assertNotEquals(0, dsign.verifyAttachedSign(Base64.getEncoder().encode(changed(Base64.getDecoder().decode(attached)))));
        // Input that is not Base64 gives a non-zero code rather than an exception.
        assertNotEquals(0, dsign.verifyAttachedSign("?".getBytes()));

        byte[] dsignDetached = Base64.getDecoder().decode(dsign.detachSign("test", DATA));
        assertSigned(crypto.saf_Pkcs7_DecodeSignedData_Detached(dsignDetached, DATA), rsaCert, null);
        fails(() -> crypto.saf_Pkcs7_DecodeSignedData_Detached(dsignDetached, OTHER));
        // digest returns the hash Base64-encoded, so it is compared with a local SHA-1 encoded the
        // same way.
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(DATA)),
                dsign.digest(new String(DATA), "SHA-1"));
    }
}
