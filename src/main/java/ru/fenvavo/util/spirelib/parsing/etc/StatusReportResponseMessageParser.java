/*
 * Wraps a status-report response as STATUS_MESSAGE data carrying the caller's trace number and the
 * decoded status code.
 */
package ru.fenvavo.util.spirelib.parsing.etc;

import ru.fenvavo.util.spirelib.data.enums.SpireReportStatusCode;
import ru.fenvavo.util.spirelib.data.etc.StatusReportResponseData;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.parsing.SpireResponseMessageParser;

public class StatusReportResponseMessageParser implements SpireResponseMessageParser<StatusReportResponseData> {
    @Override
    public StatusReportResponseData parse(int traceNumber, String message) {
        // The status code is the two characters at offsets 3 and 4, kept as a string; a shorter
        // message throws StringIndexOutOfBoundsException.
        SpireReportStatusCode statusCode = SpireReportStatusCode.getByCode(message.substring(3, 5));

        return new StatusReportResponseData(SpireMessageType.STATUS_MESSAGE, traceNumber, statusCode);
    }
}
