/*
 * Main menu of the acquiring app, built in onCreate as one of two layouts chosen by the
 * "classicMenu" flag: a six-cell dashboard grid, or separate tiles with language buttons. Both
 * layouts route taps to the same Runnables, which open child screens with request code 1 or 2, and
 * onActivityResult turns their result codes into finishing, propagating a result or relaunching
 * this screen. The isRestart field and the static GpsStart flag let onDestroy tell a self-relaunch
 * from a real exit, so a relaunch keeps the session controller and GPS listening alive. A
 * dim-screen wake lock is held from creation until destruction.
 */
package com.renmelio.acquiring.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.adapter.DashAdapter;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.GpsController;
import com.renmelio.acquiring.core.SessionService;
import com.renmelio.acquiring.data.DashItem;
import com.renmelio.acquiring.firmware.util.FirmWareIntentUtil;
import com.renmelio.gui.BasicDialogTwoButton;
import com.renmelio.interfaces.printer.Util;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.LimitsUtil;

import java.util.ArrayList;

public class Mainmenu extends MasterForm {

	/**
	 * Assigned only in the non-classic layout; they stay null when the dashboard grid is used.
	 */
	private RelativeLayout layType0, layType1, layType2, layType3, layType4,
			viewExit;
	private LinearLayout layBtns;
	private GridView dashboard_grid;
	private DashAdapter dashAdapter;
	/**
	 * Acquired once in onCreate and released in onDestroy, keeping the screen on while this menu
	 * exists.
	 */
	protected PowerManager.WakeLock wl = null;
	/**
	 * Set just before this activity finishes itself only to be relaunched; onDestroy reads it to
	 * skip stopping the session and GPS.
	 */
	private boolean isRestart = false;
	private Button btnRus, btnEng, btnFra;
	/**
	 * Name of the preferences file that holds the chosen language under "Lang" and the "fchCash"
	 * state read by doPay.
	 */
	private String PREFS = "PREFS";
	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRestart = false;
		settings = getSharedPreferences(PREFS, 0);
		// Stored printer settings are wiped unless the addPrinter process flag equals exactly 1.
		if (Config.processes.addPrinter != 1 ) {
			Util.clearSettingsPrinter( context );
		}

		new LimitsUtil().managerLoadingLimits( context, Config.readers );

		// Firmware work is skipped in vitrinaPay mode; the same condition guards the firmware
		// intent at the end of onCreate.
		if ( Config.managerFwHandler != null && !vitrinaPay) {
			Config.managerFwHandler.stackOper(this);
		}
		if (BaseAppUtils.getBoolValue("classicMenu")) {
			setContentLayout(R.layout.dashbord);
			
			dashboard_grid = (GridView) findViewById(R.id.dashboard_grid);
			layBtns = (LinearLayout) findViewById(R.id.layInter);
			btnRus = (Button) findViewById(R.id.btnRus);
			btnEng = (Button) findViewById(R.id.btnEng);
			btnFra = (Button) findViewById(R.id.btnFra);		

			// Item order is the contract with the click switch below: index 0 is pay and index 5
			// is exit. updateMenuText builds the same list and must keep the same order.
			ArrayList<DashItem> items = new ArrayList<DashItem>();
			items.add(new DashItem(R.drawable.dash_pay_btn,
					getString(R.string.menu_execute_operation)));
			items.add(new DashItem(R.drawable.dash_report_btn,
					getString(R.string.menu_current_operations)));
			items.add(new DashItem(R.drawable.dash_user_btn,
					getString(R.string.menu_user_data)));
			items.add(new DashItem(R.drawable.dash_password_btn,
					getString(R.string.menu_change_password)));
			items.add(new DashItem(R.drawable.dash_call_btn,
					getString(R.string.menu_connect_to_bank)));
			items.add(new DashItem(R.drawable.dash_exit_btn,
					getString(R.string.menu_exit)));

			dashAdapter = new DashAdapter(this, items);
			dashboard_grid.setAdapter(dashAdapter);

			// once laid out, split the space left above the buttons into three rows
			layContent.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// The listener removes itself first, so the row height is computed
							// once after the first layout pass and not again on every later pass.
							layContent.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);

							int h = layBtns.getHeight();
							// The content height left above the button bar is split into three
							// rows, minus 6 pixels. Example: content 900 and buttons 150 give (900
							// - 150) / 3 - 6 = 244, with integer division.
							dashAdapter.setHeight((layContent.getHeight() - h) / 3 - 6);

						}
					});

			dashboard_grid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Positions outside 0..5 fall through every case and do nothing.
							switch (position) {
							case 0: {
								doPay.run();
								break;
							}
							case 1: {
								doStatus.run();
								break;
							}
							case 2: {
								doUser.run();
								break;
							}
							case 3: {
								doPasswordChange.run();
								break;
							}
							case 4: {
								doCall.run();
								break;
							}
							case 5: {
								doExit.run();
								break;
							}
							}

						}
					});

		} else {
			setContentLayout(R.layout.mainmenu);

			layType0 = (RelativeLayout) findViewById(R.id.layType0);
			layType1 = (RelativeLayout) findViewById(R.id.layType1);
			layType2 = (RelativeLayout) findViewById(R.id.layType2);
			layType3 = (RelativeLayout) findViewById(R.id.layType3);
			layType4 = (RelativeLayout) findViewById(R.id.layType4);

			viewExit = (RelativeLayout) findViewById(R.id.layExit);

			layBtns = (LinearLayout) findViewById(R.id.layInter);
			btnRus = (Button) findViewById(R.id.btnRus);
			btnEng = (Button) findViewById(R.id.btnEng);
			btnFra = (Button) findViewById(R.id.btnFra);

			viewExit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doExit.run();
				}
			});

			layType0.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doPay.run();
				}
			});

			layType1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doStatus.run();
				}
			});

			layType2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doUser.run();
				}
			});

			layType3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doPasswordChange.run();
				}
			});

			layType4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doCall.run();
				}
			});

			
			// The language buttons get click handlers only in this branch.
			new OnClick(btnRus, new Runnable() {

				@Override
				public void run() {
					// Tapping the active language does nothing. Otherwise the locale is switched,
					// the restart flag is set, and the same intent is relaunched so every string
					// is inflated again. finish only schedules teardown, so saveLocate still runs
					// afterwards.
					if (!AcquiringApplication.localeStr.equals("rus")) {
						AcquiringApplication.changeLocale("rus");
						isRestart = true;
						Intent intent = getIntent();
						finish();
						startActivity(intent);
						saveLocate("rus");
					}
				}
			});
			
			
			new OnClick(btnEng, new Runnable() {
				
				@Override		
				public void run() {
					if (!AcquiringApplication.localeStr.equals("eng")) {
						AcquiringApplication.changeLocale("eng");
						isRestart = true;
						Intent intent = getIntent();
						finish();
						startActivity(intent);
						saveLocate("eng");
					}
				}				
			});	
			
			
			new OnClick(btnFra, new Runnable() {
				
				@Override		
				public void run() {
					if (!AcquiringApplication.localeStr.equals("fra")) {
						AcquiringApplication.changeLocale("fra");
						isRestart = true;
						Intent intent = getIntent();
						finish();
						startActivity(intent);
						saveLocate("fra");
					}
				}					
			});	
		}

		menuButton.setVisibility(View.GONE);

		// GpsStart is static, so it survives the relaunch of this activity. Listening starts once
		// and is stopped in onDestroy only on a real exit.
		if (!GpsStart) {
			GpsController.getInstance().setMain(this);
			GpsController.getInstance().startListening();
			GpsStart = true;
		}

		pd.setMessage(getString(R.string.exiting_message));
		lblCaption.setText(getString(R.string.mainmenu_caption));
		CustomLog.d("ddd", "Session is " + Login.Session + " and sess_end is "
				+ Login.sess_end);

		// keeps the screen from turning off while the main menu is alive
		if (wl == null) {
			// A failure to create or acquire the lock is only logged; the menu keeps working
			// without it.
			try {
				PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wl = powerManager.newWakeLock(
						PowerManager.SCREEN_DIM_WAKE_LOCK, "ekv");
				wl.acquire();
			} catch (Exception e) {
				CustomLog.d("ekv", "error");
			}
		}
		if ( Config.managerFwHandler != null  && !vitrinaPay) {
			FirmWareIntentUtil.startIntentMainMenu( this, false );
		}
	}

	/**
	 * Does nothing when settings or type is null. commit writes synchronously, so the language is
	 * stored before the relaunched instance reads preferences.
	 */
	private void saveLocate(String type) {
		if (settings != null) {
			if (type != null) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("Lang", type);
				editor.commit();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// On a self-relaunch the session controller is left running for the new instance.
		if (!isRestart && sessionController != null)
			sessionController.stop();
		if (wl != null) {
			try {
				// Any exception from releasing the lock is swallowed, so teardown still reaches
				// the GPS step below.
				wl.release();
			} catch (Exception e) {
			}
		}
		if (!isRestart) {
			GpsController.getInstance().stopListening();
			GpsStart = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Captions are rebuilt on every resume, so returning from another screen shows strings in
		// the current locale.
		updateMenuText();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 2 is used by the user and settings screens. A RESULT_OK reply carrying
		// Restart=1 relaunches this menu, and a reply with null data is ignored.
		if (requestCode == 2) {
			if (data == null) {
				return;
			}

			if (resultCode == RESULT_OK) {
				if (data.getIntExtra("Restart", 0) == 1) {
					Intent intent = getIntent();
					isRestart = true;
					finish();
					startActivity(intent);
				}
			}
		}

		if (requestCode == 1) {
			// Codes 101, 104 and 105 are passed up through setResult and finish unless the running
			// class's simple name starts with the given prefix. Code 103 relaunches this screen
			// when the name starts with "Mainmenu" and passes up otherwise. The other listed codes
			// are ignored.
			switch (resultCode) {
			case RESULT_FIRST_USER:
				break;
			case RESULT_CANCELED:
				break;
			case RESULT_OK:
				break;
			case 100:
				break;
			case 101: {
				if (!this.getClass().getSimpleName().startsWith("Exit")) {
					setResult(101);
					finish();
				}
			}
				break;
			case 104: {
				if (!this.getClass().getSimpleName().startsWith("Type")) {
					setResult(104);
					finish();
				}
			}
				break;
			case 105: {
				if (!this.getClass().getSimpleName().startsWith("Type")) {
					setResult(105);
					finish();
				}
			}
				break;
			case 103: {
				if (!this.getClass().getSimpleName().startsWith("Mainmenu")) {
					setResult(103);
					finish();
				} else {
					Intent intent = getIntent();
					isRestart = true;
					finish();
					startActivity(intent);
				}
			}
				break;
			case 109: {
					// Acts only when the running class's simple name starts with "MasterForm"; for
					// any other class, code 109 does nothing.
					if( this.getClass().getSimpleName().startsWith( "MasterForm" ) ) {
						finish();
						startActivity( new Intent( this, MasterForm.class ) );
					}
				}
				break;
			}
		} else if (requestCode == 3) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences( this );
			// Debug return codes are reloaded from the default preferences, giving an empty string
			// when the key is unset.
			Config.debugCode = preferences.getString( "listReturnCodes", "" );
		}
	}

	/**
	 * Asks for confirmation first. On confirm it stops SessionService, sets result 101, opens the
	 * exit screen single-top and finishes; the dialog can be dismissed to stay.
	 */
	private Runnable doExit = new Runnable() {

		@Override
		public void run() {
			BasicDialogTwoButton dlg = new BasicDialogTwoButton(MasterForm.context);

			dlg.setMessage(getString(R.string.mess_exit));
			dlg.setButton(new Runnable() {

				@Override
				public void run() {
					stopService(new Intent(Mainmenu.this, SessionService.class));
					setResult(101);

					Intent myIntent = new Intent(MasterForm.context, Exit.class);
					myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(myIntent);

					Mainmenu.this.finish();
				}
			});
			dlg.show();
			dlg.setCancelable(true);
		}
	};

	private Runnable doPay = new Runnable() {

		@Override
		public void run() {
			// The stored "fchCash" value, defaulting to the reset value when missing, is compared
			// with the begin value. On a match a print question is shown instead of opening
			// payment.
			if (settings.getString("fchCash", Config.fchCash.getReset()).equals(Config.fchCash.getBegin())) {

				BasicDialogTwoButton dialog = new BasicDialogTwoButton(MasterForm.context);
				dialog.setMessage(context.getString(R.string.print_question));
				
				Runnable runnableBegin = new Runnable() {

					// The confirm button does nothing.
					@Override
					public void run() {
					
					}
				};
				
				Runnable runnableEnd = new Runnable() {

					@Override
					public void run() {
						// The cancel button stores the end value in "fchCash".
						SharedPreferences.Editor edit = settings.edit();
						edit.putString("fchCash", Config.fchCash.getEnd());
						edit.commit();
					}
				};
				
				dialog.setCancelButton(runnableEnd);
				dialog.setButton(runnableBegin);
				dialog.show();
				

			} else {

				// The operation type screen uses request code 1, so its result codes are handled
				// by the request-1 switch.
				Intent myIntent = new Intent(MasterForm.context, BaseAppUtils.getExtendedClass(Type.class));
				startActivityForResult(myIntent, 1);

			}

		}
	};

	private Runnable doStatus = new Runnable() {

		@Override
		public void run() {
			Intent myIntent = new Intent(MasterForm.context,
					BaseAppUtils.getExtendedClass(Status.class));
			// Request code 1 routes this screen's result codes through the same switch as payment.
			startActivityForResult(myIntent, 1);
		}
	};

	private Runnable doUser = new Runnable() {

		@Override
		public void run() {
			Intent myIntent = new Intent(MasterForm.context,
					BaseAppUtils.getExtendedClass(User.class));
			// Request code 2 lets this screen ask for a menu relaunch through the Restart extra.
			startActivityForResult(myIntent, 2);
		}
	};

	private Runnable doPasswordChange = new Runnable() {

		@Override
		public void run() {
			Intent myIntent = new Intent(MasterForm.context,
					BaseAppUtils.getExtendedClass(MenuSettings.class));
			// Also request code 2, so a Restart reply from settings relaunches the menu.
			startActivityForResult(myIntent, 2);
		}
	};

	private Runnable doCall = new Runnable() {

		@Override
		public void run() {
			Intent myIntent = new Intent(MasterForm.context,
					BaseAppUtils.getExtendedClass(Contacts.class));
			// Request code 1, sharing the result handling of the payment and status screens.
			startActivityForResult(myIntent, 1);
		}
	};

	/**
	 * Rebuilds the six dashboard items from the current locale's strings.
	 */
	private void updateMenuText() {
		lblCaption.setText(getString(R.string.mainmenu_caption));

		ArrayList<DashItem> items = new ArrayList<DashItem>();
		items.add(new DashItem(R.drawable.dash_pay_btn,
				getString(R.string.menu_execute_operation)));
		items.add(new DashItem(R.drawable.dash_report_btn,
				getString(R.string.menu_current_operations)));
		items.add(new DashItem(R.drawable.dash_user_btn,
				getString(R.string.menu_user_data)));
		items.add(new DashItem(R.drawable.dash_password_btn,
				getString(R.string.menu_change_password)));
		items.add(new DashItem(R.drawable.dash_call_btn,
				getString(R.string.menu_connect_to_bank)));
		items.add(new DashItem(R.drawable.dash_exit_btn,
				getString(R.string.menu_exit)));
		// the adapter only exists for the classic dashboard layout
		if (dashAdapter != null) {
			dashAdapter.setContent(items);
			dashAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same confirmation as the exit item instead of closing the menu
		// directly.
		doExit.run();
	}

	private int showOptions = 0;

	@Override
	public String getNamePathError(){
	// Returns this screen's fixed prefix for error paths.
	return "Экран основного меню->";
	}

	/**
	 * Static so its value outlives a single instance of this activity across relaunches.
	 */
	public static boolean GpsStart;

}
