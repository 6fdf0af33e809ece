/*
 * Fetches the reader's key set and then always asks Config.controller to read the card for the
 * stored amount. On a "00" reply the PK, DK and MK fields become the controller's TransactionData.
 * On any other code, a session timeout or exhausted retries the data is set to null first. Card
 * reading therefore goes ahead in every outcome, with or without keys.
 */
package com.renmelio.acquiring.handler;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.data.TransactionData;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.log.terminal.CustomLog;

import java.io.IOException;

public class GetReaderKeysHandler extends InternetReader {
	private CustomProgressDialog pd = null;
	private SharedPreferences settings = null;
	private String readerNumber = null;
	private Runnable showLogin = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(context,
					BaseAppUtils.getExtendedClass(Login.class));
			intent.putExtra("entrance", false);
			context.startActivityForResult(intent, 1);
			flag = true;
		}
	};
	private Runnable showMain = new Runnable() {
		@Override
		public void run() {
			context.setResult(103);
			context.finish();
		}
	};
	/**
	 * Kept unchanged and passed to every getCardData call, whichever way the request ends.
	 */
	private final long amount;

	public GetReaderKeysHandler(final MasterForm context,
			CustomProgressDialog pd, String session_id, String termIdString,
			String auxString, String manufString,
			String readerNumber, final long amount) {

		super(context);
		this.amount=amount;
		this.pd = pd;
		this.readerNumber = readerNumber;
		settings = context.getSharedPreferences("PREFS", 0);

		String reqXml = XmlManager.getReaderKeys(session_id, termIdString,
				auxString, manufString, readerNumber);

		doAsyncRequest(reqXml, context.getServerUrl());

	}

	@Override
	public void isSessionTimeout() {
		super.isSessionTimeout();
		// Clearing the data first ensures no key set from an earlier request is used for this card
		// read.
		Config.controller.setTransactionData(null);
		Config.controller.getCardData(0, amount);
	}

	

	@Override
	public void onNetworkError(IOException e) {
		super.onNetworkError(e);
		CustomLog.d("ekv_net", "network error occured");
		if (reconnects < Config.maxReconnect) {
			reconnects++;
			doAsyncRequest(reqbody, context.getServerUrl());
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Only the attempt number is shown as the progress message.
					pd.setMessage(reconnects + "");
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
					Config.controller.setTransactionData(null);
					Config.controller.getCardData(0, amount);
					reconnects = 0;
				}
			});
		}

	}

	@Override
	public void requestFinished(String result) {
		reconnects = 0;
		ContentValues cv = XmlManager.parseXml(result,
				"GetReaderKeys");
		prolongSession(getSessionTimeout(cv));
		String resultCode = cv.getAsString("ResultCode");
		if (resultCode.equals("00")) {
			String PK = cv.getAsString("PK");
			String DK = cv.getAsString("DK");
			String MK = cv.getAsString("MK");
			// Keys are stored on the controller before getCardData, so the card read that follows
			// can use them.
			TransactionData trnsData = new TransactionData(PK, DK, MK);
			Config.controller.setTransactionData(trnsData);
			Config.controller.getCardData(0, amount);
		} else {
			Config.controller.setTransactionData(null);
			Config.controller.getCardData(0, amount);
		}
	}

}
