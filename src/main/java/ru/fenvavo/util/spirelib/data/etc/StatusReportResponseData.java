/*
 * Holds a parsed status report response, adding one report status code to the message type and
 * sequence control number kept by the base class.
 */
package ru.fenvavo.util.spirelib.data.etc;

import ru.fenvavo.util.spirelib.data.AbstractParsedSpireResponseData;
import ru.fenvavo.util.spirelib.data.enums.SpireReportStatusCode;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;

public class StatusReportResponseData extends AbstractParsedSpireResponseData {

    private final SpireReportStatusCode spireReportStatusCode;

    /**
     * The status code is stored unchecked, so a null passed here is returned as is.
     */
    public StatusReportResponseData(SpireMessageType spireMessageType, int sequenceControlNumber, SpireReportStatusCode spireReportStatusCode) {
        super(spireMessageType, sequenceControlNumber);
        this.spireReportStatusCode = spireReportStatusCode;
    }

    public SpireReportStatusCode getSpireReportStatusCode() {
        return spireReportStatusCode;
    }

}
