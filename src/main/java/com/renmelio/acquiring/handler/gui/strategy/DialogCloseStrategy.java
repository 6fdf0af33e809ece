package com.renmelio.acquiring.handler.gui.strategy;

import android.app.Activity;

/**
 * What happens to the screen when the "no internet connection" dialog is closed.
 */
public interface DialogCloseStrategy {

	void action(Activity activity);
}
