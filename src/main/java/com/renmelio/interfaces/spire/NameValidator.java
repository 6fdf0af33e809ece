/*
 * Matches a Bluetooth device's name against a fixed list of prefixes and returns the first prefix
 * it starts with. It returns null when no prefix matches or when the device or its name is null.
 */
package com.renmelio.interfaces.spire;

import android.bluetooth.BluetoothDevice;

public class NameValidator {

    public static String isSpireDevice(BluetoothDevice bluetoothDevice) {
        String[] accessedNames = {"PosMate", "Spire", "SPm2","GOK","CCT","MOSST"};
        if (bluetoothDevice != null && bluetoothDevice.getName() != null) {
            for (String accessedName : accessedNames) {
                if (bluetoothDevice.getName().startsWith(accessedName)) {
                    return accessedName;
                }
            }
        }
        return null;
    }
}
