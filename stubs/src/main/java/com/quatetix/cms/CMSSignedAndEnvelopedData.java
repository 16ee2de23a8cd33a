/*
 * Stand-in for the maker's JCE library (com.quatetix.cms), which this repository does not hold: a PKCS#7
 * SignedAndEnvelopedData (1.2.840.113549.1.7.4, or GM/T 0010's 1.2.156.10197.6.1.4.2.4), read as its EnvelopedData
 * and detached SignedData parts and handed on to bcpkix.
 */
package com.quatetix.cms;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertStore;

public class CMSSignedAndEnvelopedData {
    private static final ASN1ObjectIdentifier GM_SIGNED_AND_ENVELOPED =
            new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.4");
    /** The maker's library decrypts for getSignerInfos through its own provider. */
    private static final String PROVIDER = "SwxaJCE";

    private final CMSEnvelopedData enveloped;
    private final ContentInfo signed;

    public CMSSignedAndEnvelopedData(byte[] encoded) throws CMSException {
        try {
            ContentInfo info = ContentInfo.getInstance(encoded);
            if (!info.getContentType().equals(PKCSObjectIdentifiers.signedAndEnvelopedData)
                    && !info.getContentType().equals(GM_SIGNED_AND_ENVELOPED)) {
                throw new CMSException("not a signedAndEnvelopedData: " + info.getContentType());
            }
            // version, recipientInfos, digestAlgorithms, encryptedContentInfo, [0] certificates, [1] crls, signerInfos
            ASN1Sequence fields = ASN1Sequence.getInstance(info.getContent());
            ASN1Set certificates = null;
            ASN1Set crls = null;
            for (int i = 4; i < fields.size() - 1; i++) {
                ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(fields.getObjectAt(i));
                if (tagged.getTagNo() == 0) {
                    certificates = ASN1Set.getInstance(tagged, false);
                } else {
                    crls = ASN1Set.getInstance(tagged, false);
                }
            }
            ASN1Set signerInfos = ASN1Set.getInstance(fields.getObjectAt(fields.size() - 1));
            EnvelopedData envelopedData = new EnvelopedData(null, ASN1Set.getInstance(fields.getObjectAt(1)),
                    EncryptedContentInfo.getInstance(fields.getObjectAt(3)), (ASN1Set) null);
            enveloped = new CMSEnvelopedData(new org.bouncycastle.cms.CMSEnvelopedData(
                    new ContentInfo(CMSObjectIdentifiers.envelopedData, envelopedData)));
            signed = new ContentInfo(CMSObjectIdentifiers.signedData, new SignedData(
                    ASN1Set.getInstance(fields.getObjectAt(2)), new ContentInfo(CMSObjectIdentifiers.data, null),
                    certificates, crls, signerInfos));
        } catch (RuntimeException e) {
            throw new CMSException("malformed signedAndEnvelopedData", e);
        }
    }

    /** Decrypts the content with the first recipient's key and gives the signers, to verify against it. */
    public SignerInformationStore getSignerInfos(PrivateKey key) throws NoSuchProviderException, CMSException {
        byte[] plain = getRecipientInfos().getRecipients().iterator().next().getContent(key, PROVIDER);
        return new CMSSignedData(new org.bouncycastle.cms.CMSSignedData(new CMSProcessableByteArray(plain), signed))
                .getSignerInfos();
    }

    public CertStore getCertificatesAndCRLs(String type, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException, CMSException {
        return new CMSSignedData(new org.bouncycastle.cms.CMSSignedData(signed)).getCertificatesAndCRLs(type, provider);
    }

    public RecipientInformationStore getRecipientInfos() {
        return enveloped.getRecipientInfos();
    }

    public EncryptedContentInfo getEncryptedContentInfo() {
        return enveloped.getEncryptedContentInfo();
    }

    public String getEncryptionAlgOID() {
        return enveloped.getEncryptionAlgOID();
    }
}
