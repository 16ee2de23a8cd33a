/*
 * Stand-in for the maker's JCE library (com.quatetix.asn1.pkcs), which this repository does not hold:
 * the GM/T 0006 block cipher OIDs the SDK names.
 */
package com.quatetix.asn1.pkcs;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface GBObjectIdentifiers {
    /** SM1 (no implementation outside the device) */
    ASN1ObjectIdentifier sm1 = new ASN1ObjectIdentifier("1.2.156.10197.1.102");
    /** SM4; the stand-in provider "SwxaJCE" serves it as SM4-CBC */
    ASN1ObjectIdentifier sm4 = new ASN1ObjectIdentifier("1.2.156.10197.1.104");
}
