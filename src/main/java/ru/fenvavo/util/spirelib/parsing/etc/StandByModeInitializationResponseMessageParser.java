/*
 * Reads the one-digit response code at offset 3 of a stand-by initialization response and wraps
 * it, with the trace number, as STAND_BY data.
 */
package ru.fenvavo.util.spirelib.parsing.etc;

import ru.fenvavo.util.spirelib.data.enums.SpireResponseValue;
import ru.fenvavo.util.spirelib.data.etc.StandByModeInitializationResponseData;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.parsing.SpireResponseMessageParser;

public class StandByModeInitializationResponseMessageParser implements SpireResponseMessageParser<StandByModeInitializationResponseData> {
    @Override
    public StandByModeInitializationResponseData parse(int traceNumber, String message) {
        // Only the fourth character is read, so anything after it is ignored; a message shorter
        // than four characters throws.
        SpireResponseValue responseValue = SpireResponseValue.getByCode(Integer.parseInt(message.substring(3, 4)));

        return new StandByModeInitializationResponseData(SpireMessageType.STAND_BY, traceNumber, responseValue);
    }
}
