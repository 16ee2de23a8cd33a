/*
 * Stand-in SVS device (not the device): PKCS#7 as CMS DER with BouncyCastle's ASN.1 classes. SignedData carries the
 * signer certificate and no signed attributes, so its signature is the plain signature of the content (or of the hash
 * the caller sent). RSA uses PKCS#7's content types, SM2 those of GM/T 0010.
 */
package standin;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

final class Cms {
    static final ASN1ObjectIdentifier GM_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");
    static final ASN1ObjectIdentifier GM_SIGNED_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.2");
    static final ASN1ObjectIdentifier SM2_SIGN = new ASN1ObjectIdentifier("1.2.156.10197.1.301.1");

    /** what a SignedData holds */
    static final class Signed {
        X509Certificate cert;
        int hashAlg;
        byte[] content;
        byte[] signature;
    }

    private Cms() {
    }

    /**
     * @param content the content; put into the SignedData when attach
     * @param hash    when not null, the hash value to sign instead of the content (SM2: e = SM3(Z || content))
     * @param chain   certificates added after the signer's
     */
    static byte[] signedData(KeyPair pair, X509Certificate cert, int hashAlg, byte[] content, boolean attach, byte[] hash,
                             X509Certificate... chain) throws Exception {
        boolean sm2 = !cert.getPublicKey().getAlgorithm().equals("RSA");
        if (sm2) {
            hashAlg = 1;
        }
        byte[] signature = hash != null ? Signatures.signHash(pair.getPrivate(), hashAlg, hash)
                : Signatures.sign(pair, hashAlg, null, content);
        AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(Signatures.hashOid(hashAlg), DERNull.INSTANCE);
        Certificate signer = Certificate.getInstance(cert.getEncoded());
        SignerInfo info = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(signer.getIssuer(),
                signer.getSerialNumber().getValue())), digestAlgorithm, (ASN1Set) null,
                new AlgorithmIdentifier(sm2 ? SM2_SIGN : PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                new DEROctetString(signature), (ASN1Set) null);
        ASN1Encodable[] certs = new ASN1Encodable[chain.length + 1];
        certs[0] = signer;
        for (int i = 0; i < chain.length; i++) {
            certs[i + 1] = Certificate.getInstance(chain[i].getEncoded());
        }
        ContentInfo encapsulated = new ContentInfo(sm2 ? GM_DATA : PKCSObjectIdentifiers.data,
                attach ? new DEROctetString(content) : null);
        SignedData signedData = new SignedData(new DERSet(digestAlgorithm), encapsulated, new DERSet(certs), null,
                new DERSet(info));
        return new ContentInfo(sm2 ? GM_SIGNED_DATA : PKCSObjectIdentifiers.signedData, signedData)
                .getEncoded(ASN1Encoding.DER);
    }

    /**
     * Reads a SignedData and verifies its first signer with the certificate it names.
     *
     * @param content the detached content, or null to take the encapsulated one
     * @param hash    when not null, the hash value the signature is checked against
     */
    static Signed verify(byte[] der, byte[] content, byte[] hash) throws Exception {
        Signed signed = new Signed();
        SignerInfo info;
        try {
            SignedData signedData = SignedData.getInstance(ContentInfo.getInstance(der).getContent());
            info = SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0));
            IssuerAndSerialNumber sid = IssuerAndSerialNumber.getInstance(info.getSID().getId());
            for (ASN1Encodable encodable : signedData.getCertificates()) {
                Certificate cert = Certificate.getInstance(encodable);
                if (cert.getSerialNumber().equals(sid.getSerialNumber()) && cert.getIssuer().equals(sid.getName())) {
                    signed.cert = Signatures.certificate(cert.getEncoded());
                }
            }
            ASN1OctetString encapsulated = (ASN1OctetString) signedData.getEncapContentInfo().getContent();
            signed.content = content != null ? content : encapsulated == null ? null : encapsulated.getOctets();
        } catch (RuntimeException e) {
            throw new DeviceException(DeviceException.INVALID_PARAMETERS, "bad SignedData: " + e.getMessage());
        }
        if (signed.cert == null) {
            throw new DeviceException(DeviceException.INVALID_PARAMETERS, "no signer certificate");
        }
        signed.hashAlg = Signatures.hashId(info.getDigestAlgorithm().getAlgorithm());
        signed.signature = info.getEncryptedDigest().getOctets();
        if (hash != null) {
            Signatures.verifyHash(signed.cert.getPublicKey(), signed.hashAlg, hash, signed.signature);
        } else if (signed.content == null) {
            throw new DeviceException(DeviceException.INVALID_PARAMETERS, "detached SignedData without its content");
        } else {
            Signatures.verify(signed.cert.getPublicKey(), signed.hashAlg, null, signed.content, signed.signature);
        }
        return signed;
    }

    /** PKCS#7 DigestedData: version 0, digestAlgorithm, contentInfo (data), digest */
    static byte[] digestedData(int hashAlg, byte[] data) throws Exception {
        return new ContentInfo(PKCSObjectIdentifiers.digestedData, new DERSequence(new ASN1Encodable[]{
                new ASN1Integer(0), new AlgorithmIdentifier(Signatures.hashOid(hashAlg), DERNull.INSTANCE),
                new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(data)),
                new DEROctetString(Signatures.hash(hashAlg, data))})).getEncoded(ASN1Encoding.DER);
    }

    /** @return {data, digest}, once the digest is checked against the data with hashAlg */
    static byte[][] readDigestedData(int hashAlg, byte[] der) throws Exception {
        byte[] data;
        byte[] digest;
        ASN1ObjectIdentifier algorithm;
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(ContentInfo.getInstance(der).getContent());
            algorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(1)).getAlgorithm();
            data = ASN1OctetString.getInstance(ContentInfo.getInstance(seq.getObjectAt(2)).getContent()).getOctets();
            digest = ASN1OctetString.getInstance(seq.getObjectAt(3)).getOctets();
        } catch (RuntimeException e) {
            throw new DeviceException(DeviceException.INVALID_PARAMETERS, "bad DigestedData: " + e.getMessage());
        }
        if (Signatures.hashId(algorithm) != hashAlg) {
            throw new DeviceException(DeviceException.ALG_NOT_SUPPORTED, "digest algorithm " + algorithm);
        }
        if (!MessageDigest.isEqual(digest, Signatures.hash(hashAlg, data))) {
            throw new DeviceException(DeviceException.VERIFY_FAILED, "digest does not match");
        }
        return new byte[][]{data, digest};
    }
}
