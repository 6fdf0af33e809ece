/*
 * Maps single-character file upload result codes from the terminal to enum values, with UNKNOWN
 * for anything unmatched.
 */
package ru.fenvavo.util.spirelib.data.enums;

public enum SpireFileUploadResponseResult
{
    /**
     * Its empty code means getByCode("") matches UNKNOWN directly; null or a code such as "8"
     * reaches the fallback and also gives UNKNOWN.
     */
    UNKNOWN(""),
    READY_TO_RECEIVE_DATA("0"),
    NOT_ENOUGH_DISK_SPACE("1"),
    FILE_RECEIVED_OK("2"),
    UNABLE_TO_SAVE_FILE("3"),
    UNABLE_TO_RENAME_OR_MOVE_FILE("4"),
    TIMEOUT("5"),
    BAD_CRC_ON_FILE("6"),
    BLOCK_TRANSFERRING_ERROR("7"),
    ;

    private final String code;

    SpireFileUploadResponseResult(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }

    public static SpireFileUploadResponseResult getByCode(String code)
    {
        for(SpireFileUploadResponseResult result : SpireFileUploadResponseResult.values())
        {
            if(result.getCode().equals(code))
                return result;
        }
        return UNKNOWN;
    }
}
