/*
 * Builds optional extra lines for user messages: the host result code and text, taken from a
 * parsed reply or passed in directly, and an application label.
 */
package com.renmelio.acquiring.handler.messageManager;

import android.content.ContentValues;
import android.content.Context;

import com.renmelio.acquiring.R;

public class CreateMessage {
	
	public static String getHostError(ContentValues cv, Context context){
		String hostResultCode = cv.getAsString("HostResultCode");
		String hostResultStr = cv.getAsString("HostResultStr");
		// If either host value is null or empty, the result is empty, so callers can append it
		// without checks.
		if (hostResultCode == null || hostResultStr == null ||  "".equals(hostResultCode) ||  "".equals(hostResultStr)) return "";
		return "\n" + context.getString(R.string.host_) + hostResultCode + " : " + hostResultStr;
	}
	
	public static String getHostError(String hostResultCode,String hostResultStr, Context context){
		if (hostResultCode == null || hostResultStr == null ||  "".equals(hostResultCode) ||  "".equals(hostResultStr)) return "";
		return "\n" + context.getString(R.string.host_) + hostResultCode + " : " + hostResultStr;
	}
	
	public static String createApplicationLabel(Context context, String applabel) {
		// A null or empty label yields an empty string.
		return  applabel == null || applabel.equals("") ? "" : "\n" + context.getString(R.string.check_applabel_lbl) + " " + applabel;
	}

}
