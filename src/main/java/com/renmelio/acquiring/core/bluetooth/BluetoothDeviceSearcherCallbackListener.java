/*
 * Per-device and end-of-scan callbacks for an active discovery search.
 */
package com.renmelio.acquiring.core.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface BluetoothDeviceSearcherCallbackListener {
	void onDeviceDiscovered(BluetoothDevice device);
	void onDiscoveryComplete();
}
