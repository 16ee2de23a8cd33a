/*
 * Stand-in for the maker's JCE library (com.quatetix.cms), which this repository does not hold:
 * only the members the SDK calls, handing the work on to BouncyCastle's bcpkix.
 */
package com.quatetix.cms;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CRLHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.CollectionStore;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CMSSignedGenerator {
    /** SM3 (GM/T 0006) */
    public static final String DIGEST_SM3 = GMObjectIdentifiers.sm3.getId();
    /** SM3 used without a key (GM/T 0006: 1.2.156.10197.1.401.1) */
    public static final String DIGEST_SM3_WITHOUT_KEY = DIGEST_SM3 + ".1";
    /** SM3 used with a key (GM/T 0006: 1.2.156.10197.1.401.2); for SM2 the signer's public key, the Z value */
    public static final String DIGEST_SM3_WITH_KEY = DIGEST_SM3 + ".2";
    public static final String DIGEST_SHA1 = OIWObjectIdentifiers.idSHA1.getId();
    public static final String DIGEST_SHA256 = NISTObjectIdentifiers.id_sha256.getId();

    /** Digest OID to the digest part of the JCA signature name (SM3withSM2 always hashes the key's Z value first) */
    private static final Map<String, String> SIGNATURE_DIGESTS = new HashMap<String, String>();

    static {
        SIGNATURE_DIGESTS.put(DIGEST_SM3, "SM3");
        SIGNATURE_DIGESTS.put(DIGEST_SM3_WITH_KEY, "SM3");
        SIGNATURE_DIGESTS.put(DIGEST_SHA1, "SHA1");
        SIGNATURE_DIGESTS.put(DIGEST_SHA256, "SHA256");
    }

    private final List<Signer> signers = new ArrayList<Signer>();
    private final List<X509CertificateHolder> certificates = new ArrayList<X509CertificateHolder>();
    private final List<X509CRLHolder> crls = new ArrayList<X509CRLHolder>();

    /** The signer is built when generating, with the provider named there. */
    public void addSigner(PrivateKey key, X509Certificate cert, String digestOID) {
        signers.add(new Signer(key, cert, digestOID));
    }

    public void addCertificatesAndCRLs(CertStore certStore) throws CertStoreException, CMSException {
        try {
            for (Certificate cert : certStore.getCertificates(null)) {
                certificates.add(new JcaX509CertificateHolder((X509Certificate) cert));
            }
            for (CRL crl : certStore.getCRLs(null)) {
                crls.add(new JcaX509CRLHolder((X509CRL) crl));
            }
        } catch (CertificateEncodingException | CRLException e) {
            throw new CMSException("cannot encode a certificate or CRL", e);
        }
    }

    /** The SignedData of the content (encapsulated or not), signed by each signer through the provider. */
    org.bouncycastle.cms.CMSSignedData sign(CMSTypedData content, boolean encapsulate, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException, CMSException {
        Provider jce = CMSUtils.provider(provider);
        org.bouncycastle.cms.CMSSignedDataGenerator generator = new org.bouncycastle.cms.CMSSignedDataGenerator();
        generator.addCertificates(new CollectionStore<X509CertificateHolder>(certificates));
        generator.addCRLs(new CollectionStore<X509CRLHolder>(crls));
        try {
            JcaSignerInfoGeneratorBuilder builder = new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().setProvider(jce).build());
            for (Signer signer : signers) {
                generator.addSignerInfoGenerator(
                        builder.build(contentSigner(signer).setProvider(jce).build(signer.key), signer.cert));
            }
        } catch (OperatorCreationException | CertificateEncodingException e) {
            throw new CMSException("cannot create the signer", e);
        }
        return generator.generate(content, encapsulate);
    }

    /** SM3withSM2, SHA256withRSA, ...: the signer's digest with its key's algorithm */
    private static JcaContentSignerBuilder contentSigner(Signer signer) throws NoSuchAlgorithmException {
        String digest = SIGNATURE_DIGESTS.get(signer.digestOID);
        if (digest == null) {
            throw new NoSuchAlgorithmException("no signature with digest " + signer.digestOID);
        }
        String algorithm = digest + "with" + (CMSUtils.isSm2(signer.key) ? "SM2" : "RSA");
        try {
            return new JcaContentSignerBuilder(algorithm);
        } catch (IllegalArgumentException unknown) {
            throw new NoSuchAlgorithmException("no signature " + algorithm, unknown);
        }
    }

    private static final class Signer {
        final PrivateKey key;
        final X509Certificate cert;
        final String digestOID;

        Signer(PrivateKey key, X509Certificate cert, String digestOID) {
            this.key = key;
            this.cert = cert;
            this.digestOID = digestOID;
        }
    }
}
