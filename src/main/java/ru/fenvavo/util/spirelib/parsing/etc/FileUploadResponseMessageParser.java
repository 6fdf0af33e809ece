/*
 * Turns a file-upload response into FileUploadResponseData tagged LOAD_FILE, carrying the caller's
 * trace number and the decoded result.
 */
package ru.fenvavo.util.spirelib.parsing.etc;

import ru.fenvavo.util.spirelib.data.FileUploadResponseData;
import ru.fenvavo.util.spirelib.data.enums.SpireFileUploadResponseResult;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.parsing.SpireResponseMessageParser;

public class FileUploadResponseMessageParser implements SpireResponseMessageParser<FileUploadResponseData> {
    @Override
    public FileUploadResponseData parse(int traceNumber, String message) {
        // The first three characters are skipped, and the whole remainder, not a fixed-width
        // slice, is looked up as the result code.
        SpireFileUploadResponseResult fileUploadResult = SpireFileUploadResponseResult.getByCode(message.substring(3));

        return new FileUploadResponseData(SpireMessageType.LOAD_FILE, traceNumber, fileUploadResult);
    }
}
