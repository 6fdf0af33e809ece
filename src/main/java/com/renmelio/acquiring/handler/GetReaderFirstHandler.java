/*
 * Asks the server for the first reader assigned to the device and hands the result to the
 * GetReader activity. The constructor sends the request asynchronously. requestFinished either
 * calls detectReader with the reported type and number or shows an error dialog. Network errors
 * are retried with the attempt number shown in the progress dialog, and a session timeout sends
 * the user to the login screen.
 */
package com.renmelio.acquiring.handler;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.GetReader;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.core.ssl.KeyStoreInit;
import com.renmelio.acquiring.handler.messageManager.CreateMessage;
import com.renmelio.gui.BasicDialog;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.log.terminal.CustomLog;

import java.io.IOException;

public class GetReaderFirstHandler extends InternetReader{
	private CustomProgressDialog pd = null;
	private SharedPreferences settings = null;
	private String imei;
	private String readerNumber;
	private String otp;
	private String vendor;
	private String versionOs;
	private String versionCore;
	private String mobileName;
	private String version;
	
	public GetReaderFirstHandler(GetReader context, CustomProgressDialog pd,
			String session_id, String imei, String login, String otp,
			String vendor, String versionOs, String versionCore, String mobileName, String version) {
		super(context);
		this.pd = pd;
		this.imei = imei;
		this.readerNumber = login;
		this.otp = otp;
		this.vendor = vendor;
		this.versionOs = versionOs;
		this.versionCore = versionCore;
		this.mobileName = mobileName;
		this.version = version;
		settings = context.getSharedPreferences("PREFS", 0);
		
		
		String reqXml = XmlManager.getReaderFirstXml(session_id, imei, login, otp, vendor, versionOs, versionCore, mobileName, version);
		
		doAsyncRequest(reqXml, context.getServerUrl());

		
	}
	
	@Override
	public void isSessionTimeout() {
		// Session loss is reported with a fixed code "31" and the unknown_session text; closing
		// the message runs showLogin.
		super.isSessionTimeout();
		try{
		pd.dismiss();}
		catch (Exception e) {
		}
		showBasicError(context, context.getString(R.string.error_code)+"31"+ context.getString(R.string.error_message)+context.getString(R.string.unknown_session), showLogin);
	}
	
	/**
	 * Opens the login activity, which may be an extended subclass from BaseAppUtils, with entrance
	 * false for result code 1, and sets the inherited flag.
	 */
	private Runnable showLogin=new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(context,
					BaseAppUtils.getExtendedClass(Login.class));
			intent.putExtra("entrance", false);
			context.startActivityForResult(intent,1);
			flag=true;
		}
	};

	@Override
	public void onNetworkError(IOException e) {
		super.onNetworkError(e);
		CustomLog.d("ekv_net", "network error occured");
		// Each retry resends the same request body and updates the progress text with the attempt
		// count; the counter is reset only after the final failure is shown or a reply arrives.
		if(reconnects < Config.maxReconnect) {
			reconnects++;
			doAsyncRequest(reqbody, context.getServerUrl());
			context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					pd.setMessage(context.getString(R.string.get_reader_request)+context.getString(R.string.repeat_message)+reconnects);
				}
			});
			}
		else{
			// Only after the last retry fails are the SSL error handling and the message counter
			// run, before the timeout message is shown on the UI thread.
			KeyStoreInit.onNetWorkErrorSSL(e, context);
			Login.incMsgNum();
			context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try{
						pd.dismiss();
					} catch(Exception e) {}
					showBasicError(context, context.getString(R.string.timeout_error));
					reconnects=0;
				}
			});
			}
		
	}

	@Override
	public void requestFinished(String result) {
		reconnects=0;
		// Runs before parsing, so the SSL handling sees every reply, including ones with an error
		// code.
		KeyStoreInit.requestFinishedSSL(context);
		final ContentValues cv = XmlManager.parseXml(result, "GetReaderFirst");
		
		String resultCode = cv.getAsString("ResultCode");
		if(resultCode.equals("00")){
			// ReaderType missing (getAsInteger gives null, and unboxing it throws) or unparsable
			// leaves -1, so detectReader is not called and the error dialog below is shown instead.
			int readerType = -1;
			try {
				readerType = cv.getAsInteger("ReaderType");
				
			} catch (Exception e) {
			}
			// A type of 0 or below also falls through, so a "00" reply without a usable reader
			// type still shows the error dialog with code 00.
			if(readerType > 0) {
				String readerNumber = cv.getAsString("ReaderNumber");
				((GetReader)context).detectReader(readerType, readerNumber);
				// Returning here skips the error dialog below, and the progress dialog is not
				// dismissed in this handler.
				return;
			}
		}
		// Every non-success path ends here: the dialog shows code, text and host error, and the
		// progress dialog closes after it is shown.
		handler.post(new Runnable() {
			@Override
			public void run() {
				
				final BasicDialog bd = new BasicDialog(context);
				bd.setMessage(context.getString(R.string.error_code)+cv.getAsString("ResultCode")+context.getString(R.string.error_message)+cv.getAsString("ResultStr")+CreateMessage.getHostError(cv, context));
				bd.setButtonText(context.getString(R.string.continiue));
				bd.show();
				pd.dismiss();
			}
		});
		
	}
}
