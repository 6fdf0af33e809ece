/*
 * Manages a fiscal printer through the IFptr driver and reports printer errors to the user. init
 * must run first: it turns Bluetooth on if it is off, replaces any previous driver instance and,
 * when the device is not yet enabled, pushes XML settings built from the saved printer name and
 * MAC. The error-check methods read the driver's last result code and answer through a
 * PrinterCallBack or a dialog. sendInfoToServer finds the last transaction and builds a
 * PaymentHandler for it when internet access is confirmed.
 */
package com.renmelio.interfaces;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.DeviceListActivity;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.MannualStatus;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.activity.MenuSettings;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.acquiring.handler.PaymentHandler;
import com.renmelio.acquiring.handler.gui.DialogAccessInternet;
import com.renmelio.acquiring.handler.gui.strategy.DialogCloseTransactionStrategy;
import com.renmelio.gui.BasicDialog;
import com.renmelio.gui.CustomProgressDialog;
import com.obvonex.drivers.fptr.IFptr;

public class Printer {

	/**
	 * Null until init, and still null if driver creation throws NullPointerException; every other
	 * method here dereferences it.
	 */
	private IFptr printer = null;
	private String PREFS = "PREFS";

	protected SharedPreferences settingsPrint;

	public Printer() {
	}

	public void init(Activity activity) {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter(); // для
																			// включения
																			// Bluetooth
		// Включаем Bluetooth
		if (btAdapter != null) {
			// Bluetooth is enabled only from the fully off state; a turning-on or turning-off
			// adapter is left alone.
			if (btAdapter.getState() != BluetoothAdapter.STATE_ON) {
				if (btAdapter.getState() == BluetoothAdapter.STATE_OFF) {
					btAdapter.enable();
				}
			}
		}

		// получаем настройки подключения к ккм
		settingsPrint = activity.getSharedPreferences(PREFS,
				Activity.MODE_PRIVATE);
		// инициализируем объект для работы с ккт
		if (printer != null) {
			// The old driver is destroyed before it is replaced, so calling init again leaves only
			// one live instance.
			printer.destroy();
		}
		try {
			printer = new IFptr();
			printer.create(activity);
		} catch(NullPointerException e) {
			printer = null;
		}
		if (printer != null) {
			// Settings are pushed only when the device is not already enabled; missing preferences
			// become empty name and MAC values.
			if (!printer.get_DeviceEnabled()) {
				putSettings(
						printer,
						settingsPrint.getString(MenuSettings.prefsPrinterName, ""),
						settingsPrint.getString(MenuSettings.prefsPrinterMac, ""));
			}
		}
	}

	/**
	 * Метод открывает список найденных устройств bluetooth
	 */

	public void openDeviseList(Activity activity) {
		// показать окно со списком устройств
		Intent openDevicesDialog = new Intent(activity, DeviceListActivity.class);
		// Tells the device list whether the printer is already enabled; the chosen device returns
		// under request code 1.
		openDevicesDialog.putExtra("ECR_DEVICE_SETTINGS",
				printer.get_DeviceEnabled());
		activity.startActivityForResult(openDevicesDialog, 1);
	}
	/**
	 * Success paths call complitedOk and error paths call complitedCancel with the message to
	 * show.
	 */
	public interface PrinterCallBack {
		void complited();
		void complitedOk();
		void complitedCancel(String text);
	}
	public IFptr getPrinter() {
		return printer;
	}

	public void putSettings(IFptr fptr, String name, String mac) {
		// All values are fixed except the device name and MAC, which are escaped so that
		// characters such as < or & cannot break the XML.
		String strSettings = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<settings>" + "<value name=\"AccessPassword\">0</value> "
				+ "<value name=\"AutoDisableBluetooth\">0</value>"
				+ "<value name=\"AutoEnableBluetooth\">1</value>"
				+ "<value name=\"ConnectionType\">1</value>"
				+ "<value name=\"DeviceName\">" + escapeXml(name) + "</value> "
				+ "<value name=\"MACAddress\">" + escapeXml(mac) + "</value> "
				+ "<value name=\"Model\">51</value> "
				+ "<value name=\"Port\">BLUETOOTH</value> "
				+ "<value name=\"SearchDir\">/data/data/com.example.fptrimport/lib/</value>"
				+ "<value name=\"UserPassword\">30</value>" + "</settings>";
		fptr.put_DeviceSettings(strSettings);
	}

	// Экранирует спецсимволы XML в значениях настроек
	private static String escapeXml(String value) {
		// A null value is passed through unchanged, and the concatenation in putSettings then
		// writes the text null.
		if (value == null) {
			return null;
		}
		// "&" must be replaced first, or the entities added afterwards would be escaped again. For
		// example, "A&B<" becomes "A&amp;B&lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Метод проверяет наличие ошибок и сообщает результат
	 */
	public void getErrorChek(PrinterCallBack callBack, final Context context, final CustomProgressDialog progr, boolean isCallback, final int status) {
		// A nonzero result code is always reported, code -16 with the localized close-Z-report
		// message and any other code with the driver's description; isCallback only decides
		// whether success is reported.
		if (printer.get_ResultCode() != 0) {
			final String errorDescription = printer.get_ResultDescription();
			if (printer.get_ResultCode() == -16)
				callBack.complitedCancel(context
						.getString(R.string.close_Z_report));
			else
				callBack.complitedCancel(errorDescription);
	    } else {
				if (isCallback) callBack.complitedOk();
	    } 
	}
	/**
	 * Метод проверяет наличие ошибок и сообщает результат
	 */
	public void getErrorReport(PrinterCallBack callBack, final Context context, final CustomProgressDialog progr, boolean isCallback, final int status) {
		// Unlike getErrorChek, a failure is shown in a dialog and the callback is not called;
		// success calls complitedOk only when isCallback is set.
		if (printer.get_ResultCode() != 0) {
			final String errorDescription = printer.get_ResultDescription();
			final BasicDialog dialog = new BasicDialog(context);
			dialog.setMessage(errorDescription);
			dialog.setButton(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(context, "dismiss", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			});
			dialog.show();
		} else if (isCallback) callBack.complitedOk();
	}
	
		private SharedPreferences settings;
		
		public void sendInfoToServer(Printer printer, final CustomProgressDialog progressDialog,
				MasterForm masterForm, int ticketType, String bardCode,
				int amountRemoved, String checkData, Transaction transaction) {

			// Reads the transaction counter and operating day from the login preferences.
			settings = masterForm.getSharedPreferences(Login.PREFS,
					Context.MODE_PRIVATE);

			// Последняя транзакция
			Transaction lastTransaction = null;
			if (AcquiringApplication.app != null) {
				DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
				// Looks up the record numbered one below the saved TransNum, for example TransNum
				// 15 looks up "14"; the database is opened just for this lookup and closed after
				// it.
				lastTransaction = DatabaseManager.getInstance(AcquiringApplication.app).findByTransNum(
						Integer.toString(settings.getInt("TransNum", 0) - 1));
				DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
			}
			
			// The same number is computed again because the lookup is skipped when the application
			// object is null, leaving lastTransaction null.
			int transNum = settings.getInt("TransNum", 0) - 1;
			// A MannualStatus form sends the transaction it was given and its number instead; that
			// number must parse as an integer.
			if (masterForm instanceof MannualStatus) {
				transNum = Integer.parseInt(transaction.getTransNum());
				lastTransaction = transaction;
			}

			// Defaults to day 0 when no operating day has been stored.
			int currentDay = settings.getInt("OperDay", 0);

			// проверяет доступ к интернету и есть смысл ли слать на сервер
			if (DialogAccessInternet.isAccess(masterForm, new DialogCloseTransactionStrategy())) {
				new PaymentHandler(lastTransaction, printer, masterForm,
						progressDialog, Login.getMsgNum(), Login.Session,
						ImeiHolder.getImei() , Login.OpLogin, Integer
								.toString(currentDay), transNum, ticketType,
						bardCode, amountRemoved, true, checkData, null);
			}
		}
}
