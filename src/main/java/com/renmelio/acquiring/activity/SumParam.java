/*
 * Collects a payment amount as a major-unit string and a minor-unit string, checks it, and sends
 * it on to the next step. onCreate reads the type and preset sums from the intent. It then builds
 * either a list of five fixed amounts (the CardPrepaid workflow, except refunds) or two entry
 * fields, pre-filling them from presets and, in the ScanBarCode workflow, adding commission.
 * onNext reads the amount into the static rub and cop fields, rejects a zero amount, and checks
 * the upper limit. It then ends in one of four ways: a cash confirmation that starts a
 * PaymentHandler, a refund result returned to the caller, the Reader screen, or the SelectReader
 * screen. ConfirmSumCash reads SumParam.rub and SumParam.cop, so onNext must set them first.
 */
package com.renmelio.acquiring.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.currency.manager.ControlAmount;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.acquiring.firmware.RegularFirmWareMandatory;
import com.renmelio.acquiring.firmware.gui.DialogAccessFirmWareError;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.handler.PaymentHandler;
import com.renmelio.acquiring.handler.gui.DialogAccessInternet;
import com.renmelio.acquiring.handler.gui.strategy.DialogCloseRegistationStrategy;
import com.renmelio.acquiring.transaction.Commission;
import com.renmelio.acquiring.watchers.SummaWatcher;
import com.renmelio.gui.BasicDialogTwoButton;
import com.renmelio.interfaces.spire.SpireControllerPrototype;
import com.renmelio.util.Util;

import java.util.ArrayList;
import java.util.Locale;

public class SumParam extends MasterForm {

	/**
	 * Intent extra keys read in onCreate; PARAMETER_TYPE picks the flow (2 is a refund, 5 goes to
	 * cash confirmation, anything else is a card payment).
	 */
	public static final String PARAMETER_SUM = "com.renmelio.acquiring.activity.SumParam.sum";
	public static final String PARAMETER_TYPE = "com.renmelio.acquiring.activity.SumParam.type";
	public static final String PARAMETER_SUM_PRESET = "com.renmelio.acquiring.activity.SumParam.sumPreset";
	/**
	 * Static so that ConfirmSumCash and its runnable can read SumParam.rub and SumParam.cop; rub
	 * and cop are reset on every onCreate, while sumPreset and sum are overwritten only when
	 * extras are present.
	 */
	public static String rub, cop = "00", sumPreset, sum, smSumPreset;
	/**
	 * Static, so without extras the previous screen's type stays in effect.
	 */
	public static int type = -1;
	private EditText edtSummRub, edtSummCop;
	private Button btnNext;
	private TextView lblRur, lblCop, commissionText;
	private ControlAmount controlAmount;
	/**
	 * Upper bound passed both to getAccessAmount for the check and to getConstMaxCurrency for the
	 * error text.
	 */
	private long maxConst = 2000000000;

	protected SharedPreferences settings;

	private static final int TYPE_MONEYBACK = 2;

	/**
	 * Set to true when the cash confirmation is accepted and to false when it is cancelled.
	 */
	boolean cashSummFlag = false;

	@Override
	public String getNamePathError() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From Vitrina the fields are filled and submitted automatically below, so the keyboard
		// stays hidden.
		if (Vitrina.fromVitrinaCashPay) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

		imgBack.setVisibility(View.VISIBLE);

		// These statics outlive the activity; clearing them keeps a previous screen's amount from
		// leaking in.
		rub = null;
		cop = "00";
		smSumPreset = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when the key is absent.
			type = extras.getInt(PARAMETER_TYPE);
			sumPreset = extras.getString(PARAMETER_SUM_PRESET);
			sum = extras.getString(PARAMETER_SUM);
		}

		controlAmount = new ControlAmount();

		settings = getSharedPreferences(Login.PREFS, 0);

		if (type == TYPE_MONEYBACK) {
			lblCaption.setText(getString(R.string.summ_return_head));
		} else if (type == 5) {
			lblCaption.setText(getString(R.string.tr_buy_cash));
		} else {
			lblCaption.setText(getString(R.string.data_payment_caption));
		}

		// Copied here and cleared at the end of the entry-field branch, so a Config preset is
		// applied only once.
		if (Config.smSumPreset != null) {
			smSumPreset = Config.smSumPreset;
		}

		// List layout has no entry fields or Next button, so btnNext, edtSummRub and edtSummCop
		// stay null; each item sets rub and cop and calls onNext directly.
		if (Config.paymentWorkFlow != null && Config.paymentWorkFlow.equals("CardPrepaid") && type != TYPE_MONEYBACK) {
			setContentLayout(R.layout.spisok_dialog);
			ListView list = (ListView) findViewById(R.id.list);
			ArrayList<String> translist = new ArrayList<String>();
			translist.add("1000" + " " + Config.currency.getName());
			translist.add("3000" + " " + Config.currency.getName());
			translist.add("5000" + " " + Config.currency.getName());
			translist.add("10000" + " " + Config.currency.getName());
			translist.add("15000" + " " + Config.currency.getName());
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_item, R.id.strahovka_type,
					translist);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
					switch (position) {
					case 0:
						rub = "1000";
						cop = "00";
						onNext.run();
						break;
					case 1:
						rub = "3000";
						cop = "00";
						onNext.run();
						break;
					case 2:
						rub = "5000";
						cop = "00";
						onNext.run();
						break;
					case 3:
						rub = "10000";
						cop = "00";
						onNext.run();
						break;
					case 4:
						rub = "15000";
						cop = "00";
						onNext.run();
						break;
					}
				}
			});
		} else {
			setContentLayout(R.layout.sum_param);

			btnNext = (Button) findViewById(R.id.btnNext);
			edtSummRub = (EditText) findViewById(R.id.edtSummRub);
			edtSummCop = (EditText) findViewById(R.id.edtSummCop);
			lblRur = (TextView) findViewById(R.id.lblRur);
			lblCop = (TextView) findViewById(R.id.lblCop);
			commissionText = (TextView) findViewById(R.id.commissionText);

			edtSummRub.addTextChangedListener(new SummaWatcher(edtSummRub));

			commissionText.setVisibility(View.GONE);

			InputFilter[] FilterArray = new InputFilter[1];
			// For example, exponent 2 leaves 13 characters for the major part.
			FilterArray[0] = new InputFilter.LengthFilter(15 - Config.currency.getExponent().intValue());
			edtSummRub.setFilters(FilterArray);

			// sum must contain '.', for example "150.50" fills "150" and "50"; onNext runs right
			// away, and the flag is cleared only after it returns, so ConfirmSumCash still sees it
			// set and skips its dialog.
			if (Vitrina.fromVitrinaCashPay) { // настраиваем для экрана Vitrina
				edtSummRub.setClickable(false);
				edtSummCop.setClickable(false);
				edtSummRub.setEnabled(false);
				edtSummCop.setEnabled(false);
				edtSummRub.setText(sum.substring(0, sum.indexOf(".")));
				edtSummCop.setText(sum.substring(sum.indexOf(".") + 1, sum.length()));
				onNext.run();
				Vitrina.fromVitrinaCashPay = false;
			}

			// Hints show the original sum, which onNext uses when a field is left empty, so empty
			// input means a refund of the full amount.
			if (type == TYPE_MONEYBACK) {
				if (Util.fromSummInRubCop(sum, true) != null) {
					edtSummRub.setHint(Util.fromSummInRubCop(sum, true));
				}
				if (Util.fromSummInRubCop(sum, false) != null) {
					edtSummCop.setHint(Util.fromSummInRubCop(sum, false));
				}

			}

			lblRur.setText(Config.currency.getName());

			lblCop.setText(Config.currency.getShortName());

			// Currencies without minor units hide the minor-unit field and label.
			if (Config.currency.getExponent().intValue() == 0) {
				lblCop.setVisibility(View.GONE);
				edtSummCop.setVisibility(View.GONE);
			}

			if (Config.currency.getExponent().intValue() > 0) {
				new ExponentaCop(edtSummCop, Config.currency.getExponent());
			} else if (Config.currency.getExponent().intValue() == 2) {
				edtSummCop.setText("00");
			} else if (Config.currency.getExponent().intValue() == 1) {
				edtSummCop.setText("0");
			}

			// OnClick wires the Next button to onNext.
			new OnClick(btnNext, onNext, false);

			// "120.5" gives rub "120" and cop "5"; with no '.', the whole string becomes rub and
			// cop keeps the "00" from the reset.
			if (sumPreset != null) {
				if (sumPreset.indexOf(".") > 0) {
					rub = sumPreset.substring(0, sumPreset.indexOf("."));
					cop = sumPreset.substring(sumPreset.indexOf(".") + 1, sumPreset.length());
				} else
					rub = sumPreset;

				if (rub != null) {
					edtSummRub.setText(rub);
				}

				if (cop != null) {
					edtSummCop.setText(cop);
				}
			}

			// Config preset is a digit string in minor units: with exponent 2, "12345" gives "123"
			// and "45"; it must be at least exponent characters long, and removing the key
			// listeners makes the fields read-only.
			if (smSumPreset != null) {
				final int exponent;
				String rubStr = smSumPreset, copStr = null;
				exponent = Config.currency.getExponent().intValue();
	
				if (exponent > 0) {
					copStr = smSumPreset.substring(smSumPreset.length() - exponent, smSumPreset.length());
					rubStr = smSumPreset.substring(0, smSumPreset.length() - exponent);
				}
				rub = rubStr;
				edtSummRub.setText(rub);
				edtSummRub.setKeyListener(null);
				if (copStr != null) {
					cop = copStr;
					edtSummCop.setText(cop);
					edtSummCop.setKeyListener(null);
				}
	
				Config.smSumPreset = null;
			}

		}
                
                // Formatting with Locale.US gives the commission a '.' decimal point. Any tmp_cop
                // value of 100 or more carries into the major part: "130" adds 1 there and leaves
                // cop "30". The fields are then disabled so the user can't change the adjusted
                // total.
                if ("ScanBarCode".equals(Config.paymentWorkFlow) && Config.commission != null){
            String amountFull = rub.concat(".").concat(cop); 
            String tmp_cop;
            tmp_cop = Commission.getFinalCop(cop, String.format(Locale.US, "%.2f", Commission.getCommission(Double.parseDouble(amountFull),Config.commission)));
            rub = Commission.getFinalRub(rub, Commission.getCommission(Double.parseDouble(amountFull),Config.commission) + Integer.parseInt(tmp_cop) / 100);
            cop = Util.addZeroCop(String.valueOf(Integer.parseInt(tmp_cop) % 100));
            edtSummRub.setText(rub);
            edtSummCop.setText(cop);
            
            edtSummCop.setEnabled(false);
            edtSummRub.setEnabled(false);
            
            commissionText.setVisibility(View.VISIBLE);
            commissionText.setText(getResources().getString(R.string.commission_message) +" "+ Commission.getCommission(Double.parseDouble(amountFull),Config.commission));
        }
	}

	private Runnable onNext = new Runnable() {

		public void run() {

			// the preset-list layout has no Next button
			if (btnNext != null) {
				// Blocks double submission; error paths and onResume re-enable it.
				btnNext.setEnabled(false);
			}

			// A null edtSummCop means the list layout, where the click handler already set rub and
			// cop.
			if (edtSummCop != null) {
				rub = edtSummRub.getText().toString();

				if (type == TYPE_MONEYBACK && "".equals(rub)) {
					rub = edtSummRub.getHint().toString();
				}

				// Spaces are stripped so Long.valueOf below can parse the major part.
				rub = rub.replaceAll("\\s+", "");

				if (rub == null) {
					rub = "";
				}
			}

			// Дополняем копейки до нужной длины
			if (Config.currency.getExponent().intValue() > 0) {

				if (edtSummCop != null) {
					// An empty minor field falls back to its hint, which is the zero mask or, for
					// a refund, the original minor part.
					cop = edtSummCop.getText().toString();
					if ("".equals(cop))
						cop = edtSummCop.getHint().toString();
					if (cop == null) {
						cop = "";
					}
				}

				if (cop.length() == 0) {
					cop = "00";
				}

			} else {
				// With no minor units, cop is empty and only rub counts.
				cop = "";
			}

			if (rub == null || "".equals(rub)) {
				rub = "0";
			}

			cop = Util.addZeroCop(cop);

			// The length check stops Integer.valueOf from parsing an empty cop; rub "0" with cop
			// "00" fails both tests and reaches the enter-sum error.
			if ((cop.length() >= 1 && Integer.valueOf(cop).intValue() != 0) || (Long.valueOf(rub).longValue() != 0)) {

				// Amounts over the maxConst-based limit show the limit in currency units and let
				// the user retry.
				boolean access = controlAmount.getAccessAmount(rub, cop, maxConst);

				if (!access) {
					InternetReader.showBasicError(SumParam.this, getString(R.string.enter_summ_limit_error) + " ("
							+ controlAmount.getConstMaxCurrency(maxConst, Config.currency.getExponent().intValue())
							+ ") " + Config.currency.getName());
					btnNext.setEnabled(true);
				} else {

					// Cash purchase goes to the confirmation only if DialogAccessInternet.isAccess
					// allows it.
					if (type == 5) {
						btnNext.setEnabled(true);
						if (DialogAccessInternet.isAccess((Activity) context, new DialogCloseRegistationStrategy())) {
							ConfirmSumCash(rub, cop);
						}
					} else {

						if (type == TYPE_MONEYBACK) {

							Float sum_old, sum_new;
							// Compared as floats: with an original "100.00", an entry of 150 is
							// rejected, while 80.50 is returned to the caller as "80.50" under the
							// key "sum".
							sum_old = Float.parseFloat(sum);
							String tempSum = rub;
							if (!"".equals(cop))
								tempSum += "." + cop;

							sum_new = Float.parseFloat(tempSum);

							if (sum_old >= sum_new) {

								Intent sumReturn = new Intent();
								sumReturn.putExtra("sum", tempSum);
								setResult(RESULT_OK, sumReturn);
								finish();

							} else {
								InternetReader.showBasicError(SumParam.this,
										getString(R.string.enter_summ_limit_error) + " " + sum + " "
												+ Config.currency.getName());
								btnNext.setEnabled(true);

							}

						} else {
							// выбор/привязка считывателя и перейти на Reader
							if (Config.paymentWorkFlow != null && Config.paymentWorkFlow.equals("CardPrepaid")) {
								// CardPrepaid opens Reader directly, passing the default reader
								// stored under "defaultSpire" in the preferences when one is set.
								Intent intent = new Intent(SumParam.this, BaseAppUtils.getExtendedClass(Reader.class));
								intent.putExtra("com.renmelio.acquiring.activity.Reader.type", type);
								String defaultSpire = settings.getString("defaultSpire", null);
								if (defaultSpire != null) {
									intent.putExtra("defaultSpire", defaultSpire);
								}
								if (rub != null)
									intent.putExtra("com.renmelio.acquiring.activity.Reader.summRub", rub);
								if (cop != null)
									intent.putExtra("com.renmelio.acquiring.activity.Reader.summCop", cop);
								startActivityForResult(intent, 1);
							} else if (Config.readers != null && Config.readers.size() == 1) {
								Config.readerNumber = Config.readers.get(0).getReaderName();
								Config.readerType = Integer.parseInt(Config.readers.get(0).getReaderType().getCode());
								Intent intent = new Intent(SumParam.this, BaseAppUtils.getExtendedClass(Reader.class));
								intent.putExtra("com.renmelio.acquiring.activity.Reader.type", type);
								String defaultSpire = settings.getString("defaultSpire", null);
								if (defaultSpire != null) {
									intent.putExtra("defaultSpire", defaultSpire);
								}
								if (rub != null)
									intent.putExtra("com.renmelio.acquiring.activity.Reader.summRub", rub);
								if (cop != null)
									intent.putExtra("com.renmelio.acquiring.activity.Reader.summCop", cop);

								if (!RegularFirmWareMandatory.isAccessOperation(Config.managerFwHandler,
										Config.readers.get(0).getReaderNumber(), Config.readers.get(0).getReaderType()))
									DialogAccessFirmWareError.createDialog((Activity) context);
								else {
									startActivityForResult(intent, 1);
								}
							} else if (AcquiringApplication.readerConnected
									&& Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
								Intent intent = new Intent(SumParam.this, BaseAppUtils.getExtendedClass(Reader.class));
								intent.putExtra("com.renmelio.acquiring.activity.Reader.type", type);
								if (rub != null)
									intent.putExtra("com.renmelio.acquiring.activity.Reader.summRub", rub);
								if (cop != null)
									intent.putExtra("com.renmelio.acquiring.activity.Reader.summCop", cop);
								startActivityForResult(intent, 1);
							} else {
								// Fallback lets the user pick a reader, passing the amount and any
								// configured reader list.
								Intent intent = new Intent(SumParam.this,
										BaseAppUtils.getExtendedClass(SelectReader.class));
								intent.putExtra("com.renmelio.acquiring.activity.SelectReader.type", type);

								intent.putExtra("com.renmelio.acquiring.activity.SelectReader.summRub", rub);
								intent.putExtra("com.renmelio.acquiring.activity.SelectReader.summCop", cop);

								if (Config.readers != null) {
									intent.putExtra("com.renmelio.acquiring.activity.SelectReader.readers", Config.readers);
								}

								startActivityForResult(intent, 1);
							}

						}
					}
				}
			} else {
				// Zero amount: the focus returns to the major-unit field.
				edtSummRub.requestFocus();
				InternetReader.showBasicError(SumParam.this, getString(R.string.enter_summ));
				btnNext.setEnabled(true);
			}

		}
	};

	/**
	 * Builds a two-button dialog showing the amount. Accepting it loads the transaction numbered
	 * one below the stored TransNum, converts the amount to minor units, and hands a "Payment"
	 * request to PaymentHandler. Cancelling only clears cashSummFlag.
	 */
	public void ConfirmSumCash(final String rub, final String cop) {

		final BasicDialogTwoButton button = new BasicDialogTwoButton(context);

		Runnable button1 = new Runnable() {

			public void run() {
				cashSummFlag = true;
				pd.setMessage(getString(R.string.request_payment));
				pd.show();
				Transaction trans = null;

				if (AcquiringApplication.app != null) {
					DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
					// TransNum minus one selects the most recent stored transaction number.
					trans = DatabaseManager.getInstance(context).findByTransNum(Integer.toString(settings.getInt("TransNum", 0) - 1));
					DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
				}

				String geo = Util.GeoCodeLocation(context);

				// The major part is multiplied by a fixed 100: rub "150" and cop "50" give 15050.
				Long intSumRub = Long.valueOf(SumParam.rub) * 100;
				Long intSum;
				if (SumParam.cop != null && !"".equals(SumParam.cop))
					intSum = intSumRub + Integer.valueOf(SumParam.cop);
				else
					intSum = intSumRub;

				new PaymentHandler(trans, null, SumParam.this, pd, Login.getMsgNum(),
						Login.Session, ImeiHolder.getImei(), Login.OpLogin,
						Integer.toString(settings.getInt("OperDay", 0)), settings.getInt("TransNum", 0),
						intSum.longValue(), Util.ValutaSummPlusRub(SumParam.rub, SumParam.cop), 0, true, "Payment", geo);

			}
		};
		button.setMessageButton(context.getString(R.string.continiue), context.getString(R.string.cancel));

		String entered_sum = null;

		entered_sum = rub + " " + Config.currency.getName();

		// The minor part is shown only for currencies that have minor units.
		if (Config.currency.getExponent() != null && Config.currency.getExponent().intValue() > 0) {
			entered_sum += " " + cop + " " + Config.currency.getShortName();
		}

		button.setMessage(context.getString(R.string.sum_dialog) + "\n" + entered_sum);

		button.setCancelButton(new Runnable() {

			public void run() {
				cashSummFlag = false;

			}
		});

		button.setButton(button1);

		// When opened from Vitrina, the confirmation is accepted without showing the dialog.
		if (Vitrina.fromVitrinaCashPay)
			button1.run();
		else
			button.show();

	}

	/**
	 * For exponent > 0, limits the minor field to exponent characters and uses exponent zeros as
	 * its hint (for example "00"); for a refund it skips the hint, so the original minor part set
	 * earlier stays visible.
	 */
	private class ExponentaCop {
		EditText edtField;
		int limit = 0;
		int i = 0;
		int incLimit = 0;

		public ExponentaCop(EditText edtField, int limit) {
			this.limit = limit;
			i = 0;
			incLimit = 0;

			if (limit > 0) {

				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(limit);
				edtField.setFilters(FilterArray);

				String hintCop = "";
				while (i < limit) {
					hintCop += "0";
					i++;
				}

				if (type != TYPE_MONEYBACK) {
					edtField.setHint(hintCop);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Re-enables Next when the user returns from Reader, SelectReader or an error, after
		// onNext disabled it.
		super.onResume();
		if (btnNext != null) {
			btnNext.setEnabled(true);
		}
	}
}
