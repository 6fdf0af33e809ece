/*
 * Builds a set of four contactless AIDs, two for each of two RIDs, each with its own extension and
 * terminal application version. getDefaultContactlessAid fills one AppId with the shared lowest
 * ICC version, priority index and selection flags. ApidKeyUtil.getInstallApidList then turns it
 * into an ApplicationIdentifier for a payment transaction. Each call returns a new set.
 */
package com.renmelio.interfaces.initroamlist;

import com.renmelio.acquiring.core.enums.TypeTransaction;
import com.renmelio.acquiring.network.response.objects.AppId;
import com.renmelio.util.ApidKeyUtil;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;

import java.util.HashSet;
import java.util.Set;

/**
 * Список бесконтактных AID ридера по умолчанию: те же AID, что и в контактном списке по умолчанию,
 * с лимитами, terminal capabilities и TAC по умолчанию
 */
public class ControllerInitAidList {

    public Set<ApplicationIdentifier> getControllerInitAidList() {
        // Whether entries count as duplicates depends on ApplicationIdentifier's equals and
        // hashCode.
        Set<ApplicationIdentifier> contactlessAidSet = new HashSet<>();
        contactlessAidSet.add(getDefaultContactlessAid("A000000004", "1010", "0002"));
        contactlessAidSet.add(getDefaultContactlessAid("A000000004", "3060", "0002"));
        contactlessAidSet.add(getDefaultContactlessAid("A000000003", "1010", "008C"));
        contactlessAidSet.add(getDefaultContactlessAid("A000000003", "2010", "008C"));
        return contactlessAidSet;
    }

    private ApplicationIdentifier getDefaultContactlessAid(String rid, String extension, String terminalAppVersion) {
        AppId appId = new AppId()
                .registeredAppProviderId(rid)
                .proprietaryAppIdExtension(extension)
                .terminalAppVersion(terminalAppVersion)
                .lowestSupportedICCAppVersion("3031")
                .priorityIndex("00")
                .appSelectionFlags("01");
        return ApidKeyUtil.getInstallApidList(appId, null, true, true, TypeTransaction.PAYMENT, null, null);
    }
}
