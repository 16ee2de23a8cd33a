/*
 * Stand-in for the maker's JCE library (com.quatetix.cms), which this repository does not hold:
 * only the members the SDK calls, handing the work on to BouncyCastle's bcpkix.
 */
package com.quatetix.cms;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;

import java.security.NoSuchProviderException;
import java.security.PrivateKey;

public class RecipientInformation {
    private final org.bouncycastle.cms.RecipientInformation recipient;

    RecipientInformation(org.bouncycastle.cms.RecipientInformation recipient) {
        this.recipient = recipient;
    }

    /**
     * Unwraps the content key with the recipient's private key and decrypts the content, through the provider; a key
     * that does not fit (another RSA modulus) is a CMSException too.
     */
    public byte[] getContent(PrivateKey key, String provider) throws NoSuchProviderException, CMSException {
        try {
            return recipient.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider(CMSUtils.provider(provider)));
        } catch (RuntimeException e) {
            throw new CMSException("cannot decrypt with this key: " + e.getMessage(), e);
        }
    }
}
