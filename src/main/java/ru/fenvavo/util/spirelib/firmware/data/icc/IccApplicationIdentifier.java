/*
 * Holds one chip application entry, set once through Builder: rid and index come from the
 * builder's setters, and the private constructor copies all three fields.
 */
package ru.fenvavo.util.spirelib.firmware.data.icc;

/**
 * One chip application: RID and proprietary extension. With no payment system name the name is
 * looked up from the AID.
 */
public class IccApplicationIdentifier {

    private final String rid;
    private final String index;
    private final String paymentSystemName;

    private IccApplicationIdentifier(Builder builder) {
        rid = builder.rid;
        index = builder.index;
        paymentSystemName = builder.paymentSystemName;
    }

    public String getRid() {
        return rid;
    }

    public String getIndex() {
        return index;
    }

    public String getPaymentSystemName() {
        return paymentSystemName;
    }

    public static final class Builder {
        private String rid;
        private String index;
        /**
         * No builder method assigns this, so it stays null and getPaymentSystemName returns null
         * for every object built here.
         */
        private String paymentSystemName;

        public Builder rid(String rid) {
            this.rid = rid;
            return this;
        }

        public Builder index(String index) {
            this.index = index;
            return this;
        }

        public IccApplicationIdentifier build() {
            return new IccApplicationIdentifier(this);
        }
    }
}
