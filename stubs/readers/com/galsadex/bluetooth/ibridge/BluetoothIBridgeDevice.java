// Stand-in for the iBridge Bluetooth library's device handle (used by the reader SDK's
// VPosBluetooth_VER2 and the library's ConnectionThread): a remote device addressed by MAC.
package com.galsadex.bluetooth.ibridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Wraps a MAC address: name and validity come from the default Bluetooth adapter, equality and
 * hash ignore case, and only package code sets connected flag.
 */
public class BluetoothIBridgeDevice {
    private final String address;
    private volatile boolean isConnected = false;
    byte[] buffer;
    int length;

    private BluetoothIBridgeDevice(String address) {
        this.address = address;
    }

    public static BluetoothIBridgeDevice createBluetoothIBridgeDevice(String address) {
        return new BluetoothIBridgeDevice(address);
    }

    BluetoothDevice getBluetoothDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        return adapter.getRemoteDevice(address);
    }

    public boolean isConnected() {
        return isConnected;
    }

    void connected(boolean connected) {
        this.isConnected = connected;
    }

    boolean isValidDevice() {
        return getBluetoothDevice() != null;
    }

    public String getDeviceName() {
        BluetoothDevice device = getBluetoothDevice();
        String name = device != null ? device.getName() : null;
        return name != null ? name : address;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BluetoothIBridgeDevice && ((BluetoothIBridgeDevice) o).address.equalsIgnoreCase(address);
    }

    @Override
    public int hashCode() {
        return address.toUpperCase().hashCode();
    }
}
