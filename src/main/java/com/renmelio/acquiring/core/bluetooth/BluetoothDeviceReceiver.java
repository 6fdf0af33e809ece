/*
 * Common contract for device sources: start finding devices, then release any registrations.
 */
package com.renmelio.acquiring.core.bluetooth;

public interface BluetoothDeviceReceiver {

	public enum BluetoothDevicesReceivingStrategy {
		DISCOVER,
		BOUNDED,
		BOUNDED_SPIRE
	}

	void discoverDevices();

	void unregister();

}
