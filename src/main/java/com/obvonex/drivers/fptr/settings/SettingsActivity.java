/*
 * Edits a device-settings XML string as a list of option rows. onCreate parses the XML from the
 * launching intent or from saved state into one DeviceSettings object, builds the OptionItem rows
 * from it and binds them to the list. Tapping the device row opens a Bluetooth or network picker
 * chosen by the port spinner, and the picked device is written back into that row. On back press
 * and on state saving, getResultData copies each row's value into the same DeviceSettings and
 * serializes it under DEVICE_SETTINGS.
 */
package com.obvonex.drivers.fptr.settings;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends ListActivity
{
	/**
	 * Request code that onActivityResult matches to recognise the device picker's reply.
	 */
	private static final int REQUEST_SELECT_DEVICE = 1;
	/**
	 * One key serves the incoming intent extra, the result intent and the saved instance state.
	 */
	public static final String DEVICE_SETTINGS = "ECR_DEVICE_SETTINGS";

	private OptionItemArrayAdapter optionsAdapter; // Адаптер для списка настроек
	private List<OptionItem> options = null; // Список настроек
	/**
	 * Kept as a field because the device row is read, picked and exported differently for
	 * "BLUETOOTH" than for any other port value.
	 */
	private OptionItemSpinner spinnerPort; // Спиннер для выбора порта
	/**
	 * Set on click so onActivityResult updates the same row that launched the picker.
	 */
	private int selectDeviceIndex = 0; // Номер настройки типа itDevice, для которой выполняется выбор
	private DeviceSettings settings = new DeviceSettings(); // Настройки устройства

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Анимация открытия экрана
		overridePendingTransition(res.get(this, "fptr_pull_in_from_right", "anim"),
				res.get(this, "fptr_hold", "anim"));
		setContentView(res.get(this, "fptr_settings_layout", "layout"));
		// Считываем параметры устройства
		if (savedInstanceState == null)
		{
			Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				// A fresh start reads the launching intent; with no extras the settings keep their
				// DeviceSettings defaults.
				this.settings.fromXML(extras.getString(DEVICE_SETTINGS));
			}
		}
		else
		{
			// On recreation the XML written by onSaveInstanceState is used, so edits made before
			// recreation are kept.
			this.settings.fromXML(savedInstanceState.getString(DEVICE_SETTINGS));
		}
		// Must precede the adapter creation, because it assigns the options list the adapter
		// wraps.
		createOptionsAdapter();

		optionsAdapter = new OptionItemArrayAdapter(this, options);
		setListAdapter(optionsAdapter);
	}

	@Override
	public void onPause()
	{
		// Анимация закрытия экрана
		overridePendingTransition(res.get(this, "fptr_hold", "anim"),
				res.get(this, "fptr_pull_out_to_right", "anim"));
		super.onPause();
	}

	// Перехват нажатия кнопки "Назад"
	@Override
	public void onBackPressed()
	{
		Intent returnIntent = new Intent();
		// getResultData returns null if the options list was never built.
		returnIntent.putExtra(DEVICE_SETTINGS, getResultData());
		setResult(RESULT_OK, returnIntent);
		super.onBackPressed();
	}

	// Перехват сохранения состояния
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putString(DEVICE_SETTINGS, getResultData());
		super.onSaveInstanceState(savedInstanceState);
	}

	// Создание списка настроек
	private void createOptionsAdapter()
	{
		options = new ArrayList<OptionItem>();
		// Модель ККМ
		String[] values = new String[] { "FPrint-11 ПТК/ЕНВД", "FPrintPay-01 ПТК", "FPrintPay-77 К/ЕНВД/ПТК" };
		// Keys are the stored values, matched by index to the labels, e.g. a stored "54" selects
		// index 1, "FPrintPay-01 ПТК"; a value matching no key leaves the selection at index 0.
		String[] keys = new String[] { String.valueOf(51), String.valueOf(54), String.valueOf(53) };
		OptionItemSpinner spinnerModel = new OptionItemSpinner("Model", "Модель ККМ", "");
		spinnerModel.setValues(values, keys);
		spinnerModel.setPrompt("Выберите модель ККМ");
		spinnerModel.setValueAsString(settings.get("Model"));
		options.add(spinnerModel);
		// Протокол
		values = new String[] { "АТОЛ 2", "АТОЛ 3" };
		keys = new String[] { String.valueOf(1), String.valueOf(2) };
		spinnerModel = new OptionItemSpinner("Protocol", "Протокол", "");
		spinnerModel.setValues(values, keys);
		spinnerModel.setPrompt("Выберите протокол ККМ");
		spinnerModel.setValueAsString(settings.get("Protocol"));
		options.add(spinnerModel);
		// Порт
		values = new String[] { "Bluetooth", "Сеть" };
		// Only "BLUETOOTH" is tested elsewhere; any other port value is handled as the network
		// case.
		keys =  new String[] { "BLUETOOTH", "UDPIP" };
		spinnerPort = new OptionItemSpinner("Port", "Порт", "Способ связи");
		spinnerPort.setValues(values, keys);
		spinnerPort.setPrompt("Выберите порт");
		spinnerPort.setValueAsString(settings.get("Port"));
		options.add(spinnerPort);
		// Устройство
		OptionItem item = new OptionItemDevice("MACAddress", "Устройство", "");
			// The single device row holds either the MAC address and name, or the IP address, port
			// and name, depending on the stored port; in the Bluetooth case its port stays "".
			if (settings.get("Port").equals("BLUETOOTH"))
			{
				((OptionItemDevice)item).setDeviceAddr(settings.get("MACAddress"));
				((OptionItemDevice)item).setDeviceName(settings.get("DeviceName"));
			}
			else
			{
				((OptionItemDevice)item).setDeviceAddr(settings.get("IPAddress"));
				((OptionItemDevice)item).setDevicePort(settings.get("IPPort"));
				((OptionItemDevice)item).setDeviceName(settings.get("DeviceName"));
			}
		options.add(item);
		 // Флажок AutoEnableBluetooth
		item = new OptionItemCheckbox("AutoEnableBluetooth", "Включать Bluetooth", 
				"При необходимости включать модуль Bluetooth автоматически");
		item.setValueAsString(settings.get("AutoEnableBluetooth"));
		options.add(item);
		 // Флажок AutoDisableBluetooth
		item = new OptionItemCheckbox("AutoDisableBluetooth", "Выключать Bluetooth", 
				"При завершении работы выключать модуль Bluetooth");
		item.setValueAsString(settings.get("AutoDisableBluetooth"));
		options.add(item);
		// Тип подключения
		values = new String[] { "Обычное подключение", "Небезопасное подключение", "Альтернативное подключение"};
		keys = new String[] { "1", "2", "3" };
		spinnerModel = new OptionItemSpinner("ConnectionType", "Тип подключения", "Используется выбранный вариант подключения к устройству");
		spinnerModel.setValues(values, keys);
		spinnerModel.setPrompt("Выберите тип подключения");
		spinnerModel.setValueAsString(settings.get("ConnectionType"));
		options.add(spinnerModel);
		// Поле для ввода пароля доступа
		item = new OptionItemNumericEdit("AccessPassword", "Пароль доступа", "Пароль доступа к ККМ");
		item.setValueAsString(settings.get("AccessPassword"));
		options.add(item);
		// Поле для ввода пароля пользователя
		item = new OptionItemNumericEdit("UserPassword", "Пароль пользователя", "");
		item.setValueAsString(settings.get("UserPassword"));
		options.add(item);
	}

	// Получить список настроек для ответа
	private String getResultData()
	{
		if (options == null)
		{
			return null;
		}
		// Each ordinary row is stored under its own name; the device row's name is not used, its
		// fields are split across keys instead.
		for (int itemIdx = 0; itemIdx < options.size(); itemIdx++)
		{
			OptionItem item = (OptionItem) options.get(itemIdx);
			if (item.type != OptionItem.itemType.itDevice)
			{
				settings.set(item.getName(), item.getValueAsString());
			}
			else
			{
				// The port spinner's current value decides the keys, not the port used when the
				// row was filled, so after a port change without a new pick the old address goes
				// under the other key.
				if (spinnerPort.getValueAsString().equals("BLUETOOTH"))
				{
					settings.set("MACAddress", ((OptionItemDevice)item).getDeviceAddr());
					settings.set("DeviceName", ((OptionItemDevice)item).getDeviceName());
				}
				else
				{
					settings.set("IPAddress", ((OptionItemDevice)item).getDeviceAddr());
					settings.set("IPPort", ((OptionItemDevice)item).getDevicePort());
					settings.set("DeviceName", ((OptionItemDevice)item).getDeviceName());
				}
			}
		}
		// The full settings object is serialized, including keys written by earlier calls.
		return settings.toXML();
	}

	// Перехват выбора пункта списка
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		if (l == getListView())
		{
			// Only check box and device rows react here; other row types do nothing.
			switch (options.get(position).type)
			{
			case itCheckBox: // Переключить флажок
				{
					OptionItemCheckbox item = (OptionItemCheckbox) options.get(position);
					CompoundButton itemCheckbox = (CompoundButton) v
							.findViewById(res.get(this, "checkBox", "id"));
					if (itemCheckbox != null)
					{
						// Flips the check box view relative to the item's current state; a row
						// without that view is ignored.
						itemCheckbox.setChecked(!item.isChecked());
					}
				}
				break;
			case itDevice: // Выбрать устройство
				selectDeviceIndex = position;
				Intent serverIntent = null;
				// The picker depends on the port spinner at click time: Bluetooth device list or
				// network search.
				if (spinnerPort.getValueAsString().equals("BLUETOOTH"))
				{
					serverIntent = new Intent(this, DeviceListActivity.class);
				}
				else
				{
					serverIntent = new Intent(this, NetSearchActivity.class);
				}
				startActivityForResult(serverIntent, REQUEST_SELECT_DEVICE);
				break;
			}
		}
	}

	// Перехват результата другой активности
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case REQUEST_SELECT_DEVICE:
			if (resultCode == RESULT_OK)
			{
				// The row index saved at click time identifies which device row to fill.
				OptionItemDevice item = (OptionItemDevice) options.get(selectDeviceIndex);
				Bundle extras = data.getExtras();
				if (spinnerPort.getValueAsString().equals("BLUETOOTH"))
				{
					item.setDeviceAddr(extras.getString("device_address"));
					item.setDeviceName(extras.getString("device_name"));
					// A Bluetooth pick clears the port so a previous network port is not exported
					// with it.
					item.setDevicePort("");
				}
				else
				{
					item.setDeviceAddr(extras.getString("device_address"));
					item.setDeviceName(extras.getString("device_name"));
					item.setDevicePort(extras.getString("device_port"));
				}
				// Redraws the list so the row shows the newly picked device.
				optionsAdapter.notifyDataSetChanged();
			}
		}
	}
}
