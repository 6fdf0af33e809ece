/*
 * Wraps the device's default Bluetooth adapter in static state. getInstance must run first to
 * cache the adapter. Until it does, or when the device has no adapter, the other methods do
 * nothing or report off.
 */
package com.renmelio.interfaces.util;

import android.bluetooth.BluetoothAdapter;

public class BluetoothManager {

    private static BluetoothAdapter adapter;

    public static void getInstance() {
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
    }

    public static void enableBluetooth() {
        if (adapter != null) {
            // Only a fully off adapter is switched on; transitional states are left alone, and
            // disable below likewise acts only on a fully on adapter.
            if (adapter.getState() == BluetoothAdapter.STATE_OFF) {
                adapter.enable();
            }
        }
    }

    public static void disableBluetooth() {
        if (adapter != null) {
            if (adapter.getState() == BluetoothAdapter.STATE_ON) {
                adapter.disable();
            }
        }
    }

    public static boolean isStateBluetooth() {
        boolean isAdapter = false;
        if (adapter != null) {
            if (adapter.getState() == BluetoothAdapter.STATE_ON) {
                isAdapter = true;
            }
        }
        return isAdapter;
    }
}
