/*
 * Turns a kernel configuration object into text by appending one entry for each setting that has a
 * value to a StringBuilder the caller supplies. Each entry is a header taken from
 * KernelConfigurationVarible, then the value as StringBuilder.append renders it, then the
 * END_OF_THE_LINE marker from ServiceVarible. Settings are visited in the fixed order of the
 * blocks below, and any setting whose getter returns null is left out completely. The appender
 * keeps no state of its own, so one instance can be reused across calls; all output goes into the
 * builder that is passed in and then returned.
 */
package ru.fenvavo.util.spirelib.firmware.contactless.appender;

import ru.fenvavo.util.spirelib.firmware.ServiceVarible;
import ru.fenvavo.util.spirelib.firmware.contactless.KernelConfigurationVarible;
import ru.fenvavo.util.spirelib.firmware.data.contactless.KernelConfiguration;

/**
 * Generic over any KernelConfiguration subtype so callers can pass a subclass without casting;
 * only the getters called below are read, so data a subclass exposes through other members does
 * not reach the output.
 */
public class KernelConfigurationAppender<T extends KernelConfiguration> implements ContactlessAppender<T> {
    @Override
    public StringBuilder add(T source, StringBuilder returnBuilder) {
        // Both references are dereferenced inside, so this guard is the only protection against a
        // NullPointerException; it makes null input a silent no-op instead of an error.
        if (returnBuilder != null && source != null) {

                // Every block follows the same pattern. The null test is needed because
                // StringBuilder.append with a null reference writes the four characters "null",
                // which would put a bogus value under the header; skipping the whole block also
                // avoids a header with no value.
                if (source.getPriorityIndicator() != null) {
                    // Header, value, terminator must stay in this order for each entry, and the
                    // terminator separates this entry from the next one; dropping it would run two
                    // entries together on one line.
                    returnBuilder.append(KernelConfigurationVarible.PRIORITY_INDICATOR.getHeader());
                    returnBuilder.append(source.getPriorityIndicator());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                // Status-check flags follow the priority indicator. The output order is the order
                // of these blocks in the source, not the declaration order of the enum, so moving
                // a block changes the text that is produced.
                if (source.getPerformStatusCheck() != null) {
                    returnBuilder.append(KernelConfigurationVarible.PERFORM_STATUS_CHECK.getHeader());
                    returnBuilder.append(source.getPerformStatusCheck());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                // Written independently of the perform flag above: either one may appear without
                // the other, since each is tested only for null.
                if (source.getAllowStatusCheck() != null) {
                    returnBuilder.append(KernelConfigurationVarible.ALLOW_STATUS_CHECK.getHeader());
                    returnBuilder.append(source.getAllowStatusCheck());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                // Zero-amount settings form a run of three consecutive entries; any of them may be
                // missing while the others are still written.
                if (source.getPerformZeroAmountCheck() != null) {
                    returnBuilder.append(KernelConfigurationVarible.PERFORM_ZERO_AMOUNT_CHECK.getHeader());
                    returnBuilder.append(source.getPerformZeroAmountCheck());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                if (source.getAllowZeroAmount() != null) {
                    returnBuilder.append(KernelConfigurationVarible.ALLOW_ZERO_AMOUNT.getHeader());
                    returnBuilder.append(source.getAllowZeroAmount());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                // The value is written with no conversion or validation, so whatever string form
                // the getter's type produces is what appears after the header.
                if (source.getOnlineCryptogramOnZeroAmount() != null) {
                    returnBuilder.append(KernelConfigurationVarible.ONLINE_CRYPTOGRAM_ON_ZERO_AMOUNT.getHeader());
                    returnBuilder.append(source.getOnlineCryptogramOnZeroAmount());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                // The three limit-check flags are written back to back, each only when its getter
                // returns a non-null value.
                if (source.getPerformFloorLimitCheck() != null) {
                    returnBuilder.append(KernelConfigurationVarible.PERFORM_FLOOR_LIMIT_CHECK.getHeader());
                    returnBuilder.append(source.getPerformFloorLimitCheck());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                if (source.getPerformTransactionLimitCheck() != null) {
                    returnBuilder.append(KernelConfigurationVarible.PERFORM_TRANSACTION_LIMIT_CHECK.getHeader());
                    returnBuilder.append(source.getPerformTransactionLimitCheck());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                if (source.getPerformCvmRequiredLimitCheck() != null) {
                    returnBuilder.append(KernelConfigurationVarible.PERFORM_CVM_REQUIRED_LIMIT_CHECK.getHeader());
                    returnBuilder.append(source.getPerformCvmRequiredLimitCheck());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                // The supported flags for the two kernel modes are written separately; both, one
                // or neither may appear in the output.
                if (source.getEmvSupported() != null) {
                    returnBuilder.append(KernelConfigurationVarible.EMV_SUPPORTED.getHeader());
                    returnBuilder.append(source.getEmvSupported());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                if (source.getMsdSupported() != null) {
                    returnBuilder.append(KernelConfigurationVarible.MSD_SUPPORTED.getHeader());
                    returnBuilder.append(source.getMsdSupported());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                // Partial-match and on-device CVM settings come next, in that order, each as its
                // own entry.
                if (source.getAllowPartialMatch() != null) {
                    returnBuilder.append(KernelConfigurationVarible.ALLOW_PARTIAL_MATCH.getHeader());
                    returnBuilder.append(source.getAllowPartialMatch());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                if (source.getOnDeviceCvmSupported() != null) {
                    returnBuilder.append(KernelConfigurationVarible.ON_DEVICE_CVM_SUPPORTED.getHeader());
                    returnBuilder.append(source.getOnDeviceCvmSupported());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                // Visa-named settings are grouped here, followed by the Amex and MasterCard
                // processing flags below.
                if (source.getVisaTTQPresent() != null) {
                    returnBuilder.append(KernelConfigurationVarible.VISA_TTQ_PRESENT.getHeader());
                    returnBuilder.append(source.getVisaTTQPresent());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                if (source.getVisaPreProcessingRequired() != null) {
                    returnBuilder.append(KernelConfigurationVarible.VISA_PRE_PROCESSING_REQUIRED.getHeader());
                    returnBuilder.append(source.getVisaPreProcessingRequired());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                // The getter name carries a doubled "r" while the enum constant does not; the
                // entry written is keyed by the enum header, so the text is unaffected by the
                // getter's spelling.
                if (source.getAmexProcessingRrequired() != null) {
                    returnBuilder.append(KernelConfigurationVarible.AMEX_PROCESSING_REQUIRED.getHeader());
                    returnBuilder.append(source.getAmexProcessingRrequired());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                if (source.getMasterCardProcessingRequired() != null) {
                    returnBuilder.append(KernelConfigurationVarible.MASTERCARD_PROCESSING_REQUIRED.getHeader());
                    returnBuilder.append(source.getMasterCardProcessingRequired());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                // Reboot, cardholder-confirmation and LOA settings follow in the same
                // null-skipping pattern.
                if (source.getRebootAfterGPO() != null) {
                    returnBuilder.append(KernelConfigurationVarible.REBOOT_AFTER_GPO.getHeader());
                    returnBuilder.append(source.getRebootAfterGPO());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                if (source.getNoCardholderConfirmation() != null) {
                    returnBuilder.append(KernelConfigurationVarible.NO_CARDHOLDER_CONFIRMATION.getHeader());
                    returnBuilder.append(source.getNoCardholderConfirmation());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                if (source.getAllowLOA() != null) {
                    returnBuilder.append(KernelConfigurationVarible.ALLOW_LOA.getHeader());
                    returnBuilder.append(source.getAllowLOA());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                // Terminal capability values begin here; the general and no-CVM variants are
                // separate entries, and either may appear alone.
                if (source.getTerminalCapabilities() != null) {
                    returnBuilder.append(KernelConfigurationVarible.TERMINAL_CAPABILITIES.getHeader());
                    returnBuilder.append(source.getTerminalCapabilities());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                if (source.getTerminalCapabilitiesNoCvm() != null) {
                    returnBuilder.append(KernelConfigurationVarible.TERMINAL_CAPABILITIES_NO_CVM.getHeader());
                    returnBuilder.append(source.getTerminalCapabilitiesNoCvm());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                // The two MasterCard mag-stripe capability entries are written only when their own
                // getters return a value, regardless of the terminal capability entries above.
                if (source.getMasterCardMagStripeCvmCapability() != null) {
                    returnBuilder.append(KernelConfigurationVarible.MASTERCARD_MAG_STRIPE_CVM_CAPABILITY.getHeader());
                    returnBuilder.append(source.getMasterCardMagStripeCvmCapability());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                if (source.getMasterCardMagStripeNoCvmCapability() != null) {
                    returnBuilder.append(KernelConfigurationVarible.MASTERCARD_MAG_STRIPE_NO_CVM_CAPABILITY.getHeader());
                    returnBuilder.append(source.getMasterCardMagStripeNoCvmCapability());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                // Additional terminal capabilities comes after the MasterCard mag-stripe entries
                // rather than next to the other terminal capability entries, because output order
                // is the block order.
                if (source.getAdditionalTerminalCapabilities() != null) {
                    returnBuilder.append(KernelConfigurationVarible.ADDITIONAL_TERMINAL_CAPABILITIES.getHeader());
                    returnBuilder.append(source.getAdditionalTerminalCapabilities());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                // Version lists are appended as whatever the getter returns; if that is a
                // collection or array type, its own toString form is what lands in the output.
                if (source.getEmvApplicationVersionList() != null) {
                    returnBuilder.append(KernelConfigurationVarible.EMV_APPLICATION_VERSION_LIST.getHeader());
                    returnBuilder.append(source.getEmvApplicationVersionList());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                if (source.getMsdApplicationVersionList() != null) {
                    returnBuilder.append(KernelConfigurationVarible.MSD_APPLICATION_VERSION_LIST.getHeader());
                    returnBuilder.append(source.getMsdApplicationVersionList());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                // The base transaction qualifier and its cash, refund and cashback variants are
                // four independent entries; the variants do not fall back to the base value when
                // they are null.
                if (source.getTerminalTransactionQualifier() != null) {
                    returnBuilder.append(KernelConfigurationVarible.TERMINAL_TRANSACTION_QUALIFIER.getHeader());
                    returnBuilder.append(source.getTerminalTransactionQualifier());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                if (source.getTerminalTransactionQualifierCash() != null) {
                    returnBuilder.append(KernelConfigurationVarible.TERMINAL_TRANSACTION_QUALIFIER_CASH.getHeader());
                    returnBuilder.append(source.getTerminalTransactionQualifierCash());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                if (source.getTerminalTransactionQualifierRefund() != null) {
                    returnBuilder.append(KernelConfigurationVarible.TERMINAL_TRANSACTION_QUALIFIER_REFUND.getHeader());
                    returnBuilder.append(source.getTerminalTransactionQualifierRefund());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                if (source.getTerminalTransactionQualifierCashback() != null) {
                    returnBuilder.append(KernelConfigurationVarible.TERMINAL_TRANSACTION_QUALIFIER_CASHBACK.getHeader());
                    returnBuilder.append(source.getTerminalTransactionQualifierCashback());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                // The three action codes, online, default and denial, are written in that order,
                // each only when set.
                if (source.getTerminalActionCodeOnline() != null) {
                    returnBuilder.append(KernelConfigurationVarible.TERMINAL_ACTION_CODE_ONLINE.getHeader());
                    returnBuilder.append(source.getTerminalActionCodeOnline());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                if (source.getTerminalActionCodeDefault() != null) {
                    returnBuilder.append(KernelConfigurationVarible.TERMINAL_ACTION_CODE_DEFAULT.getHeader());
                    returnBuilder.append(source.getTerminalActionCodeDefault());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                if (source.getTerminalActionCodeDenial() != null) {
                    returnBuilder.append(KernelConfigurationVarible.TERMINAL_ACTION_CODE_DENIAL.getHeader());
                    returnBuilder.append(source.getTerminalActionCodeDenial());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                // Additional tags are written as one entry under a single header, not split into
                // one entry per tag.
                if (source.getAdditionalTags() != null) {
                    returnBuilder.append(KernelConfigurationVarible.ADDITIONAL_TAGS.getHeader());
                    returnBuilder.append(source.getAdditionalTags());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                // The three default DOL values follow, T, then D, then U, each as a separate
                // optional entry.
                if (source.getDefaultTDOL() != null) {
                    returnBuilder.append(KernelConfigurationVarible.DEFAULT_TDOL.getHeader());
                    returnBuilder.append(source.getDefaultTDOL());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                if (source.getDefaultDDOL() != null) {
                    returnBuilder.append(KernelConfigurationVarible.DEFAULT_DDOL.getHeader());
                    returnBuilder.append(source.getDefaultDDOL());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                if (source.getDefaultUDOL() != null) {
                    returnBuilder.append(KernelConfigurationVarible.DEFAULT_UDOL.getHeader());
                    returnBuilder.append(source.getDefaultUDOL());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                // ExpressPay settings close the output. This last block also ends with the
                // end-of-line marker, so non-empty output always ends with a terminator.
                if (source.getExpressPayTerminalCapabilities() != null) {
                    returnBuilder.append(KernelConfigurationVarible.EXPRESS_PAY_TERMINAL_CAPABILITIES.getHeader());
                    returnBuilder.append(source.getExpressPayTerminalCapabilities());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                if (source.getExpressPayRandomNumberScope() != null) {
                    returnBuilder.append(KernelConfigurationVarible.EXPRESS_PAY_RANDOM_NUMBER_SCOPE.getHeader());
                    returnBuilder.append(source.getExpressPayRandomNumberScope());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }

                if (source.getExpressPayTerminalTransactionCapabilities() != null) {
                    returnBuilder.append(KernelConfigurationVarible.EXPRESS_PAY_TERMINAL_TRANSACTION_CAPABILITIES.getHeader());
                    returnBuilder.append(source.getExpressPayTerminalTransactionCapabilities());
                    returnBuilder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                }
        }
        // Returned even when the guard skipped all appends, so the caller always gets back exactly
        // the reference it passed in.
        return returnBuilder;
    }
}
