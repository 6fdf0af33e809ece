/*
 * Ends an idle session with a background timer. After the delay held in time, each timer tick
 * posts a message to toastHandler, which opens the login screen unless it is already showing and
 * then tears the service down. The timer is scheduled once, in onCreate, so it uses whatever time
 * holds at that moment. onStart can later replace the field from a "time" extra.
 */
package com.renmelio.acquiring.core;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.MasterForm;

import java.util.Timer;
import java.util.TimerTask;

public class SessionService extends Service {
	private static Timer timer;
	final Intent intent = new Intent(AcquiringApplication.app,SessionService.class);
	/**
	 * Delay before the first tick: 6 × 60 × 1000 = 360000 ms, six minutes.
	 */
	private int time = 6 * 60 * 1000;
	private SessionController sessionController = null;

	// Session timed out: show the login screen and stop the service
	private final Handler toastHandler = new Handler() {
		public void handleMessage(Message msg) {
			showLogin.run();
			onDestroy();
		}
	};
	
	private class mainTask extends TimerTask {
		public void run() {
			// Timer threads must not touch the UI, so the work is handed to the handler, which
			// runs on the thread that created the service.
			toastHandler.sendEmptyMessage(0);
		}
	}

	private Runnable showLogin = new Runnable() {
		public void run() {
			if (!(MasterForm.getContext() instanceof Login)) {
				Intent intent = new Intent(AcquiringApplication.app, BaseAppUtils.getExtendedClass(Login.class));
				intent.putExtra("entrance", false);
				// Required because the activity is started from a service context rather than from
				// an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	};

	public void onCreate() {
		super.onCreate();
		sessionController = SessionController.getInstance();
		startService();
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Bundle bundle = (null == intent) ? null : intent.getExtras();

		if (null != bundle) {
			// A bundle without the "time" key yields 0 here.
			int time = bundle.getInt("time");
			setTime(time);
		}
	}
	
	private void startService() {
		timer = new Timer();
		// The first run comes after time milliseconds, and then every 5000 ms until onDestroy
		// cancels the timer.
		timer.scheduleAtFixedRate(new mainTask(), time, 5000);
	}
	
	public void onDestroy(){
		super.onDestroy();
		if(timer != null)
			timer.cancel();
		// The intent field targets this same class, so this stops the running service.
		SessionService.this.stopService(intent);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void setTime(int time){
		this.time = time;
	}
}
