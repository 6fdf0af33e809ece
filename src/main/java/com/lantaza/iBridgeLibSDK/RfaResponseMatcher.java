/*
 * Accepts only 0x91 replies whose register byte value[1] equals the first request byte. Status 0
 * also passes the data to the owner's listener, statuses 1 and 2 are accepted without data, and
 * any other status is rejected; setGpio uses it to hold the queue until the port answers.
 */
package com.lantaza.iBridgeLibSDK;

final class RfaResponseMatcher extends BridgeDevice.ResponseMatcher {
	private BridgeDevice owner;
	private final byte[] requestBytes;
	
	@Override
	public final boolean matches(byte intype, byte[] value) {
		if ((intype != (byte)0x91) || (value[1] != this.requestBytes[0])) {
			return false;
		}
		// Case 0 falls through into the true return after forwarding the data.
		switch (value[0] & 0xFF) {
		case (byte)0x00:
			byte[] msg = new byte[value[2] & 0xFF];
			System.arraycopy(value, 3, msg, 0, msg.length);
			owner.listener.ibridgeReturnRFAData(value[1] & 0xFF, msg);
		case (byte)0x01:
		case (byte)0x02:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * The enclosing BridgeDevice is needed both for the inner superclass and for reaching its
	 * listener.
	 */
	RfaResponseMatcher(BridgeDevice bridge, byte[] requestBytes) {
		bridge.super();
		this.owner = bridge;
		this.requestBytes = requestBytes;
	}
}
