/*
 * Static helpers over the application's shared preferences. PutString stores a string and commits
 * it synchronously, and GetString reads it back.
 */
package com.renmelio.acquiring.core;

import android.content.SharedPreferences;

import com.renmelio.acquiring.AcquiringApplication;

public class SharedPreferencesManager
{
    public static void PutString(String key, String value)
    {
        SharedPreferences.Editor editor = AcquiringApplication.getProperties()
                .edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    public static String GetString(String key)
    {
        SharedPreferences properties = AcquiringApplication.getProperties();
        
        // An absent key returns null rather than the default, so callers can tell a missing value
        // from a stored one.
        if (properties.contains(key))
        {
            return properties.getString(key, "NOT_DEFINED");
        }
        
        return null;
    }
}
