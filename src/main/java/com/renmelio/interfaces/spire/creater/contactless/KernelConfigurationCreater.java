/*
 * Fills a contactless kernel configuration builder for one AppId. Common checks and capabilities
 * are set for every application; PAYPASS adds Mastercard processing, a 9F1D TLV and its DDOL,
 * while PAYWAVE adds the Visa pre-processing flags, its DDOL and the TTQ values. Terminal
 * capabilities come from the refund or payment field by transaction type, and a no-CVM copy is
 * derived from them. Action codes fall back to fixed values when the AppId leaves them null.
 */
package com.renmelio.interfaces.spire.creater.contactless;

import com.renmelio.acquiring.core.enums.TypeTransaction;
import com.renmelio.acquiring.network.response.enums.ContactlessType;
import com.renmelio.acquiring.network.response.objects.AppId;

import java.util.HashMap;
import java.util.Map;

import ru.fenvavo.util.spirelib.firmware.data.contactless.ContactlessIdPaymentSystem;
import ru.fenvavo.util.spirelib.firmware.data.contactless.KernelConfiguration;
import ru.fenvavo.utils.emv.taglib.utils.TagUtils;

public class KernelConfigurationCreater {

    public KernelConfiguration.Builder addKernelConfiguration(KernelConfiguration.Builder builder,
                                                              AppId appId, ContactlessType contactlessType,
                                                              ContactlessIdPaymentSystem system,
                                                              TypeTransaction typeTransaction) {
        // With a null builder or null appId nothing is set and the builder is returned as given.
        if (builder != null && appId != null) {
            // The zero-amount and limit checks are switched on regardless of the payment system,
            // including UNKNOWN.
            builder.performZeroAmountCheck(true);
            builder.allowZeroAmount(true);
            builder.performFloorLimitCheck(true);
            builder.performTransactionLimitCheck(true);
            builder.performCvmRequiredLimitCheck(true);
            boolean emv = true;
            boolean msd = false;
            // Without a contactless type, EMV stays enabled and MSD disabled.
            if (contactlessType != null) {
                emv = contactlessType.isEmv();
            }
            if (contactlessType != null) {
                msd = contactlessType.isMsd();
            }
            builder.emvSupported(emv);
            builder.msdSupported(msd);
            builder.allowPartialMatch(true);
            builder.onDeviceCvmSupported(true);
            // Для PayPass включаем поддержку мастер-карта процессинга
            if (system == ContactlessIdPaymentSystem.PAYPASS) {
                builder.masterCardProcessingRequired(true);
                String tlv = build9f1dTlv(appId.getTlv(), appId.getTerminalRiskManagementData());
                // Additional tags are set only when a 9F1D value was found in the AppId's TLV or
                // its risk management data.
                if (tlv != null) {
                    builder.additionalTags(tlv);
                }
                builder.defaultDDOL("9F37049F47018F019F3201");
            }
            else if (system == ContactlessIdPaymentSystem.PAYWAVE) {
                // Для PayWave включаем поддержку Visa pre-processing
                builder.visaPreProcessingRequired(true);
                builder.visaTTQPresent(true);
                builder.rebootAfterGPO(true);
                builder.defaultDDOL("9F37049F4701");
                // TTQ fields that are null or empty are left unset on the builder.
                builder = addTerminalTransactionQualifier(builder, appId);
            }
            // Возможности терминала берутся из AppId: для операций, отличных от платежа,
            // используются возможности для возврата
            String terminalCapabilities = null;
            // Any non-PAYMENT type takes the refund capabilities; a null type is treated as a
            // payment.
            if (typeTransaction != null && typeTransaction != TypeTransaction.PAYMENT) {
                terminalCapabilities = appId.getTerminalCapabilitiesForRefund();
            }
            else {
                terminalCapabilities = appId.getTerminalCapabilities();
            }
            // Возможности терминала из настроечной секции - это бит-мапа (3 байта)
            if (terminalCapabilities != null) {
                builder.terminalCapabilities(terminalCapabilities);
                builder.terminalCapabilitiesNoCvm(mutationNoCvmTerminalCapabilities(terminalCapabilities));
            }
            builder.additionalTerminalCapabilities("6000002001");
            builder.emvApplicationVersionList(appId.getLowestSupportedICCAppVersion());
            builder.msdApplicationVersionList(appId.getTerminalAppVersion());
            // Each action code falls back to a fixed value only when the AppId field is null; an
            // empty string is passed through.
            String mcTAG = getTerminalActionCodeOnline(appId);
            builder.terminalActionCodeOnline(mcTAG);
            mcTAG = getTerminalActionCodeDefault(appId);
            builder.terminalActionCodeDefault(mcTAG);
            mcTAG = getTerminalActionCodeDenial(appId);
            builder.terminalActionCodeDenial(mcTAG);
            builder.additionalTerminalCapabilities("6000002001");
            builder.defaultTDOL("9F0802");
            builder.defaultUDOL("9F6A04");
            builder.priorityIndicator(appId.getPriorityIndex());
        }
        return builder;
    }

    // Переносит непустые TTQ для разных типов операций из AppId
    private KernelConfiguration.Builder addTerminalTransactionQualifier(KernelConfiguration.Builder builder,
                                                                        AppId appId) {
        if (appId.getTerminalTransactionQualifier() != null) {
            if (appId.getTerminalTransactionQualifier().length() > 0) {
                builder.terminalTransactionQualifier(appId.getTerminalTransactionQualifier());
            }
        }
        if (appId.getTerminalTransactionQualifierRefund() != null) {
            if (appId.getTerminalTransactionQualifierRefund().length() > 0) {
                builder.terminalTransactionQualifierRefund(appId.getTerminalTransactionQualifierRefund());
            }
        }
        if (appId.getTerminalTransactionQualifierCashback() != null) {
            if (appId.getTerminalTransactionQualifierCashback().length() > 0) {
                builder.terminalTransactionQualifierCashback(appId.getTerminalTransactionQualifierCashback());
            }
        }
        if (appId.getTerminalTransactionQualifierCash() != null) {
            if (appId.getTerminalTransactionQualifierCash().length() > 0) {
                builder.terminalTransactionQualifierCash(appId.getTerminalTransactionQualifierCash());
            }
        }
        return builder;
    }

    // Берёт тэг 9F1D из TLV приложения; явно заданные данные управления рисками
    // имеют приоритет. Результат - TLV с одним тэгом 9F1D
    private String build9f1dTlv(String tlv, String tag9f3d) {
        String result = null;
        String tag9f1d = null;
        try {
            // A null or unparsable TLV throws here, is caught and printed, and leaves tag9f1d
            // null, so only the explicit value can still supply the tag.
            Map<?, ?> tags = TagUtils.parseTags(tlv.toUpperCase());
            tag9f1d = (String) tags.get("9F1D");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // The explicit value replaces the parsed one even when parsing succeeded.
        if (tag9f3d != null) {
            tag9f1d = tag9f3d;
        }
        if (tag9f1d != null) {
            try {
                Map<String, String> t = new HashMap<>();
                t.put("9F1D", tag9f1d);
                // If building the TLV fails, the error is printed and null is returned.
                result = TagUtils.buildTLV(t);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * These three fallbacks are the same fixed values ApplicationAndTransactionIccData uses for
     * its contact action codes.
     */
    private String getTerminalActionCodeOnline(AppId appId) {
        String TC_ON =  "FC501C8800";
        if (appId.getTacOnline() != null) {
            TC_ON = appId.getTacOnline();
        }
        return TC_ON;
    }

    /*
    Указывает условия, при которых транзакция не может быть выполнена и её
    нужно отклонить.
     */
    private String getTerminalActionCodeDenial(AppId appId) {
        String DC_ON = "0000800000";
        if (appId.getTacDenial() != null) {
            DC_ON = appId.getTacDenial();
        }
        return DC_ON;
    }

    private String getTerminalActionCodeDefault(AppId appId) {
        String DF_ON = "FC501C8800";
        if (appId.getTacDefault() != null) {
            DF_ON = appId.getTacDefault();
        }
        return DF_ON;
    }

    // Для режима без CVM второй байт возможностей терминала заменяется на 08
    private String mutationNoCvmTerminalCapabilities(String terminal) {
        String keys = terminal;
        if (keys != null) {
            // Only a string of exactly six hex characters is changed, e.g. "E0F8C8" becomes
            // "E008C8"; any other length is returned as is.
            if (keys.length() == 6) {
                StringBuilder builder = new StringBuilder(keys);
                builder.replace(2, 4, "08");
                keys = builder.toString();
            }
        }
        return keys;
    }

}
