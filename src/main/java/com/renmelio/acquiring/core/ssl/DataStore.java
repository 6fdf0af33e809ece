/*
 * Round-trips a keystore through app-private shared preferences. writeFile serialises it with a
 * password, Base64-encodes the bytes and saves them under the store's type name. readFile looks up
 * that same name, decodes the bytes and loads them with the password. Reader and writer must agree
 * on prefsName, type and password.
 */
package com.renmelio.acquiring.core.ssl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyStore;

/**
 * Keeps a keystore in the shared preferences, Base64 encoded under the name of its type.
 */
public class DataStore {

    /**
     * Returns null when nothing is saved or the saved store can not be loaded.
     */
    public static KeyStore readFile(Context context, char[] pass, String prefsName, String format) {
        SharedPreferences settings = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // format is both the preference key and the KeyStore type, matching the getType() key that
        // writeFile uses.
        String saved = settings.getString(format, "");
        if ("".equals(saved)) {
            return null;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(format);
            keyStore.load(new ByteArrayInputStream(Base64.decode(saved, Base64.DEFAULT)), pass);
            return keyStore;
        } catch (Exception e) {
            // Failures are only logged, so a wrong password or corrupt data yields null just like
            // a missing entry.
            e.printStackTrace();
            return null;
        }
    }

    public static void writeFile(KeyStore keyStore, Context context, String prefsName, char[] pass) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            keyStore.store(out, pass);
            SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
            editor.putString(keyStore.getType(), Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
            editor.commit();
        } catch (Exception e) {
            // Errors are logged and swallowed, so the caller is not told when nothing was saved.
            e.printStackTrace();
        }
    }
}
