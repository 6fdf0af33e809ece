/*
 * Shows an order's items, its total and order number, then hands the amount on to a cash-payment
 * or card-reader screen. onCreate reads the description, the amount in minor units, the type, the
 * close-day flag and a JSON item array from the intent extras. JSONResult fills items and
 * summByItems, and that sum decides whether the total is labelled as discounted. The amount string
 * is split into rub and cop by the currency exponent in Config, and the Ok handler passes those
 * parts to Reader when exactly one reader is configured or to SelectReader when there are several.
 */
package com.renmelio.acquiring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.adapter.VitrinaAdapter;
import com.renmelio.acquiring.core.Config;
import com.renmelio.log.terminal.CustomLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Класс для показа товаров заказа, итоговой суммы и перехода к оплате
 * 
 */

public class Vitrina extends MasterForm 
{
	private Button   btnCash, btnOk;
	private TextView textNumber, textSumm;
	private String desc = null;
	/**
	 * Amount as a string of minor units, e.g. "12340" for 123.40; it must be present and numeric,
	 * because onCreate parses it with Integer.valueOf.
	 */
	private String summ = null;
	private int    type = -1;
	/**
	 * Whole and fractional parts of summ, filled only for exponents 0, 2 and 3; cop stays null for
	 * exponent 0 and for any other exponent both stay null.
	 */
	private String rub  = null;
	private String cop  = null;
	private String result = "";
	
	private ListView list;
	
	private ArrayList<Item> items = new ArrayList<Item>();
	
	private VitrinaAdapter adapter;
	
	/**
	 * Sum of price × buyCount over all parsed items, treated as minor units when compared with
	 * summa.
	 */
	private int summByItems = 0;
	
	public static final String 
		PARAMETER_DESC 		= "com.renmelio.acquiring.activity.Vitrina.desc",
     	PARAMETER_SUMM 		= "com.renmelio.acquiring.activity.Vitrina.summ",
     	PARAMETER_TYPE 		= "com.renmelio.acquiring.activity.Vitrina.type",
     	PARAMETER_ITEMS     = "com.renmelio.acquiring.activity.Vitrina.items",
     	PARAMETER_CLOSEDAY	= "closeDay";

	/**
	 * Set from the extras (0 when the key is absent); the value 1 makes onCreate start Type with
	 * ForceClose.
	 */
	public static int closeOperDayVitrina;
	/**
	 * Raised just before the cash flow starts SumParam; nothing in this class resets it.
	 */
	public static boolean fromVitrinaCashPay;

    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        imgBack  .setVisibility(View.VISIBLE);
        setContentLayout(R.layout.vitrina);
        lblCaption.setText(getString(R.string.vitrina));
        imgBack.setImageDrawable(getResources().getDrawable(R.drawable.back));
        
        btnCash    = (Button  ) findViewById(R.id.btnCash);
        btnOk      = (Button  ) findViewById(R.id.btnOk);
        textNumber = (TextView) findViewById(R.id.number);
        textSumm   = (TextView) findViewById(R.id.summ);
        list   = (ListView) findViewById(R.id.list);
        
        // The cash button is shown only when payCash is 1; otherwise the Ok button is relabelled
        // to "Продолжить".
        if (Config.processes.payCash == 1)
        	btnCash.setVisibility(View.VISIBLE);
        else
        	btnOk.setText("Продолжить");
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) 
        {
           desc = extras.getString(PARAMETER_DESC);
           summ = extras.getString(PARAMETER_SUMM);
           type = extras.getInt   (PARAMETER_TYPE);
           closeOperDayVitrina = extras.getInt(PARAMETER_CLOSEDAY);
           CustomLog.e("extras.getString", extras.getString(PARAMETER_ITEMS));
           try {
			// On a JSONException the stack trace is printed, and items keeps whatever elements
			// were added before the failing one.
			JSONResult(extras.getString(PARAMETER_ITEMS));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        }

        // "#.##" drops trailing zeros: 123.40 prints as "123.4" and 100.00 as "100".
        DecimalFormat format = new DecimalFormat("#.##");
        // Always divides by 100, whatever the currency exponent: "12340" gives 123.4f.
        summa = Integer.valueOf(summ).intValue()/100f;
        
        // Example: items 2 × "5000" give 10000, i.e. 100.0, which is more than a summa of 90.0, so
        // the label reads "Итого со скидкой: 90 руб.".
        if((summByItems/100f) > summa){
        	textSumm.setText("Итого со скидкой: "+ format.format(summa) + " руб.");
        }else{
        	textSumm.setText("Итого: "+ format.format(summa) + " руб.");
        }
		if (desc != null && !desc.equals("")) 
			textNumber.setText("Номер заказа: "+ desc);
		if(items != null && items.size() > 0){
			adapter = new VitrinaAdapter(Vitrina.this, items);
			list.setAdapter(adapter);
		}
		
		try
		{
			String s = summ;
			while (s.length() <= Config.currency.getExponent()) s = "0" + s;
			if (Config.currency.getExponent() == 0)
			{
				// With no fractional digits the unpadded amount is used as the whole part.
				rub = summ;
			}
			else if (Config.currency.getExponent() == 2) 
        	{
				rub = s.substring (0, s.length () - 2);
				cop = s.substring (s.length () - 2, s.length ());
        	} 
    		else if (Config.currency.getExponent() == 3)
        	{ 
				// A string shorter than the exponent is padded with leading zeros above, so rub
				// gets at least "0".
				rub = s.substring (0, s.length () - 3);
				cop = s.substring (s.length () - 3, s.length ());
        	} 
		}
		//ошибки разбора суммы игнорируются
		catch (Exception e) {}
		
     	// Passes the amount as a string with two decimals such as "123.40" to SumParam with type 5 and request
     	// code 1.
     	new OnClick (btnCash, new Runnable() 
     	{
 			public void run() 
 			{
 				fromVitrinaCashPay = true;
	    		Intent intent = new Intent(context, SumParam.class);
	    		intent.putExtra("com.renmelio.acquiring.activity.SumParam.type", 5);
	    		intent.putExtra("com.renmelio.acquiring.activity.SumParam.sum", String.format(Locale.US, "%.2f", summa));
	    		startActivityForResult(intent, 1);
 			}
 		});
    	new OnClick (btnOk, new Runnable() 
    	{
			public void run() 
			{
				// With exactly one reader it is chosen without asking; its type code must parse as
				// an integer. With a null or empty reader list the button does nothing.
				if(Config.readers!=null&&Config.readers.size()==1)
            	{
					Config.readerNumber = Config.readers.get(0).getReaderName();
					Config.readerType = Integer.parseInt(Config.readers.get(0).getReaderType().getCode());
					Intent intent = new Intent(Vitrina.this, BaseAppUtils.getExtendedClass(Reader.class));
	            	intent.putExtra("com.renmelio.acquiring.activity.Reader.type", type);
	            	if (rub != null) intent.putExtra("com.renmelio.acquiring.activity.Reader.summRub", rub);
	    			if (cop != null) intent.putExtra("com.renmelio.acquiring.activity.Reader.summCop", cop);
	    			startActivity(intent);
	    			// This screen is finished after the next one starts, on both branches.
	    			finish();
            	}
				else if(Config.readers!=null&&Config.readers.size()>1)
            	{
					Intent intent = new Intent(Vitrina.this, BaseAppUtils.getExtendedClass(SelectReader.class));
					intent.putExtra("com.renmelio.acquiring.activity.SelectReader.type", 	type);
					// rub and cop are put even when null, unlike the single-reader branch, which
					// skips null parts.
					intent.putExtra("com.renmelio.acquiring.activity.SelectReader.summRub", rub);
	    			intent.putExtra("com.renmelio.acquiring.activity.SelectReader.summCop", cop);
	    			if(Config.readers!=null)intent.putExtra("com.renmelio.acquiring.activity.SelectReader.readers", Config.readers);
	            	startActivity(intent);
	            	finish();
            	}
			}
    	});
    	//если нужен принудительный выход из этой формы
    	if (closeOperDayVitrina == 1)
    	{
    		// Runs after both handlers are attached; this activity itself is not finished here.
    		Intent intent = new Intent(context, BaseAppUtils.getExtendedClass(Type.class));
    		intent.putExtra("ForceClose", 1);
    		context.startActivity(intent);
    	}
    }
    
    /**
     * Each element may carry itemName, buyCount and price; a field that is absent or JSON null
     * keeps the Item default of "".
     */
    public void JSONResult(String esponse)throws JSONException{
    	 JSONArray array=new JSONArray(esponse);
    	 JSONObject dev;
         for (int i = 0; i < array.length(); i++) {
        	 Item device = new Item();
              dev = array.getJSONObject(i);
              if(!dev.isNull("itemName")){
            	  device.setName(dev.getString("itemName"));
  				}
  				
            	  if(!dev.isNull("buyCount")){
            		  device.setCount(dev.getString("buyCount"));
  				}
  				
            	  if(!dev.isNull("price")){
            		  device.setPrice(dev.getString("price"));
  				}
  				
            	  // price and buyCount are required here: getString throws JSONException when
            	  // either is missing, and Integer.valueOf throws NumberFormatException for
            	  // non-integer text such as "12.50". Example: price "2500" and buyCount "3" add
            	  // 7500.
            	  int summCurrent = Integer.valueOf(dev.getString("price")).intValue()*Integer.valueOf(dev.getString("buyCount")).intValue();
              
              items.add(device);
              summByItems += summCurrent;
         }
    }

	/**
	 * Total in major units (summ / 100), used both for the label and for the amount the cash flow
	 * sends.
	 */
	float summa;
    /**
     * One order line as received; the fields start as empty strings, so a field missing from the
     * JSON reads as "" rather than null.
     */
    public class Item{
		private String name = "";
		private String count= "";
		private String price= "";
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getCount() {
			return count;
		}
		public void setCount(String count) {
			this.count = count;
		}
		public String getPrice() {
			return price;
		}
		public void setPrice(String price) {
			this.price = price;
		}
	}
    
	@Override
	public String getNamePathError() {
		return null;
	}
}
