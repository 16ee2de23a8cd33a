/*
 * Exercises the saf_ calls of SVSCrypto for hashing, login and PIN change, XML signatures and
 * Base64 coding, plus SOFSVS application settings, against one StandIn device shared by the class.
 * Streaming forms are checked against their one-shot results: a hash or Base64 object is created,
 * fed in pieces, finished and destroyed. SM2 hashes that take a public key and user id are
 * compared with sm3WithZ, which computes the value locally with BouncyCastle.
 */
package com.quatetix.customer.jsgx;

import com.quatetix.device2.Digest;
import com.quatetix.svs.SVSException;
import com.quatetix.swsvs.util.encoders.Base64Obj;
import com.quatetix.web.sof.SOFSVS;
import com.quatetix.web.sof.exception.impl.SOR_InitException;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.util.BigIntegers;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.StandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.Base64;

import static org.junit.Assert.*;

public class SafTest extends StandInTestBase {
    /** 50 bytes: its Base64 ends in one '=' */
    private static final byte[] DATA = "the data, fifty bytes long, to hash and to encode!".getBytes();
    private static StandIn device;
    private static String ini;
    private static SVSCrypto crypto;

    /** BouncyCastle's SM3(Z || data) for the key and user id */
    private static byte[] sm3WithZ(KeyPair pair, byte[] id, byte[] data) {
        // Z is SM3 over the id's bit length as two big-endian bytes, then the id, the curve's a
        // and b, the base point and the public point, each value padded to 32 bytes; for example a
        // 17-byte id gives 136 bits, written as 0x00, 0x88.
        X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
        // normalize yields affine coordinates, which getAffineXCoord and getAffineYCoord require.
        org.bouncycastle.math.ec.ECPoint q = ((ECPublicKey) pair.getPublic()).getQ().normalize();
        SM3Digest z = new SM3Digest();
        z.update((byte) (id.length * 8 >> 8));
        z.update((byte) (id.length * 8));
        z.update(id, 0, id.length);
        for (BigInteger v : new BigInteger[]{sm2.getCurve().getA().toBigInteger(), sm2.getCurve().getB().toBigInteger(),
                sm2.getG().getAffineXCoord().toBigInteger(), sm2.getG().getAffineYCoord().toBigInteger(),
                q.getAffineXCoord().toBigInteger(), q.getAffineYCoord().toBigInteger()}) {
            z.update(BigIntegers.asUnsignedByteArray(32, v), 0, 32);
        }
        byte[] out = new byte[32];
        // out first holds Z and is then reused for the final digest.
        z.doFinal(out, 0);
        SM3Digest e = new SM3Digest();
        e.update(out, 0, 32);
        e.update(data, 0, data.length);
        e.doFinal(out, 0);
        return out;
    }

    @BeforeClass
    public static void connect() throws Exception {
        device = startDevice();
        ini = ini(device, "[Application]", "appName=test", "signAlg=10004", "encAlg=10004");
        crypto = SVSFactory.getInstance(ini);
    }

    @AfterClass
    public static void release() throws Exception {
        SVSFactory.releaseInstance();
    }

    @Test
    public void hashesOneShotAndInPieces() throws Exception {
        String[] names = {"SM3", "SHA-1", "SHA-256"};
        // Ids pair by position with the JCE names: 1 is SM3, 2 is SHA-1 and 4 is SHA-256. The
        // streamed form splits DATA at byte 10.
        int[] ids = {1, 2, 4};
        for (int i = 0; i < ids.length; i++) {
            byte[] expected = MessageDigest.getInstance(names[i], new org.bouncycastle.jce.provider.BouncyCastleProvider()).digest(DATA);
            assertArrayEquals(expected, crypto.saf_Hash(ids[i], DATA, null, null));
            Digest digest = crypto.saf_CreateHashObj(ids[i], null, null);
            crypto.saf_HashUpdate(digest, java.util.Arrays.copyOf(DATA, 10));
            crypto.saf_HashUpdate(digest, java.util.Arrays.copyOfRange(DATA, 10, DATA.length));
            assertArrayEquals(expected, crypto.saf_HashFinal(digest));
            assertTrue(crypto.saf_DestroyHashObj(digest));
        }
        KeyPair sm2 = sm2Pair();
        byte[] alice = "alice@example.com".getBytes();
        // Passing a public key and an id makes id 1 produce the Z-prefixed SM3, both one-shot and
        // streamed, each with a different id.
        assertArrayEquals(sm3WithZ(sm2, alice, DATA), crypto.saf_Hash(1, DATA, sm2.getPublic().getEncoded(), alice));
        byte[] bob = "bob@example.com".getBytes();
        Digest digest = crypto.saf_CreateHashObj(1, sm2.getPublic().getEncoded(), bob);
        crypto.saf_HashUpdate(digest, DATA);
        assertArrayEquals(sm3WithZ(sm2, bob, DATA), crypto.saf_HashFinal(digest));
        // Id 3 is not accepted as a digest id.
        fails(() -> crypto.saf_CreateHashObj(3, null, null));
    }

    @Test
    public void loginChangePinAndLogout() throws Exception {
        // Login with the class password returns 5, and a wrong PIN fails with 0x0A000024. After
        // ChangePin the old PIN fails and the new one succeeds, leaving the device's PIN changed.
        assertEquals(5, crypto.saf_Login(1, "test".getBytes(), PASSWORD.getBytes()));
        try {
            crypto.saf_Login(1, "test".getBytes(), "wrong".getBytes());
            fail();
        } catch (SVSException expected) {
            assertEquals(0x0A000024, expected.getErrno());
        }
        assertEquals(5, crypto.saf_ChangePin(1, "test".getBytes(), PASSWORD.getBytes(), "new pin".getBytes()));
        fails(() -> crypto.saf_Login(1, "test".getBytes(), PASSWORD.getBytes()));
        assertEquals(5, crypto.saf_Login(1, "test".getBytes(), "new pin".getBytes()));
        assertTrue(crypto.saf_Logout(1));
        assertEquals(0x01010000, crypto.saf_GetVersion());
    }

    @Test
    public void xmlSignatureWithAnRsaLabel() throws Exception {
        String data = Base64.getEncoder().encodeToString(DATA);
        String signed = crypto.Sign_XML("test", null, data, "SHA256");
        // Verify_XML returns "200" on success. Inserting characters inside the Signature element
        // must make it fail, and SM3 is refused for this RSA label.
        assertEquals("200", crypto.Verify_XML(signed, "SHA256"));
        String text = new String(Base64.getDecoder().decode(signed));
        String changed = Base64.getEncoder().encodeToString(text.replace("<Signature>", "<Signature>AAAA").getBytes());
        fails(() -> crypto.Verify_XML(changed, "SHA256"));
        fails(() -> crypto.Sign_XML("test", null, data, "SM3"));
    }

    @Test
    public void base64OneShotAndStreamed() throws Exception {
        byte[] encoded = crypto.saf_Base64_Encode(DATA);
        // 50 bytes make 16 full 3-byte groups (64 chars) plus 2 bytes encoded as 3 chars and one
        // '=', so the '=' is the 68th char, index 67.
        assertEquals(67, new String(encoded).indexOf('='));
        assertArrayEquals(DATA, crypto.saf_Base64_Decode(encoded));
        Base64Obj encoder = crypto.saf_Base64_CreateBase64Obj();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Chunks grow 5, 7, 9, 11, 13 from offsets 0, 5, 12, 21, 32, and the last starts at 45 and
        // is cut to 5 bytes by Math.min. The edges fall inside 3-byte groups, so the encoder must
        // carry leftovers to EncodeFinal.
        for (int from = 0, step = 5; from < DATA.length; from += step, step += 2) {
            out.write(crypto.saf_Base64_EncodeUpdate(encoder, java.util.Arrays.copyOfRange(DATA, from, Math.min(DATA.length, from + step))));
        }
        out.write(crypto.saf_Base64_EncodeFinal(encoder));
        assertArrayEquals(encoded, out.toByteArray());
        assertTrue(crypto.saf_Base64_DestroyBase64Obj(encoder));

        // Without the '=' the text is 67 chars, fed as nine 7-char pieces and one of 4, so
        // decoding must cope with the missing padding both streamed and one-shot.
        byte[] unpadded = new String(encoded).replace("=", "").getBytes();
        Base64Obj decoder = crypto.saf_Base64_CreateBase64Obj();
        out.reset();
        for (int from = 0, step = 7; from < unpadded.length; from += step) {
            out.write(crypto.saf_Base64_DecodeUpdate(decoder, java.util.Arrays.copyOfRange(unpadded, from, Math.min(unpadded.length, from + step))));
        }
        out.write(crypto.saf_Base64_DecodeFinal(decoder));
        assertArrayEquals(DATA, out.toByteArray());
        assertArrayEquals(DATA, crypto.saf_Base64_Decode(unpadded));
    }

    @Test
    public void sofSettingsFollowTheWebApplication() throws Exception {
        SOFSVS sof = new SOFSVS(ini);
        // The ini's signAlg=10004 is read as 0x10004; setWebAppName("test") then switches both
        // methods to other values.
        assertEquals(0x10004, sof.SOF_getSignMethod());
        assertTrue(sof.SOF_setWebAppName("test"));
        assertEquals(0x20101, sof.SOF_getSignMethod());
        assertEquals(0x20201, sof.SOF_getEncryptMethod());
        String signature = sof.SOF_signData(DATA);
        byte[] sm2Cert = crypto.getCert(19, "test");
        assertTrue(crypto.saf_EccVerifySignByCert(131584, sm2Cert, DATA, Base64.getDecoder().decode(signature)));

        // rsaapp.xml is written to the working directory and deleted in finally even if loading
        // fails; the methods read afterwards show the settings stay once loaded.
        File rsaApp = new File(write(new File("."), "rsaapp.xml", "<application><appName>test</appName>"
                + "<signAlg>10002</signAlg><encAlg>1002</encAlg></application>"));
        try {
            assertTrue(sof.SOF_setWebAppName("rsaapp"));
        } finally {
            assertTrue(rsaApp.delete());
        }
        assertEquals(0x10002, sof.SOF_getSignMethod());
        assertEquals(0x1002, sof.SOF_getEncryptMethod());
        // The RSA certificate of key type 17 verifies the signature made under the rsaapp settings
        // with algorithm id 2.
        assertTrue(crypto.saf_VerifySignByCert(2, crypto.getCert(17, "test"), DATA,
                Base64.getDecoder().decode(sof.SOF_signData(DATA))));
        try {
            sof.SOF_setWebAppName("nosuchapp");
            fail();
        } catch (SOR_InitException expected) {
        }
        // An unknown application name throws SOR_InitException; the explicit setters then override
        // whatever the application set.
        sof.SOF_setSignMethod(0x20101);
        sof.SOF_setEncryptMethod(0x20401);
        assertEquals(0x20101, sof.SOF_getSignMethod());
        assertEquals(0x20401, sof.SOF_getEncryptMethod());
    }
}
