/*
 * Registers the operator and device with the server: the constructor encodes the password and
 * sends the registration request at once. On a "00" reply it stores the session and its expiry,
 * picks the reader when exactly one is offered, saves merchant and counter data, clears
 * transactions and navigates onward. Code "37" shows an error that opens reader selection. Other
 * codes, a null response and exhausted network retries show errors instead.
 */
package com.renmelio.acquiring.handler;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.GetReader;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Mainmenu;
import com.renmelio.acquiring.activity.RegisterAddon;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.SessionController;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.handler.messageManager.CreateMessage;
import com.renmelio.acquiring.runnable.dialog.DialogView;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.EncryptUtil;
import com.renmelio.util.Util;
import com.renmelio.util.UtilInformationSession;

import java.io.IOException;

public class RegisterHandler extends InternetReader{
	private CustomProgressDialog pd=null;
	private SharedPreferences settings=null;

	public RegisterHandler(Login context,CustomProgressDialog pd,String msgnum,String IMEI,String OpLogin,String OpPass,
			String SecSys1,String SecSys2,String SecSys3,String SecSys4,String SecSys5) {
		super(context);
		this.pd=pd;
		// Only the encoded form of the password goes into the request XML.
		String password=EncryptUtil.encodeOperatorPassword(OpPass);
		settings=context.getSharedPreferences("PREFS",0);
		if(pd!=null) pd.show();
		doAsyncRequest(XmlManager.registerXml(msgnum,IMEI,OpLogin,password,SecSys1,SecSys2,SecSys3,SecSys4,SecSys5, Util.loadVersionFW(context)), context.getServerUrl());
	}
	
	@Override
	public void isSessionTimeout() {
		super.isSessionTimeout();
		try{pd.dismiss();}catch(Exception ex){}
		InternetReader.showBasicError(context,context.getString(R.string.error_code)+"31"+context.getString(R.string.error_message)+context.getString(R.string.unknown_session));
	}
	
	@Override
	public void onNetworkError(IOException e) {
		super.onNetworkError(e);
		CustomLog.d("ekv_net", "network error occured");
		// Same retry scheme as reconciliation; when retries run out the timeout error is shown.
		if(reconnects<Config.maxReconnect){
			reconnects++;
			doAsyncRequest(reqbody,context.getServerUrl());
			context.runOnUiThread(new Runnable(){public void run(){if(pd!=null) pd.setMessage(context.getString(R.string.device_registration)+context.getString(R.string.repeat_message)+reconnects);}});
		}else{
			Login.incMsgNum();
			context.runOnUiThread(new Runnable(){public void run(){
					try{pd.dismiss();}catch(Exception ex){}
					InternetReader.showBasicError(context, context.getString(R.string.timeout_error));
					reconnects=0;}});
		}
	}
	
	@Override
	public void requestFinished(String response) {
		super.requestFinished(response);
		try{pd.dismiss();}catch(Exception ex){}
		// Resetting here lets the next request start its retries from zero.
		reconnects=0;
		if(response!=null){
			SharedPreferences.Editor editor=settings.edit();
			ContentValues cv=XmlManager.parseXml(response, "Register2");
			// The branch below uses the code from editResultCode rather than the raw ResultCode,
			// and the two flags choose which dialog is shown.
			UtilInformationSession sessionUtils = new UtilInformationSession(cv.getAsString("Session"), cv.getAsString("ResultCode"));			
			final boolean containI1=sessionUtils.getContainI1();
			boolean informationResultCode=sessionUtils.informationResultCode();
			final String resultCode=sessionUtils.editResultCode()	;
			
			if(resultCode.equals("00")){
				Login.sess_length=cv.getAsInteger("SessionTimeout");
				Login.Session=cv.getAsString("Session");
				// The expiry is an absolute time in milliseconds; SessionTimeout 900 puts it
				// 900000 ms ahead of now.
				Login.sess_end=System.currentTimeMillis()+Login.sess_length*1000;
				SessionController.getInstance().initialize(this.context);
				if(XmlManager.readers!=null){
					Config.readers=XmlManager.readers;
					// A reader is chosen automatically only when exactly one is offered; otherwise
					// the type and number are left unchanged.
					if(Config.readers!=null && Config.readers.size()==1){
						Config.readerType=Integer.parseInt(Config.readers.get(0).getReaderType().getCode());
						Config.readerNumber=Config.readers.get(0).getReaderName();
					}
				}
				if(cv.getAsString("OperDayNum")!=null)editor.putInt("OperDay", cv.getAsInteger("OperDayNum"));
				// With a server TransNum of 41, LastSuccess becomes 41 and the next local number
				// 42.
				if(cv.getAsString("TransNum")!=null){editor.putInt("LastSuccess",cv.getAsInteger("TransNum"));editor.putInt("TransNum", cv.getAsInteger("TransNum")+1);}
				editor.putString("MerchantID", cv.getAsString("MerchantID"));
				editor.putString("MerchantJName", cv.getAsString("MerchantJName"));
				editor.putString("MerchantName", cv.getAsString("MerchantName"));
				editor.putString("TerminalID", cv.getAsString("TerminalID"));
				editor.putString("MerchantAddress", cv.getAsString("MerchantAddress"));
				editor.putString("initOTP", "yes");
				String regdata=cv.getAsString("RegData");
				// Literal backslash-n sequences in RegData are stored as <br/> breaks.
				if(regdata!=null)editor.putString("RegData", regdata.replaceAll("\\\\n", "<br/>"));
				((Login)context).clearTransactions();
				// Committed before any activity switch so the next screen reads the new values.
				editor.commit();
				// A workflow value longer than one character other than "MainMenu" routes to the
				// add-on screen first; otherwise containI1 decides between a dialog and the main
				// menu.
				if(Config.registerWorkFlow.length()>1 && !Config.registerWorkFlow.equalsIgnoreCase("MainMenu"))
				{
					Intent i=new Intent(context,RegisterAddon.class);
					context.startActivity(i);
					context.finish();
				}
				else
				if(containI1){
						if (!informationResultCode) {
							DialogView.ShowDialog(context,cv.getAsString("ResultStr"));							
						}else{
							DialogView.ShowDialogIntent(context, cv.getAsString("ResultStr"));
						}
				
				}else
				{
					Intent i=new Intent(context,Mainmenu.class);
					context.startActivity(i);
					context.finish();
				}
			}else if(resultCode.equals("37")){
				// The message number is advanced on every failed reply so the next request uses a
				// new one.
				Login.incMsgNum();
				context.runOnUiThread(new Runnable(){public void run(){
					InternetReader.showBasicError(context, context.getString(R.string.error_code)+resultCode+
							context.getString(R.string.error_message)+cv.getAsString("ResultStr"), new Runnable(){public void run() {
								Intent i=new Intent(context,BaseAppUtils.getExtendedClass(GetReader.class));
								context.startActivity(i);
								context.finish();}});
				}});
			}else{
				Login.incMsgNum();
				context.runOnUiThread(new Runnable(){public void run(){
					InternetReader.showBasicError(context, context.getString(R.string.error_code)+cv.getAsString("ResultCode")+
					context.getString(R.string.error_message)+cv.getAsString("ResultStr")+CreateMessage.getHostError(cv, context));
				}});
			}
		}else context.runOnUiThread(new Runnable(){public void run(){InternetReader.showBasicError(context, context.getString(R.string.error_code)+"102"+context.getString(R.string.error_message)+context.getString(R.string.unknown_protocol_error));}});
	}
}
