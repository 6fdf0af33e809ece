/*
 * Shows a full-screen list of card readers found by a DeviceManager search, which starts in the
 * constructor with this dialog as the search listener. onDeviceDiscovered filters each device. Its
 * name must start with "rp" in any case and must not already be listed. Outside the GetReader and
 * RegisterReader screens, SerialReaderSaver.checkReader must also return non-null. An RP750x on
 * the audio jack is activated at once, while other devices wait for the user to tap a row.
 * Activation reports the name to the host screen, starts WaitAndRun and may persist the device. If
 * the search ends with an empty list, an error is shown instead.
 */
package com.renmelio.gui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.GetReader;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.activity.RegisterReader;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.gui.touch.element.DialogClose;
import com.renmelio.interfaces.ControllerEmvRoam750;
import com.renmelio.interfaces.WaitAndRun;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.SerialReaderSaver;
import com.renmelio.util.Util;
import com.roam.roamreaderunifiedapi.DeviceManager;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.callback.SearchListener;
import com.roam.roamreaderunifiedapi.constants.CommunicationType;
import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.data.Device;

/**
 * Окно выбора bt_ридеров
 */
public class RoamBTDevicesDialog extends DialogClose implements SearchListener {

	private Activity context;

	/**
	 * Holds this instance for use inside the anonymous listener and adapter classes.
	 */
	private RoamBTDevicesDialog dialog;

	private TextView lblTitle;
	private RelativeLayout mainLayoutDialog;
	private ListView list;
	private ArrayAdapter<Device> listAdapter;
	private DeviceManager deviceManager;
	private DeviceStatusHandler deviceStatusHandler;

	public RoamBTDevicesDialog(final Activity context,
							   final DeviceManager deviceManager,
							   final DeviceStatusHandler deviceStatusHandler) {

		super(context, R.style.transpanentDialog);
		this.context = context;
		dialog = this;

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		this.deviceManager = deviceManager;
		this.deviceStatusHandler = deviceStatusHandler;

		setContentView(R.layout.custom_dialog_list);

		dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.FILL_PARENT, android.view.WindowManager.LayoutParams.FILL_PARENT);

		lblTitle = (TextView) findViewById(R.id.lblMessage);
		list = (ListView) findViewById(R.id.list);
		mainLayoutDialog = (RelativeLayout) findViewById(R.id.mainLayoutDialog);

		// Rows reuse the strahovka_type text view; getView overwrites its text with the device
		// name, possibly prefixed.
		listAdapter = new ArrayAdapter<Device>(context, R.layout.list_item, R.id.strahovka_type) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View view = super.getView(position, convertView, parent);

				Device device = getItem(position);

				final TextView strahovka_type = (TextView) view.findViewById(R.id.strahovka_type);

				String name = device.getName();
				strahovka_type.setText(getDeviceNameEdited(name));

				return view;
			}
		};

		list.setAdapter(listAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int position,
									long arg3) {

				Device savedRP750Device = (Device) adapter.getItemAtPosition(position);
				// A tapped row goes through the same activation path as an audio-jack RP750x found
				// automatically.
				initAudioJackRP750(savedRP750Device, deviceManager, deviceStatusHandler);
			}

		});

		// Empties the list before the search so it only ever shows devices from this search.
		listAdapter.clear();

		deviceManager.searchDevices(context, this);
	}

	private String getDeviceNameEdited(String name) {
		String deviceNameCaption = context.getString(R.string.device_cardreader_name_caption);

		// With the flag on, the caption resource is joined directly before the name, with no
		// separator added.
		if (BaseAppUtils.getBoolValue("deviceBtNameEdited")) {
			name = deviceNameCaption + name;
		}

		return name;
	}

	@Override
	public void onBackPressed() {
		// On any other screen, Back closes the dialog, sets result code 105 and finishes the host.
		// On GetReader it only dismisses this dialog and the host's pd, reached through a
		// MasterForm cast.
		if (!(context instanceof GetReader)) {
			super.onBackPressed();
			context.setResult(105);
			context.finish();
		} else {
			dialog.dismiss();
			((MasterForm) context).pd.dismiss();
		}
	}

	public void setTitle(String title) {

		if (lblTitle != null) lblTitle.setText(title);
	}


	@Override
	public void onDeviceDiscovered(final Device device) {

		CustomLog.d("BT", "unfiltered devices name : " + device.getName());
		CustomLog.d("BT", "ConnectionType : " + device.getConnectionType());
		CustomLog.d("BT", "DeviceType : " + device.getDeviceType());
		boolean hasFoundRP750 = false;
		String name = null;
		try {
			name = device.getName();
			CommunicationType connectionType = device.getConnectionType();
			DeviceType deviceType = device.getDeviceType();
			// An audio-jack RP750x is renamed "audioJack", so it passes the length test and the
			// hasFoundRP750 bypass below. The list layout is hidden before the device is
			// activated.
			if (connectionType == CommunicationType.AudioJack && deviceType == DeviceType.RP750x) {
				hasFoundRP750 = true;
				name = "audioJack";
				device.setName(name);

				mainLayoutDialog.setVisibility(View.GONE);
				initAudioJackRP750(device, deviceManager, deviceStatusHandler);
			}
		}
		catch (Exception ex) { }

		CustomLog.d("BT", "name_end : " + name);

		// A null name, or a name of two characters or fewer, is never listed.
		if (name != null && name.length() > 2) {

			String firstChars = name.toLowerCase();

			// A device is kept when its name starts with "rp" and is new, or when it is the
			// audio-jack RP750x. "RP457c" seen first is kept, a later "rp457c" is dropped, and
			// "Headset" is dropped.
			if (!(firstChars.startsWith("rp") && testAddDevice(firstChars)) && !hasFoundRP750) {
				return;
			}

			// Проверка на то, что это "наш" ридер
			if (!(context instanceof GetReader) && !(context instanceof RegisterReader)) {
				if (SerialReaderSaver.checkReader(device, context) != null) {
					listAdapter.add(device);
				}
			} else {
				listAdapter.add(device);
			}

			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDiscoveryComplete() {

		// An empty list at the end dismisses the dialog. The error callback then closes
		// GetReader's pd or finishes any other host.
		if (listAdapter.getCount() <= 0) {

			dialog.dismiss();

			InternetReader.showBasicError(
					context,
					"Не обнаружено Bluetooth устройств",
					new Runnable() {

						@Override
						public void run() {
							if (context instanceof GetReader) {
								((GetReader)context).pd.dismiss();
							} else {
								context.finish();
							}
						}

					});

		}

		listAdapter.notifyDataSetChanged();
	}


	/*
	 * Проверка на дубли в списке bt устройств.
	 */
	private boolean testAddDevice(String mac) {

		int n = listAdapter.getCount();
		boolean result = true;

		if (n > 0) {

			for (int i = 0; i < n; i++) {

				if (listAdapter.getItem(i).getName().toLowerCase().equals(mac))
					result = false;

			}

		}

		return result;

	}

	private void initAudioJackRP750(final Device savedRP750Device, final DeviceManager deviceManager, final DeviceStatusHandler deviceStatusHandler) {

		// The boolean from activateDevice decides between the connect path and the error path.
		boolean isActive = deviceManager.getConfigurationManager().activateDevice(savedRP750Device);

		if (context instanceof GetReader) {
			((GetReader)context).setBtReaderName(savedRP750Device.getName());
		} else if (context instanceof RegisterReader) {
			((RegisterReader)context).setBtReaderName(savedRP750Device.getName());
		}

		// Dismisses before either branch, so the wait flow or the error replaces the list.
		dialog.dismiss();

		if (isActive) {

			// The shared static controller is updated only if it already exists.
			if (ControllerEmvRoam750.rp750 != null) {
				ControllerEmvRoam750.rp750.setDevice(savedRP750Device);
			}

			new WaitAndRun(deviceManager, context, deviceStatusHandler);

			// When Config.saveRoamDevice is set, stores the device in the app model and writes the
			// whole model to "transactions.dat".
			if(Config.saveRoamDevice) {
				AcquiringApplication.model.savedRP750Device = savedRP750Device;
				Util.writeObjectToFile(context, AcquiringApplication.model, "transactions.dat");
			}

		} else {
			// If activation fails, shows the no-response error and finishes the host once it is
			// acknowledged.
			InternetReader.showBasicError(context, context.getString(R.string.device_no_response), new Runnable() {

				@Override
				public void run() {
					context.finish();
				}

			});
		}
	}
}
