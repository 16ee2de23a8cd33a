/*
 * Stand-in SVS device (not the device): key pairs (RSA from the JDK, SM2 from BouncyCastle) and certificates.
 * RSA keys sign with SHA256withRSA; SM2 keys are on sm2p256v1 and sign with SM3withSM2.
 */
package standin;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

final class Pki {
    static final Provider BC = new BouncyCastleProvider();
    static final SecureRandom RANDOM = new SecureRandom();

    private Pki() {
    }

    static KeyPair rsa(int bits) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(bits, RANDOM);
        return generator.generateKeyPair();
    }

    static KeyPair sm2() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
        return generator.generateKeyPair();
    }

    static boolean isSm2(KeyPair pair) {
        return !pair.getPublic().getAlgorithm().equals("RSA");
    }

    /** A self-signed CA certificate for the pair. */
    static X509Certificate ca(String subject, KeyPair pair) throws Exception {
        return issue(subject, pair.getPublic(), new X500Name(subject), pair, true, KeyUsage.keyCertSign | KeyUsage.cRLSign);
    }

    /** A certificate for subjectKey, issued by the CA (caCert, caPair). */
    static X509Certificate issue(String subject, java.security.PublicKey subjectKey, X509Certificate caCert, KeyPair caPair,
                                 int keyUsage) throws Exception {
        return issue(subject, subjectKey, X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded()), caPair,
                false, keyUsage);
    }

    private static X509Certificate issue(String subject, java.security.PublicKey subjectKey, X500Name issuer, KeyPair caPair,
                                         boolean ca, int keyUsage) throws Exception {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, new BigInteger(63, RANDOM),
                new Date(now - 86400000L), new Date(now + 365 * 86400000L), new X500Name(subject), subjectKey);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
        String algorithm = isSm2(caPair) ? "SM3withSM2" : "SHA256withRSA";
        return new JcaX509CertificateConverter().setProvider(BC).getCertificate(
                builder.build(new JcaContentSignerBuilder(algorithm).setProvider(BC).build(caPair.getPrivate())));
    }
}
