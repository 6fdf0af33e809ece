/*
 * Lists paired devices like the unfiltered receiver, but passes the listener only those whose
 * names contain a SpireType code.
 */
package com.renmelio.acquiring.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

public class BluetoothBoundedDeviceSpireReceiver implements BluetoothDeviceReceiver {

	private final BluetoothBoundedDeviceReceiverCallbackListener callbackListener;

	public BluetoothBoundedDeviceSpireReceiver(final BluetoothBoundedDeviceReceiverCallbackListener callbackListener) {
		this.callbackListener = callbackListener;
	}

	@Override
	public void discoverDevices() {
		final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		final Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		// The listener gets null when nothing is paired, and an empty set when no paired device
		// matches.
		callbackListener.onDevicesReceived(BluetoothFormatList.cleanSpireListDevice(pairedDevices));
	}

	@Override
	public void unregister() {

	}
}
