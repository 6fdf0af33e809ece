/*
 * Opens an operator session. The constructor encodes the password, reads the app version name and
 * sends the OpenSession request at once. A reply whose code is "00" stores reader, session,
 * operating-day and transaction settings and initializes SessionController. It then returns to
 * Splash, forces the operating day closed, or opens the main menu, possibly after an information
 * dialog. Any other code shows an error dialog, and network failures are retried up to
 * Config.maxReconnect.
 */
package com.renmelio.acquiring.handler;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Mainmenu;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.activity.Splash;
import com.renmelio.acquiring.activity.Type;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.SessionController;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.core.ssl.KeyStoreInit;
import com.renmelio.acquiring.data.Param;
import com.renmelio.acquiring.handler.messageManager.CreateMessage;
import com.renmelio.acquiring.runnable.dialog.DialogView;
import com.renmelio.gui.BasicDialog;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.EncryptUtil;
import com.renmelio.util.UtilInformationSession;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Обработчик запроса OpenSession.
 */
public class LoginHandler extends InternetReader {

	private CustomProgressDialog pd = null;
	private SharedPreferences settings = null;

	public LoginHandler(MasterForm context, CustomProgressDialog pd, String disp, String opID, String deviceIMEI,
			String password, String OpisAccessPoint) {
		super(context);
		this.pd = pd;
		String md5password = null;
		// A null password is sent as null; otherwise only the encoded form from EncryptUtil goes
		// into the request.
		if (password != null) {
			md5password = EncryptUtil.encodeOperatorPassword(password);
		}
		settings = context.getSharedPreferences("PREFS", 0);
		if (pd != null)
			pd.show();

		// This falls back to "unknown" when the package lookup throws, so the request is still
		// sent.
		String versionProgram = "unknown";
		try {
			versionProgram = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}

		doAsyncRequest(XmlManager.openSessionXml(disp, opID, deviceIMEI, md5password, OpisAccessPoint, versionProgram),
				context.getServerUrl());
	}

	@Override
	public void isSessionTimeout() {
		try {
			pd.dismiss();
		} catch (Exception e) {
		}
		InternetReader.showBasicError(context,
				(context.getString(R.string.error_code) + "31" + context.getString(R.string.error_message)
						+ context.getString(R.string.unknown_session)));
	}

	@Override
	public void onNetworkError(IOException e) {
		super.onNetworkError(e);
		CustomLog.d("ekv_net", "network error occured");
		// Below Config.maxReconnect, each failure resends reqbody and shows the attempt count.
		// After that, the message number is incremented and a timeout error is shown.
		if (reconnects < Config.maxReconnect) {
			reconnects++;
			doAsyncRequest(reqbody, context.getServerUrl());
			CustomLog.d("TOKEN", "doAsyncRequest");
			context.runOnUiThread(new Runnable() {

				public void run() {
					if (pd != null)
						pd.setMessage(context.getString(R.string.open_session_request)
								+ context.getString(R.string.repeat_message) + reconnects);

				}
			});
		} else {
			KeyStoreInit.onNetWorkErrorSSL(e, context);
			Login.incMsgNum();
			context.runOnUiThread(new Runnable() {

				public void run() {
					try {
						pd.dismiss();
					} catch (Exception e) {
					}
					InternetReader.showBasicError(context, context.getString(R.string.timeout_error));

					reconnects = 0;
				}
			});
		}
	}

	@Override

	public void requestFinished(String response) {
		super.requestFinished(response);
		KeyStoreInit.requestFinishedSSL(context);
		try {
			pd.dismiss();
		} catch (Exception e) {
		}
		reconnects = 0;
		final ContentValues cv = XmlManager.parseXml(response, "OpenSession2");
		UtilInformationSession utilCV = new UtilInformationSession(cv.getAsString("Session"),
				cv.getAsString("ResultCode"));
		boolean containI1 = utilCV.getContainI1();
		boolean containI2 = utilCV.getContainI2();
		boolean containRC1 = utilCV.informationResultCode();
		// Success depends on the code from editResultCode, not on the raw ResultCode. The three
		// flags above decide which dialog, if any, comes before the menu.
		if (utilCV.editResultCode().equals("00")) {

			// настройки запихнуть и давать приказ на запуск меню

			prepareMain(cv);
			// This runs after prepareMain has stored Login.Session and Login.sess_end.
			SessionController.getInstance().initialize(context);

			// The flag is only switched on here; a reply without "1" leaves its earlier value.
			if (cv.get("cardNumberCheck") != null && cv.get("cardNumberCheck").equals("1")) {
				Config.cardNumberCheck = true;
			}

			// The extra defaults to true, so only an intent that sets it to false takes the
			// force-close path below.
			if (context.getIntent().getBooleanExtra("entrance", true)) {
				if (context instanceof Splash) {

					// Splash gets returnData in both cases. With "1" and vitrinaPay set,
					// closeOperDayVitrina is set to 1 first.
					if (cv.getAsString("ForceCloseOperDay").equals("1")) {
						if (MasterForm.vitrinaPay)
							Splash.closeOperDayVitrina = 1;
						((Splash) context).returnData();
					} else {
						((Splash) context).returnData();
					}
				} else {

					IntentInitLoad loadInfData = new IntentInitLoad(cv);
					// Without containI1 the menu opens at once. With containI1 but not containRC1,
					// only the ResultStr dialog is shown and nothing is started. Otherwise,
					// containI2 gives a two-button dialog whose first action also sends RDR.NCH,
					// and without containI2 a single OK button loads the menu.
					if (containI1) {
						if (!containRC1) {
							DialogView.ShowDialog(context, cv.getAsString("ResultStr"));
						} else {
							if (containI2)
								DialogView.showI2Dialog(context, cv.getAsString("ResultStr"),
										runnableIntent(loadInfData, containI2), runnableIntent(loadInfData, false));
							else
								DialogView.ShowDialogRunnable(context, cv.getAsString("ResultStr"),
										runnableIntent(loadInfData, containI2), context.getString(R.string.ok));
						}
					} else
						loadInfData.startIntentLoad();
				}
			} else {
				CustomLog.d("ekv_net", "finish");
				// Starts Type with ForceClose set to 1 and finishes this activity instead of
				// opening the menu.
				startIntentForceCloseOpDay();

				context.finish();

			}

		} else {
			// The dialog is built on the UI thread and joins ResultCode, ResultStr and the host
			// error text.
			context.runOnUiThread(new Runnable() {

				public void run() {
					BasicDialog bd = new BasicDialog(context);
					bd.setMessage(context.getString(R.string.error_code) + cv.getAsString("ResultCode")
							+ context.getString(R.string.error_message) + cv.getAsString("ResultStr")
							+ CreateMessage.getHostError(cv, context));
					bd.setButtonText(context.getString(R.string.ok));
					bd.show();
				}

			});
		}
	}

	/**
	 * Сохранение параметров сессии и настроек
	 */
	private void prepareMain(ContentValues cv) {
		// Reader settings change only when exactly one reader is listed. Its type code is parsed
		// as an int.
		if (XmlManager.readers != null) {
			Config.readers = XmlManager.readers;

			if (Config.readers == null || Config.readers == null || Config.readers.size() != 1) {
			} else {
				Config.readerType = Integer.parseInt(Config.readers.get(0).getReaderType().getCode());
				Config.readerNumber = Config.readers.get(0).getReaderName();
			}

		}
		int sess_length = 0;
		try {
			// A missing SessionTimeout makes getAsInteger return null, unboxing it throws
			// NullPointerException, and sess_length stays 0.
			sess_length = cv.getAsInteger("SessionTimeout");
			Login.sess_length = sess_length;
		} catch (NullPointerException e) {
			;
		}
		SharedPreferences.Editor editor = settings.edit();
		if (cv.getAsString("OperDayNum") != null)
			editor.putInt("OperDay", cv.getAsInteger("OperDayNum"));
		if (cv.getAsString("TransNum") != null) {
			int currentTransCount = 0;

			try {
				currentTransCount = cv.getAsInteger("TransNum");
			} catch (Exception e) {
			}
			int lastSuccessTrans = settings.getInt("LastSuccess", 0);

			// TransNum is always stored as the server count plus one, and LastSuccess keeps its
			// stored value. For example, TransNum 5 with LastSuccess 5 stores 5 and 6; with
			// LastSuccess 3 it stores 3 and 6.
			if (currentTransCount - lastSuccessTrans == 0) {
				editor.putInt("LastSuccess", currentTransCount);
				editor.putInt("TransNum", currentTransCount + 1);
			} else {
				editor.putInt("LastSuccess", lastSuccessTrans);
				editor.putInt("TransNum", currentTransCount + 1);
			}
		}
		editor.commit();

		Login.Session = cv.getAsString("Session");

		// The timeout is in seconds, so 600 gives now plus 600000 ms; with no timeout the end is
		// the current time.
		Login.sess_end = (System.currentTimeMillis() + sess_length * 1000);
		CustomLog.d("ekv_net", "flag is " + flag);

	}

	/**
	 * Builds a dialog button action. When containI2 is true, it first sends step parameter
	 * RDR.NCH=1 through SetStepParamsHandler, and then it loads the menu in either case.
	 */
	public Runnable runnableIntent(final IntentInitLoad loadInfData, final boolean containI2) {
		return new Runnable() {
			public void run() {
				if (containI2) {
					ArrayList<com.renmelio.acquiring.data.Param> params = new ArrayList<com.renmelio.acquiring.data.Param>();
					com.renmelio.acquiring.data.Param parametr = new com.renmelio.acquiring.data.Param();
					parametr.setName("RDR.NCH");
					parametr.setValue("1");
					params.add(parametr);
					new SetStepParamsHandler(context, pd, Login.getMsgNum(), null,
							ImeiHolder.getImei(), Login.Session, null, "None", null, null, params,
							containI2);
				}
				loadInfData.startIntentLoad();
			}
		};
	}

	public void startIntentForceCloseOpDay() {
		Intent intent = new Intent(context, BaseAppUtils.getExtendedClass(Type.class));
		intent.putExtra("ForceClose", 1);
		context.startActivity(intent);
	}

	public class IntentInitLoad {
		ContentValues cv = null;

		public IntentInitLoad(ContentValues cv) {
			this.cv = cv;
		}

		public void startIntentLoad() {
			// With "1", Mainmenu is started and then Type with ForceClose, before this activity
			// finishes; otherwise only Mainmenu is started.
			if (cv.getAsString("ForceCloseOperDay").equals("1")) {
				CustomLog.d("ekv_net", cv.getAsString("ForceCloseOperDay"));

				if (MasterForm.vitrinaPay)
					Splash.closeOperDayVitrina = 1;
				Intent intent = new Intent(context, Mainmenu.class);
				context.startActivity(intent);
				startIntentForceCloseOpDay();

				context.finish();
			} else {
				Intent intent = new Intent(context, Mainmenu.class);
				context.startActivity(intent);
				context.finish();
			}

		}
	}
}
