/*
 * Resolves contact EMV parameters for one application identifier string. The constructor picks,
 * from the supplied AppId list, the CONTACT entry whose RID plus extension equals that string, and
 * keeps the default contactless limit list beside it. Each getter then reads the matched entry and
 * falls back to a fixed value when there is no match or the field is null. Floor limits come first
 * from the matched entry's own limits, then from the default list, and are returned as decimal
 * strings converted from hex.
 */
package com.renmelio.interfaces.spire.creater;

import com.renmelio.acquiring.network.response.enums.AppIdType;
import com.renmelio.acquiring.network.response.objects.AppId;
import com.renmelio.acquiring.network.response.objects.ContactlessLimit;

import java.util.List;

public class ApplicationAndTransactionIccData {

    /**
     * Stays null when applicationId is empty, the ids list is null or empty, or no CONTACT entry
     * matches; every getter then takes its fallback.
     */
    private AppId appId = null;
    private List<ContactlessLimit> limits = null;
    private String applicationId = null;

    public ApplicationAndTransactionIccData(List<AppId> ids, List<ContactlessLimit> limits,
                                            String applicationId) {
        this.applicationId = applicationId;
        this.limits = limits;
        // This guard also keeps getApplicationIdentifier from calling equals on a null
        // applicationId.
        if (isValidApplicationId()) {
            if (ids != null && ids.size() > 0) {
                appId = getApplicationIdentifier(ids, applicationId);
            }
        }
    }

    /**
     * Returns a decimal string and never null: "0" when the currency or application id is missing,
     * or when no limit for the currency carries a floor value.
     */
    public String getFloorLimit(String currencyCode) {
        String floorLimit = null;
        if (isValidApplicationId() && currencyCode != null) {
            // Если по идентификатору приложения есть ограничения, то попробуем их
            if (isValidAppId() && appId.getContactlessLimits() != null && appId.getContactlessLimits().size() > 0) {
                floorLimit = getFloorLimitFromList(appId.getContactlessLimits(), currencyCode);
            }
            // Если ограничение не определено из предыдущего шага, тогда пытаемся использовать
            // ограничение из секции default
            if ((floorLimit == null || floorLimit.equals("")) && isValidDefaultLimit()) {
                floorLimit = getFloorLimitFromList(limits, currencyCode);
            }
        }
        if (floorLimit == null || floorLimit.equals("")) {
            floorLimit = "0";
        }
        return floorLimit;
    }

    /**
     * Returns the entry's TAC when set, else the fixed value; the online and denial getters below
     * follow the same pattern with their own fallbacks.
     */
    public String getTerminalActionCodeDefault() {
        String terminalActionCodeDefault = "FC501C8800";
        if (isValidAppId() && isValidApplicationId()) {
            if (appId.getTacDefault() != null) {
                terminalActionCodeDefault = appId.getTacDefault();
            }
        }
        return terminalActionCodeDefault;
    }

    public String getTerminalActionCodeDenial() {
        String terminalActionCodeDenial = "0000800000";
        if (isValidAppId() && isValidApplicationId()) {
            if (appId.getTacDenial() != null) {
                terminalActionCodeDenial = appId.getTacDenial();
            }
        }
        return terminalActionCodeDenial;
    }

    public String getTerminalActionCodeOnline() {
        String terminalActionCodeOnline = "FC501C8800";
        if (isValidAppId() && isValidApplicationId()) {
            if (appId.getTacOnline() != null) {
                terminalActionCodeOnline = appId.getTacOnline();
            }
        }
        return terminalActionCodeOnline;
    }

    // Метод возвращает версию приложения для терминала, которая будет указана в тэге 9F09
    public String getApplicationVersionNumber() {
        String appVersion = null;
        if (isValidAppId() && isValidApplicationId()) {
            if (appId.getTerminalAppVersion() != null) {
                appVersion = appId.getTerminalAppVersion();
            }
        }
        // With no matched entry or no terminal version on it, the version is derived from the
        // identifier, so the result is never null.
        if (appVersion == null) {
            appVersion = initTerminalApplicationVersion();
        }
        return appVersion;
    }

    /**
     * Unlike the TAC getters there is no fallback: the result is null when no entry matched or the
     * entry has no risk management data.
     */
    public String getTerminalRiskManagmentData() {
        String tag9F1D = null;
        if (isValidAppId() && isValidApplicationId()) {
            if (appId.getTerminalRiskManagementData() != null) {
                tag9F1D = appId.getTerminalRiskManagementData();
            }
        }
        return tag9F1D;
    }

    // Метод возвращает версию спецификации EMV которую поддерживает терминал и
    // которая будет указана в тэге 9F09
    public String initTerminalApplicationVersion() {
        String version = "0002";
        // Для МПС VISA используется отдельная версия
        if (applicationId != null && applicationId.contains("A000000003")) {
            version = "0096";
        }
        return version;
    }

    private boolean isValidApplicationId() {
        return applicationId != null && applicationId.length() > 0;
    }

    private boolean isValidAppId() {
        return appId != null;
    }

    private boolean isValidDefaultLimit() {
        return limits != null && limits.size() > 0;
    }

    /**
     * Each matching floor limit is parsed as hex, so "1388" becomes "5000". There is no break, so
     * when several entries share the currency the last one with a non-empty floor limit wins. The
     * currency comparison is case-sensitive, and a non-hex value throws NumberFormatException out
     * of getFloorLimit.
     */
    private String getFloorLimitFromList(List<ContactlessLimit> limits, String currencyCode) {
        String floorLimit = null;
        for (ContactlessLimit limit : limits) {
            if (limit != null) {
                if (limit.getCurrencyCode() != null && limit.getCurrencyCode().equals(currencyCode)) {
                    if (limit.getContactlessFloorLimit() != null && limit.getContactlessFloorLimit().length() > 0) {
                        long intFloorLimit = Long.parseLong(limit.getContactlessFloorLimit(), 16);
                        floorLimit = String.valueOf(intFloorLimit);
                    }
                }
            }
        }
        return floorLimit;
    }

    /**
     * A match needs the exact concatenation, e.g. RID "A1" with extension "B2" matches only
     * "A1B2". Entries of any other type with the same identifier are skipped, and the first
     * CONTACT match is kept.
     */
    private AppId getApplicationIdentifier(List<AppId> ids, String applicationId) {
        AppId appId = null;
        for (AppId appIdElement : ids) {
            if (appIdElement != null) {
                String rid = appIdElement.getRegisteredAppProviderId();
                String index = appIdElement.getProprietaryAppIdExtension();
                if (rid != null && index != null) {
                    if (applicationId.equals(rid + index)) {
                        if (appIdElement.getType() == AppIdType.CONTACT) {
                            appId = appIdElement;
                            break;
                        }
                    }
                }
            }
        }
        return appId;
    }

}
