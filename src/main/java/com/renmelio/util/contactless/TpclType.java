package com.renmelio.util.contactless;

/**
 * Бесконтактные режимы, разрешённые текущему ридеру
 */
public enum TpclType {
    UNKNOWN,
    ALL,
    CHIP,
    MAGNETIC_STRIPE,
    NOT_ALLOWED
}
