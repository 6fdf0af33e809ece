/*
 * Builds the control-initialisation result from the message type and payload length only. The
 * payload text is never read, so any payload, including null, is accepted.
 */
package ru.fenvavo.util.spirelib.parsing;

import ru.fenvavo.util.spirelib.data.etc.ControlParsedSpireResponseData;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;

/**
 * Парсер для {@link SpireMessageType#CONTROL_INITIALISATION}
 */
public class ControlResponseMessageParser implements SpireResponseMessageParser<ControlParsedSpireResponseData> {

    @Override
    public ControlParsedSpireResponseData parse(final int payloadLength, final String payload) {
        return new ControlParsedSpireResponseData(SpireMessageType.CONTROL_INITIALISATION, payloadLength);
    }

}
