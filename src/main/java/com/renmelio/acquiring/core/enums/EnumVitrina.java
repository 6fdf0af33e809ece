/*
 * Holds the same five constants as TypeTransaction, in the same order.
 */
package com.renmelio.acquiring.core.enums;

public enum EnumVitrina {
DEFAULT, PAYMENT, CLOSE_DAY, CANCEL, RETURN; 
}
