/*
 * Lets the user pick a Bluetooth device from a full-screen list and hands the choice to a
 * Controller. init builds and fills the dialog. If Bluetooth is off, init registers a state
 * receiver, asks the user to enable it, and returns; the receiver calls init again once the
 * adapter reports ON. Otherwise it creates a device receiver for the given strategy, wires the
 * list, and starts discovery. Receiver callbacks add unique devices to discoveredDevices, the list
 * backing the adapter. A received bonded set is followed by switching to a searcher and
 * discovering further without clearing the list. Picking a row configures the controller, possibly
 * starts the device, and dismisses.
 */
package com.renmelio.gui;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.GetReader;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.activity.RegisterReader;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.bluetooth.BluetoothBoundedDeviceReceiver;
import com.renmelio.acquiring.core.bluetooth.BluetoothBoundedDeviceReceiverCallbackListener;
import com.renmelio.acquiring.core.bluetooth.BluetoothBoundedDeviceSpireReceiver;
import com.renmelio.acquiring.core.bluetooth.BluetoothDeviceReceiver;
import com.renmelio.acquiring.core.bluetooth.BluetoothDeviceReceiver.BluetoothDevicesReceivingStrategy;
import com.renmelio.acquiring.core.bluetooth.BluetoothDeviceSearcher;
import com.renmelio.acquiring.core.bluetooth.BluetoothDeviceSearcherCallbackListener;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.interfaces.Controller;
import com.renmelio.interfaces.spire.NameValidator;
import com.renmelio.util.SerialReaderSaver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Displays dialog to choose Bluetooth devices from list 
 */
public class BluetoothDeviceChooseDialog extends Dialog implements
		BluetoothDeviceSearcherCallbackListener,
		BluetoothBoundedDeviceReceiverCallbackListener {

	/**
	 * Request code under which the host activity's onActivityResult receives the enable-Bluetooth
	 * prompt's result.
	 */
	public static final int BLUETOOTH_ENABLE_REQUEST_CODE = 0x13D;

	private class BluetoothStateChangeReceiver extends BroadcastReceiver {
		private final BluetoothDevicesReceivingStrategy receivingStrategy;
		private final Activity context;

		public BluetoothStateChangeReceiver(
				BluetoothDevicesReceivingStrategy receivingStrategy,
				Activity context) {
			super();
			this.receivingStrategy = receivingStrategy;
			this.context = context;
		}

		@Override
		public void onReceive(Context c, Intent intent) {

			String action = intent.getAction();
			// Only the ON state acts. Intermediate states keep the receiver registered, and a
			// missing extra falls back to STATE_OFF, so it is ignored.
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				int blueToothState = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.STATE_OFF);
				if (blueToothState == BluetoothAdapter.STATE_ON) {
					init(receivingStrategy);
					// The receiver unregisters right after the first ON, so each registration
					// triggers at most one re-run of init.
					this.context.unregisterReceiver(this);
				}
			}
		}
	}

	/**
	 * The adapter is built over this list, so in-place changes appear only after
	 * notifyDataSetChanged.
	 */
	private final List<BluetoothDevice> discoveredDevices = new ArrayList<BluetoothDevice>();
	private ListView list;
	private ArrayAdapter<BluetoothDevice> listAdapter;
	private BluetoothDeviceReceiver bluetoothDeviceReceiver;
	private final Activity context;
	private final Controller controller;

	public BluetoothDeviceChooseDialog(Activity context, Controller controller) {
		super(context, R.style.transpanentDialog);
		this.context = context;
		this.controller = controller;
	}

	public void init(BluetoothDevicesReceivingStrategy receivingStrategy) {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (!bluetoothAdapter.isEnabled()) {
			BluetoothStateChangeReceiver bluetoothStateChangeReceiver = new BluetoothStateChangeReceiver(
					receivingStrategy, context);
			context.registerReceiver(bluetoothStateChangeReceiver,
					new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			context.startActivityForResult(enableBtIntent,
					BLUETOOTH_ENABLE_REQUEST_CODE);
			// Returning here leaves the dialog without content until the state receiver calls init
			// again.
			return;
		}
		switch (receivingStrategy) {
		case DISCOVER:
			bluetoothDeviceReceiver = new BluetoothDeviceSearcher(context, this);
			break;
		case BOUNDED:
			bluetoothDeviceReceiver = new BluetoothBoundedDeviceReceiver(this);
			break;
		case BOUNDED_SPIRE:
			bluetoothDeviceReceiver = new BluetoothBoundedDeviceSpireReceiver(
					this);
			break;
		}

		// Nothing below runs until Bluetooth is enabled, so the layout and list exist only after a
		// successful init.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.custom_dialog_list);
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		list = (ListView) findViewById(R.id.list);
		// getView replaces the default text of each row with the edited device name.
		listAdapter = new ArrayAdapter<BluetoothDevice>(context,
				R.layout.list_item, R.id.strahovka_type, discoveredDevices) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				BluetoothDevice device = getItem(position);
				TextView textView = ((TextView) view
						.findViewById(R.id.strahovka_type));
				textView.setText(getDeviceNameEdited(device));
				return view;
			}
		};
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BluetoothDevice device = (BluetoothDevice) parent
						.getItemAtPosition(position);
				// For a Reader host, the device starts only when the operation type is TYPE_BUY.
				// GetReader and RegisterReader first receive the device name, and any non-Reader
				// host always starts the device.
				controller.controllerPrototype.setBluetoothDevice(device);

				if (context instanceof Reader) {
					if (Config.type_operation == Reader.TYPE_BUY) {
						controller.startDevice();
					}
				} else {
					if (context instanceof GetReader) {
						((GetReader) context).setBtReaderName(device.getName());
					} else if (context instanceof RegisterReader) {
						((RegisterReader) context).setBtReaderName(device
								.getName());
					}
					controller.startDevice();
				}
				dismiss();
			}
		});
		// startDiscovering clears the backing list again and then asks the receiver to search.
		listAdapter.clear();
		startDiscovering();
	}

	private String getDeviceNameEdited(BluetoothDevice device) {
		String strId = context
				.getString(R.string.device_cardreader_name_caption);
		String name = device.getName();
		// When isSpireDevice returns a non-null substring, it is replaced in the name by the
		// caption string. Names that are null or do not match pass through unchanged.
		if (name != null
				&& NameValidator.isSpireDevice(device) != null) {
			name = name.replace(NameValidator.isSpireDevice(device), strId);
		}
		return name;
	}

	/**
	 * Clears and refreshes the list before searching. continueDiscovering searches without
	 * clearing, so earlier results stay.
	 */
	private void startDiscovering() {
		discoveredDevices.clear();
		listAdapter.notifyDataSetChanged();
		bluetoothDeviceReceiver.discoverDevices();
	}

	private void continueDiscovering() {
		bluetoothDeviceReceiver.discoverDevices();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The event is always dispatched normally first, and returning false reports it as not
		// consumed.
		super.dispatchTouchEvent(event);
		// a touch in the top-left 100x100 corner closes the dialog
		if (event.getX() > 0 && event.getX() < 100 && event.getY() > 0
				&& event.getY() < 100) {
			// Besides cancelling, this forwards a back press to the host activity.
			cancel();
			context.onBackPressed();
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// The dialog is not cancelable, so super does not close it. The host must be a MasterForm,
		// and init must have created bluetoothDeviceReceiver, for the lines below to run.
		super.onBackPressed();
		bluetoothDeviceReceiver.unregister();
		context.setResult(105);
		((MasterForm) context).pd.dismiss();
	}

	@Override
	public void onDeviceDiscovered(BluetoothDevice device) {
		// Checking contains keeps devices reported twice from appearing twice in the list.
		if (!discoveredDevices.contains(device)) {
			discoveredDevices.add(device);
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDiscoveryComplete() {
		// With nothing found, the dialog closes and an error is shown. Its callback hides
		// GetReader's progress dialog or, for any other host, finishes the activity.
		if (listAdapter.getCount() <= 0) {
			dismiss();
			InternetReader.showBasicError(context, "Не обнаружено Bluetooth устройств",
					new java.lang.Runnable() {
						@Override
						public void run() {
							if (context instanceof GetReader) {
								((GetReader) context).pd.dismiss();
							} else {
								context.finish();
							}
						}
					}
					);
		}
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDevicesReceived(Set<BluetoothDevice> devices) {
		if (devices != null) {
			for (BluetoothDevice device : devices) {
				if (!discoveredDevices.contains(device)) {
					// GetReader and RegisterReader accept every bonded device. Other hosts keep
					// only devices for which SerialReaderSaver.checkReader returns non-null.
					if (context instanceof GetReader
							|| context instanceof RegisterReader) {
						discoveredDevices.add(device);
					} else {
						if (SerialReaderSaver.checkReader(device, context) != null) {
							discoveredDevices.add(device);
						}
					}
				}
				listAdapter.notifyDataSetChanged();
			}
		}
		// After the bonded set, a searcher replaces the receiver and discovery continues,
		// appending to the same list.
		bluetoothDeviceReceiver = new BluetoothDeviceSearcher(context, this);
		continueDiscovering();
	}
}
