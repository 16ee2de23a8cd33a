/*
 * Signs and verifies through SVSCrypto's PKCS#1, SM2, SAF, hash-value, file and raw interfaces,
 * plus SOFSVS and DSign, against one StandIn device started for the class, with a fresh instance
 * per test. Where possible a signature is also checked locally with a BouncyCastle Signature and
 * the public key from the label's certificate, so the result must hold outside the device's own
 * verifier. Failing cases use OTHER, one byte longer than DATA, or a changed file, and are
 * expected to be rejected.
 */
package com.quatetix.customer.jsgx;

import com.quatetix.device2.bean.ExRSArefPrivateKey;
import com.quatetix.device2.bean.GlobalData;
import com.quatetix.svs.Config;
import com.quatetix.svs.CryptoImpl;
import com.quatetix.svs.DSign;
import com.quatetix.svs.JCEUtils;
import com.quatetix.web.sof.SOFSVS;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.StandIn;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Base64;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import static org.junit.Assert.*;

public class SignTest extends StandInTestBase {
    private static final byte[] DATA = "message to sign".getBytes();
    private static final byte[] OTHER = "message to sign!".getBytes();
    private static final byte[] LABEL = "test".getBytes();
    private static StandIn device;
    private SVSCrypto crypto;
    private byte[] rsaCert;
    private byte[] sm2Cert;

    private static boolean verifiesLocally(String algorithm, java.security.PublicKey key, byte[] data, byte[] signature)
            throws Exception {
        // A new BouncyCastleProvider instance per call makes the check use BouncyCastle whether or
        // not it is registered.
        Signature verifier = Signature.getInstance(algorithm, new BouncyCastleProvider());
        verifier.initVerify(key);
        verifier.update(data);
        return verifier.verify(signature);
    }

    private static java.security.PublicKey keyOf(byte[] cert) throws Exception {
        return CertificateFactory.getInstance("X.509", new BouncyCastleProvider())
                .generateCertificate(new ByteArrayInputStream(cert)).getPublicKey();
    }

    @BeforeClass
    public static void startStandIn() throws Exception {
        device = startDevice();
    }

    @Before
    public void connect() throws Exception {
        crypto = SVSFactory.getInstance(ini(device));
        rsaCert = crypto.getCert(17, "test");
        sm2Cert = crypto.getCert(19, "test");
    }

    @After
    public void release() throws Exception {
        SVSFactory.releaseInstance();
    }

    @Test
    public void pkcs1ByLabelByIndexAndWithExternalKeys() throws Exception {
        // Signs with the RSA key that rsaCert carries; verification takes the certificate, and
        // signing by the index from getIndexByLabel must give identical bytes.
        byte[] byLabel = crypto.p1SignData("test", 4, 65536, null, DATA);
        assertTrue(crypto.p1VerifySignedData(rsaCert, 4, 65536, null, DATA, byLabel));
        fails(() -> crypto.p1VerifySignedData(rsaCert, 4, 65536, null, OTHER, byLabel));
        assertArrayEquals(byLabel, crypto.p1SignData(crypto.getIndexByLabel(17, "test"), 4, 65536, null, DATA));

        byte[] id = "alice@example.com".getBytes();
        // The id enters the SM2 hash, so verifying the same signature without it must fail.
        byte[] sm2 = crypto.p1SignData("test", 1, 131328, id, DATA);
        assertTrue(crypto.p1VerifySignedData(sm2Cert, 1, 131328, id, DATA, sm2));
        fails(() -> crypto.p1VerifySignedData(sm2Cert, 1, 131328, null, DATA, sm2));

        KeyPair rsa = rsaPair();
        assertTrue(verifiesLocally("SHA256withRSA", rsa.getPublic(), DATA, crypto.p1SignData(rsaRef(rsa), 4, DATA)));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair small = generator.generateKeyPair();
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) small.getPrivate();
        // Each CRT component is passed as BigInteger.toByteArray, two's complement, so a value may
        // carry a leading zero byte. The 1024-bit key from the default JCE generator must still
        // yield a locally verifying SHA256withRSA signature.
        ExRSArefPrivateKey exRef = new ExRSArefPrivateKey(k.getModulus().toByteArray(), k.getPublicExponent().toByteArray(),
                k.getPrivateExponent().toByteArray(), k.getPrimeP().toByteArray(), k.getPrimeQ().toByteArray(),
                k.getPrimeExponentP().toByteArray(), k.getPrimeExponentQ().toByteArray(), k.getCrtCoefficient().toByteArray());
        assertTrue(verifiesLocally("SHA256withRSA", small.getPublic(), DATA, crypto.p1SignData(exRef, 4, DATA)));

        KeyPair ecc = sm2Pair();
        // With a null id, the device's result still verifies under BouncyCastle's SM3withSM2 with
        // its default parameters.
        byte[] external = crypto.p1SignData(sm2Ref(ecc), 1, null, DATA);
        assertTrue(verifiesLocally("SM3withSM2", ecc.getPublic(), DATA, external));
        assertFalse(verifiesLocally("SM3withSM2", ecc.getPublic(), OTHER, external));
    }

    @Test
    public void sm2SignAndVerifyByCertificate() throws Exception {
        // Key type 19 selects the key of the SM2 certificate, so the signature verifies both on
        // the device and locally.
        byte[] signature = crypto.sm2Sign("test", 19, DATA);
        assertTrue(crypto.sm2Verify(sm2Cert, DATA, signature));
        assertTrue(verifiesLocally("SM3withSM2", keyOf(sm2Cert), DATA, signature));
        fails(() -> crypto.sm2Verify(sm2Cert, OTHER, signature));
    }

    @Test
    public void safRsaSignatureVerifiesByKeyAndByCertificate() throws Exception {
        byte[] publicKey = crypto.saf_GetRsaPublicKey(LABEL, 1);
        byte[] signature = crypto.saf_RsaSign(LABEL, 4, DATA);
        assertTrue(crypto.saf_RsaVerifySign(4, publicKey, DATA, signature));
        assertTrue(crypto.saf_VerifySignByCert(4, rsaCert, DATA, signature));
        fails(() -> crypto.saf_RsaVerifySign(4, publicKey, OTHER, signature));
        // Declaring digest id 2 for a signature made with id 4 must fail.
        fails(() -> crypto.saf_VerifySignByCert(2, rsaCert, DATA, signature));

        byte[] sha1 = crypto.saf_RsaSign(LABEL, 2, DATA);
        // The overload without a digest id accepts both the id-2 RSA signature and an SM2
        // signature, each checked against its own certificate.
        assertTrue(crypto.saf_VerifySignByCert(rsaCert, DATA, sha1));
        fails(() -> crypto.saf_VerifySignByCert(rsaCert, OTHER, sha1));
        byte[] sm2 = crypto.saf_EccSign(LABEL, 131584, DATA);
        assertTrue(crypto.saf_VerifySignByCert(sm2Cert, DATA, sm2));
        fails(() -> crypto.saf_VerifySignByCert(sm2Cert, OTHER, sm2));
    }

    @Test
    public void safEccSignaturesHashedOnTheDeviceOrLocally() throws Exception {
        // Each pass rebuilds the instance with signdigest 0, then 1; both settings must produce
        // signatures valid locally and through key and certificate verification.
        for (int signdigest = 0; signdigest < 2; signdigest++) {
            SVSFactory.releaseInstance();
            crypto = SVSFactory.getInstance(ini(device, "signdigest=" + signdigest));
            byte[] publicKey = crypto.saf_GetEccPublicKey(LABEL, 131584);
            byte[] signature = crypto.saf_EccSign(LABEL, 131584, DATA);
            assertTrue(verifiesLocally("SM3withSM2", keyOf(sm2Cert), DATA, signature));
            assertTrue(crypto.saf_EccVerifySign(publicKey, 131584, DATA, signature));
            assertTrue(crypto.saf_EccVerifySignByCert(131584, sm2Cert, DATA, signature));
            fails(() -> crypto.saf_EccVerifySign(publicKey, 131584, OTHER, signature));
            fails(() -> crypto.saf_EccVerifySignByCert(131584, sm2Cert, OTHER, signature));
        }
    }

    @Test
    public void hashValueSignatures() throws Exception {
        byte[] spki = crypto.saf_GetEccPublicKey(LABEL, 131584);
        // sm3ByKey gives the hash value for the key. saf_EccVerifySign on DATA accepts the
        // signature made over it, so it matches the hash used when the whole data is signed.
        byte[] e = JCEUtils.sm3ByKey(DATA, spki);
        byte[] sm2 = crypto.swi_EccSignHashValue(LABEL, 131584, e);
        assertTrue(crypto.swi_EccVerifyHashValue(131584, e, spki, sm2));
        assertTrue(crypto.saf_EccVerifySign(spki, 131584, DATA, sm2));
        fails(() -> crypto.swi_EccVerifyHashValue(131584, JCEUtils.sm3ByKey(OTHER, spki), spki, sm2));

        byte[] publicKey = crypto.saf_GetRsaPublicKey(LABEL, 1);
        byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(DATA);
        byte[] rsa = crypto.rsaSignHashValue(LABEL, 4, sha256);
        // Signing a precomputed SHA-256 gives the same bytes as saf_RsaSign over DATA with id 4.
        assertArrayEquals(crypto.saf_RsaSign(LABEL, 4, DATA), rsa);
        assertTrue(crypto.rsaVerifyHashValue(4, sha256, publicKey, rsa));
        fails(() -> crypto.rsaVerifyHashValue(4, MessageDigest.getInstance("SHA-256").digest(OTHER), publicKey, rsa));

        // signPdfhash's result verifies with id 2 when sha256 itself is the data, and not when
        // DATA is.
        byte[] pdf = crypto.signPdfhash(LABEL, sha256);
        assertTrue(crypto.saf_RsaVerifySign(2, publicKey, sha256, pdf));
        fails(() -> crypto.saf_RsaVerifySign(2, publicKey, DATA, pdf));
    }

    @Test
    public void fileSignatures() throws Exception {
        File file = folder.newFile();
        byte[] content = new byte[5000];
        // The fixed seed 7 makes the 5000-byte content the same on every run.
        new java.util.Random(7).nextBytes(content);
        Files.write(file.toPath(), content);
        String path = file.getPath();
        byte[] rsaKey = crypto.saf_GetRsaPublicKey(LABEL, 1);
        byte[] spki = crypto.saf_GetEccPublicKey(LABEL, 131584);
        // d2i_sm2Pubkey turns the SPKI into the point form that saf_EccVerifySignFile takes.
        byte[] point = CryptoImpl.d2i_sm2Pubkey(spki);

        byte[] rsa = crypto.saf_RsaSignFile(LABEL, 2, path);
        // A file signature equals the signature over the file's bytes.
        assertArrayEquals(crypto.saf_RsaSign(LABEL, 2, content), rsa);
        assertTrue(crypto.saf_RsaVerifySignFile(2, path, rsaKey, rsa));
        byte[] sm2 = crypto.saf_EccSignFile(LABEL, 131584, path);
        assertTrue(crypto.saf_EccVerifySign(spki, 131584, content, sm2));
        assertTrue(crypto.saf_EccVerifySignFile(131584, path, point, sm2));

        // Changing the first byte and rewriting the file must break both file verifications.
        content[0]++;
        Files.write(file.toPath(), content);
        fails(() -> crypto.saf_RsaVerifySignFile(2, path, rsaKey, rsa));
        fails(() -> crypto.saf_EccVerifySignFile(131584, path, point, sm2));
    }

    @Test
    public void rawSignaturesByDnAndByLabel() throws Exception {
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(rsaCert));
        String dn = cert.getSubjectX500Principal().getName();
        String byDn = crypto.rawSign(DATA, dn);
        // rawVerify returns an Integer, 1 on success, and here finds the certificate by label
        // although the signature was made by subject DN. rawSign_RSA with "test" gives the
        // identical Base64 string, since dn is the subject of rsaCert.
        assertEquals(1, (int) crypto.rawVerify(DATA, byDn, "test"));
        fails(() -> crypto.rawVerify(OTHER, byDn, dn));

        String rsa = crypto.rawSign_RSA(DATA, "test");
        assertEquals(byDn, rsa);
        assertEquals(1, (int) crypto.rawVerify_RSA(DATA, rsa, "test"));
        fails(() -> crypto.rawVerify_RSA(OTHER, rsa, "test"));

        String sm2 = crypto.rawSign_SM2(DATA, "test");
        // rawSign_SM2's Base64 result decodes to a signature that the SM2 certificate verifies.
        assertTrue(crypto.saf_EccVerifySignByCert(131584, sm2Cert, DATA, Base64.getDecoder().decode(sm2)));
        assertEquals(1, (int) crypto.rawVerify_SM2(DATA, sm2, "test"));
        fails(() -> crypto.rawVerify_SM2(OTHER, sm2, "test"));
    }

    @Test
    public void signPkcs1WithRsaAndSm2Labels() throws Exception {
        String data = Base64.getEncoder().encodeToString(DATA);
        // Data goes in as Base64. "SHA256" makes Sign_Pkcs1 sign with the RSA key of "test" and
        // "SM3" with the SM2 key, each verified locally against its certificate.
        byte[] rsa = Base64.getDecoder().decode(crypto.Sign_Pkcs1("test", null, data, "SHA256", "0"));
        assertTrue(verifiesLocally("SHA256withRSA", keyOf(rsaCert), DATA, rsa));
        assertFalse(verifiesLocally("SHA256withRSA", keyOf(rsaCert), OTHER, rsa));
        byte[] sm2 = Base64.getDecoder().decode(crypto.Sign_Pkcs1("test", null, data, "SM3", "0"));
        assertTrue(verifiesLocally("SM3withSM2", keyOf(sm2Cert), DATA, sm2));
        assertFalse(verifiesLocally("SM3withSM2", keyOf(sm2Cert), OTHER, sm2));
    }

    @Test
    public void sofSignsWithTheRsaAndTheSm2SignMethod() throws Exception {
        SOFSVS sof = new SOFSVS(ini(device, "[Application]", "appName=test", "signAlg=10004", "encAlg=20201"));
        final StringBuilder logged = new StringBuilder();
        Handler handler = new Handler() {
            public void publish(LogRecord record) { logged.append(record.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        // The handler collects the messages it receives while signing and verifying, so the final
        // check can assert the signed text never appears in them.
        GlobalData.log.addHandler(handler);
        for (long method : new long[]{0x10004, 0x20101}) {
            sof.SOF_setSignMethod(method);
            String cert = sof.SOF_getServerCertificate();
            String signature = sof.SOF_signData(DATA);
            assertTrue(sof.SOF_verifySignedData(cert, new String(DATA), signature));
            assertFalse(sof.SOF_verifySignedData(cert, new String(OTHER), signature));
        }
        GlobalData.log.removeHandler(handler);
        assertFalse(logged.toString().contains(new String(DATA)));
    }

    @Test
    public void dsignSimpleSignNeedsAnApplicationId() throws Exception {
        // Unlike the DSign ini in P7SignTest, this one has no appID, yet simpleSign with "test"
        // succeeds and digestAlg=SHA1 yields a SHA1withRSA signature.
        String ini = ini(device, "[DSign]", "digestAlg=SHA1");
        assertTrue(DSign.init(ini, ini));
        Config.getInstance().loadConfig(ini, true);
        DSign dsign = new DSign();
        String signature = dsign.simpleSign("test", DATA);
        assertEquals(0, dsign.getErrorCode());
        assertTrue(verifiesLocally("SHA1withRSA", keyOf(rsaCert), DATA, Base64.getDecoder().decode(signature)));

        // An empty id returns an empty string, and the reason is left for getErrorMessage.
        assertEquals("", dsign.simpleSign("", DATA));
        assertEquals("参数不合法，应用ID或签名证书DN为空！", dsign.getErrorMessage());
    }
}
