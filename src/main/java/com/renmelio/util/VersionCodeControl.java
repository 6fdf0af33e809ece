/*
 * Detects whether the app's version code has changed since it was last recorded. saveVersionCode
 * writes the current code and loadAmountKeyStore reads it back, both using the private preference
 * file "PrefsVersionCode" under the same key. testVersionCode compares the stored and installed
 * codes.
 */
package com.renmelio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionCodeControl {



    private SharedPreferences settings;


    private String PrefsVersionCode = "PrefsVersionCode";

    private Context context;

    public VersionCodeControl(Context context){
        this.context = context;
    }

    public void saveVersionCode(){

        settings = context.getSharedPreferences(PrefsVersionCode, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PrefsVersionCode, getVersionCode());
        editor.commit();

    }

    public int loadAmountKeyStore() {

        int valueReturn = 0;

        settings = context.getSharedPreferences(PrefsVersionCode, Context.MODE_PRIVATE);

        valueReturn = settings.getInt(PrefsVersionCode, 0);

        return valueReturn;
    }

    public int getVersionCode() {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;

        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // -1 marks a failed package lookup.
        int version = info!=null ? info.versionCode : -1;

        return version;
    }

    /**
     * True when the stored code differs from the installed one, including the first run, when
     * nothing was saved and 0 is read. It stays true until saveVersionCode is called.
     */
    public boolean testVersionCode () {

        boolean testVersionCode = false;

        int version1 = loadAmountKeyStore();

        int version2 = getVersionCode();

        if(version1!=version2) {
            testVersionCode = true;
        }

        return testVersionCode;
    }
}
