/*
 * Stand-in SVS device (not the device): what it holds and how it answers each command, computed from the request.
 * Two key tables, RSA and SM2; each entry is a key label with a sign and an enc key pair and their certificates,
 * issued by the device's own CA of that algorithm. The key index of an entry is its place in its table, from 1.
 */
package standin;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.util.BigIntegers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

final class Device {
    /** keyType on the wire: RSA sign/enc, SM2 sign/enc */
    static final int RSA_SIGN = 17, RSA_ENC = 18, SM2_SIGN = 19, SM2_ENC = 20;
    /** keyUsage on the wire */
    static final int RSA_USAGE_SIGN = 1, RSA_USAGE_ENC = 2, SM2_USAGE_SIGN = 0x20200, SM2_USAGE_ENC = 0x20800;

    /** one key label in a key table; [0] = sign, [1] = enc */
    static final class Container {
        final String label;
        final KeyPair[] pairs = new KeyPair[2];
        final X509Certificate[] certs = new X509Certificate[2];

        Container(String label) {
            this.label = label;
        }
    }

    final KeyPair rsaCaPair;
    final X509Certificate rsaCa;
    final KeyPair sm2CaPair;
    final X509Certificate sm2Ca;
    private final List<Container> rsaKeys = new ArrayList<Container>();
    private final List<Container> sm2Keys = new ArrayList<Container>();
    final CertStore store = new CertStore();
    static final int PIN_TRIES = 5;
    /** per container (key label): its PIN and the tries left; the logins as "userType:label" */
    private final java.util.Map<String, String> pins = new java.util.HashMap<String, String>();
    private final java.util.Map<String, Integer> tries = new java.util.HashMap<String, Integer>();
    private final java.util.Set<String> loggedIn = new java.util.HashSet<String>();

    /**
     * @param pin    the PIN every container starts with
     * @param labels key labels: "name" has RSA and SM2 keys, "name:RSA" or "name:SM2" only those
     */
    Device(String pin, String... labels) throws Exception {
        rsaCaPair = Pki.rsa(2048);
        rsaCa = Pki.ca("O=StandIn,CN=StandIn RSA CA", rsaCaPair);
        sm2CaPair = Pki.sm2();
        sm2Ca = Pki.ca("O=StandIn,CN=StandIn SM2 CA", sm2CaPair);
        store.roots.add(rsaCa);
        store.roots.add(sm2Ca);
        for (String spec : labels) {
            String[] parts = spec.split(":");
            pins.put(parts[0], pin);
            tries.put(parts[0], PIN_TRIES);
            for (boolean sm2 : new boolean[]{false, true}) {
                if (parts.length == 1 || parts[1].equalsIgnoreCase(sm2 ? "SM2" : "RSA")) {
                    Container container = new Container(parts[0]);
                    makePair(container, sm2, 0, 2048);
                    makePair(container, sm2, 1, 2048);
                    (sm2 ? sm2Keys : rsaKeys).add(container);
                }
            }
        }
    }

    private void makePair(Container container, boolean sm2, int usage, int bits) throws Exception {
        KeyPair pair = sm2 ? Pki.sm2() : Pki.rsa(bits);
        int keyUsage = usage == 0 ? KeyUsage.digitalSignature | KeyUsage.nonRepudiation
                : KeyUsage.keyEncipherment | KeyUsage.dataEncipherment | KeyUsage.keyAgreement;
        container.certs[usage] = Pki.issue("O=StandIn,OU=" + (usage == 0 ? "sign" : "enc") + ",CN=" + container.label,
                pair.getPublic(), sm2 ? sm2Ca : rsaCa, sm2 ? sm2CaPair : rsaCaPair, keyUsage);
        container.pairs[usage] = pair;
    }

    /**
     * Answers one command.
     *
     * @return the reply's data (after the header)
     * @throws DeviceException answered as the reply's error code
     */
    synchronized byte[] handle(int command, byte[] param) throws Exception {
        Wire.Reader in = new Wire.Reader(param);
        switch (command) {
            case 0x00020002: // heartbeat (GBCMDConst_SWC.SWC_GEN_RANDOM)
            case 0x10000310: // saf_GenRandom / getRandom
                return Wire.lv(random(in.i()));
            case 0x10000031: // getRSAKeyStatus
                return Wire.lv(keyStatus(rsaKeys));
            case 0x10000032: // getSM2KeyStatus
                return Wire.lv(keyStatus(sm2Keys));
            case 0x10000039: { // getKeyIndexByLabel: int keyType | lv label
                int keyType = in.i();
                List<Container> table = isSm2Type(keyType) ? sm2Keys : rsaKeys;
                return Wire.lv(Wire.le(table.indexOf(container(table, in.str())) + 1));
            }
            case 0x00040000: { // exportPublicKey: int keyType | lv label -> RSAref / ECCref public key
                int keyType = in.i();
                return Wire.lv(refPublicKey(pairByType(keyType, in.str())));
            }
            case 0x10000317: { // saf_GetRsaPublicKey: lv label | int keyUsage -> DER PKCS#1 RSAPublicKey
                String label = in.str();
                RSAPublicKey key = (RSAPublicKey) pairByUsage(false, label, in.i()).getPublic();
                return Wire.lv(new org.bouncycastle.asn1.pkcs.RSAPublicKey(key.getModulus(), key.getPublicExponent()).getEncoded());
            }
            case 0x10000325: { // saf_GetSM2PublicKey: lv label | int keyUsage -> DER SubjectPublicKeyInfo
                String label = in.str();
                return Wire.lv(pairByUsage(true, label, in.i()).getPublic().getEncoded());
            }
            case 0x10000042: { // getCertChain / getSignCert: int keyType | lv label -> lv cert | lv CA cert
                int keyType = in.i();
                boolean sm2 = isSm2Type(keyType);
                Container container = container(sm2 ? sm2Keys : rsaKeys, in.str());
                return Wire.join(Wire.lv(certOf(container, usageOfType(keyType)).getEncoded()),
                        Wire.lv((sm2 ? sm2Ca : rsaCa).getEncoded()));
            }
            case 0x10000316: // saf_GenRsaKeyPair: lv label | int bits | int keyUsage | int exportFlag
            case 0x10000324: { // saf_GenSm2KeyPair
                boolean sm2 = command == 0x10000324;
                Container container = container(sm2 ? sm2Keys : rsaKeys, in.str());
                int bits = in.i();
                if (sm2 ? bits != 256 : bits < 1024 || bits > 2048) {
                    throw new DeviceException(DeviceException.ALG_NOT_SUPPORTED, "key bits " + bits);
                }
                makePair(container, sm2, usageOf(sm2, in.i()), bits);
                return new byte[0];
            }
            case 0x10000001: { // p1SignData: int keyIndex | lv label | int hashAlg | int signAlg | lv ref private key | lv id | lv data
                int keyIndex = in.i();
                String label = in.str();
                int hashAlg = in.i();
                boolean sm2 = isSm2Alg(in.i());
                byte[] ref = in.lv();
                KeyPair pair = ref.length > 0 ? Signatures.refPrivateKey(sm2, ref)
                        : (label.length() > 0 ? container(sm2 ? sm2Keys : rsaKeys, label) : byIndex(sm2, keyIndex)).pairs[0];
                return Wire.lv(Signatures.sign(pair, hashAlg, in.lv(), in.lv()));
            }
            case 0x10000002: { // p1VerifySignedData: int hashAlg | int signAlg | lv cert | lv id | lv data | lv signature
                int hashAlg = in.i();
                isSm2Alg(in.i());
                Signatures.verify(Signatures.certificate(in.lv()).getPublicKey(), hashAlg, in.lv(), in.lv(), in.lv());
                return new byte[0];
            }
            case 0x10000036: { // p1Sm2SignData: int keyUsage | lv label | lv data
                int keyUsage = in.i();
                return Wire.lv(Signatures.sign(pairByUsage(true, in.str(), keyUsage), 1, null, in.lv()));
            }
            case 0x10000047: { // sm2SignHashValue: lv label | int keyUsage | lv hash
                String label = in.str();
                return Wire.lv(Signatures.signHash(pairByUsage(true, label, in.i()).getPrivate(), 1, in.lv()));
            }
            case 0x10000035: // sm2Verify: lv cert | lv data | lv signature
                Signatures.verify(Signatures.certificate(in.lv()).getPublicKey(), 1, null, in.lv(), in.lv());
                return new byte[0];
            case 0x10000318: // saf_RsaSign: lv label | int hashAlg | lv data
            case 0x10000319: { // rsaSignHashValue: lv label | int hashAlg | lv hash
                KeyPair pair = container(rsaKeys, in.str()).pairs[0];
                int hashAlg = in.i();
                return Wire.lv(command == 0x10000319 ? Signatures.signHash(pair.getPrivate(), hashAlg, in.lv())
                        : Signatures.sign(pair, hashAlg, null, in.lv()));
            }
            case 0x10000320: // saf_RsaVerifySign: int hashAlg | lv public key | lv data | lv signature
            case 0x10000323: // saf_VerifySignByCert: int hashAlg | lv cert | lv data | lv signature
            case 0x10000321: { // rsaVerifyHashValue: int hashAlg | lv public key | lv hash | lv signature
                int hashAlg = in.i();
                byte[] key = in.lv();
                PublicKey publicKey = command == 0x10000323 ? Signatures.certificate(key).getPublicKey() : Signatures.publicKey(key);
                if (!"RSA".equals(publicKey.getAlgorithm())) {
                    throw new DeviceException(DeviceException.ALG_NOT_SUPPORTED, "not an RSA key");
                }
                if (command == 0x10000321) {
                    Signatures.verifyHash(publicKey, hashAlg, in.lv(), in.lv());
                } else {
                    Signatures.verify(publicKey, hashAlg, null, in.lv(), in.lv());
                }
                return new byte[0];
            }
            case 0x10000326: { // saf_EccSign: lv label | int keyUsage | lv data
                String label = in.str();
                return Wire.lv(Signatures.sign(pairByUsage(true, label, in.i()), 1, null, in.lv()));
            }
            case 0x10000327: // saf_EccVerifySign: lv public key | int keyUsage | lv data | lv signature
            case 0x10000048: { // sm2VerifyHashValue: lv public key | int keyUsage | lv hash | lv signature
                PublicKey publicKey = Signatures.publicKey(in.lv());
                in.i();
                if (command == 0x10000048) {
                    Signatures.verifyHash(publicKey, 1, in.lv(), in.lv());
                } else {
                    Signatures.verify(publicKey, 1, null, in.lv(), in.lv());
                }
                return new byte[0];
            }
            case 0x10000331: // saf_EccVerifySignByCert: int keyUsage | lv cert | lv data | lv signature
                in.i();
                Signatures.verify(Signatures.certificate(in.lv()).getPublicKey(), 1, null, in.lv(), in.lv());
                return new byte[0];
            case 0x10000051: { // rawSign: lv data | lv dn -> SHA-1 with RSA, or SM2, by the key of the label or subject
                byte[] data = in.lv();
                return Wire.lv(Signatures.sign(byDn(in.str()).pairs[0], 2, null, data));
            }
            case 0x10000052: { // rawVerify: lv data | lv dn | lv signature | int flag -> int 1
                byte[] data = in.lv();
                Signatures.verify(byDn(in.str()).pairs[0].getPublic(), 2, null, data, in.lv());
                return Wire.le(1);
            }
            case 0x10000037: { // getCertInfo: lv cert | int item -> lv field (CertFields), text in GB18030
                Certificate cert = parsed(in.lv());
                int item = in.i();
                byte[] field = CertFields.item(cert, item);
                return Wire.lv(item == 22 ? field : new String(field, StandardCharsets.UTF_8).getBytes("GB18030"));
            }
            case 0x10000038: { // getCertInfoByOID: lv cert | lv OID | NUL -> lv value
                Certificate cert = parsed(in.lv());
                return Wire.lv(CertFields.byOid(cert, in.str()).getBytes(StandardCharsets.UTF_8));
            }
            case 0x10000046: // enumCertExtOID: lv cert -> lv (int n | n x lv OID)
                return Wire.lv(CertFields.extensionOids(parsed(in.lv())));
            case 0x10000216: { // saf_GetCertificateInfo: lv cert | int SGD_CERT_* -> lv information
                Certificate cert = parsed(in.lv());
                return Wire.lv(CertFields.info(cert, in.i()));
            }
            case 0x10000217: { // saf_GetExtTypeInfo: lv cert | int SGD_EXT_* [| lv OID] -> lv extension value
                Certificate cert = parsed(in.lv());
                int type = in.i();
                return Wire.lv(CertFields.extension(cert, type, in.remaining() > 0 ? in.str() : null));
            }
            case 0x12000001: { // saf_GetCertificateRevocationTime: lv cert -> lv time, "" when not revoked
                X509CRLEntry entry = store.revocation(Signatures.certificate(in.lv()));
                return Wire.lv(entry == null ? new byte[0]
                        : CertFields.time(entry.getRevocationDate()).getBytes(StandardCharsets.UTF_8));
            }
            case 0x10000000: { // verfiySM2Cert / verfiyCert: int level (0 validity, 1 chain, 2 revocation) | lv cert
                int level = in.i();
                store.validate(Signatures.certificate(in.lv()), level >= 1, true, level >= 2);
                return new byte[0];
            }
            case 0x10000211: // saf_VerifyCertificate: lv cert
                store.validate(Signatures.certificate(in.lv()), true, true, true);
                return new byte[0];
            case 0x10000623: { // saf_VerifyCertificate_Ex: lv cert | int greenPass (1 validity, 2 usage, 4 status)
                X509Certificate cert = Signatures.certificate(in.lv());
                int greenPass = in.i();
                if ((greenPass & 2) != 0 && cert.getBasicConstraints() >= 0) {
                    throw new DeviceException(CertStore.NOT_VALID, "a CA certificate is no user's");
                }
                store.validate(cert, true, (greenPass & 1) != 0, (greenPass & 4) != 0);
                return new byte[0];
            }
            case 0x10000212: { // saf_VerifyCertificateByCrl: lv cert | lv CRL
                X509Certificate cert = Signatures.certificate(in.lv());
                X509CRL crl = CertStore.crl(in.lv());
                if (!CertStore.name(crl.getIssuerX500Principal()).equals(CertStore.name(cert.getIssuerX500Principal()))) {
                    throw new DeviceException(DeviceException.INVALID_PARAMETERS, "the CRL of another issuer");
                }
                if (crl.getRevokedCertificate(cert.getSerialNumber()) != null) {
                    throw new DeviceException(CertStore.REVOKED, "revoked");
                }
                return new byte[0];
            }
            case 0x10000213: { // saf_GetCertificateStateByOCSP: lv URL | lv cert | lv CA cert, answered from the held CRLs
                in.lv();
                X509Certificate cert = Signatures.certificate(in.lv());
                try {
                    cert.verify(Signatures.certificate(in.lv()).getPublicKey(), Pki.BC);
                } catch (java.security.GeneralSecurityException e) {
                    throw new DeviceException(CertStore.NOT_VALID, "not issued by that CA");
                }
                store.validate(cert, false, false, true);
                return new byte[0];
            }
            case 0x10000624: { // checkCertByAppname: lv cert | lv app name; the certificate must be one of that label's
                X509Certificate cert = Signatures.certificate(in.lv());
                String app = in.str();
                for (Container container : all()) {
                    if (container.label.equals(app) && java.util.Arrays.asList(container.certs).contains(cert)) {
                        return new byte[0];
                    }
                }
                throw new DeviceException(CertStore.NOT_VALID, "not a certificate of " + app);
            }
            case 0x10000202: // saf_AddTrustedRootCaCertificate: lv cert
            case 0x10000206: // saf_AddCaCertificate
                (command == 0x10000202 ? store.roots : store.cas).add(Signatures.certificate(in.lv()));
                return new byte[0];
            case 0x10000203: // saf_GetRootCaCertificateCount -> int count
            case 0x10000207: // saf_GetCaCertificateCount
                return Wire.le((command == 0x10000203 ? store.roots : store.cas).size());
            case 0x10000204: // SAF_GetRootCaCertificate: int index (from 0) -> lv cert
            case 0x10000208: // saf_GetCaCertificate
                return Wire.lv(CertStore.at(command == 0x10000204 ? store.roots : store.cas, in.i()).getEncoded());
            case 0x10000205: // saf_RemoveRootCaCertificate: int index
            case 0x10000209: { // saf_RemoveCaCertificate
                List<X509Certificate> list = command == 0x10000205 ? store.roots : store.cas;
                list.remove(CertStore.at(list, in.i()));
                return new byte[0];
            }
            case 0x10000210: // saf_AddCrl: lv CRL
                store.add(CertStore.crl(in.lv()));
                return new byte[0];
            case 0x10000214: { // saf_GetCertFromLdap: lv URL | lv DN -> lv cert, from the certificates held
                in.lv();
                String dn = in.str();
                List<X509Certificate> held = new ArrayList<X509Certificate>(store.roots);
                held.addAll(store.cas);
                held.addAll(store.uploaded.values());
                for (Container container : all()) {
                    held.addAll(java.util.Arrays.asList(container.certs));
                }
                for (X509Certificate cert : held) {
                    if (sameName(cert, dn)) {
                        return Wire.lv(cert.getEncoded());
                    }
                }
                throw new DeviceException(DeviceException.KEY_NOT_EXIST, "no certificate for " + dn);
            }
            case 0x10000215: { // saf_GetCrlFromLdap: lv URL | lv cert -> lv the held CRL of its issuer
                in.lv();
                X509Certificate cert = Signatures.certificate(in.lv());
                for (X509CRL crl : store.crls) {
                    if (CertStore.name(crl.getIssuerX500Principal()).equals(CertStore.name(cert.getIssuerX500Principal()))) {
                        return Wire.lv(crl.getEncoded());
                    }
                }
                throw new DeviceException(DeviceException.KEY_NOT_EXIST, "no CRL of " + cert.getIssuerX500Principal());
            }
            case 0x10000040: { // addSignerCert: int keyType | lv label | lv cert, for the label's key of that type
                int keyType = in.i();
                Container container = container(isSm2Type(keyType) ? sm2Keys : rsaKeys, in.str());
                X509Certificate cert = Signatures.certificate(in.lv());
                if (!cert.getPublicKey().equals(container.pairs[usageOfType(keyType)].getPublic())) {
                    throw new DeviceException(DeviceException.INVALID_PARAMETERS, "the certificate of another key");
                }
                container.certs[usageOfType(keyType)] = cert;
                return new byte[0];
            }
            case 0x10000041: { // removeSignerCert: int keyType | lv label
                int keyType = in.i();
                container(isSm2Type(keyType) ? sm2Keys : rsaKeys, in.str()).certs[usageOfType(keyType)] = null;
                return new byte[0];
            }
            case 0x10000901: { // getCertStatus: -> int n | n x (int status (0 has a certificate, 1 none) | int keyType | lv label)
                List<Object> parts = new ArrayList<Object>();
                parts.add(0);
                for (int keyType = RSA_SIGN; keyType <= SM2_ENC; keyType++) {
                    for (Container container : isSm2Type(keyType) ? sm2Keys : rsaKeys) {
                        parts.add(container.certs[usageOfType(keyType)] == null ? 1 : 0);
                        parts.add(keyType);
                        parts.add(Wire.lv(container.label.getBytes(StandardCharsets.UTF_8)));
                    }
                }
                parts.set(0, (parts.size() - 1) / 3);
                return Wire.join(parts.toArray());
            }
            case 0x10000218: { // saf_EnumCertificates by status: int keyType | int keyIndex -> lv label | lv cert
                int keyType = in.i();
                Container container = byIndex(isSm2Type(keyType), in.i());
                return Wire.join(Wire.lv(container.label.getBytes(StandardCharsets.UTF_8)),
                        Wire.lv(certOf(container, usageOfType(keyType)).getEncoded()));
            }
            case 0x10000055: { // uploadCert: lv user id | lv cert; kept by its subject DN
                in.lv();
                X509Certificate cert = Signatures.certificate(in.lv());
                store.uploaded.put(CertStore.name(cert.getSubjectX500Principal()).toString(), cert);
                return new byte[0];
            }
            case 0x10000056: { // deleteCert: lv DN -> int 0
                String dn = store.uploadedDn(in.str());
                if (dn == null) {
                    throw new DeviceException(DeviceException.KEY_NOT_EXIST, "no certificate uploaded for that DN");
                }
                store.uploaded.remove(dn);
                return Wire.le(0);
            }
            case 0x10000058: { // GetCertList: int max -> int n | n x lv DN
                int max = in.i();
                List<Object> parts = new ArrayList<Object>();
                parts.add(Math.min(max, store.uploaded.size()));
                for (String dn : store.uploaded.keySet()) {
                    if (parts.size() <= max) {
                        parts.add(Wire.lv(dn.getBytes(StandardCharsets.UTF_8)));
                    }
                }
                return Wire.join(parts.toArray());
            }
            case 0x10000057: { // DownloadCert: lv DN -> lv Base64 certificate
                String dn = store.uploadedDn(in.str());
                if (dn == null) {
                    throw new DeviceException(DeviceException.KEY_NOT_EXIST, "no certificate uploaded for that DN");
                }
                return Wire.lv(org.bouncycastle.util.encoders.Base64.encode(store.uploaded.get(dn).getEncoded()));
            }
            case 0x10000059: // IsCertExist: lv DN -> int 1 or 0
                return Wire.le(store.uploadedDn(in.str()) == null ? 0 : 1);
            case 0x10000013: { // p7SignData: int keyIndex | lv label | int hashAlg | int signAlg | lv cert | lv ref private key | lv data
                int keyIndex = in.i();
                String label = in.str();
                int hashAlg = in.i();
                boolean sm2 = isSm2Alg(in.i());
                byte[] cert = in.lv();
                byte[] ref = in.lv();
                Container container = ref.length > 0 ? null
                        : label.length() > 0 ? container(sm2 ? sm2Keys : rsaKeys, label) : byIndex(sm2, keyIndex);
                KeyPair pair = container == null ? Signatures.refPrivateKey(sm2, ref) : container.pairs[0];
                X509Certificate signer = cert.length > 0 || container == null ? Signatures.certificate(cert) : container.certs[0];
                return Wire.lv(Cms.signedData(pair, signer, hashAlg, in.lv(), true, null));
            }
            case 0x10000014: // p7VerifySignedData: lv SignedData -> lv cert | int hashAlg | lv content | lv signature
            case 0x10000405: // saf_Pkcs7_DecodeSignedData
            case 0x10000413: { // saf_SM2_DecodeSignedData
                Cms.Signed signed = Cms.verify(in.lv(), null, null);
                return Wire.join(Wire.lv(signed.cert.getEncoded()), signed.hashAlg, Wire.lv(signed.content), Wire.lv(signed.signature));
            }
            case 0x10000416: // saf_SignDataXML starts with its algorithm id, the hash form with a label's length
                if (param.length >= 4 && Wire.le(param, 0) >= 0x10000) {
                    return Wire.lv(signXml(in));
                }
            case 0x10000404: // saf_Pkcs7_EncodeSignedData: lv label | int keyUsage | lv cert | int hashAlg | lv data
            case 0x10000412: // saf_SM2_EncodeSignedData
            case 0x10000049: // saf_Pkcs7_EncodeSignedData_Detached
            case 0x1000004B: // saf_SM2_EncodeSignedData_Detached
            case 0x10000621: { // saf_Pkcs7_EncodeSignedData_Ex: ... | int digestFlag | int attachFlag | int chainFlag
                String label = in.str();
                int keyUsage = in.i();
                boolean sm2 = isSm2Usage(keyUsage);
                Container container = container(sm2 ? sm2Keys : rsaKeys, label);
                int usage = usageOf(sm2, keyUsage);
                byte[] cert = in.lv();
                X509Certificate signer = cert.length > 0 ? Signatures.certificate(cert) : container.certs[usage];
                int hashAlg = in.i();
                byte[] data = in.lv();
                boolean ex = command == 0x10000621;
                if (ex) {
                    in.i();
                }
                boolean attach = ex ? in.i() == 1 : command == 0x10000404 || command == 0x10000412;
                X509Certificate[] chain = ex && in.i() == 1 ? new X509Certificate[]{sm2 ? sm2Ca : rsaCa} : new X509Certificate[0];
                boolean hashed = command == 0x10000416;
                return Wire.lv(Cms.signedData(container.pairs[usage], signer, hashAlg, hashed ? null : data, attach,
                        hashed ? data : null, chain));
            }
            case 0x1000004A: // saf_Pkcs7_DecodeSignedData_Detached: lv SignedData | lv content -> lv cert | int hashAlg | lv signature
            case 0x1000004C: // saf_SM2_DecodeSignedData_Detached
            case 0x10000417: { // saf_Pkcs7_DecodeSignedData_Detached_Hash: lv SignedData | lv hash
                byte[] der = in.lv();
                byte[] data = in.lv();
                Cms.Signed signed = command == 0x10000417 ? Cms.verify(der, null, data) : Cms.verify(der, data, null);
                return Wire.join(Wire.lv(signed.cert.getEncoded()), signed.hashAlg, Wire.lv(signed.signature));
            }
            case 0x10000622: { // saf_Pkcs7_DecodeSignedData_Ex: lv SignedData | int digestFlag | int attachFlag | int greenPass | lv content
                byte[] der = in.lv();
                in.i();
                boolean attached = in.i() == 1;
                int greenPass = in.i();
                Cms.Signed signed = Cms.verify(der, attached ? null : in.lv(), null);
                if ((greenPass & 1) != 0 && signed.cert.getNotAfter().getTime() < System.currentTimeMillis()) {
                    throw new DeviceException(DeviceException.CERT_EXPIRED, "certificate expired");
                }
                return Wire.join(Wire.lv(signed.cert.getEncoded()), signed.hashAlg, Wire.lv(signed.signature),
                        Wire.lv(attached ? signed.content : new byte[0]));
            }
            case 0x10000053: // detachedSign: lv data | lv dn -> lv SignedData, SHA-1 with RSA
            case 0x1000005F: // attachedSign_Jit: lv data | lv dn | int hashAlg
            case 0x10000060: { // detachedSign_Jit
                byte[] data = in.lv();
                Container container = byDn(in.str());
                int hashAlg = command == 0x10000053 ? 2 : in.i();
                return Wire.lv(Cms.signedData(container.pairs[0], container.certs[0], hashAlg, data, command == 0x1000005F, null));
            }
            case 0x10000061: { // attachedVerify_Jit: lv SignedData | int flag
                Cms.Signed signed = Cms.verify(in.lv(), null, null);
                return Wire.join(0, Wire.lv(signed.content), certInfo(signed.cert));
            }
            case 0x00200004: { // hashData_jit: int step | int hashAlg | int 0 | int 0 | lv data -> lv hash
                in.i();
                int hashAlg = in.i();
                in.i();
                in.i();
                return Wire.lv(Signatures.hash(hashAlg, in.lv()));
            }
            case 0x10000408: { // saf_Pkcs7_EncodeDigestedData: int hashAlg | lv data
                int hashAlg = in.i();
                return Wire.lv(Cms.digestedData(hashAlg, in.lv()));
            }
            case 0x10000409: { // saf_Pkcs7_DecodeDigestedData: int hashAlg | lv DigestedData -> lv data | lv digest
                int hashAlg = in.i();
                byte[][] read = Cms.readDigestedData(hashAlg, in.lv());
                return Wire.join(Wire.lv(read[0]), Wire.lv(read[1]));
            }
            case 0x10000328: { // saf_Sm2PublicKeyEnc: lv public key | int algorithm | lv data
                PublicKey publicKey = Signatures.publicKey(in.lv());
                in.i();
                return Wire.lv(Ciphers.encrypt(publicKey, in.lv()));
            }
            case 0x10000330: // sm2EncryptData: lv cert | int keyUsage | lv data
            case 0x10000043: { // rsaEncryptData
                PublicKey publicKey = Signatures.certificate(in.lv()).getPublicKey();
                in.i();
                return Wire.lv(Ciphers.encrypt(publicKey, in.lv()));
            }
            case 0x10000322: // saf_RsaPublicKeyEncByCert: lv cert | lv data
                return Wire.lv(Ciphers.encrypt(Signatures.certificate(in.lv()).getPublicKey(), in.lv()));
            case 0x10000034: // sm2DecryptData: int keyIndex | lv label | int keyUsage | lv data
            case 0x10000044: // rsaDecryptData
            case 0x10000329: { // sm2DecryptData: lv label | int keyUsage | lv data
                boolean sm2 = command != 0x10000044;
                int keyIndex = command == 0x10000329 ? 0 : in.i();
                String label = in.str();
                int usage = usageOf(sm2, in.i());
                Container container = label.length() > 0 ? container(sm2 ? sm2Keys : rsaKeys, label) : byIndex(sm2, keyIndex);
                return Wire.lv(Ciphers.decrypt(container.pairs[usage].getPrivate(), in.lv()));
            }
            case 0x10000015: { // pkcs7_EncodeEnvelope: int symmAlg | lv cert | lv data
                int symmAlg = in.i();
                return Wire.lv(Cms.envelopedData(Signatures.certificate(in.lv()), symmAlg, in.lv()));
            }
            case 0x10000406: // saf_Pkcs7_EncodeEnvelopedData: lv data | lv cert | int symmAlg
            case 0x10000414: // saf_SM2_EncodeEnvelopedData
            case 0x10000418: { // swi_SM2_EncodeEnvelopedData; saf_VerifySignedDataXML: lv signed XML | lv CA cert
                byte[] data = in.lv();
                byte[] cert = in.lv();
                if (in.remaining() == 0) {
                    verifyXml(data, cert);
                    return new byte[0];
                }
                return Wire.lv(Cms.envelopedData(Signatures.certificate(cert), in.i(), data));
            }
            case 0x1000005A: { // encryptEnvelop: lv data | lv dn | int symmAlg -> lv envelope, to the enc certificate
                byte[] data = in.lv();
                X509Certificate cert = byDn(in.str()).certs[1];
                return Wire.lv(Cms.envelopedData(cert, in.i(), data));
            }
            case 0x10000016: // pkcs7_DecodeEnvelope: int keyType (1 RSA, 8 SM2) | int keyIndex | lv label | lv envelope
            case 0x10000018: { // pkcs7_DecodeSignedEnvelopedData
                Container container = byKeyType(in);
                return Wire.lv(Cms.open(in.lv(), rid -> container.pairs[1].getPrivate()).content);
            }
            case 0x10000407: // saf_Pkcs7_DecodeEnvelopedData: lv label | int keyUsage | lv envelope
            case 0x10000415: // saf_SM2_DecodeEnvelopedData
            case 0x10000419: // swi_SM2_DecodeEnvelopedData
            case 0x10000403: // saf_Pkcs7_DecodeData: ... -> lv content | lv signer cert | int hashAlg | lv signature
            case 0x10000411: { // saf_SM2_DecodeSignedAndEnvelopedData
                String label = in.str();
                int keyUsage = in.i();
                boolean sm2 = isSm2Usage(keyUsage);
                KeyPair pair = container(sm2 ? sm2Keys : rsaKeys, label).pairs[usageOf(sm2, keyUsage)];
                return opened(command, Cms.open(in.lv(), rid -> pair.getPrivate()));
            }
            case 0x10000071: // saf_Pkcs7_DecodeEnvelopedData_ByKey: int asymmAlg | lv ref private key | lv envelope
            case 0x10000072: { // saf_Pkcs7_DecodeData_ByKey
                boolean sm2 = isSm2Alg(in.i());
                KeyPair pair = Signatures.refPrivateKey(sm2, in.lv());
                return opened(command, Cms.open(in.lv(), rid -> pair.getPrivate()));
            }
            case 0x10000075: // saf_Pkcs7_DecodeEnvelopedData_ByFindCert: int keyUsage | lv envelope
            case 0x10000074: // saf_Pkcs7_DecodeData_ByFindCert
                in.i();
                return opened(command, Cms.open(in.lv(), rid -> pairOf(held(rid)).getPrivate()));
            case 0x1000005C: // decryptEnvelop: lv envelope | int flag -> int 0 | lv content | enc certificate info
            case 0x1000005D: { // decodeSignedEnvelop: ... | signer certificate info | enc certificate info
                X509Certificate[] used = new X509Certificate[1];
                Cms.Signed opened = Cms.open(in.lv(), rid -> pairOf(used[0] = held(rid)).getPrivate());
                return Wire.join(0, Wire.lv(opened.content), command == 0x1000005D ? certInfo(opened.cert) : new byte[0],
                        certInfo(used[0]));
            }
            case 0x10000017: { // pkcs7_EncodeSignedEnvelopedData: int keyType | int keyIndex | lv label | int hashAlg
                // | int symmAlg | lv signer cert | lv recipient cert | lv data
                Container container = byKeyType(in);
                int hashAlg = in.i();
                int symmAlg = in.i();
                byte[] signer = in.lv();
                X509Certificate recipient = Signatures.certificate(in.lv());
                return Wire.lv(Cms.signedAndEnvelopedData(container.pairs[0], signer.length > 0
                        ? Signatures.certificate(signer) : container.certs[0], hashAlg, recipient, symmAlg, in.lv()));
            }
            case 0x10000402: // saf_Pkcs7_EncodeData: lv label | int keyUsage | lv signer cert | int hashAlg
            case 0x10000410: { // | lv recipient cert | int symmAlg | lv data (and saf_SM2_EncodeSignedAndEnvelopedData)
                String label = in.str();
                int keyUsage = in.i();
                boolean sm2 = isSm2Usage(keyUsage);
                Container container = container(sm2 ? sm2Keys : rsaKeys, label);
                int usage = usageOf(sm2, keyUsage);
                byte[] signer = in.lv();
                int hashAlg = in.i();
                X509Certificate recipient = Signatures.certificate(in.lv());
                int symmAlg = in.i();
                return Wire.lv(Cms.signedAndEnvelopedData(container.pairs[usage], signer.length > 0
                        ? Signatures.certificate(signer) : container.certs[usage], hashAlg, recipient, symmAlg, in.lv()));
            }
            case 0x1000005B: { // encodeSignedEnvelop: lv data | lv sign dn | lv enc dn | int hashAlg | int symmAlg
                byte[] data = in.lv();
                Container signer = byDn(in.str());
                X509Certificate recipient = byDn(in.str()).certs[1];
                int hashAlg = in.i();
                return Wire.lv(Cms.signedAndEnvelopedData(signer.pairs[0], signer.certs[0], hashAlg, recipient, in.i(), data));
            }
            case 0x10000801: { // Pboc_EncryptData: lv enc alias | lv sign alias | int version | lv org code
                // | lv server info | lv time | lv data -> lv SEQUENCE{version, org code, server info, time, envelope, signature}
                X509Certificate recipient = byDn(in.str()).certs[1];
                Container signer = byDn(in.str());
                int version = in.i();
                byte[][] fields = {in.lv(), in.lv(), in.lv()};
                byte[] data = in.lv();
                return Wire.lv(new DERSequence(new ASN1Encodable[]{new ASN1Integer(version), new DEROctetString(fields[0]),
                        new DEROctetString(fields[1]), new DEROctetString(fields[2]),
                        new DEROctetString(Cms.envelopedData(recipient, 0x402, data)),
                        new DEROctetString(Signatures.sign(signer.pairs[0], 2, null, data))}).getEncoded());
            }
            case 0x10000802: { // Pboc_DecryptData: lv enc alias | lv sign alias | lv data -> lv message | int version
                // | lv org code | lv server info | lv time | lv envelope | lv signature
                Container recipient = byDn(in.str());
                KeyPair signer = byDn(in.str()).pairs[0];
                ASN1Sequence seq;
                try {
                    seq = ASN1Sequence.getInstance(in.lv());
                } catch (RuntimeException e) {
                    throw new DeviceException(DeviceException.INVALID_PARAMETERS, "bad PBOC message: " + e.getMessage());
                }
                byte[][] fields = new byte[5][];
                for (int i = 0; i < 5; i++) {
                    fields[i] = ASN1OctetString.getInstance(seq.getObjectAt(i + 1)).getOctets();
                }
                byte[] message = Cms.open(fields[3], rid -> recipient.pairs[1].getPrivate()).content;
                Signatures.verify(signer.getPublic(), 2, null, message, fields[4]);
                return Wire.join(Wire.lv(message), ASN1Integer.getInstance(seq.getObjectAt(0)).intValueExact(),
                        Wire.lv(fields[0]), Wire.lv(fields[1]), Wire.lv(fields[2]), Wire.lv(fields[3]), Wire.lv(fields[4]));
            }
            case 0x00100001: // sdf_Encrypt: int algorithm | int keyType | int keyIndex | lv key | lv IV | lv data, no padding
            case 0x00100002: { // sdf_Decrypt
                Ciphers.Symm symm = Ciphers.symm(in.i());
                in.i();
                in.i();
                byte[] key = in.lv();
                byte[] iv = in.lv();
                return Wire.lv(Ciphers.symmetric(command == 0x00100001, symm, key, iv, in.lv(), false));
            }
            case 0x10000105: { // saf_Login: int user type | lv container | lv PIN -> int tries left
                int userType = in.i();
                String label = in.str();
                checkPin(label, in.str());
                loggedIn.add(userType + ":" + label);
                return Wire.le(tries.get(label));
            }
            case 0x10000106: { // saf_ChangePin: int user type | lv container | lv old PIN | lv new PIN -> int tries left
                in.i();
                String label = in.str();
                checkPin(label, in.str());
                pins.put(label, in.str());
                return Wire.le(tries.get(label));
            }
            case 0x10000107: { // saf_Logout: int user type
                String prefix = in.i() + ":";
                loggedIn.removeIf(login -> login.startsWith(prefix));
                return new byte[0];
            }
            default:
                throw new DeviceException(DeviceException.NOT_SUPPORTED, String.format("command 0x%08X", command));
        }
    }

    static byte[] random(int len) {
        if (len <= 0 || len > 65536) {
            throw new DeviceException(DeviceException.INVALID_PARAMETERS, "random length " + len);
        }
        byte[] b = new byte[len];
        Pki.RANDOM.nextBytes(b);
        return b;
    }

    /** int n | n x lv label, the i-th label being key index i */
    private static byte[] keyStatus(List<Container> table) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] count = Wire.le(table.size());
        out.write(count, 0, 4);
        for (Container container : table) {
            byte[] label = Wire.lv(container.label.getBytes(StandardCharsets.UTF_8));
            out.write(label, 0, label.length);
        }
        return out.toByteArray();
    }

    /** RSA: int bits | n(256) | e(256); SM2: int bits | X(32) | Y(32); big-endian numbers, right-aligned */
    static byte[] refPublicKey(KeyPair pair) {
        if (Pki.isSm2(pair)) {
            ECPublicKey key = (ECPublicKey) pair.getPublic();
            return Wire.join(256, BigIntegers.asUnsignedByteArray(32, key.getW().getAffineX()),
                    BigIntegers.asUnsignedByteArray(32, key.getW().getAffineY()));
        }
        RSAPublicKey key = (RSAPublicKey) pair.getPublic();
        return Wire.join(key.getModulus().bitLength(), BigIntegers.asUnsignedByteArray(256, key.getModulus()),
                BigIntegers.asUnsignedByteArray(256, key.getPublicExponent()));
    }

    static boolean isSm2Type(int keyType) {
        if (keyType < RSA_SIGN || keyType > SM2_ENC) {
            throw new DeviceException(DeviceException.INVALID_PARAMETERS, "key type " + keyType);
        }
        return keyType >= SM2_SIGN;
    }

    static int usageOfType(int keyType) {
        return keyType == RSA_SIGN || keyType == SM2_SIGN ? 0 : 1;
    }

    /** keyUsage in any form the callers send: 1/2, SGD_RSA_SIGN/ENC or SGD_SM2_1/3, or the keyType */
    static int usageOf(boolean sm2, int keyUsage) {
        int[][] forms = sm2 ? new int[][]{{SM2_USAGE_SIGN, SM2_SIGN}, {SM2_USAGE_ENC, SM2_ENC}}
                : new int[][]{{RSA_USAGE_SIGN, 0x10100, RSA_SIGN}, {RSA_USAGE_ENC, 0x10200, RSA_ENC}};
        for (int usage = 0; usage < 2; usage++) {
            for (int form : forms[usage]) {
                if (keyUsage == form) {
                    return usage;
                }
            }
        }
        throw new DeviceException(DeviceException.INVALID_PARAMETERS, "key usage " + keyUsage);
    }

    /** an SM2 key usage (SGD_SM2_1 / SGD_SM2_3 or keyType 19 / 20), else an RSA one */
    static boolean isSm2Usage(int keyUsage) {
        return keyUsage == SM2_SIGN || keyUsage == SM2_ENC || keyUsage >= 0x20000;
    }

    /** SGD_RSA / SGD_RSA_SIGN / SGD_RSA_ENC, SGD_SM2 / SGD_SM2_1 / SGD_SM2_3 */
    static boolean isSm2Alg(int alg) {
        if (alg == 0x10000 || alg == 0x10100 || alg == 0x10200 || alg == 0x20100 || alg == 0x20200 || alg == 0x20800) {
            return alg >= 0x20100;
        }
        throw new DeviceException(DeviceException.ALG_NOT_SUPPORTED, "algorithm " + alg);
    }

    Container container(List<Container> table, String label) {
        for (Container container : table) {
            if (container.label.equals(label)) {
                return container;
            }
        }
        throw new DeviceException(DeviceException.KEY_NOT_EXIST, "no key labelled " + label);
    }

    KeyPair pairByType(int keyType, String label) {
        return container(isSm2Type(keyType) ? sm2Keys : rsaKeys, label).pairs[usageOfType(keyType)];
    }

    KeyPair pairByUsage(boolean sm2, String label, int keyUsage) {
        return container(sm2 ? sm2Keys : rsaKeys, label).pairs[usageOf(sm2, keyUsage)];
    }

    /** a wrong PIN counts down the container's tries; at none left the container is locked */
    private void checkPin(String label, String pin) {
        if (!pins.containsKey(label)) {
            throw new DeviceException(DeviceException.KEY_NOT_EXIST, "no container " + label);
        }
        if (tries.get(label) == 0) {
            throw new DeviceException(DeviceException.PIN_LOCKED, "container " + label + " is locked");
        }
        if (!pins.get(label).equals(pin)) {
            tries.put(label, tries.get(label) - 1);
            throw new DeviceException(DeviceException.PIN_INCORRECT, tries.get(label) + " tries left");
        }
        tries.put(label, PIN_TRIES);
    }

    /**
     * saf_SignDataXML: int algorithm | lv container | int hashAlg | lv data | lv signer cert. The stand-in's own text,
     * not XML-DSig: the data, the hash id, the signature and the signer certificate, each Base64 but the hash id.
     */
    private byte[] signXml(Wire.Reader in) throws Exception {
        boolean sm2 = isSm2Alg(in.i());
        Container container = container(sm2 ? sm2Keys : rsaKeys, in.str());
        int hashAlg = in.i();
        byte[] data = in.lv();
        byte[] cert = in.lv();
        java.util.Base64.Encoder base64 = java.util.Base64.getEncoder();
        return ("<SignedData><Data>" + base64.encodeToString(data) + "</Data><Hash>" + hashAlg + "</Hash><Signature>"
                + base64.encodeToString(Signatures.sign(container.pairs[0], hashAlg, null, data)) + "</Signature><Certificate>"
                + base64.encodeToString(cert.length > 0 ? cert : container.certs[0].getEncoded())
                + "</Certificate></SignedData>").getBytes(StandardCharsets.UTF_8);
    }

    /** checks the signature of signXml's text, and that the CA issued the signer when a CA certificate is given */
    private static void verifyXml(byte[] xml, byte[] caCert) throws Exception {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<SignedData><Data>(.*)</Data><Hash>(\\d+)</Hash>"
                + "<Signature>(.*)</Signature><Certificate>(.*)</Certificate></SignedData>")
                .matcher(new String(xml, StandardCharsets.UTF_8));
        byte[][] fields = new byte[4][];
        try {
            if (!m.matches()) {
                throw new IllegalArgumentException("not a signed text");
            }
            for (int i = 0; i < 4; i++) {
                fields[i] = i == 1 ? null : java.util.Base64.getDecoder().decode(m.group(i + 1));
            }
        } catch (IllegalArgumentException e) {
            throw new DeviceException(DeviceException.INVALID_PARAMETERS, "bad XML signature: " + e.getMessage());
        }
        X509Certificate signer = Signatures.certificate(fields[3]);
        if (caCert.length > 0) {
            try {
                signer.verify(Signatures.certificate(caCert).getPublicKey(), Pki.BC);
            } catch (java.security.GeneralSecurityException e) {
                throw new DeviceException(CertStore.NOT_TRUSTED, "not issued by that CA");
            }
        }
        Signatures.verify(signer.getPublicKey(), Integer.parseInt(m.group(2)), null, fields[0], fields[2]);
    }

    /** reads int keyType (1 RSA, 8 SM2) | int keyIndex | lv label: the entry of the label, else of the index */
    private Container byKeyType(Wire.Reader in) {
        int keyType = in.i();
        if (keyType != 1 && keyType != 8) {
            throw new DeviceException(DeviceException.NOT_SUPPORTED, "key type " + keyType);
        }
        int keyIndex = in.i();
        String label = in.str();
        return label.length() > 0 ? container(keyType == 8 ? sm2Keys : rsaKeys, label) : byIndex(keyType == 8, keyIndex);
    }

    /** the entry of key index keyIndex (from 1) */
    Container byIndex(boolean sm2, int keyIndex) {
        List<Container> table = sm2 ? sm2Keys : rsaKeys;
        if (keyIndex < 1 || keyIndex > table.size()) {
            throw new DeviceException(DeviceException.KEY_NOT_EXIST, "no key index " + keyIndex);
        }
        return table.get(keyIndex - 1);
    }

    /** the entries of both tables, RSA first */
    private List<Container> all() {
        List<Container> all = new ArrayList<Container>(rsaKeys);
        all.addAll(sm2Keys);
        return all;
    }

    /** the entry whose label, or one of whose certificates' subject, is dn; RSA first */
    Container byDn(String dn) {
        for (Container container : all()) {
            if (container.label.equals(dn) || sameName(container.certs[0], dn) || sameName(container.certs[1], dn)) {
                return container;
            }
        }
        throw new DeviceException(DeviceException.KEY_NOT_EXIST, "no key for " + dn);
    }

    private static boolean sameName(X509Certificate cert, String dn) {
        try {
            if (cert == null) {
                return false;
            }
            return X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).equals(new X500Name(dn));
        } catch (IllegalArgumentException notAName) {
            return false;
        }
    }

    static X509Certificate certOf(Container container, int usage) {
        if (container.certs[usage] == null) {
            throw new DeviceException(DeviceException.KEY_NOT_EXIST, "no certificate for " + container.label);
        }
        return container.certs[usage];
    }

    private static Certificate parsed(byte[] der) throws Exception {
        return Certificate.getInstance(Signatures.certificate(der).getEncoded());
    }

    /** lv issuer | lv serial | lv subject | lv notBefore | lv notAfter | lv sign result | lv certificate */
    static byte[] certInfo(X509Certificate cert) throws Exception {
        java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Object[] fields = {X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()).toString(),
                cert.getSerialNumber().toString(16).toUpperCase(),
                X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).toString(),
                time.format(cert.getNotBefore()), time.format(cert.getNotAfter()), "0", cert.getEncoded()};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object field : fields) {
            byte[] b = Wire.lv(field instanceof String
                    ? ((String) field).getBytes(StandardCharsets.UTF_8) : (byte[]) field);
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    /** the reply of an opening command: the content, then for a signed envelope the signer's certificate, hash, signature */
    private static byte[] opened(int command, Cms.Signed opened) throws Exception {
        if (opened.cert == null) {
            if (command == 0x10000403 || command == 0x10000411 || command == 0x10000072 || command == 0x10000074) {
                throw new DeviceException(DeviceException.INVALID_PARAMETERS, "not a signed envelope");
            }
            return Wire.lv(opened.content);
        }
        return Wire.join(Wire.lv(opened.content), Wire.lv(opened.cert.getEncoded()), opened.hashAlg, Wire.lv(opened.signature));
    }

    /** the certificate this device holds with the issuer and serial number of rid */
    X509Certificate held(IssuerAndSerialNumber rid) {
        for (Container container : all()) {
            for (X509Certificate cert : container.certs) {
                if (cert != null && cert.getSerialNumber().equals(rid.getSerialNumber().getValue())
                        && X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()).equals(rid.getName())) {
                    return cert;
                }
            }
        }
        throw new DeviceException(DeviceException.KEY_NOT_EXIST, "no key for the recipient " + rid.getName());
    }

    KeyPair pairOf(X509Certificate cert) {
        for (Container container : all()) {
            for (int usage = 0; usage < 2; usage++) {
                if (cert.equals(container.certs[usage])) {
                    return container.pairs[usage];
                }
            }
        }
        throw new DeviceException(DeviceException.KEY_NOT_EXIST, "no key for " + cert.getSubjectX500Principal());
    }
}
