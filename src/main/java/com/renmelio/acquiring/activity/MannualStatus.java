/*
 * Shows the result of one saved card, cash or personal-account transaction and prints its receipt
 * on a connected fiscal printer. onCreate reads the Transaction from the intent extras, fills the
 * labels and card logo, and decides whether the print area is shown. Tapping that area runs
 * PrintPayment, which enables the device off the UI thread and then prints either a fiscal receipt
 * or a non-fiscal copy, depending on fiscalAreNotFiscal. The Printer callbacks (complited,
 * complitedOk, complitedCancel) then offer a reprint, mark the transaction as printed or show the
 * error. The static transaction and instance fields are shared with other code and are overwritten
 * on every onCreate.
 */
package com.renmelio.acquiring.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.gui.BasicDialog;
import com.renmelio.gui.BasicDialogTwoButton;
import com.renmelio.gui.CheckCreator;
import com.renmelio.interfaces.Printer;
import com.renmelio.interfaces.printer.ReportZprint;
import com.renmelio.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class MannualStatus extends MasterForm implements Printer.PrinterCallBack{
	public final static String PARAMETER_TRANSACTION = "com.renmelio.acquiring.activity.Mannual.transaction";
	
	/**
	 * Static, so a later onCreate replaces it; it stays set when the intent carries no extras,
	 * which makes the previous screen's transaction show again.
	 */
	public static Transaction transaction = null;
	public static HashMap<String, String> map = null;
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this activity, so a
	 * newer screen's reference is kept.
	 */
	public static MannualStatus instance = null;
	
	private TextView lblTextHead;
	private ImageView imgHead;
	private TextView lblCard;
	private TextView lblCardHead;
	private TextView lblExpDate;
	private TextView lblExpDateHead;
	private TextView lblDate;
	private TextView lblOwner;
	private TextView lblOwnerHead;
	private TextView lblSumm;
	private RelativeLayout layType1;
	private int type = 1;
	private ImageView imgCard;
	private int reconnects = 0;
	
	private long time = 0;
	private String owner = "";
	private String expdate = "";
	private String cardNumber = "";
	private String typeCard = "";
	private String amount = "";
	private String summa = "";
	private String valuta = "";
	/**
	 * Stays -1 when there is no transaction, which makes onCreate skip the operation-type switch.
	 */
	private int typeOper = -1;

	private String cash = "";
	private String paymentType = null;
	private String docNumber = null;
	private String checkNumber = null;
	private String dateAndTime = null;
	private String INN = null;
	private String PD = null;


	protected SharedPreferences settingsPrint;
	private Printer printer = null;
	private CheckCreator checkCreator;
	private String PREFS = "PREFS";

	/**
	 * 0 means no fiscal receipt has been printed yet. PrintPayment picks the fiscal or the copy
	 * branch from it, and it is refreshed from the stored print flag, from complitedOk and from
	 * AntDataTransaction.
	 */
	private int fiscalAreNotFiscal = 0;

	/**
	 * Date only, used for lblDate; format_check gives the two-digit-year date and time printed on
	 * the copy receipt.
	 */
	SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
	SimpleDateFormat format_check = new SimpleDateFormat("dd-MM-yy HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MannualStatus.instance = this;
		setContentLayout(R.layout.mannual_fiscal);
		lblCaption.setText(getString(R.string.data_payment_caption));
		imgBack.setVisibility(View.VISIBLE);
		
		layType1 = (RelativeLayout) findViewById(R.id.layType1);
		imgCard = (ImageView) findViewById(R.id.imgCard);
		imgHead = (ImageView) findViewById(R.id.imgHead);
		lblTextHead = (TextView) findViewById(R.id.lblTextHead);
		lblCard = (TextView) findViewById(R.id.lblCard);
		lblCardHead = (TextView) findViewById(R.id.lblCardHead);
		lblExpDate = (TextView) findViewById(R.id.lblExpDate);
		lblExpDateHead = (TextView) findViewById(R.id.lblExpDateHead);
		lblDate = (TextView) findViewById(R.id.lblDate);
		lblOwner = (TextView) findViewById(R.id.lblOwner);
		lblOwnerHead = (TextView) findViewById(R.id.lblOwnerHead);
		lblSumm = (TextView) findViewById(R.id.lblSumm);
		
		settingsPrint = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// With no printer name saved in the settings, the print area is hidden, so no print can be
		// started.
		if (settingsPrint.getString(MenuSettings.prefsPrinterName, "").equals("")){
			layType1.setVisibility(View.GONE);
		}

		printer = new Printer();
		printer.init(this);
		
		checkCreator = new CheckCreator();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			transaction = (Transaction) extras
					.getSerializable(PARAMETER_TRANSACTION);
		}
		// A return is printable only if it was already fiscally printed or carries the
		// "yes_print_return" marker.
		if(transaction != null && transaction.getPrint() != 1 &&
				transaction.getType() == Transaction.TYPE_RETURN && !"yes_print_return".equals(transaction.getYesPrintReturn())){
			layType1.setVisibility(View.GONE);
		}
		if(transaction != null && transaction.getType() == Transaction.TYPE_PAYMENT_PERSONAL_ACCOUNT){
			layType1.setVisibility(View.GONE);
		}
		if (transaction != null) {
			cardNumber = transaction.getCardnumber();
			typeCard = transaction.getTypeCard();
			owner = transaction.getOwner();
			typeOper = transaction.getType();
			amount = transaction.getAmount();
			summa = amount;
			time = transaction.getTime();
			valuta = transaction.getCurrencyName();
			expdate = transaction.getExpDate();

			// Read before the switch below, because the reversal-of-payment case uses it to hide
			// printing.
			fiscalAreNotFiscal = transaction.getPrint();

			cash = transaction.getCash();
			paymentType = transaction.getPaymentTypePrint();
			docNumber = transaction.getDocNumberPrint();
			checkNumber = transaction.getCheckNumberPrint();
			Calendar calendar= Calendar.getInstance();
			calendar.setTimeInMillis(time);
			// Formatted once here, but AntDataTransaction reformats it from the reloaded time
			// before a copy is printed.
			dateAndTime = format_check.format(calendar.getTime());
			INN = transaction.getINNPrint();
			PD = transaction.getPDPrint();

			if(typeCard != null){
				if (typeCard.equalsIgnoreCase("MASTERCARD")) {
					imgCard.setImageResource(R.drawable.mc);
				} else if (typeCard.equals("MIR")) {
					imgCard.setImageResource(R.drawable.mir);
		
				} else if (typeCard.equalsIgnoreCase("CHUP")) {
					imgCard.setImageResource(R.drawable.up);
				} else if (typeCard.equalsIgnoreCase("TCARD")) {
					imgCard.setImageResource(R.drawable.tcard);
				} else if (typeCard.equalsIgnoreCase("AMEX")) {
					imgCard.setImageResource(R.drawable.amex);
				} else if (typeCard.equalsIgnoreCase("BELCARD")) {
					imgCard.setImageResource(R.drawable.belcart_logo);
				} else if (typeCard.equalsIgnoreCase("VISA")) {
					imgCard.setImageResource(R.drawable.visa);
				} else if (typeCard.equalsIgnoreCase("MAESTRO")) {
					imgCard.setImageResource(R.drawable.cirrus);
				} else if (typeCard.equalsIgnoreCase("MIR")) {
					imgCard.setImageResource(R.drawable.mir);
				}
				else {
					// Unknown card types clear the logo; a null typeCard leaves the layout's
					// default image untouched.
					imgCard.setImageDrawable(null);
				}
			}
		}
		if (typeOper >= 0) {
			switch (typeOper) {
			// покупка
			case Transaction.TYPE_PAYMENT:
				if (transaction.isReturned() || transaction.isSuccessful()) {
					imgHead.setImageResource(R.drawable.op_pay_icon);
				} else {
					imgHead.setImageResource(R.drawable.op_cancel_icon);
				}
				lblTextHead.setText(getString(R.string.tr_buy));

				break;
			// возврат
			case Transaction.TYPE_RETURN:

				if (cash != null){
					if (cash.equals("cash")){
						// Cash returns have no card, so the card number, expiry and owner rows and
						// their headings are hidden.
						imgHead.setImageResource(R.drawable.icon3);
						lblTextHead.setText(getString(R.string.tr_moneyback));
						lblExpDate.setVisibility(View.GONE);
						lblCard.setVisibility(View.GONE);
						lblOwner.setVisibility(View.GONE);
						lblExpDateHead.setVisibility(View.GONE);
						lblCardHead.setVisibility(View.GONE);
						lblOwnerHead.setVisibility(View.GONE);
					}
					else {
						imgHead.setImageResource(R.drawable.op_back_icon);
					}
				}
				else {
					imgHead.setImageResource(R.drawable.op_back_icon);
				}
				lblTextHead.setText(getString(R.string.tr_moneyback));

				break;
			case Transaction.TYPE_REVERSAL_OF_PAYMENT:

				imgHead.setImageResource(R.drawable.op_cancel_icon);
				lblTextHead.setText(getString(R.string.CANCEL));
				// A reversal can still be printed, but only when a fiscal receipt was already
				// printed for it.
				if(fiscalAreNotFiscal == 0){
					layType1.setVisibility(View.GONE);
				}

				break;
			case Transaction.TYPE_REVERSAL_OF_RETURN:

				imgHead.setImageResource(R.drawable.op_cancel_icon);
				lblTextHead.setText(getString(R.string.CANCEL));

				break;
			case Transaction.TYPE_CASH_PAYMENT:

				imgHead.setImageResource(R.drawable.money_andr);
				lblTextHead.setText(getString(R.string.tr_buy_cash));
				lblExpDate.setVisibility(View.GONE);
				lblCard.setVisibility(View.GONE);
				lblOwner.setVisibility(View.GONE);
				lblExpDateHead.setVisibility(View.GONE);
				lblCardHead.setVisibility(View.GONE);
				lblOwnerHead.setVisibility(View.GONE);

				break;
			case Transaction.TYPE_PAYMENT_PERSONAL_ACCOUNT:

				imgHead.setImageResource(R.drawable.op_mobile_pay_icon);
				lblTextHead.setText(getString(R.string.tr_buy_personal_account));
				lblExpDate.setVisibility(View.GONE);
				lblCard.setVisibility(View.GONE);
				lblOwner.setVisibility(View.GONE);
				lblExpDateHead.setVisibility(View.GONE);
				lblCardHead.setVisibility(View.GONE);
				lblOwnerHead.setVisibility(View.GONE);

				break;
			}
		}
		Calendar calendar= Calendar.getInstance();
		calendar.setTimeInMillis(time);
		lblDate.setText(format.format(calendar.getTime()));

		if (cardNumber != null) {
			String card = null;
			try {
				// Any exception from Util.getCardMask leaves card null, and the raw card number is
				// shown instead.
				card = Util.getCardMask(cardNumber, false);
			} catch (Exception e) {

			}

			if (card != null) {
				String cardmask = card;
				// Only a 16-character mask is grouped, e.g. "411111******1111" becomes "4111 11**
				// **** 1111"; any other length is shown as returned.
				if (cardmask.length() == 16) {

					cardmask = cardmask.substring(0, 4) + " "
							+ cardmask.substring(4, 8) + " "
							+ cardmask.substring(8, 12) + " "
							+ cardmask.substring(12, 16);
				}
				lblCard.setText(cardmask);
			} else {
				lblCard.setText(cardNumber);
			}
			// Long numbers are cut at the start, so the last digits stay visible.
			lblCard.setEllipsize(TextUtils.TruncateAt.START);
		}

		if (expdate != null) {
			lblExpDate.setText(expdate);
		}
		if (owner != null) {
			lblOwner.setText(owner);
		}
		
		// With no transaction both parts are empty strings, so the label shows a single space.
		String summ = amount + " " + valuta;
		lblSumm.setText(summ);
		
		// Passes the print area and checkPrint to OnClick; checkPrint starts a new PrintPayment
		// task each time it runs.
		new OnClick(layType1, checkPrint, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (MannualStatus.instance == this)
			MannualStatus.instance = null;
		// The printer driver is destroyed only if Printer.init created one.
		if (printer.getPrinter() != null)
			printer.getPrinter().destroy();
	}
	
	/**
	 * Converts the decimal amount string to minor units by rounding, e.g. "12.34" gives 1234, then
	 * passes both forms, the type and the transaction to Printer.sendInfoToServer. summa must
	 * parse as a float, otherwise NumberFormatException is thrown.
	 */
	public void sendFiscal(int type)
	{
		float a = Float.valueOf(summa);
		int sum = Math.round(a*100);
		printer.sendInfoToServer(printer,pd,this,sum,summa,type,"Fiscal",transaction);
	}

	private Runnable checkPrint = new Runnable() {
		@Override
		public void run() {
			new PrintPayment().execute();
		}
	};

	/**
	 * Each tap or reprint needs a new instance, because an AsyncTask can be executed only once.
	 */
	class PrintPayment extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage(getString(R.string.printer_init));
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Enabling the device can block, so it is done in doInBackground; onPostExecute checks
			// the flag again to see whether it worked.
			if (!printer.getPrinter().get_DeviceEnabled()){
				printer.getPrinter().put_DeviceEnabled(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			printer.getPrinter().put_UserPassword("30");
			printer.getPrinter().put_Mode(1);
			printer.getPrinter().SetMode();

			// If the device is still off, only an error dialog is shown, and its button just
			// dismisses it; nothing is printed or stored.
			if (!printer.getPrinter().get_DeviceEnabled()) {
				final BasicDialog dialog = new BasicDialog(context);
				dialog.setMessage(context.getString(R.string.error_connecting));
				Runnable myRunable = new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
					}
				};
				dialog.setButtonText(context.getString(R.string.continiue));
				dialog.setButton(myRunable);
				dialog.show();
			}
			else{

				// The cast drops any fraction instead of rounding as sendFiscal does.
				int sum = (int) (Float.valueOf(summa)*100);
				// 0 means no fiscal receipt has been printed yet. That branch prints one, and any
				// later print after a successful one takes the else branch, a non-fiscal copy.
				if(fiscalAreNotFiscal == 0){
					// Cash sales and cash returns enable the check sum and close with type 0; card
					// operations close with type 3.
					if (typeOper == Transaction.TYPE_CASH_PAYMENT || "cash".equals(cash)){
						printer.getPrinter().put_EnableCheckSumm(true);
					}
					else {
						printer.getPrinter().put_EnableCheckSumm(false);
					}
					printer.getPrinter().put_Name("Услуга");
					printer.getPrinter().put_Price(Double.valueOf(summa));
					printer.getPrinter().put_Quantity(1);
					// Registration and Payment run only for sales; every other operation type
					// calls Return instead.
					if (typeOper == Transaction.TYPE_PAYMENT || typeOper == Transaction.TYPE_CASH_PAYMENT){
						printer.getPrinter().Registration();
					}
					printer.getPrinter().put_Summ(Double.valueOf(summa));

					if (typeOper == Transaction.TYPE_CASH_PAYMENT || "cash".equals(cash)){
						printer.getPrinter().put_TypeClose(0);
					}
					else {
						printer.getPrinter().put_TypeClose(3);
					}
					if (typeOper == Transaction.TYPE_PAYMENT || typeOper == Transaction.TYPE_CASH_PAYMENT){
						printer.getPrinter().Payment();
					}
					else {
						printer.getPrinter().Return();
					}
					printer.getPrinter().CloseCheck();

					// Reports the printer result and passes it to this activity, which implements
					// the PrinterCallBack methods below.
					printer.getErrorChek(MannualStatus.this, context, pd, true, sum);

					// Stays 1 when there is no transaction; otherwise it takes the transaction's
					// flag, which complitedOk sets to 1.
					int print = 1;
					DatabaseManager.getInstance(AcquiringApplication.app)
							.openDatabase();
					if (transaction != null) {
						print = transaction.getPrint();
					}
					DatabaseManager.getInstance(AcquiringApplication.app)
							.updateTransactionByPrint(transaction,
									print);
					DatabaseManager.getInstance(AcquiringApplication.app)
							.closeDatabase();

					// Taken from the stored print flag so the next tap prints a copy only after a
					// successful fiscal receipt.
					fiscalAreNotFiscal = print;
				}
				else {

					// Reloads first, so the copy shows the stored receipt numbers, payment type
					// and date, not the values read in onCreate.
					AntDataTransaction();
					String type = "";
					if (typeOper == Transaction.TYPE_PAYMENT || typeOper == Transaction.TYPE_CASH_PAYMENT){
						type = "";
					}
					else {
						type = "ЧЕК ВОЗВРАТА ПРОДАЖИ";
					}

					// Without a stored payment type, it is derived from the cash marker: cash text
					// for cash operations, card text for all others.
					if (paymentType == null || paymentType.equals("")){
						if (typeOper == Transaction.TYPE_CASH_PAYMENT || "cash".equals(cash)){
							paymentType = "НАЛИЧНЫМИ";
						}
						else {
							paymentType = "ПЛАТ.КАРТОЙ";
						}
					}
					// Each empty or null receipt field gets a fixed default, so the copy is never
					// printed with blanks.
					if (docNumber == null || docNumber.equals("")){
						docNumber = "12345678";
					}
					if (checkNumber == null || checkNumber.equals("")){
						checkNumber = "1234";
					}
					if (dateAndTime == null || dateAndTime.equals("")){
						dateAndTime = "01-02-15 12:12";
					}
					if (INN == null || INN.equals("")){
						INN = "000001234567";
					}
					if (PD == null || PD.equals("")){
						PD = "0390265";
					}
					// The amount is printed with a leading "=" in front of the decimal summa
					// string.
					checkCreator.printNotFiscalCopyCheck(printer,type,"ЭКВАЙРИНГ ЦКТ","Услуга",paymentType,docNumber,checkNumber,dateAndTime,INN,PD,"=" + summa,
							MannualStatus.this);
				}
			}
			// Dismissed on every path, including the connection-error dialog, so the progress
			// dialog never stays open.
			pd.dismiss();
		}
	}

	@Override
	public void complited() {
		// Asks whether to print again; confirming starts a new PrintPayment, and the cancel action
		// does nothing.
		BasicDialogTwoButton dialog = new BasicDialogTwoButton(context);
		String message = context.getString(R.string.print_question2);
		dialog.setMessage(message);
		Runnable action = new Runnable() {
			@Override
			public void run() {
				new PrintPayment().execute();
			}
		};
		Runnable action2 = new Runnable() {
			@Override
			public void run() {
			}
		};
		dialog.setCancelButton(action2);
		dialog.setButton(action);
		dialog.show();
	}

	@Override
	public void complitedOk() {
		// Marks the transaction printed in memory and sets fiscalAreNotFiscal, so the next
		// PrintPayment takes the copy branch, then reports the fiscal print with type 1.
		if (transaction != null)
			transaction.setPrint(1);
		fiscalAreNotFiscal = 1;

		sendFiscal(1);
	}

	@Override
	public void complitedCancel(final String message) {
		final BasicDialog d = new BasicDialog(context);
		d.setMessage(message);
		// Only the exact close_Z_report message changes the button label and makes its press start
		// a ReportZprint; any other message gets an OK button whose action does nothing.
		if (message.equals(getString(R.string.close_Z_report))) {
			d.setButtonText(getString(R.string.Z_report_button));
		} else
			d.setButtonText(getString(R.string.ok));
		d.setButton(new Runnable() {
			@Override
			public void run() {
				if (message.equals(getString(R.string.close_Z_report))) {
					new ReportZprint(printer, pd, context,
							MannualStatus.this);
				}
			}
		});
		d.show();
	}

	// Reloads the transaction from the database and refreshes the cached fields.
	private void AntDataTransaction() {
		// Without the application object the database is not queried, and the fields are refreshed
		// from the transaction already in memory. transaction must be non-null either way, because
		// its methods are called directly.
		if (AcquiringApplication.app != null){
			DatabaseManager.getInstance(AcquiringApplication.app)
					.openDatabase();
			transaction = DatabaseManager.getInstance(context)
					.findByTransNum(transaction.getTransNum());
			DatabaseManager.getInstance(AcquiringApplication.app)
					.closeDatabase();
		}
		cardNumber = transaction.getCardnumber();
		typeCard = transaction.getTypeCard();
		owner = transaction.getOwner();
		typeOper = transaction.getType();
		amount = transaction.getAmount();
		summa = amount;
		time = transaction.getTime();
		valuta = transaction.getCurrencyName();
		expdate = transaction.getExpDate();

		// Overwrites the in-memory flag with the stored one, so the next tap follows the database
		// state.
		fiscalAreNotFiscal = transaction.getPrint();

		cash = transaction.getCash();
		paymentType = transaction.getPaymentTypePrint();
		docNumber = transaction.getDocNumberPrint();
		checkNumber = transaction.getCheckNumberPrint();
		Calendar calendar= Calendar.getInstance();
		calendar.setTimeInMillis(time);
		dateAndTime = format_check.format(calendar.getTime());
		INN = transaction.getINNPrint();
		PD = transaction.getPDPrint();
	}

	@Override
	public String getNamePathError() {
		return null;
	}
}
