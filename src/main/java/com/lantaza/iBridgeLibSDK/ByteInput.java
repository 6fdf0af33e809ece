/*
 * Single-method receiver for a byte buffer together with a length.
 */
package com.lantaza.iBridgeLibSDK;

interface ByteInput {
	void receive(byte[] data, int len);
}
