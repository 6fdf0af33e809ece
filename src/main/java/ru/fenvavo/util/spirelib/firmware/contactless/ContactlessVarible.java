/*
 * Supplies a prefix and the three block names of contactless.cfg, one name each for the
 * DynamicLimit, AmountLimit and KernelConfiguration parts of a ContactLessDto.
 */
package ru.fenvavo.util.spirelib.firmware.contactless;

/**
 * Section names of contactless.cfg.
 */
public enum ContactlessVarible {
    /**
     * Unlike the other three, this value ends in an underscore and names no block on its own.
     */
    CTL_("CTL_"),
    CTL_DYNAMIC_LIMIT("DynamicLimit"),
    CTL_AMOUNT_LIMIT("AmountLimit"),
    CTL_KERNEL_CONFIGURATION("KernelConfiguration");

    private final String header;

    ContactlessVarible(String header) {
        this.header = header;
    }

    public String getHeader() {
        return header;
    }
}
