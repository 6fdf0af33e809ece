/*
 * Recognises supported readers by their Bluetooth name. SpireType pairs each type with a code that
 * is matched against device names. isSpireDevice tests one device with it, and
 * cleanSpireListDevice filters a whole set.
 */
package com.renmelio.acquiring.core.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.HashSet;
import java.util.Set;

public class BluetoothFormatList {

	public static enum SpireType {
		UNKNOWN(""), POS_MATE("PosMate"), SPM2("SPm2"), GOK("GOK-"), SPIRE("Spire-"), CCT ("CCT"), MOSST("MOSST");

		private String code;

		SpireType(final String code) {
			this.code = code;
		}

		/**
		 * Returns the first type other than UNKNOWN, in declaration order, whose code occurs
		 * anywhere in the name. For example, "Spire-SPm2" contains both "SPm2" and "Spire-", and
		 * yields SPM2.
		 */
		public static SpireType findByContainsInName(final String name) {

			if (null == name) {
				return UNKNOWN;
			}

			for (final SpireType st : values()) {
				if ((st != UNKNOWN) && name.contains(st.getCode())) {
					return st;
				}
			}

			return UNKNOWN;
		}

		public static SpireType findByCode(final String code) {

			if (null == code) {
				return UNKNOWN;
			}

			for (final SpireType st : values()) {
				// The match is exact and case-sensitive, so "spire-" gives UNKNOWN.
				if (code.equals(st.getCode())) {
					return st;
				}
			}

			return UNKNOWN;
		}

		public String getCode() {
			return code;
		}
	}

	public static Set<BluetoothDevice> cleanSpireListDevice(
			final Set<BluetoothDevice> modifiedList) {
		Set<BluetoothDevice> task = null;
		// Null or empty input returns null, not an empty set. Otherwise the result is a new set of
		// the matching devices, so {PosMate 01, Headset} becomes {PosMate 01}.
		if ((null != modifiedList) && (modifiedList.size() > 0)) {
			task = new HashSet<BluetoothDevice>();
			for (final BluetoothDevice tmp : modifiedList) {
				if (isSpireDevice(tmp)) {
					task.add(tmp);
				}
			}
		}

		return task;
	}

	public static boolean isSpireDevice(final BluetoothDevice tmp) {
		return (null != tmp)
				&& (null != tmp.getName())
				&& (SpireType.findByContainsInName(tmp.getName()) != SpireType.UNKNOWN);
	}
}
