/*
 * Mutable holder of an application's amount limits: the builder fills the limit values once, and
 * the block number is set later through setId. Boolean and Long wrappers let a getter return null
 * for an entry never set, which tells an absent entry apart from false or 0; callers must check
 * for null before unboxing, since unboxing null throws NullPointerException.
 */
package ru.fenvavo.util.spirelib.firmware.data.contactless;

/**
 * Amount limits of one contactless application, in minor units. Unset entries stay null and are
 * left out of the file. The id is the block number assigned when the file is written.
 */
public class AmountLimit {

    /**
     * Starts at 0 and is not taken from the builder; only setId changes it.
     */
    private int id;
    /**
     * Wrapper type gives three states: true, false, or null when never set.
     */
    private Boolean allowMobileDevices;
    private Boolean allowCards;
    private Boolean allowSale;
    private Boolean allowCash;
    private Boolean allowCashback;
    private Boolean allowRefund;
    /**
     * Long rather than long so that 0 remains a real limit: after floorLimit(0), getFloorLimit
     * returns 0, while an unset floor limit returns null.
     */
    private Long floorLimit;
    private Long transactionLimit;
    private Long cvmRequiredLimit;
    private Long onDeviceCvmTransactionLimit;
    private Long terminalFloorLimit;

    /**
     * Values are copied from the builder here, so builder changes after build do not reach this
     * object.
     */
    private AmountLimit(Builder builder) {
        allowRefund = builder.allowRefund;
        allowSale = builder.allowSale;
        floorLimit = builder.floorLimit;
        transactionLimit = builder.transactionLimit;
        cvmRequiredLimit = builder.cvmRequiredLimit;
        onDeviceCvmTransactionLimit = builder.onDeviceCvmTransactionLimit;
        terminalFloorLimit = builder.terminalFloorLimit;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Boolean getAllowMobileDevices() {
        return allowMobileDevices;
    }

    public Boolean getAllowCards() {
        return allowCards;
    }

    public Boolean getAllowSale() {
        return allowSale;
    }

    public Boolean getAllowCash() {
        return allowCash;
    }

    public Boolean getAllowCashback() {
        return allowCashback;
    }

    public Boolean getAllowRefund() {
        return allowRefund;
    }

    public Long getFloorLimit() {
        return floorLimit;
    }

    public Long getTransactionLimit() {
        return transactionLimit;
    }

    public Long getCvmRequiredLimit() {
        return cvmRequiredLimit;
    }

    public Long getOnDeviceCvmTransactionLimit() {
        return onDeviceCvmTransactionLimit;
    }

    public Long getTerminalFloorLimit() {
        return terminalFloorLimit;
    }

    /**
     * Holds plain fields with no synchronisation; each setter returns the same builder so calls
     * can be chained.
     */
    public static final class Builder {
        private Boolean allowRefund;
        private Boolean allowSale;
        private Long floorLimit;
        private Long transactionLimit;
        private Long cvmRequiredLimit;
        private Long onDeviceCvmTransactionLimit;
        private Long terminalFloorLimit;

        /**
         * Boxes the primitive argument, so once called this entry can no longer be null; a second
         * call replaces the first value.
         */
        public Builder floorLimit(long floorLimit) {
            this.floorLimit = floorLimit;
            return this;
        }

        public Builder transactionLimit(long transactionLimit) {
            this.transactionLimit = transactionLimit;
            return this;
        }

        public Builder cvmRequiredLimit(long cvmRequiredLimit) {
            this.cvmRequiredLimit = cvmRequiredLimit;
            return this;
        }

        public Builder onDeviceCvmTransactionLimit(long onDeviceCvmTransactionLimit) {
            this.onDeviceCvmTransactionLimit = onDeviceCvmTransactionLimit;
            return this;
        }

        public Builder terminalFloorLimit(long terminalFloorLimit) {
            this.terminalFloorLimit = terminalFloorLimit;
            return this;
        }

        public Builder allowRefund(boolean allowRefund) {
            this.allowRefund = allowRefund;
            return this;
        }

        public Builder allowSale(boolean allowSale) {
            this.allowSale = allowSale;
            return this;
        }

        /**
         * Each call creates a new object from the builder's current values, so two calls give two
         * independent limit sets.
         */
        public AmountLimit build() {
            return new AmountLimit(this);
        }
    }
}
