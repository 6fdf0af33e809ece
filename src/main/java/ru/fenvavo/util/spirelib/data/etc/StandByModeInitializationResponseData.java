/*
 * Holds a parsed stand-by mode initialization response, adding one response value to the message
 * type and sequence control number that the base class keeps.
 */
package ru.fenvavo.util.spirelib.data.etc;

import ru.fenvavo.util.spirelib.data.AbstractParsedSpireResponseData;
import ru.fenvavo.util.spirelib.data.enums.SpireResponseValue;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;

public class StandByModeInitializationResponseData extends AbstractParsedSpireResponseData {

    private final SpireResponseValue responseValue;

    /**
     * The response value is stored unchecked, so null passes straight through to the getter.
     */
    public StandByModeInitializationResponseData(SpireMessageType spireMessageType, int sequenceControlNumber, SpireResponseValue responseValue) {
        super(spireMessageType, sequenceControlNumber);
        this.responseValue = responseValue;
    }

    public SpireResponseValue getResponseValue() {
        return responseValue;
    }

}
