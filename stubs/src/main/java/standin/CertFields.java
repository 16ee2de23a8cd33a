/*
 * Stand-in SVS device (not the device): certificate fields, read with BouncyCastle.
 * getCertInfo items: 1 version ("00".."02"), 2 serial (hex), 3 signature algorithm, 4-10 issuer C, O, OU, ST, CN, L, E,
 * 11/12 validity, 13-19 subject C, O, OU, ST, CN, L, E, 20 issuer DN, 21 subject DN, 22 public key (DER); the device
 * answers getCertInfo's text in GB18030, the charset SVSCmd.getCertInfo reads, and the other commands in UTF-8.
 * saf_GetCertificateInfo and saf_GetExtTypeInfo take the SGD_CERT_* and SGD_EXT_* numbers of SOFSVS; an extension is
 * answered with its DER value.
 */
package standin;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

final class CertFields {
    private static final ASN1ObjectIdentifier[] NAME_PARTS = {BCStyle.C, BCStyle.O, BCStyle.OU, BCStyle.ST, BCStyle.CN,
            BCStyle.L, BCStyle.E};
    /** SGD_EXT_* 0x11 .. 0x1B */
    private static final ASN1ObjectIdentifier[] EXTENSIONS = {Extension.authorityKeyIdentifier,
            Extension.subjectKeyIdentifier, Extension.keyUsage, Extension.privateKeyUsagePeriod, Extension.certificatePolicies,
            Extension.policyMappings, Extension.basicConstraints, Extension.policyConstraints, Extension.extendedKeyUsage,
            Extension.cRLDistributionPoints, new ASN1ObjectIdentifier("2.16.840.1.113730.1.1")};

    private CertFields() {
    }

    static String time(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** the first value of the attribute in the name, plain (not escaped as in a DN string), or "" */
    static String part(X500Name name, ASN1ObjectIdentifier type) {
        RDN[] rdns = name.getRDNs(type);
        ASN1Encodable value = rdns.length == 0 ? null : rdns[0].getFirst().getValue();
        return value == null ? "" : value instanceof ASN1String ? ((ASN1String) value).getString()
                : IETFUtils.valueToString(value);
    }

    static byte[] item(Certificate cert, int item) throws Exception {
        if (item >= 4 && item <= 10 || item >= 13 && item <= 19) {
            return text(part(item < 13 ? cert.getIssuer() : cert.getSubject(), NAME_PARTS[(item - 4) % 9]));
        }
        switch (item) {
            case 1:
                return text(String.format("%02d", cert.getVersionNumber() - 1));
            case 2:
                return text(cert.getSerialNumber().getValue().toString(16).toUpperCase());
            case 3:
                return text(GMObjectIdentifiers.sm2sign_with_sm3.equals(cert.getSignatureAlgorithm().getAlgorithm()) ? "SM3WITHSM2"
                        : new DefaultAlgorithmNameFinder().getAlgorithmName(cert.getSignatureAlgorithm()));
            case 11:
                return text(time(cert.getStartDate().getDate()));
            case 12:
                return text(time(cert.getEndDate().getDate()));
            case 20:
                return text(cert.getIssuer().toString());
            case 21:
                return text(cert.getSubject().toString());
            case 22:
                return cert.getSubjectPublicKeyInfo().getEncoded();
            default:
                throw new DeviceException(DeviceException.INVALID_PARAMETERS, "certificate item " + item);
        }
    }

    /** saf_GetCertificateInfo: SGD_CERT_VERSION .. SGD_CERT_DER_EXTENSIONS, SGD_CERT_ISSUER_CN/O/OU, SGD_CERT_SUBJECT_CN/O/OU/EMAIL */
    static byte[] info(Certificate cert, int type) throws Exception {
        switch (type) {
            case 0x01:
                return text("V" + cert.getVersionNumber());
            case 0x02:
                return item(cert, 2);
            case 0x05:
                return item(cert, 20);
            case 0x06:
                return text(time(cert.getStartDate().getDate()) + " - " + time(cert.getEndDate().getDate()));
            case 0x07:
                return item(cert, 21);
            case 0x08:
                return item(cert, 22);
            case 0x09:
                Extensions extensions = cert.getTBSCertificate().getExtensions();
                return extensions == null ? new byte[0] : extensions.getEncoded();
            case 0x21:
                return item(cert, 8);
            case 0x22:
                return item(cert, 5);
            case 0x23:
                return item(cert, 6);
            case 0x31:
                return item(cert, 17);
            case 0x32:
                return item(cert, 14);
            case 0x33:
                return item(cert, 15);
            case 0x34:
                return item(cert, 19);
            default:
                throw new DeviceException(DeviceException.INVALID_PARAMETERS, "certificate information " + type);
        }
    }

    /** saf_GetExtTypeInfo: SGD_EXT_* 0x11 .. 0x1B, or 0x1C with the OID of a self-defined extension; "" when absent */
    static byte[] extension(Certificate cert, int type, String oid) {
        ASN1ObjectIdentifier id;
        if (type == 0x1C) {
            id = new ASN1ObjectIdentifier(oid);
        } else if (type >= 0x11 && type <= 0x1B) {
            id = EXTENSIONS[type - 0x11];
        } else {
            throw new DeviceException(DeviceException.INVALID_PARAMETERS, "extension information " + type);
        }
        Extensions extensions = cert.getTBSCertificate().getExtensions();
        Extension extension = extensions == null ? null : extensions.getExtension(id);
        return extension == null ? new byte[0] : extension.getExtnValue().getOctets();
    }

    /** the value of the extension (its string, else its DER in hex) or of the subject attribute with this OID; "" when absent */
    static String byOid(Certificate cert, String oid) throws Exception {
        ASN1ObjectIdentifier id = new ASN1ObjectIdentifier(oid);
        Extensions extensions = cert.getTBSCertificate().getExtensions();
        Extension extension = extensions == null ? null : extensions.getExtension(id);
        if (extension == null) {
            return part(cert.getSubject(), id);
        }
        ASN1Primitive value = ASN1Primitive.fromByteArray(extension.getExtnValue().getOctets());
        if (value instanceof ASN1String) {
            return ((ASN1String) value).getString();
        }
        return value instanceof ASN1OctetString ? new String(((ASN1OctetString) value).getOctets(), StandardCharsets.UTF_8)
                : Hex.toHexString(extension.getExtnValue().getOctets());
    }

    /** int n | n x lv OID, in the certificate's order */
    static byte[] extensionOids(Certificate cert) {
        Extensions extensions = cert.getTBSCertificate().getExtensions();
        ASN1ObjectIdentifier[] oids = extensions == null ? new ASN1ObjectIdentifier[0] : extensions.getExtensionOIDs();
        Object[] parts = new Object[oids.length + 1];
        parts[0] = oids.length;
        for (int i = 0; i < oids.length; i++) {
            parts[i + 1] = Wire.lv(text(oids[i].getId()));
        }
        return Wire.join(parts);
    }
}
