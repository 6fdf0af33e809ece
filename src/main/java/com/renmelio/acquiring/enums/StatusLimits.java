/*
 * Three status values; DEFAULT is declared first, so its ordinal is 0.
 */
package com.renmelio.acquiring.enums;

public enum StatusLimits {
    DEFAULT,
    RECONCILIATION,
    SAVE_FULL
}
