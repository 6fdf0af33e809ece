/*
 * Sets the contract every card-reader controller implements: owner activity, KSN handling, device
 * start and stop, the alive flag and card-data requests are abstract. The base holds a Bluetooth
 * device behind synchronized accessors and keeps the interaction type and PIN-entered flag
 * volatile for reads across threads. The other hooks default to no-ops, and
 * isShowDialodDisconnected defaults to true.
 */
package com.renmelio.interfaces;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.data.TransactionData;
import com.renmelio.acquiring.enums.CardInteractionType;
import com.renmelio.acquiring.firmware.ReaderFirmWareCallback;
import com.renmelio.interfaces.actvity.ResponseController;

import java.util.HashMap;

public abstract class ControllerPrototype {

	/**
	 * Read and written only through the synchronized accessors, so a device set on one thread is
	 * seen by others.
	 */
	private BluetoothDevice device = null;
	/**
	 * Private and never assigned after this initializer, so isRestart() returns false here.
	 */
	private boolean isRestart = false;

	public synchronized void setBluetoothDevice(BluetoothDevice device) {
		this.device = device;
	}
	public synchronized BluetoothDevice getBlueToothDevice() {
		return device;
	}
	
	protected abstract void setContext(Activity context);
	public abstract void setCallback(ResponseController callback);
	
	protected abstract void setKsn(byte[] ksn, byte[] pink, byte[] cardData);
	protected abstract void getKsn();
	protected abstract void readAgain();
	
	protected abstract void stopDevice();
	
	protected abstract void getVersion();
	
	protected abstract void setIsAlive(boolean value);
	
	protected abstract void getCardData(int mode, long delay);

	protected abstract void startDevice();
	
	public abstract void disableContactLess();	
	
	/**
	 * Volatile because it is set and read on different threads without locking.
	 */
	private volatile CardInteractionType interactionType;
	
	public CardInteractionType getInteractionType() {
		return interactionType;
	}

	public void setInteractionType(CardInteractionType interactionType) {
		this.interactionType = interactionType;
	}
	private volatile boolean pinEntered;
	
	public boolean isPinEntered() {
		return pinEntered;
	}
	
	public void setPinEntered(boolean pinEntered) {
		this.pinEntered = pinEntered;
	}
	
	public boolean isRestart() {
		return isRestart;
	}
	
	/**
	 * The following hooks default to doing nothing, so a subclass overrides only the ones its
	 * reader supports.
	 */
	public void setTransactionData(TransactionData data) {}

	public boolean isShowDialodDisconnected() {
		return true;
	}

	public void setCallbackFirmWare(ReaderFirmWareCallback callback) {

	}

	public void stopTransaction() {}

	public void requestTransactionData(MasterForm form, String data, long amount) {}

	public void setGenAC2(HashMap<String, String> params, boolean isOnline) {}

	public void dialogView(boolean show) {}

	public void startOperation() {}

}
