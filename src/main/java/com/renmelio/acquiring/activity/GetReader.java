/*
 * Runs the reader registration screen. The user enters a registration code and an OTP, and a code
 * wrapped in a recognised prefix form may first switch and persist the server URL. The cleaned
 * code is then posted as a GetReaderFirstRequest. detectReader, putKsn and initError post their
 * work to the UI handler: detectReader configures and starts the reader controller, and for
 * non-SPire readers it arms a WaitForReader timer; putKsn passes the reader keys to Login. Static
 * settings and UUIDN, filled in onCreate, feed getMsgNum, and the chosen server URL is kept under
 * the "server" preference key.
 */
package com.renmelio.acquiring.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.handler.gui.DialogAccessInternet;
import com.renmelio.acquiring.handler.gui.strategy.DialogCloseRegistationStrategy;
import com.renmelio.acquiring.network.request.GetReaderFirstRequest;
import com.renmelio.acquiring.network.response.GetReaderFirstResponse;
import com.renmelio.acquiring.network.response.callback.handler.GetReaderFirstResponseHandler;
import com.renmelio.acquiring.network.response.enums.ReaderType;
import com.renmelio.interfaces.Controller;
import com.renmelio.interfaces.readers.ControlLastReader;
import com.renmelio.interfaces.spire.SpireControllerPrototype;
import com.renmelio.util.SerialReaderSaver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import ru.fenvavo.utils.network.serialization.SerializationException;

/**
 * pd, handler, context, lblCaption, imgBack, menuButton, sessionFlag and the server-URL and
 * request helpers are inherited from MasterForm.
 */
public class GetReader extends MasterForm {

	private Button btnNext;
	public RelativeLayout layCall;
	private EditText edtCode;
	private EditText edtOtp;
	/**
	 * Name of the preferences file, which holds "FirstRun" (the install UUID), "Sequence" and
	 * "server".
	 */
	public static String PREFS = "PREFS";
	/**
	 * Stays empty until onCreate copies the stored "FirstRun" UUID into it; getMsgNum embeds it in
	 * every message number.
	 */
	public static String UUIDN = "";
	/**
	 * Overwritten in onCreate by ImeiHolder.getImei().
	 */
	public static String IMEI = "351565052601850";
	/**
	 * Static so the static getMsgNum can read it; null until the first onCreate, and getMsgNum
	 * returns null in that case.
	 */
	protected static SharedPreferences settings;


	private Button btnSettings;
	boolean isKsnAcquired = false; // We using that field to check if reader connected
	/** Cleared by onDestroy, so a WaitForReader ending after that leaves the screen alone. */
	boolean isFormAlive = true;
	/**
	 * Set through setBtReaderName; when it is non-null at the moment a KSN arrives, putKsn saves
	 * it with SerialReaderSaver.
	 */
	private String btReaderName;

	@Override
	public String getNamePathError() {
		return null;
	}

	// Called when the reader gets disconnected
	@Override
	public void onReaderDisconnected() {
		// Only hides the progress dialog, so the screen stays open for another attempt.
		pd.dismiss();
	}

	/**
	 * These device fields keep "unknown" whenever the matching Build value or the os.version
	 * property is null; onNext fills them.
	 */
	private String vendor = "unknown";
	private String versionOs = "unknown";
	private String versionCore = "unknown";
	private String mobileName = "unknown";
	private String version = "unknown";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both flags are reset before the base onCreate runs, so they already hold false while the
		// base class sets up.
		sessionFlag = false;
		isKsnAcquired = false;
		super.onCreate(savedInstanceState);

		// Show keyboard on start
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		setContentLayout(R.layout.register_reader);
		lblCaption.setText(getString(R.string.registration_caption));
		imgBack.setVisibility(View.INVISIBLE);

		// The menu button is shown only when the "isPublish" flag is false.
		if (!BaseAppUtils.getBoolValue("isPublish"))
			menuButton.setVisibility(View.VISIBLE);

		btnNext = (Button) this.findViewById(R.id.btnNext);
		edtCode = (EditText) this.findViewById(R.id.edtCode);
		edtOtp = (EditText) this.findViewById(R.id.edtOtp);
		layCall = (RelativeLayout) this.findViewById(R.id.layCall);

		settings = getSharedPreferences(PREFS, Context.MODE_PRIVATE);

		createSettingsButton();

		// (# Create UUID instance #)
		firstStart();

		// Read after firstStart, so on first launch this is the UUID that firstStart just
		// committed, not the default.
		UUIDN = settings.getString("FirstRun", "");

		// Acquire IMEI
		IMEI = ImeiHolder.getImei();

		//Write URL server
		if (Config.isDebug) {
			// A stored "server" value always wins, and Config.isDebug only picks the fallback.
			setServerUrl(settings.getString("server", "https://10.31.0.1:21498"));
		} else {
			setServerUrl(settings.getString("server", BaseAppUtils.getStringValue("bankUrl")));
		}

		new MasterForm.OnClick(btnNext, onNext, false);
		new MasterForm.OnClick(layCall, doCall, false);
	}

	public void setBtReaderName(String btReaderName) {
		this.btReaderName = btReaderName;
	}

	private void createSettingsButton() {
		// getIdentifier returns 0 when no view named btnSettings exists in the resources, so
		// layouts without that button are skipped.
		int id = getResources().getIdentifier("btnSettings", "id", GetReader.context.getPackageName());

		if (id > 0) {
			btnSettings = (Button) this.findViewById(id);

			// Make settings button visible in debug purposes
			if (BaseAppUtils.getBoolValue("isDebug")) {

				if (btnSettings != null) {
					btnSettings.setVisibility(View.VISIBLE);
					btnSettings.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							openOptionsMenu();
						}
					});
				}
			}
		}
	}

	private Runnable doHow = new Runnable() {
		@Override
		public void run() {

			Intent i = new Intent(GetReader.context, Howto.class);
			i.putExtra("SessionControl", false);
			startActivity(i);
		}
	};

	private Runnable doCall = new Runnable() {
		@Override
		public void run() {
			// Opens the Contacts screen, or the subclass that getExtendedClass returns, with
			// SessionControl false and an extra "b" set to 1.
			Intent i = new Intent(GetReader.context, BaseAppUtils.getExtendedClass(Contacts.class));
			i.putExtra("SessionControl", false);
			i.putExtra("b", 1);
			startActivity(i);
		}
	};

	private void firstStart() {
		// "test" is the marker for a missing key. Only on that path are Sequence seeded with 1 and
		// a random UUID stored, and commit writes both synchronously so onCreate can read them at
		// once.
		if (settings.getString("FirstRun", "test").equals("test")) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("Sequence", 1);
			editor.putString("FirstRun", UUID.randomUUID().toString());
			editor.commit();
		}
	}

	private Runnable onNext = new Runnable() {
		@Override
		public void run() {

			String value;

			if (Build.MANUFACTURER != null)
				vendor = Build.MANUFACTURER;

			if (Build.MODEL != null)
				mobileName = Build.MODEL;

			if (Build.VERSION.RELEASE != null)
				versionOs = Build.VERSION.RELEASE;

			value = System.getProperty("os.version");
			if (value != null)
				versionCore = value;

			version = "2.2.13.353";

			// (edtCode), Registration code
			if (edtCode.getText().toString().length() < 1) {
				edtCode.requestFocus();
				edtCode.requestFocusFromTouch();
				InternetReader.showBasicError(GetReader.this, getString(R.string.please_input_code));
				return;
			}

			// (edtOtp), OTP code
			if (edtOtp.getText().toString().length() < 1) {
				edtOtp.requestFocus();
				edtOtp.requestFocusFromTouch();
				InternetReader.showBasicError(GetReader.this, getString(R.string.please_input_otp));
				return;
			}

			// readerNumber starts as the raw text and changes only when one of the wrapped forms
			// below matches in full.
			String readerNumber, currentText = edtCode.getText().toString();
			readerNumber = currentText;

			if (currentText.length() >= 2) {

				// Find server url and port if any
				if (currentText.startsWith("##") && currentText.endsWith("##")) {
					setServerUrl(BaseAppUtils.getStringValue("bankUrlAlt"));
					saveServerUrl(getServerUrl());

					if (currentText.startsWith("##")) {
						readerNumber = readerNumber.substring(2, readerNumber.length());
					}
					if (readerNumber.endsWith("##")) {
						readerNumber = readerNumber.substring(0, readerNumber.length() - 2);
					}
				} else if (currentText.startsWith("*#") && currentText.endsWith("#*")) {
					setServerUrl(BaseAppUtils.getStringValue("bankDemoServer"));
					saveServerUrl(getServerUrl());

					if (currentText.startsWith("*#")) {
						readerNumber = readerNumber.substring(2, readerNumber.length());
					}
					if (readerNumber.endsWith("#*")) {
						readerNumber = readerNumber.substring(0, readerNumber.length() - 2);
					}

				} else if (currentText.startsWith("**") && currentText.endsWith("**")) {
					// Split into chunks of protocol, host, port and reader code
					String[] chunks = currentText.split("\\*");

					if (currentText.contains("http") && chunks.length >=6) {
						// We got server with protocol
						setServerUrl("http://" + chunks[3] + ":" + chunks[4]);
						saveServerUrl(getServerUrl());

						// An empty chunk here means the code itself began with '*'. For
						// "**host*8443**99**", chunks[4] is "", so readerNumber becomes "*99".
						if (chunks[5].equals(""))
							readerNumber = "*" + chunks[6];
						else
							readerNumber = chunks[5];
					} else if (chunks.length >=5) {
						// If neither length test holds, the server URL stays unchanged and
						// readerNumber remains the full wrapped text.
						setServerUrl("https://" + chunks[2] + ":" + chunks[3]);
						saveServerUrl(getServerUrl());

						if (chunks[4].equals(""))
							readerNumber = "*" + chunks[5];
						else
							readerNumber = chunks[4];
					}

				}

			}

			// The cleaned number is written back to the field because putKsn later copies this
			// field into Config.readerNumber.
			edtCode.setText(readerNumber);

			// Check whether we got Internet connection or not
			if (DialogAccessInternet.isAccess(GetReader.this, new DialogCloseRegistationStrategy())) {
				pd.setMessage(getString(R.string.get_reader_request));
				pd.show();

				// Save code for future use
				ControlLastReader.addReaderNumber(readerNumber);

				GetReaderFirstRequest requestObject = new GetReaderFirstRequest(readerNumber, edtOtp.getText().toString());
				try {
					// The response handler receives pd so it can manage the dialog. A
					// SerializationException is only printed to the stack trace.
					executePostRequest(requestObject, GetReaderFirstResponse.class, new GetReaderFirstResponseHandler(GetReader.this, pd), null);
				} catch (SerializationException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh Controller bound to this activity is created on every resume, and detectReader
		// and onDestroy act on it.
		Config.controller = new Controller(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isFormAlive = false;
		try {
			// The service is stopped for every controller type except SPire. Any exception,
			// including one from a null controller, is swallowed.
			if (!(Config.controller.controllerPrototype instanceof SpireControllerPrototype)) {
				Config.controller.stopService();
			}
		} catch (Exception e) {

		}
	}

	public void detectReader(final int readerType, final String readerNumber) {

		// The work is posted to the UI handler, so callers on any thread can use this method.
		handler.post(new Runnable() {
			@Override
			public void run() {
				pd.setMessage(GetReader.context.getString(R.string.insert_reader));

				// The type and number are recorded in the Config and Controller statics before the
				// service is restarted and initialised for that type.
				Config.readerType = readerType;
				Config.readerNumber = readerNumber;
				Controller.readerType = readerType;

				Config.controller.restartService(GetReader.this);
				Config.controller.initById(readerType);

				// For SPire we got callback immediately. For all other we need wait at least 3 minutes
				if (!ReaderType.SPIRE.getCode().equals(String.valueOf(readerType)))
					new WaitForReader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		});
	}

	public void putKsn(final String trackKsn, final String ksn, final String serial) {
		// The flag is set on the caller's thread before the post, so a WaitForReader that finishes
		// later skips its error.
		isKsnAcquired = true;

		handler.post(new Runnable() {
			@Override
			public void run() {

				// Remember the bluetooth reader if any
				if (btReaderName != null) {
					SerialReaderSaver.saveReader(btReaderName, GetReader.context);
				}

				Intent myIntent = new Intent(GetReader.this, BaseAppUtils.getExtendedClass(Login.class));

				// The extra keys carry the MasterForm prefix. ksn and sn are added only when
				// non-null, while readerKey and readerKeyChip are always put, possibly as null.
				myIntent.putExtra("com.renmelio.acquiring.activity.MasterForm.workflow", "register");
				if (ksn != null)
					myIntent.putExtra("com.renmelio.acquiring.activity.MasterForm.ksn", ksn);
				if (serial != null)
					myIntent.putExtra("com.renmelio.acquiring.activity.MasterForm.sn", serial);

				myIntent.putExtra("com.renmelio.acquiring.activity.MasterForm.readerKey", trackKsn);
				myIntent.putExtra("com.renmelio.acquiring.activity.MasterForm.readerKeyChip", ksn);

				Config.readerNumber = edtCode.getText().toString();
				Config.registerOtp = edtOtp.getText().toString();
				finish();

				startActivity(myIntent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		((AcquiringApplication) getApplication()).exitFromApp();
		super.onBackPressed();
	}

	public void initError() {
		// The error is shown on the UI thread through the handler, so a background callback can
		// report a failed initialisation.
		handler.post(new Runnable() {
			@Override
			public void run() {
				pd.dismiss();
				InternetReader.showBasicError(GetReader.this, getString(R.string.init_error));
			}
		});
	}

	// Convention number is structure datetime + uuid + sequence
	public static String getMsgNum() {
		// Format is a 14-digit timestamp from the device's default time zone, then UUIDN, then
		// Sequence, for example yyyyMMddHHmmss-<uuid>-1. Sequence is only read here and never
		// incremented.
		String msgNo = null;

		if (settings != null) {

			// Format datetime
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date now = new Date();

			// Number message (#  (yyyyMMddHHmmss)-(uuid)-(sequence) #)
			msgNo = formatter.format(now) + "-" + UUIDN + "-" + settings.getInt("Sequence", 1);
		}

		return msgNo;
	}

	// Initialize options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (Config.isPublish) {

			menu.add(Menu.FIRST, 1, 0, getString(R.string.select_address));
			menu.add(Menu.FIRST, 2, 0, "Printer");
		} else {

			if (Config.isDebug) {
				menu.add(Menu.FIRST, 0, 0, getString(R.string.select_address));
				menu.add(Menu.FIRST, 1, 0, "Принтер");
			} else {
				menu.add(Menu.FIRST, 0, 0, getString(R.string.select_address));
			}
			menu.add(Menu.FIRST, 1, 0, "Принтер");
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only item id 1 opens an address chooser here; any other id goes to the base class.
		switch (item.getItemId()) {
			case 1:
				// Each fixed choice both sets and saves the URL, so onCreate picks it up again
				// after a restart. The last entry opens manual entry instead.
				if (Config.isDebug) {
					final CharSequence[] items = { "Первый контур", "Второй контур", "Третий контур", "Четвертый контур", "Указать сервер" };

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Выберите адрес");

					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
								case 0:
									setServerUrl("https://10.31.0.1:21498");
									saveServerUrl("https://10.31.0.1:21498");
									dialog.dismiss();
									break;

								case 1:
									setServerUrl("https://203.0.113.10:29990");
									saveServerUrl("https://203.0.113.10:29990");
									dialog.dismiss();
									break;

								case 2:
									setServerUrl("https://203.0.113.20:29999");
									saveServerUrl("https://203.0.113.20:29999");
									dialog.dismiss();
									break;

								case 3:
									setServerUrl("https://203.0.113.10:29993");
									saveServerUrl("https://203.0.113.10:29993");
									dialog.dismiss();
									break;

								case 4:
									showInputAddressDialog();
									break;
							}
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				} else {

					final CharSequence[] items = { "DEMO", "DEV1", "DEV2", "Change server" };

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Выберите адрес");

					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {

							switch (item) {
								case 0:
									setServerUrl("https://alpha.example:21003");
									saveServerUrl("https://alpha.example:21003");
									dialog.dismiss();
									break;

								case 1:
									setServerUrl("https://beta.example:21006");
									saveServerUrl("https://beta.example:21006");
									dialog.dismiss();
									break;

								case 2:
									setServerUrl("https://alpha.example:21001");
									saveServerUrl("https://alpha.example:21001");
									dialog.dismiss();
									break;

								case 3:
									showInputAddressDialog();
									break;
							}
						}
					});

					AlertDialog alert = builder.create();
					alert.show();

				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void saveServerUrl(String serverUrl) {

		// commit writes synchronously; onCreate reads this "server" key back as the server URL.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("server", serverUrl);
		editor.commit();
	}

	@Override
	public void showInputAddressDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		// The input field is prefilled with the current URL with the cursor at its end. This
		// expects getServerUrl() to be non-null.
		View viewInflated = getLayoutInflater().inflate(R.layout.ip_address, null);
		final EditText input = (EditText) viewInflated.findViewById(R.id.edtIp);
		String url = getServerUrl();
		input.setText(url);
		input.setSelection(url.length());
		alert.setView(viewInflated);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString().trim();

				// Validate URL it should obey to pattern http[s]://server:port
				if (!validateUrl(value)) {
					Toast.makeText(GetReader.this, getString(R.string.error_incorrect_address), Toast.LENGTH_SHORT).show();
					try {
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
					} catch (Exception exc1) {
					}
				} else {
					// A valid value is both persisted and applied to the current session.
					saveServerUrl(value);
					setServerUrl(value);

					try {
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
					} catch (Exception exc2) {
					}

					dialog.dismiss();
				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
				} catch (Exception e) {
				}
				dialog.dismiss();
			}
		});

		alert.show();
	}

	public boolean validateUrl(String url) {
		boolean isCorrect = true;
		// Checks are case-insensitive because they run on a lowercased copy.
		String address = url.toLowerCase();

		if (address.indexOf("http") != 0)
			isCorrect = false;
		if (address.indexOf("//") < 0)
			isCorrect = false;

		int pos = -1;
		try {
			pos = address.indexOf(":", 7);
		} catch (Exception e) {
		}

		if (pos >= 6) {
			String  portPart = address.substring(pos + 1, address.length());

			int intPort = -1;
			try {
				// Everything after the colon must parse as an int. "80/path" or an empty port
				// leaves -1 and fails, so paths are not allowed.
				intPort = Integer.parseInt(portPart);
			} catch (Exception e) {
			}

			if ((intPort < 0) || (intPort > 65535))
				isCorrect = false;
		} else {
			isCorrect = false;
		}

		// Even if the earlier checks pass, the whole lowercased string must also match
		// Patterns.WEB_URL.
		if (!Patterns.WEB_URL.matcher(address).matches())
			return false;

		return isCorrect;
	}

	/**
	 * Sleeps 180 s off the UI thread, then checks on the UI thread. If no KSN arrived and the
	 * screen is not destroyed, it dismisses the dialog, stops the device and shows the init error.
	 * Each detectReader for a non-SPire reader starts its own timer.
	 */
	class WaitForReader extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				TimeUnit.SECONDS.sleep(180); // Wait for 3 minutes
			} catch (InterruptedException e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			if (!isKsnAcquired && isFormAlive) {
				pd.dismiss();
				Config.controller.stopDevice();
				InternetReader.showBasicError(GetReader.this, getString(R.string.init_error));
			}
		}
	}

}
