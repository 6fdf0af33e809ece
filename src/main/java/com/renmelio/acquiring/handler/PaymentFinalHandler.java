/*
 * Sends the final payment request from the Reader activity, with receipt, card data and a
 * card-method value built from Config.controller. Most outcomes lead to the Mannual activity.
 * Network errors are retried through WaitAndRun, which updates the dialog and then resends the
 * stored body. Once reconnects reaches Config.maxReconnect, the dialog is dismissed and Mannual is
 * opened anyway. Every path to Mannual passes the transaction map, if one was kept, and the
 * Reader's summRub and summCop. A parsed "PaymentFinal" reply with any ResultCode also opens
 * Mannual, and one without a ResultCode shows an error that leads to MasterForm.gotoType.
 */
package com.renmelio.acquiring.handler;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Mannual;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.handler.messageManager.CreateMessage;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.CardMethodUtil;

import java.io.IOException;
import java.util.HashMap;

public class PaymentFinalHandler extends InternetReader {
		
	private CustomProgressDialog pd = null;	
	private HashMap<String, String> trInfo = null;
	

	public PaymentFinalHandler(Reader context, CustomProgressDialog pd,  String receipt, String currency, String type, String Pan, String  expDate, String CH, String OrderID, String ISOCode, HashMap<String, String> trInfo){
		super(context);		
		this.pd = pd;		
		
		// A null or empty map leaves trInfo null, so the map extra is left out of the Mannual
		// intents.
		if( trInfo != null && trInfo.size() > 0){
		this.trInfo = trInfo;
		}
		
		// The card method is built once here and becomes part of the request body that retries
		// send again.
		this.doAsyncRequest(XmlManager.paymentFinalXml(receipt, currency, type, Pan, expDate, CH, OrderID, ISOCode, (new CardMethodUtil(Config.controller)).createCardMethod()), context.getServerUrl());

	}


	@Override
	public void isSessionTimeout() {
		super.isSessionTimeout();
		
		try {
			pd.dismiss();
		} catch (Exception e) {			
		}
		
		// The error is posted to the UI thread, and its action opens the login screen.
		context.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				showBasicError(context, 
						context.getString(R.string.error_code) +
						"31" +
						context.getString(R.string.error_message) +
						context.getString(R.string.unknown_session),
						showLogin);
				
			}
		});
		
	}
	
	
	
	private Runnable showLogin = new Runnable() {
		@Override
		public void run() {
		 	Intent intent = new Intent(context, BaseAppUtils.getExtendedClass( Login.class ));
	    	intent.putExtra("entrance", false);
	    	context.startActivityForResult(intent, 1);
	    	flag = true;
		}
	};

	
	@Override
	public void onNetworkError (IOException e){
		super.onNetworkError(e);
		
	     //show error message, if all retries were failed
		    CustomLog.d("ekv_net", "PaymentFinalHandler.onNetworkError() reconnects = " + reconnects);

		    // Each failure below the limit raises the counter and schedules a resend through
		    // WaitAndRun, then returns.
		    if (reconnects < Config.maxReconnect) {
			 reconnects++;
			 
			 //go to the next try
			 new WaitAndRun().execute();			    
			 return;
			 
		    }
		    
		    CustomLog.d("ekv_net", "PaymentFinalHandler.onNetworkError() reconnects > 6, do " + reconnects);

		    
		    try {
			pd.dismiss();
		    } catch (Exception ex) {
		    }

		    Login.incMsgNum();
		    
		    // When retries run out, Mannual is opened with the same extras as after a reply that
		    // has a ResultCode.
		    Intent intent = new Intent(context, Mannual.class);
			if( trInfo != null){
				intent.putExtra("com.renmelio.acquiring.activity.Mannual.map", trInfo);
			}
			// The constructor accepts only a Reader, which is why context is cast to Reader to
			// read the sums.
			intent.putExtra("com.renmelio.acquiring.activity.Mannual.summRub", ((Reader)context).summRub);
			intent.putExtra("com.renmelio.acquiring.activity.Mannual.summCop", ((Reader)context).summCop);
			context.startActivityForResult(intent, 1);
		
	}
	
	
	
	
	@Override
	public void requestFinished(final String response) {
		
		super.requestFinished(response);
		
		
		try {
			pd.dismiss();
		} catch (Exception e) {			
		}
		
		reconnects = 0;

		final ContentValues cv = XmlManager.parseXml(response, "PaymentFinal");
		
		prolongSession(getSessionTimeout(cv));
		
				
		// Any non-null ResultCode, whatever its value, opens Mannual, and only a missing code
		// shows the error below.
		if (cv.getAsString("ResultCode") != null) {	
			
			Intent intent = new Intent(context, Mannual.class);
			if( trInfo != null){
				intent.putExtra("com.renmelio.acquiring.activity.Mannual.map", trInfo);
			}
			intent.putExtra("com.renmelio.acquiring.activity.Mannual.summRub", ((Reader)context).summRub);
			intent.putExtra("com.renmelio.acquiring.activity.Mannual.summCop", ((Reader)context).summCop);
			context.startActivityForResult(intent, 1);

		} else {
	
			
			context.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					// ResultCode is null on this branch, so the message shows ResultStr and the
					// host error after the code label.
					showBasicError(context,
							context.getString(R.string.error_code) + cv.getAsString("ResultStr") + CreateMessage.getHostError(cv, context),
							MasterForm.gotoType);
					
				}
			});
			
			
		}
	}
	
	
	
	
	
	/**
	 * The background step does nothing. onPreExecute updates the dialog with the attempt number,
	 * and onPostExecute then resends the stored body on the UI thread.
	 */
	private class WaitAndRun extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// reqbody is the body of the last request, so the retry repeats the same payment data.
			doAsyncRequest(reqbody, context.getServerUrl());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			CustomLog.d("ekv_net", "PaymentFinalHandler.onNetworkError() WaitAfter 22 error " + "15" + " sec");
			
			context.runOnUiThread(new Runnable() {
				
				
				@Override
				public void run() {
					pd.setMessage(context.getString(R.string.request_payment) + context.getString(R.string.repeat_message) + reconnects);
				}
			});
			
		}
	}
	
}
