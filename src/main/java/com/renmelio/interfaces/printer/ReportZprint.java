/*
 * Prints a Z report on the device behind Printer.getPrinter() as soon as it is constructed. If the
 * device is not enabled, it first applies the printer name and MAC saved in the "PREFS"
 * preferences. An AsyncTask then shows a progress dialog and enables the device off the UI thread.
 * Back on the UI thread it sets the mode, the password and the report type before calling Report.
 * Errors go to Printer.getErrorReport with this object as the callback, and complitedCancel shows
 * the message in a dialog whose single button closes it.
 */
package com.renmelio.interfaces.printer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.renmelio.acquiring.R;
import com.renmelio.gui.BasicDialogTwoButton;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.interfaces.Printer;

public class ReportZprint implements Printer.PrinterCallBack {

	private int X_REPORT = 2;
	private int Z_REPORT = 3;

	private int X_REPORT_TYPE = 2;
	private int Z_REPORT_TYPE = 1;


	private Printer printer;
	private CustomProgressDialog pd;
	private Context context;

	/**
	 * Set to the Z values in the constructor and applied in onPostExecute.
	 */
	private int REPORT;
	private int REPORT_TYPE;

	public static String prefsPrinterName = "prefsPrinterName";
	public static String prefsPrinterMac = "prefsPrinterMac";	

	private String PREFS="PREFS";
	private SharedPreferences settings;


	public ReportZprint(Printer printer, CustomProgressDialog pd, Context context, Activity activity) {
		this.pd = pd;
		this.printer = printer;
		this.context=context;
		settings = context.getSharedPreferences(PREFS, 0);

		REPORT=Z_REPORT;
		REPORT_TYPE=Z_REPORT_TYPE;

		if(printer.getPrinter().get_DeviceEnabled()==false){

				// Empty strings are passed when no printer was saved; Util.clearSettingsPrinter
				// resets these same keys.
				printer.putSettings(printer.getPrinter(), settings.getString(prefsPrinterName, ""), settings.getString(prefsPrinterMac, ""));
				new Print().execute();

		}
		else new Print().execute();
	}	

	@Override
	public void complited() {}

	class Print extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(printer.getPrinter().get_DeviceEnabled()==false){

				pd.setMessage(context.getString(R.string.printer_init));
				pd.show();

			}

		}

		@Override
		protected Void doInBackground(Void... params) {

			if(printer.getPrinter().get_DeviceEnabled()==false) printer.getPrinter().put_DeviceEnabled(true);
			pd.dismiss();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			printer.getPrinter().put_Mode(REPORT);
			printer.getPrinter().put_UserPassword("30");
			printer.getPrinter().SetMode();
			printer.getPrinter().put_ReportType(REPORT_TYPE);
			printer.getPrinter().Report();

			// Hands over this callback and the progress dialog so the outcome can return through
			// the PrinterCallBack methods.
			printer.getErrorReport(ReportZprint.this, context, pd, false, 0);


		}

	}

	@Override
	public void complitedOk() {}


	@Override
	public void complitedCancel(String mes) {

		final BasicDialogTwoButton dia = new BasicDialogTwoButton(context);
		dia.setMessage(mes);
		Runnable active = new Runnable() {

			@Override
			public void run() {
				dia.dismiss();
			}
		}; 
		dia.setButtonText(context.getString(R.string.CONTINUE));
		dia.setButton(active);
		dia.show();

	}

}
