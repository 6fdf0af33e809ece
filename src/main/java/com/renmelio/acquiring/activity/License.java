/*
 * Shows the license agreement fetched from the server and sends the user's answer back to Splash.
 * onCreate builds the screen with the back button hidden and starts a LicenseHandler request, with
 * this activity as the GetLicenseCallback. On success the button row is made visible and the HTML
 * text is loaded. On failure an error dialog is shown. Accept and decline both restart Splash with
 * IS_PASS_LICENSE_CHECK set to true and the answer in LICENSE_AGREEMENT_RESULT, then close this
 * screen.
 */
package com.renmelio.acquiring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.handler.LicenseHandler;
import com.renmelio.acquiring.handler.callbacks.GetLicenseCallback;
import com.renmelio.gui.BasicDialog;

/**
 * Выводит лицензионное соглашение
 */
public class License extends MasterForm implements GetLicenseCallback {
	
	/**
	 * Extra keys put on the intent that returns to Splash: the first marks the check as done and
	 * the second carries accept (true) or decline (false).
	 */
	public static final String IS_PASS_LICENSE_CHECK = "IsPassLicenseCheck";
	public static final String LICENSE_AGREEMENT_RESULT = "LicenseAgreementResult";
	
	protected Button acceptButton;
	protected Button declineButton;
	protected WebView licenseView;
	protected LinearLayout buttonsLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Session control is always off here, and the flag is set before super.onCreate so it is
		// already in place during the base setup.
		sessionFlag = false;
	
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.license);

		lblCaption.setText(getString(R.string.license_caption));
		imgBack.setVisibility(View.INVISIBLE);
		// The menu button is shown only when the isPublish config value is false.
		if (!BaseAppUtils.getBoolValue("isPublish")) {
			menuButton.setVisibility(View.VISIBLE);
		}
		
		acceptButton = (Button) findViewById(R.id.acceptButton);
		declineButton = (Button) findViewById(R.id.declineButton);
		
		licenseView = (WebView) findViewById(R.id.licenseView);
		buttonsLayout = (LinearLayout) findViewById(R.id.buttonsLayout);
		
		new OnClick(acceptButton, acceptAction, false);
		new OnClick(declineButton, declineAction, false);
		
		//запрос лицензионного соглашения на сервер
		new LicenseHandler(this, pd, ImeiHolder.getImei(), Login.getMsgNum(), this);
		
	}
	
	// Действие при нажатии кнопки "Принять лицензионное соглашение"
	private Runnable acceptAction = new Runnable() {
		@Override
		public void run() {
			
			Intent intent;
			intent = new Intent(context,
					BaseAppUtils.getExtendedClass(Splash.class));

			intent.putExtra(IS_PASS_LICENSE_CHECK, true);
			intent.putExtra(LICENSE_AGREEMENT_RESULT, true);
			
			startActivity(intent);
			finish();

		}
	};
	
	// Действие при нажатии кнопки "Отклонить лицензионное соглашение"
	private Runnable declineAction = new Runnable() {
		@Override
		public void run() {
			
			Intent intent;
			intent = new Intent(context,
					BaseAppUtils.getExtendedClass(Splash.class));

			intent.putExtra(IS_PASS_LICENSE_CHECK, true);
			intent.putExtra(LICENSE_AGREEMENT_RESULT, false);
			
			startActivity(intent);
			finish();

		}
	};

	@Override
	public String getNamePathError() {
		return null;
	}
	
	/**
	 * Вызывается при получении лицензионного соглашения 
	 * 
	 * @param license - текст лицензионного соглашения
	 */
	@Override
	public void onReceiveLicenseSuccessfull(final String license) {

		// The visibility change is posted with runOnUiThread, so this callback may be invoked from
		// a thread other than the UI thread.
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				buttonsLayout.setVisibility(View.VISIBLE);				
			}
		});

		//отображение формы
		licenseView.loadData(license, "text/html; charset=UTF-8", null);
	}

	/**
	 * Вызывается в случае ошибки запроса лицензионного соглашения 
	 * 
	 * @param  errorValue - описание ошибки
	 * @param  errorCode - код ошибки
	 */
	@Override
	public void onReceiveLicenseError(String errorValue, String errorCode, String errorSource) {
		final BasicDialog exitDialog = new BasicDialog(this);

		// The text is built as error-code label + code + message label + value + source, and no
		// separators are added beyond those in the string resources.
		exitDialog.setMessage(getString(R.string.error_code) + errorCode + getString(R.string.error_message) + errorValue + errorSource);
		exitDialog.setButtonText(getString(R.string.ok));
		exitDialog.setButton(new Runnable() {
			@Override
			public void run() {
				// OK only closes the dialog, and the user stays on this screen.
				exitDialog.dismiss();
			}
		});
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				exitDialog.show();
			}
		});
	
	}


}
