package ru.fenvavo.util.spirelib.firmware.icc;

/**
 * Entry names of an application block in iccapp.cfg.
 */
public enum IccApplicationVarible {
    APP_HEADER("APP_"),
    APP_NAME("Name="),
    APP_PARTIAL_PATCH("PartialMatch=");

    private final String header;

    IccApplicationVarible(String header) {
        this.header = header;
    }

    public String getHeader() {
        return header;
    }
}
