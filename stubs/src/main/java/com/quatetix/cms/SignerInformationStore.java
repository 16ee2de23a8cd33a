/*
 * Stand-in for the maker's JCE library (com.quatetix.cms), which this repository does not hold:
 * only the members the SDK calls, handing the work on to BouncyCastle's bcpkix.
 */
package com.quatetix.cms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SignerInformationStore {
    private final org.bouncycastle.cms.SignerInformationStore store;

    SignerInformationStore(org.bouncycastle.cms.SignerInformationStore store) {
        this.store = store;
    }

    public Collection<SignerInformation> getSigners() {
        List<SignerInformation> signers = new ArrayList<SignerInformation>();
        for (org.bouncycastle.cms.SignerInformation signer : store.getSigners()) {
            signers.add(new SignerInformation(signer));
        }
        return signers;
    }
}
