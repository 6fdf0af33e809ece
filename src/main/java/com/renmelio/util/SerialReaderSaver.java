/*
 * Remembers reader names as one JSON array under the "AllReader" key in private SharedPreferences
 * and checks devices against it. saveReader reads the list, appends a name and writes it back;
 * each checkReader overload returns the given device only when its name is in the list, otherwise
 * null.
 */
package com.renmelio.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.roam.roamreaderunifiedapi.data.Device;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SerialReaderSaver {
    private static final String allReader = "AllReader";
    private static final String prefs = "LastReaderPreferenceModule_ALL_READERS";
    /**
     * Reassigned from the given context on every save or read rather than being set once.
     */
    private static SharedPreferences preferences;

    public static void saveReader(String readerName, Context context) {
        preferences = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        ArrayList<String> namesArray = getReaderList(context);
        if (namesArray == null)
            namesArray = new ArrayList<>();
        // Names are appended without a duplicate check, so saving the same reader twice stores it
        // twice; lookups still find it.
        namesArray.add(readerName);
        SharedPreferences.Editor editor = preferences.edit();
        String jsonArrayString = new Gson().toJson(namesArray);
        editor.putString(allReader, jsonArrayString);
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // value for a following getReaderList.
        editor.apply();
    }

    public static ArrayList<String> getReaderList(Context context) {
        preferences = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        String jsonArrayString = preferences.getString(allReader, null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        // Gives null when nothing has been stored yet, since Gson returns null for null input.
        return new Gson().fromJson(jsonArrayString, type);
    }

    public static Device checkReader(Device device, Context context) {
        ArrayList<String> readerList = getReaderList(context);
        if (readerList != null && readerList.size() > 0) {
            for (String readerName : readerList) {
                if (device.getName().equals(readerName))
                    return device;
            }
        }
        return null;
    }

    public static BluetoothDevice checkReader(BluetoothDevice device, Context context) {
        ArrayList<String> readerList = getReaderList(context);
        if (readerList != null && readerList.size() > 0) {
            for (String readerName : readerList) {
                // a Bluetooth device may have no known name
                if (readerName.equals(device.getName()))
                    return device;
            }
        }
        return null;
    }
}
