/*
 * Abstract base activity for the app's screens. onCreate inflates a shared master layout with a
 * caption bar, a back image and a content area, which subclasses fill through setContentLayout. It
 * also sends the user to the login screen once the stored session end time has passed. Before
 * that, attachBaseContext reads the saved or system language, maps it to a Locale and wraps the
 * base context with it. Screens talk to each other through integer result codes: onActivityResult
 * either passes a child's code on with setResult and finishes, or stops it, so one code can unwind
 * several screens. The static fields (context, the visibility and GPS flags, the header views) are
 * shared by all screens and overwritten by whichever screen was created or resumed last.
 */
package com.renmelio.acquiring.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.core.GpsController;
import com.renmelio.acquiring.core.SessionController;
import com.renmelio.acquiring.core.SessionService;
import com.renmelio.acquiring.dictionary.ManagerDictionary;
import com.renmelio.gui.AspectRatioImageButton;
import com.renmelio.gui.AspectRatioImageView;
import com.renmelio.gui.BasicDialog;
import com.renmelio.gui.BasicDialogTwoButton;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.log.terminal.CustomLog;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ru.fenvavo.utils.network.Mappable;
import ru.fenvavo.utils.network.NetworkRequestCallbackReceiver;
import ru.fenvavo.utils.network.conf.HttpClientConfiguration;
import ru.fenvavo.utils.network.serialization.SerializationException;

public abstract class MasterForm extends Activity {
	public static boolean crashDetected = false;
    /**
     * Cleared in onCreate when the session has expired. Nothing in this class sets it back to
     * true, and being static it applies to every screen.
     */
    protected static boolean sessionIsAlive = true;
    /**
     * onCreate sets it to true unless the class name contains "Mannual" or "Sign".
     * onActivityResult sets it to false for "Sign" screens on CODE_RELOAD, and to true for
     * "Mainmenu".
     */
    public static boolean isCreateActivity=true;
    public static boolean vitrinaPay=false;
	/**
	 * Set in onCreate and onResume, so it points to the screen created or resumed most recently.
	 * gotoType, restartService, isMyServiceRunning, getContext and the CODE_RESTART_READER branch
	 * all act on that screen, which is not always this one.
	 */
	protected static Context context;
	/**
	 * Bound to the main looper, so the delayed reader restart in onActivityResult runs on the UI
	 * thread.
	 */
	protected final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Result codes passed between screens with setResult. For request 1, onActivityResult uses the
	 * code to decide whether to pass it on and finish.
	 */
	public static final int CODE_BACK=100;
	public static final int CODE_CLOSE=101;
	public static final int CODE_RELOAD=103;
	public static final int CODE_READER_RELOAD=106;
    public static final int CODE_TYPE=105;
    public static final int CODE_REGISTER_READER=104;
    public static final int CODE_RESTART_READER=110;
    public static final int CODE_RELOAD_LOCALE=109;
	public static final int CODE_CRASH=111;
	/**
	 * Used as a request code, not a result code: it marks the return from the debug settings
	 * screen.
	 */
	public static final int CODE_XAK=3;
	public static final int PICK_CONTACT = 102;
	public static final String TAG="ekv";
	/**
	 * Multiplies each colour channel by the given colour and adds no offset. onCreate leaves it
	 * holding the yellow multiplier from the second assignment.
	 */
	protected LightingColorFilter darkener;
	protected RelativeLayout layCaption;
	protected RelativeLayout layContent;
	/**
	 * Static, so each onCreate that runs the layout branch replaces these with its own header
	 * views.
	 */
	public static ImageView imageLogo;
	public static ImageView menuButton;
	protected RelativeLayout layRoot;
	/**
	 * Three-letter language code. getLang sets it, and getLoc and switchConfig read it. It starts
	 * as "rus" and keeps its last value across screens.
	 */
	public static String localeStr="rus";
	protected AspectRatioImageView imgBack;
	protected AspectRatioImageView imgSubmit;
	/**
	 * Records whether GPS listening is thought to be running. onStop clears it when it stops the
	 * listener, and onStart uses it to start the listener again only once.
	 */
	public static boolean gpsStatus=true;
	protected TextView lblCaption;
    public Configuration config;
	public Locale currentLocale;
	protected boolean extSession = true;
	/**
	 * Controls whether onCreate runs the session-expiry check.
	 */
	protected boolean sessionFlag = true;
	protected SessionController sessionController = null;
	/**
	 * Assigned by getLang, which runs from attachBaseContext before onCreate. So it is already set
	 * when onCreate and switchConfig use it.
	 */
	private SharedPreferences settings;
	private String PREFS = "PREFS";
    /**
     * onPause clears it and onStart sets it, both only for screens other than Login and Splash.
     * When one screen replaces another, the new screen's onStart runs before the old screen's
     * onStop. The old screen then sees true and leaves GPS running.
     */
    public static boolean isInterestingActivityVisible = true;
    public void blockBackButton()
	{
		unableToGoBack = true;
	}
	public void unblockBackButton()
	{
		unableToGoBack = false;
	}
	/**
	 * Written by blockBackButton and unblockBackButton. volatile makes a write from any thread
	 * visible to the thread that reads it.
	 */
	protected volatile boolean unableToGoBack = false;
    /**
     * Created in onCreate as non-cancelable and dismissed in onDestroy. It stays null if onCreate
     * took the finishing branch.
     */
    public CustomProgressDialog pd;
    public long touchDownTime = 0;
    /**
     * The layout is built only when Config.isAlive is set or the class is a splash screen.
     * Otherwise the screen returns CODE_CRASH and finishes, and the parent's onActivityResult
     * passes that code up the stack. Because that branch returns, the menu button listener below
     * is attached only when the layout was built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        settings = getSharedPreferences(PREFS, 0);
		CustomLog.d("intent1","activity="+getClass().getSimpleName());
        // Fetched before the alive check, so managerDictionary is set even on the finishing path.
        managerDictionary=getAcquiringApplication().getDictionaryFullAppCycle().getManagerDictionary();
		if (!getClass().getSimpleName().contains("Mannual")&& !getClass().getSimpleName().contains("Sign"))
		{
			isCreateActivity=true;
		}
		if (Config.isAlive || getClass().getSimpleName().contains("Splash")) {
			// Must come before setContentView, because a window feature can't be requested after
			// content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			// Runs before inflation so the master layout's strings come out in the chosen
			// language.
			AcquiringApplication.changeLocale();
			setContentView(R.layout.master);
			context = this;
			layRoot = (RelativeLayout) findViewById(R.id.layRoot);
			layCaption = (RelativeLayout) findViewById(R.id.layCaption);
            menuButton = (ImageView) findViewById(R.id.menu);

			layContent = (RelativeLayout) findViewById(R.id.layContent);
			lblCaption = (TextView) findViewById(R.id.lblCaption);
			lblCaption.setTypeface(AcquiringApplication.fontHeader);
			imgBack = (AspectRatioImageView) findViewById(R.id.imgBack);
			imgSubmit = (AspectRatioImageView) findViewById(R.id.imgSubmit);
			imageLogo =(ImageView) findViewById(R.id.imageLogo);
			// The header shows the caption text, not the logo.
			imageLogo.setVisibility(View.GONE);
			lblCaption.setVisibility(View.VISIBLE);
			darkener = new LightingColorFilter(Color.rgb(204, 204, 204), 0x000000);
            darkener = new LightingColorFilter(Color.rgb(255, 246, 0), 0x000000);
			// override is true, so the back image is tinted while pressed, and onBtnBack runs when
			// the finger is lifted inside it.
			new OnClick(imgBack, onBtnBack, true);

			pd = new CustomProgressDialog(this);
			pd.setCancelable(false);
			// Consumes the first Search key press while the dialog is showing, the same way
			// onKeyDown does for the activity.
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
									 KeyEvent event) {
					return keyCode == KeyEvent.KEYCODE_SEARCH
							&& event.getRepeatCount() == 0;
				}
			});

			sessionController = SessionController.getInstance();

			// Login.sess_end is compared with the current time in milliseconds. For example, with
			// sess_end at 1000 and now at 1500 the difference is 500, so the session counts as
			// expired. Login is then started with request code 1, and its result arrives in
			// onActivityResult. This screen still finishes being created underneath it.
			if (sessionFlag && System.currentTimeMillis() - Login.sess_end > 0) {
				sessionIsAlive = false;
				Intent intent = new Intent(context, BaseAppUtils.getExtendedClass(Login.class));
				intent.putExtra("entrance", false);
				((Activity) context).startActivityForResult(intent, 1);
			}

		} else {
			setResult(CODE_CRASH);
			finish();
			return;
		}
		// Positions 0 to 2 store a fixed server URL in two places: the application property read
		// by getServerUrl, and the "server" preference. Position 3 opens a dialog where the
		// address is typed in by hand.
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final CharSequence[] items = {
						"DEMO","DEV1","DEV2","Change server"
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(MasterForm.this);
				builder.setTitle("Выберите адрес");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {

						switch (position) {

							case 0: {

								String server = "https://primary.example:21003";
								setServerUrl(server);
								saveServerUrl(server);
								dialog.dismiss();
								break;
							}
							case 1: {
								String server = "https://secondary.example:21006";
								setServerUrl(server);
								saveServerUrl(server);
								dialog.dismiss();
								break;
							}
							case 2:{
								String server = "https://primary.example:21001";
								setServerUrl(server);
								saveServerUrl(server);
								dialog.dismiss();
								break;
							}
							case 3: {
								showInputAddressDialog();
								break;
							}
							default: {

							}
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});
    }
    /**
     * This runs before onCreate, so the locale has to be resolved from the base context rather
     * than from this activity's resources.
     */
    @Override
	protected void attachBaseContext(Context base) {
        super.attachBaseContext(updateBaseContextLocale(base));
    }

    // Applies the saved (or system) language to the given context
    private Context updateBaseContextLocale(Context context) {
		// The order matters: getLang sets localeStr, and getLoc turns it into currentLocale.
		getLang(context);
		getLoc(context);
        // Changes the process-wide default, so locale-sensitive formatting anywhere in the app
        // follows the chosen language.
        Locale.setDefault(currentLocale);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
            return updateResourcesLocale(context, currentLocale);
        }

        return updateResourcesLocaleLegacy(context, currentLocale);
    }

	/**
	 * A saved "Lang" preference takes priority. Otherwise the system language is mapped to a
	 * three-letter code. For example, "en" is not found in "ru" (-1) but is found in "en" (0), so
	 * the result is "eng". A language that matches no branch, such as "de", leaves localeStr with
	 * its previous value, initially "rus".
	 */
	public String getLang(Context base){
		settings = base.getSharedPreferences(PREFS, 0);
		String lang = settings.getString("Lang", "");
		if("".equals(lang)){
			Locale locale = base.getResources().getConfiguration().locale;
			if (null != locale) {
				String localeString = locale.getLanguage();
				// The test is whether the system language is a substring of "ru", so an empty
				// language code also matches and yields "rus".
				if(-1 < "ru".indexOf(localeString)){
					localeStr="rus";
				} else if(-1 <"en".indexOf(localeString)){
					localeStr="eng";
				} else if(-1 <"fr".indexOf(localeString)){
					localeStr="fra";
				} else if("kk".equals(localeString)){
					localeStr="kaz";
				} else if("ka".equals(localeString)){
					localeStr="kat";
				} else if("ro".equals(localeString)){
					localeStr="ron";
				}
				return localeStr;
			}else{
				localeStr="rus";
				return "rus";
			}
		}else{
			localeStr=lang;
			return lang;
		}
	}
	/**
	 * Saves the current localeStr under "Lang" and applies it again to the given context. It does
	 * nothing until getLoc has set currentLocale.
	 */
	private void switchConfig(Context base){
		if(currentLocale != null){
            SharedPreferences.Editor editor = settings.edit();
			editor.putString("Lang", localeStr);
			editor.commit();
            updateBaseContextLocale(base);
		}
	}
	/**
	 * Any code not listed, including one left over from an earlier screen, falls through to the
	 * mn/MN locale. The current configuration is kept in the config field.
	 */
	public void getLoc(Context base){
		config = base.getResources().getConfiguration();
		if(localeStr.equals("rus")){
			currentLocale = new Locale("ru", "RU");
		} else if (localeStr.equals("eng")){
			currentLocale = Locale.ENGLISH;
		} else if (localeStr.equals("fra")){
			currentLocale = Locale.FRANCE;
		} else if (localeStr.equals("kaz")){
			currentLocale = new Locale("kk", "KZ");
		} else if (localeStr.equals("kat")){
			currentLocale = new Locale("ka", "KA");
		} else if (localeStr.equals("ron")){
			currentLocale = new Locale("ro", "RO");
		} else {
			currentLocale = new Locale("mn", "MN");
		}
	}
	/**
	 * Writes only the preference. setServerUrl updates the application property, so the menu
	 * handlers call both.
	 */
	public void saveServerUrl(String address) {

		SharedPreferences.Editor editor = settings.edit();
		editor.putString("server", address);
		editor.commit();

	}
	/**
	 * The field is pre-filled with the current server URL, with the cursor at the end. Input that
	 * fails validateUrl is dropped: the keyboard is hidden and nothing is stored.
	 */
	public void showInputAddressDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		final LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.ip_address, null);

		final EditText edtSNum = (EditText) view.findViewById(R.id.edtIp);

		String serverUrl = getAcquiringApplication().getProperty("serverUrl");
		edtSNum.setText(serverUrl);
		edtSNum.setSelection(serverUrl.length());

		alert.setView(view);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				String address = edtSNum.getText().toString().trim();

				if (!validateUrl(address)) {

					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edtSNum.getWindowToken(),
								0);
					} catch (Exception e) {
					}

					return;
				}

				// The preference is written before the application property, matching the order of
				// the menu entries' calls in the other direction.
				saveServerUrl(address);
				setServerUrl(address);
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtSNum.getWindowToken(), 0);
				} catch (Exception e) {
				}

				dialog.dismiss();

			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(edtSNum.getWindowToken(), 0);
						} catch (Exception e) {
						}
						dialog.dismiss();
					}
				});

		alert.show();
	}
	private boolean validateUrl(String address) {

		address = address.toLowerCase();

		boolean out = address.startsWith("https://");

		int port = -1;

		try {
			// Starting at index 7 skips the colon of the scheme, which is at index 5.
			port = address.indexOf(":", 7);
		} catch (Exception e) {
		}

		if (port >= 6) {

			String strPort = address.substring(port + 1, address.length());

			int portNumber = -1;

			try {
				portNumber = Integer.parseInt(strPort);
			} catch (Exception e) {
			}

			// (2 << 15) - 1 is 65535, the highest TCP port.
			out = out && portNumber >= 0 && portNumber <= (2 << 15) - 1;
		} else {
			out = false;
		}

		return out;
	}
	/**
	 * Sets the locale on the resources' configuration and returns a new context built from it.
	 * Resources obtained through that context then use the chosen language.
	 */
	@TargetApi(Build.VERSION_CODES.N_MR1)
	private Context updateResourcesLocale(Context context, Locale locale) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {

            Configuration configuration = context.getResources().getConfiguration();

            configuration.setLocale(locale);

            return context.createConfigurationContext(configuration);
        } else {
            return null;
        }

    }

    /**
     * On releases before N_MR1 the resources of the existing context are updated in place, and the
     * same context is returned.
     */
    @SuppressWarnings("deprecation")
	private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return context;
    }

	public AcquiringApplication getAcquiringApplication() {
		return (AcquiringApplication) super.getApplication();
	}

	public String getServerUrl() {
		return getAcquiringApplication().getProperty("serverUrl");
	}

	public void setServerUrl(String serverUrl) {
		getAcquiringApplication().setProperty("serverUrl", serverUrl);
	}

	/**
	 * Hands the request to the application's shared request manager. Serialization failures come
	 * back to the caller as SerializationException.
	 */
	public void executePostRequest(Mappable mappable, Class<? extends Mappable> mappableClass,
								   NetworkRequestCallbackReceiver callbackReceiver,
								   HttpClientConfiguration configuration) throws SerializationException {
		getAcquiringApplication().getRequestManager().executePostRequest(mappable, mappableClass, callbackReceiver, configuration);
	}

    /**
     * Does nothing here. Subclasses override it to react when the reader disconnects.
     */
    public void onReaderDisconnected() {

	}

    /**
     * Re-registers this screen as the current one, both in the static context and on the
     * application. If a session is initialized and active, it is put on hold.
     */
    @Override
	protected void onResume() {
		super.onResume();


		context = this;
		if (AcquiringApplication.app != null) {
			AcquiringApplication.app.currentActivity = this;
		}

		sessionController = SessionController.getInstance();

		if (sessionController.isInitialized() && sessionController.isActive()) {
			sessionController.setHold();
		}
	}
	/**
	 * CODE_BACK falls into the empty branch of the parent's onActivityResult, so the parent stays
	 * open.
	 */
	@Override
	public void onBackPressed() {
        setResult(CODE_BACK);
        super.onBackPressed();
	}
	/**
	 * CODE_RELOAD is passed up by every screen until a "Mainmenu" screen, so running this unwinds
	 * back to the main menu.
	 */
	protected Runnable gotoMain = new Runnable() {
		@Override
		public void run() {
			setResult(CODE_RELOAD);
			finish();
		}
	};
	protected Runnable onBtnBack = new Runnable() {
		@Override
		public void run() {
			setResult(CODE_BACK);
			finish();
		}
	};
	/**
	 * Static, so it acts on the screen held in context. CODE_REGISTER_READER is passed up until a
	 * screen whose name starts with "Type".
	 */
	public static Runnable gotoType = new Runnable() {
		@Override
		public void run() {
			((Activity) context).setResult(CODE_REGISTER_READER);
            CustomLog.d("TAG", "masterform");
			((Activity)context).finish();
		}
	};

	/**
	 * pd is null when onCreate took the finishing branch. The catch swallows the exception that
	 * causes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			pd.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Swallows the first Search key press and passes every other key on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Tints the view's background, or an ImageView's drawable when there is no background, while
	 * the view is pressed. It posts the runnable when the finger is lifted inside the view. The
	 * constructor registers the object as the view's touch listener.
	 */
	public static class OnClick implements View.OnTouchListener {
		/**
		 * Created with no looper argument, so it binds to the looper of the thread that builds the
		 * listener.
		 */
		private Handler handler = new Handler();
		private View view;
		private Runnable runnable;
		private Drawable background;
		private boolean override = true;

		/**
		 * Here override keeps its default of true, so the drawable to tint is always captured.
		 */
		public OnClick(View view, Runnable runnable) {
			this.view = view;
            this.view.setOnTouchListener(this);
			this.runnable = runnable;

			try {
				this.background = view.getBackground();
				if (this.background == null) {
					// A view that is not an ImageView fails this cast. The exception is caught and
					// background stays null, so no tint is applied.
					this.background = ((ImageView) this.view).getDrawable();
				}
			} catch (Exception e) {
			}
		}
		public OnClick(View view, Runnable runnable, boolean override) {
			this.view = view;
			this.override = override;
            this.view.setOnTouchListener(this);
			this.runnable = runnable;

			if (override) {
				try {
					this.background = view.getBackground();
					if (this.background == null) {
						this.background = ((ImageView) this.view).getDrawable();
					}
				} catch (Exception e) {
				}
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int touchX;
			int touchY;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The hue shift comes from the application's "hueValue". AspectRatioImageButton
				// views are never tinted here.
				if (override && background != null) {
					if(!(view instanceof AspectRatioImageButton))
					{
						background
								.setColorFilter(adjustHue(AcquiringApplication
										.getIntValue("hueValue")));
					}

				}
				break;
			// A cancel is rewritten as an up and falls through. The tint is cleared, and the
			// runnable still fires if the last position is inside the view.
			case MotionEvent.ACTION_CANCEL:
				event.setAction(MotionEvent.ACTION_UP);
			case MotionEvent.ACTION_UP:
				if (override && background != null) {
					if(!(view instanceof AspectRatioImageButton))
					{
						background.clearColorFilter();
					}

				}
				touchX = (int) event.getX();
				touchY = (int) event.getY();
				// The bounds are strict. For a view 100 pixels wide, only x values from 1 to 99
				// fire the action.
				if (touchX > 0
						&& touchY > 0
						&& touchX < view.getWidth()
						&& touchY < view.getHeight()) {
					if (runnable != null) {
						// Posting lets this touch callback return before the action runs, and the
						// action may finish the activity.
						handler.post(runnable);
					}
				}
			case MotionEvent.ACTION_MOVE:
				break;
			}
			// Returning true consumes the event for AspectRatioImageView and LinearLayout, so
			// their own click handling does not run. For the other view types, false lets the view
			// continue with its own handling.
			if(view instanceof AspectRatioImageButton)
			{
				return false;
			}else if(view instanceof AspectRatioImageView)
			{
				return true;
			}else if(view instanceof LinearLayout)
			{
				return true;
			}else if(view instanceof  RelativeLayout)
			{
				return false;
			}
			else if(view instanceof  ImageView)
			{
				return false;
			}
			else
				return false;
		}
	}

	/**
	 * Request 1 covers the child screens started from here, such as Login and Reader. A "transId"
	 * extra from the child is copied into the result this screen passes up. When data is null, the
	 * catch leaves transId null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			Intent intent = new Intent();
			String transId=null;
            try {
                transId=data.getStringExtra("transId");
            } catch (Exception e) {
            }
            if(transId!=null){
                intent.putExtra("transId",transId);
            }

			// CODE_BACK from a child leaves this screen open.
			if (resultCode == CODE_BACK) {
			} else if (resultCode == CODE_CRASH) {
                setResult(CODE_CRASH, intent);
				finish();
			} else if (resultCode == CODE_CLOSE) {
                // CODE_CLOSE is passed up until a screen whose name starts with "Exit".
                if(!getClass().getSimpleName().startsWith("Exit")){
                    setResult(CODE_CLOSE, intent);
                    finish();
                }
			} else if (resultCode == CODE_RELOAD) {
				if(getClass().getSimpleName().startsWith("Sign")){
					isCreateActivity=false;
				}
				if (!getClass().getSimpleName().startsWith("Mainmenu")) {
					setResult(CODE_RELOAD, intent);
					CustomLog.d("intent1","code_reload="+getClass().getSimpleName());
					finish();
				}else{
					isCreateActivity=true;
				}
			} else if (resultCode == CODE_TYPE) {
                if(!getClass().getSimpleName().startsWith("Type")){
                    setResult(CODE_TYPE, intent);
                    finish();
                }
			} else if (resultCode == CODE_REGISTER_READER) {
                if(!getClass().getSimpleName().startsWith("Type")){
                    setResult(CODE_REGISTER_READER, intent);
                    finish();
                }
			}else if (resultCode == CODE_RELOAD_LOCALE) {
				// Only a screen whose runtime class name starts with "MasterForm" restarts itself.
				// Every other screen ignores CODE_RELOAD_LOCALE.
				if(getClass().getSimpleName().startsWith("MasterForm")){
                    finish();
                    Intent intent2 = new Intent(this, MasterForm.class);
                    startActivity(intent2);
				}
			}else if (resultCode==CODE_RESTART_READER){
                // Uses the static context, which is the screen resumed last. It shows the restart
                // message for two seconds, then opens Reader again with request code 1.
                final MasterForm form = (MasterForm) context;
                form.pd.setMessage(form.getString(R.string.restart));
                form.pd.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        form.pd.dismiss();
                        startActivityForResult(new Intent(form, BaseAppUtils.getExtendedClass(Reader.class)),1);
                    }
                }, TimeUnit.SECONDS.toMillis(2));
			}
		}else if(requestCode==CODE_XAK){
			// After the debug settings screen, the override response code is reloaded from the
			// default preferences. An empty string is used when none is set.
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			Config.debugCode=sharedPref.getString("listReturnCodes", "");
		}else if(requestCode==317) {
			// A result code of 0 is Activity.RESULT_CANCELED, which takes the same path as
			// pressing Back.
			if (resultCode==0) {
				onBackPressed();
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The two debug items get ids 0 and 1, which onOptionsItemSelected handles.
		if (Config.isDebug) {
			menu.add(Menu.FIRST, 0, 0, "Подмена кода ответа");
			menu.add(Menu.FIRST, 1, 0, "Последний ответ сервера");

		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			startActivityForResult(new Intent(this, SettingsDebug.class),
					CODE_XAK);
			return true;
		case 1:
			// Shows the text stored in Config.response.
			BasicDialog d = new BasicDialog(context);
			d.setMessage(Config.response);
			d.show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Subclasses return the root path that getLocalizatedText passes to the dictionary.
	 */
	public abstract String getNamePathError();

	/**
	 * Deletes every stored transaction, opening and closing the database around the delete, then
	 * resets "LastSuccess" to 0 and "TransNum" to 1. The database step is skipped when no screen
	 * has set context yet.
	 */
	public void clearTransactions() {
		if( context != null ) {

			DatabaseManager.getInstance(context).openDatabase();
			DatabaseManager.getInstance(context).deleteAll();
			DatabaseManager.getInstance(context).closeDatabase();
		}

		SharedPreferences settings = getSharedPreferences(PREFS, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("LastSuccess", 0);
		editor.putInt("TransNum", 1);
		editor.commit();
	}

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Applies the app language again, because a system configuration change would otherwise
		// bring back the system locale.
		AcquiringApplication.changeLocale();
	}

	/**
	 * Focus is read before dispatch so the keyboard is hidden only when an EditText already had
	 * focus. The bounds are read again from the view focused after dispatch, or from the earlier
	 * one when nothing is focused any more.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(ev);
		if (v instanceof EditText) {

			View w = getCurrentFocus();
			if (w == null) {
				w = v;
			}
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Turns the raw screen coordinate into the coordinate space of the view's parent, so
			// it can be compared with getLeft and getRight. For example, a view at screen x 100
			// with left 20, touched at raw x 150, gives x = 70.
			float x = ev.getRawX() + w.getLeft() - scrcoords[0];
			float y = ev.getRawY() + w.getTop() - scrcoords[1];

			// Only a finger lifted outside the field hides the keyboard. Down and move events are
			// ignored.
			if (ev.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
					.getBottom())) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(w.getWindowToken(), 0);
			}
		}
		return ret;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Asks for a 32-bit window surface, which gives smoother gradients than a 16-bit format.
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	/**
	 * Requires onCreate to have built the master layout, because layContent is null otherwise. The
	 * inflated view fills the whole content area.
	 */
	protected void setContentLayout(int layoutResID) {
		LayoutParams layparCont = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		View layCont = inflateView(layoutResID);
		layCont.setLayoutParams(layparCont);
		layContent.addView(layCont);
	}

	private View inflateView(int resource) {
		LayoutInflater vi = getLayoutInflater();
		// Inflating with no parent drops the layout parameters set on the layout's root element,
		// so setContentLayout sets MATCH_PARENT itself.
		return vi.inflate(resource, null);
	}

	public void hideKb(EditText edit) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		} catch (Exception e) {

		}
	}

	/**
	 * Posts the runnable when Enter or D-pad center is pressed down, and consumes that key. It
	 * also posts the runnable on the keyboard's Done action but returns false there, so the input
	 * method's default handling still runs. Long clicks are consumed, so the EditText's own
	 * long-press action does not run.
	 */
	public class HandleInput implements OnEditorActionListener, OnKeyListener,
			OnLongClickListener {
		private EditText editText;
		private Handler handler = new Handler();
		private Runnable runnable;

		public HandleInput(EditText editText, Runnable runnable) {
			this.editText = editText;
			this.runnable = runnable;

			this.editText.setOnEditorActionListener(this);
			this.editText.setOnKeyListener(this);
			this.editText.setOnLongClickListener(this);
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
				if (runnable != null) {
					handler.post(runnable);
				}

				return true;
			}

			return false;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				if (runnable != null) {
					handler.post(runnable);
				}
			}

			return false;
		}

		@Override
		public boolean onLongClick(View v) {
			return true;
		}

	}

	/**
	 * Walks the view tree depth-first and sets the typeface on each TextView it finds. EditText
	 * and Button are TextView subclasses, so the TextView branch already handles them. Exceptions
	 * are printed and stop the walk below the view that raised them.
	 */
	public static void applyFonts(View v, Typeface f) {
		try {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View vChild = vg.getChildAt(i);
					applyFonts(vChild, f);
				}
			} else if (v instanceof TextView) {
				((TextView) v).setTypeface(f, Typeface.NORMAL);
			} else if (v instanceof EditText) {
				((EditText) v).setTypeface(f, Typeface.NORMAL);
			} else if (v instanceof Button) {
				((Button) v).setTypeface(f, Typeface.NORMAL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * setConcat(cm, cm2) multiplies cm by cm2, so the saturation from "saturationValue" is applied
	 * first and the hue rotation second.
	 */
	public static ColorFilter adjustHue(float value) {
		ColorMatrix cm = new ColorMatrix();

		adjustHue(cm, value);

		ColorMatrix cm2 = new ColorMatrix();
		cm2.setSaturation((float) AcquiringApplication
				.getIntValue("saturationValue"));

		ColorMatrix cm3 = new ColorMatrix();
		cm3.setConcat(cm, cm2);

		ColorFilter filter = new ColorMatrixColorFilter(cm3);

		return filter;
	}

	/**
	 * The angle is clamped to ±180 degrees and converted to radians, so 90 becomes π/2. A zero
	 * angle returns early and leaves cm unchanged. With the luminance weights 0.213, 0.715 and
	 * 0.072, each row of the first three sums to 1, so greys stay grey. At 180 degrees the
	 * red-to-red coefficient becomes 0.213 − 0.787 = −0.574.
	 */
	public static void adjustHue(ColorMatrix cm, float value) {
		value = cleanValue(value, 180f) / 180f * (float) Math.PI;
		if (value == 0) {
			return;
		}
		float cosVal = (float) Math.cos(value);
		float sinVal = (float) Math.sin(value);
		float lumR = 0.213f;
		float lumG = 0.715f;
		float lumB = 0.072f;
		float[] mat = new float[] {
				lumR + cosVal * (1 - lumR) + sinVal * (-lumR),
				lumG + cosVal * (-lumG) + sinVal * (-lumG),
				lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
				lumR + cosVal * (-lumR) + sinVal * (0.143f),
				lumG + cosVal * (1 - lumG) + sinVal * (0.140f),
				lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
				lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)),
				lumG + cosVal * (-lumG) + sinVal * (lumG),
				lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0, 0, 0, 0, 1,
				0, 0, 0, 0, 0, 1 };

		// postConcat applies this rotation after whatever transform cm already held.
		cm.postConcat(new ColorMatrix(mat));
	}

	/**
	 * Clamps p_val to the range from −p_limit to p_limit. For example, (250, 180) gives 180 and
	 * (−200, 180) gives −180.
	 */
	protected static float cleanValue(float p_val, float p_limit) {
		return Math.min(p_limit, Math.max(-p_limit, p_val));
	}

	/**
	 * Finds the R.string field by name through reflection and reads its resource id. It returns
	 * null when no field has that name.
	 */
	public String getStringRes(String val) {
		String out = null;

		try {

			Field field = R.string.class.getField(val);

			int index = field.getInt(null);

			out = getString(index);

		} catch (Exception e) {
		}

		return out;
	}

	/**
	 * Returns null instead of throwing when the id is not a string resource.
	 */
	public String getStringRes(int index) {
		String out = null;

		try {
			out = getString(index);
		} catch (Exception e) {
		}

		return out;
	}
    /**
     * The confirm button opens the system location settings. The cancel button kills the whole app
     * process.
     */
    public void showGpsWarning(){
        final BasicDialogTwoButton dialog = new BasicDialogTwoButton(this);
        dialog.setMessage(context.getString(R.string.error_gps));
        dialog.setButton(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        });
        dialog.setCancelButton(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());

            }
        });
        dialog.show();
    }

	/**
	 * Stops GPS only if no screen other than Login or Splash has started since this one paused.
	 */
	@Override
	protected void onStop() {
		super.onStop();
        if(!getClass().getSimpleName().startsWith("LoginExtended")
                &&!getClass().getSimpleName().startsWith("Login")
                &&!getClass().getSimpleName().startsWith("Splash")){
            if(!isInterestingActivityVisible)
            {
                gpsStatus=false;
                GpsController.getInstance().stopListening();
            }
        }
	}

	/**
	 * Restarts GPS listening only if a stop recorded it as off, and binds the controller to this
	 * screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
        if(!getClass().getSimpleName().startsWith("LoginExtended")
                &&!getClass().getSimpleName().startsWith("Login")
                &&!getClass().getSimpleName().startsWith("Splash")){
            isInterestingActivityVisible=true;
            if(!gpsStatus){
                gpsStatus=true;
                GpsController.getInstance().setMain(this);
                GpsController.getInstance().startListening();
            }
        }
	}
    @Override
    protected void onPause() {
        super.onPause();
        if(!getClass().getSimpleName().startsWith("LoginExtended")
                &&!getClass().getSimpleName().startsWith("Login")
                &&!getClass().getSimpleName().startsWith("Splash")) {
            isInterestingActivityVisible=false;
        }
    }

	public ManagerDictionary managerDictionary;
	/**
	 * Sets the dictionary's error root path to this screen's own path before each lookup, because
	 * the dictionary is shared across the application.
	 */
	public String getLocalizatedText(Activity activity, String function, String prevMessage) {
		managerDictionary.setPathRootError(getNamePathError());
		return managerDictionary.getLocalizatedText(activity, function, prevMessage);
	}

	/**
	 * Any running SessionService is stopped first, so the new start always carries the new "time"
	 * extra. This needs a screen to have set context.
	 */
	public static void restartService(int time){
		if (isMyServiceRunning(SessionService.class)){
			context.stopService(new Intent(context, SessionService.class));
		}
		Intent intentQr = new Intent(context, SessionService.class);
		intentQr.putExtra("time",time);
		context.startService(intentQr);
	}
	/**
	 * Compares class names against the running service list. On Android O and later that list
	 * includes only the app's own services, which still covers SessionService.
	 */
	private static boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static Context getContext() {
		return context;
	}
}
