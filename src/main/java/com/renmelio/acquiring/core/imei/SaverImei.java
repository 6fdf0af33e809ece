/*
 * Gives the device a stable id. On the first run it stores the Android ID in the given
 * preferences, or a random UUID when that is null. Every run then publishes the stored value
 * through ImeiHolder.
 */
package com.renmelio.acquiring.core.imei;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class SaverImei {

    private static final String KEY_IMEI = "IMEI";

    private SharedPreferences settings;

    public SaverImei(SharedPreferences settings) {
        this.settings = settings;
    }

    public void installImei(Context context) {
        String imei = settings.getString(KEY_IMEI, null);
        // A lookup happens only when no id is saved yet, so a later change of the Android ID does
        // not alter the stored value.
        if (imei == null) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (imei == null) {
                imei = UUID.randomUUID().toString();
            }
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(KEY_IMEI, imei);
            // commit writes synchronously, so the id is persisted before it is published below.
            editor.commit();
        }
        ImeiHolder.setImei(imei);
    }
}
