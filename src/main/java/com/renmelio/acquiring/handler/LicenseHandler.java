/*
 * Requests a license from the server and hands the result to a GetLicenseCallback. Constructing
 * the object does all the starting work: it shows the progress dialog, sets its text on the UI
 * thread and sends the GetLicense request. Network failures resend the stored request up to
 * Config.maxReconnect times and then show a timeout error. A parsed reply goes to either the
 * callback's success method or its error method.
 */
package com.renmelio.acquiring.handler;

import android.content.ContentValues;
import android.content.SharedPreferences;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.core.ssl.KeyStoreInit;
import com.renmelio.acquiring.handler.callbacks.GetLicenseCallback;
import com.renmelio.acquiring.handler.messageManager.CreateMessage;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.log.terminal.CustomLog;

import java.io.IOException;

public class LicenseHandler extends InternetReader {

	private CustomProgressDialog pd = null;
	private GetLicenseCallback callback;
	private SharedPreferences settings = null;

	public LicenseHandler(MasterForm context, CustomProgressDialog pd, String OpisAccessPoint, String operator,
			GetLicenseCallback getLicenseCallback) {
		super(context);
		this.pd = pd;
		this.callback = getLicenseCallback;
		if (pd != null)
			pd.show();
		setPdText();
		doAsyncRequest(XmlManager.getLicense(operator, OpisAccessPoint), context.getServerUrl());
	}

	private void setPdText() {
		context.runOnUiThread(new Runnable() {
			public void run() {
				pd.setMessage(context.getString(R.string.get_license_request));
			}
		});
	}

	@Override
	public void isSessionTimeout() {
		try {
			pd.dismiss();
		} catch (Exception e) {
		}
		InternetReader.showBasicError(context,
				(context.getString(R.string.error_code) + "31" + context.getString(R.string.error_message)
						+ context.getString(R.string.unknown_session)));
	}

	@Override
	public void onNetworkError(IOException e) {
		super.onNetworkError(e);
		CustomLog.d("ekv_net", "network error occured");
		// Each retry resends reqbody and shows the attempt number. With a maxReconnect of 3,
		// failures 1 to 3 each resend, and the fourth runs the SSL error handler and shows the
		// timeout error.
		if (reconnects < Config.maxReconnect) {
			reconnects++;
			doAsyncRequest(reqbody, context.getServerUrl());
			CustomLog.d("TOKEN", "doAsyncRequest");
			context.runOnUiThread(new Runnable() {

				public void run() {
					pd.setMessage(context.getString(R.string.get_license_request)
							+ context.getString(R.string.repeat_message) + reconnects);

				}
			});
		} else {
			KeyStoreInit.onNetWorkErrorSSL(e, context);
			Login.incMsgNum();
			context.runOnUiThread(new Runnable() {

				public void run() {
					try {
						pd.dismiss();
					} catch (Exception e) {
					}
					InternetReader.showBasicError(context, context.getString(R.string.timeout_error));

					// The counter is reset only after retries run out, so it is back at zero for
					// the next round.
					reconnects = 0;
				}
			});
		}
	}

	@Override
	public void requestFinished(String response) {
		super.requestFinished(response);
		try {
			pd.dismiss();
		} catch (Exception e) {
		}
		reconnects = 0;
		ContentValues cv = XmlManager.parseXml(response, "GetLicense");

		String resultcode = cv.getAsString("ResultCode");
		// Only ResultCode "00" counts as success and passes the License field on. Any other code
		// passes the code twice, plus the host error text from CreateMessage.
		if (resultcode.equals("00")) {
			String resultXl = cv.getAsString("License");

			this.callback.onReceiveLicenseSuccessfull(resultXl);
		} else {
			this.callback.onReceiveLicenseError(resultcode, cv.getAsString("ResultCode"),
					CreateMessage.getHostError(cv, context));
		}
	}

}
