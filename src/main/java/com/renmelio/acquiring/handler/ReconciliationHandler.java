/*
 * Runs one reconciliation exchange with the server, sending the request as soon as the handler is
 * constructed and then reacting to the reply. A session timeout shows an error whose button opens
 * the login screen. Network errors resend the same body until Config.maxReconnect is reached. A
 * "00" reply totals the day's successful stored transactions, reports them, clears them, advances
 * the operating day and shows a summary dialog. A "19" reply re-sends details of the listed
 * transactions before finalizing, and any other code shows an error that leads to startMain.
 */
package com.renmelio.acquiring.handler;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Mainmenu;
import com.renmelio.acquiring.activity.Type;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.acquiring.handler.messageManager.CreateMessage;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.gui.ReconcilationDialog;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.Util;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ReconciliationHandler extends InternetReader{
	private CustomProgressDialog pd=null;
	private SharedPreferences settings=null;

/**
 * Copied from the parsed reply in requestFinished and passed to both confirmPreferences calls
 * there.
 */
private String resultCode,resultStr,hostResultCode,hostResultStr;
	public ReconciliationHandler(Type context,CustomProgressDialog pd,String msgnum,String Session,String imei,String oplogin,String operday,String transnum,String tramounttime) {
		super(context);
		this.pd=pd;
		this.msgNum=msgnum;
		this.Session=Session;
		this.IMEI=imei;
		this.OpLogin=oplogin;
		this.OperDay=operday;
		this.TransNum=transnum;
		this.tramounttime=tramounttime;
		settings=context.getSharedPreferences("PREFS",0);
		if(pd!=null) pd.show();
		// Constructing the handler starts the request, so the progress dialog must be shown before
		// the call; the parameters are also kept in fields for sendDetail.
		doAsyncRequest(XmlManager.reconciliationPerm(msgnum,Session,imei,oplogin,operday,transnum,tramounttime), context.getServerUrl());
	}
	
	@Override
	public void isSessionTimeout() {
		super.isSessionTimeout();
		try{pd.dismiss();}catch(Exception ex){}
		InternetReader.showBasicError(context,context.getString(R.string.error_code)+"31"+context.getString(R.string.error_message)+context.getString(R.string.unknown_session), showLogin);
	}
	
	/**
	 * Opens the login activity with entrance set to false under request code 1, then sets the
	 * inherited flag.
	 */
	private Runnable showLogin=new Runnable(){public void run(){Intent intent=new Intent(context,BaseAppUtils.getExtendedClass(Login.class));intent.putExtra("entrance", false);context.startActivityForResult(intent,1);flag=true;}};
	@Override
	public void onNetworkError(IOException e) {
		super.onNetworkError(e);
		CustomLog.d("ekv_net", "network error occured");
		// reconnects counts retries of the saved reqbody; with maxReconnect 3 the fourth failure
		// gives up, bumps the message number and resets the counter to zero on the UI thread.
		if(reconnects<Config.maxReconnect){
			reconnects++;
			doAsyncRequest(reqbody,context.getServerUrl());
			context.runOnUiThread(new Runnable(){public void run(){if(pd!=null) pd.setMessage(context.getString(R.string.reconc_title)+context.getString(R.string.repeat_message)+reconnects);}});
		}else{
			Login.incMsgNum();
			context.runOnUiThread(new Runnable(){public void run(){
					try{pd.dismiss();}catch(Exception ex){}
					InternetReader.showBasicError(context, context.getString(R.string.error22));
					reconnects=0;}});
		}
	}
	
	private Runnable startMain=new Runnable(){public void run() 
	{ 
		// flagBack decides whether to return to the main menu or finish with result code 103 for
		// the calling activity.
		if(((Type)context).flagBack){
		Intent i=new Intent(context,Mainmenu.class); 
		context.startActivity(i); 
		context.finish();} else{context.setResult(103);
		context.finish();}
	}};
	
	@Override
	public void requestFinished(String response) {
		super.requestFinished(response);
		
		ContentValues cv=XmlManager.parseXml(response, "Reconciliation");
		// The session is prolonged from the reply's timeout before the result code is examined, so
		// even error replies extend it.
		prolongSession(getSessionTimeout(cv));
		
		 resultCode=cv.getAsString("ResultCode"); resultStr=cv.getAsString("ResultStr"); hostResultCode=cv.getAsString("HostResultCode"); hostResultStr=cv.getAsString("HostResultStr");
		// This first report runs for every reply; the success branch reports again with the day
		// totals.
		Config.managerVitrina.confirmPreferences(context, resultCode, resultStr, hostResultCode, hostResultStr, false);
		if(cv.getAsString("ResultCode").equals("00")){
			try{pd.dismiss();}catch(Exception ex){}
			String s=context.getString(R.string.type_opday_complete)+"\n"+context.getString(R.string.info_payment)+countDayBalance(Transaction.TYPE_PAYMENT)+" "+Config.currency.getName()+"\n"+context.getString(R.string.info_cancel)+
					countDayBalance(Transaction.TYPE_REVERSAL_OF_PAYMENT)+" "+Config.currency.getName()+"\n";
			if(BaseAppUtils.getStringValue("reconsitationShowMoneyback").equals("true"))
				s=s+ context.getString(R.string.info_moneyback)+countDayBalance(Transaction.TYPE_RETURN)+" "+Config.currency.getName()+"\n";
			
			// Declared final so the dialog runnable can read them; each count and sum call reloads
			// all transactions from the database.
			final String payCount=countDayOperations(Transaction.TYPE_PAYMENT);
			final String paySumm=countDayBalance(Transaction.TYPE_PAYMENT)+" "+Config.currency.getName();
			final String cancelCount=countDayOperations(Transaction.TYPE_REVERSAL_OF_PAYMENT);
			final String cancelSumm=countDayBalance(Transaction.TYPE_REVERSAL_OF_PAYMENT)+" "+Config.currency.getName();
			final String redCount=countDayOperations(Transaction.TYPE_RETURN);
			final String redSumm=countDayBalance(Transaction.TYPE_RETURN)+" "+Config.currency.getName();
			Config.managerVitrina.confirmPreferences(context, resultCode, resultStr, hostResultCode, hostResultStr, paySumm, redSumm, cancelSumm, payCount, redCount, cancelCount);
			((Type)context).clearTransactions();
		
			// OperDay is incremented, so a missing value becomes 2 because of the default 1, and
			// TransNum restarts at 1; commit writes synchronously before the dialog appears.
			SharedPreferences.Editor editor=settings.edit();
			editor.putInt("OperDay", settings.getInt("OperDay",1)+1);
			editor.putInt("TransNum", 1);
			editor.commit();
			((Type)context).clearTransactions();
			context.runOnUiThread(new Runnable(){public void run() {			
				final ReconcilationDialog dialog=new ReconcilationDialog(context);
				// With flagBack the button closes the whole activity; otherwise it only dismisses
				// the dialog.
				dialog.setButton(new Runnable(){public void run() {
					if(((Type)context).flagBack)context.finish(); else
					dialog.dismiss();
				}});
				dialog.setPayCount(context.getString(R.string.info_payment)+payCount);
				dialog.setPaySumm(context.getString(R.string.info_payment_summ)+paySumm);
				dialog.setCancelCount(context.getString(R.string.info_cancel)+cancelCount);
				dialog.setCancelSumm(context.getString(R.string.info_cancel_summ)+cancelSumm);
				dialog.setRefundCount(context.getString(R.string.info_moneyback)+redCount);
				dialog.setRedundSumm(context.getString(R.string.info_moneyback_summ)+redSumm);
				dialog.show();}});
		}else
			if(cv.getAsString("ResultCode").equals("19")){
		String tr=cv.getAsString("Trans");
			CustomLog.d("ekv_net", "transLog "+tr);
		// Trans is split on "}}" and each piece is looked up as a transaction number; a value of
		// two characters or fewer skips straight to finalization.
		if(tr!=null && tr.length()>2){sendDetail(tr.split("\\}\\}"));
		}else
		new FinalizeSyncHandler((Type)context,pd,Login.getMsgNum(),ImeiHolder.getImei(),Login.OpLogin,Login.Session,Integer.toString(settings.getInt("OperDay",0)),Integer.toString(settings.getInt("TransNum", 1)));
			}
			else{context.runOnUiThread(new Runnable(){public void run() {InternetReader.showBasicError(context, context.getString(R.string.error_code)+cv.getAsString("ResultCode")+
					context.getString(R.string.error_message)+cv.getAsString("ResultStr")+ CreateMessage.getHostError(cv, context),startMain);}});}
	}

/**
 * Starts one DetailSyncHandler for each item that matches a stored transaction and skips the rest.
 * The FinalizeSyncHandler at the end is created once per call, even when nothing matched.
 */
public void sendDetail(String items[])
{
	
	SharedPreferences sp=context.getSharedPreferences(Login.PREFS,0);
	for(String x:items)
	{
		
		Transaction t=findTr(x);
		if(t!=null)
		{
			CustomLog.d("ekv_net","tr num not null trnum is "+x);
			String tramounttime=Login.getTramounttime();
			String coordinates="";
			// Cached application coordinates win, written as "longitude latitude"; otherwise the
			// last known GPS fix is used when GPS is enabled, else the network fix, and "unknown"
			// when there is none.
			if(AcquiringApplication.latitude!=null)
			{
			
				coordinates=AcquiringApplication.longitude+" "+AcquiringApplication.latitude;
			}else
			{
				LocationManager locationManager;
				locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				if (locationManager != null) {
	    			boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    			String provider=locationManager.NETWORK_PROVIDER;
	    			if(gps_enabled){provider=locationManager.GPS_PROVIDER;}
	    			Location l=locationManager.getLastKnownLocation(provider);
	    			if(l!=null)
	    			{
	    				// Six decimals are used; a locale whose decimal separator is a comma is
	    				// normalised to dots further down.
	    				DecimalFormat latLongFormat=new DecimalFormat("0.000000");
	        			coordinates=latLongFormat.format(l.getLongitude())+" "+latLongFormat.format(l.getLatitude());
	        		
	    			}else coordinates="unknown";
				}
			}
			String OperDay=Integer.toString(sp.getInt("OperDay", 0));
			String TransNum=Integer.toString(sp.getInt("TransNum", 0));
			String CardNumber=t.getCardnumber();
			String TranMode=t.getOperDayNum();
			String Tranid=t.getTransNum();
			// The decimal point is dropped, so "12.50" is sent as "1250".
			String amount=t.getAmount().replace(".", "");
			String email=t.getSignEmail();
			coordinates=coordinates.replace(",",".");
			// LastSuccess is the server's last transaction number as saved by the registration
			// handler.
			String attempts=Integer.toString(sp.getInt("LastSuccess",0));
			String TrackData=t.getTrackData();
			String phone=t.getSignPhone();
			new DetailSyncHandler((Type)context,pd,Login.getMsgNum(),IMEI,OpLogin,Session,OperDay,TransNum,CardNumber,"",TranMode,Tranid,amount,"",email,tramounttime,coordinates,attempts,TrackData,"",phone,t.getSignPath());
		}
	}
	new FinalizeSyncHandler((Type)context,pd,Login.getMsgNum(),ImeiHolder.getImei(),Login.OpLogin,Login.Session,Integer.toString(sp.getInt("OperDay",0)),Integer.toString(sp.getInt("TransNum", 1)));
}
	
	private String Session,IMEI,OpLogin,OperDay,TransNum,tramounttime;
	private String msgNum;
	/**
	 * Counts successful transactions of the given type, with cash payments counted as payments.
	 */
	public String countDayOperations(int type) {
		int count = 0;
		ArrayList<Transaction> n = null;
		if (AcquiringApplication.app != null) {
			DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
			n = DatabaseManager.getInstance(AcquiringApplication.app).getAllTransactions();
			DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
		}
		for (Transaction x : n) {
			if (x.getType() == type || (x.getType() == Transaction.TYPE_CASH_PAYMENT && type == Transaction.TYPE_PAYMENT)) {
				if(x.isSuccessful()) count++;
			}
		}
		return Integer.toString(count);
	}

	/**
	 * Sums successful amounts of the given type by splitting each amount into a whole part and a
	 * minor part using the currency exponent. With exponent 2, "12.50" and "3.75" give whole 15
	 * and minor 125, which carries to 16 and 25, returned as "16.25". If an amount string is
	 * shorter than the exponent, that part counts as zero.
	 */
	public String countDayBalance(int type) {
		int p = 0;
		ArrayList<Transaction> n = null;
		if (AcquiringApplication.app != null) {
			DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
			n = DatabaseManager.getInstance(AcquiringApplication.app).getAllTransactions();
			DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
		}
		int exp = Config.currency.getExponent();
		int hi = 0;
		int lo = 0;

		for (Transaction x : n) {
			// Both separators are stripped so the last exp digits are the minor units.
			String a = x.getAmount().replace(".", "").replace(",", "");
			String Hi;
			try {
				Hi = exp > 0 ? a.substring(0, a.length() - exp) : a;
			} catch (Exception ex) {
				Hi = null;
			}
			int Hip = Hi != null ? Integer.parseInt(Hi) : 0;
			String Lo;
			try {
				Lo = exp > 0 ? a.substring(a.length() - exp, a.length()) : null;
			} catch (Exception ex) {
				Lo = null;
			}
			int Lop = Lo != null ? Integer.parseInt(Lo) : 0;
			if (x.getType() == type || (x.getType() == Transaction.TYPE_CASH_PAYMENT && type == Transaction.TYPE_PAYMENT)) {
				if(x.isSuccessful()){hi+=Hip;
				lo+=Lop;}
			}
			
		}
		// carry whole units out of the summed minor units
		if (lo > 0) {
			// A carry is done only for exponents 2 and 3; any other exponent leaves the summed
			// minor units as they are.
			hi += exp == 2 ? (int) Math.floor(lo / 100) : exp == 3 ? (int) Math.floor(lo / 1000) : 0;
			lo = exp == 2 ? lo % 100 : exp == 3 ? lo % 1000 : lo;
		}
		// With no leftover minor units only the whole part is returned, for example "16".
		return lo > 0 ? hi + "." + Util.addZeroCop(Integer.toString(lo)) : ""+hi;
	}

	/**
	 * Linear scan returning the first stored transaction whose number equals the argument, or null
	 * when none matches.
	 */
	public Transaction findTr(String transNum) {
		ArrayList<Transaction> n = null;
		if (AcquiringApplication.app != null) {
			DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
			n = DatabaseManager.getInstance(AcquiringApplication.app).getAllTransactions();
			DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
		}
		
		for (Transaction x : n) {
			CustomLog.d("ekv_net", "transnum "+x.getTransNum());
			CustomLog.d("ekv_net", "items "+transNum);
			if(x.getTransNum().equals(transNum))return x;
		}
		return null;
	}
}
