/*
 * Sends a password-change request built by XmlManager to the Password activity's server URL and
 * shows a progress dialog while it runs. When the network fails, it resends the stored request
 * body until reconnects reaches Config.maxReconnect and shows the attempt number in the dialog.
 * After the last retry it resets the counter and shows a timeout message. A completed response is
 * parsed under "PwdChange" and the session is prolonged. A ResultCode of "00" then shows a success
 * message whose action sets result 103 and closes the activity. Any other code shows the code, its
 * text and the host error, and a session timeout shows an error whose action opens the login
 * screen.
 */
package com.renmelio.acquiring.handler;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Password;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.handler.messageManager.CreateMessage;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.log.terminal.CustomLog;

import java.io.IOException;


public class PasswordHandler extends InternetReader {
		
	private CustomProgressDialog pd = null; 
	private SharedPreferences settings = null;
	
	
	/**
	 * The dialog is shown before the request starts so progress is visible at once, and the
	 * isShowing check keeps it from being shown twice.
	 */
	public PasswordHandler (Password context, CustomProgressDialog pd, String oldPsw, String newPsw, String token, String login, String pin, String sessionId) {
		super(context);
		this.pd = pd;
		this.settings = context.getSharedPreferences("PREFS", Activity.MODE_PRIVATE);
		
		if (pd != null && !pd.isShowing() ) 
			pd.show();
	

		this.doAsyncRequest(XmlManager.changePwdXml(oldPsw, newPsw, token, login, pin, sessionId), context.getServerUrl());
		
	}





	@Override
	public void isSessionTimeout() {
		super.isSessionTimeout();
		
		
		// Wrapping dismiss lets a null or already dismissed dialog pass without stopping the error
		// message below.
		try {
			pd.dismiss();
		} catch (Exception e) {			
		}
		
		showBasicError(this.context,  
				context.getString(R.string.error_code) +
				"31" +
				context.getString(R.string.error_message) +
				context.getString(R.string.unknown_session),
				showLogin);

	}
	
	
	@Override
	public void onNetworkError (IOException e){
		super.onNetworkError(e);
		
	     //show error message, if all retries were failed
		    CustomLog.d("ekv_net", "network error occured");
			
		    // With a maxReconnect of 3, failures one to three each resend the request and return,
		    // and the fourth falls through to the final error.
		    if (reconnects < Config.maxReconnect) {
			 reconnects++;
			 
			 //go to the next try
			 doAsyncRequest(reqbody, context.getServerUrl());
			 
			 //update dialog
			 context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (pd != null)
						pd.setMessage(context.getString(R.string.change_pass) + context.getString(R.string.repeat_message) + reconnects);
				}
			});
			 return;
			 
		    }
		    
		    Login.incMsgNum();
		    
		
			
		    context.runOnUiThread(new Runnable() {
		    	
		    	
				@Override
				public void run() {
					
					//dismiss progress dialog
					try {
						pd.dismiss();
					} catch (Exception e2) {
					}
						
					
					showBasicError(context, context.getString(R.string.timeout_error));
					
					//reset a number of retries
					reconnects = 0;
		    	}
			});
		    
		
	}
	
	
	
	
	
	
	/**
	 * Runs as the action of the session-timeout error and opens the login screen with entrance set
	 * to false and request code 1.
	 */
	private Runnable showLogin = new Runnable() {
		@Override
		public void run() {
		 	Intent intent = new Intent(context, BaseAppUtils.getExtendedClass( Login.class ));
	    	intent.putExtra("entrance", false);
	    	context.startActivityForResult(intent, 1);
	    	flag = true;
		}
	};
	
	
	/**
	 * Runs after the success message and returns result code 103 to the calling activity.
	 */
	private Runnable showMain = new Runnable() {
		@Override
		public void run() {
			context.setResult(103);
		 	context.finish();
		}
	};
	
	
	


	@Override
	public void requestFinished(final String response) {
		
		try {
			pd.dismiss();
		} catch (Exception e) {			
		}
		
		// A reply arrived, so the retry count goes back to zero for later requests.
		reconnects = 0;

		final ContentValues cv = XmlManager.parseXml(response, "PwdChange");
		
		// The session is prolonged before the result is checked, so error replies also extend it.
		prolongSession(getSessionTimeout(cv));
		
		// Calling equals on the literal means a missing ResultCode goes to the error branch
		// instead of throwing.
		if ("00".equals(cv.getAsString("ResultCode"))) {			
			handler.post(new Runnable() {				
				@Override
				public void run() {
				showBasicError(context,
						context.getString(R.string.change_success),
						showMain);
				}
			});
		} else {
			
			handler.post(new Runnable() {				
				@Override
				public void run() {
				showBasicError(context,
						context.getString(R.string.error_code) + cv.getAsString("ResultCode") +
						context.getString(R.string.error_message) +
						cv.getAsString("ResultStr") +   CreateMessage.getHostError(cv, context));
				}
			});	
		}
	}
}
