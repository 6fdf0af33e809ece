/*
 * Decodes a device-information response into DeviceInformationResponseData. The message is split
 * on the protocol delimiters, and the first segment is cut at fixed offsets into a response value,
 * an eight-character prototype version and the n5000 firmware version.
 */
package ru.fenvavo.util.spirelib.parsing.etc;

import ru.fenvavo.util.spirelib.data.enums.SpireResponseValue;
import ru.fenvavo.util.spirelib.data.etc.DeviceInformationResponseData;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;
import ru.fenvavo.util.spirelib.parsing.SpireResponseMessageParser;

public class GetDeviceInformationResponseMessageParser implements SpireResponseMessageParser<DeviceInformationResponseData> {
    @Override
    public DeviceInformationResponseData parse(int traceNumber, String message) {
        String[] splittedMessage = message.split(SpireSpecialSymbolCode.DELIMITERS_REGEXP);

        // Offset 3 holds a single-digit response code; a non-digit there makes Integer.parseInt
        // throw.
        SpireResponseValue responseValue = SpireResponseValue.getByCode(Integer.parseInt(splittedMessage[0].substring(3, 4)));
        String prototypeVersion = splittedMessage[0].substring(4, 12);
        String n5000FirmwareVersion = splittedMessage[0].substring(12);
        // The N7xx version is optional and stays null when the split yields only one segment.
        String N7xxFirmwareVersion = splittedMessage.length > 1 ? splittedMessage[1] : null;

        return new DeviceInformationResponseData(
                SpireMessageType.GET_INFORMATION, traceNumber,
                responseValue,
                prototypeVersion,
                n5000FirmwareVersion,
                N7xxFirmwareVersion
        );
    }
}
