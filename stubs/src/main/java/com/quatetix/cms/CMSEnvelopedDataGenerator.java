/*
 * Stand-in for the maker's JCE library (com.quatetix.cms), which this repository does not hold:
 * only the members the SDK calls, handing the work on to BouncyCastle's bcpkix.
 */
package com.quatetix.cms;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class CMSEnvelopedDataGenerator {
    private static final AlgorithmIdentifier SM2_KEY_TRANSPORT =
            new AlgorithmIdentifier(GMObjectIdentifiers.sm2encrypt_with_sm3);

    private final List<X509Certificate> recipients = new ArrayList<X509Certificate>();

    /** The content key is wrapped for this certificate's key: RSA PKCS#1 v1.5, or SM2 encryption with SM3. */
    public void addKeyTransRecipient(X509Certificate cert) {
        recipients.add(cert);
    }

    /** EnvelopedData of the content, encrypted with a fresh key of the algorithm encryptionOID. */
    public CMSEnvelopedData generate(CMSProcessable content, String encryptionOID, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException, CMSException {
        return new CMSEnvelopedData(envelope(CMSUtils.typed(content), encryptionOID, CMSUtils.provider(provider)));
    }

    org.bouncycastle.cms.CMSEnvelopedData envelope(CMSTypedData content, String encryptionOID, Provider provider)
            throws CMSException {
        org.bouncycastle.cms.CMSEnvelopedDataGenerator generator =
                new org.bouncycastle.cms.CMSEnvelopedDataGenerator();
        try {
            for (X509Certificate cert : recipients) {
                JceKeyTransRecipientInfoGenerator recipient = CMSUtils.isSm2(cert.getPublicKey())
                        ? new JceKeyTransRecipientInfoGenerator(cert, SM2_KEY_TRANSPORT)
                        : new JceKeyTransRecipientInfoGenerator(cert);
                generator.addRecipientInfoGenerator(recipient.setProvider(provider));
            }
        } catch (CertificateEncodingException e) {
            throw new CMSException("cannot encode a recipient certificate", e);
        }
        ASN1ObjectIdentifier algorithm = new ASN1ObjectIdentifier(encryptionOID);
        return generator.generate(content, new JceCMSContentEncryptorBuilder(algorithm).setProvider(provider).build());
    }
}
