/*
 * Sets up process-wide state at startup: multidex, logging, the Parse and ActiveAndroid libraries,
 * the reader singleton, the UI language, fonts, and a crash handler that records the stack trace
 * and kills the process. The network layer is built separately by initNetworkBlock, which loads
 * the keystore, fills a SettingsRegistry with the server URL and a persisted device UUID, and
 * creates an HttpRequestManager whose Scheme comes from addScheme. Changing the server URL through
 * setProperty rebuilds that manager's configuration. Flags come from Config by reflection through
 * BaseAppUtils, and static fields such as app, settings and localeStr expose this state once
 * onCreate has run.
 */
package com.renmelio.acquiring;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.activeandroid.ActiveAndroid;
import com.renmelio.acquiring.activity.Splash;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.ssl.KeyStoreInit;
import com.renmelio.acquiring.core.ssl.SocketFactoryProvider;
import com.renmelio.acquiring.data.Model;
import com.renmelio.acquiring.dictionary.DictionaryFullAppCycle;
import com.renmelio.acquiring.dictionary.ManagerDictionary;
import com.renmelio.acquiring.network.common.transform.CustomMatcher;
import com.renmelio.acquiring.network.common.transform.MatchingXMLDeserializer;
import com.renmelio.acquiring.network.response.processing.ResponseProcessingStrategyImpl;
import com.renmelio.acquiring.network.util.DeviceInfo;
import com.renmelio.acquiring.network.util.LocaleHolder;
import com.renmelio.interfaces.readers.ControlLastReader;
import com.renmelio.log.terminal.CustomLog;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

import ru.fenvavo.utils.network.HttpRequestManager;
import ru.fenvavo.utils.network.conf.HttpClientConfiguration;
import ru.fenvavo.utils.network.serialization.XmlSerializer;

import timber.log.Timber;

public class AcquiringApplication extends MultiDexApplication {

	@Override
	protected void attachBaseContext(Context context)
	{
		super.attachBaseContext(context);
		// Installing after super lets classes in the secondary dex files load before onCreate
		// runs.
		MultiDex.install(this);
	}


	/**
	 * Needs initNetworkBlock to have run, since settingsRegistry is only created in initRegistry.
	 */
	public String getProperty(String key) {
		return settingsRegistry.getProperty(key);
	}

	public void setProperty(String key, String value) {
		settingsRegistry.setProperty(key, value);
		// The registry is updated first because addScheme reads the URL back from it to choose
		// http or https.
		if (SettingsRegistry.SERVER_URL_KEY.equals(key)) {
			replaceRequestManagerConfigurationUrl(value);
		}
	}

	public void setRequestManager(HttpRequestManager requestManager) {
		this.requestManager = requestManager;
	}

	public HttpRequestManager getRequestManager() {
		return requestManager;
	}

	/**
	 * Keeps the old gzip flag, timeout and attempt count; only the URL and the scheme derived from
	 * it change. Does nothing before initRequestManager has run.
	 */
	public void replaceRequestManagerConfigurationUrl(String url) {
		if (requestManager != null) {
			HttpClientConfiguration oldConfig = requestManager.getClientConfiguration();
			HttpClientConfiguration newConfig =
					HttpClientConfiguration.createConfiguration(url,
							addScheme(),
							oldConfig.isGzipEnabled(),
							oldConfig.getTimeout(),
							oldConfig.getNumberOfAttempts());
			requestManager.setClientConfiguration(newConfig);
		}
	}

	/**
	 * Rebuilds the scheme for the current URL, for example after the keystore or the tlsCert flag
	 * has changed.
	 */
	public void replaceRequestManagerConfigurationScheme()
	{
		if (requestManager != null) {
			HttpClientConfiguration oldConfig = requestManager.getClientConfiguration();
			HttpClientConfiguration newConfig =
					HttpClientConfiguration.createConfiguration(oldConfig.getUrl(),
							addScheme(),
							oldConfig.isGzipEnabled(),
							oldConfig.getTimeout(),
							oldConfig.getNumberOfAttempts());
			requestManager.setClientConfiguration(newConfig);
		}
	}

	public void onCreate(){
		super.onCreate();


		Timber.plant(new Timber.DebugTree());
		Parse.initialize(this);
		changeLogCatOutput();

		// Set before the steps below, so static helpers that use app work from here on.
		app = this;

		ActiveAndroid.initialize(this);
		initDictionary();
		ControlLastReader.getInstance(this);

		settings = getSharedPreferences(PREFS, 0);

		// A stored "Lang" wins; otherwise the system language is mapped to a three-letter code,
		// and an unmatched language leaves localeStr at its default "rus".
		String s = settings.getString("Lang", "");
		if("".equals(s)){

			Locale locale = getResources().getConfiguration().locale;

			if (locale != null) {
				String lang = locale.getLanguage();
				if ("ru".indexOf(lang) > -1) localeStr = "rus";
				else if ("en".indexOf(lang) > -1) localeStr = "eng";
				else if ("fr".indexOf(lang) > -1) localeStr = "fra";
				else if ("kk".equals(lang)) localeStr = "kaz";
				else if ("ka".equals(lang)) localeStr = "kat";
				else if ("ro".equals(lang)) localeStr = "ron";
			} else {
				localeStr = "rus";
			}
		}else localeStr = s;

		// Must follow the language choice, because LocaleHolder takes localeStr as it stands now.
		init();

		switchConfig();
		// Font asset paths come from Config fields named "fontHeader" and "font1".
		fontHeader = Typeface.createFromAsset(getAssets(), BaseAppUtils.getStringValue("fontHeader"));
		font1 = Typeface.createFromAsset(getAssets(), BaseAppUtils.getStringValue("font1"));

		Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		ActiveAndroid.dispose();
	}

	public void initDictionary() {
		dictionaryFullAppCycle = new DictionaryFullAppCycle();
		dictionaryFullAppCycle.setManagerDictionary(new ManagerDictionary());
	}

	public DictionaryFullAppCycle getDictionaryFullAppCycle() {
		return dictionaryFullAppCycle;
	}

	private void init(){
		LocaleHolder.setLanguage(localeStr);
		DeviceInfo.init(this);
	}

	/**
	 * Order matters: addScheme may need KeyStoreInit.keyStoresTemp from the keystore step and
	 * reads the server URL from the registry, so both come before the request manager.
	 */
	public void initNetworkBlock() {
		initSertificationKeystore();
		initRegistry();
		initRequestManager();
	}

	private void initRegistry() {
		settingsRegistry = new SettingsRegistry();
		// The stored "server" preference overrides the default; debug builds fall back to a fixed
		// internal address, others to the bankUrl field of Config.
		if(BaseAppUtils.getBoolValue("isDebug")) settingsRegistry.setProperty(SettingsRegistry.SERVER_URL_KEY,  settings.getString("server", "https://10.31.0.1:21498"));
		else settingsRegistry.setProperty(SettingsRegistry.SERVER_URL_KEY,  settings.getString("server", BaseAppUtils.getStringValue("bankUrl")));

		// Reuses the stored UUID, or generates one and persists it, so the value stays the same
		// across launches.
		randomUUID = settings.getString(SettingsRegistry.RANDOM_UUID_KEY, UUID.randomUUID().toString());
		SharedPreferences.Editor e = settings.edit();
		e.putString(SettingsRegistry.RANDOM_UUID_KEY, randomUUID);
		e.commit();
	}

	private void initRequestManager() {
		// Request logging stays on unless isPublish is true; a missing flag reads as true and
		// turns it off.
		if(!BaseAppUtils.getBoolValue("isPublish")){
			HttpRequestManager.enableDebugLogMessages(true);
		}else HttpRequestManager.enableDebugLogMessages(false);


		HttpClientConfiguration configuration =
				HttpClientConfiguration.createConfiguration(settingsRegistry.getProperty(SettingsRegistry.SERVER_URL_KEY), addScheme(), Config.gZipEnabled, 60, 5);
		requestManager = HttpRequestManager.HttpRequestManagerFactory.createRequestManager(configuration);
		requestManager.setResponseProcessingStrategy(new ResponseProcessingStrategyImpl());
		XmlSerializer serializer = new XmlSerializer();
		MatchingXMLDeserializer deserializer = new MatchingXMLDeserializer(new CustomMatcher());
		requestManager.setSerializerAndDeserializer(serializer, deserializer);
	}

	@SuppressWarnings("all")
	public void initSertificationKeystore() {
		// IOException is only printed, so loading continues without the keystore.
		try{
			new KeyStoreInit();
			KeyStoreInit.getTestAllKey(getApplicationContext());
		} catch(IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Chooses the scheme from the current server URL and also stores it in sch.
	 */
	@SuppressWarnings("deprecation")
	public Scheme addScheme()
	{
		SocketFactory f = null;
		int port = 29998;

		String name = "https";
		SocketFactoryProvider socketFactoryProvider = new SocketFactoryProvider();


		if(!getProperty(SettingsRegistry.SERVER_URL_KEY).contains("https")){
			name = "http";
			port = 80;
			f = PlainSocketFactory.getSocketFactory();
		}else{

			// With tlsCert set to "true" the sockets use the keystore loaded by
			// initSertificationKeystore; otherwise the default SSL factory is used.
			if(BaseAppUtils.getStringValue("tlsCert").equals("true")){
				f = socketFactoryProvider.createKeyStoreFactory(KeyStoreInit.keyStoresTemp);
			}else{
				f = SSLSocketFactory.getSocketFactory();
			}

		}


		sch = new Scheme(name, f, port);

		return sch;
	}

	private void changeLogCatOutput(){
		// Only builds that are not published keep a device log: logcat writes debug and higher
		// messages for all tags to logfile.txt on external storage.
		if(!BaseAppUtils.getBoolValue("isPublish")) {
			try {
				// truncate the previous log before logcat starts appending to it
				new PrintWriter(Environment.getExternalStorageDirectory() + "/logfile.txt").close();
				String[] command = new String[]{"/system/bin/logcat", "-f", Environment.getExternalStorageDirectory() + "/logfile.txt", "*:D"};
				Runtime.getRuntime().exec(command);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void exitFromApp(){
		readerConnected = false;
		// Kills the process at once, so no lifecycle callbacks such as onTerminate run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Uploads the whole logcat file as a Parse object and exits the process once the save
	 * finishes, whether or not it failed.
	 */
	private void saveLogs(){
		FileInputStream fileInputStream = null;

		File file = new File(Environment.getExternalStorageDirectory() + "/logfile.txt");

		try {
			byte[] bFile = new byte[(int) file.length()];

			fileInputStream = new FileInputStream(file);
			fileInputStream.read(bFile);

			ParseFile logData = new ParseFile("logFile", bFile);
			ParseObject logFile = new ParseObject("AndroidAppSNGB");
			// The key is the device name plus the OS release with spaces, dots and hyphens
			// removed, for example "Pixel 3_9.0" becomes "Pixel3_90".
			logFile.put((Splash.getDeviceName()+"_"+ Build.VERSION.RELEASE).replace(" ","").replace(".","").replace("-",""), logData);

			System.out.println("Send logs to remote server");

			logFile.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					System.exit(0);
				}
			});

		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if(fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {}
			}
		}
	}

	/**
	 * Installed as the default handler at the end of onCreate; it logs the trace, leaves it in
	 * Config.stackTrace with Config.isAlive false, then kills the process.
	 */
	private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {

			String stackTrace = printStackTrace(ex);
			CustomLog.e("CRASH",stackTrace);
			Config.isAlive = false;

			Config.stackTrace = stackTrace;
			exitFromApp();
		}
	};

	private String printStackTrace(Throwable e){

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		String sStackTrace = sw.toString(); // stack trace as a string
		return sStackTrace;
	}

	public static String getRandomUUID(){
		return randomUUID;
	}


	/**
	 * The scheme most recently built by addScheme.
	 */
	protected Scheme sch = null;

	private SettingsRegistry settingsRegistry;
	private HttpRequestManager requestManager;
	public static String randomUUID;

	/**
	 * Static so the static saveLocate can reach it; null until onCreate has run.
	 */
	private static SharedPreferences settings;
	public static AcquiringApplication app;

	public Configuration config;
	private Locale locale = null;

	private String PREFS = "PREFS";
	public static Model model;

	public Activity currentActivity = null;
	public boolean isAlive = true;

	public DictionaryFullAppCycle dictionaryFullAppCycle;

	public  static Typeface fontHeader, font1;

	/**
	 * Three-letter language code that switchConfig maps to a Locale.
	 */
	public static String localeStr = "rus";

	/**
	 * Volatile so a change made on one thread is seen by the others.
	 */
	public static volatile boolean readerConnected = false;

	public static String longitude, latitude;


	/**
	 * Any code outside the six known ones falls back to Mongolian (mn_MN).
	 */
	private void switchConfig(){
		Locale firstLocale = null;
		config = getBaseContext().getResources().getConfiguration();

		if(localeStr.equals("rus")) firstLocale = new Locale("ru", "RU");
		else if(localeStr.equals("eng")) firstLocale = Locale.ENGLISH;
		else if(localeStr.equals("fra")) firstLocale = Locale.FRANCE;
		else if(localeStr.equals("kaz")) firstLocale = new Locale("kk", "KZ");
		else if(localeStr.equals("kat")) firstLocale = new Locale("ka", "KA");
		else if(localeStr.equals("ron")) firstLocale = new Locale("ro", "RO");
		else firstLocale = new Locale("mn", "MN");


		if (firstLocale != null) {
			locale = firstLocale;
			config.locale = firstLocale;
			getBaseContext().getResources().updateConfiguration(config, null);
		}

		saveLang(firstLocale);
		return;
	}

	/**
	 * Applies only on API 17 and above: sets the JVM default locale and the locale in the
	 * application resources configuration.
	 */
	public void saveLang(Locale locale) {
		if (Build.VERSION.SDK_INT >= 17) {
			Configuration conf = getApplicationContext().getResources().getConfiguration();
			Locale.setDefault(locale);
			conf.setLocale(locale);
			getApplicationContext().createConfigurationContext(conf);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (locale != null) {
			newConfig.locale = locale;
			Locale.setDefault(locale);
			getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
			saveLang(locale);
		}
	}

	public static SharedPreferences getProperties() {
		// A preferences file separate from PREFS.
		return app.getSharedPreferences("data.dat", Context.MODE_PRIVATE);
	}

	/**
	 * Requires onCreate to have set app.
	 */
	public static void changeLocale(String lang){
		localeStr = lang;
		app.switchConfig();
	}

	public static void changeLocale(){
		app.switchConfig();
	}


	/**
	 * Stores the language only if none is stored yet, so the first choice persists; later calls
	 * change nothing.
	 */
	public static void saveLocate(String lang){

		if (settings != null && "".equals(settings.getString("Lang", "")))
			if(settings!=null){
				if(lang != null){
					SharedPreferences.Editor ed = settings.edit();
					ed.putString("Lang", lang);
					ed.commit();
					localeStr = lang;
					LocaleHolder.setLanguage(localeStr);
				}
			}
	}

	/**
	 * Calls a no-argument declared method with a String as the target, which only works when the
	 * method is static; any failure is ignored.
	 */
	public static void callMethod(Class cls, String nameMethod){
		if(cls!=null) {
			try {
				Method method = cls.getDeclaredMethod(nameMethod);
				Object object = "Some object";
				method.invoke(object);
			} catch (Exception e){}
		}
	}

	/**
	 * Returns 0 when the field is missing or not an Integer.
	 */
	public static int getIntValue(String fieldName){
		int value = 0;
		try {
			value = (Integer) BaseAppUtils.getExtendedClass(Config.class).getField(fieldName).get(String.class);
			return value;
		} catch (Exception e) {}
		return value;
	}

	/**
	 * Returns null on any failure.
	 */
	public static Integer[] getIntArrValue(String fieldName){
		try {
			return (Integer[]) BaseAppUtils.getExtendedClass(Config.class).getField(fieldName).get(String.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
