/*
 * Three plain constants, UNKNOWN, SAVE and UPDATE, with no attached behaviour.
 */
package com.renmelio.acquiring.core.enums;

public enum SertStatus {
 UNKNOWN, SAVE, UPDATE;
}
