/*
 * Clears the printer name and MAC saved in the "PREFS" preferences that ReportZprint reads,
 * writing empty strings synchronously via commit.
 */
package com.renmelio.interfaces.printer;

import android.content.Context;
import android.content.SharedPreferences;

public class Util {

	public static void clearSettingsPrinter(Context context){
	
	SharedPreferences settings = context.getSharedPreferences("PREFS", 0);
	SharedPreferences.Editor editor = settings.edit();
			
	editor.putString("prefsPrinterName", "");
	editor.putString("prefsPrinterMac", "");	
	
	editor.commit();
	
	}
}
