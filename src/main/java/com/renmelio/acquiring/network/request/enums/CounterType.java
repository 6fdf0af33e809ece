package com.renmelio.acquiring.network.request.enums;

/**
 * Names three counter kinds as enum constants, with no fields or behaviour.
 */
public enum CounterType {
    TRANSACTION_NUMBER,
    OPERATIONAL_DAY_NUMBER,
    LAST_SUCCESSFUL_TRANSACTION_NUMBER
}
