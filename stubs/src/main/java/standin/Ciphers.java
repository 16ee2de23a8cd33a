/*
 * Stand-in SVS device (not the device): encryption with BouncyCastle and the JDK. Public keys: RSA PKCS#1 v1.5, SM2
 * C1 || C3 || C2. Symmetric algorithms by their SGD ids (the ECB and CBC modes of SM4, 3DES, DES and AES-128), plus the
 * short ids 2 (SM4) and 3 (3DES) of the pkcs7_ commands; SM1, SSF33 and the others no software has are refused.
 */
package standin;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.interfaces.ECPrivateKey;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.security.PrivateKey;
import java.security.PublicKey;

final class Ciphers {
    /** a symmetric algorithm: its SGD ids, JCE name, key length, CBC or ECB, and its OID in envelopes (null: none) */
    static final class Symm {
        final int[] ids;
        final String name;
        final int keyLength;
        final boolean cbc;
        final ASN1ObjectIdentifier oid;

        Symm(String name, int keyLength, boolean cbc, ASN1ObjectIdentifier oid, int... ids) {
            this.ids = ids;
            this.name = name;
            this.keyLength = keyLength;
            this.cbc = cbc;
            this.oid = oid;
        }
    }

    private static final Symm[] SYMMS = {
            new Symm("SM4", 16, false, GMObjectIdentifiers.sms4_ecb, 0x401),
            new Symm("SM4", 16, true, GMObjectIdentifiers.sms4_cbc, 0x400, 0x402, 2),
            new Symm("AES", 16, false, NISTObjectIdentifiers.id_aes128_ECB, 0x2001),
            new Symm("AES", 16, true, NISTObjectIdentifiers.id_aes128_CBC, 0x2000, 0x2002),
            new Symm("DESede", 24, false, null, 0x1001),
            new Symm("DESede", 24, true, PKCSObjectIdentifiers.des_EDE3_CBC, 0x1000, 0x1002, 3),
            new Symm("DES", 8, false, null, 0x4001),
            new Symm("DES", 8, true, OIWObjectIdentifiers.desCBC, 0x4000, 0x4002)};

    private Ciphers() {
    }

    static Symm symm(int alg) {
        for (Symm symm : SYMMS) {
            for (int id : symm.ids) {
                if (id == alg) {
                    return symm;
                }
            }
        }
        throw new DeviceException(DeviceException.ALG_NOT_SUPPORTED, "symmetric algorithm " + alg);
    }

    static Symm symm(ASN1ObjectIdentifier oid) {
        for (Symm symm : SYMMS) {
            if (oid.equals(symm.oid)) {
                return symm;
            }
        }
        throw new DeviceException(DeviceException.ALG_NOT_SUPPORTED, "content encryption " + oid);
    }

    /** @param iv ignored in ECB; padding: PKCS#7 padding, else the data must be whole blocks */
    static byte[] symmetric(boolean encrypt, Symm symm, byte[] key, byte[] iv, byte[] data, boolean padding) {
        if (key.length != symm.keyLength && !(symm.keyLength == 24 && key.length == 16)) { // or two-key 3DES
            throw new DeviceException(DeviceException.INVALID_PARAMETERS, "key length " + key.length);
        }
        try {
            Cipher cipher = Cipher.getInstance(symm.name + (symm.cbc ? "/CBC/" : "/ECB/")
                    + (padding ? "PKCS5Padding" : "NoPadding"), Pki.BC);
            SecretKeySpec spec = new SecretKeySpec(key, symm.name);
            if (symm.cbc) {
                cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, spec, new IvParameterSpec(iv));
            } else {
                cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, spec);
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new DeviceException(DeviceException.SYMMETRIC_FAILED, symm.name + ": " + e.getMessage());
        }
    }

    static byte[] encrypt(PublicKey key, byte[] data) throws Exception {
        if (key instanceof org.bouncycastle.jce.interfaces.ECPublicKey) {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(ECUtil.generatePublicKeyParameter(key), Pki.RANDOM));
            return engine.processBlock(data, 0, data.length);
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    static byte[] decrypt(PrivateKey key, byte[] data) {
        try {
            if (key instanceof ECPrivateKey) {
                SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
                engine.init(false, ECUtil.generatePrivateKeyParameter(key));
                return engine.processBlock(data, 0, data.length);
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new DeviceException(DeviceException.PRIVATE_KEY_FAILED, "decryption failed: " + e.getMessage());
        }
    }
}
