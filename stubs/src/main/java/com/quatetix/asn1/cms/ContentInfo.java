/*
 * Stand-in for the maker's JCE library (com.quatetix.asn1.cms), which this repository does not hold:
 * a CMS ContentInfo with the old-style getDEREncoded(), over BouncyCastle's.
 */
package com.quatetix.asn1.cms;

import org.bouncycastle.asn1.ASN1Encoding;

import java.io.IOException;

public class ContentInfo {
    private final org.bouncycastle.asn1.cms.ContentInfo info;

    public ContentInfo(org.bouncycastle.asn1.cms.ContentInfo info) {
        this.info = info;
    }

    public byte[] getDEREncoded() throws IOException {
        return info.getEncoded(ASN1Encoding.DER);
    }
}
