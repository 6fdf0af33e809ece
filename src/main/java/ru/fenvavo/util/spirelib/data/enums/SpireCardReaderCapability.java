/*
 * Maps the terminal's two-character card reader capability codes to enum values.
 */
package ru.fenvavo.util.spirelib.data.enums;

public enum  SpireCardReaderCapability
{
    CHIP_READER("01"),
    CHIP_MAGNETIC_READER("03"),
    ;

    private final String code;

    SpireCardReaderCapability(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }

    /**
     * Linear, case-sensitive match on code; anything else, null included, falls back to
     * CHIP_READER, e.g. "02" yields CHIP_READER.
     */
    public static SpireCardReaderCapability getByCode(String code)
    {
        for(SpireCardReaderCapability result : SpireCardReaderCapability.values())
        {
            if(result.getCode().equals(code))
                return result;
        }
        return CHIP_READER;
    }
}
