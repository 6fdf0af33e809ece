package com.renmelio.acquiring.handler.gui.strategy;

import android.app.Activity;

/**
 * Registration screens stay open when the dialog is closed, so the user can try again once the
 * connection is back.
 */
public class DialogCloseRegistationStrategy implements DialogCloseStrategy {

	@Override
	public void action(Activity activity) {
	}

}
