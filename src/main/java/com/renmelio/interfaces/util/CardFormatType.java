package com.renmelio.interfaces.util;

/**
 * Платёжная система карты; code - имя, под которым тип хранится в "TypeCard"
 */
public enum CardFormatType {
    DEFAULT(""),
    AMEX("AMEX"),
    VISA("VISA"),
    MASTER_CARD("MASTERCARD"),
    CHINA_UNION_PAY("CHUP"),
    MAESTRO("MAESTRO"),
    TCARD("TCARD"),
    UZCARD("UZCARD"),
    BELCARD("BELCARD"),
    MIR("MIR");

    private final String code;

    CardFormatType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
