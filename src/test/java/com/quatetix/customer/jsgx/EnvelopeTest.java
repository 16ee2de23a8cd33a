/*
 * Round-trips data through the envelope and public-key functions of SVSCrypto, the DSign envelope
 * API and the Pboc messages, all on one device holding labels test and sm2only. Each test
 * reconnects and fetches the four certificates of label test: RSA signing and encryption (key
 * types 17, 18) and SM2 signing and encryption (19, 20). Most checks seal with one of these
 * certificates, open with the matching private key by index, label or raw key, and confirm that
 * the wrong key, the wrong label or a changed message is rejected.
 */
package com.quatetix.customer.jsgx;

import com.quatetix.svs.Config;
import com.quatetix.svs.CryptoImpl;
import com.quatetix.svs.DSign;
import com.quatetix.svs.DecryptData;
import com.quatetix.svs.bean.GenericCertificate;
import com.quatetix.svs.bean.P7VerifyData;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.StandIn;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import static org.junit.Assert.*;

public class EnvelopeTest extends StandInTestBase {
    private static final byte[] DATA = "message to seal".getBytes();
    private static final byte[] LABEL = "test".getBytes();
    private static StandIn device;
    private SVSCrypto crypto;
    private byte[] rsaSign;
    private byte[] rsaEnc;
    private byte[] sm2Sign;
    private byte[] sm2Enc;

    private static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Started once for the class; tests only read its keys and certificates, except for the
        // DSign setup in envelopesByDnCarryTheCertificates.
        device = startDevice("test", "sm2only:SM2");
    }

    @Before
    public void connect() throws Exception {
        // A fresh connection per test, released again in release().
        crypto = SVSFactory.getInstance(ini(device));
        rsaSign = crypto.getCert(17, "test");
        rsaEnc = crypto.getCert(18, "test");
        sm2Sign = crypto.getCert(19, "test");
        sm2Enc = crypto.getCert(20, "test");
    }

    @After
    public void release() throws Exception {
        SVSFactory.releaseInstance();
    }

    @Test
    public void publicKeyEncryptionAndPrivateKeyDecryption() throws Exception {
        byte[] sm2 = crypto.sm2EncryptData(sm2Enc, DATA);
        // The same ciphertext opens by key index or by label with 133120, but not with 131584.
        assertArrayEquals(DATA, crypto.sm2DecryptData(crypto.getIndexByLabel(20, "test"), sm2));
        assertArrayEquals(DATA, crypto.sm2DecryptData(LABEL, 133120, sm2));
        fails(() -> crypto.sm2DecryptData(LABEL, 131584, sm2));
        byte[] rsa = crypto.rsaEncryptData(rsaEnc, DATA);
        assertArrayEquals(DATA, crypto.rsaDecryptData(crypto.getIndexByLabel(18, "test"), rsa));
        // With the label, 2 opens the RSA ciphertext while 1 does not.
        assertArrayEquals(DATA, crypto.rsaDecryptData(LABEL, 2, rsa));
        fails(() -> crypto.rsaDecryptData(LABEL, 1, rsa));

        byte[] sm2Key = crypto.saf_GetEccPublicKey(LABEL, 133120);
        // Encryption accepts the public key both as returned by saf_GetEccPublicKey and after
        // conversion with d2i_sm2Pubkey.
        assertArrayEquals(DATA, crypto.sm2DecryptData(LABEL, 133120, crypto.saf_EccPublicKeyEnc(sm2Key, 133120, DATA)));
        assertArrayEquals(DATA, crypto.sm2DecryptData(LABEL, 133120,
                crypto.saf_EccPublicKeyEnc(CryptoImpl.d2i_sm2Pubkey(sm2Key), 133120, DATA)));
        byte[] rsaKey = crypto.saf_GetRsaPublicKey(LABEL, 2);
        assertArrayEquals(DATA, crypto.rsaDecryptData(LABEL, 66048, crypto.saf_RsaPublicKeyEnc(rsaKey, DATA)));
        assertArrayEquals(DATA, crypto.saf_EccPrivateKeyDec(LABEL, 133120, crypto.saf_EccPublicKeyEncByCert(sm2Enc, 133120, DATA)));
        assertArrayEquals(DATA, crypto.saf_RsaPrivateKeyDec(LABEL, 66048, crypto.saf_RsaPublicKeyEncByCert(rsaEnc, DATA)));
    }

    @Test
    public void keyIdEncryptionWithRsaAndSm2Labels() throws Exception {
        for (String label : new String[]{"test", "sm2only"}) {
            String cipher = crypto.PubKeyEnc_KeyID(label, b64(DATA));
            assertEquals(b64(DATA), crypto.PriKeyDec_KeyID(label, null, cipher));
            assertEquals(b64(DATA), crypto.PriKeyEnc_KeyID(label, null, crypto.PubKeyDec_KeyID(label, b64(DATA))));
        }
        // Data sealed for label test cannot be opened by sm2only.
        fails(() -> crypto.PriKeyDec_KeyID("sm2only", null, crypto.PubKeyEnc_KeyID("test", b64(DATA))));
    }

    @Test
    public void envelopesOpenWithTheRecipientsKeyOnly() throws Exception {
        byte[] rsa = crypto.pkcs7_EncodeEnvelope(0x402, rsaEnc, DATA);
        // RSA envelopes open with type 1 by key index or by label; the SM2 envelope below uses
        // type 8.
        assertArrayEquals(DATA, crypto.pkcs7_DecodeEnvelope(1, crypto.getIndexByLabel(18, "test"), rsa));
        assertArrayEquals(DATA, crypto.pkcs7_DecodeEnvelope(1, LABEL, rsa));
        byte[] sm2 = crypto.pkcs7_EncodeEnvelope(0x2002, sm2Enc, DATA);
        assertArrayEquals(DATA, crypto.pkcs7_DecodeEnvelope(8, LABEL, sm2));
        // sm2only holds a different SM2 key from the recipient, so it cannot open the envelope.
        fails(() -> crypto.pkcs7_DecodeEnvelope(8, "sm2only".getBytes(), sm2));

        byte[] saf = crypto.saf_Pkcs7_EncodeEnvelopedData(DATA, rsaEnc, 4098);
        assertArrayEquals(DATA, crypto.saf_Pkcs7_DecodeEnvelopedData(LABEL, 2, saf));
        // ByFindCert locates the private key without being given a label.
        assertArrayEquals(DATA, crypto.saf_Pkcs7_DecodeEnvelopedData_ByFindCert(2, saf));
        fails(() -> crypto.saf_Pkcs7_DecodeEnvelopedData(LABEL, 1, saf));
        KeyPair own = rsaPair();
        byte[] toOwn = crypto.saf_Pkcs7_EncodeEnvelopedData(DATA, selfSigned(own, "SHA256withRSA"), 1026);
        // The envelope is sealed to a self-signed certificate made here, so only the matching
        // private key, passed in encoded form, opens it; a fresh key pair fails.
        assertArrayEquals(DATA, crypto.saf_Pkcs7_DecodeEnvelopedData_ByKey(66048, rsaRef(own).encode(), toOwn));
        fails(() -> crypto.saf_Pkcs7_DecodeEnvelopedData_ByKey(66048, rsaRef(rsaPair()).encode(), toOwn));

        byte[] safSm2 = crypto.saf_SM2_EncodeEnvelopedData(DATA, sm2Enc, 1025);
        assertArrayEquals(DATA, crypto.saf_SM2_DecodeEnvelopedData(LABEL, 133120, safSm2));
        byte[] swi = crypto.swi_SM2_EncodeEnvelopedData(DATA, sm2Enc, 1026);
        assertArrayEquals(DATA, crypto.swi_SM2_DecodeEnvelopedData(LABEL, 133120, swi));
        // As with direct SM2 decryption, 131584 in place of 133120 cannot open it.
        fails(() -> crypto.swi_SM2_DecodeEnvelopedData(LABEL, 131584, swi));

        // DecodeEnvelope opens both the SM2 and the RSA envelope through the same Base64 call.
        assertEquals(b64(DATA), crypto.DecodeEnvelope("test", null, b64(safSm2)));
        assertEquals(b64(DATA), crypto.DecodeEnvelope("test", null, b64(saf)));
    }

    @Test
    public void signedEnvelopesNameTheirSigner() throws Exception {
        // Sealed to the RSA encryption certificate and signed with label test's key; the second
        // envelope does the same with SM2 keys chosen by index.
        byte[] pkcs7 = crypto.pkcs7_EncodeSignedEnvelopedData(1, LABEL, 4, 2, rsaSign, rsaEnc, DATA);
        assertArrayEquals(DATA, crypto.pkcs7_DecodeSignedEnvelopedData(1, LABEL, pkcs7));
        byte[] byIndex = crypto.pkcs7_EncodeSignedEnvelopedData(8, crypto.getIndexByLabel(19, "test"), 1, 3, sm2Sign, sm2Enc, DATA);
        assertArrayEquals(DATA, crypto.pkcs7_DecodeSignedEnvelopedData(8, crypto.getIndexByLabel(20, "test"), byIndex));
        // A changed envelope must fail to decode.
        fails(() -> crypto.pkcs7_DecodeSignedEnvelopedData(1, LABEL, changed(pkcs7)));

        byte[] saf = crypto.saf_Pkcs7_EncodeData(LABEL, 1, rsaSign, 4, rsaEnc, 1026, DATA);
        // Both decode paths return the plaintext and the certificate of the signer.
        for (P7VerifyData opened : Arrays.asList(crypto.saf_Pkcs7_DecodeData(LABEL, 2, saf),
                crypto.saf_Pkcs7_DecodeData_ByFindCert(2, saf))) {
            assertArrayEquals(DATA, opened.getPlaintext());
            assertArrayEquals(rsaSign, opened.getSignerCert());
        }
        fails(() -> crypto.saf_Pkcs7_DecodeData(LABEL, 2, changed(saf)));
        KeyPair own = rsaPair();
        byte[] toOwn = crypto.saf_Pkcs7_EncodeData(LABEL, 1, rsaSign, 2, selfSigned(own, "SHA256withRSA"), 8194, DATA);
        // Signed by the device but sealed to a locally made key pair, so it opens with that
        // private key and still names the device's signer.
        assertArrayEquals(rsaSign, crypto.saf_Pkcs7_DecodeData_ByKey(66048, rsaRef(own).encode(), toOwn).getSignerCert());

        byte[] sm2 = crypto.saf_SM2_EncodeSignedAndEnvelopedData(LABEL, 131584, sm2Sign, 1, sm2Enc, 1026, DATA);
        P7VerifyData opened = crypto.saf_SM2_DecodeSignedAndEnvelopedData(LABEL, 133120, sm2);
        assertArrayEquals(DATA, opened.getPlaintext());
        assertArrayEquals(sm2Sign, opened.getSignerCert());

        // The digest named matches the recipient's algorithm: SHA256 for the RSA certificate, SM3
        // for the SM2 one.
        String rsaEnvelope = crypto.EncodeSignedAndEnvelope("test", null, b64(rsaEnc), b64(DATA), "SHA256");
        assertEquals(b64(DATA), crypto.DecodeSignedAndEnvelope("test", null, rsaEnvelope));
        String sm2Envelope = crypto.EncodeSignedAndEnvelope("test", null, b64(sm2Enc), b64(DATA), "SM3");
        assertEquals(b64(DATA), crypto.DecodeSignedAndEnvelope("test", null, sm2Envelope));
    }

    @Test
    public void envelopesByDnCarryTheCertificates() throws Exception {
        // Sealed to a recipient named by subject DN; the result reports the encryption certificate
        // and its fields.
        P7VerifyData opened = crypto.decryptEnvelop(crypto.encryptEnvelop(DATA, "O=StandIn,OU=enc,CN=test", 0x402));
        assertArrayEquals(DATA, opened.getPlaintext());
        GenericCertificate enc = opened.getEncCertInfo();
        assertArrayEquals(rsaEnc, enc.getCert().getEncoded());
        assertEquals("O=StandIn,OU=enc,CN=test", enc.getSubject());
        assertEquals("O=StandIn,CN=StandIn RSA CA", enc.getIssuer_subject());
        // The serial is reported as upper-case hex, matching BigInteger.toString(16).
        assertEquals(enc.getCert().getSerialNumber().toString(16).toUpperCase(), enc.getSer_number());
        assertTrue(enc.getStart_time().compareTo(enc.getEnd_time()) < 0);

        // Signer label and recipient label are both test.
        byte[] signed = crypto.encodeSignedEnvelop(DATA, "test", "test", 4, 4098);
        opened = crypto.decodeSignedEnvelop(signed);
        assertArrayEquals(DATA, opened.getPlaintext());
        assertArrayEquals(rsaSign, opened.getSignCertInfo().getCert().getEncoded());
        assertArrayEquals(rsaEnc, opened.getEncCertInfo().getCert().getEncoded());
        fails(() -> crypto.decodeSignedEnvelop(changed(signed)));

        String ini = ini(device, "[DSign]", "digestAlg=SHA1", "appID=test");
        // DSign is initialised and the configuration loaded before the DSign object is made.
        assertTrue(DSign.init(ini, ini));
        Config.getInstance().loadConfig(ini, true);
        DSign dsign = new DSign();
        String envelope = dsign.encryptEnvelop("test", DATA);
        // 0 means success; plaintext and recipient certificate are then read from the DSign
        // object, so they reflect its last call.
        assertEquals(0, dsign.decryptEnvelop(envelope.getBytes()));
        assertEquals(new String(DATA), dsign.getData());
        assertEquals("O=StandIn,OU=enc,CN=test", dsign.getRetEnccert().getSubject());
        assertNotEquals(0, dsign.decryptEnvelop("?".getBytes()));
        ArrayList<byte[]> data = new ArrayList<byte[]>();
        data.add(DATA);
        String signedEnvelope = dsign.createSignedEnvelop("test", "test", data);
        assertEquals(0, dsign.verifySignedEnvelop(signedEnvelope.getBytes()));
        assertEquals(new String(DATA), dsign.getData());
        // Reports the subject DN of the signer certificate from the last verified envelope.
        assertEquals("O=StandIn,OU=sign,CN=test", dsign.getCertInfo("VS", 0, null));
        // The envelope is decoded, changed and re-encoded, so a failure comes from the changed
        // content, not from bad Base64.
        assertNotEquals(0, dsign.verifySignedEnvelop(b64(changed(Base64.getDecoder().decode(signedEnvelope))).getBytes()));
        assertNotEquals(0, dsign.verifySignedEnvelop("?".getBytes()));
    }

    @Test
    public void pbocMessagesCarryTheirFields() throws Exception {
        byte[] message = crypto.Pboc_EncryptData("test", "test", 1, "ORG001", "server", "20261210120000", DATA);
        DecryptData decrypted = crypto.Pboc_DecryptData("test", "test", message);
        assertArrayEquals(DATA, decrypted.getData());
        // toString exposes every field carried in the message, giving one check for version,
        // organisation code, server info and time.
        assertEquals("DecryptData{result=0, Version=1, OrgCode='ORG001', ServerInfo='server', Time='20261210120000'}",
                decrypted.toString());
        // Opening with label sm2only instead of test must fail.
        fails(() -> crypto.Pboc_DecryptData("sm2only", "test", message));
    }
}
