package com.renmelio.interfaces.roam.tlv;

/**
 * Tags of the contactless AID TLV data and the form each value must have (whole bytes of hex).
 */
public enum TagTlvData {
    TERMINAL_RISK_MANAGEMENT_DATA("9F1D", "^([0-9A-Fa-f]{2}){1,8}$"),
    TERMINAL_CAPABILITIES("9F33", "^[0-9A-Fa-f]{6}$"),
    TAC_DEFAULT("DF8120", "^[0-9A-Fa-f]{10}$"),
    TAC_DENIAL("DF8121", "^[0-9A-Fa-f]{10}$"),
    TAC_ONLINE("DF8122", "^[0-9A-Fa-f]{10}$"),
    DF07("DF07", "^[0-9A-Fa-f]{8}$"),
    DF08("DF08", "^[0-9A-Fa-f]{2}$"),
    DF09("DF09", "^[0-9A-Fa-f]{2}$");

    private final String tag;
    private final String regularExpression;

    TagTlvData(String tag, String regularExpression) {
        this.tag = tag;
        this.regularExpression = regularExpression;
    }

    public String getTag() {
        return tag;
    }

    public String getRegularExpression() {
        return regularExpression;
    }
}
