/*
 * Stand-in for the maker's JCE library (com.quatetix.cms), which this repository does not hold:
 * only the members the SDK calls, handing the work on to BouncyCastle's bcpkix.
 */
package com.quatetix.cms;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JcaX509CertSelectorConverter;
import org.bouncycastle.operator.ContentVerifier;
import org.bouncycastle.operator.OperatorCreationException;

import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.X509CertSelector;

public class SignerInformation {
    private final org.bouncycastle.cms.SignerInformation signer;
    private boolean checkDigest = true;

    SignerInformation(org.bouncycastle.cms.SignerInformation signer) {
        this.signer = signer;
    }

    /** Selects the signer's certificate: by issuer and serial number, or by subject key identifier. */
    public X509CertSelector getSID() {
        return new JcaX509CertSelectorConverter().getCertSelector(signer.getSID());
    }

    /** Whether verify compares the content's digest with the signed message-digest attribute (the default). */
    public void setCheckDigest(boolean checkDigest) {
        this.checkDigest = checkDigest;
    }

    /**
     * Verifies the signature with the key through the provider; false when it does not verify.
     * @throws CMSException also when the content's digest differs from the signed one
     */
    public boolean verify(PublicKey key, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException, CMSException {
        try {
            SignerInformationVerifier verifier = new JcaSimpleSignerInfoVerifierBuilder()
                    .setProvider(CMSUtils.provider(provider)).build(key);
            if (checkDigest || signer.getSignedAttributes() == null) {
                return signer.verify(verifier);
            }
            ContentVerifier attributes = verifier.getContentVerifier(
                    signer.toASN1Structure().getDigestEncryptionAlgorithm(), signer.getDigestAlgorithmID());
            try (OutputStream out = attributes.getOutputStream()) {
                out.write(signer.getEncodedSignedAttributes());
            }
            return attributes.verify(signer.getSignature());
        } catch (OperatorCreationException | IOException e) {
            throw new CMSException("cannot verify the signature", e);
        }
    }

    public byte[] getSignature() {
        return signer.getSignature();
    }

    public String getDigestAlgOID() {
        return signer.getDigestAlgOID();
    }

    public String getEncryptionAlgOID() {
        return signer.getEncryptionAlgOID();
    }
}
