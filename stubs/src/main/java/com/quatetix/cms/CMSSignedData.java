/*
 * Stand-in for the maker's JCE library (com.quatetix.cms), which this repository does not hold:
 * only the members the SDK calls, handing the work on to BouncyCastle's bcpkix.
 */
package com.quatetix.cms;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;

import java.security.GeneralSecurityException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.util.ArrayList;
import java.util.List;

public class CMSSignedData {
    private final org.bouncycastle.cms.CMSSignedData signedData;

    public CMSSignedData(byte[] encoded) throws CMSException {
        signedData = new org.bouncycastle.cms.CMSSignedData(encoded);
    }

    public SignerInformationStore getSignerInfos() {
        return new SignerInformationStore(signedData.getSignerInfos());
    }

    /** The certificates carried in the SignedData, as a CertStore of the given type from the given provider. */
    public CertStore getCertificatesAndCRLs(String type, String provider) throws GeneralSecurityException {
        JcaX509CertificateConverter converter = new JcaX509CertificateConverter().setProvider(provider);
        List<Certificate> certificates = new ArrayList<Certificate>();
        for (X509CertificateHolder holder : signedData.getCertificates().getMatches(null)) {
            certificates.add(converter.getCertificate(holder));
        }
        return CertStore.getInstance(type, new CollectionCertStoreParameters(certificates), provider);
    }
}
