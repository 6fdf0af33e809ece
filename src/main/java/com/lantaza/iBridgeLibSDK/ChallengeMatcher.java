/*
 * Checks an incoming reply against the expected answer to a stored challenge. The reply type must
 * be 0xE0, and its bytes must equal BridgeDevice.computeChallengeResponse for that challenge with
 * COMMAND_KEY. On a timeout it uses up one of the owner's pending retries and never takes the
 * count below zero.
 */
package com.lantaza.iBridgeLibSDK;

import java.util.Arrays;

final class ChallengeMatcher extends BridgeDevice.ResponseMatcher {
	private BridgeDevice owner;
	private final byte[] challenge;

	@Override
	public final boolean matches(byte intype, byte[] value) {
		return (intype == (byte)0xE0)
			&& Arrays.equals(value, BridgeDevice.computeChallengeResponse(owner, challenge, BridgeDevice.COMMAND_KEY, 0, 0));
	}

	@Override
	public final void onTimeout() {
		if (owner.pendingRetries > 0) {
			owner.pendingRetries--;
		}
	}

	ChallengeMatcher(BridgeDevice bridge, byte[] challenge) {
		bridge.super();
		this.owner = bridge;
		this.challenge = challenge;
	}
}
