/*
 * Sends a confirmation of a payment, return or reversal, chosen by the operation code, and handles
 * the reply for the Sign activity. The constructor sends the request at once. Network errors
 * resend the same body up to Config.maxReconnect times. A reply is parsed under the tag that
 * matches the operation and is used to extend the session.
 */
package com.renmelio.acquiring.handler;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Sign;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.CardMethodUtil;

import java.io.IOException;

public class SignHandler extends InternetReader {
	private CustomProgressDialog pd = null;
	private SharedPreferences settings = null;
	private Context activity = null;
	/**
	 * Operation codes: 1 is payment, 2 is return and 3 is reversal; requestFinished reads the same
	 * field to pick the reply tag.
	 */
	private int operation = -1;

	public SignHandler(Sign act, CustomProgressDialog progress, int operation,
			String type_notification, String session, String resultcode,
			String sign, String reserved, String hmac, String amount,
			String additional_data, String description) {
		super(act);
		pd = progress;
		settings = act.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		this.operation = operation;
		String card_method;
		CardMethodUtil cardMethodUtil = new CardMethodUtil(Config.controller);

		// Any code other than 1, 2 or 3 sends no request. Payment and return build the card method
		// from Config.controller, while reversal builds it from a CardMethodUtil made without a
		// controller, passing null, and its XML takes no description.
		if (operation == 2) {
			CustomLog.d("1","confirm return");
			card_method=cardMethodUtil.createCardMethod();
			doAsyncRequest(XmlManager.confirmReturnXml(type_notification, session, resultcode, sign, reserved, hmac, amount, additional_data, description,card_method), act.getServerUrl());
		} else if (operation == 1) {
			CustomLog.d("1","confirm payment");
			card_method=cardMethodUtil.createCardMethod();
			doAsyncRequest(XmlManager.confirmPaymentXml(type_notification,session, resultcode,sign, reserved,hmac, amount, additional_data,description,card_method), act.getServerUrl());
		} else if (operation == 3) {
			card_method=new CardMethodUtil().createCardMethod(null);
			CustomLog.d("1","confirm reversal");
			doAsyncRequest(XmlManager.confirmCancelXml(type_notification,session, resultcode,sign, reserved,hmac, amount, additional_data,card_method), act.getServerUrl());
		}
	}

	@Override
	public void isSessionTimeout() {
		super.isSessionTimeout();
		try{
			pd.dismiss();
		}
		catch(Exception exception){}
		InternetReader.showBasicError(context, context.getString(R.string.error_code)+"31"+context.getString(R.string.error_message)+context.getString(R.string.unknown_session), showLogin);
	}
	/**
	 * Opens the login screen with entrance false and request code 1 and sets the inherited flag;
	 * it runs when the session-timeout dialog closes.
	 */
	private Runnable showLogin = new Runnable() { 
		public void run() {
			Intent loginScreen = new Intent(context,	BaseAppUtils.getExtendedClass(Login.class) );
			loginScreen.putExtra("entrance", false);
			context.startActivityForResult(loginScreen, 1);

			flag=true;
		}
	};
	/**
	 * Hands result code 103 back to the calling activity and closes this one.
	 */
	private Runnable showMain = new Runnable() { 
		public void run() {
			context.setResult(103);
			context.finish();
		}
	};
	@Override
	public void onNetworkError(IOException e) {
		super.onNetworkError(e);
		
		CustomLog.d("ekv_net","network error occured");
		if (this.reconnects<Config.maxReconnect) {
			this.reconnects++;
			doAsyncRequest(reqbody,context.getServerUrl());
			
		}
		else {
			// Once retries run out, no dialog is shown here; the message number is increased and
			// the counter is reset for any later request.
			Login.incMsgNum();
			reconnects=0;
		}
	}

	
	@Override
	public void requestFinished(final String result) {
		reconnects=0;
		ContentValues cv;
		// The reply tag follows the operation: 2 gives Return, 3 gives Reversal, and 1 or any
		// other value keeps Payment.
		String parsetype = "Payment";
		if (operation == 2)
			parsetype = "Return";
		if (operation == 3)
			parsetype = "Reversal";
		
		cv= XmlManager.parseXml(result, parsetype);
	

		prolongSession(getSessionTimeout(cv));
		
		if (!cv.getAsString("ResultCode").equals("00")) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if(cv.getAsString("ResultCode")!=null){
						if (cv.getAsString("ResultCode").equals("0")) 
						{		
						 } 
						}
					} 
					catch(Exception exception){}
					
				
				}
			});
		}

	}

}
