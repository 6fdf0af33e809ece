// Stand-in for the card-reader SDK's Device: a reader found by a search (audio jack or Bluetooth).
package com.roam.roamreaderunifiedapi.data;

import com.roam.roamreaderunifiedapi.constants.CommunicationType;
import com.roam.roamreaderunifiedapi.constants.DeviceType;

import java.io.Serializable;

public class Device implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private final String address;
    private final CommunicationType connectionType;
    private final DeviceType deviceType;

    public Device(String name, String address, CommunicationType connectionType, DeviceType deviceType) {
        this.name = name;
        this.address = address;
        this.connectionType = connectionType;
        this.deviceType = deviceType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public CommunicationType getConnectionType() {
        return connectionType;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    @Override
    public String toString() {
        return name;
    }
}
