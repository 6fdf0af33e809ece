/*
 * Output side: control codes, optionally with a ByteInput, and packet writes per channel.
 */
package com.lantaza.iBridgeLibSDK;

public interface FrameSink {
	void control(int code, ByteInput input);

	void control(int code);

	void write(int channel, byte[] packet);
}
