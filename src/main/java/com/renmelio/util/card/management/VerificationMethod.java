/*
 * Cardholder verification method, either PIN or signature, or UNDEFINED.
 */
package com.renmelio.util.card.management;

public enum VerificationMethod {
    UNDEFINED,
    PIN,
    SIGN
}
