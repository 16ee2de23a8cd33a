/*
 * Stand-in for the maker's JCE library (com.quatetix.cms), which this repository does not hold:
 * only the members the SDK calls, handing the work on to BouncyCastle's bcpkix.
 */
package com.quatetix.cms;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class CMSSignedDataGenerator extends CMSSignedGenerator {
    /** SignedData of the content; encapsulate false leaves the content out (detached). */
    public CMSSignedData generate(CMSProcessable content, boolean encapsulate, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException, CMSException {
        return new CMSSignedData(sign(CMSUtils.typed(content), encapsulate, provider));
    }
}
