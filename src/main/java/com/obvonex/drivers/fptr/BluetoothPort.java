/*
 * Serial link over Bluetooth RFCOMM to one device whose MAC address comes from XML settings.
 * open() turns the adapter on when allowed, connects a socket to the already bonded device and
 * starts a background thread that appends every incoming chunk to a shared byte list. read() takes
 * bytes from that list, while write() goes straight to the socket's output stream. A broadcast
 * receiver registered in the constructor watches for disconnects, adapter shutdown and bond loss;
 * it clears the buffered bytes, marks the link down and reports EC_CONNECTION_LOST. setSettings
 * must run before open(), and destroy() releases the receiver.
 */
package com.obvonex.drivers.fptr;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import com.obvonex.drivers.fptr.settings.DeviceSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BluetoothPort {
	/**
	 * Код ошибки: соединение потеряно
	 */
	public static final int EC_CONNECTION_LOST = -21;

	/**
	 * The well-known Serial Port Profile UUID, used by the secure and insecure socket types.
	 */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static final String TAG = "TransportBluetooth";

	/**
	 * Bond state captured during connectToDevice; the receiver auto-confirms pairing requests only
	 * when the device was already bonded at that moment.
	 */
	private int bondStateOnOpening = BluetoothDevice.BOND_NONE;
	private boolean autoEnableBluetooth = true;
	private boolean autoDisableBluetooth = false;
	/**
	 * Используемый тип подключения к устройству.
	 */
	public static final int CONNECTION_TYPE_NORMAL = 1;
	/**
	 * Используемый тип подключения к устройству.
	 */
	public static final int CONNECTION_TYPE_INSECURE = 2;
	/**
	 * Используемый тип подключения к устройству.
	 */
	public static final int CONNECTION_TYPE_REFLECTION = 3;
	private int connectionType = CONNECTION_TYPE_NORMAL;
	private String deviceAddr = "";
	private BluetoothAdapter adapter = null;
	private BluetoothSocket socket = null;
	private boolean isOpened = false;
	private boolean isOpening = false;
	/**
	 * Written from the broadcast thread and the reader thread as well as the caller's thread,
	 * hence volatile.
	 */
	private volatile boolean isConnected = false;
	private volatile boolean isRecreateBonding = false;
	private InputStream inStream;
	private OutputStream outStream;
	/**
	 * FIFO of received bytes shared by the reader thread and read(); every access locks on the
	 * list itself.
	 */
	private List<Byte> mData = new ArrayList<Byte>();
	private ReceiverThread mReceiverThread = null;

	private int timeRead;

	private Context mContext = null;

	private IFptr.ErrorHandler mErrorHandler = null;

	/**
	 * The read timeout defaults to 2000 ms. Without a context no receiver is registered, so link
	 * loss is then seen only through failed reads.
	 */
	BluetoothPort(Context context) {
		adapter = BluetoothAdapter.getDefaultAdapter();
		setTimeouts(2000);
		mContext = context;
		if (mContext != null) {
			IntentFilter intent = new IntentFilter();
			intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			intent.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
			mContext.registerReceiver(mDisconnectReceiver, intent);
		}
	}

	private void raiseError(int code) {
		if (mErrorHandler != null) mErrorHandler.onErrorOccurred(code);
	}

	public void destroy() {
		if (mContext != null) {
			mContext.unregisterReceiver(mDisconnectReceiver);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		destroy();
		super.finalize();
	}

	public void setErrorHandler(IFptr.ErrorHandler h) {
		mErrorHandler = h;
	}

	public boolean isConnected() {
		// With no context there is no broadcast tracking, so the port reports itself connected
		// regardless of the socket.
		if (mContext == null) return true;
		return isConnected;
	}

	/**
	 * Each link-loss branch is guarded by isOpened && isConnected and then clears isConnected, so
	 * one loss raises the error only once even if several events arrive.
	 */
	private final BroadcastReceiver mDisconnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
				// Confirms the pairing prompt through the hidden setPairingConfirmation(true), but
				// only for the configured address and only if the device was bonded when the port
				// opened.
				if (bondStateOnOpening == BluetoothDevice.BOND_BONDED) {
					BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (device != null) {
						if (device.getAddress().equals(deviceAddr)) {
							try {
								Log.d(TAG, BluetoothPort.this.toString() + " " + action);
								Method m = device.getClass().getMethod("setPairingConfirmation", boolean.class);
								m.invoke(device, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					if (device.getAddress().equals(deviceAddr)) {
						if (isOpened && isConnected) {
							Log.d(TAG, BluetoothPort.this.toString() + " " + action);
							clearData();
							isConnected = false;
							raiseError(EC_CONNECTION_LOST);
							Log.d(TAG, "Connection lost (disconnected)");
						}
					}
				}
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
				if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
					if (isOpened && isConnected) {
						Log.d(TAG, BluetoothPort.this.toString() + " " + action);
						clearData();
						isConnected = false;
						raiseError(EC_CONNECTION_LOST);
						Log.d(TAG, "Connection lost (adapter disabled)");
					}
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					if (device.getAddress().equals(deviceAddr)) {
						if (isOpened && isConnected) {
							Log.d(TAG, BluetoothPort.this.toString() + " " + action);
							int state = device.getBondState();
							Log.d(TAG, String.format("Bond state of <%s> changed to %s",
									deviceAddr, bondState(state)));
							// Moving to BONDING or NONE both count as losing the link; only BONDED
							// keeps it.
							if (state != BluetoothDevice.BOND_BONDED) {
								clearData();
								isConnected = false;
								raiseError(EC_CONNECTION_LOST);
								Log.d(TAG, "Connection lost (bond losted)");
							}
						}
					}
				}
			}
		}
	};

	// -------------------------- settings

	public void setSettings(String settings) {
		// Each flag becomes true only when its value is exactly "1" (case ignored); any other
		// value turns it off.
		DeviceSettings ds = new DeviceSettings();
		ds.fromXML(settings);
		if (ds.get("AutoEnableBluetooth").equalsIgnoreCase("1")) {
			autoEnableBluetooth = true;
		} else {
			autoEnableBluetooth = false;
		}
		if (ds.get("AutoDisableBluetooth").equalsIgnoreCase("1")) {
			autoDisableBluetooth = true;
		} else {
			autoDisableBluetooth = false;
		}
		deviceAddr = ds.get("MACAddress");
		// A ConnectionType that is not a number leaves the previous connection type in place.
		try {
			connectionType = Integer.parseInt(ds.get("ConnectionType"));
		} catch (NumberFormatException e) {
		}
	}

	// -------------------------- port

	/**
	 * Открывает порт
	 */
	public void open() {
		// isOpened is set only after both the adapter and the connection succeed, so a failed open
		// leaves the port closed and open() may simply be called again.
		if (isOpened) return;

		isOpening = true;
		if (!enableBluetooth()) {
			isOpening = false;
			return;
		}
		if (!connectToDevice()) {
			isOpening = false;
			return;
		}
		isOpened = true;
	}

	/**
	 * Закрывает порт
	 */
	public void close() {
		if (!isOpened) return;

		isOpened = false;
		isOpening = false;
		// The buffer is purged and the socket closed before the adapter may be switched off by
		// disableBluetooth.
		purge();
		disconnectFromDevice();
		disableBluetooth();
	}

	/**
	 * Проверяет, открыт/закрыт порт
	 *
	 * @return false в случае закрытого порта и true если открыт
	 */
	public boolean isOpened() {
		return isOpened;
	}

	/**
	 * Читает count байт в массив
	 *
	 * @param count кол-во байт
	 * @return массив прочитанных байт или null в случае ошибки
	 */
	public byte[] read(int count) {
		if (!isOpened()) return null;

		if (count <= 0) {
			return null;
		}

		// Polls the shared buffer without sleeping until count bytes are available or timeRead ms
		// have passed. It is all-or-nothing: with timeRead 2000, count 5 and 3 bytes buffered, it
		// waits for 2 more; on timeout it returns null and the 3 bytes stay queued for the next
		// call.
		long timeoutBase = SystemClock.elapsedRealtime();
		byte[] buffer = null;

		long finish = timeoutBase + timeRead;
		while (SystemClock.elapsedRealtime() <= finish) {
			buffer = getData(count);
			if (buffer != null) {
				break;
			}
		}

		return buffer;
	}

	/**
	 * Пишет buf в порт
	 *
	 * @param buf массив для отправки
	 * @return кол-во записанных байт или -1 если ошибка
	 */
	public int write(byte[] buf) {
		// Returns 0, not -1, when the port is closed or buf is null; -1 is kept for an IOException
		// from the stream.
		if (!isOpened()) return 0;
		if (buf == null) return 0;

		int sentCount;

		try {
			outStream.write(buf);
			outStream.flush();
			sentCount = buf.length;
		} catch (IOException e) {
			sentCount = -1;
			e.printStackTrace();
		}

		return sentCount;
	}

	/**
	 * Устанавливает таймаут на операции с портом.
	 *
	 * @param timeoutRead  таймаут на получения нужного кол-ва байт в read (мсек)
	 */
	public void setTimeouts(int timeoutRead) {
		// Passing -1 keeps the current timeout.
		if (timeoutRead != -1) {
			timeRead = timeoutRead;
		}
	}

	/**
	 * Очистка буфера чтения
	 */
	public void purge() {
		clearData();
	}

	// ----------------------- bluetooth

	private boolean enableBluetooth() {
		if (adapter == null) {
			Log.d(TAG, "No bluetooth adapter present.");
			return false;
		}
		// An adapter that is off is accepted as failure only when auto-enable is on; with
		// auto-enable off the method still returns true and connectToDevice then rejects the
		// disabled adapter.
		if (!adapter.isEnabled() && autoEnableBluetooth) {
			waitForBluetoothEnabling();
			if (!adapter.isEnabled()) {
				Log.d(TAG, "Cannot enable bluetooth adapter.");
				return false;
			}
		}
		return true;
	}

	private void waitForBluetoothEnabling() {
		// If enable() refuses the request, there is nothing to wait for. Otherwise this polls
		// every 100 ms, for at most 10 s, until the adapter is on or the thread is interrupted.
		if (!adapter.enable()) {
			return;
		}
		for (int i = 0; i < 100 && !adapter.isEnabled(); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
	}

	private void disableBluetooth() {
		if (adapter != null && adapter.isEnabled() && autoDisableBluetooth) {
			adapter.disable();
			Log.d(TAG, "Disabling bluetooth adapter.");
		}
	}

	private BluetoothSocket doConnect(BluetoothDevice remoteDevice) {
		Log.d(TAG, "Creating bluetooth socket...");
		BluetoothSocket socket = null;
		try {
			// An unrecognised connectionType matches no branch, leaves socket null and makes the
			// method return null.
			if (connectionType == CONNECTION_TYPE_INSECURE) {
				Log.d(TAG, "... using insecure socket");
				try {
					Method m = remoteDevice.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", UUID.class);
					socket = (BluetoothSocket)m.invoke(remoteDevice, MY_UUID);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			} else if (connectionType == CONNECTION_TYPE_REFLECTION) {
				Log.d(TAG, "... using creating socket directly");
				try {
					// Connects straight to RFCOMM channel 1 through the hidden createRfcommSocket,
					// skipping the service-record lookup by UUID.
					final int CHANNEL = 1;
					Method m = remoteDevice.getClass().getMethod("createRfcommSocket", Integer.TYPE);
					socket = (BluetoothSocket)m.invoke(remoteDevice, CHANNEL);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			} else if (connectionType == CONNECTION_TYPE_NORMAL) {
				Log.d(TAG, "... using secure version");
				socket = remoteDevice.createRfcommSocketToServiceRecord(MY_UUID);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		if (socket == null) {
			return null;
		}

		try {
			Log.d(TAG, "Connecting to remote bluetooth device.");
			socket.connect();
		} catch (IOException e) {
			Log.d(TAG, "Cannot connect to remote device.");
			e.printStackTrace();
			// A socket whose connect() failed is closed here so that each retry in connectToDevice
			// starts with a fresh socket.
			try {
				socket.close();
			} catch (IOException e1) {
			}
			return null;
		}
		Log.d(TAG, "Connection to remote device established.");

		return socket;
	}

	private boolean connectToDevice() {
		final int CONNECT_ATTEMPTS = 3;
		final int CONNECT_DELAY = 1000;

		if (adapter == null || !adapter.isEnabled() || deviceAddr == null) {
			return false;
		}
		// The address is upper-cased before validation and lookup because checkBluetoothAddress
		// accepts only upper-case hex digits.
		if (!BluetoothAdapter.checkBluetoothAddress(deviceAddr.toUpperCase(Locale.getDefault()))) {
			Log.d(TAG, String.format("Invalid MAC <%s>", deviceAddr.toUpperCase(Locale.getDefault())));
			return false;
		}

		BluetoothDevice device = null;

		Log.d(TAG, String.format("Getting remote bluetooth device for MAC <%s>", deviceAddr.toUpperCase(Locale.getDefault())));
		try {
			device = adapter.getRemoteDevice(deviceAddr.toUpperCase(Locale.getDefault()));
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "Cannot get remote device.");
			e.printStackTrace();
		}
		if (device == null) {
			return false;
		}

		// Discovery is cancelled first because an ongoing scan slows down or disrupts RFCOMM
		// connects.
		adapter.cancelDiscovery();

		bondStateOnOpening = device.getBondState();
		// Only devices that are already bonded are used; this method never starts pairing.
		if (bondStateOnOpening != BluetoothDevice.BOND_BONDED) {
			return false;
		}

		// Up to 3 attempts, each followed by a 1 s pause on failure, so a device that never
		// answers costs about 3 s plus three connect timeouts.
		for (int i = 0; i < CONNECT_ATTEMPTS; ++i) {
			socket = doConnect(device);
			if (socket != null) {
				break;
			}
			sleep(CONNECT_DELAY);
		}
		if (socket == null) {
			return false;
		}
		if (!socket.isConnected()) {
			return false;
		}

		InputStream iStream;
		OutputStream oStream;
		// Both streams are fetched before either field is assigned, so a failure leaves inStream
		// and outStream untouched and the socket closed.
		try {
			iStream = socket.getInputStream();
			oStream = socket.getOutputStream();
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException e1) {
			}
			socket = null;
			return false;
		}
		inStream = iStream;
		outStream = oStream;

		// reader
		mReceiverThread = new ReceiverThread(inStream);
		// The reader thread starts before isConnected is set, so bytes arriving right after
		// connect are already being buffered.
		mReceiverThread.start();

		isConnected = true;

		return true;
	}

	private void disconnectFromDevice() {
		Log.d(TAG, "Disconnecting from device.");

		// Cancelling before the socket is closed matters: closing makes the blocked read throw,
		// and the set cancel flag keeps that exception from being reported as a lost connection.
		if (mReceiverThread != null) {
			mReceiverThread.cancel();
			mReceiverThread = null;
		}

		inStream = null;
		outStream = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e1) {
			}
			socket = null;
		}
		isConnected = false;
		final int DISCONNECT_DELAY = 1000;
		// Waits 1 s after closing, giving the remote side time to drop the link before any
		// reconnect.
		sleep(DISCONNECT_DELAY);
	}

	private void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e1) {
		}
	}

	/**
	 * Copies each chunk returned by the blocking read into a right-sized array and appends it to
	 * the shared buffer. Any exception ends the loop; if the thread was not cancelled and the port
	 * is open and connected, it is reported as EC_CONNECTION_LOST.
	 */
	private class ReceiverThread extends Thread {
		private InputStream mInStream;
		private boolean mCanceled = false;

		public ReceiverThread(InputStream stream) {
			mInStream = stream;
		}

		public void cancel() {
			mCanceled = true;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			int read;

			try {
				while (!mCanceled) {
					if (mInStream == null) continue;

					read = mInStream.read(buffer);

					byte[] actual = new byte[read];
					for (int i = 0; i < read; ++i) {
						actual[i] = buffer[i];
					}
					addData(actual);
				}
			} catch (Throwable e) {
				if (!mCanceled && isOpened && isConnected) {
					clearData();
					isConnected = false;
					raiseError(EC_CONNECTION_LOST);
					Log.d(TAG, "Connection lost (read failed)");
				}
			}
		}
	}

	private void addData(byte[] data) {
		synchronized (mData) {
			for (int i = 0; i < data.length; ++i) {
				mData.add(data[i]);
			}
		}
	}

	/**
	 * Removes length bytes from the head of the buffer in arrival order, or returns null and
	 * leaves the buffer unchanged when fewer are queued; with 3 queued and length 5 nothing is
	 * taken.
	 */
	private byte[] getData(int length) {
		synchronized (mData) {
			if (mData.size() < length) {
				return null;
			}
			byte[] result = new byte[length];
			for (int i = 0; i < length; ++i) {
				result[i] = mData.remove(0);
			}
			return result;
		}
	}

	private void clearData() {
		synchronized (mData) {
			mData.clear();
		}
	}

	/**
	 * Label used only in log messages; any state other than the three known ones is shown as
	 * "???".
	 */
	private String bondState(int state) {
		switch (state) {
		case BluetoothDevice.BOND_BONDED:
			return "BONDED";
		case BluetoothDevice.BOND_BONDING:
			return "BONDING";
		case BluetoothDevice.BOND_NONE:
			return "NONE";
		default:
			return "???";
		}
	}
}
