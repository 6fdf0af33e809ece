/*
 * Registers a card reader for the logged-in operator in two server requests. onNext requires both
 * the code and the OTP, optionally switches to the alternate bank URL, and sends a
 * GetReaderRequest. The public detectReader sets up Config.controller for a reader type and starts
 * the 180-second WaitForReader timeout. putKsn records that key data arrived and sends an
 * AddReaderRequest with the same OTP. initError or an expired timeout dismisses the progress
 * dialog and shows init_error, and the isKsnAcquired and isFormAlive flags decide whether the
 * timeout acts.
 */
package com.renmelio.acquiring.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.handler.gui.DialogAccessInternet;
import com.renmelio.acquiring.handler.gui.strategy.DialogCloseRegistationStrategy;
import com.renmelio.acquiring.network.request.AddReaderRequest;
import com.renmelio.acquiring.network.request.GetReaderRequest;
import com.renmelio.acquiring.network.response.AddReaderResponse;
import com.renmelio.acquiring.network.response.GetReaderResponse;
import com.renmelio.acquiring.network.response.callback.handler.AddReaderResponseHandler;
import com.renmelio.acquiring.network.response.callback.handler.GetReaderResponseHandler;
import com.renmelio.interfaces.Controller;
import com.renmelio.interfaces.readers.ControlLastReader;
import com.renmelio.interfaces.spire.SpireControllerPrototype;
import com.renmelio.util.SerialReaderSaver;

import java.util.concurrent.TimeUnit;

import ru.fenvavo.utils.network.serialization.SerializationException;

public class RegisterReader extends MasterForm {

	/**
	 * Static and assigned in onCreate; saveServerUrl writes through it, so it works only after
	 * onCreate has run.
	 */
	private static SharedPreferences settings;

	private Button btnNext;
	private EditText edtCode;
	private EditText edtOtp;
	private RelativeLayout layCall;
	private String btReaderName;
	/**
	 * isKsnAcquired is set by putKsn and read by WaitForReader; isFormAlive is cleared in
	 * onDestroy so a late timeout leaves a destroyed screen alone.
	 */
	boolean isKsnAcquired = false,isFormAlive=false;

	/**
	 * When set, putKsn saves this name through SerialReaderSaver before it sends the add request.
	 */
	public void setBtReaderName(String btReaderName) {
		this.btReaderName = btReaderName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isKsnAcquired = false;
		isFormAlive = true;
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setContentLayout(R.layout.register_reader);
		lblCaption.setText(getString(R.string.registration_new_caption));
		imgBack.setVisibility(View.VISIBLE);
		settings = getSharedPreferences("PREFS", MODE_PRIVATE);

		if (!BaseAppUtils.getBoolValue("isPublish")) menuButton.setVisibility(View.VISIBLE);

		btnNext = (Button) findViewById(R.id.btnNext);
		edtCode = (EditText) findViewById(R.id.edtCode);
		edtOtp = ((EditText) findViewById(R.id.edtOtp));
		layCall = (RelativeLayout) findViewById(R.id.layCall);
		layCall.setVisibility(View.GONE);

		new OnClick(btnNext, onNext, false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// An existing Spire controller is kept and only rebound to this activity; in every other
		// case, including no controller, a new Controller is created.
		if (Config.controller != null && Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
			Config.controller.setContext(this);
		} else {
			Config.controller = new Controller(this);
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		isFormAlive=false;
		// Only non-Spire controllers have their service stopped here; any exception thrown while
		// stopping is ignored.
		try {
			if (!(Config.controller.controllerPrototype instanceof SpireControllerPrototype))
				Config.controller.stopService();
		} catch (Exception e) {

		}
	}
	
	private Runnable onNext = new Runnable() {
		@Override
		public void run() {
			// Checks run in order: both fields empty, then code, then OTP; each case focuses the
			// first empty field and shows its own message.
			if (edtCode.getText().toString().length() < 1 && edtOtp.getText().toString().length() < 1) {
				edtCode.requestFocus();
				edtCode.requestFocusFromTouch();

				InternetReader.showBasicError(RegisterReader.this, getString(R.string.please_input_code_and_otp));
			} else {
				if (edtCode.getText().toString().length() < 1){
					edtCode.requestFocus();
					edtCode.requestFocusFromTouch();

					InternetReader.showBasicError(RegisterReader.this, getString(R.string.please_input_code));
				} else {
					if (edtOtp.getText().toString().length() < 1){
						edtOtp.requestFocus();
						edtOtp.requestFocusFromTouch();

						InternetReader.showBasicError(RegisterReader.this, getString(R.string.please_input_otp));
					} else {
						if (DialogAccessInternet.isAccess((Activity) context, new DialogCloseRegistationStrategy())) {

							// A "##" at either end of the trimmed code switches to the bankUrlAlt
							// server, saves it, and strips the marker, so "##4821", "4821##" and
							// "##4821##" all send "4821".
							String code = edtCode.getText().toString().trim();
							// Set alt url
							if(code != null && code.length() >= 2 && (code.startsWith("##") || code.endsWith("##"))){
                                setServerUrl(BaseAppUtils.getStringValue("bankUrlAlt"));
                                saveServerUrl(getServerUrl());

                                if (code.startsWith("##")) code = code.substring(2, code.length());
                                if (code.endsWith("##")) code = code.substring(0, code.length() - 2);
							}
							pd.setMessage(getString(R.string.get_reader_request));
							pd.show();
							if (Config.controller.controllerPrototype instanceof SpireControllerPrototype && AcquiringApplication.readerConnected) {
								Config.controller.stopDevice();
							}
							// The stripped code is recorded and sent, while the OTP is sent as
							// typed, without trimming.
							ControlLastReader.addReaderNumber(code);
							GetReaderRequest request = new GetReaderRequest(Login.OpLogin, Login.Session, code, edtOtp.getText().toString());
							try {
								executePostRequest(request, GetReaderResponse.class, new GetReaderResponseHandler(RegisterReader.this, pd), null);
							} catch (SerializationException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			}
	};

	/**
	 * Sets isKsnAcquired before posting, so a WaitForReader timeout that fires meanwhile shows no
	 * error. The request itself runs through handler.post, and the progress dialog is dismissed if
	 * internet access is refused.
	 */
	public void putKsn(final String TrackKsn, final String passKsn, final String serial) {
		isKsnAcquired = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(btReaderName != null)
					SerialReaderSaver.saveReader(btReaderName, context);
				if (DialogAccessInternet.isAccess((Activity) context, new DialogCloseRegistationStrategy())) {
					pd.setMessage(getString(R.string.add_reader_request));
					AddReaderRequest request = new AddReaderRequest(Login.OpLogin, Login.Session,
							TrackKsn, passKsn, serial, edtOtp.getText().toString());
					try {
						executePostRequest(request, AddReaderResponse.class, new AddReaderResponseHandler(RegisterReader.this, pd), null);
					} catch (SerializationException e) {
						e.printStackTrace();
					}
				} else {
					pd.dismiss();
				}
			}
		});
	}

	/**
	 * Stores readerType in both Config and Controller, restarts the controller service bound to
	 * this activity, initialises the reader by id, and starts the timeout. The progress dialog now
	 * asks the user to insert the reader.
	 */
	public void detectReader(final int readerType) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				pd.setMessage(context.getString(R.string.insert_reader));
				Config.readerType = readerType;
				Controller.readerType = readerType;
				Config.controller.restartService(RegisterReader.this);
				Config.controller.initById(readerType);
				new WaitForReader().execute();
			}
		});
	}

	public void initError() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				pd.dismiss();
				InternetReader.showBasicError(RegisterReader.this, getString(R.string.init_error));
			}
		});
	}
	/**
	 * Sleeps a fixed 180 seconds on a background thread, and an interrupt just ends the wait
	 * early. onPostExecute runs on the UI thread and stops the device and shows init_error only if
	 * no KSN arrived and the form is still alive.
	 */
	class WaitForReader extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				TimeUnit.SECONDS.sleep(180);
			} catch (InterruptedException e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			if (!isKsnAcquired && isFormAlive) {
				pd.dismiss();
				Config.controller.stopDevice();
				InternetReader.showBasicError(RegisterReader.this, getString(R.string.init_error));
			}
		}
	}
	/**
	 * commit writes synchronously, so in onNext the new server is stored before the reader request
	 * is built.
	 */
	@Override
	public void saveServerUrl(String server) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("server", server);
		editor.commit();
	}

	@Override
	public String getNamePathError() {
		return null;
	}
}
