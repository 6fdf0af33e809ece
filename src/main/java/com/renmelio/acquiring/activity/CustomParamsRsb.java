/*
 * Collects account, name, amount, currency and periodicity for a payment step, checks them, and
 * posts them as step parameters. onCreate wires the fields and the two list buttons.
 * updateCurrency and updatePeriodic turn a list index into a code; for periodic payments they also
 * reveal two date fields, each driven by a DateInputListener. The Next button runs validateParams,
 * which rebuilds the static params list through collectValues and stops at the first field that
 * fails. If every field passes, it converts params and sends a SetStepParamsRequest built from
 * session data and two counters kept in shared preferences.
 */
package com.renmelio.acquiring.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.data.Param;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.common.enums.WorkFlowType;
import com.renmelio.acquiring.network.request.SetStepParamsRequest;
import com.renmelio.acquiring.network.response.SetStepParamsResponse;
import com.renmelio.acquiring.network.response.callback.handler.SetStepParamsResponseHandler;
import com.renmelio.acquiring.network.temp.ParamToParameterConverter;
import com.renmelio.gui.DialogSpisok;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.fenvavo.utils.network.serialization.SerializationException;

public class CustomParamsRsb extends MasterForm {
	public static final String PARAMETER_TYPE = "com.renmelio.acquiring.activity.CustomParamsRsb.type";
	/**
	 * Allows only nine or ten digits; the same pattern colors the account field while typing and
	 * is set as that field's mask for validation.
	 */
	private final static String accountMask = "^[0-9]{9,10}?$";
	private final static String dateMask = "^([0-2][0-9]|3[0-1]).(0[1-9]|1[0-12]).2[0-9]{3}?$";
	private Button btnCurrency, btnPeriodic, btnNext;
	private EditText edtAccount, edtFio, edtAmount, edtBdt, edtEdt;
	private LinearLayout layBdt, layEdt;
	public final static String CURRENCY_USR_STRING = "US Dollar";
	public final static String CURRENCY_USD = "USD";
	public  final static String CURRENCY_RUR_STRING = "\u0420\u0443\u0431\u043B\u044C";
	public  final static String CURRENCY_RUR = "RUB";
	public  final static String CURRENCY_EUR_STRING = "EU Euro";
	public  final static String CURRENCY_EUR = "EUR";
	public final static String PERIODIC_0_STRING = "\u041E\u0434\u043D\u043E\u0440\u0430\u0437\u043E\u0432\u044B\u0439";
	public final static String PERIODIC_0 = "0";
	public final static String PERIODIC_1_STRING = "\u0415\u0436\u0435\u043C\u0435\u0441\u044F\u0447\u043D\u043E";
	public final static String PERIODIC_1 = "1";
	public final static String PERIODIC_2_STRING = "\u0415\u0436\u0435\u043A\u0432\u0430\u0440\u0442\u0430\u043B\u044C\u043D\u043E";
	public final static String PERIODIC_2 = "2";
	public final static String PERIODIC_3_STRING = "\u0420\u0430\u0437 \u0432 \u043F\u043E\u043B\u0433\u043E\u0434\u0430";
	public final static String PERIODIC_3 = "3";
	public final static String PERIODIC_4_STRING = "\u0415\u0436\u0435\u0433\u043E\u0434\u043D\u043E";
	public final static String PERIODIC_4 = "4";
	/**
	 * Display labels stored in the same order as the indices handled by updateCurrency and
	 * updatePeriodic; they are static, so every instance shares them and each onCreate refills
	 * them.
	 */
	public static ArrayList<String> currencyReflection;
	public static ArrayList<String> periodicReflection;
	/**
	 * Static result of the last collectValues call, rebuilt on each submit; sum keeps the amount
	 * text from that same call.
	 */
	public static ArrayList<Param> params;
	public String currency = CURRENCY_RUR;
	public String periodic = PERIODIC_0;
	public String edt = null, bdt = null;
	public static String sum;
	/**
	 * Stays -1 only while no extras have ever arrived; Bundle.getInt yields 0 when extras exist
	 * without this key, and because the field is static the value carries over to later instances.
	 */
	public static int type = -1;
	/**
	 * Non-null exactly while the matching date field has this listener attached; updatePeriodic
	 * uses the null check so each listener is attached at most once.
	 */
	private DateInputListener bdtListener = null, edtListener = null;
	private final ParamToParameterConverter paramToParameterConverter = new ParamToParameterConverter();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.custom_params_rsb);
		imgBack.setVisibility(View.VISIBLE);
		lblCaption.setText(R.string.custom_params_rsb_renaissance);
		
		currencyReflection = new ArrayList<String>();
		currencyReflection.add(CURRENCY_RUR_STRING);
		currencyReflection.add(CURRENCY_USR_STRING);
		currencyReflection.add(CURRENCY_EUR_STRING);
		
		periodicReflection = new ArrayList<String>();
		periodicReflection.add(PERIODIC_0_STRING);
		periodicReflection.add(PERIODIC_1_STRING);
		periodicReflection.add(PERIODIC_2_STRING);
		periodicReflection.add(PERIODIC_3_STRING);
		periodicReflection.add(PERIODIC_4_STRING);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			type = extras.getInt(PARAMETER_TYPE);
		}
		
		edtAccount = (EditText)findViewById(R.id.edtAccount);
		edtFio = (EditText)findViewById(R.id.edtFio);
		edtAmount = (EditText)findViewById(R.id.edtAmount);
		btnNext = (Button)findViewById(R.id.btnNext);
		btnCurrency = (Button)findViewById(R.id.btnCurrency);
		btnPeriodic = (Button)findViewById(R.id.btnPeriodic);
		edtBdt = (EditText)findViewById(R.id.edtBdt);
		edtEdt = (EditText)findViewById(R.id.edtEdt);
		layBdt = (LinearLayout)findViewById(R.id.layBdt);
		layEdt = (LinearLayout)findViewById(R.id.layEdt);
		
		// Date rows start hidden because periodic starts as the one-time code "0".
		layBdt.setVisibility(View.GONE);
		layEdt.setVisibility(View.GONE);
		
		btnCurrency.setText(CURRENCY_RUR_STRING);
		btnPeriodic.setText(PERIODIC_0_STRING);
		
		btnCurrency.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogSpisok ds = new DialogSpisok(CustomParamsRsb.this, currencyReflection, true);
				ds.show();
			}
		});
		
		btnPeriodic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogSpisok ds = new DialogSpisok(CustomParamsRsb.this, periodicReflection, true);
				ds.show();
			}
		});
		
		// onSubmit only calls validateParams, which collects, checks and sends.
		new OnClick(btnNext, onSubmit, false);
		
		final Pattern pattern = Pattern.compile(accountMask);
		edtAccount.addTextChangedListener(new TextWatcher() {
			@Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String txt = s.toString();
                Matcher matcher = pattern.matcher(txt);
                // Empty text leaves the color as it was. hitEnd true means the input ran out
                // before the pattern failed, so more digits could still make it match: "12345"
                // stays black, while "12a" fails on the letter and turns red.
                if (txt.length() > 0) {
                	if (!matcher.matches()) {
                		if (!matcher.hitEnd()) {
                			edtAccount.setTextColor(Color.RED);
                		} else {
                			edtAccount.setTextColor(Color.BLACK);
                		}
                	} else {
                		edtAccount.setTextColor(Color.BLACK);
                	}
                }
            }
		});
	}
	
	/**
	 * Keeps a date field in dd.mm.yyyy shape as digits are typed by rewriting the text itself in
	 * onTextChanged; current lets it ignore the change event that its own setText causes.
	 */
	private class DateInputListener implements TextWatcher{
	    private String current = null;
	    private String ddmmyyyy = getString(R.string.custom_params_rsb_date_hint_mask);
	    private Calendar cal = Calendar.getInstance();
	    private EditText editText = null;
	    
	    /**
	     * This clear happens before updatePeriodic attaches the listener, so it does not pass
	     * through onTextChanged, and each re-attach starts with an empty field.
	     */
	    public DateInputListener(EditText editText) {
	    	this.editText = editText;
	    	if (this.editText != null) {
	    		this.editText.setText("");
	    	}
	    	
	    	current = "";
	    }
	    
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	        // Without this guard the setText below would re-enter this method endlessly.
	        if(!s.toString().equals(current)){
	            String clean = s.toString().replaceAll("\\.", "");
	            clean = clean.replaceAll("[^\\d.]", "");
	            String cleanC = current.replaceAll("\\.", "");
	            cleanC = cleanC.replaceAll("[^\\d.]", "");
	
	            // Cursor position is the digit count plus one for each dot passed: 1 digit gives
	            // 1, 3 digits give 4, and 5 or more give 7.
	            int cl = clean.length();
	            int sel = cl;
	                for (int i = 2; i <= cl && i < 6; i += 2) {
	                    sel++;
	                }
	            //Fix for pressing delete next to a dot separator
	            if (clean.equals(cleanC)) sel--;
	
	            // Under eight digits, the rest is filled from the hint mask at the same position,
	            // so the mask resource needs at least eight characters for the substrings below.
	            // With eight or more digits, only the first eight are parsed and any extra are
	            // dropped: 31022023 reads as day 31, month 2, year 2023, February has 28 days, so
	            // the field shows 28.02.2023.
	            if (clean.length() < 8){
	            	clean = clean + ddmmyyyy.substring(clean.length());
	            }else{
	                //This part makes sure that when we finish entering numbers
	                //the date is correct, fixing it otherwise
	                int day  = Integer.parseInt(clean.substring(0,2));
	                int mon  = Integer.parseInt(clean.substring(2,4));
	                int year = Integer.parseInt(clean.substring(4,8));
	
	                // Months are kept within 1 to 12.
	                mon = mon < 1 ? 1 : mon > 12 ? 12 : mon;
	                // Clamping to 1900..2100 keeps the year at four digits, so the eight-digit
	                // layout holds.
	                year = (year<1900)?1900:(year>2100)?2100:year;
	                // Day 1 is set so the month cannot roll over before getActualMaximum reads its
	                // length.
	                cal.set(year, mon-1, 1);
	
	                // Day is kept within 1 and the last day of the chosen month as computed by cal.
	                day = (day < 1) ? 1 : (day > cal.getActualMaximum(Calendar.DATE))? cal.getActualMaximum(Calendar.DATE):day;
	                clean = String.format("%02d%02d%02d",day, mon, year);
	            }
	
	            clean = String.format("%s.%s.%s", clean.substring(0, 2),
	                clean.substring(2, 4),
	                clean.substring(4, 8));
	
	            current = clean;
	            editText.setText(current);
	            // The cursor is capped at the text length, which is ten characters for a full
	            // date.
	            editText.setSelection(sel < current.length() ? sel : current.length());
	        }
	    }
	    @Override
	    public void afterTextChanged(Editable s){}
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	}
	
	/**
	 * Index order matches currencyReflection: 0 gives RUB, 1 gives USD and 2 gives EUR; any other
	 * index leaves the button and the code unchanged.
	 */
	public void updateCurrency(int selection) {
		switch(selection) {
		case 0:
			btnCurrency.setText(CURRENCY_RUR_STRING);
			currency = CURRENCY_RUR;
			break;
		case 1:
			btnCurrency.setText(CURRENCY_USR_STRING);
			currency = CURRENCY_USD;
			break;
		case 2:
			btnCurrency.setText(CURRENCY_EUR_STRING);
			currency = CURRENCY_EUR;
			break;
		}
	}
	
	/**
	 * Index order matches periodicReflection, giving codes "0" to "4". An unknown index keeps the
	 * previous code, but the date rows are still shown or hidden based on that code.
	 */
	public void updatePeriodic(int selection) {
		switch(selection) {
		case 0:
			btnPeriodic.setText(PERIODIC_0_STRING);
			periodic = PERIODIC_0;
			break;
		case 1:
			btnPeriodic.setText(PERIODIC_1_STRING);
			periodic = PERIODIC_1;
			break;
		case 2:
			btnPeriodic.setText(PERIODIC_2_STRING);
			periodic = PERIODIC_2;
			break;
		case 3:
			btnPeriodic.setText(PERIODIC_3_STRING);
			periodic = PERIODIC_3;
			break;
		case 4:
			btnPeriodic.setText(PERIODIC_4_STRING);
			periodic = PERIODIC_4;
			break;
		}
		
		// Any code other than "0" needs start and end dates, so both date listeners are attached
		// (which clears the fields) and both rows are shown. Switching back to "0" detaches the
		// listeners and hides the rows, and collectValues then leaves both dates out.
		if (!periodic.equals(PERIODIC_0)) {
			if (bdtListener == null) {
				bdtListener = new DateInputListener(edtBdt);
				edtBdt.addTextChangedListener(bdtListener);
			}
			
			if (edtListener == null) {
				edtListener = new DateInputListener(edtEdt);
				edtEdt.addTextChangedListener(edtListener);
			}
			
			layBdt.setVisibility(View.VISIBLE);
			layEdt.setVisibility(View.VISIBLE);
		} else {
			if (bdtListener != null) {
				edtBdt.removeTextChangedListener(bdtListener);
				bdtListener = null;
			}
			
			if (edtListener != null) {
				edtEdt.removeTextChangedListener(edtListener);
				edtListener = null;
			}
			
			layBdt.setVisibility(View.GONE);
			layEdt.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads the screen into a fresh params list in fixed order: Account, FIO, Currency, Summa and
	 * Periodic, then BDT and EDT only for periodic payments. Entries with an EditText are the ones
	 * validateParams can focus on error; bdt and edt are reset to null for one-time payments.
	 */
	private void collectValues() {
		params = new ArrayList<Param>();
		Param param = null;
		param = new Param();
		param.setName("Account");
		param.setEdt(edtAccount);
		param.setMask(accountMask);
		param.setMandatory(true);
		param.setValue(edtAccount.getText().toString());
		params.add(param);
		
		param = new Param();
		param.setName("FIO");
		param.setEdt(edtFio);
		param.setMandatory(true);
		param.setValue(edtFio.getText().toString());
		params.add(param);
		
		// Currency and Periodic come from button choices, so they carry no EditText and are not
		// mandatory.
		param = new Param();
		param.setName("Currency");
		param.setMandatory(false);
		param.setValue(currency);
		params.add(param);
		
		param = new Param();
		param.setName("Summa");
		param.setEdt(edtAmount);
		param.setMandatory(true);
		param.setValue(edtAmount.getText().toString());
		params.add(param);
		sum = param.getValue();
		
		param = new Param();
		param.setName("Periodic");
		param.setMandatory(false);
		param.setValue(periodic);
		params.add(param);
		
		if (!periodic.equals(PERIODIC_0)) {
			param = new Param();
			param.setName("BDT");
			param.setMask(dateMask);
			param.setEdt(edtBdt);
			param.setMandatory(true);
			param.setValue(edtBdt.getText().toString());
			bdt = param.getValue();
			params.add(param);
			
			param = new Param();
			param.setName("EDT");
			param.setMask(dateMask);
			param.setEdt(edtEdt);
			param.setMandatory(true);
			param.setValue(edtEdt.getText().toString());
			edt = param.getValue();
			params.add(param);
		} else {
			bdt = null;
			edt = null;
		}
	}
	
	private Runnable onSubmit = new Runnable() {
		public void run() {
			validateParams();
		}
	};
	
	/**
	 * The list order from collectValues decides which failing field gets focus, because the loop
	 * stops at the first failure.
	 */
	private void validateParams() {
		collectValues();
		boolean valid = true;
		Pattern p = null;
		Matcher m = null;
		String value = null;
		
		for(Param param: params) {
			value = param.getValue();
			// A null value falls back to the current text of the attached field.
			if (value == null) {
				if (param.getEdt() != null) {
					value = param.getEdt().getText().toString();
				}
			}
			
			// Mandatory entries are always checked; other entries are checked only when isOptional
			// holds and the value is non-empty.
			boolean check = false;
			if (param.isMandatory()) {
				check = true;
			} else if (param.isOptional()) {
				if (value != null) {
					if (!value.equals("")) {
						check = true;
					}
				}
			}
			
			if (check) {
				if(value == null) {
					valid = false;
				} else {
					// With a mask the whole value must match, so an eight-digit account fails the
					// nine-to-ten-digit pattern; without a mask any non-empty value passes.
					if (param.getMask() != null) {
						p = Pattern.compile(param.getMask());
						m = p.matcher(value);
						if(!m.matches()) {
							valid = false;
						}
					} else {
						if (value.length() == 0) {
							valid = false;
						}
					}
				}
			}
			
			// The first failing entry takes focus if it has a field, and the shared error is shown
			// once before the loop ends.
			if (!valid) {
				if (param.getEdt() != null) {
					param.getEdt().requestFocus();
					param.getEdt().requestFocusFromTouch();
				}
				
				InternetReader.showBasicError(CustomParamsRsb.this, getString(R.string.incorrect_field));
				break;
			}
		}
		
		if (valid) {
			pd.setMessage(getString(R.string.set_params));
			// TransNum and OperDay default to 0 when nothing is stored under those keys.
			SharedPreferences settings = getSharedPreferences(Login.PREFS, MODE_PRIVATE);
			SetStepParamsRequest request = new SetStepParamsRequest(Login.Session,
					settings.getInt("TransNum", 0),
					settings.getInt("OperDay", 0),
					WorkFlowType.PAYMENT,
					Config.paymentWorkFlow,
					(ArrayList) paramToParameterConverter.convert(params));
			// A serialization failure is only printed, and the request is not sent.
			try {
				executePostRequest(request, SetStepParamsResponse.class, new SetStepParamsResponseHandler(CustomParamsRsb.this, pd, false, null), null);
			} catch (SerializationException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null for this screen.
	 */
	@Override
	public String getNamePathError() {
		return null;
	}
}
