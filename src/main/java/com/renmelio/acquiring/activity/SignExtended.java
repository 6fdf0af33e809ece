/*
 * After the base Sign setup, binds the clean, sign and cancel buttons to their handlers, and hides
 * the submit image instead of a logo.
 */
package com.renmelio.acquiring.activity;

import android.os.Bundle;
import android.view.View;

public class SignExtended extends Sign {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new OnClick(btnClean, onClear, true);
		new OnClick(btnSign, onPost, true);
		new OnClick(btnCancel, onCancel, true);
	}

	@Override
	public void hideLogo() {
		imgSubmit.setVisibility(View.INVISIBLE);
	}
}
