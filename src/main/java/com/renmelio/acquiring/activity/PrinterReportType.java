/*
 * Prints one of two printer reports, chosen by tapping one of two layouts. Each tap stores a mode
 * and a report type in shared fields, loads the saved printer name and MAC from preferences if the
 * device is not enabled, and then starts Print. Print enables the device in the background and
 * then, back on the UI thread, runs the report. Failure messages come back through complitedCancel
 * and are shown in a dialog.
 */
package com.renmelio.acquiring.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.renmelio.acquiring.R;
import com.renmelio.gui.BasicDialogTwoButton;
import com.renmelio.interfaces.Printer;

public class PrinterReportType extends MasterForm implements Printer.PrinterCallBack{
	/**
	 * Created and initialised with this activity in onCreate; every step reaches the device
	 * through getPrinter().
	 */
	private Printer printer;
	/**
	 * Keys for the printer name and MAC in the PREFS file; an empty string is read when a key is
	 * unset.
	 */
	public static String prefsPrinterName = "prefsPrinterName";
	public static String prefsPrinterMac = "prefsPrinterMac";
	/**
	 * Hold the last tapped choice; the click handlers set both before starting Print, and
	 * onPostExecute reads them.
	 */
	private int REPORT;
    private int REPORT_TYPE;
    /**
     * The typeX layout uses mode 2 with report type 2, and typeZ uses mode 3 with report type 1.
     */
    private int X_REPORT = 2;
    private int Z_REPORT =  3;
    private int X_REPORT_TYPE = 2;
    private int Z_REPORT_TYPE = 1;
    private RelativeLayout typeX, typeZ;	
	private String PREFS = "PREFS";
    private SharedPreferences settings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.printer_report_type);
		imgBack.setVisibility(View.VISIBLE);
		lblCaption.setText(getString(R.string.print_report));
		typeX = (RelativeLayout)findViewById(R.id.layType0);
		typeZ = (RelativeLayout)findViewById(R.id.layType1);
		printer = new Printer();
		printer.init(PrinterReportType.this);
		// Loaded here because the click handlers read the printer name and MAC from it.
		settings = getSharedPreferences(PREFS, MODE_PRIVATE);
		
		typeX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				REPORT = X_REPORT;
				REPORT_TYPE = X_REPORT_TYPE;
				// Stored settings are applied only while the device is disabled, so Print can
				// enable it; both branches start Print.
				if(!printer.getPrinter().get_DeviceEnabled()){
					printer.putSettings(printer.getPrinter(),settings.getString(prefsPrinterName, ""), settings.getString(prefsPrinterMac, ""));
					new Print().execute();
				}
				else
					new Print().execute();
			}
		});
		typeZ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				REPORT = Z_REPORT;
				REPORT_TYPE = Z_REPORT_TYPE;
				if(!printer.getPrinter().get_DeviceEnabled()){
					printer.putSettings(printer.getPrinter(),settings.getString(prefsPrinterName, ""), settings.getString(prefsPrinterMac, ""));
					new Print().execute();
				}
				else
					new Print().execute();
			}
		});
	}
	@Override
	public void complited() {
		
	}
	@Override
	public void complitedCancel(String mes) {
		// Shows the printer's message in a dialog whose single button only closes it.
		final BasicDialogTwoButton dialog = new BasicDialogTwoButton(context);
		dialog.setMessage(mes);
		Runnable runOk = new Runnable() {
			
			@Override
			public void run() {
				dialog.dismiss();
				
			}
		};
		dialog.setButtonText("ПРОДОЛЖИТЬ");
		dialog.setButton(runOk);
		dialog.show();
		
	}
    // Enables the printer off the UI thread if needed, then prints the selected report.
    class Print extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog appears only when the device still has to be enabled.
			if(!printer.getPrinter().get_DeviceEnabled()){
		    	pd.setMessage(getString(R.string.printer_init));
		    	pd.show();	
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Enabling the device runs on the background thread rather than the UI thread.
			if(!printer.getPrinter().get_DeviceEnabled())
				printer.getPrinter().put_DeviceEnabled(true);
	        pd.dismiss();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Mode and password are set and applied with SetMode before the report type is set and
			// Report runs.
			printer.getPrinter().put_Mode(REPORT);
			printer.getPrinter().put_UserPassword("30");
			printer.getPrinter().SetMode();
			printer.getPrinter().put_ReportType(REPORT_TYPE);
			printer.getPrinter().Report();
			// Passes this activity as the callback target, so errors reach complitedCancel.
			printer.getErrorReport(PrinterReportType.this, PrinterReportType.this, pd, false, 0);
			
		}
    	
    }
	@Override
	public void complitedOk() {
		
	}
	@Override
	public String getNamePathError() {
		return null;
	}

}
