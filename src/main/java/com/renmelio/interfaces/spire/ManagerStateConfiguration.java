/*
 * Keeps a process-wide singleton that stores, per device number, the SHA-1 hex of each binary last
 * accepted under a key in a private SharedPreferences file. init must run before getInstance,
 * which otherwise throws. isUpdate compares a binary's hash with the stored one and saves it when
 * they differ. A separate marker key, written by saveStandartConfiguration and read by
 * isRequiredUpdate, records that the standard configuration was applied.
 */
package com.renmelio.interfaces.spire;

import android.content.Context;
import android.content.SharedPreferences;

import com.renmelio.util.EncryptUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ManagerStateConfiguration {

    private static ManagerStateConfiguration instance;

    private static final String ENCODING = "UTF-8";
    private static final String ALGORITHM = "SHA-1";
    private static final String preferenceName = "ConfigurationSpireSharedPreference";
    private static final String preferenceFieldName = "ConfigurationSpireSharedPreference";
    private static final String preferenceFieldNameStandartConfiguration = "PreferenceFieldNameStandartConfiguration";

    private String readerNumber;
    private SharedPreferences preferences;

    private boolean isFullUpdated;
    private boolean loadedDefault = false;

    /**
     * Replaces any earlier instance, which also resets isFullUpdated to false.
     */
    public static void init(Context context, String deviceNumber) {
        instance = new ManagerStateConfiguration(context, deviceNumber);
    }

    public static ManagerStateConfiguration getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ManagerStateConfiguration has not been initialized!");
        }
        return instance;
    }

    private ManagerStateConfiguration(Context context, String deviceNumber) {
        if (context != null) {
            // The device number is part of the file name, so each reader keeps its own stored
            // hashes and marker.
            preferences = context.getSharedPreferences(preferenceName + deviceNumber,
                    Context.MODE_PRIVATE);
        }
        isFullUpdated = false;
    }

    /**
     * With no preferences, which happens when the context was null, saves are ignored and loads
     * return null.
     */
    private void save(String oKey, String oValue) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(preferenceFieldName + oKey, oValue);
            // commit writes synchronously before returning.
            editor.commit();
        }
    }

    private String load(String oKey) {
        if (preferences != null) {
            try {
                return preferences.getString(preferenceFieldName + oKey, null);
            } catch (ClassCastException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns true when the lower-case hex SHA-1 of binFile differs from the hash stored under
     * oKey, or when no hash is stored. In that case it saves the new hash and sets isFullUpdated,
     * so with working preferences a repeat call with the same bytes returns false. Null arguments
     * return false.
     */
    public boolean isUpdate(byte[] binFile, String oKey) {
        boolean isCanUpdate = false;
        String isCanUpdateString = null;
        if (binFile != null && oKey != null) {
            String preferenceValue = load(oKey);
            try {
                isCanUpdateString = (EncryptUtil.toHexStringLowerCase(
                        MessageDigest.getInstance(ALGORITHM).digest(binFile)));
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
            }
            if ((isCanUpdateString != null) && !isCanUpdateString.equals(preferenceValue))
                isCanUpdate = true;
        }
        if (isCanUpdate) {
            save(oKey, isCanUpdateString);
            isFullUpdated = true;
        }
        return isCanUpdate;
    }

    /**
     * Stays true until saveStandartConfiguration has written the marker key.
     */
    public boolean isRequiredUpdate(){
        String preferenceValue = load(preferenceFieldNameStandartConfiguration);
        if (preferenceValue == null) {
            return true;
        }
        return false;
    }

    public void saveStandartConfiguration(){
        save(preferenceFieldNameStandartConfiguration, preferenceFieldNameStandartConfiguration);
    }

    /**
     * Set by any isUpdate call on this instance that returns true, and never cleared.
     */
    public boolean isFullUpdated() {
        return isFullUpdated;
    }

    public void setLoadedDefault(boolean val) {
        loadedDefault = val;
    }


}
