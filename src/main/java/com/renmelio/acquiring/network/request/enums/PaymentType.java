package com.renmelio.acquiring.network.request.enums;

/**
 * Тип проведения операции
 */
public enum PaymentType {
    CARD,
    CASH,
    /**
     * Value for an operation that is neither CARD nor CASH.
     */
    UNKNOWN
}
