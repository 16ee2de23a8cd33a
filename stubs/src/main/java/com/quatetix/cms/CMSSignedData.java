/*
 * Stand-in for the maker's JCE library (com.quatetix.cms), which this repository does not hold:
 * only the members the SDK calls, handing the work on to BouncyCastle's bcpkix.
 */
package com.quatetix.cms;

import com.quatetix.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.cert.CRLException;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CollectionCertStoreParameters;
import java.util.ArrayList;
import java.util.List;

public class CMSSignedData {
    private final org.bouncycastle.cms.CMSSignedData signedData;

    public CMSSignedData(byte[] encoded) throws CMSException {
        this(new org.bouncycastle.cms.CMSSignedData(encoded));
    }

    /** A detached SignedData with its content. */
    public CMSSignedData(CMSProcessable signedContent, byte[] encoded) throws CMSException {
        this(new org.bouncycastle.cms.CMSSignedData(signedContent, encoded));
    }

    CMSSignedData(org.bouncycastle.cms.CMSSignedData signedData) {
        this.signedData = signedData;
    }

    public SignerInformationStore getSignerInfos() {
        return new SignerInformationStore(signedData.getSignerInfos());
    }

    /** The certificates and CRLs carried in the SignedData, as a CertStore of the type from the provider. */
    public CertStore getCertificatesAndCRLs(String type, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException, CMSException {
        Provider jce = CMSUtils.provider(provider);
        List<Object> items = new ArrayList<Object>();
        try {
            JcaX509CertificateConverter certificates = new JcaX509CertificateConverter().setProvider(jce);
            for (X509CertificateHolder holder : signedData.getCertificates().getMatches(null)) {
                items.add(certificates.getCertificate(holder));
            }
            JcaX509CRLConverter crls = new JcaX509CRLConverter().setProvider(jce);
            for (X509CRLHolder holder : signedData.getCRLs().getMatches(null)) {
                items.add(crls.getCRL(holder));
            }
            return CertStore.getInstance(type, new CollectionCertStoreParameters(items), jce);
        } catch (CertificateException | CRLException | InvalidAlgorithmParameterException e) {
            throw new CMSException("cannot read the certificates and CRLs", e);
        }
    }

    /** The encapsulated content, null when detached. */
    public CMSProcessable getSignedContent() {
        return signedData.getSignedContent();
    }

    public ContentInfo getContentInfo() {
        return new ContentInfo(signedData.toASN1Structure());
    }
}
