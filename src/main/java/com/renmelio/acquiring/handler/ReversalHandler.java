/*
 * Sends a reversal request for a card transaction to the acquiring server and handles the reply.
 * The constructor collects the request data (masked card number, amount, device location and
 * server-time stamp), checks internet access and starts the asynchronous request. The
 * InternetReader base class then calls back requestFinished, onNetworkError or isSessionTimeout.
 * On success the reply fills the receipt map, stored transactions are updated through
 * DatabaseManager, and the flow either opens Sign or shows a message whose Runnable finishes the
 * screen. The fields pd, map, reconnects and acqPosition are shared between the constructor and
 * these callbacks.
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
import com.renmelio.acquiring.activity.Mannual;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.activity.Reversal;
import com.renmelio.acquiring.activity.Sign;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.acquiring.enums.AutoReversalType;
import com.renmelio.acquiring.handler.gui.DialogAccessInternet;
import com.renmelio.acquiring.handler.gui.strategy.DialogCloseTransactionStrategy;
import com.renmelio.acquiring.handler.messageManager.CreateMessage;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.CardMethodUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ReversalHandler extends InternetReader {
	
	private String email;
	private String phone;
	/**
	 * Amount as a digit string in minor units; requestFinished inserts a decimal point according
	 * to the currency exponent before storing it in the receipt map.
	 */
	private String summ;
	/**
	 * Masked card number shown on the receipt; requestFinished replaces it only when the server
	 * returns a non-empty PAN.
	 */
	private String pan;
	/**
	 * Progress dialog kept open for the whole request. It may be null, so every use is guarded by
	 * a null check or a try block.
	 */
	private CustomProgressDialog pd = null;
	private SharedPreferences settings = null;
	/**
	 * Index of the selected row in the Reversal activity's items list; that row is removed after a
	 * successful reversal.
	 */
	private int position = -1;
	/**
	 * Index into the list returned by getAllTransactions, used to find and update the stored
	 * record after success.
	 */
	private int acqPosition = -1;
	/**
	 * Receipt data later passed to Sign as an extra. It starts with the server-time stamp and
	 * ReversalTransNum and is filled from the reply.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();;
	
	/**
	 * Builds the request from the given card and transaction data and sends it at once, so the
	 * callbacks can arrive soon after construction.
	 */
	public ReversalHandler(MasterForm context, CustomProgressDialog progressDialog, int pos, int transactionNumber, String merchantID, 
						   String terminalID, String batchNumber, String traceNumber, String authCode, 
						   String reversalTransNum,
						   String summ, String currencyCode, 
						   String cardNumber, String expDate, String RRN, String cardHolderName,
						   String merchantCategoryCode, String reversalReason, 
						   String entMethod, 
						   HashMap<String, String> mMap, AutoReversalType type) {
		
		super(context);
		
		pd = progressDialog;
		position = pos;
		acqPosition = transactionNumber;
		// Twelve asterisks are prepended to the digits passed in, so "1234" becomes
		// "************1234".
		pan = "************" + cardNumber;
		this.summ = summ;
		settings = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		
		// The dialog is shown before the internet check, so the else branch below must dismiss it
		// again when no request is sent.
		if (pd != null && !pd.isShowing()) {
			pd.show();
		}
		
		// Stamped with the device's local time in the pattern "dd:MM:yy HH:mm:ss", so the date
		// part is also colon-separated.
		map.put("TransServerTime", 
				new SimpleDateFormat("dd:MM:yy HH:mm:ss").format(
						new Date()));
		map.put("ReversalTransNum", reversalTransNum);
		
		// location
		String location = null;
		
		LocationManager loc = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		if (loc != null) {
			// Uses the last known fix of the GPS provider when it is enabled, otherwise the
			// network provider. No new fix is requested, so location can stay null and is passed
			// to reversalXml as null.
			Location lastLocation = loc.getLastKnownLocation(loc.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
			DecimalFormat df = new DecimalFormat("0.000000");
			if (lastLocation != null) {
				// Longitude comes first, then latitude, separated by a space, each with six
				// decimals.
				location = df.format(lastLocation.getLongitude()) + " " + 
						   df.format(lastLocation.getLatitude());
			}
			 // DecimalFormat follows the device locale, so a comma separator is turned into a dot,
			 // e.g. "37,617600 55,755800" becomes "37.617600 55.755800".
			 if (location != null) location = location.replaceAll(",", ".");
		}
		
		String cardMethod = new CardMethodUtil().createCardMethod(entMethod);
		
		// When access is refused, nothing is sent and only the dialog is closed.
		if (DialogAccessInternet.isAccess(context, new DialogCloseTransactionStrategy())) {
            Config.controller.controllerPrototype.dialogView(false);
			// The XML body and server URL are handed to the base class, which keeps the body as
			// reqbody for retries.
			this.doAsyncRequest(XmlManager.reversalXml(merchantID, terminalID, batchNumber, traceNumber, authCode, reversalTransNum, summ, currencyCode, cardNumber, expDate, RRN, cardHolderName, merchantCategoryCode, location, reversalReason, entMethod, cardMethod, type), context.getServerUrl());
		} else {
			if (pd != null && pd.isShowing()) pd.dismiss();
		}
	}
	
	/**
	 * Opens Login for a result with entrance set to false, then sets the inherited flag to true.
	 */
	private Runnable showLogin = new Runnable() {
		public void run() {
			Intent i = new Intent(context, BaseAppUtils.getExtendedClass(Login.class));
			i.putExtra("entrance", false);
			context.startActivityForResult(i, 1);
			// окно запущено
			flag = true;
		}
	};
	
	/**
	 * Result code 103 closes this screen; it is used after automatic reversals and after errors.
	 */
	private Runnable showMain = new Runnable() {
		public void run() {
			context.setResult(103); 
			context.finish();
		}
	};
	
	/**
	 * Opens Sign for a result with the receipt map and the "reverse" workflow.
	 */
	private Runnable showSign = new Runnable() {
		public void run() {
			Intent i = new Intent(context, BaseAppUtils.getExtendedClass(Sign.class));
			i.putExtra("com.renmelio.acquiring.activity.Sign.map", map);
			i.putExtra("com.renmelio.acquiring.activity.Sign.workFlow", "reverse");
			context.startActivityForResult(i, 1);
		}
	};
	
	/**
	 * Result code 105 closes this screen; it is used after a successful reversal started from
	 * Reader or Mannual.
	 */
	private Runnable showType = new Runnable() {
		public void run() {
			context.setResult(105); 
			context.finish();
		}
	};
	
	@Override
	public void isSessionTimeout() {
		// The base handling runs first; the dialog is then closed, and its try block absorbs a
		// null pd.
		super.isSessionTimeout();
		try {
			pd.dismiss();
		} catch (Exception e) { }
		// Shows error code 31 with the unknown-session text; confirming it runs showLogin.
		InternetReader.showBasicError(context,
									  context.getString(R.string.error_code) + 
									  "31" + 
									  context.getString(R.string.error_message) + 
									  context.getString(R.string.unknown_session), showLogin);
	}
	
	// обработка сетевых ошибок
	@Override
	public void onNetworkError(IOException e) {
		
		// The base class runs first, then this override decides between retrying and giving up.
		super.onNetworkError(e);
		CustomLog.d("ekv_net", "network error occured");
		
		// Retries while reconnects is below Config.maxReconnect. With a limit of 3, for example,
		// the same reqbody is resent three times and the dialog shows attempts 1, 2 and 3.
		if (reconnects < Config.maxReconnect) {
			reconnects++;
			doAsyncRequest(reqbody, context.getServerUrl());
			// Dialog updates are posted with runOnUiThread because this callback is not assumed to
			// run on the UI thread.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if(pd != null) {
							pd.setMessage(context.getString(R.string.return_transaction) + 
									      context.getString(R.string.repeat_message) + reconnects);
						}
					}
					catch(Exception e) { }
				}
			});
		}
		else {
			// Once retries are exhausted, the message counter is advanced and the timeout dialog
			// closes the screen with result 103.
			Login.incMsgNum();
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (pd != null) pd.dismiss();
					} catch(Exception e) { }
					
					Runnable r = new Runnable() {
						@Override
						public void run() {
							context.setResult(103); 
							context.finish();
						}
					};
					// The timeout dialog appears only while a progress dialog exists, so a null pd
					// ends silently.
					if (pd !=  null) {
						InternetReader.showBasicError(context, context.getString(R.string.timeout_error), r);
					}
					// Resetting reconnects lets any later request start with a full set of
					// retries.
					reconnects = 0;
				}
			});
		}
	}
	
	@Override
	public void requestFinished(String responce) {
		try {
			pd.dismiss();
		} catch (Exception e) {	}
		reconnects = 0;
		
		final ContentValues cv = XmlManager.parseXml(responce, "Reversal");
		
		prolongSession(getSessionTimeout(cv));
		
		// подтверждение конфигурационных параметров из ответа сервера
		Config.managerVitrina.confirmPreferences(context,
												 cv.getAsString("ResultCode"),
												 cv.getAsString("ResultStr"),
												 cv.getAsString("HostResultCode"),
												 cv.getAsString("HostResultStr"), true);
		
		// An acqPosition of -1 marks an automatic reversal. It reports success or the error from
		// the reply and returns to the main screen.
		if (acqPosition == -1) {
			// The constant-first comparison yields false when ResultCode is missing, which leads
			// to the error message.
			if ("00".equals(cv.getAsString("ResultCode"))) {
				InternetReader.showBasicError(context, context.getString(R.string.successful_reverse_auto), showMain, context.getString(R.string.continiue));
			} else {
				InternetReader.showBasicError(context,
						context.getString(R.string.error_code) + 
						cv.getAsString("ResultCode") + 
						context.getString(R.string.error_message) + 
						cv.getAsString("ResultStr") +
						CreateMessage.getHostError(cv, context), showMain, context.getString(R.string.return_to_main));
			}
		} else if (cv.getAsString("ResultCode").equals("00")) {
			
			// Receipt entries are added only on success; Sign reads them from the map passed as an
			// extra.
			map.put("ResultCode", cv.getAsString("ResultCode"));
			map.put("operation", "3");
			map.put("cardNumber", pan);
			
			// Exponent 2 turns "1500" into "15.00" and exponent 1 turns it into "150.0". Other
			// exponents leave "summ" out of the map, and a string shorter than the exponent would
			// make substring throw.
			if (Config.currency.getExponent().intValue() == 0) {
		        	map.put("summ", 	summ);
		    } else if (Config.currency.getExponent().intValue() == 2) {
		        	map.put("summ", 	summ.substring(0, summ.length() - 2) + 
		                        		"." + 
		                        		summ.substring(summ.length() - 2, summ.length()));
		    } else if (Config.currency.getExponent().intValue() == 1) {
		        	map.put("summ", 	summ.substring(0, summ.length() - 1) + 
		                        		"." + 
		                        		summ.substring(summ.length() - 1, summ.length()));
		    }
			
			// Optional reply fields are copied only when present, so keys absent from the reply
			// stay unset on the receipt.
			if (cv.getAsString("AuthCode") != null) {
				map.put("AuthCode", cv.getAsString("AuthCode"));
        	}
			if (cv.getAsString("MerchantID") != null) {
            	map.put("MerchantID", cv.getAsString("MerchantID"));
        	}
			if (cv.getAsString("MerchantJName") != null) {
            	map.put("MerchantJName", cv.getAsString("MerchantJName"));
        	}
			if (cv.getAsString("MerchantName") != null) {
            	map.put("MerchantName", cv.getAsString("MerchantName"));
        	}
			if (cv.getAsString("MerchantAddress") != null) {
            	map.put("MerchantAddress", cv.getAsString("MerchantAddress"));
        	}
			if (cv.getAsString("TerminalID") != null) {
            	map.put("TerminalID", cv.getAsString("TerminalID"));
        	}
        	if (cv.getAsString("PAN") != null && !("").equals(cv.getAsString("PAN"))) {
        		map.put("cardNumber", cv.getAsString("PAN"));
        	}
        	if (cv.getAsString("ExpDate") != null) {
        		map.put("ExpDate", cv.getAsString("ExpDate"));
        	}
        	if (cv.getAsString("CardHolderName") != null) {
        		// The cardholder name is stored under the receipt key "owner".
        		map.put("owner", cv.getAsString("CardHolderName"));
        	}
        	if (cv.getAsString("MerchantPhone") != null) {
            	map.put("MerchantPhone", cv.getAsString("MerchantPhone"));
        	}
        	if (cv.getAsString("MerchantWeb") != null) {
            	map.put("MerchantWeb", cv.getAsString("MerchantWeb"));
        	}
        	if (cv.getAsString("TransGeoLocation") != null) {
            	map.put("TransGeoLocation", cv.getAsString("TransGeoLocation"));
        	}
        	if (cv.getAsString("TypeCard") != null) {
      		  map.put("TypeCard", cv.getAsString("TypeCard"));
        	}
        	if (cv.getAsString("TerminalName") != null) {
      		  map.put("TerminalName", cv.getAsString("TerminalName"));
        	}
        	
        	String HostResultCode = cv.getAsString("HostResultCode");
        	if (HostResultCode != null)
            {
                map.put("HostResultCode", HostResultCode);
            }

            String RNN = cv.getAsString("RRN");
            if (RNN != null)
            {
                map.put("RRN", RNN);
            }

            String AppId = cv.getAsString("AppId");
            // AppId and AppLabel also need to be non-empty, unlike the fields above, which only
            // need to be non-null.
            if (AppId != null && AppId.length() > 0)
            {
                map.put("AppId", AppId);
            }

            String AppLabel = cv.getAsString("AppLabel");
            if (AppLabel != null && AppLabel.length() > 0)
            {
                map.put("AppLabel", AppLabel);
            }
            
            Config.showSign = false;
            
            // activity для отмены транзакции в списке
            if (context instanceof Reversal) {
            	
            	// при отмене возврата помечаем родительскую транзакцию как возвращённую
            	if (((Reversal)context).items.get(position).getType() == Transaction.TYPE_RETURN) {

            		// When a return is reversed, every stored transaction is scanned for the one
            		// whose transaction number equals the return's parent number. That one is
            		// marked returned and saved, and the record at acqPosition is saved again when
            		// the index exists.
            		if (AcquiringApplication.app != null) {
            		
            		// Database access is bracketed by openDatabase and closeDatabase; the close
            		// comes after the loop so every update runs on the open database.
            		DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
                    ArrayList<Transaction> transactions = DatabaseManager.getInstance(AcquiringApplication.app).getAllTransactions();
                    for (Transaction tr : transactions) {
                    	if (tr.getTransNum().equals(((Reversal)context).items.get(position).getParentTrNum())) {
                    	
                    		tr.setReturned(true);
                    		DatabaseManager.getInstance(AcquiringApplication.app).updateTransaction(tr, true);
                    		
                    		Transaction transCurrent = null;
                    		try {
                    			transCurrent = transactions.get(acqPosition);
                    		} catch (Exception e) { }
                    		if (transCurrent != null) DatabaseManager.getInstance(AcquiringApplication.app).updateTransaction(transCurrent, true);
                    		
                    	}
                    }
                    DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
            		}
            	}
            	
	            // убираем отменённую транзакцию
            	handler.post(new Runnable() {
					@Override
					public void run() {
						((Reversal)context).items.remove(position);
						((Reversal)context).returnAdater.setContent(((Reversal)context).items);
						((Reversal)context).savedPosition = -1;
						((Reversal)context).btnNext.setEnabled(false);
					}
				});
	            
            }
            
            if (context != null) {
            
            	// The database is opened a second time for the status update; this block closes it
            	// at its end.
            	DatabaseManager.getInstance(context).openDatabase();
            	ArrayList<Transaction> array = DatabaseManager.getInstance(AcquiringApplication.app).getAllTransactions();
            
	            if (array != null) {
	            	
	            	// была отмена транзакции - возврата
	            	if (array.get(acqPosition).getType() == Transaction.TYPE_RETURN) {
	            		CustomLog.d("ekv", "cancelled moneyback");
	            		Transaction transaction = array.get(acqPosition);
	            		
	            		if (transaction != null) {
	            			
	            			// помечаем транзакцию как успешную
	            			transaction.setSuccessful(true);
	            			
	            			// A reversed return is only marked successful and is saved with
	            			// updateTransactionByType and type 4.
	            			DatabaseManager.getInstance(AcquiringApplication.app).updateTransactionByType(transaction, 4);
	            		}
	            		
	            	} else {
	            		
	            		Transaction transaction = array.get(acqPosition);
	            		
	            		if (transaction != null) {
	            			
	            			// просто меняем тип транзакции
	            			transaction.setSuccessful(true);
	            			// Any other reversed transaction is marked successful and changed to
	            			// TYPE_REVERSAL_OF_PAYMENT in place.
	            			transaction.setType(Transaction.TYPE_REVERSAL_OF_PAYMENT);
	            			DatabaseManager.getInstance(AcquiringApplication.app).updateTransaction(transaction);
	            		}
	            		
	            	}

	            	if (context instanceof Reversal) {
            			// From Reversal, Sign is opened with the same extras in both branches:
            			// built inline for one package name, through showSign for every other.
            			if (context.getPackageName().equals("ru.fenvavo.tryandpay")) {
            				
            				Intent ic = new Intent(context, BaseAppUtils.getExtendedClass(Sign.class));
                			ic.putExtra("com.renmelio.acquiring.activity.Sign.map", map);
                			ic.putExtra("com.renmelio.acquiring.activity.Sign.workFlow", "reverse");
                			context.startActivityForResult(ic, 1);
            				
            			} else { 
            				showSign.run();
            			}
            		}
	            	else if (context instanceof Sign) {
	            		// From Sign, success returns to main with result 103; Reader and Mannual
	            		// below finish with result 105 through showType.
	            		InternetReader.showBasicError(context, context.getString(R.string.successful_reverse), showMain, context.getString(R.string.continiue));
	            	} 
	            	else if (context instanceof Reader) {
	            		InternetReader.showBasicError(context, context.getString(R.string.successful_reverse), showType, context.getString(R.string.continiue));
	            	}
	            	else if (context instanceof Mannual) {
	            		InternetReader.showBasicError(context, context.getString(R.string.successful_reverse), showType, context.getString(R.string.continiue));
	            	}
	            }
	            
	            DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
	        }
        } 
        else if (cv.getAsString("ResultCode").equals("11")) {
        	// For code "11" the host code and host text are appended directly instead of through
        	// CreateMessage.getHostError.
        	final String message = 
                		 context.getString(R.string.error_code) + 
                		 cv.getAsString("ResultCode") + 
                		 context.getString(R.string.error_message) + 
                		 cv.getAsString("ResultStr") +
                		 "\n" + 
                		 context.getString(R.string.host_) + 
                		 cv.getAsString("HostResultCode") + " : " + cv.getAsString("HostResultStr");
            
        	// Only the Reversal, Sign and Mannual contexts get a dialog in this branch; each is
        	// posted to the handler.
        	if (context instanceof Reversal) {
        		handler.post(new Runnable() {
					@Override
					public void run() {
						InternetReader.showBasicError(context, message, showMain, context.getString(R.string.return_to_main));
					}
				});
        	}
        	else if (context instanceof Sign) {
        		
        		// Sign and Mannual advance the transaction counter and add the
        		// automatic-cancellation note before returning to main.
        		Login.incTransNum();
        		
        		handler.post(new Runnable() {
					@Override
					public void run() {
						InternetReader.showBasicError(context, message + "\n" + context.getString(R.string.operation_auto_cancel), showMain, context.getString(R.string.return_to_main));
					}
				});
        	}
        	else if (context instanceof Mannual) {
        		
        		Login.incTransNum();
        		
        		handler.post(new Runnable() {
					@Override
					public void run() {
						InternetReader.showBasicError(context, message + "\n" + context.getString(R.string.operation_auto_cancel), showMain, context.getString(R.string.return_to_main));
					}
				});
        	}
        }
        // ошибки
        else {

			// Any other code shows the code, its text and the host error built by
			// CreateMessage.getHostError, then returns to main.
			if (context instanceof Reversal) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						InternetReader.showBasicError(context,
                                context.getString(R.string.error_code) + 
                                cv.getAsString("ResultCode") + 
                                context.getString(R.string.error_message) + 
                                cv.getAsString("ResultStr") +
                                CreateMessage.getHostError(cv, context), showMain, context.getString(R.string.return_to_main));
					}
				});
			}
			else if (context instanceof Sign) {
        		
        		// As in the "11" branch, Sign and Mannual advance the transaction counter and
        		// append the automatic-cancellation text.
        		Login.incTransNum();
        		
        		handler.post(new Runnable() {
					@Override
					public void run() {
						InternetReader.showBasicError(context,
								 context.getString(R.string.error_code) + 
								 cv.getAsString("ResultCode") + 
								 context.getString(R.string.error_message) + 
								 cv.getAsString("ResultStr") +
								 CreateMessage.getHostError(cv, context) + 
								 " " + 
								 context.getString(R.string.operation_auto_cancel), showMain, context.getString(R.string.return_to_main));
					}
				});
        	}
			else if (context instanceof Mannual) {
        		
        		Login.incTransNum();
        		
        		handler.post(new Runnable() {
					@Override
					public void run() {
						InternetReader.showBasicError(context,
								 context.getString(R.string.error_code) + 
								 cv.getAsString("ResultCode") + 
								 context.getString(R.string.error_message) + 
								 cv.getAsString("ResultStr") +
								 CreateMessage.getHostError(cv, context) + 
								 " " + 
								 context.getString(R.string.operation_auto_cancel), showMain, context.getString(R.string.return_to_main));
					}
				});
        	}
        }
	}
}
