/*
 * Stand-in SVS device (not the device): signing and verifying with BouncyCastle. RSA is PKCS#1 v1.5 over the hash the
 * request names; SM2 is DER SEQUENCE{r, s} over e = SM3(Z || data), Z made from the user id (default 1234567812345678).
 * Hash ids on the wire: 1 SM3, 2 SHA-1, 4 SHA-256, 8 SHA-512, 16 SHA-384, 32 SHA-224, 128 MD5.
 */
package standin;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

final class Signatures {
    static final byte[] DEFAULT_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final int[] HASH_IDS = {1, 2, 4, 8, 16, 32, 128};
    private static final String[] HASH_NAMES = {"SM3", "SHA-1", "SHA-256", "SHA-512", "SHA-384", "SHA-224", "MD5"};
    private static final ASN1ObjectIdentifier[] HASH_OIDS = {GMObjectIdentifiers.sm3, OIWObjectIdentifiers.idSHA1,
            NISTObjectIdentifiers.id_sha256, NISTObjectIdentifiers.id_sha512, NISTObjectIdentifiers.id_sha384,
            NISTObjectIdentifiers.id_sha224, PKCSObjectIdentifiers.md5};

    private Signatures() {
    }

    private static int hashIndex(int hashAlg) {
        for (int i = 0; i < HASH_IDS.length; i++) {
            if (HASH_IDS[i] == hashAlg) {
                return i;
            }
        }
        throw new DeviceException(DeviceException.ALG_NOT_SUPPORTED, "hash algorithm " + hashAlg);
    }

    static ASN1ObjectIdentifier hashOid(int hashAlg) {
        return HASH_OIDS[hashIndex(hashAlg)];
    }

    static int hashId(ASN1ObjectIdentifier oid) {
        int i = Arrays.asList(HASH_OIDS).indexOf(oid);
        if (i < 0) {
            throw new DeviceException(DeviceException.ALG_NOT_SUPPORTED, "digest algorithm " + oid);
        }
        return HASH_IDS[i];
    }

    static byte[] hash(int hashAlg, byte[] data) throws Exception {
        return MessageDigest.getInstance(HASH_NAMES[hashIndex(hashAlg)], Pki.BC).digest(data);
    }

    /** Signs data; id is the SM2 user id (empty or null: the default) */
    static byte[] sign(KeyPair pair, int hashAlg, byte[] id, byte[] data) throws Exception {
        boolean sm2 = pair.getPrivate() instanceof ECPrivateKey;
        return signHash(pair.getPrivate(), hashAlg, sm2 ? sm2E(pair.getPublic(), id, data) : hash(hashAlg, data));
    }

    /** Signs a hash value: SM2 signs it as e, RSA as the DigestInfo of hashAlg */
    static byte[] signHash(PrivateKey key, int hashAlg, byte[] hash) throws Exception {
        if (key instanceof ECPrivateKey) {
            return sm2Sign(((ECPrivateKey) key).getD(), checkLength(1, hash));
        }
        Signature signer = Signature.getInstance("NONEwithRSA");
        signer.initSign(key);
        signer.update(digestInfo(hashAlg, hash));
        return signer.sign();
    }

    /** @throws DeviceException VERIFY_FAILED when the signature does not verify */
    static void verify(PublicKey key, int hashAlg, byte[] id, byte[] data, byte[] signature) throws Exception {
        boolean sm2 = key instanceof ECPublicKey;
        verifyHash(key, hashAlg, sm2 ? sm2E(key, id, data) : hash(hashAlg, data), signature);
    }

    static void verifyHash(PublicKey key, int hashAlg, byte[] hash, byte[] signature) throws Exception {
        boolean valid;
        if (key instanceof ECPublicKey) {
            valid = sm2Verify(((ECPublicKey) key).getQ(), checkLength(1, hash), signature);
        } else {
            Signature verifier = Signature.getInstance("NONEwithRSA");
            verifier.initVerify(key);
            verifier.update(digestInfo(hashAlg, hash));
            try {
                valid = verifier.verify(signature);
            } catch (java.security.SignatureException e) {
                valid = false;
            }
        }
        if (!valid) {
            throw new DeviceException(DeviceException.VERIFY_FAILED, "signature does not verify");
        }
    }

    private static byte[] checkLength(int hashAlg, byte[] hash) throws Exception {
        if (hash.length != MessageDigest.getInstance(HASH_NAMES[hashIndex(hashAlg)], Pki.BC).getDigestLength()) {
            throw new DeviceException(DeviceException.INVALID_PARAMETERS, "hash length " + hash.length);
        }
        return hash;
    }

    private static byte[] digestInfo(int hashAlg, byte[] hash) throws Exception {
        return new DigestInfo(new AlgorithmIdentifier(HASH_OIDS[hashIndex(hashAlg)], DERNull.INSTANCE),
                checkLength(hashAlg, hash)).getEncoded();
    }

    /** e = SM3(Z || data), Z = SM3(ENTL || id || a || b || xG || yG || xA || yA) */
    static byte[] sm2E(PublicKey key, byte[] id, byte[] data) throws Exception {
        if (id == null || id.length == 0) {
            id = DEFAULT_ID;
        }
        ECPoint q = ((ECPublicKey) key).getQ().normalize();
        MessageDigest sm3 = MessageDigest.getInstance("SM3", Pki.BC);
        sm3.update(new byte[]{(byte) (id.length * 8 >> 8), (byte) (id.length * 8)});
        sm3.update(id);
        for (BigInteger v : new BigInteger[]{SM2.getCurve().getA().toBigInteger(), SM2.getCurve().getB().toBigInteger(),
                SM2.getG().getAffineXCoord().toBigInteger(), SM2.getG().getAffineYCoord().toBigInteger(),
                q.getAffineXCoord().toBigInteger(), q.getAffineYCoord().toBigInteger()}) {
            sm3.update(BigIntegers.asUnsignedByteArray(32, v));
        }
        byte[] z = sm3.digest();
        sm3.update(z);
        return sm3.digest(data);
    }

    private static byte[] sm2Sign(BigInteger d, byte[] e) throws Exception {
        BigInteger n = SM2.getN();
        BigInteger ev = new BigInteger(1, e);
        while (true) {
            BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), Pki.RANDOM);
            BigInteger r = ev.add(SM2.getG().multiply(k).normalize().getAffineXCoord().toBigInteger()).mod(n);
            if (r.signum() == 0 || r.add(k).equals(n)) {
                continue;
            }
            BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
            if (s.signum() != 0) {
                return new DERSequence(new ASN1Encodable[]{new ASN1Integer(r), new ASN1Integer(s)}).getEncoded();
            }
        }
    }

    private static boolean sm2Verify(ECPoint q, byte[] e, byte[] signature) {
        BigInteger n = SM2.getN();
        BigInteger r;
        BigInteger s;
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(signature);
            r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
            s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();
        } catch (RuntimeException malformed) {
            return false;
        }
        if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
            return false;
        }
        BigInteger t = r.add(s).mod(n);
        if (t.signum() == 0) {
            return false;
        }
        ECPoint point = SM2.getG().multiply(s).add(SM2.getCurve().importPoint(q).multiply(t)).normalize();
        return new BigInteger(1, e).add(point.getAffineXCoord().toBigInteger()).mod(n).equals(r);
    }

    static X509Certificate certificate(byte[] der) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509", Pki.BC)
                    .generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            throw new DeviceException(DeviceException.INVALID_PARAMETERS, "bad certificate: " + e.getMessage());
        }
    }

    /** A public key as the callers send it: DER SubjectPublicKeyInfo, DER PKCS#1 RSAPublicKey, or SM2 04 || X || Y. */
    static PublicKey publicKey(byte[] encoded) {
        try {
            if (encoded.length == 65 && encoded[0] == 4) {
                return sm2PublicKey(SM2.getCurve().decodePoint(encoded));
            }
            ASN1Primitive asn1 = ASN1Primitive.fromByteArray(encoded);
            if (ASN1Sequence.getInstance(asn1).getObjectAt(0) instanceof ASN1Integer) {
                org.bouncycastle.asn1.pkcs.RSAPublicKey rsa = org.bouncycastle.asn1.pkcs.RSAPublicKey.getInstance(asn1);
                return KeyFactory.getInstance("RSA").generatePublic(
                        new RSAPublicKeySpec(rsa.getModulus(), rsa.getPublicExponent()));
            }
            X509EncodedKeySpec spec = new X509EncodedKeySpec(encoded);
            try {
                return KeyFactory.getInstance("EC", Pki.BC).generatePublic(spec);
            } catch (java.security.spec.InvalidKeySpecException notEc) {
                return KeyFactory.getInstance("RSA").generatePublic(spec);
            }
        } catch (Exception e) {
            throw new DeviceException(DeviceException.INVALID_PARAMETERS, "bad public key: " + e.getMessage());
        }
    }

    private static PublicKey sm2PublicKey(ECPoint q) throws Exception {
        return KeyFactory.getInstance("EC", Pki.BC).generatePublic(new ECPublicKeySpec(q, spec()));
    }

    private static ECParameterSpec spec() {
        return new ECParameterSpec(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());
    }

    /**
     * A caller's private key: SM2 "int bits | D(32)", RSA "int bits | n(256) | e(256) | d(256) | p, q, dp, dq, coef (128 each)"
     * or, to 4096 bits, the same with 512 and 256; numbers big-endian and right-aligned, bits the modulus length.
     * The SM2 pair gets its public key (for Z); the RSA one has none.
     */
    static KeyPair refPrivateKey(boolean sm2, byte[] ref) {
        try {
            if (sm2) {
                if (ref.length != 4 + 32) {
                    throw new IllegalArgumentException("length " + ref.length);
                }
                BigInteger d = new BigInteger(1, Arrays.copyOfRange(ref, 4, 36));
                PrivateKey key = KeyFactory.getInstance("EC", Pki.BC).generatePrivate(new ECPrivateKeySpec(d, spec()));
                return new KeyPair(sm2PublicKey(SM2.getG().multiply(d)), key);
            }
            int size = ref.length == 4 + 512 * 3 + 256 * 5 ? 512 : 256;
            if (size == 256 && ref.length != 4 + 256 * 3 + 128 * 5) {
                throw new IllegalArgumentException("length " + ref.length);
            }
            BigInteger n = new BigInteger(1, Arrays.copyOfRange(ref, 4, 4 + size));
            BigInteger d = new BigInteger(1, Arrays.copyOfRange(ref, 4 + 2 * size, 4 + 3 * size));
            if (Wire.le(ref, 0) != n.bitLength()) {
                throw new IllegalArgumentException("bits " + Wire.le(ref, 0));
            }
            return new KeyPair(null, KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(n, d)));
        } catch (Exception e) {
            throw new DeviceException(DeviceException.INVALID_PARAMETERS, "bad private key: " + e.getMessage());
        }
    }
}
