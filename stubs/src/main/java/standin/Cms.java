/*
 * Stand-in SVS device (not the device): PKCS#7 as CMS DER with BouncyCastle's ASN.1 classes. SignedData carries the
 * signer certificate and no signed attributes, so its signature is the plain signature of the content (or of the hash
 * the caller sent). Envelopes carry one key-transport recipient; SignedAndEnvelopedData (PKCS#7 type 4) signs the
 * plain content. RSA uses PKCS#7's content types, SM2 those of GM/T 0010.
 */
package standin;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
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
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.function.Function;

/**
 * Builds and reads CMS structures as DER. signedData and signedAndEnvelopedData share signerInfo,
 * and the two envelope builders share encryptFor, which draws a fresh key from Device.random,
 * encrypts it to the recipient with Ciphers.encrypt and encrypts the content with
 * Ciphers.symmetric using PKCS#7 padding. verify and open both end in verifySigner, which finds
 * the signer certificate by issuer and serial number. isSm2 picks between the RSA and SM2 types,
 * and treats any key whose algorithm is not RSA as SM2. Malformed DER surfaces as a
 * DeviceException with INVALID_PARAMETERS.
 */
final class Cms {
    static final ASN1ObjectIdentifier GM_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");
    static final ASN1ObjectIdentifier GM_SIGNED_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.2");
    static final ASN1ObjectIdentifier GM_ENVELOPED_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.3");
    static final ASN1ObjectIdentifier GM_SIGNED_AND_ENVELOPED_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.4");
    static final ASN1ObjectIdentifier SM2_SIGN = new ASN1ObjectIdentifier("1.2.156.10197.1.301.1");
    static final ASN1ObjectIdentifier SM2_ENCRYPT = new ASN1ObjectIdentifier("1.2.156.10197.1.301.3");

    /** what a SignedData (or an opened envelope) holds; an EnvelopedData has only the content */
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
        boolean sm2 = isSm2(cert);
        SignerInfo info = signerInfo(pair, cert, hashAlg, content, hash);
        ASN1Encodable[] certs = new ASN1Encodable[chain.length + 1];
        certs[0] = Certificate.getInstance(cert.getEncoded());
        for (int i = 0; i < chain.length; i++) {
            certs[i + 1] = Certificate.getInstance(chain[i].getEncoded());
        }
        ContentInfo encapsulated = new ContentInfo(sm2 ? GM_DATA : PKCSObjectIdentifiers.data,
                attach ? new DEROctetString(content) : null);
        SignedData signedData = new SignedData(new DERSet(info.getDigestAlgorithm()), encapsulated, new DERSet(certs), null,
                new DERSet(info));
        return new ContentInfo(sm2 ? GM_SIGNED_DATA : PKCSObjectIdentifiers.signedData, signedData)
                .getEncoded(ASN1Encoding.DER);
    }

    private static boolean isSm2(X509Certificate cert) {
        return !cert.getPublicKey().getAlgorithm().equals("RSA");
    }

    /** no signed attributes: the signature is that of the content (or of the hash given) */
    private static SignerInfo signerInfo(KeyPair pair, X509Certificate cert, int hashAlg, byte[] content, byte[] hash)
            throws Exception {
        boolean sm2 = isSm2(cert);
        if (sm2) {
            hashAlg = 1;
        }
        byte[] signature = hash != null ? Signatures.signHash(pair.getPrivate(), hashAlg, hash)
                : Signatures.sign(pair, hashAlg, null, content);
        Certificate signer = Certificate.getInstance(cert.getEncoded());
        return new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(signer.getIssuer(),
                signer.getSerialNumber().getValue())), new AlgorithmIdentifier(Signatures.hashOid(hashAlg), DERNull.INSTANCE),
                (ASN1Set) null, new AlgorithmIdentifier(sm2 ? SM2_SIGN : PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                new DEROctetString(signature), (ASN1Set) null);
    }

    /**
     * Reads a SignedData and verifies its first signer with the certificate it names.
     *
     * @param content the detached content, or null to take the encapsulated one
     * @param hash    when not null, the hash value the signature is checked against
     */
    static Signed verify(byte[] der, byte[] content, byte[] hash) throws Exception {
        SignedData signedData;
        try {
            signedData = SignedData.getInstance(ContentInfo.getInstance(der).getContent());
            ASN1OctetString encapsulated = (ASN1OctetString) signedData.getEncapContentInfo().getContent();
            if (content == null && encapsulated != null) {
                content = encapsulated.getOctets();
            }
        } catch (RuntimeException e) {
            throw new DeviceException(DeviceException.INVALID_PARAMETERS, "bad SignedData: " + e.getMessage());
        }
        return verifySigner(signedData.getSignerInfos(), signedData.getCertificates(), content, hash);
    }

    private static Signed verifySigner(ASN1Set signerInfos, ASN1Set certificates, byte[] content, byte[] hash)
            throws Exception {
        Signed signed = new Signed();
        SignerInfo info;
        try {
            info = SignerInfo.getInstance(signerInfos.getObjectAt(0));
            IssuerAndSerialNumber sid = IssuerAndSerialNumber.getInstance(info.getSID().getId());
            for (ASN1Encodable encodable : certificates) {
                Certificate cert = Certificate.getInstance(encodable);
                if (cert.getSerialNumber().equals(sid.getSerialNumber()) && cert.getIssuer().equals(sid.getName())) {
                    signed.cert = Signatures.certificate(cert.getEncoded());
                }
            }
        } catch (RuntimeException e) {
            throw new DeviceException(DeviceException.INVALID_PARAMETERS, "bad SignerInfo: " + e.getMessage());
        }
        if (signed.cert == null) {
            throw new DeviceException(DeviceException.INVALID_PARAMETERS, "no signer certificate");
        }
        signed.content = content;
        signed.hashAlg = Signatures.hashId(info.getDigestAlgorithm().getAlgorithm());
        signed.signature = info.getEncryptedDigest().getOctets();
        if (hash != null) {
            Signatures.verifyHash(signed.cert.getPublicKey(), signed.hashAlg, hash, signed.signature);
        } else if (content == null) {
            throw new DeviceException(DeviceException.INVALID_PARAMETERS, "detached SignedData without its content");
        } else {
            Signatures.verify(signed.cert.getPublicKey(), signed.hashAlg, null, content, signed.signature);
        }
        return signed;
    }

    /** EnvelopedData: the content encrypted with a fresh key, the key encrypted to the recipient's certificate */
    static byte[] envelopedData(X509Certificate recipient, int symmAlg, byte[] content) throws Exception {
        boolean sm2 = isSm2(recipient);
        ASN1Encodable[] parts = encryptFor(recipient, symmAlg, content);
        return new ContentInfo(sm2 ? GM_ENVELOPED_DATA : PKCSObjectIdentifiers.envelopedData, new DERSequence(
                new ASN1Encodable[]{new ASN1Integer(0), new DERSet(parts[0]), parts[1]})).getEncoded(ASN1Encoding.DER);
    }

    /**
     * PKCS#7 SignedAndEnvelopedData: version 1, recipientInfos, digestAlgorithms, encryptedContentInfo,
     * [0] certificates, signerInfos; the signer signs the content before it is encrypted
     */
    static byte[] signedAndEnvelopedData(KeyPair pair, X509Certificate signer, int hashAlg, X509Certificate recipient,
                                         int symmAlg, byte[] content) throws Exception {
        SignerInfo info = signerInfo(pair, signer, hashAlg, content, null);
        ASN1Encodable[] parts = encryptFor(recipient, symmAlg, content);
        return new ContentInfo(isSm2(recipient) ? GM_SIGNED_AND_ENVELOPED_DATA : PKCSObjectIdentifiers.signedAndEnvelopedData,
                new DERSequence(new ASN1Encodable[]{new ASN1Integer(1), new DERSet(parts[0]),
                        new DERSet(info.getDigestAlgorithm()), parts[1],
                        new DERTaggedObject(false, 0, new DERSet(Certificate.getInstance(signer.getEncoded()))),
                        new DERSet(info)})).getEncoded(ASN1Encoding.DER);
    }

    /** {RecipientInfo, EncryptedContentInfo} */
    private static ASN1Encodable[] encryptFor(X509Certificate recipient, int symmAlg, byte[] content) throws Exception {
        boolean sm2 = isSm2(recipient);
        Ciphers.Symm symm = Ciphers.symm(symmAlg);
        if (symm.oid == null) {
            throw new DeviceException(DeviceException.ALG_NOT_SUPPORTED, symm.name + " ECB in an envelope");
        }
        byte[] key = Device.random(symm.keyLength);
        byte[] iv = symm.cbc ? Device.random(symm.keyLength == 16 ? 16 : 8) : null;
        Certificate cert = Certificate.getInstance(recipient.getEncoded());
        KeyTransRecipientInfo keyTrans = new KeyTransRecipientInfo(new RecipientIdentifier(new IssuerAndSerialNumber(
                cert.getIssuer(), cert.getSerialNumber().getValue())), new AlgorithmIdentifier(sm2 ? SM2_ENCRYPT
                : PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), new DEROctetString(Ciphers.encrypt(recipient.getPublicKey(), key)));
        return new ASN1Encodable[]{new RecipientInfo(keyTrans), new EncryptedContentInfo(sm2 ? GM_DATA : PKCSObjectIdentifiers.data,
                new AlgorithmIdentifier(symm.oid, symm.cbc ? new DEROctetString(iv) : null),
                new DEROctetString(Ciphers.symmetric(true, symm, key, iv, content, true)))};
    }

    /**
     * Opens an EnvelopedData or a SignedAndEnvelopedData (whose signature is then verified).
     *
     * @param keys the private key for the recipient the envelope names
     */
    static Signed open(byte[] der, Function<IssuerAndSerialNumber, PrivateKey> keys) throws Exception {
        ASN1Sequence seq;
        boolean signed;
        KeyTransRecipientInfo keyTrans;
        EncryptedContentInfo encrypted;
        try {
            ContentInfo info = ContentInfo.getInstance(der);
            signed = info.getContentType().equals(PKCSObjectIdentifiers.signedAndEnvelopedData)
                    || info.getContentType().equals(GM_SIGNED_AND_ENVELOPED_DATA);
            seq = ASN1Sequence.getInstance(info.getContent());
            keyTrans = KeyTransRecipientInfo.getInstance(RecipientInfo.getInstance(
                    ASN1Set.getInstance(seq.getObjectAt(1)).getObjectAt(0)).getInfo());
            encrypted = EncryptedContentInfo.getInstance(seq.getObjectAt(signed ? 3 : 2));
        } catch (RuntimeException e) {
            throw new DeviceException(DeviceException.INVALID_PARAMETERS, "bad envelope: " + e.getMessage());
        }
        byte[] key = Ciphers.decrypt(keys.apply(IssuerAndSerialNumber.getInstance(keyTrans.getRecipientIdentifier().getId())),
                keyTrans.getEncryptedKey().getOctets());
        Ciphers.Symm symm = Ciphers.symm(encrypted.getContentEncryptionAlgorithm().getAlgorithm());
        byte[] iv = symm.cbc ? ASN1OctetString.getInstance(encrypted.getContentEncryptionAlgorithm().getParameters()).getOctets() : null;
        byte[] content = Ciphers.symmetric(false, symm, key, iv, encrypted.getEncryptedContent().getOctets(), true);
        if (!signed) {
            Signed opened = new Signed();
            opened.content = content;
            return opened;
        }
        return verifySigner(ASN1Set.getInstance(seq.getObjectAt(5)),
                ASN1Set.getInstance((ASN1TaggedObject) seq.getObjectAt(4), false), content, null);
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
