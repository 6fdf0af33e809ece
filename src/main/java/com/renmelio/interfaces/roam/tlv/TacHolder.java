/*
 * Immutable holder: the three codes are fixed by the constructor and only read afterwards.
 */
package com.renmelio.interfaces.roam.tlv;

/**
 * The three terminal action codes of one AID.
 */
public class TacHolder {
    private final String tacDefault;
    private final String tacDenial;
    private final String tacOnline;

    /**
     * All three are strings stored as given, so the argument order (default, denial, online) must
     * be kept.
     */
    public TacHolder(String tacDefault, String tacDenial, String tacOnline) {
        this.tacDefault = tacDefault;
        this.tacDenial = tacDenial;
        this.tacOnline = tacOnline;
    }

    public String getTacDefault() {
        return tacDefault;
    }

    public String getTacDenial() {
        return tacDenial;
    }

    public String getTacOnline() {
        return tacOnline;
    }
}
