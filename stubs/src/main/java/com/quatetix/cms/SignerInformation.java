/*
 * Stand-in for the maker's JCE library (com.quatetix.cms), which this repository does not hold:
 * only the members the SDK calls, handing the work on to BouncyCastle's bcpkix.
 */
package com.quatetix.cms;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.cms.SignerId;

import java.io.IOException;
import java.security.cert.X509CertSelector;

public class SignerInformation {
    private final org.bouncycastle.cms.SignerInformation signer;

    SignerInformation(org.bouncycastle.cms.SignerInformation signer) {
        this.signer = signer;
    }

    /** Selects the signer's certificate: by issuer and serial number, or by subject key identifier. */
    public X509CertSelector getSID() throws IOException {
        SignerId id = signer.getSID();
        X509CertSelector selector = new X509CertSelector();
        if (id.getIssuer() != null) {
            selector.setIssuer(id.getIssuer().getEncoded());
        }
        if (id.getSerialNumber() != null) {
            selector.setSerialNumber(id.getSerialNumber());
        }
        if (id.getSubjectKeyIdentifier() != null) {
            selector.setSubjectKeyIdentifier(new DEROctetString(id.getSubjectKeyIdentifier()).getEncoded());
        }
        return selector;
    }
}
