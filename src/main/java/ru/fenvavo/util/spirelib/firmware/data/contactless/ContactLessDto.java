/*
 * Groups one contactless application's RID, index and payment system with its amount limit,
 * dynamic limit and kernel configuration blocks, set once through the Builder. The block objects
 * are stored by reference and stay mutable, so a setId call on one of them is visible through this
 * object.
 */
package ru.fenvavo.util.spirelib.firmware.data.contactless;

/**
 * One contactless application with its payment system, limits and kernel settings.
 */
public class ContactLessDto {

    private final String rid;
    private final String index;
    /**
     * Its kernel id is 0 for UNKNOWN, 2 for PAYPASS and 3 for PAYWAVE; null when the builder was
     * not given one.
     */
    private final ContactlessIdPaymentSystem contactlessIdPaymentSystem;
    /**
     * If one block object is shared by two applications, both see whichever id was set on it last.
     */
    private final AmountLimit amountLimit;
    private final DynamicLimit dynamicLimit;
    private final KernelConfiguration kernelConfiguration;

    /**
     * Copies the builder's references, not the block objects themselves.
     */
    private ContactLessDto(Builder builder) {
        rid = builder.rid;
        index = builder.index;
        contactlessIdPaymentSystem = builder.contactlessIdPaymentSystem;
        amountLimit = builder.amountLimit;
        dynamicLimit = builder.dynamicLimit;
        kernelConfiguration = builder.kernelConfiguration;
    }

    public String getRid() {
        return rid;
    }

    public String getIndex() {
        return index;
    }

    public ContactlessIdPaymentSystem getContactlessIdPaymentSystem() {
        return contactlessIdPaymentSystem;
    }

    public AmountLimit getAmountLimit() {
        return amountLimit;
    }

    public DynamicLimit getDynamicLimit() {
        return dynamicLimit;
    }

    public KernelConfiguration getKernelConfiguration() {
        return kernelConfiguration;
    }

    /**
     * Every setter is optional and chainable; a part never set stays null, and build makes no
     * checks.
     */
    public static final class Builder {
        private String rid;
        private String index;
        private ContactlessIdPaymentSystem contactlessIdPaymentSystem;
        private AmountLimit amountLimit;
        private DynamicLimit dynamicLimit;
        private KernelConfiguration kernelConfiguration;

        public Builder setRid(String rid) {
            this.rid = rid;
            return this;
        }

        public Builder setIndex(String index) {
            this.index = index;
            return this;
        }

        public Builder setContactlessIdPaymentSystem(ContactlessIdPaymentSystem contactlessIdPaymentSystem) {
            this.contactlessIdPaymentSystem = contactlessIdPaymentSystem;
            return this;
        }

        public Builder setAmountLimit(AmountLimit amountLimit) {
            this.amountLimit = amountLimit;
            return this;
        }

        public Builder setDynamicLimit(DynamicLimit dynamicLimit) {
            this.dynamicLimit = dynamicLimit;
            return this;
        }

        public Builder setKernelConfiguration(KernelConfiguration kernelConfiguration) {
            this.kernelConfiguration = kernelConfiguration;
            return this;
        }

        public ContactLessDto build() {
            return new ContactLessDto(this);
        }
    }
}
