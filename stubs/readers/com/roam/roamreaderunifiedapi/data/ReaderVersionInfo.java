// Stand-in for the card-reader SDK's version record, answered to ReadVersion.
package com.roam.roamreaderunifiedapi.data;

public class ReaderVersionInfo {
    private final String hardwareType;
    private final String keyVersion;
    private final String pedVersion;
    private final String fontFileVersion;
    private final String productSerialNumber;
    private final String bluetoothMacAddress;

    public ReaderVersionInfo(String hardwareType, String keyVersion, String pedVersion, String fontFileVersion,
                             String productSerialNumber, String bluetoothMacAddress) {
        this.hardwareType = hardwareType;
        this.keyVersion = keyVersion;
        this.pedVersion = pedVersion;
        this.fontFileVersion = fontFileVersion;
        this.productSerialNumber = productSerialNumber;
        this.bluetoothMacAddress = bluetoothMacAddress;
    }

    public String getHardwareType() {
        return hardwareType;
    }

    public String getKeyVersion() {
        return keyVersion;
    }

    public String getPedVersion() {
        return pedVersion;
    }

    public String getFontFileVersion() {
        return fontFileVersion;
    }

    public String getProductSerialNumber() {
        return productSerialNumber;
    }

    public String getBluetoothMacAddress() {
        return bluetoothMacAddress;
    }
}
