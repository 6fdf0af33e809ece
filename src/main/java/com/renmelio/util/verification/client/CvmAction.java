package com.renmelio.util.verification.client;

/**
 * Действие с участием клиента после операции
 */
public enum CvmAction {
    PIN_ENTERED,
    SIGN_NEEDED,
    NOTHING
}
