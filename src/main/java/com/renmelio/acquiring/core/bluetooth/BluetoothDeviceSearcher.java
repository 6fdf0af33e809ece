/*
 * Runs an asynchronous Bluetooth discovery scan and reports only devices whose names match a
 * SpireType code. discoverDevices registers two broadcast receivers on the activity and starts the
 * scan. Each ACTION_FOUND broadcast yields at most one onDeviceDiscovered call, and the
 * discovery-finished broadcast unregisters both receivers and then calls onDiscoveryComplete.
 * receiversRegistered records whether unregister still has work to do, so the activity can call it
 * when leaving without knowing whether the scan ended.
 */
package com.renmelio.acquiring.core.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BluetoothDeviceSearcher implements BluetoothDeviceReceiver {
	private final BluetoothAdapter bluetoothAdapter;
	private BroadcastReceiver discoverDevicesReceiver;
	private BroadcastReceiver discoveryFinishedReceiver;
	private boolean receiversRegistered;

	private final Activity context;
	private final BluetoothDeviceSearcherCallbackListener callbackListener;

	public BluetoothDeviceSearcher(final Activity context,
			final BluetoothDeviceSearcherCallbackListener callbackListener) {
		this.context = context;
		this.callbackListener = callbackListener;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	public void discoverDevices() {

		// Both receivers are built once and reused by later scans, so the instances being
		// unregistered are always the ones that were registered.
		if (null == discoverDevicesReceiver) {

			discoverDevicesReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(final Context context, final Intent intent) {
					final String action = intent.getAction();
					// When discovery finds a device

					if (BluetoothDevice.ACTION_FOUND.equals(action)) {
						// Get the BluetoothDevice object from the Intent

						final BluetoothDevice device = intent
								.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

						// Devices with no name, or a name matching no code, are dropped silently.
						if (BluetoothFormatList.isSpireDevice(device)) {

							callbackListener.onDeviceDiscovered(device);
						}
					}
				}
			};
		}

		if (null == discoveryFinishedReceiver) {
			discoveryFinishedReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(final Context context, final Intent intent) {
					// The receivers remove themselves after one scan, and resetting the flag stops
					// a later unregister from removing them a second time.
					context.unregisterReceiver(discoverDevicesReceiver);
					context.unregisterReceiver(discoveryFinishedReceiver);
					receiversRegistered = false;

					callbackListener.onDiscoveryComplete();
				}
			};
		}

		context.registerReceiver(discoverDevicesReceiver,
				new IntentFilter(BluetoothDevice.ACTION_FOUND));

		context.registerReceiver(discoveryFinishedReceiver,
				new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		receiversRegistered = true;

		// This call returns immediately, and results arrive later as broadcasts.
		bluetoothAdapter.startDiscovery();
	}

	@Override
	public void unregister() {
		// Android throws when asked to unregister a receiver that is not registered, which is why
		// this guard exists.
		if (!receiversRegistered) {
			return;
		}
		context.unregisterReceiver(discoverDevicesReceiver);
		context.unregisterReceiver(discoveryFinishedReceiver);
		receiversRegistered = false;
	}
}
