package com.renmelio.acquiring.network.request.enums;

/**
 * Selects which device details VersionRequestDataCollector fills in; each constant sets one field.
 */
public enum VersionDataType {
    PHONE_MODEL,
    APPLICATION_VERSION,
    OS_VERSION,
    OS,
    PHONE_INFO,
    APPLICATION_NAME,
}
