/*
 * Stores one reader number under a single key in a dedicated preferences file. The
 * SharedPreferences handle is static and is opened only by the first instance; later instances
 * reuse it whatever context they receive.
 */
package com.renmelio.interfaces.readers;

import android.content.Context;
import android.content.SharedPreferences;

public class LastReaderPreferenceModule {

    private static SharedPreferences preferences;
    private final static String prefs = "LastReaderPreferenceModule_PREFS_LAST_READER_SERIAL_NUMBER";
    private final static String lastReaderName = "LastReader";
    
    public LastReaderPreferenceModule(Context context) {
       if (preferences == null)
        preferences = context.getSharedPreferences(prefs, 0);
    }

    public String getReaderName() {
    	String readerName = null;
    	// Returns null when nothing is saved or the preferences were never opened.
    	if (preferences != null)
    		readerName = preferences.getString(lastReaderName, null);
    	return readerName;
    }

   public void setReaderName(String readerName) {
	   if (preferences != null) {
		   SharedPreferences.Editor editor = preferences.edit();
		   editor.putString(lastReaderName, readerName);
		   editor.commit();
	   }
    }

}
