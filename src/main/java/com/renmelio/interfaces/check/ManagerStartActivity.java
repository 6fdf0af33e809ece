/*
 * Launches the class BaseAppUtils.getExtendedClass returns for Result from the wrapped Activity
 * with request code 1. It passes a string map of transaction fields and sets entrance to false.
 */
package com.renmelio.interfaces.check;

import android.app.Activity;
import android.content.Intent;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.activity.Result;

import java.util.HashMap;

public class ManagerStartActivity {

	private Activity activity;

	public ManagerStartActivity(Activity activity) {
		this.activity = activity;
	}

	public void startResult(HashMap<String, String> map) {
		Intent data = new Intent(activity, BaseAppUtils.getExtendedClass(Result.class));

		data.putExtra("entrance", false);
		data.putExtra("com.renmelio.acquiring.activity.Result.map", map);


		activity.startActivityForResult(data, 1);
	}

}
