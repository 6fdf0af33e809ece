/*
 * Two plain constants, LOGIN_INFO and REGISTRATION_INFO, with no attached behaviour.
 */
package com.renmelio.acquiring.core.enums;

public enum RegAndLogInfo {
 LOGIN_INFO, REGISTRATION_INFO;
}
