/*
 * Holds a process-wide snapshot of app and device identity strings, built once from a Context and
 * build constants. init must run before getInstance, which otherwise throws IllegalStateException,
 * and each later init replaces the instance. The fields are fixed at construction, while initImei
 * looks up its value afresh on each call.
 */
package com.renmelio.acquiring.network.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.core.imei.SaverImei;

public class DeviceInfo {
    private static DeviceInfo instance;
    private final String appVersion;
    private final String osVersion;
    private final String phoneModel;
    private final String appName;
    private final String phoneInfo;
    private final String os;

    public static synchronized DeviceInfo getInstance(){
        if(instance == null)
            throw new IllegalStateException("DeviceInfo has not been initialized!");

        return  instance;
    }

    public static synchronized void init(Context context){
        instance = new DeviceInfo(context);
    }

    private DeviceInfo(Context context){
        appVersion = "2.2.13.353";
        osVersion = "Android " + Build.VERSION.RELEASE;
        phoneModel = initPhoneModel();
        appName = context.getString(R.string.app_name);
        // The parts are joined with no separator between manufacturer, OS release, kernel version
        // and model.
        phoneInfo = Build.MANUFACTURER + Build.VERSION.RELEASE + System.getProperty("os.version") + Build.MODEL;
        os = "ANDROID";
    }


    public String initImei(Context context){
        SharedPreferences settings = context.getSharedPreferences("demopref", Context.MODE_PRIVATE);
        final SaverImei saverImei = new SaverImei(settings);
        // The order matters: installImei on the SaverImei is called before the static ImeiHolder
        // value is returned.
        saverImei.installImei(context);
        return ImeiHolder.getImei();
    }

    private String initPhoneModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the brand: manufacturer "acme" with model "X1" gives "Acme X1", while
        // model "acme X1" under "acme" gives just "Acme X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private String capitalize(String s) {
        // Null or empty input yields an empty string, and a string whose first letter is already
        // upper case comes back unchanged.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public  String getPhoneModel() {
        return phoneModel;
    }


    public  String getAppVersion() {
        return appVersion;
    }

    public  String getOsVersion() {
        return osVersion;
    }

    public String getOs() {
        return os;
    }

    public String getPhoneInfo() {
        return phoneInfo;
    }


    public String getAppName() {
        return appName;
    }
}
