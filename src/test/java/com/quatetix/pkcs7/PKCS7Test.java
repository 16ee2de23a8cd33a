/*
 * Round-trips each PKCS7 operation for an RSA party pair and an SM2 party pair: attached and
 * detached signatures, enveloped data, and signed-and-enveloped data. keys generates the four
 * parties once per class. Each test loops over both rows, builds a structure, checks the decoded
 * result, then alters bytes located through the result's own signature or cipher fields and
 * expects verification to fail. verifies folds a thrown exception and an invalid result into one
 * false, so altered input may be refused either way.
 */
package com.quatetix.pkcs7;

import com.quatetix.svs.JCEUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

public class PKCS7Test {
    /**
     * UTF-8 with non-ASCII characters, so the plain-text comparisons cover multibyte content.
     */
    private static final byte[] MESSAGE = "PKCS#7 message, 原文".getBytes(StandardCharsets.UTF_8);
    /** [RSA, SM2] x [signer, recipient] */
    private static Party[][] parties;

    /**
     * One party: a key pair of the chosen type and a self-signed certificate for it, valid one day
     * with serial 1, all made through PKCS7.PROVIDER.
     */
    private static final class Party {
        final boolean sm2;
        final KeyPair keys;
        final X509Certificate cert;

        Party(boolean sm2, String name) throws Exception {
            this.sm2 = sm2;
            // EC keys on the sm2p256v1 curve for SM2, otherwise 2048-bit RSA.
            KeyPairGenerator generator = KeyPairGenerator.getInstance(sm2 ? "EC" : "RSA", PKCS7.PROVIDER);
            if (sm2) {
                generator.initialize(new ECGenParameterSpec("sm2p256v1"));
            } else {
                generator.initialize(2048);
            }
            keys = generator.generateKeyPair();
            X500Name subject = new X500Name("CN=" + name);
            Date now = new Date();
            // Self-signed with the algorithm matching the key: SM3withSM2 or SHA256withRSA.
            ContentSigner self = new JcaContentSignerBuilder(sm2 ? "SM3withSM2" : "SHA256withRSA")
                    .setProvider(PKCS7.PROVIDER).build(keys.getPrivate());
            cert = new JcaX509CertificateConverter().setProvider(PKCS7.PROVIDER).getCertificate(
                    new JcaX509v3CertificateBuilder(subject, BigInteger.ONE, now, new Date(now.getTime() + 86400000L),
                            subject, keys.getPublic()).build(self));
        }

        /**
         * The digest name this key type signs with.
         */
        String digest() {
            return sm2 ? PKCS7.DIGEST_SM3 : PKCS7.DIGEST_SHA256;
        }

        /**
         * The content cipher name used when enveloping to this party.
         */
        String cipher() {
            return sm2 ? PKCS7.ENCRYPT_SM4 : PKCS7.ENCRYPT_AES128;
        }
    }

    @BeforeClass
    public static void keys() throws Exception {
        // Runs before any Party is built.
        JCEUtils.loadJCE();
        // Row 0 holds the RSA pair and row 1 the SM2 pair; column 0 signs and column 1 receives.
        parties = new Party[][]{{new Party(false, "rsa signer"), new Party(false, "rsa recipient")},
                {new Party(true, "sm2 signer"), new Party(true, "sm2 recipient")}};
    }

    /** A copy of der with the last byte of part changed. */
    private static byte[] changed(byte[] der, byte[] part) {
        byte[] copy = der.clone();
        // Searches from the start, so only the first match changes: a part found at offset 10 with
        // length 4 has byte 13 flipped. A part that is absent or longer than der ends in the
        // AssertionError.
        for (int i = 0; i <= der.length - part.length; i++) {
            if (Arrays.areEqual(Arrays.copyOfRange(der, i, i + part.length), part)) {
                copy[i + part.length - 1] ^= 1;
                return copy;
            }
        }
        throw new AssertionError("part not found");
    }

    private static boolean verifies(Callable<PKCS7Result> job) {
        try {
            // An isValid of false and any thrown exception both count as not verified.
            return job.call().isValid();
        } catch (Exception refused) {
            return false;
        }
    }

    private static void assertSignedBy(Party signer, PKCS7Result result) {
        assertTrue(result.isValid());
        assertArrayEquals(MESSAGE, result.getPlain());
        // The certificate taken from the structure must equal the signer's own.
        assertEquals(signer.cert, result.getX509Certificate());
    }

    @Test
    public void attachedSignedData() throws Exception {
        for (Party[] pair : parties) {
            Party signer = pair[0];
            byte[] p7 = PKCS7.genAttachedSignedData(signer.cert, signer.keys.getPrivate(), signer.digest(), MESSAGE);
            PKCS7Result result = PKCS7.verifyAttachedSignedData(p7, true);
            assertSignedBy(signer, result);
            assertEquals(AlgorithmUtils.getDigestOID(signer.digest()), result.getDigestAlgorithmOID());
            // The attached message bytes sit verbatim inside p7; changing the last of them must
            // break verification, as must changing the last byte of the signature.
            assertFalse(verifies(() -> PKCS7.verifyAttachedSignedData(changed(p7, MESSAGE), false)));
            assertFalse(verifies(() -> PKCS7.verifyAttachedSignedData(changed(p7, result.getSignature()), false)));
            // An unsupported digest name must be refused with a message that names it.
            try {
                PKCS7.genAttachedSignedData(signer.cert, signer.keys.getPrivate(), "MD4", MESSAGE);
                fail();
            } catch (RuntimeException expected) {
                assertTrue(expected.getMessage().contains("MD4"));
            }
        }
    }

    @Test
    public void detachedSignedData() throws Exception {
        for (Party[] pair : parties) {
            Party signer = pair[0];
            byte[] p7 = PKCS7.genDetachedSignedData(signer.cert, signer.keys.getPrivate(), signer.digest(), MESSAGE);
            // ISO-8859-1 maps each byte to one char, so indexOf searches the raw bytes; -1 shows
            // the message text is not embedded.
            assertEquals(-1, new String(p7, StandardCharsets.ISO_8859_1).indexOf("PKCS#7 message"));
            // Verified once with no certificate given and once with the signer's certificate
            // passed in.
            PKCS7Result result = PKCS7.verifyDetachedSignedData(p7, MESSAGE, null, true);
            assertSignedBy(signer, result);
            assertTrue(PKCS7.verifyDetachedSignedData(p7, MESSAGE, signer.cert, false).isValid());
            // A copy with its first byte flipped must not verify against the same signature.
            byte[] other = MESSAGE.clone();
            other[0] ^= 1;
            assertFalse(verifies(() -> PKCS7.verifyDetachedSignedData(p7, other, null, false)));
            assertFalse(verifies(() -> PKCS7.verifyDetachedSignedData(changed(p7, result.getSignature()), MESSAGE, null,
                    false)));
        }
    }

    @Test
    public void envelopedData() throws Exception {
        for (Party[] pair : parties) {
            Party recipient = pair[1];
            // Encrypted to the recipient's certificate with the cipher for its key type.
            byte[] p7 = PKCS7.genEnvelopedData(recipient.cert, recipient.cipher(), MESSAGE);
            PKCS7Result result = PKCS7.decEnvelopedData(p7, recipient.keys.getPrivate(), true);
            assertArrayEquals(MESSAGE, result.getPlain());
            assertEquals(AlgorithmUtils.getEncryptOID(recipient.cipher()), result.getEncryptAlgorithmOID());
            // The stored ciphertext must differ from the plain message.
            assertFalse(Arrays.areEqual(MESSAGE, result.getCipher()));
            // Decrypting with the signer's key, of the same type but different, may throw a
            // PKCS7Exception that carries a cause or may return plaintext other than MESSAGE; both
            // pass.
            try {
                PKCS7Result wrongKey = PKCS7.decEnvelopedData(p7, pair[0].keys.getPrivate(), true);
                assertFalse(Arrays.areEqual(MESSAGE, wrongKey.getPlain()));
            } catch (PKCS7Exception refused) {
                assertNotNull(refused.getCause());
            }
        }
    }

    @Test
    public void signedAndEnvelopedData() throws Exception {
        for (Party[] pair : parties) {
            Party signer = pair[0];
            Party recipient = pair[1];
            byte[] p7 = PKCS7.genSignedAndEnvelopedData(signer.cert, signer.keys.getPrivate(), recipient.cert,
                    recipient.cipher(), signer.digest(), MESSAGE);
            PKCS7Result result = PKCS7.decSignedAndEnvelopedData(p7, recipient.keys.getPrivate(), true);
            assertSignedBy(signer, result);
            assertEquals(AlgorithmUtils.getEncryptOID(recipient.cipher()), result.getEncryptAlgorithmOID());
            // Three refusals: a changed signature byte, a changed ciphertext byte, and decryption
            // with the signer's key instead of the recipient's.
            assertFalse(verifies(() -> PKCS7.decSignedAndEnvelopedData(changed(p7, result.getSignature()),
                    recipient.keys.getPrivate(), true)));
            assertFalse(verifies(() -> PKCS7.decSignedAndEnvelopedData(changed(p7, result.getCipher()),
                    recipient.keys.getPrivate(), true)));
            assertFalse(verifies(() -> PKCS7.decSignedAndEnvelopedData(p7, signer.keys.getPrivate(), true)));
        }
    }
}
