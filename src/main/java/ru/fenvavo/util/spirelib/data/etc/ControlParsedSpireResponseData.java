/*
 * Holds a parsed Spire response that carries only the message type and sequence control number
 * kept by the base class, adding nothing.
 */
package ru.fenvavo.util.spirelib.data.etc;

import ru.fenvavo.util.spirelib.data.AbstractParsedSpireResponseData;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;

public class ControlParsedSpireResponseData extends AbstractParsedSpireResponseData {

    public ControlParsedSpireResponseData(SpireMessageType spireMessageType, int sequenceControlNumber) {
        super(spireMessageType, sequenceControlNumber);
    }

}
