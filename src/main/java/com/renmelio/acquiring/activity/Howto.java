/*
 * Shows a bundled HTML help page in a WebView inside the shared MasterForm frame, with the how-to
 * caption and a visible back button; the page cannot be drag-scrolled.
 */
package com.renmelio.acquiring.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.renmelio.acquiring.R;

public class Howto extends MasterForm {

	private WebView tv;
	private Button parseSwitcher;
	private SharedPreferences settings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extra defaults to true, so only an explicit SessionControl=false turns session
		// handling off; a missing extra leaves sessionFlag as the base class set it.
		if(!this.getIntent().getBooleanExtra("SessionControl", true)){
			sessionFlag = false;
		}
		
		super.onCreate(savedInstanceState);
		
		setContentLayout(R.layout.howto);

		settings = getSharedPreferences(Login.PREFS, 0);
		tv = (WebView) findViewById(R.id.textview);
		// блокируем прокрутку страницы
		tv.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent motionEvent) {
				// Returning true only for ACTION_MOVE consumes drag gestures, which blocks
				// scrolling, while taps and other touch events still reach the WebView.
				return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
		tv.loadUrl("file:///android_asset/how_to.html");
		lblCaption.setText(getString(R.string.howto_caption));
		imgBack.setVisibility(View.VISIBLE);
	}

	@Override
	public String getNamePathError() {
		return null;
	}
	
}
