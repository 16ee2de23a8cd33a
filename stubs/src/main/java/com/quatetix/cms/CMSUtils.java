/*
 * Helpers shared by the com.quatetix.cms stand-ins (not a class of the maker's library).
 */
package com.quatetix.cms;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSTypedData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.interfaces.ECKey;

final class CMSUtils {
    private CMSUtils() {
    }

    /** The installed provider of that name, as the old API's provider arguments name it. */
    static Provider provider(String name) throws NoSuchProviderException {
        Provider provider = Security.getProvider(name);
        if (provider == null) {
            throw new NoSuchProviderException("provider " + name + " is not installed");
        }
        return provider;
    }

    /** The content's bytes as data (id-data) for bcpkix's generators. */
    static CMSTypedData typed(CMSProcessable content) throws CMSException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            content.write(out);
        } catch (IOException e) {
            throw new CMSException("cannot read the content", e);
        }
        return new CMSProcessableByteArray(out.toByteArray());
    }

    /** This SDK's keys are RSA or SM2: an EC key is an SM2 key. */
    static boolean isSm2(Key key) {
        return key instanceof ECKey;
    }
}
