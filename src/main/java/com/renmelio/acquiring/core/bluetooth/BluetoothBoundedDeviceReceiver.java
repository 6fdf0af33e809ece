/*
 * Lists the adapter's already paired devices and hands the whole set to the listener
 * synchronously, with no scanning or filtering.
 */
package com.renmelio.acquiring.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

public class BluetoothBoundedDeviceReceiver implements BluetoothDeviceReceiver {

	private final BluetoothBoundedDeviceReceiverCallbackListener callbackListener;

	public BluetoothBoundedDeviceReceiver(final BluetoothBoundedDeviceReceiverCallbackListener callbackListener) {
		this.callbackListener = callbackListener;
	}

	@Override
	public void discoverDevices() {
		final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		final Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		callbackListener.onDevicesReceived(pairedDevices);
	}

	/**
	 * There is nothing to release here, since this class never registers a broadcast receiver.
	 */
	@Override
	public void unregister() {

	}
}
