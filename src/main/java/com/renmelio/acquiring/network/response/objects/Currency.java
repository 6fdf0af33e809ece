/*
 * Holds the code, exponent, full name and short name of a currency, each from an optional
 * attribute, and lets callers overwrite any of them through setters.
 */
package com.renmelio.acquiring.network.response.objects;

import org.simpleframework.xml.Attribute;

/**
 * Currency of the terminal, read from the attributes of the Valuta element.
 */
public class Currency {

    @Attribute(name = "code", required = false)
    private String code;
    @Attribute(name = "exp", required = false)
    private Integer exponent;
    @Attribute(name = "nm", required = false)
    private String name;
    @Attribute(name = "snm", required = false)
    private String shortName;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getExponent() {
        return exponent;
    }

    /**
     * Takes a primitive int, so this setter can't restore null, while getExponent returns null
     * when the exp attribute was missing.
     */
    public void setExponent(int exponent) {
        this.exponent = exponent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
