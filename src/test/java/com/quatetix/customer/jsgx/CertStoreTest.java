/*
 * Exercises the certificate functions of SVSCrypto and SOFSVS against a device that each test
 * starts fresh. A test CA and a user certificate are built once with Bouncy Castle and shared by
 * every test. Tests then read fields and extensions back, validate certificates against trusted
 * roots and CRLs they add, manage the root and CA lists, enumerate and replace the device's signer
 * certificates, and upload certificates to two devices at once. Each test opens its connection in
 * connect() and drops it in release(), so a test always sees only its own device.
 */
package com.quatetix.customer.jsgx;

import com.quatetix.svs.SVSException;
import com.quatetix.svs.bean.UserCert;
import com.quatetix.web.sof.SOFSVS;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.StandIn;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;

public class CertStoreTest extends StandInTestBase {
    private static final String UNIQUE_ID = "1.2.156.1.8888.148";
    private static final long DAY = 86400000L;
    private static final byte[] URL = "ldap://127.0.0.1/".getBytes();
    private StandIn device;
    /**
     * The key pairs and DER certificates are made once in makeCertificates and never changed; only
     * the device and the connection change per test.
     */
    private static KeyPair caKeys;
    private static byte[] ca;
    private static KeyPair userKeys;
    private static byte[] user;
    private SVSCrypto crypto;

    /** each test changes a device of its own */
    @Before
    public void connect() throws Exception {
        device = startDevice();
        // getInstance hands back a cached instance until releaseInstance is called, which is why
        // release() runs after every test.
        crypto = SVSFactory.getInstance(ini(device));
    }

    /** a certificate issued by the CA (issuerKeys, issuer DN), with the test's extensions */
    private static byte[] issue(String subject, KeyPair keys, KeyPair issuerKeys, String issuer, long from, long to,
                                boolean isCa) throws Exception {
        // The serial comes from System.nanoTime, so certificates made one after another get
        // different serials; the CRLs built in crl() revoke by serial, so a shared serial would
        // revoke the wrong certificate too.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
                BigInteger.valueOf(System.nanoTime()), new Date(from), new Date(to), new X500Name(subject), keys.getPublic());
        // Both extensions are critical; a CA gets keyCertSign and cRLSign, a leaf only
        // digitalSignature.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(isCa));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(isCa ? KeyUsage.keyCertSign | KeyUsage.cRLSign
                : KeyUsage.digitalSignature));
        // Added after basicConstraints and keyUsage, and enumCertExtOIDInfo is expected to list
        // the OIDs in exactly this order.
        builder.addExtension(new org.bouncycastle.asn1.ASN1ObjectIdentifier(UNIQUE_ID), false, new DERUTF8String("ID-42"));
        // The issuer's private key signs, so a self-signed certificate passes the same pair as
        // keys and issuerKeys; getCertDetail reports this algorithm as SHA256WITHRSA.
        return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate())).getEncoded();
    }

    private static X509Certificate x509(byte[] der) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    private static String b64(byte[] der) {
        return Base64.getEncoder().encodeToString(der);
    }

    private static byte[] crl(byte[]... revoked) throws Exception {
        // The issuer name comes from the CA certificate, and the list is signed with the CA key
        // below; an empty argument list gives a CRL with no entries.
        JcaX509v2CRLBuilder builder = new JcaX509v2CRLBuilder(x509(ca), new Date());
        for (byte[] cert : revoked) {
            builder.addCRLEntry(x509(cert).getSerialNumber(), new Date(), CRLReason.keyCompromise);
        }
        return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())).getEncoded();
    }

    @BeforeClass
    public static void makeCertificates() throws Exception {
        long now = System.currentTimeMillis();
        caKeys = rsaPair();
        // Self-signed, valid from one day before now to one day after.
        ca = issue("CN=Test CA,O=Test", caKeys, caKeys, "CN=Test CA,O=Test", now - DAY, now + DAY, true);
        userKeys = rsaPair();
        // Every subject attribute here is read back by getCertDetail indexes 13 to 19 in
        // fieldsAndExtensions, and the same DN string is used for upload and lookup in
        // uploadedCertificatesReachEveryDevice.
        user = issue("C=CN,ST=Beijing,L=Haidian,O=Org,OU=Unit,CN=alice,E=alice@example.com", userKeys, caKeys,
                "CN=Test CA,O=Test", now - DAY, now + DAY, false);
    }

    @After
    public void release() throws Exception {
        SVSFactory.releaseInstance();
    }

    @Test
    public void fieldsAndExtensions() throws Exception {
        X509Certificate cert = x509(user);
        // Index 1 gives the version, 2 the serial as upper-case hex, 3 the signature algorithm, 8
        // the issuer's CN.
        assertEquals("V3", crypto.getCertDetail(user, 1));
        assertEquals(cert.getSerialNumber().toString(16).toUpperCase(), crypto.getCertDetail(user, 2));
        assertEquals("SHA256WITHRSA", crypto.getCertDetail(user, 3));
        assertEquals("Test CA", crypto.getCertDetail(user, 8));
        // Going by the values, indexes 13 to 19 give country, O, OU, ST, CN, L and E, which is not
        // the order of the DN string.
        assertEquals(Arrays.asList("CN", "Org", "Unit", "Beijing", "alice", "Haidian", "alice@example.com"),
                Arrays.asList(crypto.getCertDetail(user, 13), crypto.getCertDetail(user, 14), crypto.getCertDetail(user, 15),
                        crypto.getCertDetail(user, 16), crypto.getCertDetail(user, 17), crypto.getCertDetail(user, 18),
                        crypto.getCertDetail(user, 19)));
        // Indexes 11 and 12 hold the start and end of validity; their string order matches time
        // order here.
        assertTrue(crypto.getCertDetail(user, 11).compareTo(crypto.getCertDetail(user, 12)) < 0);
        assertEquals(b64(cert.getPublicKey().getEncoded()), crypto.getCertDetail(user, 22));
        // 23 lies past the last index read here, so the call is expected to fail.
        fails(() -> crypto.getCertDetail(user, 23));

        assertEquals("ID-42", crypto.getCertInfoByOID(user, UNIQUE_ID));
        // Both lookups return the extension's text value, not its DER encoding.
        assertEquals("ID-42", crypto.getCertExtInfoByOID(user, UNIQUE_ID));
        assertEquals("alice", crypto.getCertInfoByOID(user, "2.5.4.3"));
        long now = System.currentTimeMillis();
        // The backslash keeps the comma inside the O value; the reader must return it unescaped
        // and keep the non-ASCII CN intact.
        byte[] named = issue("CN=张三,O=Harness\\, Inc.", userKeys, caKeys, "CN=Test CA,O=Test", now - DAY, now + DAY, false);
        assertEquals("张三", crypto.getCertDetail(named, 17));
        assertEquals("Harness, Inc.", crypto.getCertDetail(named, 14));
        assertEquals("Harness, Inc.", crypto.getCertInfoByOID(named, "2.5.4.10"));
        assertEquals(Arrays.asList("2.5.29.19", "2.5.29.15", UNIQUE_ID), Arrays.asList(crypto.enumCertExtOIDInfo(user)));

        assertEquals("alice", new String(crypto.saf_GetCertificateInfo(user, SOFSVS.SGD_CERT_SUBJECT_CN)));
        assertArrayEquals(cert.getPublicKey().getEncoded(), crypto.saf_GetCertificateInfo(user, SOFSVS.SGD_CERT_DER_PUBLIC_KEY));
        // getExtensionValue wraps the extension value in an OCTET STRING, so it is unwrapped
        // before comparing with what saf_GetExtTypeInfo returns.
        byte[] keyUsage = org.bouncycastle.asn1.ASN1OctetString.getInstance(cert.getExtensionValue("2.5.29.15")).getOctets();
        assertArrayEquals(keyUsage, crypto.saf_GetExtTypeInfo(user, SOFSVS.SGD_EXT_KEYUSAGE_INFO, null));
        // For a self-defined extension the OID is passed as bytes, and the answer is the DER of
        // the value, not its text.
        assertArrayEquals(new DERUTF8String("ID-42").getEncoded(),
                crypto.saf_GetExtTypeInfo(user, SOFSVS.SGD_EXT_SELFDEFINED_EXTENSION_INFO, UNIQUE_ID.getBytes()));

        // SOFSVS reads the Application section added to the device configuration; its certificate
        // calls take and return Base64 text.
        SOFSVS sof = new SOFSVS(ini(device, "[Application]", "appName=test", "signAlg=10004", "encAlg=20201"));
        assertEquals("Org", sof.SOF_getCertInfo(b64(user), SOFSVS.SGD_CERT_SUBJECT_O));
        assertEquals(b64(cert.getPublicKey().getEncoded()), sof.SOF_getCertInfo(b64(user), SOFSVS.SGD_CERT_DER_PUBLIC_KEY));
        assertEquals("ID-42", sof.SOF_getCertInfoByOid(b64(user), UNIQUE_ID));
    }

    @Test
    public void validationAnswersEachFault() throws Exception {
        long now = System.currentTimeMillis();
        // Three faulty certificates: one whose validity ended a day ago, one that the CRL added
        // below revokes, and one signed by an unrelated CA.
        byte[] expired = issue("CN=old", rsaPair(), caKeys, "CN=Test CA,O=Test", now - 3 * DAY, now - DAY, false);
        byte[] revoked = issue("CN=revoked", rsaPair(), caKeys, "CN=Test CA,O=Test", now - DAY, now + DAY, false);
        KeyPair otherCa = rsaPair();
        byte[] stranger = issue("CN=stranger", rsaPair(), otherCa, "CN=Other CA", now - DAY, now + DAY, false);
        SOFSVS sof = new SOFSVS(ini(device, "[Application]", "appName=test", "signAlg=10004", "encAlg=20201"));
        // Before the CA is trusted, even the good certificate gets -3, the same answer as the
        // stranger.
        assertEquals(-3, sof.SOF_validateCert(b64(user)));
        assertTrue(crypto.saf_AddTrustedRootCaCertificate(ca));
        assertTrue(crypto.saf_AddCrl(crl(revoked)));

        // After the root and the CRL are added: 0 for good, -1 for expired, -2 for revoked, -3 for
        // an unknown issuer.
        assertEquals(0, sof.SOF_validateCert(b64(user)));
        assertEquals(-1, sof.SOF_validateCert(b64(expired)));
        assertEquals(-2, sof.SOF_validateCert(b64(revoked)));
        assertEquals(-3, sof.SOF_validateCert(b64(stranger)));
        assertTrue(crypto.saf_VerifyCertificate(user));
        // The device's own signing certificate for label test is also accepted.
        assertTrue(crypto.saf_VerifyCertificate(crypto.getCert(17, "test")));
        assertTrue(crypto.sm2VerifyCert(1, user));
        // In these cases level 0 accepts the foreign-issued certificate but not the expired one,
        // while level 1 rejects the foreign one.
        assertTrue(crypto.verifyCert(0, stranger));
        fails(() -> crypto.verifyCert(1, stranger));
        fails(() -> crypto.sm2VerifyCert(0, expired));
        // Flag 4 passes the expired certificate yet rejects the revoked one; flag 1 rejects the
        // expired one, and flag 2 rejects the CA's own certificate.
        assertTrue(crypto.saf_VerifyCertificate_Ex(expired, 4));
        fails(() -> crypto.saf_VerifyCertificate_Ex(expired, 1));
        fails(() -> crypto.saf_VerifyCertificate_Ex(ca, 2));
        fails(() -> crypto.saf_VerifyCertificate_Ex(revoked, 4));
        assertEquals("200", crypto.VerifyCert(b64(user)));
        // PEM armour without line breaks is accepted as well as bare Base64.
        assertEquals("200", crypto.VerifyCert("-----BEGIN CERTIFICATE-----" + b64(user) + "-----END CERTIFICATE-----"));
        try {
            crypto.VerifyCert(b64(revoked));
            fail();
        } catch (SVSException expected) {
            assertEquals(0x01000A0A, expected.getErrno());
        }

        // This call takes the CRL as an argument rather than using the one added earlier.
        assertTrue(crypto.saf_VerifyCertificateByCrl(user, crl(revoked)));
        fails(() -> crypto.saf_VerifyCertificateByCrl(revoked, crl(revoked)));
        assertTrue(crypto.saf_GetCertificateStateByOCSP(URL, user, ca));
        fails(() -> crypto.saf_GetCertificateStateByOCSP(URL, revoked, ca));
        fails(() -> crypto.saf_GetCertificateStateByOCSP(URL, stranger, ca));
        // An unrevoked certificate yields an empty string; a revoked one yields a time text
        // starting with the century digits.
        assertEquals("", crypto.saf_GetCertificateRevocationTime(user));
        assertTrue(crypto.saf_GetCertificateRevocationTime(revoked).startsWith("20"));

        // The device's encryption certificate matches application name test; the CA-issued user
        // certificate does not.
        assertTrue(crypto.checkCertByAppname(crypto.getCert(18, "test"), "test".getBytes()));
        fails(() -> crypto.checkCertByAppname(user, "test".getBytes()));
    }

    @Test
    public void trustListsAndLdap() throws Exception {
        // The device may already hold roots, so counts are taken relative to this baseline and the
        // new root lands at index roots.
        int roots = crypto.saf_GetRootCaCertificateCount();
        assertTrue(crypto.saf_AddTrustedRootCaCertificate(ca));
        assertEquals(roots + 1, crypto.saf_GetRootCaCertificateCount());
        assertArrayEquals(ca, crypto.SAF_GetRootCaCertificate(roots));
        assertTrue(crypto.saf_RemoveRootCaCertificate(roots));
        assertEquals(roots, crypto.saf_GetRootCaCertificateCount());
        // Made after the root was removed again; an empty CRL is refused at this point.
        fails(() -> crypto.saf_AddCrl(crl()));

        assertTrue(crypto.saf_AddCaCertificate(ca));
        // The CA list is separate from the root list and starts empty on a fresh device.
        assertEquals(1, crypto.saf_GetCaCertificateCount());
        assertArrayEquals(ca, crypto.saf_GetCaCertificate(0));
        byte[] list = crl(user);
        // The CA is in the CA list but no longer a root when this CRL is accepted.
        assertTrue(crypto.saf_AddCrl(list));
        // The CRL handed back is the one just added.
        assertArrayEquals(list, crypto.saf_GetCrlFromLdap(URL, user));
        assertArrayEquals(ca, crypto.saf_GetCertFromLdap(URL, "CN=Test CA,O=Test".getBytes()));
        // A device certificate is found by its subject DN as well as a certificate added by this
        // test.
        assertArrayEquals(crypto.getCert(18, "test"), crypto.saf_GetCertFromLdap(URL, "O=StandIn,OU=enc,CN=test".getBytes()));
        assertTrue(crypto.saf_RemoveCaCertificate(0));
        assertEquals(0, crypto.saf_GetCaCertificateCount());
        fails(() -> crypto.saf_GetCertFromLdap(URL, "CN=nobody".getBytes()));
    }

    @Test
    public void signerCertificatesAndTheCertificateList() throws Exception {
        List<byte[]> certs = new ArrayList<byte[]>();
        // Key types 17 to 20 give the four certificates held under label test.
        for (int keyType = 17; keyType <= 20; keyType++) {
            certs.add(crypto.getCert(keyType, "test"));
        }
        for (List<UserCert> listed : Arrays.asList(crypto.saf_EnumCertificates(), crypto.saf_EnumCertificateInfo())) {
            assertEquals(4, listed.size());
            for (UserCert cert : listed) {
                assertEquals("test", cert.getContainerName());
                assertTrue(certs.stream().anyMatch(c -> Arrays.equals(c, cert.getCertificate())));
            }
            // Given a copy, so the list being iterated is not the one handed to the free call.
            assertTrue(crypto.saf_EnumCertificatesFree(new ArrayList<UserCert>(listed)));
        }

        assertTrue(crypto.removeSignerCert(17, "test"));
        fails(() -> crypto.getCert(17, "test"));
        for (UserCert cert : crypto.saf_EnumCertificates()) {
            // After removal the type-17 slot is still listed, with key usage 1 and no certificate;
            // every other entry keeps its certificate.
            assertEquals(cert.getKeyUsage() == 1, cert.getCertificate() == null);
        }
        List<UserCert> listed = crypto.saf_EnumCertificateInfo();
        // The info listing drops the emptied slot, leaving three.
        assertEquals(3, listed.size());
        assertTrue(listed.stream().noneMatch(cert -> cert.getKeyUsage() == 1));
        // The certificate of key type 18 is refused for slot 17; the original type-17 certificate
        // is accepted back and read again.
        fails(() -> crypto.addSignerCert(17, "test", certs.get(1)));
        assertTrue(crypto.addSignerCert(17, "test", certs.get(0)));
        assertArrayEquals(certs.get(0), crypto.getCert(17, "test"));
    }

    @Test
    public void uploadedCertificatesReachEveryDevice() throws Exception {
        StandIn second = startDevice();
        // The instance from connect() must be released first, or the cached single-device instance
        // would be returned instead of one over both devices.
        SVSFactory.releaseInstance();
        crypto = SVSFactory.getInstanceFromParas(ini(PASSWORD, Arrays.asList(device, second)));
        String dn = "C=CN,ST=Beijing,L=Haidian,O=Org,OU=Unit,CN=alice,E=alice@example.com";
        assertEquals(0, (int) crypto.uploadCert("bank", x509(user)));
        assertTrue(crypto.GetCertList(10).contains(dn));
        assertEquals(b64(user), crypto.DownloadCert(dn));
        for (StandIn each : Arrays.asList(device, second)) {
            SVSFactory.releaseInstance();
            // Each device is checked through its own single-device connection, so both must hold
            // the uploaded certificate.
            assertEquals(1, (int) SVSFactory.getInstance(ini(each)).IsCertExist(dn));
        }
        SVSFactory.releaseInstance();
        crypto = SVSFactory.getInstanceFromParas(ini(PASSWORD, Arrays.asList(device, second)));
        // Deleting through the two-device connection removes it from both, so even the second
        // device can no longer return it.
        assertEquals(0, (int) crypto.deleteCert(dn));
        for (StandIn each : Arrays.asList(device, second)) {
            SVSFactory.releaseInstance();
            assertEquals(0, (int) SVSFactory.getInstance(ini(each)).IsCertExist(dn));
        }
        fails(() -> SVSFactory.getInstance(ini(second)).DownloadCert(dn));
    }
}
