/*
 * Closes the operating day with the server in one blocking exchange and reports the day's totals.
 * The constructor shows the progress dialog, sends the reconciliation-finish request through
 * doSyncRequest, prolongs the session and hands the result codes to Config.managerVitrina. On
 * ResultCode "00" it advances the OperDay counter, resets TransNum, totals the stored transactions
 * with countDayOperations and countDayBalance, clears them and shows a ReconcilationDialog. Any
 * other code shows an error whose button runs startMain. Both counters read the whole transaction
 * table, so they must run before clearTransactions.
 */
package com.renmelio.acquiring.handler;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Mainmenu;
import com.renmelio.acquiring.activity.Type;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.acquiring.handler.messageManager.CreateMessage;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.gui.ReconcilationDialog;
import com.renmelio.util.Util;

import java.util.ArrayList;

public class FinalizeSyncHandler extends InternetReader {
	private CustomProgressDialog pd = null;
	private SharedPreferences settings = null;
	/**
	 * Copied from the parsed reply and passed to confirmPreferences twice: first alone for every
	 * outcome, then again with the day totals on success.
	 */
	private String resultCode;
	private String resultStr;
	private String hostResultCode;
	private String hostResultStr;

	public FinalizeSyncHandler(Type context, CustomProgressDialog pd,
			String session_id, String termIdString, String auxString,
			String manufString, String model, String serNum) {
		super(context);
		this.pd = pd;
		settings = context.getSharedPreferences("PREFS", 0);
		try {
			// The dialog is shown only if it is not already visible, and any exception from
			// showing it is ignored so the request still goes out.
			if (this.pd != null && !this.pd.isShowing())
				this.pd.show();
		} catch (Exception e) {
		}

		String reqXml = XmlManager.reconFinish(session_id, termIdString,
				auxString, manufString, model, serNum);

		// The reply is parsed at once under the "Reconciliation" tag, so the constructor finishes
		// the whole exchange before returning, while dialogs are posted with runOnUiThread.
		String result = doSyncRequest(reqXml, context.getServerUrl());
		final ContentValues cv = XmlManager.parseXml(result,
				"Reconciliation");
		prolongSession(getSessionTimeout(cv));
		
		SharedPreferences.Editor ed = settings.edit();
		ed.commit();
		
		resultCode = cv.getAsString("ResultCode");
		resultStr = cv.getAsString("ResultStr");
		hostResultCode = cv.getAsString("HostResultCode");
		hostResultStr = cv.getAsString("HostResultStr");
		
		Config.managerVitrina.confirmPreferences(context, resultCode, resultStr, hostResultCode, hostResultStr, false);

		if (cv.getAsString("ResultCode").equals("00")) {
			// OperDay defaults to 1 when unset, so the first successful close stores 2, and
			// TransNum restarts at 1 for the new day.
			int opernum = settings.getInt("OperDay", 1);
			opernum++;

			ed.putInt("OperDay", opernum);
			ed.putInt("TransNum", 1);
			ed.commit();

			String confMessage = context.getString(R.string.type_opday_complete) + "\n"
					+ context.getString(R.string.info_payment) + countDayBalance(Transaction.TYPE_PAYMENT) + " " +Config.currency.getName()+"\n"
					+ context.getString(R.string.info_cancel) + countDayBalance(Transaction.TYPE_REVERSAL_OF_PAYMENT) + " "+Config.currency.getName()+"\n";
			if(BaseAppUtils.getStringValue("reconsitationShowMoneyback").equals("true"))
				confMessage += context.getString(R.string.info_moneyback) + countDayBalance(Transaction.TYPE_RETURN) + " "+Config.currency.getName()+"\n";
			
			// Each of these calls opens the database, reads every transaction and closes it again,
			// so the six calls here make six full reads.
			String paymentOperations = countDayOperations(Transaction.TYPE_PAYMENT);
			String paymentOpersSumm = countDayBalance(Transaction.TYPE_PAYMENT) +" "+Config.currency.getName();
			
			String canselOpers = countDayOperations(Transaction.TYPE_REVERSAL_OF_PAYMENT);
			String canselOpersSumm = countDayBalance(Transaction.TYPE_REVERSAL_OF_PAYMENT) +" "+Config.currency.getName();
			
			String refundOpers = countDayOperations(Transaction.TYPE_RETURN);
			String refundOpersSumm = countDayBalance(Transaction.TYPE_RETURN) + " "+Config.currency.getName();
			
			// Second report, now carrying the payment, refund and reversal sums and counts
			// computed above.
			Config.managerVitrina.confirmPreferences(context, resultCode, resultStr, hostResultCode, hostResultStr, paymentOpersSumm, refundOpersSumm, canselOpersSumm, paymentOperations, refundOpers, canselOpers);
		
			((Type) context).clearTransactions();
			// The totals above read the stored transactions, so they are all taken before
			// clearTransactions is called.
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (pd != null)
						pd.dismiss();
					final ReconcilationDialog dialog = new ReconcilationDialog(
							context);
					// With flagBack set the button finishes the activity; otherwise it only closes
					// the dialog and the user stays on the current screen.
					dialog.setButton(new Runnable() {

						@Override
						public void run() {
							if (((Type) context).flagBack)
								context.finish();
							else
								dialog.dismiss();
						}
					});

					dialog.setPayCount(context.getString(R.string.info_payment)+paymentOperations);
					dialog.setPaySumm(context.getString(R.string.info_payment_summ) +paymentOpersSumm);
					dialog.setCancelCount(context.getString(R.string.info_cancel)+canselOpers);
					dialog.setCancelSumm(context.getString(R.string.info_cancel_summ)+ canselOpersSumm);
					dialog.setRefundCount(context.getString(R.string.info_moneyback)+refundOpers);
					dialog.setRedundSumm(context.getString(R.string.info_moneyback_summ)+refundOpersSumm);
					dialog.show();

				}
			});

		} else {
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Message is error code, error text and any host error from CreateMessage, and
					// its button runs startMain.
					showBasicError(context, context
							.getString(R.string.error_code)
							+ cv.getAsString("ResultCode")
							+ context.getString(R.string.error_message)
							+ cv.getAsString("ResultStr")
							+ CreateMessage.getHostError(cv, context),startMain);

				}
			});
		}
		try {
			// Runs for both outcomes; a null pd throws here and the exception is swallowed.
			pd.dismiss();
		} catch (Exception e) {
		}
	}
	/**
	 * With flagBack set, opens Mainmenu before finishing the current activity; otherwise it only
	 * finishes.
	 */
	private Runnable startMain=new Runnable() {
		@Override
		public void run() {
			if(((Type)context).flagBack){
				Intent intent=new Intent(context,Mainmenu.class);
				context.startActivity(intent);
				context.finish();
			}else context.finish();
		}
	};
	/**
	 * Returns as a decimal string the number of successful transactions of the given type. For
	 * TYPE_PAYMENT, cash payments are counted too, so two successful card payments and one
	 * successful cash payment give "3".
	 */
	public String countDayOperations(int type){
		ArrayList<Transaction> trnsacArray;
		if (AcquiringApplication.app != null) {
			DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
			trnsacArray = DatabaseManager.getInstance(AcquiringApplication.app).getAllTransactions();
			DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
		} else {
			trnsacArray = null;
		}
		int operatinsNum=0;
		for (Transaction transaction : trnsacArray) {
			int trnsType=transaction.getType();
			// type 5 is counted together with type 1
			if(trnsType == type || (trnsType == Transaction.TYPE_CASH_PAYMENT && type == Transaction.TYPE_PAYMENT)){
				if(transaction.isSuccessful())operatinsNum++;
			}
		}
		return Integer.toString(operatinsNum);
	}
	
	/**
	 * Sums the amounts of successful transactions of the given type, with cash payments counted as
	 * payments, and returns them as text in the currency's exponent. Whole and fractional digits
	 * are summed separately and then combined. E.g. with exponent 2, "12.50" and "0.75" give whole
	 * 12 and fractions 50 + 75 = 125, so 1 is carried and "13.25" (via Util.addZeroCop) is
	 * returned.
	 */
	public String countDayBalance(int trType) {
		ArrayList<Transaction> trnsacArray;
		if (AcquiringApplication.app != null) {
			DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
			trnsacArray = DatabaseManager.getInstance(AcquiringApplication.app).getAllTransactions();
			DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
		} else {
			trnsacArray = null;
		}
		
		int exp_cur = Config.currency.getExponent();
		int carriedUnits = 0;
		int fractionTotal = 0;
		int wholeTotal = 0;
		for (Transaction transaction : trnsacArray) {

			// Separators are removed so the split below depends only on digit position, e.g.
			// "12.50" becomes "1250"; this relies on the amount having exactly exp_cur fractional
			// digits.
			String amount = transaction.getAmount().replace(".", "").replace(",","");
			// integer part: everything except the last exp_cur digits
			String wholeDigits;
			if (exp_cur > 0) {
				wholeDigits = null;
				try {
					// An amount shorter than exp_cur makes substring throw, leaving wholeDigits null, so
					// its integer part counts as 0.
					wholeDigits = amount.substring(0, amount.length() - exp_cur);
				} catch (Exception ex) {
				}
			} else {
				wholeDigits = amount;
			}
			int wholePart;
			if (wholeDigits != null) {
				if (wholeDigits.equals(""))
					wholeDigits = "0";
				// Integer.parseInt throws NumberFormatException on any non-digit left in the
				// string, and that exception leaves the method.
				wholePart = Integer.parseInt(wholeDigits);
			} else
				wholePart = 0;

			// fractional part: the last exp_cur digits
			String fractionDigits;
			if (exp_cur > 0) {
				try {
					// E.g. "1250" with exponent 2 gives fraction "50" and, above, whole "12".
					fractionDigits = amount.substring(amount.length() - exp_cur, amount.length());
				} catch (Exception ex) {
					fractionDigits = null;
				}
			} else {
				fractionDigits = null;
			}
			int fractionPart;
			if (fractionDigits != null) {
				if (fractionDigits.equals(""))
					fractionDigits = "0";
				fractionPart = Integer.parseInt(fractionDigits);
			} else
				fractionPart = 0;
			// Both parts are parsed for every transaction, but they are added only for successful
			// ones of the requested type.
			int transType=transaction.getType();
			if (transType == trType || (transType == Transaction.TYPE_CASH_PAYMENT && trType == Transaction.TYPE_PAYMENT)) {
				if (transaction.isSuccessful()) {
					wholeTotal += wholePart;
					fractionTotal += fractionPart;
				}
			}
		}

		int fractionRemainder;
		// The fraction total is carried into the integer part only for exponents 2 and 3. For any
		// other exponent carriedUnits stays 0 and the raw fraction total is kept.
		if (fractionTotal > 0) {
			if (exp_cur == 2) {
				// Integer division keeps whole units only: a fraction total of 125 carries 1 and
				// leaves 25.
				carriedUnits = (int) Math.floor(fractionTotal / 100);
				fractionRemainder = fractionTotal % 100;
			} else if (exp_cur == 3) {
				carriedUnits = (int) Math.floor(fractionTotal / 1000);
				fractionRemainder = fractionTotal % 1000;
			} else {
				fractionRemainder = 0;
			}
			// carriedUnits of 0 means the fraction total is below one unit, e.g. 5 + 10 = 15, giving "0."
			// plus the padded 15.
			if (carriedUnits > 0) {
				wholeTotal += carriedUnits;
			} else {
				fractionRemainder = fractionTotal;
			}

		} else {
			fractionRemainder = fractionTotal;
		}
		// A remainder of exactly 0, e.g. 50 + 50 = 100 carried as one unit, returns the integer
		// total alone, such as "13" with no decimal point.
		return fractionRemainder > 0 ? wholeTotal + "." + Util.addZeroCop(Integer.toString(fractionRemainder))
				: "" + wholeTotal;
	}

}
