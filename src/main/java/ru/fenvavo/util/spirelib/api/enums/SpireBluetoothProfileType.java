/*
 * Gives each auto-connect profile the code text ControlData writes; OFF writes nothing.
 */
package ru.fenvavo.util.spirelib.api.enums;

public enum SpireBluetoothProfileType {
	OFF (""),
	IAP ("0"),
	SPP ("1");

	private final String code;

	SpireBluetoothProfileType(String code) {
		this.code = code;
	}

	public String getCode () {
		return code;
	}
}
