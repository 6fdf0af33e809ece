package ru.fenvavo.util.spirelib.enums;

/**
 * Selects which part of the contactless configuration file a pass writes.
 */
public enum FirmwareKernelConfigurationType {
    DYNAMIC_LIMIT_TYPE,
    AMOUNT_LIMIT_TYPE,
    KERNEL_CONFIGURATION_TYPE,
    KERNEL_CONFIGURATION_TYPE_ID,
    AMOUNT_LIMIT_TYPE_ID,
    DYNAMIC_LIMIT_TYPE_ID
}
