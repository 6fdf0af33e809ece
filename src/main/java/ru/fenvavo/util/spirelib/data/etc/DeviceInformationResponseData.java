/*
 * Holds a parsed device information response: one response value and three strings, each set once
 * in the constructor and read back unchanged through its getter, while message type and sequence
 * control number go to the base class.
 */
package ru.fenvavo.util.spirelib.data.etc;

import ru.fenvavo.util.spirelib.data.AbstractParsedSpireResponseData;
import ru.fenvavo.util.spirelib.data.enums.SpireResponseValue;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;

public class DeviceInformationResponseData extends AbstractParsedSpireResponseData {

    private final SpireResponseValue responseValue;
    private final String serialNumber;
    private final String versionNumber;
    private final String keyFileProcess;

    /**
     * Every argument is stored as given with no checks, so a null value is kept and later returned
     * by the matching getter.
     */
    public DeviceInformationResponseData(SpireMessageType spireMessageType, int sequenceControlNumber, SpireResponseValue responseValue,
                                         String serialNumber, String versionNumber, String keyFileProcess) {
        super(spireMessageType, sequenceControlNumber);
        this.responseValue = responseValue;
        this.serialNumber = serialNumber;
        this.versionNumber = versionNumber;
        this.keyFileProcess = keyFileProcess;
    }

    public SpireResponseValue getResponseValue() {
        return responseValue;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public String getKeyFileProcess() {
        return keyFileProcess;
    }

}
