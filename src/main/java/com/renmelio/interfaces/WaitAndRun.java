/*
 * Starts a background thread from the constructor that waits and then brings up a card reader
 * through the roam DeviceManager, handing it the given Context and DeviceStatusHandler. The
 * four-argument constructor first activates the given Device through the configuration manager and
 * initializes only when activation returns true. The three-argument one skips activation and
 * initializes after a shorter one-second pause. Work begins as soon as the object is built, so
 * callers invoke nothing afterwards.
 */
package com.renmelio.interfaces;

import android.content.Context;

import com.roam.roamreaderunifiedapi.DeviceManager;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.data.Device;

import java.util.concurrent.TimeUnit;

public class WaitAndRun {

	private DeviceManager deviceManager;
	private Context context;
	private Device device;
	private DeviceStatusHandler deviceStatusHandler;

	boolean resultt=false;

	

	public WaitAndRun(DeviceManager deviceManager,
			Context context, DeviceStatusHandler deviceStatusHandler, Device device) {
		super();
		this.deviceManager = deviceManager;
		this.deviceStatusHandler=deviceStatusHandler;
		this.context = context;
		this.device = device;
		startThread();
	}

	public WaitAndRun(DeviceManager deviceManager,
			Context context, DeviceStatusHandler deviceStatusHandler) {
		super();
		this.deviceManager = deviceManager;
		this.deviceStatusHandler=deviceStatusHandler;
		this.context = context;
		startThreadDialog();
	}

	private void startThread() {
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// A two-second pause; if it is interrupted, the exception is swallowed and
					// activation still runs.
					TimeUnit.SECONDS.sleep(2);

				} catch (Exception e) {
					e.fillInStackTrace();
				}

				resultt = deviceManager.getConfigurationManager().activateDevice(
						device);

				// When activation returns false, the thread ends without initializing the reader.
				if (resultt) {
					deviceManager.initialize(context, deviceStatusHandler);
				}

			}
		});
		th.start();


	}
	
	
	private void startThreadDialog() {
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					Thread.sleep(1000);

				} catch (Exception e) {
				
				}

				

				
					deviceManager.initialize(context, deviceStatusHandler);
				}
				
			

		});
		th.start();


	}

}
