/*
 * Activity that finishes straight away on creation and shows nothing.
 */
package com.renmelio.acquiring.activity;

import android.app.Activity;
import android.os.Bundle;

public class SettingsRP750 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

}
