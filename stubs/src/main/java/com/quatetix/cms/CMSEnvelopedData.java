/*
 * Stand-in for the maker's JCE library (com.quatetix.cms), which this repository does not hold:
 * only the members the SDK calls, handing the work on to BouncyCastle's bcpkix.
 */
package com.quatetix.cms;

import com.quatetix.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.cms.CMSException;

public class CMSEnvelopedData {
    private final org.bouncycastle.cms.CMSEnvelopedData envelopedData;

    public CMSEnvelopedData(byte[] encoded) throws CMSException {
        this(new org.bouncycastle.cms.CMSEnvelopedData(encoded));
    }

    CMSEnvelopedData(org.bouncycastle.cms.CMSEnvelopedData envelopedData) {
        this.envelopedData = envelopedData;
    }

    public RecipientInformationStore getRecipientInfos() {
        return new RecipientInformationStore(envelopedData.getRecipientInfos());
    }

    public String getEncryptionAlgOID() {
        return envelopedData.getEncryptionAlgOID();
    }

    public EncryptedContentInfo getEncryptedContentInfo() {
        return EnvelopedData.getInstance(envelopedData.toASN1Structure().getContent()).getEncryptedContentInfo();
    }

    public ContentInfo getContentInfo() {
        return new ContentInfo(envelopedData.toASN1Structure());
    }
}
