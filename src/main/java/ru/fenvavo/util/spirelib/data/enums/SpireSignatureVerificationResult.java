/*
 * Maps the terminal's integer signature verification result to enum values, with 1 for accepted
 * and 0 for rejected.
 */
package ru.fenvavo.util.spirelib.data.enums;

public enum  SpireSignatureVerificationResult
{
    /**
     * Declaration order differs from code order, so ordinal() is not the wire value; use getCode
     * and getByCode, which returns UNKNOWN for unmatched codes.
     */
    UNKNOWN(-1),
    SIGNATURE_ACCEPTED(1),
    SIGNATURE_REJECTED(0),
    ;

    private final int code;

    SpireSignatureVerificationResult(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    public static SpireSignatureVerificationResult getByCode(int code)
    {
        for(SpireSignatureVerificationResult result : SpireSignatureVerificationResult.values())
        {
            if(result.getCode() == code)
                return result;
        }
        return UNKNOWN;
    }
}
