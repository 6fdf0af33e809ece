/*
 * Names the control bytes that frame and separate fields in device messages, and builds regex
 * character classes from them.
 */
package ru.fenvavo.util.spirelib.enums;

public enum  SpireSpecialSymbolCode {
    STX(0x02),  //start of text
    ETX(0x03),  //end of text
    EOT(0x04),
    ENQ(0x05),
    ACK(0x06),
    NAK(0x15),
    FS (0x1C),  //файл сепаратор
    US (0x1F);  //юнит сепаратор

    /**
     * One class matches either the unit or the file separator, so a single split breaks text at
     * both.
     */
    public static final String DELIMITERS_REGEXP = "[" + (char) US.getCode() + (char) FS.getCode() + "]";
    public static final String END_OF_TEXT_REGEXP = "[" + (char) ETX.getCode() + "]";

    private final byte code;

    public byte getCode() {
        return code;
    }

    public char getCharCode() {
        return (char) code;
    }

    SpireSpecialSymbolCode(int code) {
        this.code = (byte) code;
    }
}
