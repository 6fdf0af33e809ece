/*
 * Holds a parsed response whose only added data is an application id string, stored alongside the
 * base class's message type and sequence control number.
 */
package ru.fenvavo.util.spirelib.data.icc;

import ru.fenvavo.util.spirelib.data.AbstractParsedSpireResponseData;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;

public class GetTransactionAndApplicationResponseData extends AbstractParsedSpireResponseData {

    private final String applicationId;

    /**
     * The application id is stored unchecked; a null passed in comes back from the getter.
     */
    public GetTransactionAndApplicationResponseData(SpireMessageType spireMessageType, int sequenceControlNumber,
                                                    String applicationId) {
        super(spireMessageType, sequenceControlNumber);
        this.applicationId = applicationId;
    }

    public String getApplicationId() {
        return applicationId;
    }

}
