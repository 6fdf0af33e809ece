package ru.fenvavo.util.spirelib.firmware.data.contactless;

/**
 * Contactless payment system of an application and the number of its EMV contactless kernel.
 */
public enum ContactlessIdPaymentSystem {
    UNKNOWN(0),
    PAYPASS(2),
    PAYWAVE(3);

    private final int kernelId;

    ContactlessIdPaymentSystem(int kernelId) {
        this.kernelId = kernelId;
    }

    public int getKernelId() {
        return kernelId;
    }
}
