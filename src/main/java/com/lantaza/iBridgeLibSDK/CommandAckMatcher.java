/*
 * Accepts a reply only when it has type 0x81, its status byte value[2] is 0 and its little-endian
 * param id in value[0..1] equals the id given at construction; requestParam uses it so its request
 * stays at the head of the queue until that reply arrives.
 */
package com.lantaza.iBridgeLibSDK;

final class CommandAckMatcher extends BridgeDevice.ResponseMatcher {
	private final int expectedValue;
	
	@Override
	public final boolean matches(byte intype, byte[] value) {
		return (intype == (byte)0x81)
			&& ((value[2] & 0xFF) == (byte)0x00)
			&& (this.expectedValue == ((value[0] & 0xFF) | ((value[1] & 0xFF) << 8)));
	}
	
	/**
	 * ResponseMatcher is an inner class of BridgeDevice, so the enclosing instance must be given
	 * through bridge.super().
	 */
	CommandAckMatcher(BridgeDevice bridge, int expectedValue) {
		bridge.super();
		this.expectedValue = expectedValue;
	}
}
