/*
 * Exposes three fixed command words, begin, end and reset, through instance getters. Every
 * instance returns the same constants.
 */
package com.renmelio.acquiring.data;

public class FchCash {

    private static final String BEGIN = "begin";
    private static final String END = "end";
    private static final String RESET = "reset";

    public FchCash() {
    }

    public String getBegin() {
        return BEGIN;
    }

    public String getEnd() {
        return END;
    }

    public String getReset() {
        return RESET;
    }
}
