/*
 * Activity callbacks for showing a timeout error and showing or hiding the no-NFC button.
 */
package com.renmelio.interfaces.actvity;

import android.content.Context;

public interface ResponseController {

	

	void viewTimeOutError(Context context);

	void viewButtonNoNfc (boolean onOff);

	void hideButtonNoNfc ();

}
