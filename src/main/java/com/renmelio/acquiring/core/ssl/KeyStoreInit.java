/*
 * Builds the certificate-only KeyStore used for TLS trust, keeps it in static fields, and tracks
 * whether a newly received set of certificates is still pending. getTestAllKey loads a persisted
 * store through DataStore, or rebuilds one from encrypted raw resources, and leaves the result in
 * keyStoresTemp. addNewCertificateInStore adds Base64 certificates to that same store and sets
 * sertStatus to UPDATE. After that, requestFinishedSSL persists the store, while onNetWorkErrorSSL
 * reloads it from storage instead. The constructor sets storepass and fileSertEncArr, which the
 * static methods read, so they depend on it having run.
 */
package com.renmelio.acquiring.core.ssl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Base64;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.core.enums.SertStatus;
import com.renmelio.util.Util;
import com.renmelio.util.VersionCodeControl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

public class KeyStoreInit {
	private static final String PREFS = "KeyStorePrefs";
	private static final String PREFS_NUMBER = "KeyStorePrefsNumber";
	/**
	 * Number of resource certificates to load: read from preferences, or the length of
	 * fileSertEncArr when that read gives 0.
	 */
	private static int numberSerts = 0;
	private static VersionCodeControl versionCodeControl;
	/**
	 * Replaced by the constructor when a setting exists; SimpleTLSSocketFactory also passes it to
	 * its KeyManagerFactory.
	 */
	public static char[] storepass = "storepass".toCharArray();
	public static final String format = "PKCS12";
	public static final String format_number = "PKCS12_NUMBER";
	public static final String format_sert = "PKCS12_SERT";
	public static final String format_jks = "JKS";
	public static ArrayList<KeyStore> keystoresList;
	public static KeyStore keyStoresTemp;
	/**
	 * Raw resource ids of the encrypted certificate files; the file at index i becomes the entry
	 * with alias PREFS + i.
	 */
	public static Integer[] fileSertEncArr;
	private static SharedPreferences settings;
	/**
	 * UPDATE means keyStoresTemp holds certificates added since the last save; each SSL callback
	 * below resets it to UNKNOWN after saving or reloading.
	 */
	public static SertStatus sertStatus = SertStatus.UNKNOWN;

	public KeyStoreInit() {
		super();
		// Only overrides when a value is stored, so otherwise the static keeps whatever it last
		// held.
		if (BaseAppUtils.getStringValue("passFilep12") != null) {
			storepass = BaseAppUtils.getStringValue("passFilep12")
					.toCharArray();

		}
		if (AcquiringApplication.getIntArrValue("fileP12EncArr") != null) {
			fileSertEncArr = AcquiringApplication
					.getIntArrValue("fileP12EncArr");

		}
		// Drops the cached store, so addNewCertificateInStore starts from an empty store unless
		// getTestAllKey runs first.
		keyStoresTemp = null;
	}

	/**
	 * Returns the trust store and caches it in keyStoresTemp; the result is null if building the
	 * store fails.
	 */
	public static KeyStore getTestAllKey(final Context con) throws IOException {
		KeyStore keyStore = null;
		numberSerts = loadAmountKeyStore(con);
		// 0 is also the default of the preference read, so a missing value falls back to the
		// resource count.
		if (numberSerts == 0) {
			numberSerts = fileSertEncArr.length;
		}

		keyStore = DataStore.readFile(con, storepass, PREFS, format);

		versionCodeControl = new VersionCodeControl(con);
		// When testVersionCode returns true, a persisted store is ignored and rebuilt from
		// resources.
		if (keyStore != null && versionCodeControl.testVersionCode()) {
			keyStore = null;
		}

		// Rebuild the store from the encrypted certificates in the raw resources
		if (keyStore == null) {
			try {
				keyStore = KeyStore.getInstance(format);
				// Loading from a null stream initialises an empty store; without it
				// setCertificateEntry throws KeyStoreException.
				keyStore.load(null, storepass);
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The saved count is the array length, even when the loop below runs numberSerts
			// times.
			saveAmountSert(con, fileSertEncArr.length);

			// A failure sets keyStore to null, which ends the loop, so a partly built store is
			// never saved.
			for (int i = 0; i < numberSerts && keyStore != null; i++) {

				try {
					InputStream decryptIs = null;
					// The resource is read fully, decrypted with storepass and parsed as X.509;
					// for example, the third file gets the alias "KeyStorePrefs2".
					decryptIs = CryptCertification.decryprP12(
							UtilByte.readToByte(con.getResources()
									.openRawResource(fileSertEncArr[i])),
							storepass);
					Certificate cert = CertificateFactory.getInstance("X.509")
							.generateCertificate(decryptIs);

					keyStore.setCertificateEntry(PREFS + i, cert);

				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					keyStore = null;
				} catch (CertificateException e) {
					e.printStackTrace();
					keyStore = null;
				} catch (KeyStoreException e) {
					e.printStackTrace();
					keyStore = null;
				}

			}

			// Persists the store and records the version only when every certificate was added.
			if (keyStore != null) {
				DataStore.writeFile(keyStore, con, PREFS, storepass);
				versionCodeControl.saveVersionCode();
			}

		}
		keyStoresTemp = keyStore;

		return keyStoresTemp;

	}

	/**
	 * Decodes val from Base64 and parses it as an X.509 certificate stored under alias key,
	 * replacing any entry with that alias. The status becomes UPDATE even when parsing fails.
	 */
	public void addNewCertificateInStore(String key, String val) {

		InputStream newSert = null;
		byte[] valDecode = Base64.decode(val, Base64.DEFAULT);
		newSert = new ByteArrayInputStream(valDecode);
		try {
			Certificate cert = CertificateFactory.getInstance("X.509")
					.generateCertificate(newSert);
			if (keyStoresTemp == null) {
				keyStoresTemp = KeyStore.getInstance(format);
				keyStoresTemp.load(null, storepass);

			}
			keyStoresTemp.setCertificateEntry(key, cert);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

		} catch (CertificateException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} catch (KeyStoreException e) {
			e.printStackTrace();

		}

		sertStatus = SertStatus.UPDATE;
	}

	/**
	 * Stores the current alias count and then the store itself; keyStoresTemp must not be null,
	 * since size() is called on it directly.
	 */
	public static void saveNewKeyStoresInSettings(Context con) {
		try {
			saveAmountSert(con, keyStoresTemp.size());
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
		DataStore.writeFile(keyStoresTemp, con, PREFS, storepass);

	}

	@SuppressWarnings("unused")
	private void SaveKeyStore(Context context) {
		settings = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(format, "");
		editor.commit();
	}

	/**
	 * commit() writes the value under format_number synchronously before returning.
	 */
	private static void saveAmountSert(Context context, int number) {
		settings = context.getSharedPreferences(PREFS_NUMBER,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(format_number, number);
		editor.commit();

	}

	/**
	 * Serialises the Base64 certificate list to the file named by format_sert; loadBASE64KeyStore
	 * reads it back with an unchecked cast.
	 */
	private static void saveBASE64KeyStore(Context context,
			List<String> sertBase) {
		Util.writeObjectToFile(context, sertBase, format_sert);
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<String> loadBASE64KeyStore(Context context) {

		return (ArrayList<String>) Util.readObjectFromFile(context, format_sert);
	}

	/**
	 * Returns true and saves the new list when none was stored, or when the sizes match and the
	 * stored list lacks an entry. For example, stored [a,b] and new [a,c] gives true, while new
	 * [b,a] gives false and resets the status. Lists of different sizes give false with nothing
	 * saved.
	 */
	public boolean saveOrNoNewSert(Context con, List<String> sertBaseNew) {
		boolean result = false;
		List<String> sertBaseTemp = loadBASE64KeyStore(con);
		if (sertBaseTemp == null) {
			result = true;
			saveBASE64KeyStore(con, sertBaseNew);
		} else if (sertBaseTemp.size() == sertBaseNew.size()) {
			if (!sertBaseTemp.containsAll(sertBaseNew)) {
				result = true;
				saveBASE64KeyStore(con, sertBaseNew);
			} else {
				sertStatus = SertStatus.UNKNOWN;
			}
		}
		return result;
	}

	/**
	 * Reads the int under key PREFS_NUMBER in the PREFS_NUMBER file, 0 if absent.
	 */
	private static int loadAmountKeyStore(Context context) {
		int loadNumber = 0;
		settings = context.getSharedPreferences(PREFS_NUMBER,
				Context.MODE_PRIVATE);
		loadNumber = settings.getInt(PREFS_NUMBER, 0);
		return loadNumber;

	}

	/**
	 * On a handshake failure while an update is pending, reloads the persisted store, which drops
	 * the unsaved additions, then clears the flag.
	 */
	public static void onNetWorkErrorSSL(IOException e, Context cont) {
		if (e instanceof SSLHandshakeException
				&& sertStatus == SertStatus.UPDATE) {

			try {
				KeyStoreInit.getTestAllKey(cont);
			} catch (IOException e1) {

				e1.printStackTrace();
			}
			sertStatus = SertStatus.UNKNOWN;
		}
	}

	/**
	 * Same as the overload above, but for any error, without checking the exception type.
	 */
	public static void onNetWorkErrorSSL(Context cont) {
		if (sertStatus == SertStatus.UPDATE) {

			try {
				KeyStoreInit.getTestAllKey(cont);
			} catch (IOException e1) {

				e1.printStackTrace();
			}
			sertStatus = SertStatus.UNKNOWN;
		}
	}

	/**
	 * A request that completes while an update is pending persists the added certificates.
	 */
	public static void requestFinishedSSL(Context context) {

		if (sertStatus == SertStatus.UPDATE) {
			KeyStoreInit.saveNewKeyStoresInSettings(context);
			sertStatus = SertStatus.UNKNOWN;
		}

	}

	public static boolean getSertUpdate() {

		return sertStatus == SertStatus.UPDATE;
	}

	public static void setSertUpdate() {

		sertStatus = SertStatus.UPDATE;
	}
}
