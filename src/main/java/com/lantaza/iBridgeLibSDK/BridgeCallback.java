/*
 * Client callbacks for init result, GPIO levels, and RFA data requests and returns.
 */
package com.lantaza.iBridgeLibSDK;

public interface BridgeCallback {
	void ibridgeInitFinished(boolean success);

	void ibridgeReturnGPIO(int port, int level);

	void ibridgeRequestRFAData(int register, int length);

	void ibridgeReturnRFAData(int register, byte[] data);
}
