/*
 * Five plain constants: DEFAULT, PAYMENT, CLOSE_DAY, CANCEL and RETURN.
 */
package com.renmelio.acquiring.core.enums;

public enum TypeTransaction {
DEFAULT, PAYMENT, CLOSE_DAY, CANCEL, RETURN;
}
