/*
 * Scanner screen identifier: unknown, first or second.
 */
package com.renmelio.acquiring.workflow.scaner.data;

public enum ScreenCode {
    UNKNOWN,
    FIRST,
    SECOND
}
