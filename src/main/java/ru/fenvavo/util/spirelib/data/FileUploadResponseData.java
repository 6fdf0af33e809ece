/*
 * Immutable response holder for file-upload exchanges, adding the upload result to the message
 * type and sequence number passed to AbstractParsedSpireResponseData.
 */
package ru.fenvavo.util.spirelib.data;

import ru.fenvavo.util.spirelib.data.enums.SpireFileUploadResponseResult;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;

public class FileUploadResponseData extends AbstractParsedSpireResponseData
{
    /**
     * Stored without a null check; SpireFileUploadResponseResult.getByCode returns UNKNOWN rather
     * than null for unrecognized codes.
     */
    private final SpireFileUploadResponseResult fileUploadInitialResponseResult;

    public FileUploadResponseData(SpireMessageType spireMessageType, int sequenceNumber, SpireFileUploadResponseResult fileUploadInitialResponseResult) {
        super(spireMessageType, sequenceNumber);
        this.fileUploadInitialResponseResult = fileUploadInitialResponseResult;
    }

    public SpireFileUploadResponseResult getFileUploadInitialResponseResult() {
        return fileUploadInitialResponseResult;
    }
}
