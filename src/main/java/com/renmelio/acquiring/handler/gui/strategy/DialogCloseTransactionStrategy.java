/*
 * Closes the activity with result code 103 (Activity.RESULT_CANCELED is 0) and an empty Intent.
 */
package com.renmelio.acquiring.handler.gui.strategy;

import android.app.Activity;
import android.content.Intent;

public class DialogCloseTransactionStrategy implements DialogCloseStrategy {

	@Override
	public void action(Activity activity) {
		activity.setResult(Activity.RESULT_CANCELED + 103, new Intent());
		activity.finish();
		
	}

}
