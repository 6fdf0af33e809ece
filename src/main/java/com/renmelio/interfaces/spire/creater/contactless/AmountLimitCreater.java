/*
 * Fills an AmountLimit builder from the limits that apply to one application. The caller supplies
 * default limits for the currency; when the AppId has a limit with a matching currency, its
 * non-empty fields overwrite the defaults, and the combined hex strings are parsed into the
 * builder's numeric fields. The defaults object is updated in place, so it must not be shared
 * between applications.
 */
package com.renmelio.interfaces.spire.creater.contactless;

import com.renmelio.acquiring.network.response.objects.AppId;
import com.renmelio.acquiring.network.response.objects.ContactlessLimit;

import ru.fenvavo.util.spirelib.firmware.data.contactless.AmountLimit;

public class AmountLimitCreater {

    public AmountLimit.Builder addAmountLimit(AmountLimit.Builder builder, AppId appId, ContactlessLimit defaultLimits,
                                              String currencyCode) {
        // A null builder comes back as null; a null defaultLimits leaves the builder untouched, so
        // no limit is set.
        if (builder != null) {
            if (defaultLimits != null) {
                // Попытка получить лимиты, привязанные к appId
                ContactlessLimit limits = getApplicationIdLimit(appId, defaultLimits, currencyCode);
                // Limits are hex strings, e.g. "1388" sets both floor limits to 5000; a non-hex
                // value throws NumberFormatException.
                if (limits.getContactlessFloorLimit() != null) {
                    builder.terminalFloorLimit(Long.parseLong(limits.getContactlessFloorLimit(), 16));
                    builder.floorLimit(Long.parseLong(limits.getContactlessFloorLimit(), 16));
                }
                if (limits.getCvmRequiredLimit() != null) {
                    builder.cvmRequiredLimit(Long.parseLong(limits.getCvmRequiredLimit(), 16));
                }
                // The transaction limit is also used as the on-device CVM transaction limit.
                if (limits.getContactlessTransactionLimit() != null) {
                    builder.transactionLimit(Long.parseLong(limits.getContactlessTransactionLimit(), 16));
                    builder.onDeviceCvmTransactionLimit(Long.parseLong(limits.getContactlessTransactionLimit(), 16));
                }
            }
        }
        return builder;
    }

    // Ограничения для конкретной AppId
    private ContactlessLimit getApplicationIdLimit(AppId appId, ContactlessLimit defaultLimit, String currencyCode) {
        // The returned object is always defaultLimit itself, possibly changed by
        // appendContactlessLimit.
        ContactlessLimit result = defaultLimit;
        if (isValidAid(appId)) {
            for (ContactlessLimit limit : appId.getContactlessLimits()) {
                if (isValidLimit(limit, currencyCode)) {
                    appendContactlessLimit(limit, defaultLimit);
                    // Only the first entry with a matching currency is applied.
                    break;
                }
            }
        }
        return result;
    }

    // Заполнить лимиты из appId поверх default
    private ContactlessLimit appendContactlessLimit(ContactlessLimit appId, ContactlessLimit i) {
        if (appId.getContactlessFloorLimit() != null && appId.getContactlessFloorLimit().length() > 0) {
            i.contactlessFloorLimit(appId.getContactlessFloorLimit());
        }
        if (appId.getContactlessTransactionLimit() != null && appId.getContactlessTransactionLimit().length() > 0) {
            i.contactlessTransactionLimit(appId.getContactlessTransactionLimit());
        }
        if (appId.getCvmRequiredLimit() != null && appId.getCvmRequiredLimit().length() > 0) {
            i.cvmRequiredLimit(appId.getCvmRequiredLimit());
        }
        return i;
    }

    // Если валюта лимита совпадает с валютой операции, тогда такой лимит валиден
    private boolean isValidLimit(ContactlessLimit limit, String currencyCode) {
        boolean result = false;
        if (limit != null) {
            if (limit.getCurrencyCode() != null) {
                // The comparison ignores case; a null currencyCode never matches.
                if (limit.getCurrencyCode().equalsIgnoreCase(currencyCode)) {
                    result = true;
                }
            }
        }
        return result;
    }

    // Если appId не равен null и содержит список лимитов, тогда определена
    // собственная ссылка ContactlessLimits
    private boolean isValidAid(AppId appId) {
        boolean result = false;
        if (appId != null) {
            if (appId.getContactlessLimits() != null) {
                if (appId.getContactlessLimits().size() > 0) {
                    result = true;
                }
            }
        }
        return result;
    }

}
