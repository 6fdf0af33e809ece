/*
 * Shows a BasicDialog with an error message; pressing its button sets result 105 on the activity
 * and finishes it.
 */
package com.renmelio.gui.reader;

import com.renmelio.acquiring.R;
import com.renmelio.gui.BasicDialog;

/**
 * Shows an error dialog and finishes the activity when it is confirmed
 * 
 */
public class DialogClose {
	private android.content.Context context;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public DialogClose(android.content.Context context) {
		this.context = context;
	}
	
	public void createDialog( String message){
	    	final android.content.Context fContext = context;
	    	
	    	// A null message falls back to the generic AID format error text.
	    	if(message == null)
	    		message = context.getString(R.string.aid_format_error);
	    	
			BasicDialog dialog = new BasicDialog(context);
			dialog.setMessage(message);
			// The context must be an Activity, because the button action casts it.
			dialog.setButton(new Runnable() {
				
				@Override
				public void run() {
					((android.app.Activity) fContext).setResult(105);
					((android.app.Activity) fContext).finish();
					
				}
			});
			dialog.show();
			
	    }

}
