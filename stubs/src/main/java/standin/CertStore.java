/*
 * Stand-in SVS device (not the device): its trust lists (root CAs, CAs, CRLs), the certificates callers upload, and
 * certificate validation against them. Validation answers the codes SOFSVS.SOF_validateCert maps.
 */
package standin;

import org.bouncycastle.asn1.x500.X500Name;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CertStore {
    static final int EXPIRED = 0x01000909, NOT_VALID = 0x01000A09, REVOKED = 0x01000A0A, NOT_TRUSTED = 0x01000A17;

    final List<X509Certificate> roots = new ArrayList<X509Certificate>();
    final List<X509Certificate> cas = new ArrayList<X509Certificate>();
    final List<X509CRL> crls = new ArrayList<X509CRL>();
    /** uploaded certificates by subject DN */
    final Map<String, X509Certificate> uploaded = new LinkedHashMap<String, X509Certificate>();

    static X500Name name(javax.security.auth.x500.X500Principal principal) {
        return X500Name.getInstance(principal.getEncoded());
    }

    static X509CRL crl(byte[] der) {
        try {
            return (X509CRL) CertificateFactory.getInstance("X.509", Pki.BC).generateCRL(new ByteArrayInputStream(der));
        } catch (Exception e) {
            throw new DeviceException(DeviceException.INVALID_PARAMETERS, "bad CRL: " + e.getMessage());
        }
    }

    static X509Certificate at(List<X509Certificate> list, int index) {
        if (index < 0 || index >= list.size()) {
            throw new DeviceException(DeviceException.INVALID_PARAMETERS, "index " + index);
        }
        return list.get(index);
    }

    /** the trusted root or CA that issued cert, its signature checked */
    private X509Certificate issuer(X509Certificate cert) {
        for (List<X509Certificate> list : java.util.Arrays.asList(roots, cas)) {
            for (X509Certificate ca : list) {
                if (name(ca.getSubjectX500Principal()).equals(name(cert.getIssuerX500Principal()))) {
                    try {
                        cert.verify(ca.getPublicKey(), Pki.BC);
                        return ca;
                    } catch (Exception e) {
                        throw new DeviceException(NOT_VALID, "signature of " + cert.getSubjectX500Principal());
                    }
                }
            }
        }
        throw new DeviceException(NOT_TRUSTED, "no trusted issuer " + cert.getIssuerX500Principal());
    }

    /** the held CRL of the certificate's issuer that lists it, or null */
    X509CRLEntry revocation(X509Certificate cert) {
        for (X509CRL crl : crls) {
            if (name(crl.getIssuerX500Principal()).equals(name(cert.getIssuerX500Principal()))
                    && crl.getRevokedCertificate(cert.getSerialNumber()) != null) {
                return crl.getRevokedCertificate(cert.getSerialNumber());
            }
        }
        return null;
    }

    /**
     * @param chain up to a trusted root; time: the validity period; status: the held CRLs
     * @throws DeviceException with EXPIRED, NOT_VALID, REVOKED or NOT_TRUSTED
     */
    void validate(X509Certificate cert, boolean chain, boolean time, boolean status) {
        for (X509Certificate link = cert; chain && !roots.contains(link); link = issuer(link)) {
            if (link != cert && link.getBasicConstraints() < 0) {
                throw new DeviceException(NOT_VALID, "not a CA: " + link.getSubjectX500Principal());
            }
        }
        if (time) {
            long now = System.currentTimeMillis();
            if (now > cert.getNotAfter().getTime()) {
                throw new DeviceException(EXPIRED, "expired " + cert.getNotAfter());
            }
            if (now < cert.getNotBefore().getTime()) {
                throw new DeviceException(NOT_VALID, "not valid before " + cert.getNotBefore());
            }
        }
        if (status && revocation(cert) != null) {
            throw new DeviceException(REVOKED, "revoked " + cert.getSubjectX500Principal());
        }
    }

    /** a CRL is held when a trusted root or CA signed it; it replaces the one of the same issuer */
    void add(X509CRL crl) {
        boolean signed = false;
        for (List<X509Certificate> list : java.util.Arrays.asList(roots, cas)) {
            for (X509Certificate ca : list) {
                try {
                    crl.verify(ca.getPublicKey(), Pki.BC);
                    signed = true;
                } catch (Exception notThisOne) {
                    // another CA
                }
            }
        }
        if (!signed) {
            throw new DeviceException(NOT_TRUSTED, "CRL of an unknown issuer " + crl.getIssuerX500Principal());
        }
        for (int i = crls.size() - 1; i >= 0; i--) {
            if (name(crls.get(i).getIssuerX500Principal()).equals(name(crl.getIssuerX500Principal()))) {
                crls.remove(i);
            }
        }
        crls.add(crl);
    }

    /** the uploaded certificate with this subject DN, or null */
    String uploadedDn(String dn) {
        for (String key : uploaded.keySet()) {
            try {
                if (new X500Name(key).equals(new X500Name(dn))) {
                    return key;
                }
            } catch (IllegalArgumentException notAName) {
                return null;
            }
        }
        return null;
    }
}
