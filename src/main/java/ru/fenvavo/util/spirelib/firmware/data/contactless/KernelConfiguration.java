/*
 * Mutable holder of one application's kernel settings, filled once through its Builder and later
 * given a block number through setId. Flags are Boolean and the other entries String, so a getter
 * returns null for any entry never set, which is how an absent entry is told apart from false. The
 * fields follow the header order of KernelConfigurationVarible, which helps when adding an entry
 * to both. Callers unboxing a flag must check for null first, because unboxing null throws
 * NullPointerException.
 */
package ru.fenvavo.util.spirelib.firmware.data.contactless;

/**
 * Kernel settings of one contactless application. Unset entries stay null and are left out of
 * the file. The id is the block number assigned when the file is written.
 */
public class KernelConfiguration {

    /**
     * Block number; 0 until setId is called, because neither the builder nor the constructor sets
     * it.
     */
    private int id;
    /**
     * Held as a String rather than a number, so the text passed to the builder is kept unchanged,
     * leading zeros included.
     */
    private String priorityIndicator;
    /**
     * Flags from here through allowLOA use the Boolean wrapper, giving three states: true, false,
     * or null when never set.
     */
    private Boolean performStatusCheck;
    private Boolean allowStatusCheck;
    private Boolean performZeroAmountCheck;
    private Boolean allowZeroAmount;
    private Boolean onlineCryptogramOnZeroAmount;
    private Boolean performFloorLimitCheck;
    private Boolean performTransactionLimitCheck;
    private Boolean performCvmRequiredLimitCheck;
    private Boolean emvSupported;
    private Boolean msdSupported;
    private Boolean allowPartialMatch;
    private Boolean onDeviceCvmSupported;
    private Boolean visaTTQPresent;
    private Boolean visaPreProcessingRequired;
    private Boolean amexProcessingRrequired;
    private Boolean masterCardProcessingRequired;
    private Boolean rebootAfterGPO;
    private Boolean noCardholderConfirmation;
    private Boolean allowLOA;
    /**
     * Entries from here to the end are text; no length, case or character checks are made on any
     * of them.
     */
    private String terminalCapabilities;
    private String terminalCapabilitiesNoCvm;
    private String masterCardMagStripeCvmCapability;
    private String masterCardMagStripeNoCvmCapability;
    private String additionalTerminalCapabilities;
    private String emvApplicationVersionList;
    private String msdApplicationVersionList;
    private String terminalTransactionQualifier;
    private String terminalTransactionQualifierCash;
    private String terminalTransactionQualifierRefund;
    private String terminalTransactionQualifierCashback;
    private String terminalActionCodeOnline;
    private String terminalActionCodeDefault;
    private String terminalActionCodeDenial;
    private String additionalTags;
    private String defaultTDOL;
    private String defaultDDOL;
    private String defaultUDOL;
    private String expressPayTerminalCapabilities;
    private String expressPayRandomNumberScope;
    private String expressPayTerminalTransactionCapabilities;

    /**
     * Copies each builder value at construction, so changing the builder afterwards leaves this
     * object as it was; the assignment order has no effect because no value depends on another.
     */
    private KernelConfiguration(Builder builder) {
        performZeroAmountCheck = builder.performZeroAmountCheck;
        allowZeroAmount = builder.allowZeroAmount;
        performFloorLimitCheck = builder.performFloorLimitCheck;
        performTransactionLimitCheck = builder.performTransactionLimitCheck;
        performCvmRequiredLimitCheck = builder.performCvmRequiredLimitCheck;
        emvSupported = builder.emvSupported;
        msdSupported = builder.msdSupported;
        allowPartialMatch = builder.allowPartialMatch;
        onDeviceCvmSupported = builder.onDeviceCvmSupported;
        masterCardProcessingRequired = builder.masterCardProcessingRequired;
        visaPreProcessingRequired = builder.visaPreProcessingRequired;
        visaTTQPresent = builder.visaTTQPresent;
        rebootAfterGPO = builder.rebootAfterGPO;
        additionalTags = builder.additionalTags;
        defaultDDOL = builder.defaultDDOL;
        defaultTDOL = builder.defaultTDOL;
        defaultUDOL = builder.defaultUDOL;
        terminalTransactionQualifier = builder.terminalTransactionQualifier;
        terminalTransactionQualifierRefund = builder.terminalTransactionQualifierRefund;
        terminalTransactionQualifierCashback = builder.terminalTransactionQualifierCashback;
        terminalTransactionQualifierCash = builder.terminalTransactionQualifierCash;
        terminalCapabilities = builder.terminalCapabilities;
        terminalCapabilitiesNoCvm = builder.terminalCapabilitiesNoCvm;
        additionalTerminalCapabilities = builder.additionalTerminalCapabilities;
        emvApplicationVersionList = builder.emvApplicationVersionList;
        msdApplicationVersionList = builder.msdApplicationVersionList;
        terminalActionCodeOnline = builder.terminalActionCodeOnline;
        terminalActionCodeDefault = builder.terminalActionCodeDefault;
        terminalActionCodeDenial = builder.terminalActionCodeDenial;
        priorityIndicator = builder.priorityIndicator;
    }

    public int getId() {
        return id;
    }

    /**
     * May be called any number of times and the last call wins; since ContactLessDto holds this
     * object by reference, the new id is visible there too.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getPriorityIndicator() {
        return priorityIndicator;
    }

    /**
     * Like every Boolean getter here, returns the stored wrapper directly; assigning a null result
     * to a boolean throws NullPointerException, so test first, e.g.
     * Boolean.TRUE.equals(getPerformStatusCheck()) is false for both false and null.
     */
    public Boolean getPerformStatusCheck() {
        return performStatusCheck;
    }

    public Boolean getAllowStatusCheck() {
        return allowStatusCheck;
    }

    public Boolean getPerformZeroAmountCheck() {
        return performZeroAmountCheck;
    }

    public Boolean getAllowZeroAmount() {
        return allowZeroAmount;
    }

    public Boolean getOnlineCryptogramOnZeroAmount() {
        return onlineCryptogramOnZeroAmount;
    }

    public Boolean getPerformFloorLimitCheck() {
        return performFloorLimitCheck;
    }

    public Boolean getPerformTransactionLimitCheck() {
        return performTransactionLimitCheck;
    }

    public Boolean getPerformCvmRequiredLimitCheck() {
        return performCvmRequiredLimitCheck;
    }

    public Boolean getEmvSupported() {
        return emvSupported;
    }

    public Boolean getMsdSupported() {
        return msdSupported;
    }

    public Boolean getAllowPartialMatch() {
        return allowPartialMatch;
    }

    public Boolean getOnDeviceCvmSupported() {
        return onDeviceCvmSupported;
    }

    public Boolean getVisaTTQPresent() {
        return visaTTQPresent;
    }

    public Boolean getVisaPreProcessingRequired() {
        return visaPreProcessingRequired;
    }

    public Boolean getAmexProcessingRrequired() {
        return amexProcessingRrequired;
    }

    public Boolean getMasterCardProcessingRequired() {
        return masterCardProcessingRequired;
    }

    public Boolean getRebootAfterGPO() {
        return rebootAfterGPO;
    }

    public Boolean getNoCardholderConfirmation() {
        return noCardholderConfirmation;
    }

    public Boolean getAllowLOA() {
        return allowLOA;
    }

    /**
     * String getters return the stored reference, or null when never set; Strings are immutable,
     * so a caller cannot alter the stored value through it.
     */
    public String getTerminalCapabilities() {
        return terminalCapabilities;
    }

    public String getTerminalCapabilitiesNoCvm() {
        return terminalCapabilitiesNoCvm;
    }

    public String getMasterCardMagStripeCvmCapability() {
        return masterCardMagStripeCvmCapability;
    }

    public String getMasterCardMagStripeNoCvmCapability() {
        return masterCardMagStripeNoCvmCapability;
    }

    public String getAdditionalTerminalCapabilities() {
        return additionalTerminalCapabilities;
    }

    public String getEmvApplicationVersionList() {
        return emvApplicationVersionList;
    }

    public String getMsdApplicationVersionList() {
        return msdApplicationVersionList;
    }

    public String getTerminalTransactionQualifier() {
        return terminalTransactionQualifier;
    }

    public String getTerminalTransactionQualifierCash() {
        return terminalTransactionQualifierCash;
    }

    public String getTerminalTransactionQualifierRefund() {
        return terminalTransactionQualifierRefund;
    }

    public String getTerminalTransactionQualifierCashback() {
        return terminalTransactionQualifierCashback;
    }

    public String getTerminalActionCodeOnline() {
        return terminalActionCodeOnline;
    }

    public String getTerminalActionCodeDefault() {
        return terminalActionCodeDefault;
    }

    public String getTerminalActionCodeDenial() {
        return terminalActionCodeDenial;
    }

    public String getAdditionalTags() {
        return additionalTags;
    }

    public String getDefaultTDOL() {
        return defaultTDOL;
    }

    public String getDefaultDDOL() {
        return defaultDDOL;
    }

    public String getDefaultUDOL() {
        return defaultUDOL;
    }

    public String getExpressPayTerminalCapabilities() {
        return expressPayTerminalCapabilities;
    }

    public String getExpressPayRandomNumberScope() {
        return expressPayRandomNumberScope;
    }

    public String getExpressPayTerminalTransactionCapabilities() {
        return expressPayTerminalTransactionCapabilities;
    }

    /**
     * Collects settings before build, in plain fields with no synchronisation; it can be reused,
     * each build taking a snapshot of the values set so far, and a setter called twice keeps only
     * the last value.
     */
    public static final class Builder {
        /**
         * Builder fields start as null, and build passes that null on unchanged for any setter
         * never called.
         */
        private Boolean performZeroAmountCheck;
        private Boolean allowZeroAmount;
        private Boolean performFloorLimitCheck;
        private Boolean performTransactionLimitCheck;
        private Boolean performCvmRequiredLimitCheck;
        private Boolean emvSupported;
        private Boolean msdSupported;
        private Boolean allowPartialMatch;
        private Boolean onDeviceCvmSupported;
        private Boolean masterCardProcessingRequired;
        private Boolean visaPreProcessingRequired;
        private Boolean visaTTQPresent;
        private Boolean rebootAfterGPO;
        private String additionalTags;
        private String defaultDDOL;
        private String defaultTDOL;
        private String defaultUDOL;
        private String terminalTransactionQualifier;
        private String terminalTransactionQualifierRefund;
        private String terminalTransactionQualifierCashback;
        private String terminalTransactionQualifierCash;
        private String terminalCapabilities;
        private String terminalCapabilitiesNoCvm;
        private String additionalTerminalCapabilities;
        private String emvApplicationVersionList;
        private String msdApplicationVersionList;
        private String terminalActionCodeOnline;
        private String terminalActionCodeDefault;
        private String terminalActionCodeDenial;
        private String priorityIndicator;

        /**
         * Takes a primitive boolean that is boxed on assignment, so after this call the built flag
         * is true or false, never null.
         */
        public Builder performZeroAmountCheck(boolean performZeroAmountCheck) {
            this.performZeroAmountCheck = performZeroAmountCheck;
            return this;
        }

        public Builder allowZeroAmount(boolean allowZeroAmount) {
            this.allowZeroAmount = allowZeroAmount;
            return this;
        }

        public Builder performFloorLimitCheck(boolean performFloorLimitCheck) {
            this.performFloorLimitCheck = performFloorLimitCheck;
            return this;
        }

        public Builder performTransactionLimitCheck(boolean performTransactionLimitCheck) {
            this.performTransactionLimitCheck = performTransactionLimitCheck;
            return this;
        }

        public Builder performCvmRequiredLimitCheck(boolean performCvmRequiredLimitCheck) {
            this.performCvmRequiredLimitCheck = performCvmRequiredLimitCheck;
            return this;
        }

        public Builder emvSupported(boolean emvSupported) {
            this.emvSupported = emvSupported;
            return this;
        }

        public Builder msdSupported(boolean msdSupported) {
            this.msdSupported = msdSupported;
            return this;
        }

        public Builder allowPartialMatch(boolean allowPartialMatch) {
            this.allowPartialMatch = allowPartialMatch;
            return this;
        }

        public Builder onDeviceCvmSupported(boolean onDeviceCvmSupported) {
            this.onDeviceCvmSupported = onDeviceCvmSupported;
            return this;
        }

        public Builder masterCardProcessingRequired(boolean masterCardProcessingRequired) {
            this.masterCardProcessingRequired = masterCardProcessingRequired;
            return this;
        }

        public Builder visaPreProcessingRequired(boolean visaPreProcessingRequired) {
            this.visaPreProcessingRequired = visaPreProcessingRequired;
            return this;
        }

        public Builder visaTTQPresent(boolean visaTTQPresent) {
            this.visaTTQPresent = visaTTQPresent;
            return this;
        }

        public Builder rebootAfterGPO(boolean rebootAfterGPO) {
            this.rebootAfterGPO = rebootAfterGPO;
            return this;
        }

        /**
         * The string is stored as given: null is accepted and just leaves the entry unset, the
         * same as not calling this method.
         */
        public Builder additionalTags(String additionalTags) {
            this.additionalTags = additionalTags;
            return this;
        }

        /**
         * Each of the three DOL setters fills its own field; all are optional and independent of
         * one another.
         */
        public Builder defaultDDOL(String defaultDDOL) {
            this.defaultDDOL = defaultDDOL;
            return this;
        }

        public Builder defaultTDOL(String defaultTDOL) {
            this.defaultTDOL = defaultTDOL;
            return this;
        }

        public Builder defaultUDOL(String defaultUDOL) {
            this.defaultUDOL = defaultUDOL;
            return this;
        }

        /**
         * Each of the four qualifier setters fills a separate field, so setting the base qualifier
         * does not fill the cash, refund or cashback variants.
         */
        public Builder terminalTransactionQualifier(String terminalTransactionQualifier) {
            this.terminalTransactionQualifier = terminalTransactionQualifier;
            return this;
        }

        public Builder terminalTransactionQualifierRefund(String terminalTransactionQualifierRefund) {
            this.terminalTransactionQualifierRefund = terminalTransactionQualifierRefund;
            return this;
        }

        public Builder terminalTransactionQualifierCashback(String terminalTransactionQualifierCashback) {
            this.terminalTransactionQualifierCashback = terminalTransactionQualifierCashback;
            return this;
        }

        public Builder terminalTransactionQualifierCash(String terminalTransactionQualifierCash) {
            this.terminalTransactionQualifierCash = terminalTransactionQualifierCash;
            return this;
        }

        /**
         * No format or length check is made, so a malformed value reaches the built object
         * unchanged.
         */
        public Builder terminalCapabilities(String terminalCapabilities) {
            this.terminalCapabilities = terminalCapabilities;
            return this;
        }

        public Builder terminalCapabilitiesNoCvm(String terminalCapabilitiesNoCvm) {
            this.terminalCapabilitiesNoCvm = terminalCapabilitiesNoCvm;
            return this;
        }

        public Builder additionalTerminalCapabilities(String additionalTerminalCapabilities) {
            this.additionalTerminalCapabilities = additionalTerminalCapabilities;
            return this;
        }

        /**
         * The EMV and MSD version lists are separate fields; setting one does not fill the other.
         */
        public Builder emvApplicationVersionList(String emvApplicationVersionList) {
            this.emvApplicationVersionList = emvApplicationVersionList;
            return this;
        }

        public Builder msdApplicationVersionList(String msdApplicationVersionList) {
            this.msdApplicationVersionList = msdApplicationVersionList;
            return this;
        }

        /**
         * The three action code setters are independent; setting one leaves the others null unless
         * they are set too.
         */
        public Builder terminalActionCodeOnline(String terminalActionCodeOnline) {
            this.terminalActionCodeOnline = terminalActionCodeOnline;
            return this;
        }

        public Builder terminalActionCodeDefault(String terminalActionCodeDefault) {
            this.terminalActionCodeDefault = terminalActionCodeDefault;
            return this;
        }

        public Builder terminalActionCodeDenial(String terminalActionCodeDenial) {
            this.terminalActionCodeDenial = terminalActionCodeDenial;
            return this;
        }

        /**
         * Accepts text, not a number; the value is copied into the built object exactly as passed.
         */
        public Builder priorityIndicator(String priorityIndicator) {
            this.priorityIndicator = priorityIndicator;
            return this;
        }

        /**
         * Creates a new object on each call; two calls with no setter in between give two distinct
         * objects with equal values, and later setter calls affect only objects built after them.
         */
        public KernelConfiguration build() {
            return new KernelConfiguration(this);
        }
    }
}
