/*
 * Shows a menu of operation tiles (payment, reversal, refund, reconciliation, reader registration,
 * cash payment, personal account, printer reports), each made visible only when its
 * Config.processes flag equals 1 or, for the printer tile, when a printer name is stored in
 * preferences. Every tile except the printer one runs a SelectType runnable holding the tile's
 * code. That runnable disables all tiles, then either runs reconciliation through
 * ReconciliationHandler or starts the next screen chosen by Config.paymentWorkFlow or the reader
 * list, with request code 1. onResume re-enables the tiles. Intent extras can force reconciliation
 * or a refund straight from onCreate.
 */
package com.renmelio.acquiring.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.handler.ReconciliationHandler;
import com.renmelio.acquiring.network.common.enums.WorkFlowType;
import com.renmelio.acquiring.network.request.GetStepParamsRequest;
import com.renmelio.acquiring.network.response.GetStepParamsResponse;
import com.renmelio.acquiring.network.response.callback.handler.GetStepParamsResponseHandler;
import com.renmelio.acquiring.transaction.TransactionInformation;
import com.renmelio.acquiring.workflow.WorkFlowRepository;
import com.renmelio.acquiring.workflow.data.Catalog;
import com.renmelio.gui.BasicDialogTwoButton;
import com.renmelio.log.terminal.CustomLog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.fenvavo.utils.network.serialization.SerializationException;

/**
 * Выбор типа операции: оплата/возврат/сверка итогов
 */
public class Type extends MasterForm {

	/**
	 * Intent extra key under which callers pass an int operation code; onCreate copies it into the
	 * type field.
	 */
	public static final String PARAMETER_TYPE = "com.renmelio.acquiring.activity.Type.type";
	/**
	 * Operation codes compared by SelectType; the chosen one is forwarded as the type extra to the
	 * next screen.
	 */
	private static final int TYPE_BUY = 0;
	private static final int TYPE_CANCEL = 1;
	private static final int TYPE_MONEYBACK = 2;
	private static final int TYPE_RECONCILIATION = 3;
	private static final int TYPE_REGISTRATION = 4;
	public static final int TYPE_PAY_CASH = 5;
	public static final int TYPE_PERSONAL_ACCOUNT = 6;

	/**
	 * Preference file name read in onCreate to find the stored printer name.
	 */
	public static String PREFS = "PREFS";

	private Reader instance;

	private SharedPreferences settings;
	
	/**
	 * Stays TYPE_BUY when the activity starts without extras.
	 */
	private int type = TYPE_BUY;
	/**
	 * Set only by a forced reconciliation; it skips the confirmation dialog and makes the back
	 * action open Mainmenu.
	 */
	public boolean flagBack = false;

	private TextView lblCall;

	protected RelativeLayout layType0;
	protected RelativeLayout layType1;
	protected RelativeLayout layType2;
	protected RelativeLayout layType3;
    protected RelativeLayout layType4;
    protected RelativeLayout layType5;
    protected RelativeLayout layType6;
    protected RelativeLayout layTypePersonalAccount;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.type);
		lblCaption.setText(getString(R.string.type_caption));
		imgBack.setVisibility(View.VISIBLE);

		// Mode 0 is MODE_PRIVATE.
		settings = getSharedPreferences(Type.PREFS, 0);
		// The shared progress dialog gets the reconciliation title because ReconciliationHandler
		// shows it here.
		pd.setMessage(getString(R.string.reconc_title));

		instance = Reader.getInstance();

		layType0 = (RelativeLayout) findViewById(R.id.layType0);
		layType1 = (RelativeLayout) findViewById(R.id.layType1);
		layType2 = (RelativeLayout) findViewById(R.id.layType2);
		layType3 = (RelativeLayout) findViewById(R.id.layType3);
		layType4 = (RelativeLayout) findViewById(R.id.layType4);
		layType5 = (RelativeLayout) findViewById(R.id.layType5);
        layType6 = (RelativeLayout) findViewById(R.id.layType6);
        layTypePersonalAccount = (RelativeLayout) findViewById(R.id.layTypePersonalAccount);

		lblCall = (TextView) findViewById(R.id.lblCall);

		/**
		 * Проверка для возможности включения/выключения функционала
		 */
		if (Config.processes.payment == 1){
			// A tile is shown only when its flag is exactly 1; any other value leaves the
			// visibility from the layout.
			layType0.setVisibility(View.VISIBLE);
		}
		
		if (Config.processes.refund == 1){
			layType2.setVisibility(View.VISIBLE);
		}

        if (Config.processes.personalAccount == 1){
            layTypePersonalAccount.setVisibility(View.VISIBLE);
        }
		
		if (Config.processes.reversal == 1){
			layType1.setVisibility(View.VISIBLE);
		}
		
		if (Config.processes.addReader == 1){
			layType4.setVisibility(View.VISIBLE);
		}
		
		if (Config.processes.closeDay == 1){
			layType3.setVisibility(View.VISIBLE);
		}
		
		if (Config.processes.payCash == 1){
			layType5.setVisibility(View.VISIBLE);
		}
		// The empty default means a missing printer name leaves the printer tile as laid out.
		if(!settings.getString(MenuSettings.prefsPrinterName, "").equals("")){
		    layType6.setVisibility(View.VISIBLE);
        }
		
		if (Config.paymentWorkFlow != null) {
		    // The caption is replaced only for the CardPrepaid workflow, and only if the layout
		    // has lblCall.
		    if (Config.paymentWorkFlow.equals("CardPrepaid") && lblCall != null) {
		        lblCall.setText(getString(R.string.visa_activ));
		    }
		}

		/* Проверка входных параметров */
		Bundle extras = getIntent().getExtras();
		// Если нет переданных параметров
		int forceCanUse = 0;
        int returnVitrina = 0;
		// Bundle.getInt returns 0 for a missing key, so absent extras mean TYPE_BUY and no forced
		// action.
		if (extras != null) {
			type = extras.getInt(Type.PARAMETER_TYPE);
			forceCanUse = extras.getInt("ForceClose");
			returnVitrina = extras.getInt("ReturnVitrina");
		}
		CustomLog.d("ekv", "forceclose "+forceCanUse);
		
		/*Назначение нажатий на кнопки*/
		new OnClick(layType0, new SelectType(TYPE_BUY), false);
		// Each tile gets its own SelectType instance, so the code it runs is fixed at creation.
		new OnClick(layType1, new SelectType(TYPE_CANCEL), false);
		new OnClick(layType2, new SelectType(TYPE_MONEYBACK), false);
		new OnClick(layType3, new SelectType(TYPE_RECONCILIATION), false);
		new OnClick(layType4, new SelectType(TYPE_REGISTRATION), false);
		new OnClick(layType5, new SelectType(TYPE_PAY_CASH), false);
        new OnClick(layTypePersonalAccount, new SelectType(TYPE_PERSONAL_ACCOUNT), false);
		
		/*Обработка входных параметров*/
		if (forceCanUse == 1) {
			// flagBack must be set before run(), because SelectType reads it to skip the
			// confirmation dialog.
			this.flagBack = true;
			new SelectType(TYPE_RECONCILIATION).run();
		}
		else if (returnVitrina == 1){
			new SelectType(TYPE_MONEYBACK).run();
        }


        // The printer tile bypasses SelectType, so opening PrinterReportType does not disable the
        // other tiles.
        layType6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Type.this, PrinterReportType.class);
                startActivityForResult(i, 1);
            }
        });

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Drops this extra from the stored intent so later reads of it no longer see the option.
		getIntent().removeExtra("ShowTypeOption");
		Config.emvChipFallback = false;
		// Undoes the disabling done by SelectType when the user comes back from a started screen.
		enabledAllButtons(true);
	}

	@Override
	public String getNamePathError() {
		return null;
	}

	protected Runnable onBtnBack = new Runnable() {
		public void run() {
			// After a forced reconciliation this screen was opened directly, so Mainmenu is
			// started before finishing.
			if( flagBack ) {
				Intent i = new Intent(context, Mainmenu.class);
				startActivity(i);
				finish();
			} else {
				finish();
			}
		}
	};

	/**
	 * Запрос параметров шагов платёжного сценария
	 */
	void executeNewGetStepParamsRequest(int position) {
		// Each payment catalog becomes a request catalog with version "0" and package size 100; a
		// null or empty list sends an empty catalog list.
		List<Catalog> paymentCatalogs = Config.workFlowManager.getPaymentCatalogs();
		ArrayList<com.renmelio.acquiring.network.request.objects.Catalog> catalogs = new ArrayList<>();
		if (paymentCatalogs != null && paymentCatalogs.size() > 0) {
			for (Catalog catalog : paymentCatalogs) {
				catalogs.add(new com.renmelio.acquiring.network.request.objects.Catalog().setName(catalog.getNm()).setVersion("0").setPackageSize(Integer.valueOf(100)));
			}
		}
		GetStepParamsRequest request = new GetStepParamsRequest(Login.Session, WorkFlowType.PAYMENT, Config.paymentWorkFlow, catalogs);
		try {
			// A serialization failure only prints the stack trace, so no request is sent and
			// nothing else is signalled.
			executePostRequest(request, GetStepParamsResponse.class, new GetStepParamsResponseHandler(this, pd), null);
		} catch (SerializationException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Обработка выбора кнопки "Оплата/Возврат/Сверка итогов"
	 *
	 */
	private class SelectType implements Runnable {

		/**
		 * One of the TYPE_ codes; it decides which branch run() takes.
		 */
		int position;

		/**
		 * @param id кнопки
		 */
		public SelectType(int id) {
			position = id;
		}

		public void run() {
			// Disabling every tile first blocks a second tap while the chosen operation starts.
			enabledAllButtons(false);
			if( (position == TYPE_RECONCILIATION) || (position == TYPE_REGISTRATION) ) {
				if( position == TYPE_RECONCILIATION ) {
					SimpleDateFormat dtFmt = new SimpleDateFormat("yyyyMMddHHmmss");
					final String tramounttime = dtFmt.format(new Date());
					// The second timestamp, in dd-MM-yy.HH-mm-ss form, is passed to
					// ReconciliationHandler.
					dtFmt = new SimpleDateFormat("dd-MM-yy.HH-mm-ss");
					final String tramounttime2 = dtFmt.format(new Date());

					final SharedPreferences settings = getSharedPreferences(Login.PREFS, 0);

					SharedPreferences.Editor editor = settings.edit();
					// The counter defaults to 1, so the first reconciliation stores 2; commit
					// writes synchronously.
					editor.putInt("TransNum", settings.getInt("TransNum", 1) + 1);
					editor.commit();

					// A forced reconciliation runs at once; otherwise the same steps wait for the
					// user to confirm in a dialog.
					if( flagBack ) {
						final Runnable onReconciliation = new Runnable() {
							public void run() {
								if( InternetReader.checkConnection(Type.this) ) {
									// The session is valid only while the current time is before
									// Login.sess_end; after that Login is opened for result with
									// entrance false.
									if( System.currentTimeMillis() < Login.sess_end ) {
										// The operation day stored in Login preferences is sent as
										// a string, "0" when absent.
										new ReconciliationHandler(Type.this, pd, Login.getMsgNum(), Login.Session, ImeiHolder.getImei(), Login.OpLogin, Integer.toString(settings.getInt("OperDay", 0)), Login.getTransNum(), tramounttime2);

										pd.show();
									} else {
										Intent i = new Intent(context, BaseAppUtils.getExtendedClass(Login.class));
										i.putExtra("entrance", false);
										startActivityForResult(i, 1);
									}
								} else {
									InternetReader.showNetworkError(Type.this);
								}
							}
						};
						onReconciliation.run();
					} else {
						final BasicDialogTwoButton dialog = new BasicDialogTwoButton(Type.this);
						dialog.setMessage(getString(R.string.type_opday_req));
						dialog.setButton(new Runnable() {
							public void run() {
								if( InternetReader.checkConnection(Type.this) ) {
									if( System.currentTimeMillis() < Login.sess_end ) {
										new ReconciliationHandler(Type.this, pd, Login.getMsgNum(), Login.Session, ImeiHolder.getImei(), Login.OpLogin, Integer.toString(settings.getInt("OperDay", 0)), Login.getTransNum(), tramounttime2);

										pd.show();
									} else {
										Intent i = new Intent(context, BaseAppUtils.getExtendedClass(Login.class));
										i.putExtra("entrance", false);
										startActivityForResult(i, 1);
									}
								} else {
									InternetReader.showNetworkError(Type.this);
								}
							}
						});
						dialog.show();
						dialog.setCancelable(true);
					}

					// The tiles are re-enabled here because this path may start no activity, so
					// onResume may not run to undo the disabling.
					enabledAllButtons(true);
				} else {
					// Registration opens RegisterReader for result.
					Intent i = new Intent(context, BaseAppUtils.getExtendedClass(RegisterReader.class));
					startActivityForResult(i, 1);
				}
			} else {

				// A new transaction record is created before any payment, refund or
				// personal-account screen opens.
				TransactionInformation.create();

				if( position == TYPE_BUY || position == TYPE_PAY_CASH ) {
					WorkFlowRepository.clearWorkFlowRepository();

					// A null, empty or CardAndSum workflow routes to SumParam; the branches below
					// compare the name against the other known workflows.
					if (Config.paymentWorkFlow == null || Config.paymentWorkFlow.equals("") || Config.paymentWorkFlow.equals("CardAndSum") ) {
						Intent i = new Intent(context, SumParam.class);
						i.putExtra("com.renmelio.acquiring.activity.SumParam.type", position);
						startActivityForResult(i, 1);
					} else if (Config.paymentWorkFlow != null && Config.paymentWorkFlow.equals("NumDocumentAndName")) {
						Intent i = new Intent(context, BaseAppUtils.getExtendedClass(CustomParams.class));
						i.putExtra("com.renmelio.acquiring.activity.CustomParams.type", position);
						startActivityForResult(i, 1);
					} else if (Config.paymentWorkFlow != null && Config.paymentWorkFlow.equals("ScanBarCode") ) {
						Intent i = new Intent(context, BaseAppUtils.getExtendedClass(CustomParams.class));
						i.putExtra("com.renmelio.acquiring.activity.CustomParams.type", position);
						// ScanBarCode uses the same CustomParams screen as NumDocumentAndName,
						// with the scanner flag added.
						i.putExtra("com.renmelio.acquiring.activity.CustomParams.scaner", true);
						startActivityForResult(i, 1);
					} else if (Config.paymentWorkFlow != null && Config.paymentWorkFlow.equals("CardPrepaid") ) {
						Intent i = new Intent(context, BaseAppUtils.getExtendedClass(SelectReader.class));
						// The reader list is attached only when it exists.
						if( Config.readers != null ) {
							i.putExtra("com.renmelio.acquiring.activity.SelectReader.readers", Config.readers);
						}
						startActivityForResult(i, 1);
					} else if (Config.paymentWorkFlow != null && Config.paymentWorkFlow.equals("DepNumAndVZR") ) {
						// Для этого сценария действий нет
					} else if (Config.paymentWorkFlow != null && Config.paymentWorkFlow.equals("Renaissance") ) {
                        Intent i;
					    // Chooses CustomParamsRsb when the equier string resource is "RSB",
					    // otherwise CustomParams.
					    if(getString(R.string.equier).equals("RSB")) {
                            i = new Intent(context, BaseAppUtils.getExtendedClass(CustomParamsRsb.class));
                            i.putExtra("com.renmelio.acquiring.activity.CustomParamsRsb.type", position);
                        } else {
                            i = new Intent(context, BaseAppUtils.getExtendedClass(CustomParams.class));
                            i.putExtra("com.renmelio.acquiring.activity.CustomParams.type", position);
                        }
                        startActivityForResult(i, 1);
                    } else if(Config.paymentWorkFlow != null){
                        // Any other workflow name goes to RegisterAddon with enter set to
                        // "payment".
                        Intent i = new Intent(context, RegisterAddon.class);
                        i.putExtra("com.renmelio.acquiring.activity.RegisterAddon.type", position);
                        i.putExtra("com.renmelio.acquiring.activity.RegisterAddon.enter", "payment");
                        startActivityForResult(i, 1);
                    }
				}
				else if(position == TYPE_PERSONAL_ACCOUNT){
                    Intent i = new Intent(context, SumParamPersonalAccount.class);
                    startActivityForResult(i, 1);
                }
				else {
				    // A refund with cash enabled first asks how to refund; reversal, and refund
				    // without cash, go straight to card handling.
				    if (position == TYPE_MONEYBACK && Config.processes.payCash == 1) {
				        Intent i = new Intent(Type.this, ReturnChoice.class);
				        startActivityForResult(i, 1);
                    }
                    else returnByCard(position);
				}
			}
		}

	}

	/**
	 * Метод для возврата
	 */
	public void returnByCard(int id) {
		// With exactly one reader it is selected into Config and Reader opens directly; a null,
		// empty or longer list goes to SelectReader.
		if( Config.readers != null && Config.readers.size() == 1 ) {
			Config.readerNumber = Config.readers.get(0).getReaderName();
			// The reader type code must be numeric, or parseInt throws NumberFormatException.
			Config.readerType = Integer.parseInt(Config.readers.get(0).getReaderType().getCode());

			Intent i = new Intent(Type.this, BaseAppUtils.getExtendedClass(Reader.class));
			i.putExtra("com.renmelio.acquiring.activity.Reader.type", id);
			startActivityForResult(i, 1);
		} else {
			Intent i = new Intent(context,  BaseAppUtils.getExtendedClass(SelectReader.class));
			i.putExtra("com.renmelio.acquiring.activity.SelectReader.type", id);
			i.putExtra("com.renmelio.acquiring.activity.SelectReader.readers", Config.readers);
			startActivityForResult(i, 1);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// vitrinaPay is inherited from MasterForm; when it is set, this screen closes as soon as
		// it is no longer visible.
		if( vitrinaPay ) {
			finish();
		}
	}

	/**
	 * Covers every tile including the printer one; all views must already be bound by onCreate.
	 */
	private void enabledAllButtons( boolean isEnabled ) {
		layType0.setEnabled(isEnabled);
		layType1.setEnabled(isEnabled);
		layType2.setEnabled(isEnabled);
		layType3.setEnabled(isEnabled);
		layType4.setEnabled(isEnabled);
		layType5.setEnabled(isEnabled);
        layType6.setEnabled(isEnabled);
        layTypePersonalAccount.setEnabled(isEnabled);
	}

}
