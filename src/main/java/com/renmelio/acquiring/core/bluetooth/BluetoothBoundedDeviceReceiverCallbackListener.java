/*
 * Callback that receives the set of paired devices a receiver produces.
 */
package com.renmelio.acquiring.core.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.Set;

public interface BluetoothBoundedDeviceReceiverCallbackListener {
	void onDevicesReceived(Set<BluetoothDevice> devices);
}
