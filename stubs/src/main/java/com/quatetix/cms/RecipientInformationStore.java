/*
 * Stand-in for the maker's JCE library (com.quatetix.cms), which this repository does not hold:
 * only the members the SDK calls, handing the work on to BouncyCastle's bcpkix.
 */
package com.quatetix.cms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecipientInformationStore {
    private final org.bouncycastle.cms.RecipientInformationStore store;

    RecipientInformationStore(org.bouncycastle.cms.RecipientInformationStore store) {
        this.store = store;
    }

    public Collection<RecipientInformation> getRecipients() {
        List<RecipientInformation> recipients = new ArrayList<RecipientInformation>();
        for (org.bouncycastle.cms.RecipientInformation recipient : store.getRecipients()) {
            recipients.add(new RecipientInformation(recipient));
        }
        return recipients;
    }
}
