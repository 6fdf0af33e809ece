/*
 * Requests reader details while registering a reader and passes the reader type to the
 * RegisterReader activity. The constructor sends the request asynchronously. requestFinished
 * prolongs the session and either calls detectReader or shows an error. Network errors are retried
 * up to Config.maxReconnect with the count shown in the progress dialog. A session timeout leads
 * to the login screen through showLogin.
 */
package com.renmelio.acquiring.handler;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.RegisterReader;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.handler.messageManager.CreateMessage;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.log.terminal.CustomLog;

import java.io.IOException;

public class GetReaderHandler extends InternetReader {

	private CustomProgressDialog pd = null;
	private SharedPreferences settings = null;
	private String imei;
	private String login;
	private String session;
	private String otp;

	public GetReaderHandler(RegisterReader context, CustomProgressDialog pd,
			String session_id, String login, String imei, String session,
			String ekv, String otp) {

		super(context);
		this.pd = pd;
		this.imei = imei;
		this.login = login;
		this.session = session;
		this.otp = otp;
		settings = context.getSharedPreferences("PREFS", 0);

		String reqXml = XmlManager.getReaderXml(session_id, login, imei,
				session, ekv, otp);

		doAsyncRequest(reqXml, context.getServerUrl());

	}

	@Override
	public void isSessionTimeout() {
		super.isSessionTimeout();
		try {
			pd.dismiss();
		} catch (Exception e) {
		}
		// The fixed code "31" and unknown_session text are shown, and closing the message opens
		// the login screen.
		showBasicError(context,
				context.getString(R.string.error_code) + "31"
						+ context.getString(R.string.error_message)
						+ context.getString(R.string.unknown_session),
				showLogin);
	}

	private Runnable showLogin = new Runnable() {
		@Override
		public void run() {
			// Login is started with entrance false and request code 1, and the inherited flag is
			// set once it is launched.
			Intent intent = new Intent(context,
					BaseAppUtils.getExtendedClass(Login.class));
			intent.putExtra("entrance", false);
			context.startActivityForResult(intent, 1);
			flag = true;
		}
	};

	@Override
	public void onNetworkError(IOException e) {
		super.onNetworkError(e);
		CustomLog.d("ekv_net", "network error occured");
		// E.g. with Config.maxReconnect at 2, the request goes out three times before the timeout
		// message appears and the counter returns to 0.
		if (reconnects < Config.maxReconnect) {
			reconnects++;
			doAsyncRequest(reqbody, context.getServerUrl());
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					pd.setMessage(context
							.getString(R.string.get_reader_request)
							+ context.getString(R.string.repeat_message)
							+ reconnects);
				}
			});

		} else {
			Login.incMsgNum();
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					try {
						pd.dismiss();
					} catch (Exception e) {
					}
					showBasicError(context,
							context.getString(R.string.timeout_error));
					reconnects = 0;
				}
			});
		}

	}

	@Override
	public void requestFinished(String result) {
		reconnects = 0;
		final ContentValues cv = XmlManager.parseXml(result,
				"GetReader");
		// The session is extended from the reply before the result code is checked, so error
		// replies extend it as well.
		prolongSession(getSessionTimeout(cv));

		if (cv.getAsString("ResultCode").equals("00")) {
			int readerType = -1;
			try {
				readerType = cv.getAsInteger("ReaderType");
			} catch (Exception e) {
			}
			// A missing, unparsable, zero or negative ReaderType leaves readerType at or below 0,
			// so even a "00" reply then shows the error.
			if (readerType > 0) {

				((RegisterReader) context).detectReader(readerType);
				return;
			}
		}
			// Posted through the handler so the dialog is built on its thread, and the progress
			// dialog is closed before the error appears.
			handler.post(new Runnable() {

				@Override
				public void run() {
					try {
						pd.dismiss();
					} catch (Exception e) {
					}
					showBasicError(
							context,
							context.getString(R.string.error_code)
									+ cv.getAsString("ResultCode")
									+ context.getString(R.string.error_message)
									+ cv.getAsString("ResultStr")
									+ CreateMessage.getHostError(cv, context));
				}
			});

	}

}
