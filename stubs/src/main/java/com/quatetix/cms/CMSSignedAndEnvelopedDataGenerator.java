/*
 * Stand-in for the maker's JCE library (com.quatetix.cms), which this repository does not hold: PKCS#7
 * SignedAndEnvelopedData, which bcpkix lacks, joined from a detached SignedData and an EnvelopedData of the content.
 */
package com.quatetix.cms;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSTypedData;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.X509Certificate;

public class CMSSignedAndEnvelopedDataGenerator extends CMSSignedGenerator {
    private final CMSEnvelopedDataGenerator envelope = new CMSEnvelopedDataGenerator();

    public void addKeyTransRecipient(X509Certificate cert) {
        envelope.addKeyTransRecipient(cert);
    }

    /**
     * DER ContentInfo of a SignedAndEnvelopedData: the signers sign the plaintext, the content is encrypted with a
     * key of the algorithm encryptionOID, wrapped for each recipient.
     */
    public byte[] generate(CMSProcessable content, String encryptionOID, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException, CMSException {
        CMSTypedData data = CMSUtils.typed(content);
        SignedData signed = SignedData.getInstance(sign(data, false, provider).toASN1Structure().getContent());
        EnvelopedData enveloped = EnvelopedData.getInstance(
                envelope.envelope(data, encryptionOID, CMSUtils.provider(provider)).toASN1Structure().getContent());
        ASN1EncodableVector fields = new ASN1EncodableVector();
        fields.add(new ASN1Integer(1));
        fields.add(enveloped.getRecipientInfos());
        fields.add(signed.getDigestAlgorithms());
        fields.add(enveloped.getEncryptedContentInfo());
        if (signed.getCertificates() != null) {
            fields.add(new DERTaggedObject(false, 0, signed.getCertificates()));
        }
        if (signed.getCRLs() != null) {
            fields.add(new DERTaggedObject(false, 1, signed.getCRLs()));
        }
        fields.add(signed.getSignerInfos());
        try {
            return new ContentInfo(PKCSObjectIdentifiers.signedAndEnvelopedData, new DERSequence(fields))
                    .getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new CMSException("cannot encode the signedAndEnvelopedData", e);
        }
    }
}
