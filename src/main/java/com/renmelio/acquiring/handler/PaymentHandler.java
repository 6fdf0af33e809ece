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
import com.renmelio.acquiring.activity.Sign;
import com.renmelio.acquiring.activity.SumParam;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.acquiring.enums.AutoReversalType;
import com.renmelio.acquiring.enums.CardInteractionType;
import com.renmelio.acquiring.handler.messageManager.CreateMessage;
import com.renmelio.acquiring.vitrina.ManagerVitrina;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.interfaces.Printer;
import com.renmelio.interfaces.check.ManagerStartActivity;
import com.renmelio.interfaces.spire.SpireControllerPrototype;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.CardMethodUtil;
import com.renmelio.util.Util;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.fenvavo.util.spirelib.api.dto.GoOnlineData;
import ru.fenvavo.util.spirelib.api.enums.SpireIccGoOnlineResult;
import ru.fenvavo.util.spirelib.api.enums.SpireIccIssuerResponse;
import ru.fenvavo.util.spirelib.api.enums.SpireSwipedTransactionResult;
import ru.fenvavo.utils.emv.taglib.BaseEmvTag;
import ru.fenvavo.utils.emv.taglib.utils.TagUtils;

public class PaymentHandler extends InternetReader {

	private CustomProgressDialog pd = null;
	private SharedPreferences settings = null;
	/**
	 * Shared by all handlers. Each constructor overwrites it, and the callbacks act on whichever
	 * transaction was set last.
	 */
	public static Transaction transaction;
	private String owner;
	private String data = null;
	private String cardNumber;
	private String trackLen;
	private String ksn;
	private String expDate;
	public String rootElement = "Payment";
	private String typeCard = "";

	/**
	 * Card payment from Mannual: saves a type 1 record, advances TransNum and sends the payment
	 * XML.
	 */
	public PaymentHandler(Mannual con, CustomProgressDialog pd,
			String OpLogin, String OpPass, String MsgLogin, String MsgPass,
			String txt, String Summa, String SummaR, String data,
			String cardSeq, String Krand, String CardNumber, String CVM,
			String SummaC, String Curr, String Owner, String Pin,
			String ExpDate, String postAddress, String depTxt, String DNTxt,
			HashMap<String, String> addTags) {
		super(con);
		this.pd = pd;
		this.owner = Owner;
		this.data = data;
		cardNumber = CardNumber;
		ksn = Krand;
		expDate = ExpDate;
		if (addTags.get("TypeCard") != null) {
			typeCard = addTags.get("TypeCard");
		}
		settings = con.getSharedPreferences("PREFS", 0);
		if (pd != null && !pd.isShowing())
			pd.show();

		String summa = null;
		String card_number = null;
		String summ_of_cop = null;

		// The amount loses its dot, e.g. "12.50" becomes "1250".
		if (SummaR != null)
			summa = SummaR.replace(".", "");
		else
			summa = SummaR;
		// Masked digits use '*', e.g. "1234xxxx5678" becomes "1234****5678".
		if (CardNumber != null)
			card_number = CardNumber.replace('x', '*');
		else
			card_number = CardNumber;
		// A decimal comma becomes a dot, e.g. "12,50" becomes "12.50".
		if (SummaC != null)
			summ_of_cop = SummaC.replace(",", ".");
		else
			summ_of_cop = SummaC;

		Calendar calendar = Calendar.getInstance();
		long millis = calendar.getTimeInMillis();

		// The record is stored before the request so that every failure path can delete it through
		// the static field.
		transaction = new Transaction(1, millis, Mannual.map.get("cardNumber"), Mannual.map.get("summ"), 0, Integer.toString(settings.getInt("OperDay", 0)), Integer.toString(settings.getInt("TransNum", 0)), Login.OpLogin);
		transaction.setReturned(false);
		transaction.setSuccessful(false);
		transaction.setCurrencyCode(Config.currency.getCode());
		transaction.setCurrencyName(Config.currency.getName());
		transaction.setOwner(owner);
		transaction.setTypeCard(typeCard);
		transaction.setExpDate(ExpDate);

		Config.transaction = transaction;
		ArrayList<Transaction> list = null;

		if (AcquiringApplication.app != null) {
			DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
			DatabaseManager.getInstance(AcquiringApplication.app).addTransaction(transaction);
			list = DatabaseManager.getInstance(AcquiringApplication.app).getAllTransactions();
			DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
		}

		SharedPreferences settings = con.getSharedPreferences("PREFS", 0);
		SharedPreferences.Editor e = settings.edit();

		// TransNum moves on right after the record is saved with the old value, even if the
		// payment later fails.
		int TransNum = settings.getInt("TransNum", 0) + 1;
		e.putInt("TransNum", TransNum);
		e.commit();
		Mannual.transaction = transaction;
		// Index of the last row read back, used as the position of this payment.
		Mannual.savedPosition = list.size() - 1;

		String fwVersion = Util.loadVersionFW(con);

		Config.managerVitrina.fillData(card_number, Summa, txt);

		// The sync flag is sent as "true" or left null, and NFC_CVMR only when addTags holds it.
		String xml = XmlManager.paymentXml(OpLogin, OpPass, MsgLogin, MsgPass, txt, Summa, summa, data,
				cardSeq, Krand, card_number, CVM, summ_of_cop, Curr, Owner, Pin,
				ExpDate, postAddress, depTxt, DNTxt, fwVersion, Config.managerTimer.getSyncTimeOut(Config.showSign) ? "true" : null,
				new CardMethodUtil(Config.controller).createCardMethod(), addTags != null && addTags.get("NFC_CVMR") != null ? addTags.get("NFC_CVMR") : null);
		doAsyncRequest(xml, con.getServerUrl());
	}

	/**
	 * Confirmation for a type 5 payment, either a new record or a reprint of an existing one;
	 * printer details are copied only when a printer is given.
	 */
	public PaymentHandler(Transaction transaction, Printer printer, MasterForm con, CustomProgressDialog pd,
						  String OpLogin, String OpPass, String MsgLogin, String MsgPass, String txt, int Summa, long docNumberPos,
						  String SummaR, int print, boolean pre, String rootElement, String cardSeq) {

		super(con);
		this.rootElement = rootElement;
		this.pd = pd;
		ArrayList<Transaction> list = null;
		settings = con.getSharedPreferences("PREFS", 0);

		String summa_of_cop;
		String id_tzp;

		Calendar calendar = Calendar.getInstance();
		long millis = calendar.getTimeInMillis();

		// The database stays open until both branches below have written and read back.
		if (AcquiringApplication.app != null) {
			DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
		}

		// print == 1 reuses the given record; any other value builds a new type 5 record.
		if (print == 1) {
			PaymentHandler.transaction = transaction;
			PaymentHandler.transaction.setPrint(print);
			summa_of_cop = null;
		} else {
			PaymentHandler.transaction = new Transaction(5, millis, "", SummaR, 0, Integer.toString(settings.getInt("OperDay", 0)), Integer.toString(Summa), Login.OpLogin);
			PaymentHandler.transaction.setReturned(false);
			PaymentHandler.transaction.setSuccessful(true);
			PaymentHandler.transaction.setCurrencyCode(Config.currency.getCode());
			PaymentHandler.transaction.setCurrencyName(Config.currency.getName());
			PaymentHandler.transaction.setPrint(print);
			id_tzp = Config.currency.getCode();
			// A four-character currency code loses its first character, e.g. "1234" is sent as
			// "234"; other lengths and null pass through unchanged.
			if (id_tzp != null && id_tzp.length() == 4)
				summa_of_cop = id_tzp.substring(1, id_tzp.length());
			else summa_of_cop = id_tzp;
		}

		PaymentHandler.transaction.setPrint(print);
		if (printer != null) {
			PaymentHandler.transaction.setPDPrint(printer.getPrinter().get_SerialNumber());
			PaymentHandler.transaction.setDocNumberPrint(Integer.toString(printer.getPrinter().get_DocNumber()));
			PaymentHandler.transaction.setINNPrint(printer.getPrinter().get_INN());
			PaymentHandler.transaction.setCheckNumberPrint(Integer.toString(printer.getPrinter().get_CheckNumber()));
		}

		// Only print == 0 inserts a row; any other value updates the row for the current record.
		if (print == 0) {
			if (AcquiringApplication.app != null) {
				Config.transaction = PaymentHandler.transaction;
				DatabaseManager.getInstance(AcquiringApplication.app).addTransaction(PaymentHandler.transaction);
				list = DatabaseManager.getInstance(AcquiringApplication.app).getAllTransactions();
			}
		} else {
			if (AcquiringApplication.app != null) {
				DatabaseManager.getInstance(AcquiringApplication.app).updateTransaction(PaymentHandler.transaction);
				list = DatabaseManager.getInstance(AcquiringApplication.app).getAllTransactions();
			}
		}

		if (AcquiringApplication.app != null) {
			DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
		}

		Mannual.transaction = PaymentHandler.transaction;
		Mannual.savedPosition = list.size() - 1;

		SharedPreferences.Editor e = settings.edit();

		int TransNum;
		// TransNum advances only when a row was inserted; a reprint keeps the counter.
		if (print == 0) {
			TransNum = settings.getInt("TransNum", 0) + 1;
		} else {
			TransNum = settings.getInt("TransNum", 0);
		}

		e.putInt("TransNum", TransNum);
		e.commit();
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy.HH-mm-ss");
		String currentDateandTime = sdf.format(new Date());

		Config.managerVitrina.fillData("", String.valueOf(Summa), txt);

		String xml = XmlManager
				.confirmPaymentCash(rootElement, OpLogin, MsgLogin, MsgPass, OpPass, txt,
						Summa, docNumberPos, true,
						currentDateandTime, summa_of_cop, cardSeq);
		doAsyncRequest(xml, con.getServerUrl());
	}

	@Override
	public void isSessionTimeout() {
		super.isSessionTimeout();
		try{
			pd.dismiss();
		}catch(Exception e){}
		showBasicError(context, context.getString(R.string.error_code) + "31" + context.getString(
				R.string.error_message) + context.getString(R.string.unknown_session), showLogin);
	}

	/**
	 * On an unknown session the pending record is deleted and Login opens with entrance set to
	 * false.
	 */
	private Runnable showLogin = new Runnable() {
		@Override
		public void run() {
			if (AcquiringApplication.app != null) {
				DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
				DatabaseManager.getInstance(AcquiringApplication.app).deleteTransaction(transaction);
				DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
			}
			final Intent i = new Intent(context, BaseAppUtils.getExtendedClass(Login.class));
			i.putExtra("entrance", false);
			context.startActivityForResult(i, 1);
			flag = true;
		}
	};

	@Override
	public void onNetworkError(IOException excp) {
		super.onNetworkError(excp);
		CustomLog.d("ekv_net", "network error occured");
		// Each retry waits 15 seconds in WaitAndRun and resends the same request body; after
		// Config.maxReconnect retries the payment is reversed and its record deleted.
		if (reconnects < Config.maxReconnect) {
			reconnects++;
			new WaitAndRun().execute();
		} else {

			HashMap<String, String> table = new HashMap<String, String>();
			table.put("trackData", data);
			table.put("trackLen", trackLen);
			table.put("KSN", ksn);
			table.put("CardNumber", cardNumber);
			table.put("Owner", owner);
			// At least five characters keep substring(3, 5) in range: "12/25" gives Month "12" and
			// Year "25".
			if (expDate != null && expDate.length() > 4) {
				table.put("Month", expDate.substring(0, 2));
				table.put("Year", expDate.substring(3, 5));
			} else {
				table.put("Month", "");
				table.put("Year", "");
			}
			// Only Mannual sends the reversal; other contexts just drop the record and notify the
			// reader.
			if (context instanceof Mannual) {
				((Mannual) context).sendReverseRequest(table, AutoReversalType.MAIN);
			}
			Login.incMsgNum();
			DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
			DatabaseManager.getInstance(AcquiringApplication.app).deleteTransaction(transaction);
			DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();

			// Type 5 records skip the reader. For card flows a swipe is declined and a chip or
			// contactless read is told the host could not be reached.
			if (transaction.getType() != Transaction.TYPE_CASH_PAYMENT && Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
				SpireControllerPrototype controller = (SpireControllerPrototype) Config.controller.controllerPrototype;
				if (controller.getInteractionType() == CardInteractionType.SWIPED) {
					controller.completeSwipedTransaction(SpireSwipedTransactionResult.DECLINED);
				} else if (controller.getInteractionType() == CardInteractionType.ICC
						|| controller.getInteractionType() == CardInteractionType.CONTACTLESS) {
					GoOnlineData goOnlineData = new GoOnlineData.Builder()
							.goOnlineResult(SpireIccGoOnlineResult.UNABLE_TO_GO_ONLINE)
							.build();
					controller.sendOnlineResult(goOnlineData);
				}
			}
			context.runOnUiThread(new Runnable() {
				public void run() {
					try {
						pd.dismiss();
					} catch (Exception e) {
					}
					// The retry count is cleared so the next request starts from zero.
					showBasicError(context, context.getString(R.string.returned_by_timeout), MasterForm.gotoType);
					reconnects = 0;
				}
			});
		}
	}

	@Override
	public void requestFinished(String responseBodyXml) {
		super.requestFinished(responseBodyXml);
		try {
			pd.dismiss();
		} catch (Exception e) {
		}
		// A response arrived, so the retry count starts over for the next request.
		reconnects = 0;
		final ContentValues cv = XmlManager.parseXml(responseBodyXml, rootElement);

		// The session is extended from the timeout in the response before anything else is
		// handled.
		prolongSession(getSessionTimeout(cv));

		// Track data goes into the map only when this handler was given some.
		if (data != null)
			Mannual.map.put("TrackData", data);

		Config.managerVitrina.confirmPreferences(context, cv.getAsString("ResultCode"),
				cv.getAsString("ResultStr"), cv.getAsString("HostResultCode"),
				cv.getAsString("HostResultStr"), true);

		try {
			SharedPreferences.Editor e = settings.edit();

			if (cv.getAsString("ResultCode").equals("00")) {
				// With Config.showSign set, the record stays unsuccessful here and LastSuccess is
				// not written.
				if (!Config.showSign) {
					ManagerVitrina.saveStatusTransactionSuccess(context);

					transaction.setSuccessful(true);
					transaction.setReturned(true);
					if (AcquiringApplication.app != null) {
						DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
						DatabaseManager.getInstance(AcquiringApplication.app).updateTransaction(transaction);
						DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
					}
					// The payment constructor advanced TransNum after saving this record, so one
					// below it is the number the record holds, e.g. 8 gives 7; 0 and 1 are stored
					// unchanged.
					int LastSuccess = settings.getInt("TransNum", 0);
					if (LastSuccess > 1)
						LastSuccess = LastSuccess - 1;

					SharedPreferences.Editor lastSuccessEditor = settings.edit();
					lastSuccessEditor.putInt("LastSuccess", LastSuccess);
					lastSuccessEditor.commit();
				}
			}

			if (cv != null) {
				if (Mannual.map != null) {
					Mannual.map.put("ResultCode", cv.getAsString("ResultCode"));
					Mannual.map.put("ResultStr", cv.getAsString("ResultStr"));
					Mannual.map.put("AuthCode", cv.getAsString("AuthCode"));
					Mannual.map.put("TransServerTime", cv.getAsString("TransServerTime"));
					Mannual.map.put("TransGeoLocation", cv.getAsString("TransGeoLocation"));
					Mannual.map.put("CardNumber", cardNumber);
					Mannual.map.put("ExpDate", expDate);
					Mannual.map.put("Data", data);
					Mannual.map.put("TrackLen", trackLen);
					Mannual.map.put("KSN", ksn);

					// Merchant and terminal fields are saved only when present, so absent ones
					// keep their earlier values; all are committed together after this block.
					String str = cv.getAsString("TerminalName");
					if (str != null) {
						e.putString("TerminalName", str);
						Mannual.map.put("TerminalName", str);
					}

					str = cv.getAsString("TypeCard");
					CustomLog.d("2", "typeCard: " + str);
					if (str != null && str.length() > 0) {
						Mannual.map.put("TypeCard", str);
					}
					str = cv.getAsString("AppId");
					if (str != null && str.length() > 0) {
						Mannual.map.put("AppId", str);
					}
					str = cv.getAsString("AppLabel");
					if (str != null && str.length() > 0) {
						Mannual.map.put("AppLabel", str);
					}
					str = cv.getAsString("MerchantJName");
					if (str != null) {
						e.putString("MerchantJName", str);
					}
					str = cv.getAsString("MerchantName");
					if (str != null) {
						e.putString("MerchantName", str);
					}
					str = cv.getAsString("MerchantAddress");
					if (str != null) {
						e.putString("MerchantAddress", str);
					}
					str = cv.getAsString("MerchantPhone");
					if (str != null) {
						e.putString("MerchantPhone", str);
						Mannual.map.put("MerchantPhone", str);
					}
					str = cv.getAsString("MerchantWeb");
					if (str != null) {
						e.putString("MerchantWeb", str);
						Mannual.map.put("MerchantWeb", str);
					}
					str = cv.getAsString("MerchantID");
					if (str != null) {
						e.putString("MerchantID", str);
					}
					str = cv.getAsString("TerminalID");
					if (str != null) {
						e.putString("TerminalID", str);
						Mannual.map.put("TerminalID", str);
					}
					str = cv.getAsString("RegData");
					if (str != null) {
						// A literal backslash followed by n becomes an HTML break, so a\nb written
						// with a real backslash is stored as a<br/>b.
						e.putString("RegData", str.replaceAll("\\\\n", "<br/>"));
					}
					str = cv.getAsString("HostResultCode");
					if (str != null) {
						Mannual.map.put("HostResultCode", str);
					}
					str = cv.getAsString("RRN");
					if (str != null) {
						Mannual.map.put("RRN", str);
					}
				}
			}
			e.commit();

			//Если пришел ответ с кодом 00 - транзакция выполнена
			if (cv.getAsString("ResultCode").equals("00")) {
					// Type 5 records and non-Spire controllers skip the reader and go straight to
					// the next screen; setMakeAutoReversal is turned on only on the reader path.
					if(transaction.getType() != Transaction.TYPE_CASH_PAYMENT && Config.controller.controllerPrototype instanceof SpireControllerPrototype){
						Config.controller.setMakeAutoReversal(true);
						String autorResponseCode = "00";
						String autorAuthenticationData = "";
						String autorizationIssuerScripts = "";
						String tlv = cv.getAsString("TLV");
						// A missing, empty or "ff" TLV, in any case, leaves the defaults: response
						// code "00", no authentication data and no scripts.
						if (tlv != null && tlv.length() > 0 && !"ff".equalsIgnoreCase(tlv)) {
							Map<String, String> tags = TagUtils.parseTags(tlv);

							int paramStringLength = 0;
							if (tags.get(BaseEmvTag.AuthorizationResponseCode.getTagNumber()) != null) {
								autorResponseCode = tags.get(BaseEmvTag.AuthorizationResponseCode.getTagNumber());
								paramStringLength = autorResponseCode.length();
								if (paramStringLength > 2)
									autorResponseCode = new String(sasc.util.Util.fromHexString(autorResponseCode), "us-ascii");
							}

							if (tags.get(BaseEmvTag.IssuerAuthenticationData.getTagNumber()) != null) {
								autorAuthenticationData = tags.get(BaseEmvTag.IssuerAuthenticationData.getTagNumber());
							}

							// Issuer scripts are rebuilt as TLV under their own tags and joined,
							// script 1 always before script 2.
							String templateElement71 = tags.get(BaseEmvTag.IssuerScript1.getTagNumber());
							if (templateElement71 != null) {
								autorizationIssuerScripts += TagUtils.buildTLVForTag(BaseEmvTag.IssuerScript1.getTagNumber(), templateElement71);
							}

							String templateElement72 = tags.get(BaseEmvTag.IssuerScript2.getTagNumber());
							if (templateElement72 != null) {
								autorizationIssuerScripts += TagUtils.buildTLVForTag(BaseEmvTag.IssuerScript2.getTagNumber(), templateElement72);
							}
						}

						final SpireControllerPrototype spireController = (SpireControllerPrototype) Config.controller.controllerPrototype;
						if (Config.controller.isConnected()) {
							if (spireController.getInteractionType() == CardInteractionType.ICC
									|| spireController.getInteractionType() == CardInteractionType.CONTACTLESS) {
								GoOnlineData goOnlineData = new GoOnlineData.Builder()
										.goOnlineResult(SpireIccGoOnlineResult.AUTHORIZATION_SUCCESS)
										.issuerResponse(SpireIccIssuerResponse.APPROVED)
										.issuerAuthorizationResponseCode(autorResponseCode)
										.issuerAuthenticationData(autorAuthenticationData)
										.issuerScript(autorizationIssuerScripts)
										.build();
								spireController.sendOnlineResult(goOnlineData);
							} else if (spireController.getInteractionType() == CardInteractionType.SWIPED && !Config.showSign) {
								spireController.completeSwipedTransaction(SpireSwipedTransactionResult.APPROVED);
							}
							handler.post(new Runnable() {
								@Override
								public void run() {
									try {
										pd.dismiss();
									} catch (Exception e) {
									}
									if (context instanceof Mannual) {
										// ICC payments do not open the signature screen here; the
										// reader gets the approval through sendOnlineResult.
										if(spireController.getInteractionType() != CardInteractionType.ICC) {
											goToSign.run();
										}
									} else if (context instanceof SumParam) {
										final Intent i = new Intent(context, BaseAppUtils.getExtendedClass(com.renmelio.acquiring.activity.Result.class));
										i.putExtra("com.renmelio.acquiring.activity.Reader.type", SumParam.type);
										i.putExtra("com.renmelio.acquiring.activity.Mannual.summRub", SumParam.rub);
										i.putExtra("com.renmelio.acquiring.activity.Mannual.summCop", SumParam.cop);
										context.startActivityForResult(i, 1);
									} else if (!(context instanceof com.renmelio.acquiring.activity.Result && transaction.getType() == Transaction.TYPE_CASH_PAYMENT)) {
										if (Mannual.map != null) {
											showSign.run();
										}
									}
								}
							});
						} else {
							// The reader is not connected. Non-ICC payments still go on to the
							// signature step; an ICC payment from Mannual is reversed with the
							// collected map instead.
							if(spireController.getInteractionType() != CardInteractionType.ICC) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										try {
											pd.dismiss();
										} catch (Exception e) {
										}
										if (context instanceof Mannual) {
											goToSign.run();
										} else if (context instanceof SumParam) {
											final Intent i = new Intent(context, BaseAppUtils.getExtendedClass(com.renmelio.acquiring.activity.Result.class));
											i.putExtra("com.renmelio.acquiring.activity.Reader.type", SumParam.type);
											i.putExtra("com.renmelio.acquiring.activity.Mannual.summRub", SumParam.rub);
											i.putExtra("com.renmelio.acquiring.activity.Mannual.summCop", SumParam.cop);
											context.startActivityForResult(i, 1);
										} else if (!(context instanceof com.renmelio.acquiring.activity.Result && transaction.getType() == Transaction.TYPE_CASH_PAYMENT)) {
											if (Mannual.map != null) {
												showSign.run();
											}
										}
									}
								});
							}else if (context instanceof Mannual) {
								context.runOnUiThread(new Runnable() {
									public void run() {
										try {
											((Mannual) context).pd.setMessage(context.getString(R.string.return_transaction));
											((Mannual) context).pd.show();
										} catch (Exception e) {
										}
									}
								});
								((Mannual) context).sendReverseRequest(Mannual.map, AutoReversalType.MAIN);
							}
						}
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									pd.dismiss();
								} catch (Exception e) {
								}
								context.getPackageName();
								if (context instanceof Mannual) {
									goToSign.run();
								} else if (context instanceof SumParam) {
									final Intent i = new Intent(context, BaseAppUtils.getExtendedClass(com.renmelio.acquiring.activity.Result.class));
									i.putExtra("com.renmelio.acquiring.activity.Reader.type", SumParam.type);
									i.putExtra("com.renmelio.acquiring.activity.Mannual.summRub", SumParam.rub);
									i.putExtra("com.renmelio.acquiring.activity.Mannual.summCop", SumParam.cop);
									context.startActivityForResult(i, 1);
								} else if (!(context instanceof com.renmelio.acquiring.activity.Result && transaction.getType() == Transaction.TYPE_CASH_PAYMENT)) {
									if (Mannual.map != null) {
										goToSign.run();
									}
								}
							}
						});
					}
			} else {
				// Any code other than "00" removes the saved record before the reader and the user
				// are told.
				DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
				DatabaseManager.getInstance(AcquiringApplication.app)
						.deleteTransaction(transaction);
				DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();

				if (transaction.getType() != Transaction.TYPE_CASH_PAYMENT && Config.controller.controllerPrototype instanceof SpireControllerPrototype){

					SpireControllerPrototype controller = (SpireControllerPrototype)Config.controller.controllerPrototype;
					if(controller.getInteractionType() == CardInteractionType.SWIPED) {
						controller.completeSwipedTransaction(SpireSwipedTransactionResult.DECLINED);
					} else if(controller.getInteractionType() == CardInteractionType.ICC || controller.getInteractionType() == CardInteractionType.CONTACTLESS) {
						String autorResponseCode = "12";
						String autorAuthenticationData = "";
						String autorizationIssuerScripts = "";
						String tlv = cv.getAsString("TLV");
						// Without usable TLV the reader gets response code "12" with empty
						// authentication data and scripts.
						if (tlv != null && tlv.length() > 0 && !"ff".equalsIgnoreCase(tlv)) {
							Map<String, String> tags = TagUtils.parseTags(tlv);

							int paramStringLength = 0;
							if (tags.get(BaseEmvTag.AuthorizationResponseCode.getTagNumber()) != null) {
								autorResponseCode = tags.get(BaseEmvTag.AuthorizationResponseCode.getTagNumber());
								paramStringLength = autorResponseCode.length();
								if (paramStringLength > 2)
									autorResponseCode = new String(sasc.util.Util.fromHexString(autorResponseCode), "us-ascii");
							}

							if (tags.get(BaseEmvTag.IssuerAuthenticationData.getTagNumber()) != null) {
								autorAuthenticationData = tags.get(BaseEmvTag.IssuerAuthenticationData.getTagNumber());
							}

							String templateElement71 = tags.get(BaseEmvTag.IssuerScript1.getTagNumber());
							if (templateElement71 != null) {
								autorizationIssuerScripts += TagUtils.buildTLVForTag(BaseEmvTag.IssuerScript1.getTagNumber(), templateElement71);
							}

							String templateElement72 = tags.get(BaseEmvTag.IssuerScript2.getTagNumber());
							if (templateElement72 != null) {
								autorizationIssuerScripts += TagUtils.buildTLVForTag(BaseEmvTag.IssuerScript2.getTagNumber(), templateElement72);
							}
						}

						GoOnlineData goOnlineData = new GoOnlineData.Builder()
								.goOnlineResult(SpireIccGoOnlineResult.UNABLE_TO_GO_ONLINE)
								.issuerResponse(SpireIccIssuerResponse.DECLINED)
								.issuerAuthorizationResponseCode(autorResponseCode)
								.issuerAuthenticationData(autorAuthenticationData)
								.issuerScript(autorizationIssuerScripts)
								.build();
						controller.sendOnlineResult(goOnlineData);
					}
				}

				// При коде 11 после ошибки показываем чек
				ShowReaderImpl RS = new ShowReaderImpl();
				// Type 5 records never show the check, whatever the code.
				if (transaction.getType() != Transaction.TYPE_CASH_PAYMENT && "11".equals(cv.getAsString("ResultCode"))) {
					RS.setShowCheck(true);
				} else {
					RS.setShowCheck(false);
				}

				handler.post(new Runnable() {
					public void run() {
						showBasicError(
								context,
								context.getString(R.string.error_code)
										+ cv.getAsString("ResultCode")
										+ context.getString(R.string.error_message)
										+ cv.getAsString("ResultStr")
										+ CreateMessage.getHostError(cv, context)
										+ CreateMessage.createApplicationLabel(context, cv.getAsString("AppLabel")), RS);
					}
				});
			}
		} catch (Exception e) {
			CustomLog.d("ekv_net", "response handling failed: " + e);
			if (!"00".equals(cv.getAsString("ResultCode")) && AcquiringApplication.app != null) {
				try {
					DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
					DatabaseManager.getInstance(AcquiringApplication.app).deleteTransaction(transaction);
					DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
				} catch (Exception dbError) {
					CustomLog.d("ekv_net", "record removal failed: " + dbError);
				}
			}
			handler.post(new Runnable() {
				public void run() {
					showBasicError(
							context,
							context.getString(R.string.error_code)
									+ cv.getAsString("ResultCode")
									+ context.getString(R.string.error_message)
									+ cv.getAsString("ResultStr"), new ShowReaderImpl());
				}
			});
		}
	}

	/**
	 * Action behind the error dialog: increments the message and transaction counters, opens the
	 * check when asked, then ends the screen with result 105.
	 */
	private class ShowReaderImpl implements Runnable {

		private boolean showCheck;

		public void setShowCheck(boolean showCheck) {
			this.showCheck = showCheck;
		}

		@Override
		public void run() {
			Login.incMsgNum();
			Login.incTransNum();
			if (showCheck) {
				new ManagerStartActivity(
						context).startResult(Mannual.map);
			}
			context.setResult(105);
			context.finish();
		}
	}

	/**
	 * Both runnables hand the collected map to Sign and clear Mannual.map, so it is null for any
	 * later reader of it.
	 */
	private Runnable showSign = new Runnable() {
		public void run() {
			final Intent i = new Intent(context, BaseAppUtils.getExtendedClass(Sign.class));
			i.putExtra("com.renmelio.acquiring.activity.Sign.map", Mannual.map);
			Mannual.map = null;
			context.startActivityForResult(i, 1);
		}
	};

	private Runnable goToSign = new Runnable() {
		public void run() {
			final Intent i = new Intent(context, BaseAppUtils.getExtendedClass(Sign.class));
			i.putExtra("com.renmelio.acquiring.activity.Sign.map", Mannual.map);
			Mannual.map = null;
			context.startActivityForResult(i, 1);
		}
	};

	/**
	 * One retry: shows the attempt number, sleeps 15 seconds off the UI thread, then resends
	 * reqbody.
	 */
	private class WaitAndRun extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			context.runOnUiThread(new Runnable() {
				public void run() {
					if (pd != null)
						pd.setMessage(context.getString(R.string.request_payment)
							+ context.getString(R.string.repeat_message)
							+ reconnects);
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(15000);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			doAsyncRequest(reqbody, context.getServerUrl());
		}
	}

}
