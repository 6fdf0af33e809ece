package ru.fenvavo.util.spirelib.enums;

/**
 * How the card was presented, taken from the terminal's status reports.
 */
public enum SpireCardInteractionType {
    MAGNETIC,
    ICC,
    CONTACTLESS
}
