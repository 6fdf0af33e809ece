/*
 * Checks for an internet connection before an action. When there is none, it shows an error whose
 * closing runs the given close strategy and returns false, so the caller can stop.
 */
package com.renmelio.acquiring.handler.gui;

import android.app.Activity;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.handler.gui.strategy.DialogCloseStrategy;

public class DialogAccessInternet {

	public static boolean isAccess(final Activity activity, final DialogCloseStrategy dialogCloseStrategy) {
		if (InternetReader.checkConnection(activity)) return true;
		InternetReader.showBasicError(activity,
				activity.getString(R.string.error_no_internet_connection),
				new Runnable(){
					public void run() {
						dialogCloseStrategy.action(activity);
					}
				});
		return false;
	}
	
}
