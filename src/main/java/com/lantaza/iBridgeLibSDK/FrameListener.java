/*
 * Single-method callback that is handed one frame as a byte array.
 */
package com.lantaza.iBridgeLibSDK;

interface FrameListener {
	void receive(byte[] frame);
}
