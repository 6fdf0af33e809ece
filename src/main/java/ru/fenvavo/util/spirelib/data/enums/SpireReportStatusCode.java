/*
 * Maps two-character transaction progress status codes from the terminal to enum values and groups
 * them into WAITING_FOR_ACCEPT_REQUESTS and TERMINATION_REQUESTS. The two sets overlap on
 * CARD_ENTRY_ABORTED, PIN_ENTRY_ABORTED, PIN_ENTRY_TIMED_OUT and AMOUNT_CONFIRMATION_ABORTED. Code
 * that tests both sets gets a different outcome depending on which it tests first. UNKNOWN,
 * CARD_ENTRY_BYPASSED, LAST_PIN_ENTRY, AMOUNT_CONFIRMATION_BYPASSED and the DCC currency and
 * gratuity outcomes belong to neither set.
 */
package ru.fenvavo.util.spirelib.data.enums;

import java.util.EnumSet;

public enum SpireReportStatusCode {
    UNKNOWN(""),

    CARD_ENTRY_PROMPTED("A0"),
    SMARTCARD_INSERTED("A1"),
    SMARTCARD_REMOVE_PROMPTED("A2"),
    SMARTCARD_REMOVED("A3"),
    CARD_ENTRY_BYPASSED("A4"),
    CARD_ENTRY_TIMED_OUT("A5"),
    CARD_ENTRY_ABORTED("A6"),
    CARD_SWIPED("A7"),
    CARD_SWIPE_ERROR("A8"),
    CONTACTLESS_CARD_TAPPED("A9"),
    CONTACTLESS_CARD_TAP_ERROR("AA"),

    APPLICATION_SELECTION_STARTED("B0"),
    APPLICATION_SELECTION_COMPLETED("B1"),

    PIN_ENTRY_STARTED("C0"),
    PIN_ENTRY_COMPLETED("C1"),
    PIN_ENTRY_ABORTED("C2"),
    PIN_ENTRY_BYPASSED("C3"),
    PIN_ENTRY_TIMED_OUT("C4"),
    LAST_PIN_ENTRY("C5"),

    AMOUNT_CONFIRMATION_STARTED("D0"),
    AMOUNT_CONFIRMATION_COMPLETED("D1"),
    AMOUNT_CONFIRMATION_ABORTED("D2"),
    AMOUNT_CONFIRMATION_BYPASSED("D3"),
    AMOUNT_CONFIRMATION_TIMED_OUT("D4"),

    DCC_SELECTION_STARTED("E0"),
    DCC_CARDHOLDER_CURRENCY_SELECTED("E1"),
    DCC_CARDHOLDER_CURRENCY_NOT_SELECTED("E2"),
    DCC_SELECTION_TIMED_OUT("E3"),

    GRATUITY_ENTRY_STARTED("F0"),
    GRATUITY_ENTERED("F1"),
    GRATUITY_NOT_ENTERED("F2"),
    GRATUITY_ENTRY_TIMED_OUT("F3"),;

    private final String code;

    /**
     * These static sets are initialized after all enum constants, so EnumSet.of receives fully
     * constructed values.
     */
    public final static EnumSet<SpireReportStatusCode> WAITING_FOR_ACCEPT_REQUESTS
            = EnumSet.of(CARD_ENTRY_PROMPTED, SMARTCARD_INSERTED, SMARTCARD_REMOVED, SMARTCARD_REMOVE_PROMPTED,
            CARD_SWIPED, CARD_SWIPE_ERROR,
            CONTACTLESS_CARD_TAPPED, CONTACTLESS_CARD_TAP_ERROR,
            APPLICATION_SELECTION_STARTED, APPLICATION_SELECTION_COMPLETED,
            PIN_ENTRY_STARTED, PIN_ENTRY_BYPASSED, PIN_ENTRY_COMPLETED,
            AMOUNT_CONFIRMATION_STARTED,
            DCC_SELECTION_STARTED,
            GRATUITY_ENTRY_STARTED,
            AMOUNT_CONFIRMATION_COMPLETED,
            CARD_ENTRY_ABORTED,
            AMOUNT_CONFIRMATION_ABORTED, PIN_ENTRY_ABORTED, PIN_ENTRY_TIMED_OUT);

    public final static EnumSet<SpireReportStatusCode> TERMINATION_REQUESTS
            = EnumSet.of(CARD_ENTRY_ABORTED,
            CARD_ENTRY_TIMED_OUT, PIN_ENTRY_ABORTED, PIN_ENTRY_TIMED_OUT, AMOUNT_CONFIRMATION_ABORTED,
            AMOUNT_CONFIRMATION_TIMED_OUT, DCC_SELECTION_TIMED_OUT, GRATUITY_ENTRY_TIMED_OUT);

    SpireReportStatusCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Matching is exact and case-sensitive: "AA" yields CONTACTLESS_CARD_TAP_ERROR but "aa" yields
     * UNKNOWN, and the empty string matches UNKNOWN's own code.
     */
    public static SpireReportStatusCode getByCode(String code) {
        for (SpireReportStatusCode result : SpireReportStatusCode.values()) {
            if (result.getCode().equals(code)) {
                return result;
            }
        }
        return UNKNOWN;
    }


}
