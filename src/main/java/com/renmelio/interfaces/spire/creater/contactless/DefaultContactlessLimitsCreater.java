/*
 * Produces the default contactless limits for one currency as a new ContactlessLimit on each call.
 * It starts from fixed hex values, then takes the first list entry whose currency matches without
 * regard to case and copies its non-empty floor, transaction and CVM limits over them; the list
 * entries themselves are not modified.
 */
package com.renmelio.interfaces.spire.creater.contactless;

import com.renmelio.acquiring.network.response.objects.ContactlessLimit;

import java.util.List;

public class DefaultContactlessLimitsCreater {

    public ContactlessLimit getContactlessLimitsForList(List<ContactlessLimit> limits, String currencyCode) {
        ContactlessLimit result = new ContactlessLimit().contactlessFloorLimit("0")
                .contactlessTransactionLimit("77359400")
                .cvmRequiredLimit("1195")
                .currencyCode(currencyCode);
        // With no match, an empty list or a null currencyCode, the fixed values are returned
        // unchanged with the given currency.
        if (limits != null && limits.size() > 0) {
            ContactlessLimit i = null;
            for (ContactlessLimit limit : limits) {
                if (limit != null) {
                    if (limit.getCurrencyCode() != null && limit.getCurrencyCode().equalsIgnoreCase(currencyCode)) {
                        i = limit;
                        break;
                    }
                }
            }
            if (i != null) {
                if (i.getContactlessFloorLimit() != null && i.getContactlessFloorLimit().length() > 0) {
                    result.contactlessFloorLimit(i.getContactlessFloorLimit());
                }
                if (i.getContactlessTransactionLimit() != null && i.getContactlessTransactionLimit().length() > 0) {
                    result.contactlessTransactionLimit(i.getContactlessTransactionLimit());
                }
                if (i.getCvmRequiredLimit() != null && i.getCvmRequiredLimit().length() > 0) {
                    result.cvmRequiredLimit(i.getCvmRequiredLimit());
                }
            }
        }
        return result;
    }

}
