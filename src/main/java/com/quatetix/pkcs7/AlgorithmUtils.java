/*
 * Translates the string algorithm names defined as constants in PKCS7 into dotted OID strings,
 * using two static lookup tables that are filled once in the static initializer and only read
 * afterwards. PKCS7 calls getDigestOID and getEncryptOID before it builds any structure, so an
 * unknown name fails before any cryptographic work starts. The two lookups differ only in the
 * unchecked exception type they throw on a miss.
 */
package com.quatetix.pkcs7;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import com.quatetix.asn1.pkcs.GBObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import com.quatetix.cms.CMSSignedGenerator;
import org.bouncycastle.crypto.RuntimeCryptoException;

import java.util.HashMap;
import java.util.Map;

/**
 * 函数实现算法名到oid的映射
 * 
 * 
 */
public class AlgorithmUtils {

    /** 杂凑算法名和oid的映射 */
    private static Map<String, String>  digestMap = new HashMap<String, String>();

    /** 加密算法名和oid的映射 */
    private static Map<String, String>  encMap    = new HashMap<String, String>();

    static {
        // Digest keys are exactly the five PKCS7.DIGEST_* names, and each maps to the matching OID
        // constant held by CMSSignedGenerator; the lookup is case-sensitive, so "sha1" misses and
        // throws.
        digestMap.put(PKCS7.DIGEST_SM3,
            CMSSignedGenerator.DIGEST_SM3);
        digestMap.put(PKCS7.DIGEST_SM3_WITH_KEY,
            CMSSignedGenerator.DIGEST_SM3_WITH_KEY);
        digestMap.put(PKCS7.DIGEST_SM3_WITHOUT_KEY,
            CMSSignedGenerator.DIGEST_SM3_WITHOUT_KEY);
        digestMap.put(PKCS7.DIGEST_SHA1,
            CMSSignedGenerator.DIGEST_SHA1);
        digestMap.put(PKCS7.DIGEST_SHA256,
            CMSSignedGenerator.DIGEST_SHA256);

        // SM1 and SM4 take their OIDs from GBObjectIdentifiers, while the DES and AES entries use
        // the standard PKCS and NIST identifiers.
        encMap.put(PKCS7.ENCRYPT_SM1, GBObjectIdentifiers.sm1
            .getId());
        encMap.put(PKCS7.ENCRYPT_SM4, GBObjectIdentifiers.sm4
            .getId());
        // Two aliases, "3DES" and "DESEDE", resolve to the same DES-EDE3-CBC OID, so either name
        // produces an identical envelope.
        encMap.put(PKCS7.ENCRYPT_3DES,
            PKCSObjectIdentifiers.des_EDE3_CBC.getId());
        encMap.put(PKCS7.ENCRYPT_DESEDE,
            PKCSObjectIdentifiers.des_EDE3_CBC.getId());
        encMap.put(PKCS7.ENCRYPT_AES128,
            NISTObjectIdentifiers.id_aes128_CBC.getId());
        encMap.put(PKCS7.ENCRYPT_AES192,
            NISTObjectIdentifiers.id_aes192_CBC.getId());
        encMap.put(PKCS7.ENCRYPT_AES256,
            NISTObjectIdentifiers.id_aes256_CBC.getId());
    }

    /**
     * 函数实现由杂凑算法名称到OID映射
     * 
     * 
     * @param digest 待转换的杂凑算法名
     * @return 输入算法对应的oid字符串
     * @exception RuntimeException
     */
    public static String getDigestOID(String digest) {
        // A null from the map means the name is unknown (or the argument itself is null), which
        // surfaces as an unchecked RuntimeException rather than a PKCS7Exception.
        String digestOID = digestMap.get(digest);
        if (digestOID == null)
            throw new RuntimeException("Unsupport digest algorithm : "
                                       + digest);
        return digestOID;
    }

    /**
     * 函数实现由加密算法名称到OID映射
     * 
     * 
     * @param encAlg 待转换的加密算法名
     * @return 输入算法对应的oid字符串
     * @exception RuntimeCryptoException
     */
    public static String getEncryptOID(String encAlg) {
        // Same lookup rule as getDigestOID, but a miss throws RuntimeCryptoException, which is
        // also unchecked.
        String algorithm = encMap.get(encAlg);
        if (algorithm == null)
            throw new RuntimeCryptoException(
                "Unsupport encrypt algorithm : " + encAlg);
        return algorithm;

    }
}
