/*
 * Shows a card and amount that arrive as an Intent map, then either acts on a card result already
 * stored in Config or waits for the Pay button. When Config.emvResultString holds a result,
 * onCreate either goes to signing through goToSign or shows an error dialog. With no result, Pay
 * runs checkAndPay, which fills the shared static map via remapValue and starts a PaymentHandler.
 * If the session has expired, checkAndPay opens Login and sets the static flag, and onResume
 * repeats checkAndPay once on return. sendReverseRequest reverses the most recent stored
 * transaction, and onReaderDisconnected adjusts the screen when the reader drops.
 */
package com.renmelio.acquiring.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.acquiring.enums.AutoReversalType;
import com.renmelio.acquiring.enums.CardInteractionType;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.handler.PaymentHandler;
import com.renmelio.acquiring.handler.ReversalHandler;
import com.renmelio.interfaces.spire.SpireControllerPrototype;
import com.renmelio.interfaces.util.TransformerCardTransType;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import ru.fenvavo.util.spirelib.api.dto.GoOnlineData;
import ru.fenvavo.util.spirelib.api.enums.SpireIccGoOnlineResult;
import ru.fenvavo.util.spirelib.data.enums.SpireResponseValue;

public class Mannual extends MasterForm
{
	/**
	 * Operation code that remapValue writes to map as "operation"; updateOperationType only ever
	 * sets it to 1, 2 or 3.
	 */
	private int type=1;
	private int reconnects=0;
	private String summRub=null;
	private String summCop=null;
	private String tlv=null;
	/**
	 * Static card data map: loaded from extras in onCreate, extended by remapValue, then set to
	 * null by goToSign and onBackPressed, so any read after those steps must allow for null.
	 */
	public static HashMap<String, String> map;
	
	/**
	 * Set in onCreate; onDestroy clears it only while it still points at the instance being
	 * destroyed, so a newer screen keeps its reference.
	 */
	public static Mannual instance;
	
	private Button btnPay;
	private ImageView imgCard;
	private TextView lblCard,lblExpDate,lblOwner,lblSumm;
	private String owner=null,cardNumber=null,month=null,year=null,data, KSN, TrackLen, PAN;
	
	public static Transaction transaction;
	
	public static int savedPosition=-1;
	
	public static final String PARAMETER_SUMM_RUB = "com.renmelio.acquiring.activity.Mannual.summRub";
	public static final String PARAMETER_SUMM_COP = "com.renmelio.acquiring.activity.Mannual.summCop";
	public static final String PARAMETER_MAP = "com.renmelio.acquiring.activity.Mannual.map";
	public static final String PARAMETER_SUMM_AMMOUNT = "com.renmelio.acquiring.activity.Mannual.summAmmount";

	/**
	 * Becomes true just before PaymentHandler is built; onReaderDisconnected reads it for chip
	 * cards to decide whether to close.
	 */
	private final AtomicBoolean isSentOnline = new AtomicBoolean(false);

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When isCreateActivity is false, the call only sets it and returns, leaving the layout
		// and every view field unset; the screen is built only on a call where the flag was
		// already true.
		if (!isCreateActivity) {
			isCreateActivity = true;
			return;
		}
		
		instance=this;
		
		setContentLayout(R.layout.mannual);
		Config.controller.setContext(this);
		lblCaption.setText(getString(R.string.payment_caption));
		
		imgBack.setVisibility(View.VISIBLE);
		
		btnPay=(Button)findViewById(R.id.btnPay);
		
		imgCard=(ImageView)findViewById(R.id.imgCard);
		lblCard=(TextView)findViewById(R.id.lblCard);
		lblExpDate=(TextView)findViewById(R.id.lblExpDate);
		lblOwner=(TextView)findViewById(R.id.lblOwner);
		lblSumm=(TextView)findViewById(R.id.lblSumm);
		
		Bundle extras = this.getIntent().getExtras();
		if (extras != null)
		{
			Mannual.map=(HashMap<String, String>)extras.getSerializable(PARAMETER_MAP);
			summRub=extras.getString(PARAMETER_SUMM_RUB);
			summCop=extras.getString(PARAMETER_SUMM_COP);
		}
		
		// map stays null when there are no extras or no PARAMETER_MAP entry, and every field below
		// then stays null.
		if (map!=null)
		{
			cardNumber=map.get("CardNumber");
			String firstNum = null;
			
			// substring throws on a null or empty card number; firstNum then stays null and is
			// only logged.
			try
			{
				firstNum = cardNumber.substring(0, 1);
			}
			catch (Exception e)
			{
			}
			
			String typecard=map.get("TypeCard");
			CustomLog.d("1", "typecard: " + typecard);
			CustomLog.d("1", "firstNum: " + firstNum);
			// An explicit TypeCard value decides the logo; only without it is the brand derived
			// from the card number. MIR is matched ignoring case, the others exactly.
			if (typecard != null)
			{
				if (typecard.equals("MASTERCARD"))
					imgCard.setImageResource(R.drawable.mc);
				else if (typecard.equals("CHUP"))
					imgCard.setImageResource (R.drawable.up);
				else if (typecard.equals("TCARD"))
					imgCard.setImageResource (R.drawable.tcard);
				else if (typecard.equals("AMEX"))
					imgCard.setImageResource (R.drawable.amex);
				else if (typecard.equals("BELCARD"))
					imgCard.setImageResource (R.drawable.belcart_logo);
				else if (typecard.equals("VISA"))
					imgCard.setImageResource (R.drawable.visa);
				else if (typecard.equals("MAESTRO"))
					imgCard.setImageResource (R.drawable.cirrus);
				else if (typecard.equalsIgnoreCase("MIR"))
					imgCard.setImageResource(R.drawable.mir);
				else
					imgCard.setImageDrawable(null);
				
			}
			else
			{
				CustomLog.d("ekv", "Mannual.class cardNumber present = " + (cardNumber != null));
				switch (TransformerCardTransType.getTypeCard(cardNumber))
				{
					case MASTER_CARD:
						imgCard.setImageResource(R.drawable.mc);
						break;
					case CHINA_UNION_PAY:
						imgCard.setImageResource (R.drawable.up);
						break;
					case TCARD:
						imgCard.setImageResource (R.drawable.tcard);
						break;
					case AMEX:
						imgCard.setImageResource (R.drawable.amex);
						break;
					case BELCARD:
						imgCard.setImageResource (R.drawable.belcart_logo);
						break;
					case VISA:
						imgCard.setImageResource (R.drawable.visa);
						break;
					case MAESTRO:
						imgCard.setImageResource (R.drawable.cirrus);
						break;
					case MIR:
						imgCard.setImageResource(R.drawable.mir);
						break;
					default:
						imgCard.setImageDrawable(null);
						break;
				}
			}
			
			month=map.get("Month");
			year=map.get("Year");
			owner=map.get("Owner");
			data=map.get("Data");
			// Encrypted track data is read from "Data", falling back to "EncryptedTrack".
			if (data==null) data=map.get("EncryptedTrack");
			KSN = map.get("KSN");
			TrackLen = map.get("TrackLen");
			PAN = map.get("PAN");
			tlv = map.get("tlv");
		}
		
		if (cardNumber!=null)
		{
			String mask = null;
			
			// If masking throws or returns null, the raw card number is shown instead.
			try
			{
				mask = Util.getCardMask(cardNumber, false);
			}
			catch (Exception e) {
			}
			
			if (mask!=null)
				lblCard.setText(mask);
			else
				lblCard.setText(cardNumber);
			
			// Ellipsizing at the start keeps the last digits visible when the label is too narrow.
			lblCard.setEllipsize(TextUtils.TruncateAt.START);
		}
		
		String validThru=null;
		
		// Month "05" and year "27" give "05/27"; a month without a year gives "05/". ExpDate from
		// the map is used only when month is null.
		if (month!=null) validThru=""+month;
		if (month!=null) validThru+="/";
		if (month!=null && year!=null) validThru+=year;
		
		if (validThru==null && map!=null)
			validThru=map.get("ExpDate");
		
		if (validThru!=null) lblExpDate.setText(validThru);
		
		if (owner!=null) lblOwner.setText(owner);
		
		// summRub "150" with summCop "5" shows "150.5" plus the currency name; summCop "" shows
		// "150" with no point; a null summCop shows "150.0".
		String summText;
		if (summRub!=null)
			summText=""+summRub;
		else
			summText="0";
		
		if (summCop!=null)
		{
			if (summCop.length()>0) summText+=".";
			summText+=summCop+" "+Config.currency.getName();
		}
		else summText+=".0 "+Config.currency.getName();
		
		lblSumm.setText(summText);
		
		// A swiped card on a Spire reader hides Pay and blocks going back; onReaderDisconnected
		// brings both back.
		if (Config.controller.controllerPrototype instanceof SpireControllerPrototype
				&& ((SpireControllerPrototype)Config.controller.controllerPrototype).getInteractionType() == CardInteractionType.SWIPED) {
			Config.controller.setCloseActivity(true);
			btnPay.setVisibility(View.INVISIBLE);
			unableToGoBack = true;
		}

		new OnClick(btnPay, checkAndPay, false);
		new OnClick(imgBack,new Runnable() {@Override public void run(){onBackPressed();}});
		
		// A stored result skips the Pay button: "RoamMagnetic" counts as success only with
		// hostResultCode 0, "approved" in any case goes straight to signing, and any other
		// non-null value is an error.
		if ("RoamMagnetic".equals(Config.emvResultString)) {
			if (Config.hostResultCode == 0) {
				goToSign.run();
			} else {
				String message = context.getString(R.string.error_code_);
				if (Config.hostResultString != null && Config.hostResultString.length() > 0)
					message = message + "\n" + context.getString(R.string.host_) + Config.hostResultCode + " \"" + Config.hostResultString + "\"";
				if (Config.emvResultString != null && Config.emvResultString.length() > 0)
					message = message + "\n" + context.getString(R.string.server_) + Config.emvResultCode + " \"" + Config.emvResultString + "\"";
				InternetReader.showBasicError(this, message, gotoType);
			}
		}
		else if ("approved".equalsIgnoreCase(Config.emvResultString)) {
			goToSign.run();
		}
		else if (Config.emvResultString != null) {
			String message = context.getString(R.string.error_code_);
			// Host and server lines are added only when a host string exists or the host code is
			// 11; otherwise the dialog shows just the generic error text.
			if (Config.hostResultString != null || Config.hostResultCode == 11) {
				if (Config.hostResultString != null && Config.hostResultString.length() > 0)
					message = message + "\n" + context.getString(R.string.host_) + Config.hostResultCode + " \"" + Config.hostResultString + "\"";
				if (Config.emvResultString != null)
					message = message + "\n" + context.getString(R.string.server_) + Config.emvResultCode + " \"" + Config.emvResultString + "\"";
			}
			InternetReader.showBasicError(this, message, gotoType);
		}
	}
	
	/**
	 * Masks the card number, copies card fields into map under lowercase keys, and returns the
	 * amount as rubles, a point and two kopeck digits.
	 */
	private String remapValue() {
		String operation = Integer.toString(type);

		String cardString = cardNumber;
	
		// A null number or one that already contains '*' is passed on unchanged.
		if (cardNumber == null || cardNumber.contains("*"))
			;
		else
		{
			int cardLength = cardNumber.length();
			
			// Keeps the first digit and the last four: "4111111111111111" becomes "4", eleven '*'
			// and "1111". Numbers under five characters stay unmasked.
			if (cardLength >= 5)
			{
				StringBuffer str = new StringBuffer();
				str.append(cardNumber.substring(0, 1));
				
				for (int i = 1; i < cardLength - 4; i++)						
					str.append('*');
				
				str.append(cardNumber.substring(cardLength - 4, cardLength));
				cardString = str.toString();
			}
		}
		
		if (map != null)
		{
			map.put("cardNumber", cardString);
			map.put("month", month);
			map.put("year", year);
			map.put("owner", owner);
			
			map.put("operation", operation);
			
			map.put("TrackLen", TrackLen);
			map.put("PAN", PAN);
			map.put("KSN", KSN);
		}
	
		// Kopecks are padded to two digits: null, "0" or "00" give ".00", "5" gives ".05", "50"
		// gives ".50", and "" adds nothing.
		String summ = summRub;
		if (summCop == null || summCop.equalsIgnoreCase("00") || summCop.equalsIgnoreCase("0"))
			summ += ".00";
		else if (summCop.length() == 1)
			summ += ".0" + summCop;
		else if (summCop.length() != 0)
			summ += "." + summCop;
		
		CustomLog.d("ekv", "summ is " + summ);
		if (map != null)
			map.put("summ", summ);
		
		return summ;
	}
	
	/**
	 * Acts only while no card result is stored in Config.emvResultString. It checks the connection
	 * and the session, collects location and card fields, then hands everything to PaymentHandler.
	 */
	private Runnable checkAndPay = new Runnable()
	{public void run()
	{
		// Pay is hidden at once, so it cannot be tapped again while the request is running.
		btnPay.setVisibility(View.GONE);
		pd.setMessage(getString(R.string.request_payment));
	
		if (Config.emvResultString == null)
		{
			String summ = remapValue();
			SharedPreferences preferences = getSharedPreferences(Login.PREFS,0);

			if (InternetReader.checkConnection(getBaseContext()))
			{
				// After Login.sess_end has passed, Login is opened for re-entry and flag is set,
				// so onResume runs this Runnable again when the user comes back.
				if (System.currentTimeMillis()<Login.sess_end)
				{
					SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMddHHmmss");
					String dateStr=formatter.format(new Date());
					
					// trdate has the form day-month-two-digit year, a dot, then
					// hours-minutes-seconds.
					SimpleDateFormat trf=new SimpleDateFormat("dd-MM-yy.HH-mm-ss");
					Date date=new Date();
					String trdate=trf.format(date);
					
					// Cached application coordinates win, longitude first; otherwise the last
					// known fix from GPS, or from the network provider if GPS is off, formatted to
					// six decimals. Without a fix, loc stays empty.
					String loc = "";
					if (AcquiringApplication.latitude != null) {
						loc = AcquiringApplication.longitude + " " + AcquiringApplication.latitude;
					}
					else
					{
						LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
						if (lm != null) {
							String locprovider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
							Location location = lm.getLastKnownLocation(locprovider);
							DecimalFormat formater = new DecimalFormat("0.000000");
							if (location != null) {
								loc = formater.format(location.getLongitude()) + " " + formater.format(location.getLatitude());
							}
						}
					}
					CustomLog.d("ekv", "loc is " + loc);
					
					// Missing track data and KSN are sent as empty strings, while an empty
					// TrackLen is sent as null.
					if (data == null)
						data = "";
						
					if (KSN == null)
						KSN = "";
					
					if (TrackLen == null || TrackLen.length() < 1)
						TrackLen = null;
					
					String owner1 = "";
					String expDate = "";
					String pan = "";
					String rreturn = "";
					
					if (map != null)
					{
						owner1 = owner;
						
						// Expiry comes from "ExpDate", or else from the lowercase month/year keys
						// that remapValue just wrote. pan carries the map's "PinBlock" value, or
						// null when there is no map.
						if (map.get("ExpDate") != null)
							expDate  = map.get("ExpDate");
						else if (map.get("month") != null && map.get("year") != null)
							expDate  = map.get("month") + "/" + map.get("year");
						
						pan = map.get("PinBlock");
					}
					else
					{
						pan = null;
					}
					
					String owner2 = owner;
					
					isSentOnline.set(true);
					new PaymentHandler(Mannual.this,
							pd,
							Login.getMsgNum(),
							ImeiHolder.getImei(),
							Login.OpLogin,
							Login.Session,
							Integer.toString(preferences.getInt("OperDay",0)),
							Integer.toString(preferences.getInt("TransNum",0)),							
							summ,
							data, TrackLen, KSN, 
							cardNumber, 
							trdate,
							loc,
							Integer.toString(preferences.getInt("LastSuccess",0)),
							owner1,
							owner2,
							expDate,
							rreturn,
							tlv,
							pan,
							map);

					// The progress dialog is shown only after the handler has been built with it.
					pd.show();
				}else
				{
					Intent updScreen = new Intent(context, BaseAppUtils.getExtendedClass(Login.class));
					updScreen.putExtra("entrance", false);
					startActivityForResult(updScreen, 1);
					flag = true;
				}
			}else
				InternetReader.showNetworkError(Mannual.this);
		}
	}};
	
	public Runnable getPaymentRequest() {
		return checkAndPay;
	}
	
	/**
	 * Codes other than 1, 2 and 3 leave type unchanged.
	 */
	public void updateOperationType(int oppType)
	{
		switch(oppType)
		{
			case 1:
				type = 1;
				break;
			case 2:
				type = 2;
				break;
			case 3:
				type = 3;
				break;
		}
	}
	
	/**
	 * Needs a non-null map. If ExpDate is absent it is built from the uppercase Month/Year keys,
	 * then the map goes to Sign and the static reference is cleared.
	 */
	private Runnable goToSign = new Runnable(){public void run()
	{
		remapValue();
	
		String expDate = map.get("ExpDate");
		if (expDate == null)
		{
			if (map.get("Month") != null && map.get("Year") != null)
				expDate = map.get("Month") + "/" + map.get("Year");
			
			if (expDate != null && expDate.length() > 0)
				map.put("ExpDate", expDate);
		}
		
		Intent myIntent = new Intent(context, BaseAppUtils.getExtendedClass(Sign.class));
		myIntent.putExtra("com.renmelio.acquiring.activity.Sign.map", map);
		map = null;
		startActivityForResult(myIntent, 1);
	}};
	
	private Runnable goToMain = new Runnable(){public void run()
	{
		setResult(103);
		finish();
	}};
	
	public static Mannual getInstance()
	{
		return instance;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		CustomLog.d("ekv", "onpause");
	}	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// An older instance being destroyed must not clear the reference held by a newer one.
		if (instance == this)
			instance = null;
	}
	
	/**
	 * Static, so it survives while Login is in front and signals that the payment should run
	 * again.
	 */
	public static boolean flag = false;
	public void onResume()
	{
		super.onResume();
		CustomLog.d("ekv", "Mannual onResume() , flag= " + flag);
		// The flag is reset before the retry, so each return from Login repeats the payment at
		// most once.
		if (flag)
		{
			flag = false;
			checkAndPay.run();
		}
		CustomLog.d("ekv", "Mannual onResume() finished");
	}
	
	@Override
	public String getNamePathError() {
		return null;
	}

	public void onBackPressed()
	{
		// For chip or contactless cards on a Spire reader, the reader is told the operation is
		// aborted and could not go online, and only then does the screen close with result 104.
		if (!unableToGoBack) {
			if (Config.controller.controllerPrototype instanceof SpireControllerPrototype)
			{
				SpireControllerPrototype controller = (SpireControllerPrototype) Config.controller.controllerPrototype;
				if (controller.getInteractionType() == CardInteractionType.ICC || controller.getInteractionType() == CardInteractionType.CONTACTLESS)
				{
					controller.sendOnlineResult(new GoOnlineData.Builder()
							.responseValue(SpireResponseValue.ABORT_OPERATION)
							.goOnlineResult(SpireIccGoOnlineResult.UNABLE_TO_GO_ONLINE)
							.build());
				}
			}
			
			map = null;
			setResult(104);
			finish();
		}
	}
	
	private Runnable changeOperationType = new Runnable(){public void run()
	{
		Intent intent = new Intent(context, BaseAppUtils.getExtendedClass(Type.class));
		CustomLog.d("TAG", "mannual");
		intent.putExtra("com.renmelio.acquiring.activity.Type.type", type);
		startActivity(intent);
	}};

	/**
	 * Reverses the newest transaction in the database, using the KSN as data and the card's last
	 * four digits when an Owner is present.
	 */
	public void sendReverseRequest(HashMap<String, String> dataMap, AutoReversalType autoReversalType)
	{
		String data = dataMap.get("KSN");
		String pan = dataMap.get("CardNumber");
		String PABBlock = dataMap.get("Owner");
		// Without ExpDate the expiry is "Month/Year", and any missing part appears as "null".
		String validThru = dataMap.get("ExpDate") != null ? dataMap.get("ExpDate")
				: dataMap.get("Month") + "/" + dataMap.get("Year");
		if (PABBlock != null)
		{
			// Needs a card number of at least four characters whenever Owner is non-null.
			String PABonCard = pan.substring(pan.length() - 4, pan.length());
			PABBlock = PABonCard;
		}
		else
		{
			PABBlock = "";
		}

		SimpleDateFormat trf = new SimpleDateFormat("dd-MM-yy.HH-mm-ss");
		
		SharedPreferences preferences = getSharedPreferences(Login.PREFS,0);

		ArrayList<Transaction> list = null;
		
		// The database is opened only for the read and closed straight after it; without a context
		// no reversal is sent.
		if (context != null)
		{
			DatabaseManager.getInstance(context).openDatabase();
			list = DatabaseManager.getInstance(context).getAllTransactions();
			DatabaseManager.getInstance(context).closeDatabase();
		}
		
		int index = 0;
		Transaction transaction = null;
		if (list != null && list.size() > 0)
		{
			// The last list entry counts as the newest, and its index is passed to
			// ReversalHandler.
			index = list.size() - 1;
			transaction = list.get(index);
		}
		
		// The amount loses its point, so "150.05" is sent as "15005"; Config.auto_reversal is set
		// to "true" and passed along too.
		if (transaction != null)
		{
			Config.auto_reversal="true";
			new ReversalHandler(Mannual.this, 
					null,
					-1,
					index,
					Login.getMsgNum(),
					ImeiHolder.getImei(),
					Login.OpLogin,
					Login.Session,
					Integer.toString(preferences.getInt("OperDay",0)),
					transaction.getTransNum(),
					transaction.getAmount().replace(".", ""),
					trf.format(transaction.getTime()),
					PABBlock,
					validThru,
					null, 
					null, 
					data,
					transaction.getCurrencyCode(),
					Config.auto_reversal, dataMap,autoReversalType);
		}
	}
	
	/**
	 * Limits typed month text: returning null keeps the edit and returning "" drops it.
	 */
	public class MonthInputFilter implements InputFilter
	{
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			// The inserted text is always appended to the current text, whatever the cursor
			// position; "1" then "2" gives "12", which is accepted, and a lone "2" is rejected.
			String result = dest.toString() + source.toString();
			String NUMBER_REGEX = getPattern();
			if (Pattern.matches(NUMBER_REGEX, result) && (result.length() <= 2))
			{
				return null;
			}

			return "";
		}

		private String getPattern()
		{
			DecimalFormatSymbols sym = new DecimalFormatSymbols();
			String dec = String.valueOf(sym.getDecimalSeparator());// символ десятичного разделителя, зависит от локали телефона
			// шаблон допустимого числа
			String NUMBER_REGEX = "[0-1]+([0-9]{1,2})?";
			return NUMBER_REGEX;
		}
	}

	@Override
	public void onReaderDisconnected() {
		if (Config.controller.controllerPrototype instanceof SpireControllerPrototype)
		{
			SpireControllerPrototype spire = (SpireControllerPrototype) Config.controller.controllerPrototype;
			switch (spire.getInteractionType())
			{
				// Once a swiped reader disconnects, the Pay button and back navigation become
				// available again.
				case SWIPED:
					unableToGoBack = false;
					btnPay.setVisibility(View.VISIBLE);
					btnPay.invalidate();
					break;
				case ICC:
					// compareAndSet(false, false) succeeds only while isSentOnline is false and
					// does not change it, so a chip session closes with result 105 only if no
					// payment was sent.
					if (isSentOnline.compareAndSet(false, false)) {
					setResult(105);
					finish();
					}
					break;
			}
		}
	}
}
