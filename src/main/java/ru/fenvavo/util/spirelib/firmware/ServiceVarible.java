package ru.fenvavo.util.spirelib.firmware;

/**
 * Separators of the configuration files: line end, blank-line terminator, "name=value" sign and
 * the underscore inside keys.
 */
public enum ServiceVarible {
    ENTER("\r\n"),
    END_OF_THE_LINE("\r\n"),
    EQUALITY("="),
    EASY_EQUALITY("="),
    UNDER_SCORE("_");

    private final String serviceValue;

    ServiceVarible(String serviceValue) {
        this.serviceValue = serviceValue;
    }

    public String getServiceValue() {
        return serviceValue;
    }
}
