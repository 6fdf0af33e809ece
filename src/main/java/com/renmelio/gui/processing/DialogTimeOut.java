/*
 * Shows a transaction-timeout dialog whose one button ends the hosting activity with result code
 * 105. initDialog hands the work to the supplied Handler, and manager then creates a BasicDialog
 * and sets the message, button action and button text before showing it. Each private setter first
 * creates the dialog if none exists, so their order does not matter.
 */
package com.renmelio.gui.processing;

import android.app.Activity;
import android.os.Handler;

import com.renmelio.acquiring.R;
import com.renmelio.gui.BasicDialog;

public class DialogTimeOut {
	private BasicDialog dialog = null;
	private android.content.Context context;
	private Handler handler;
	
	
	public DialogTimeOut(android.content.Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	public void initDialog() {
		// Runs manager on the handler's thread, not the caller's.
		handler.post(new Runnable() {

			@Override
			public void run() {
				manager();
			}
		});
	}
	private void manager(){
		create();		
		setMessage(context.getString(R.string.timeout_error_transaction));
		setRunnable(105);
		setMessageButton(context.getString(R.string.continiue));

		show();
	}

	private void create(){
		dialog = new BasicDialog(context);
	}
	private void setMessage(String message){
		if(dialog == null)
			create();
		
		dialog.setMessage(message);
	}
	private void setRunnable(final int code){
		if(dialog == null)
			create();
		
		// The context must be an Activity, or these casts throw ClassCastException when the button
		// is pressed.
		dialog.setButton(new Runnable() {
			
			@Override
			public void run() {
				((Activity) context).setResult(code);
		        ((Activity) context).finish();
				
			}
		});
	}
	private void setMessageButton(String message){
		if(dialog == null)
			create();
		
		dialog.setButtonText(message);
	}
	private void show(){
		if(dialog == null)
			create();
		
		dialog.show();
	}
}
