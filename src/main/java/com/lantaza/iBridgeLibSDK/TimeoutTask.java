/*
 * Timer task that, when it fires, first lets the command's matcher react to the timeout, if it has
 * one, then completes the pending command on its device.
 */
package com.lantaza.iBridgeLibSDK;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
	private final BridgeDevice device;
	private final BridgeDevice.PendingCommand command;

	@Override
	public final void run() {
		if (this.command.matcher != null) {
			this.command.matcher.onTimeout();
		}
		BridgeDevice.completePendingCommand(this.device, this.command);
	}

	TimeoutTask(BridgeDevice device, BridgeDevice.PendingCommand command) {
		this.device = device;
		this.command = command;
	}
}
