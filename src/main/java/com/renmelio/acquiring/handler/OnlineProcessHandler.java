/*
 * Sends one card payment request to the server and handles its outcome for the card-reading
 * screen. The constructor saves a pending Transaction, advances the stored TransNum, publishes the
 * transaction through static fields of Mannual and fires the request right away. The server's
 * answer then arrives through one of the inherited callbacks, which this class overrides.
 * requestFinished parses the "Payment" reply, then finalises or deletes the transaction, passes
 * the result to the card controller and shows errors. onNetworkError retries through WaitAndRun
 * until Config.maxReconnect is reached and then sends an auto-reversal, while isSessionTimeout
 * deletes the transaction and opens Login.
 */
package com.renmelio.acquiring.handler;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Mannual;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.activity.Sign;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.acquiring.enums.AutoReversalType;
import com.renmelio.acquiring.handler.messageManager.CreateMessage;
import com.renmelio.acquiring.vitrina.ManagerVitrina;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.interfaces.ControllerEmvRed;
import com.renmelio.interfaces.ControllerPrototype;
import com.renmelio.interfaces.ControllerQpos;
import com.renmelio.interfaces.ControllerWisePad;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.CardMethodUtil;
import com.renmelio.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class OnlineProcessHandler extends InternetReader {

	/**
	 * Progress dialog shown by the caller. Every outcome dismisses it inside a try block, so an
	 * exception from dismiss is ignored.
	 */
	private CustomProgressDialog pd = null;
	/**
	 * Amount as passed, decimal point kept; the transaction row stores this form, while the
	 * request gets a copy without dots.
	 */
	private String summ;
	/**
	 * Card number exactly as passed, without the 'x' to '*' replacement the constructor applies to
	 * its parameter; the auto-reversal data uses this value.
	 */
	private String cardNumber;

	private String owner;
    /**
     * Stays empty when the constructor's map has no "TypeCard" entry, so the transaction then gets
     * "" rather than null.
     */
    private String typeCard="";
	private String expDate;
	private String ksn;
	private String trackLen;
	private SharedPreferences settings = null;
	/**
	 * Row created in the constructor; requestFinished marks it successful on approval and deletes
	 * it on decline, while showLogin deletes it on session timeout.
	 */
	private Transaction transaction = null;
	private ControllerPrototype controllerPrototype;

	/**
	 * Runs after the session-timeout error: it drops the pending transaction from the database,
	 * opens Login with entrance false and request code 1, and sets the inherited flag.
	 */
	private Runnable showLogin = new Runnable() {
		public void run() {
			if (AcquiringApplication.app != null) {
				DatabaseManager.getInstance(AcquiringApplication.app)
						.openDatabase();
				DatabaseManager.getInstance(AcquiringApplication.app)
						.deleteTransaction(transaction);
				DatabaseManager.getInstance(AcquiringApplication.app)
						.closeDatabase();
			}
			Intent intent = new Intent(context, BaseAppUtils.getExtendedClass(Login.class));
			intent.putExtra("entrance", false);
			context.startActivityForResult(intent, 1);
			flag=true;
		}
	};

	/**
	 * Runs after a declined or failed result: it advances the message and transaction counters and
	 * finishes the Reader activity.
	 */
	private Runnable showReader = new Runnable() {
		public void run() {
			Login.incMsgNum();
			Login.incTransNum();
			context.finish();
		}
	};

	/**
	 * Hands Mannual.map to the Sign activity, then clears the static so a later payment cannot
	 * pick up the same map.
	 */
	private Runnable showSign = new Runnable() {
		public void run() {
			Intent intent = new Intent(context, BaseAppUtils.getExtendedClass(Sign.class));
			intent.putExtra("com.renmelio.acquiring.activity.Sign.map", Mannual.map);
			Mannual.map = null;
			context.startActivityForResult(intent, 1);
		}
	};

	/**
	 * Building the object starts the payment, since the request is sent from inside the
	 * constructor; map must not be null because it is read directly.
	 */
	public OnlineProcessHandler(ControllerPrototype controllerPrototype, Reader context,
			CustomProgressDialog pd, String login, String password, String merchantID,
			String terminalID, String currencyCode, String operCode,
			String summ, String ksn, String cardNumber,
			String track2, String cardPresent, String track1, String owner,
			String pinCode, String expDate, String summCacheback,
			HashMap<String, String> map) {
		super(context);

		this.pd = pd;
		this.cardNumber = cardNumber;
		this.summ = summ;
		this.ksn = ksn;
		this.expDate = expDate;
		this.owner = owner;
        if (map.get("TypeCard")!=null)
            this.typeCard = map.get("TypeCard");
		this.controllerPrototype = controllerPrototype;

		this.settings = context.getSharedPreferences("PREFS", 0);
		// Amount copy for the request with comma turned into a dot, e.g. "1,5" becomes "1.5"; it
		// stays null when cardPresent is null.
		String transAmt = cardPresent;
		// Reassigns only the parameter, so the transaction and the request see the masked number
		// while the field keeps the raw one.
		if (cardNumber != null)
			cardNumber = cardNumber.replace('x', '*');
		if (cardPresent != null)
			transAmt = cardPresent.replace(",", ".");

		Calendar c = Calendar.getInstance();
		// Create transaction for database
		transaction = new Transaction(1, c.getTimeInMillis(),
				cardNumber, summ, 0, Integer
						.toString(settings.getInt("OperDay", 0)), Integer
						.toString(settings.getInt("TransNum", 0)),
				Login.OpLogin);
		// A new row starts as neither successful nor returned; only the approved path in
		// requestFinished turns both on.
		transaction.setReturned(false);
		transaction.setSuccessful(false);
		transaction.setCurrencyCode(Config.currency.getCode());
		transaction.setCurrencyName(Config.currency.getName());
		transaction.setOwner(owner);
        transaction.setTypeCard(typeCard);
		transaction.setExpDate(expDate);
		ArrayList<Transaction> list = null;
		// When the application object is null nothing is saved and list stays null.
		if (AcquiringApplication.app != null) {
			DatabaseManager.getInstance(AcquiringApplication.app)
					.openDatabase();
			// Save transaction
			DatabaseManager.getInstance(AcquiringApplication.app)
					.addTransaction(this.transaction);
			// Get all transactions
			list = DatabaseManager.getInstance(AcquiringApplication.app)
					.getAllTransactions();
			DatabaseManager.getInstance(AcquiringApplication.app)
					.closeDatabase();
		}
		// Local preferences handle, which hides the field; it opens the same "PREFS" file.
		SharedPreferences settings = context.getSharedPreferences("PREFS",
				0);
		SharedPreferences.Editor editor = settings.edit();
		// Increment happens after the transaction took the old number, e.g. stored 7 gives the
		// transaction 7 and leaves 8. The approved path later reads 8 back as LastSuccess 7.
		int transNum = settings.getInt("TransNum", 0);
		editor.putInt("TransNum", transNum + 1);
		editor.commit();

		Mannual.transaction = transaction;
		// Points Mannual at the last entry of the list read right after the insert.
		Mannual.savedPosition = list.size() - 1;
		// Dots are removed only from the request copy, e.g. "12.50" becomes "1250"; the
		// transaction keeps "12.50".
		if (summ != null)
			summ = summ.replace(".", "");

		String version = Util.loadVersionFW(context);

		// Vitrina data is filled before the request, so confirmPreferences in requestFinished
		// works on the same payment.
		Config.managerVitrina.fillData(cardNumber, operCode, currencyCode);
		
		// The flag argument is "true" when getSyncTimeOut(Config.showSign) holds and null
		// otherwise. WaitAndRun later resends the inherited reqbody, so a retry sends this same
		// body unchanged.
		doAsyncRequest(XmlManager.paymentXml(login, password,
												merchantID, terminalID,
												currencyCode, operCode, summ, null, null,
												ksn, cardNumber, track2,
												transAmt, track1, owner,
												pinCode, expDate, null,
												summCacheback, null, version,
												Config.managerTimer
														.getSyncTimeOut(Config.showSign)?"true":null,
                                                new CardMethodUtil(controllerPrototype).createCardMethod(), null),
				context.getServerUrl()
				);
	}

	@Override
	public void isSessionTimeout() {
		super.isSessionTimeout();
		try {
			pd.dismiss();
		} catch (Exception e) {
		}
		showBasicError(context, context.getString(R.string.error_code) + "31"
				+ context.getString(R.string.error_message)
				+ context.getString(R.string.unknown_session), showLogin);
	}

	@Override
	public void onNetworkError(IOException e) {
		super.onNetworkError(e);
		CustomLog.d("ekv_net", "network error occured");
		if (reconnects < Config.maxReconnect) {
			reconnects++;

			new WaitAndRun().execute();
		} else {
			HashMap<String, String> autoReversalData = new HashMap<String, String>();
			autoReversalData.put("trackLen", trackLen);
			autoReversalData.put("KSN", ksn);
			autoReversalData.put("CardNumber", cardNumber);
			autoReversalData.put("Owner", owner);
			// Expiry is split by position, e.g. "12/25" gives Month "12" and Year "25". A null
			// value or one of four characters or fewer gives empty strings.
			if (expDate != null && expDate.length() > 4) {
				autoReversalData.put("Month", expDate.substring(0,
						2));
				autoReversalData.put("Year", expDate.substring(3,
						5));
			} else {
				autoReversalData.put("Month", "");
				autoReversalData.put("Year", "");
			}
			((Reader) context).sendReverseRequest(autoReversalData, true,
					AutoReversalType.MAIN);
			Login.incMsgNum();
			// Dialog dismissal and the error message are posted to the UI thread. reconnects is
			// reset there, so a later payment starts counting from zero.
			context.runOnUiThread(new Runnable() {
				public void run() {
					try {
						pd.dismiss();
					} catch (Exception e) {
					}
					showBasicError(context, context
									.getString(R.string.returned_by_timeout),
							MasterForm.gotoType);
					reconnects = 0;
				}
			});
		}
	}
	
	/**
	 * Waits 15 seconds and then repeats the payment request.
	 */
	private class WaitAndRun extends AsyncTask<Void, Void, Void> {

		/**
		 * The message shows the attempt number, which onNetworkError has already incremented
		 * before starting this task.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					pd.setMessage(context
							.getString(R.string.request_payment)
							+ context
									.getString(R.string.repeat_message)
							+ reconnects);
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				CustomLog.d("ekv_net",
						"WaitAndRun" + " - wait 15 sec");
				// The 15-second pause runs on the background thread so the UI stays responsive. An
				// interruption is swallowed and the request is still resent.
				Thread.sleep(15000);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// AsyncTask runs this on the UI thread after the pause and resends the stored request
			// body to the current server URL.
			doAsyncRequest(reqbody, context.getServerUrl());
		}
	}

	@Override
	public void requestFinished(String response) {
		super.requestFinished(response);
		try {
			pd.dismiss();
		} catch (Exception e) {
		}
		reconnects = 0;
		final ContentValues cv = XmlManager.parseXml(response, "Payment");
		// The session is extended by the timeout the server returns in this reply.
		prolongSession(getSessionTimeout(cv));

		String tlv = null;
		String appId = null;
		String typeCard=null;
		String hostResultCode = null;
		HashMap<String, String> dataV = new HashMap<String, String>();
		
		// Vitrina preferences are confirmed for every parsed reply, before any branching on the
		// result code.
		Config.managerVitrina.confirmPreferences(context, cv.getAsString("ResultCode"), cv.getAsString("ResultStr"), cv.getAsString("HostResultCode"), cv.getAsString("HostResultStr"), true);

		try {
			CustomLog.d("ekv_net","OnlineProcessHandler : onRecFinished() - start");
			SharedPreferences.Editor editor = settings.edit();
			// ResultCode is parsed as an integer here, e.g. "00" gives 0, so Config keeps the
			// numeric form.
			Config.resultCode = cv.getAsInteger("ResultCode");
			
			CustomLog.d("ekv_net","OnlineProcessHandler : Config.resultCode" + Config.resultCode);

			// On approval dataV gathers the fields handed to the card controller. Optional fields
			// such as TerminalName, HostResultCode and RRN are added only when present.
			if (cv.getAsString("ResultCode").equals("00")) {
				CustomLog.d("ekv_net",
						"OnlineProcessHandler : resultCode = 0 - prepare to parce results");
				dataV = new HashMap<String, String>();
				dataV.put("ResultCode",
						cv.getAsString("ResultCode"));
				dataV.put("ResultStr",
						cv.getAsString("ResultStr"));

				dataV.put("AuthCode",
						cv.getAsString("AuthCode"));
				dataV.put("TransServerTime",
						cv.getAsString("TransServerTime"));
				dataV.put("TransGeoLocation",
						cv.getAsString("TransGeoLocation"));

				if (cv.getAsString("TerminalName") != null)
					dataV.put("TerminalName",
							cv.getAsString("TerminalName"));

				hostResultCode = cv
						.getAsString("HostResultCode");
				if (hostResultCode != null) {
					dataV.put("HostResultCode", hostResultCode);
				}
				String RRN = cv.getAsString("RRN");
				if (RRN != null) {
					dataV.put("RRN", RRN);
				}
			}

			// AppId, AppLabel and TypeCard are added whenever non-empty, whatever the result code.
			appId = cv.getAsString("AppId");
			CustomLog.d("ekv_net",
					"OnlineProcessHandler : appId = " + appId);
			if (appId != null && appId.length() > 0) {
				if (dataV != null)
					dataV.put("AppId", appId);
				else
					CustomLog.d("ekv_net",
							"OnlineProcessHandler : appId , trInfo == null");
			}
			CustomLog.d("ekv_net",
					"OnlineProcessHandler : before get  AppLabel");
			final String appLabel = cv.getAsString("AppLabel");
			CustomLog.d("ekv_net",
					"OnlineProcessHandler : appLabel = " + appLabel);
			if (appLabel != null && appLabel.length() > 0) {
				if (dataV != null)
					dataV.put("AppLabel", appLabel);
				else
					CustomLog
							.d("ekv_net",
									"OnlineProcessHandler : AppLabel , trInfo == null");
			}

			CustomLog.d("ekv_net",
					"OnlineProcessHandler : before, TypeCard");
			typeCard = cv.getAsString("TypeCard");
			CustomLog.d("ekv_net",
					"OnlineProcessHandler : typeCard = " + typeCard);
			if (typeCard != null && typeCard.length() > 0) {
				if (dataV != null)
					dataV.put("TypeCard", typeCard);
				else
					CustomLog
							.d("ekv_net",
									"OnlineProcessHandler : TypeCard , trInfo == null");
			}

			tlv = cv.getAsString("TLV");
			CustomLog.d("ekv_net",
					"OnlineProcessHandler : tlv = " + tlv);

			hostResultCode = cv.getAsString("HostResultCode");
			CustomLog.d("ekv_net",
					"OnlineProcessHandler : HostResultCode = "
							+ hostResultCode);
			// A null or non-numeric HostResultCode makes parseInt throw, which leaves the previous
			// Config.hostResultCode unchanged.
			try {
				Config.hostResultCode = Integer.parseInt(hostResultCode);
			} catch (Exception e) {
			}

			if (cv.getAsString("ResultCode").equals("00")) {
				// When no signature is required, the approval is finalised here: the row is marked
				// successful and returned, and LastSuccess becomes TransNum minus one. For
				// example, 8 gives 7, while a TransNum of 1 or less is stored as is.
				if (!Config.showSign) {
					
					ManagerVitrina.saveStatusTransactionSuccess(context);
					
					transaction.setSuccessful(true);
					transaction.setReturned(true);
					if (AcquiringApplication.app != null) {
						DatabaseManager.getInstance(AcquiringApplication.app)
								.openDatabase();
						DatabaseManager.getInstance(AcquiringApplication.app)
								.updateTransaction(transaction);
						DatabaseManager.getInstance(AcquiringApplication.app)
								.closeDatabase();
					}
					int i = settings.getInt("TransNum", 0);

					if (i > 1)
						i = i - 1;

					SharedPreferences.Editor editor1 = settings.edit();
					editor1.putInt("LastSuccess", i);
					editor1.commit();
				}

				CustomLog.d("ekv_net",
						"OnlineProcessHandler : ResultCode = 0");
				// When the reply carries a TLV it is forwarded with "00"; otherwise a fixed TLV
				// string goes with the host result code. Controllers that are none of the three
				// listed types receive nothing.
				if (tlv != null) {
					CustomLog.d("ekv_net",
							"controllerEmvRed.sendOnlineResult = " + tlv
									+ " " + hostResultCode + " " + dataV);
					if (controllerPrototype instanceof ControllerEmvRed)
						((ControllerEmvRed) controllerPrototype).sendOnlineResult(tlv, "00",
                                dataV);
                    else if (controllerPrototype instanceof ControllerWisePad)
                        ((ControllerWisePad) controllerPrototype).sendOnlineResult(tlv, "00",
                                dataV);
                    else if (controllerPrototype instanceof ControllerQpos)
                        ((ControllerQpos) controllerPrototype).sendOnlineResult(tlv, "00",
                                dataV);
				} else {
					if (controllerPrototype instanceof ControllerEmvRed) {
                        ((ControllerEmvRed) controllerPrototype).sendOnlineResult("8A023030",
                                hostResultCode, dataV);
                    } else if (controllerPrototype instanceof ControllerWisePad){
                        ((ControllerWisePad) controllerPrototype).sendOnlineResult("8A023030",
                                hostResultCode, dataV);
                    } else if (controllerPrototype instanceof ControllerQpos) {
                        ((ControllerQpos) controllerPrototype).sendOnlineResult("8A023030", hostResultCode,
                                dataV);
                    }
                }
				// Merchant details are copied into the editor only when present. In RegData each
				// backslash-n sequence is replaced with <br/>, and any exception here is ignored
				// so the approval still completes.
				if (cv != null) {
					try {
						String MerchantJName = cv
								.getAsString("MerchantJName");
						String MerchantName = cv
								.getAsString("MerchantName");
						String MerchantAddress = cv
								.getAsString("MerchantAddress");
						String MerchantPhone = cv
								.getAsString("MerchantPhone");
						String MerchantWeb = cv
								.getAsString("MerchantWeb");
						String MerchantID = cv
								.getAsString("MerchantID");
						String TerminalID = cv
								.getAsString("TerminalID");
						String RegData = cv
								.getAsString("RegData");

						if (MerchantJName != null)
							editor.putString("MerchantJName", MerchantJName);
						if (MerchantName != null)
							editor.putString("MerchantName", MerchantName);
						if (MerchantAddress != null)
							editor.putString("MerchantAddress",
									MerchantAddress);
						if (MerchantPhone != null)
							editor.putString("MerchantPhone", MerchantPhone);
						if (MerchantWeb != null)
							editor.putString("MerchantWeb", MerchantWeb);
						if (MerchantID != null)
							editor.putString("MerchantID", MerchantID);
						if (TerminalID != null)
							editor.putString("TerminalID", TerminalID);
						if (RegData != null)
							editor.putString("RegData", RegData.replaceAll(
									"\\\\n", "<br/>"));

						if (cv.getAsString("TerminalName") != null)
							editor.putString(
									"TerminalName",
									cv.getAsString("TerminalName"));
						String HostResultCode = cv
								.getAsString("HostResultCode");
						if (HostResultCode != null)
							editor.putString("HostResultCode",
									HostResultCode);
						String RRN = cv.getAsString("RRN");
						if (RRN != null)
							editor.putString("RRN", RRN);
					} catch (Exception e) {
					}
				}
			} else if (cv.getAsString("ResultCode")
					.equals("11")) {
				CustomLog.d("ekv_net",
						"OnlineProcessHandler : ResultCode = 11");
				DatabaseManager.getInstance(AcquiringApplication.app)
						.openDatabase();
				DatabaseManager.getInstance(AcquiringApplication.app)
						.deleteTransaction(transaction);
				DatabaseManager.getInstance(AcquiringApplication.app)
						.closeDatabase();

				handler.post(new Runnable() {
					public void run() {
						showBasicError(
								context,
								context.getString(R.string.error_code)
										+ cv.getAsString("ResultCode")
										+ context
												.getString(R.string.error_message)
										+ cv.getAsString("ResultStr")
										+ "\n"
										+ context.getString(R.string.host_)
										+ cv.getAsString("HostResultCode")
										+ " : "
										+ cv.getAsString("HostResultStr")
										+ CreateMessage
												.createApplicationLabel(
														context, appLabel),
								showReader);
					}
				});
			} else {
				// Any other code also removes the row; the host part of the message comes from
				// CreateMessage.getHostError instead of being built inline.
				CustomLog.d("ekv_net",
						"OnlineProcessHandler : ResultCode != 0");
				DatabaseManager.getInstance(AcquiringApplication.app)
						.openDatabase();
				DatabaseManager.getInstance(AcquiringApplication.app)
						.deleteTransaction(transaction);
				DatabaseManager.getInstance(AcquiringApplication.app)
						.closeDatabase();

				CustomLog
						.d("ekv_net",
								"OnlineProcessHandler : show error = "
										+ cv.getAsString("ResultCode")
										+ context
												.getString(R.string.error_message)
										+ cv.getAsString("ResultStr"));
				handler.post(new Runnable() {
					public void run() {
						showBasicError(
								context,
								context.getString(R.string.error_code)
										+ cv.getAsString("ResultCode")
										+ context
												.getString(R.string.error_message)
										+ cv.getAsString("ResultStr")
										+ CreateMessage.getHostError(cv,
												context)
										+ CreateMessage
												.createApplicationLabel(
														context, appLabel),
								showReader);
					}
				});
			}
			// Only the approved branch puts values into this editor, so on decline the commit
			// writes nothing.
			editor.commit();
		} catch (Exception e) {
			CustomLog.d("ekv_net",
					"OnlineProcessHandler : result handling failed - " + e);
			// A missing ResultCode makes the earlier equals call throw and ends up here. The
			// null-tolerant check deletes the row unless the payment was approved, so an approved
			// row is kept even when later handling fails.
			if (!"00".equals(cv.getAsString("ResultCode"))) {
				DatabaseManager.getInstance(AcquiringApplication.app)
						.openDatabase();
				DatabaseManager.getInstance(AcquiringApplication.app)
						.deleteTransaction(transaction);
				DatabaseManager.getInstance(AcquiringApplication.app)
						.closeDatabase();
			}
			handler.post(new Runnable() {
				public void run() {
					showBasicError(
							context,
							context.getString(R.string.error_code)
									+ cv.getAsString("ResultCode")
									+ context
											.getString(R.string.error_message)
									+ cv.getAsString("ResultStr"),
							showReader);
				}
			});
		}
	}
}
