/*
 * Sends a SetStepParams request built from the interval, key and parameter values, and acts on the
 * server's reply inside the calling MasterForm activity. The constructor shows the progress dialog
 * and sends the request at once, so creating the object is the whole call. Network errors resend
 * the same body until Config.maxReconnect is reached. A reply closes the dialog and extends the
 * session; on result code 00 it opens the next screen for the activity's type, otherwise it shows
 * the error and closes the screen through goBack.
 */
package com.renmelio.acquiring.handler;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.ActivateReader;
import com.renmelio.acquiring.activity.CustomParams;
import com.renmelio.acquiring.activity.CustomParamsRsb;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Mainmenu;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.activity.RegisterAddon;
import com.renmelio.acquiring.activity.SumParam;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.data.Param;
import com.renmelio.acquiring.handler.messageManager.CreateMessage;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.log.terminal.CustomLog;

import java.io.IOException;
import java.util.List;

public class SetStepParamsHandler extends InternetReader {
	private CustomProgressDialog pd = null;
	private SharedPreferences settings = null;
	/**
	 * When true, requestFinished stops after closing the dialog, so the reply is neither parsed
	 * nor acted on and the session is not extended.
	 */
	private boolean ignoreResponse=false;
	public SetStepParamsHandler(MasterForm act, CustomProgressDialog progress,String operation_interval_fixed,String transaction_interval_fixed,String transaction_interval_percent,String time_interval,
			String key,String code,String reserved,String hmac,List<Param> paramlist,boolean ignoreResponse){
		super(act);		
		pd=progress;
		
		pd.setMessage(act.getString(R.string.set_params));
		this.ignoreResponse=ignoreResponse;
		settings = act.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		if (progress != null)
			progress.show();
		// The XML is composed from every argument and sent to the activity's server URL, so reply
		// callbacks can arrive as soon as construction ends.
		doAsyncRequest(XmlManager.composeSetStepParams(operation_interval_fixed, transaction_interval_fixed, transaction_interval_percent, time_interval, key, code, reserved, hmac, paramlist), act.getServerUrl());
	}
	
	/**
	 * Any failure while closing the progress dialog is ignored so the error dialog is still shown,
	 * with fixed code 31; closing that dialog runs showLogin.
	 */
	public void isSessionTimeout() {
		super.isSessionTimeout();
		try{
			pd.dismiss();
		}
		catch(Exception exception){}
		InternetReader.showBasicError(context, context.getString(R.string.error_code)+"31"+context.getString(R.string.error_message)+context.getString(R.string.unknown_session), showLogin);
	}
	/**
	 * Opens the login screen with entrance set to false and request code 1, then sets the
	 * inherited flag.
	 */
	private Runnable showLogin = new Runnable() { 
		public void run() {
			Intent loginScreen = new Intent(context,  BaseAppUtils.getExtendedClass(Login.class));
			loginScreen.putExtra("entrance", false);
			context.startActivityForResult(loginScreen, 1);
			flag=true;
		}
	};
	/**
	 * Runs when the server rejects the parameters: a RegisterAddon screen is replaced by Mainmenu,
	 * and any other activity just closes.
	 */
	private Runnable goBack = new Runnable(){
		public void run() {
			if (context instanceof RegisterAddon) {
				Intent intent = new Intent(context,	Mainmenu.class );
				context.finish();
				context.startActivity(intent);
			}
			else
				context.finish();
		}
	};
	@Override
	public void onNetworkError(IOException e) {
		super.onNetworkError(e);	
		CustomLog.d("ekv_net","network error occured");
		// With Config.maxReconnect at 3, errors one to three resend reqbody with counts 1, 2 and
		// 3, and the fourth shows the timeout error.
		if (this.reconnects<Config.maxReconnect) {
			this.reconnects++;
			doAsyncRequest(reqbody,context.getServerUrl());
			
			// The dialog text is changed on the UI thread, whatever thread reports the error, and
			// ends with the attempt number.
			context.runOnUiThread(new Runnable() {		
				public void run() {
					pd.setMessage(context.getString(R.string.set_params)+context.getString(R.string.repeat_message)+reconnects);
				}
			});
			
		}
		else {
			Login.incMsgNum();			
			context.runOnUiThread(new Runnable() {
				
				public void run() {
					try{
						pd.dismiss();
						}
					catch(Exception exception){}
					InternetReader.showBasicError(context, context.getString(R.string.timeout_error));
					reconnects=0;				
				}
			});			
		}
	}

	@Override
	public void requestFinished(final String result) {
		super.requestFinished(result);
		try{
		pd.dismiss();
		}
		catch(Exception exception){}
		reconnects=0;
		
		if (this.ignoreResponse) return;
		
	ContentValues cv= XmlManager.parseXml(result, "SetStepParams");
		
		prolongSession(getSessionTimeout(cv));
		
		String sm=null;
		try
		{
			sm=cv.getAsString("SM");
		}
		catch(Exception exception){}
		
		// SM is stored as the preset only when it is present and a currency is configured.
		if (sm!=null&&Config.currency!=null){
			Config.smSumPreset=sm;
		}
		
		if (cv.getAsString("ResultCode").equals("00")){
			// The next screen depends on the type of the activity that started the request; an
			// activity of any other type gets no navigation.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (context instanceof CustomParams) {
						Intent sumparam = new Intent(context, SumParam.class);
						sumparam.putExtra(
								"com.renmelio.acquiring.activity.SumParam.type",
								CustomParams.type);
						context.startActivityForResult(sumparam, 1);
						
					}
					else if (	context instanceof RegisterAddon){
						// With no RegisterAddon.enter value, the flow ends at the main menu
						// instead of the SumParam screen.
						if	(RegisterAddon.enter==null){
							Intent intent = new Intent(context,	Mainmenu.class );
							context.finish();
							context.startActivity(intent);
						}
						else {
							Intent sumparam = new Intent(context, SumParam.class);
							sumparam.putExtra("com.renmelio.acquiring.activity.SumParam.type", RegisterAddon.type);
							context.startActivityForResult(sumparam, 1);
						}
					}
					else
					if (	context instanceof ActivateReader){					
						Intent sumparam = new Intent(context, SumParam.class);
						sumparam.putExtra("com.renmelio.acquiring.activity.SumParam.type", 0);
						context.startActivityForResult(sumparam, 1);
					}
					else if(context instanceof CustomParamsRsb){
						Intent sumparam = new Intent(context, SumParam.class);
						sumparam.putExtra(
								"com.renmelio.acquiring.activity.SumParam.type",
								CustomParamsRsb.type);
						sumparam.putExtra(
								"com.renmelio.acquiring.activity.SumParam.sumPreset",
								CustomParamsRsb.sum);
						context.startActivityForResult(sumparam, 1);
					}

				}
			});
		}
		else{  handler.post(new Runnable() {
			public void run() {
				// The message joins ResultCode, ResultStr and any host code and text; closing it
				// runs goBack.
				InternetReader.showBasicError(context, context.getString(R.string.error_code)+cv.getAsString("ResultCode")+context.getString(R.string.error_message)+cv.getAsString("ResultStr")+CreateMessage.getHostError(cv,context), goBack);
			}
		});}
	}
	
}
