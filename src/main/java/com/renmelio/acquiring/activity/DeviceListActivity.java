/*
 * Lists Bluetooth devices and returns the one the user picks, once paired, to the calling
 * activity. onCreate sets a cancelled result, registers one receiver for adapter state, device
 * found, discovery finished and bond state events, and builds a sectioned list of bonded devices
 * above newly found ones. onStart either asks the system to turn Bluetooth on or begins discovery.
 * Tapping an entry parses its address: a bonded device is returned at once, and any other is
 * bonded first and returned when the receiver sees bonding succeed. The flags
 * waitingForBluetoothEnabling and waitingForBonding, with pairedDevice, keep searches and taps out
 * while a wait is in progress.
 */
package com.renmelio.acquiring.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.obvonex.drivers.fptr.settings.SeparatedListAdapter;
import com.obvonex.drivers.fptr.settings.res;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Set;

public class DeviceListActivity extends Activity {

	/**
	 * Intent extra keys under which the chosen device's address and name are returned with
	 * RESULT_OK.
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	public static final String EXTRA_DEVICE_NAME = "device_name";

	private BluetoothAdapter	btAdapter;
	private SeparatedListAdapter	dataAdapter;
	private ArrayAdapter<String>	mPairedDevicesArrayAdapter;
	private ArrayAdapter<String>	mNewDevicesArrayAdapter;
	private static final int		REQUEST_ENABLE_BLUETOOTH	= 1;
	private boolean waitingForBluetoothEnabling = false;
	private boolean waitingForBonding = false;
	private BluetoothDevice pairedDevice = null;

	protected TextView		lblCaption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(res.get(this, "fptr_pull_in_from_right", "anim"), res.get(this, "fptr_hold", "anim"));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(res.get(this, "fptr_device_list", "layout"));

		lblCaption = (TextView) findViewById(R.id.lblCaption);
		lblCaption.setTypeface(AcquiringApplication.fontHeader);

		// Cancelled stays the result unless closeActivity(BluetoothDevice) replaces it, so backing
		// out and every error path report RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);

		btAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter the activity shows a message and finishes before any receiver is
		// registered.
		if (btAdapter == null) {
			closeActivity(getString(R.string.adapter_not));
			return;
		}

		// The same receiver is registered once per action; onReceive tells them apart by the
		// intent's action.
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mReceiver, filter);

		filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(mReceiver, filter);

		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);

		filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		registerReceiver(mReceiver, filter);

		mPairedDevicesArrayAdapter = new ArrayAdapter<>(this, res.get(this, "fptr_device_name", "layout"));

		mNewDevicesArrayAdapter = new ArrayAdapter<>(this, res.get(this, "fptr_device_name", "layout"));

		// Positions run across both sections of the separated adapter, so the click handler works
		// from the tapped item's text rather than its position.
		dataAdapter = new SeparatedListAdapter(this);
		dataAdapter.addSection(getString(R.string.connecting_devices), mPairedDevicesArrayAdapter);
		dataAdapter.addSection(getString(R.string.available_devices), mNewDevicesArrayAdapter);


		ListView listView = (ListView) findViewById(res.get(this, "listDevices", "id"));
		listView.setAdapter(dataAdapter);
		listView.setOnItemClickListener(mDeviceClickListener);
	}

	private void showError(String errorMessage) {
		Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
	}

	private void closeActivity(String errorMessage) {
		showError(errorMessage);
		finish();
	}



	/**
	 * Null is ignored, leaving the activity open; otherwise the address and name go back to the
	 * caller.
	 */
	private void closeActivity(BluetoothDevice device) {
		if (device == null) return;
		Intent intent = new Intent();
		intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
		intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onPause() {
		overridePendingTransition(res.get(this, "fptr_hold", "anim"), res.get(this, "fptr_pull_out_to_right", "anim"));
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// With Bluetooth off, the enable request sets waitingForBluetoothEnabling, and the search
		// starts later from the STATE_ON broadcast rather than here.
		if (!btAdapter.isEnabled()) {
			waitingForBluetoothEnabling = true;
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BLUETOOTH);
		} else {
			startSearchDevices();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the receiver is only registered when an adapter exists
		if (btAdapter != null) {
			btAdapter.cancelDiscovery();
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(res.get(this, "fptr_activity_settings", "menu"), menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == res.get(this, "menu_find_devices", "id")) {
			startSearchDevices();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
			// Only a refusal is handled here; on acceptance the STATE_ON broadcast clears the
			// waiting flag and starts the search.
			if (resultCode != Activity.RESULT_OK) {
				closeActivity(getString(R.string.failed_to_enable));
			}
		}
	}

	private void startSearchDevices() {
		// Skips the search while waiting for the adapter or a bond, or while Bluetooth is off, so
		// onStart, the menu item and STATE_ON can all call it.
		if (waitingForBluetoothEnabling || waitingForBonding || !btAdapter.isEnabled()) return;
		startDiscovery();
	}

	private void startDiscovery() {
		// Both lists are rebuilt: bonded devices come from the adapter's bonded set, and
		// ACTION_FOUND adds found devices again as discovery runs.
		mNewDevicesArrayAdapter.clear();
		mPairedDevicesArrayAdapter.clear();

		Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		}
		dataAdapter.notifyDataSetChanged();

		setProgressBarIndeterminateVisibility(true);
		setTitle(getString(R.string.searching));

		// A running discovery is cancelled before a new one starts.
		if (btAdapter.isDiscovering()) btAdapter.cancelDiscovery();
		btAdapter.startDiscovery();
	}

	/**
	 * Runs when discovery finishes; it restores the title and hides the progress indicator but
	 * leaves both lists as they are.
	 */
	private void stopDiscovery() {
		setProgressBarIndeterminateVisibility(false);
		setTitle(R.string.device_selection);
	}

	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (waitingForBonding || waitingForBluetoothEnabling) return;
			btAdapter.cancelDiscovery();
			// list items are "name\naddress", the address being 17 characters long
			String infos = ((TextView) v).getText().toString();
			String address = infos.substring(infos.length() - 17);
			// Length minus 18 also drops the newline; for "Printer\n" followed by a 17-character
			// address, a 25-character item, the name is substring(0, 7), "Printer".
			String name = infos.substring(0, infos.length() - 18);
			pairDeviceAndClose(address, name);
		}
	};

	/**
	 * Disables the list and records the device so the bond broadcast can be matched to it;
	 * pairDeviceAndClose ignores further taps while pairedDevice is set.
	 */
	private void startBounding(BluetoothDevice pairedDevicee) {
		((ListView) findViewById(res.get(this, "listDevices", "id"))).setEnabled(false);
		pairedDevice = pairedDevicee;
		setProgressBarIndeterminateVisibility(true);
		setTitle(getString(R.string.pairing));
		waitingForBonding = true;
	}

	private void stopBounding() {
		waitingForBonding = false;
		setProgressBarIndeterminateVisibility(false);
		setTitle(R.string.device_selection);
		pairedDevice = null;
		((ListView) findViewById(res.get(this, "listDevices", "id"))).setEnabled(true);
	}

	private void pairDeviceAndClose(String address, String name) {
		if (pairedDevice != null) return;
		BluetoothDevice device = null;
		try {
			// getRemoteDevice throws IllegalArgumentException for an address that is not
			// upper-case hex; that case is swallowed and the tap does nothing.
			device = btAdapter.getRemoteDevice(address.toUpperCase(Locale.getDefault()));
		} catch (IllegalArgumentException e) { }
		if (device != null) pairDevice(device);
	}

	private void pairDevice(BluetoothDevice device) {
		int bondState = device.getBondState();

		if (bondState == BluetoothDevice.BOND_BONDED) {
			closeActivity(device);
			return;
		}

		if ((bondState != BluetoothDevice.BOND_NONE) && (bondState != BluetoothDevice.BOND_BONDING)) return;

		startBounding(device);
		try {
			// createBond is called by reflection; if it cannot be found or invoked, stopBounding
			// clears the waiting state so the list becomes usable again.
			Method m = device.getClass().getMethod("createBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			stopBounding();
		}
	}


	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices already appear in the paired section, so they are not repeated
				// among the found ones.
				if (device.getBondState() == BluetoothDevice.BOND_BONDED) return;

				String deviceName = device.getName();
				String deviceAddress = device.getAddress();
				// A device without a name is listed as an empty name line followed by its address.
				if (deviceName == null) deviceName = "";

				// Duplicates are found by comparing the last 17 characters of each entry, its
				// address, with the found device's address; a device reported twice is listed
				// once.
				boolean found = false;
				for (int i = 0; i < mNewDevicesArrayAdapter.getCount(); i++) {
					String curInfo = mNewDevicesArrayAdapter.getItem(i);
					String curName = curInfo.substring(curInfo.length() - 17);
					if (curName.equals(deviceAddress)) {
						found = true;
						break;
					}
				}
				if (!found) {
					mNewDevicesArrayAdapter.add(deviceName + "\n" + deviceAddress);
					dataAdapter.notifyDataSetChanged();
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// The idle title is restored only when no discovery is running and no bond is
				// awaited, so the pairing title stays during bonding.
				if (!btAdapter.isDiscovering() && !waitingForBonding) stopDiscovery();
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (state) {
					case BluetoothAdapter.STATE_OFF:
						// Bluetooth switched off while the list is open closes it with a message,
						// keeping the cancelled result.
						closeActivity(getString(R.string.adapter_yes));
						break;

					case BluetoothAdapter.STATE_ON:
						if (waitingForBluetoothEnabling) {
							waitingForBluetoothEnabling = false;
							startSearchDevices();
						}
						break;

				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
				int newstate = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Reacts only to the device being bonded, and only when it leaves the BONDING
				// state; events for other devices or other transitions are ignored.
				if ((waitingForBonding) && pairedDevice.equals(device) && (state == BluetoothDevice.BOND_BONDING)) {
					if (newstate == BluetoothDevice.BOND_BONDED) {
						// closeActivity must run before stopBounding, because stopBounding clears
						// pairedDevice.
						closeActivity(pairedDevice);
					} else if (newstate == BluetoothDevice.BOND_NONE) {
						String msg = DeviceListActivity.this.getString(R.string.error_installing);
						showError(msg);
					}
					// Every end of bonding, whether success, failure or another state, re-enables
					// the list and clears the waiting flag.
					stopBounding();
				}
			}
		}
	};
}
