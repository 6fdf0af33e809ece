package com.renmelio.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.GetReader;
import com.renmelio.acquiring.activity.Mannual;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.activity.RegisterReader;
import com.renmelio.acquiring.activity.Return;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.enums.TypeTransaction;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.handler.gui.DialogAccessInternet;
import com.renmelio.acquiring.handler.gui.strategy.DialogCloseRegistationStrategy;
import com.renmelio.acquiring.handler.gui.strategy.DialogCloseTransactionStrategy;
import com.renmelio.gui.BasicDialogCart;
import com.renmelio.interfaces.actvity.ResponseController;
import com.renmelio.interfaces.offline.OfflineOperationManager;
import com.renmelio.interfaces.roam.StateGenAc2;
import com.renmelio.interfaces.util.BuilderHexText;
import com.renmelio.interfaces.util.EmvProcessAnalyzer;
import com.renmelio.interfaces.util.TransformerCardTransType;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.ApidKeyUtil;
import com.renmelio.util.verification.client.Df6fVerificationResult;
import com.roam.roamreaderunifiedapi.DeviceManager;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.constants.Command;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.roam.roamreaderunifiedapi.data.Device;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Stack;

import ru.fenvavo.utils.emv.taglib.utils.StringUtils;
import ru.fenvavo.utils.emv.taglib.utils.TagUtils;

/** Управление считывателем Roam с использованием стека команд
 */
public class ControllerEmvRoam750  extends ControllerPrototype{
	public DeviceManager mRP350xReader = null;
	public DeviceResponseHandler mRP350xReaderResponseHandler = null;
	private String ksn = null; 
	private String tlv = null; 
    private TypeTransaction typeTransaction;
    private HashMap<String, String> trInfo = new HashMap<String, String>(); // Используется в sendOnlineResult и executePaymentrequest

	private	HashMap<String, String> mapDataChip = new HashMap<String, String>();
	private Stack< Command > transStack = new Stack<Command>();
	private EnumMap<Parameter, Object> completeData=null;
	private boolean isAlive = true;
	private String statusTag1 = null;
	private String pinBlock = null;
	private String appId = null; // используется в sendOnlineResult
	private String appLabel = null; // используется в sendOnlineResult
	public Device savedDevice = null;
	private HashMap<String, String> keyPadControlMap = null;
	private String cardType = null;
	private String transactionPersonalIdentificationNumberDataValue = null; // используется в isShowSign 
	private String cardholderVerificationMethodResultValue = null; // используется в isShowSign
	private String tvrValue = null; // используется в OfflineOperationManager.complete
	private String pinDataValue = null;
	private String localKsn = null;

	private String textOnScreenReader = null;
	private ResponseController responseController = null;
	private int repeatTransaction = 0;

    private String amountBase = "";

    private String amountPinForMagnetic = "";
    private String panPinForMagnetic = "";

    Set<ApplicationIdentifier> contactlessAIDSet;

	// for offline
	private Integer floorLimit = null; 
	private Integer amountWithPoint = null;
	
	// for signature
	private StateGenAc2 isGenAc2 = StateGenAc2.UNKNOWN;
	/**
	 * This field is static, so every controller instance shares it.
	 */
	public static boolean isChipCard = true;
	
	private String owner;
	private String expDate;
	private String card;
	private BasicDialogCart cardDialog;
	private String cardHolderName;
	private Activity context;

	
	/** Обработка результата онлайн-авторизации:
	 * завершение EMV-транзакции на считывателе либо переход к ручному вводу (при "FF")
	 * @param map Данные ответа; сохраняются в trInfo
	 */
	public void sendOnlineResult(HashMap<String, String> map) {
		// The signature decision is taken first, from the CVM and PIN data collected during the
		// transaction.
		Config.showSign=isShowSign();
		String tlv = map.get("TLV");
		// trInfo now refers to the caller's map, so later writes to trInfo change that map too.
		trInfo = map;
		// An empty online reply is replaced with a fixed single-tag 8A TLV, chosen by whether
		// isGenAc2 has left UNKNOWN, so the EMV completion below still runs.
		if (tlv==null || "".equals(tlv)) {
			if (isGenAc2!=StateGenAc2.UNKNOWN) {
				tlv = "8A023035";
			} else {
				tlv = "8A023030";
			}
		}
		if (tlv!=null && tlv.length()>0) {
			if ("FF".equalsIgnoreCase(tlv)) {
				Intent intent = new Intent(context, Mannual.class);
				if (appId != null) map.put("AppId", appId);
				if (appLabel != null) { 
					map.put("AppLabel", appLabel); 
					
					// A label starting with "MIR" also sets TypeCard to "MIR".
					if (appLabel.startsWith("MIR")) { map.put("TypeCard", "MIR"); }
				}
				intent.putExtra("com.renmelio.acquiring.activity.Mannual.map", map);
				// The context must be a Reader here, or the cast throws.
				intent.putExtra("com.renmelio.acquiring.activity.Mannual.summRub", ((Reader)context).summRub);
				intent.putExtra("com.renmelio.acquiring.activity.Mannual.summCop", ((Reader)context).summCop);
				context.startActivityForResult(intent, 1);
				// The stack is cleared rather than popped, because manual entry abandons all
				// pending reader commands.
				transStack.clear();
				executeCommand(Command.EMVTransactionStop, mRP350xReaderResponseHandler);
			} else {
				
			completeData = new EnumMap<Parameter, Object>(Parameter.class);
			completeData.put(Parameter.Command, Command.EMVCompleteTransaction);
			completeData.put(Parameter.ResultofOnlineProcess, "01");
			try {
				Map<String, String> mapTLV = TagUtils.parseTags(tlv);
				// Default 8A and 91 values are added only when the reply lacks those tags. Tags
				// that are present are copied by the loop below.
				if (mapTLV.get("8A")==null) completeData.put(Parameter.AuthorizationResponseCode,"3030");
				if (mapTLV.get("91")==null) completeData.put(Parameter.IssuerAuthenticationData,"00000000000000000000");
			
			String authCode = (String) map.get("AuthCode");
            if (authCode != null) {
                StringBuffer buf = new StringBuffer();
                for (int a = 0; a < authCode.length(); a++) {
                    // Each character is cast to a byte and written as two upper-case hex digits,
                    // so "123456" becomes "313233343536". Characters above 0xFF lose their high
                    // byte.
                    buf.append(StringUtils.byteToHex((byte) authCode.charAt(a)).toUpperCase());
                }
                // An empty AuthCode falls back to the fixed code. A null AuthCode leaves
                // AuthorizationCode unset.
                if (buf.length() > 0) {
                    completeData.put(Parameter.AuthorizationCode, buf.toString());
                } else {
                	completeData.put(Parameter.AuthorizationCode, "010203040506");
                }
            }				
			
			Set<Entry<String, String>> entries = mapTLV.entrySet();
			Parameter tagParam = null;
			for (Entry<String, String> tagEntry: entries) {
				tagParam = Parameter.getEnum(tagEntry.getKey());
				// Tags with no matching Parameter are dropped.
				if(tagParam!=null) {
					completeData.put(tagParam, tagEntry.getValue());
				}
			}
			} catch (Exception e) { }

			// Stack.pop throws EmptyStackException if nothing is pending.
			transStack.pop();
			executeCommand(Command.EMVCompleteTransaction, mRP350xReaderResponseHandler);
			}
		} else {
			Intent intent = new Intent(context, Mannual.class);
			if (appId != null) map.put("AppId", appId);
			if (appLabel != null) map.put("AppLabel", appLabel);
			intent.putExtra("com.renmelio.acquiring.activity.Mannual.map", map);
			intent.putExtra("com.renmelio.acquiring.activity.Mannual.summRub", ((Reader)context).summRub);
			intent.putExtra("com.renmelio.acquiring.activity.Mannual.summCop", ((Reader)context).summCop);
			context.startActivityForResult(intent, 1);
			transStack.pop();
			executeCommand(Command.EMVTransactionStop, mRP350xReaderResponseHandler);
		}
	}
	
	
	public void getForPan0000() {
		// At most three retries are made. After the third, the counter resets and a timeout error
		// is shown.
		if (repeatTransaction<3) {
			repeatTransaction++;
			addText(context.getString(R.string.pan_0000));
			// This blocks the calling thread for three seconds.
			try { Thread.sleep(3000); } catch (Exception e) { }
			isAlive = true;
			tlv = "";
			// EMVStartTransaction is pushed first, so it runs only after ReadCapabilities, which
			// sits above it, has been popped.
			transStack.push(Command.EMVStartTransaction);
			transStack.push(Command.ReadCapabilities);
		    addContactLessCommand();
			executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
		} else {
			repeatTransaction = 0;
			if (responseController!=null) responseController.viewTimeOutError(context);
		}
	}

	/** Запрос ПИН для магнитной полосы: при корректном PAN выводит запрос ПИН на экран считывателя
	 * либо передаёт данные дальше
	 */
	public void getPinForMagnetic(HashMap<String, String> keyPadControlMap) {
		this.keyPadControlMap = keyPadControlMap;
		String pan = keyPadControlMap.get("CardNumber");
		// A "0000" PAN counts as a failed read. Valid PANs have 13 to 19 characters, which also
		// guarantees that the last-four substring below cannot fail.
		if (pan != null && !pan.equals("0000") && pan.length() >= 13 && pan.length() <= 19) {
			if (keyPadControlMap.get("TypeCard") != null) {
				cardType = keyPadControlMap.get("TypeCard");
			} else {
				cardType = TransformerCardTransType.getTypeCard(pan).getCode();
			}
			String lastDigits = null;
			try { lastDigits = pan.substring(pan.length() - 4, pan.length()); } catch (Exception e) { }
			// The PIN is entered on the reader's keypad only when a reader is attached and
			// contactless mode is off.
			if (lastDigits != null && mRP350xReader != null && !Config.ContactLess) {
				panPinForMagnetic = lastDigits;
				isAlive = true;
				textOnScreenReader = new BuilderHexText()
						.createText("\u041f\u0418\u041d: [____]          \u0421\u0423\u041c\u041c\u0410",
						Config.currency.getCode(), amountPinForMagnetic);
				// DisplayText is pushed last, so it runs before KeyPadControl.
				transStack.push(Command.KeyPadControl);
				transStack.push(Command.DisplayText);
				executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
			} else if (context.getClass().getSimpleName().startsWith("Reader")) {
				((Reader) context).sendData(keyPadControlMap);
			} else {
				PanReturn(pan);
			}
		} else {
			final Runnable goToType = new Runnable() {
				@Override
				public void run() {
					// Result code 105 is used throughout to close the screen after an error.
					context.setResult(105);
					context.finish();
				}
			};
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					InternetReader.showBasicError(context, "PAN ERROR!", goToType);
				}
			});
		}
	}

	public void panDiscovered(String pan) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("CardNumber", pan);
		// Type 1 sends the PAN directly. Type 2 sends it only if internet access is confirmed.
		// Other types send nothing.
		if (context instanceof Reader && Reader.type == 1) {
			((Reader) context).sendData(map);
		} else if (context instanceof Reader && Reader.type == 2
				&& DialogAccessInternet.isAccess(context, new DialogCloseTransactionStrategy())) {
			addText(context.getString(R.string.emv_online_auth));
			((Reader) context).sendData(map);
		}
	}

	public void setDevice(Device savedDevice) {
		this.savedDevice = savedDevice;
		// Each call starts a new 60-second discovery timer.
		new DiscoveryTimeout(context);
	}

    private boolean isShowSignContactlessEmv(Object value) {
        // The contactless signature check applies only to PAYMENT transactions, and the value must
        // be a String.
        if (value != null && typeTransaction == TypeTransaction.PAYMENT) {
            Df6fVerificationResult sign = new Df6fVerificationResult();
            return sign.isSignCheck(pinDataValue, (String) value);
        }
        return false;
    }

	private boolean isShowSign() {
		// For contactless cards, a true result from noSignAndPin overrides every CVM and PIN check
		// below.
		if ("ContactlessEMV".equals(cardType) && ApidKeyUtil.noSignAndPin(contactlessAIDSet, amountBase, appId)) return false;
		if (isChipCard || "ContactlessEMV".equals(cardType)) {
			CustomLog.d("emv", "isShowSign() card  =  chip");
			int val = -1;
			String cvmFirstByte = null;
			
			CustomLog.d("emv", "isShowSign() cvmResult = " + cardholderVerificationMethodResultValue);
			try {
				// If the CVM result is null or shorter than two characters, substring throws and
				// cvmFirstByte stays null.
				cvmFirstByte = cardholderVerificationMethodResultValue.substring(0, 2);
				CustomLog.d("emv", "isShowSign() cvmResult 1st byte = " + cvmFirstByte);
			} catch (Exception e) {
			}
			
			if (cvmFirstByte != null) {
				try {
					val = Integer.parseInt(cvmFirstByte, 16);
					CustomLog.d("emv", "isShowSign() cvmResult 1st byte value = " + val);
				} catch (Exception e) {
				}
			} else if ("ContactlessEMV".equals(cardType)) {
				// For a contactless card with no readable CVM result, a signature is always
				// requested and the PIN checks are skipped.
				return true;
			}
			
			CustomLog.d("emv", "isShowSign() transactionPersonalIdentificationNumberDataValue = " + transactionPersonalIdentificationNumberDataValue);
			CustomLog.d("emv", "isShowSign() pinDataValue = " + pinDataValue);
			
			// Signature is shown only when both PIN fields are null or all sixteen zeros and bits
			// 0x0C of the first CVM result byte are clear. For example, "03" gives 0x03 & 0x0C = 0
			// and allows a signature, while "1E" gives 0x0C and does not. If the byte could not be
			// read, val stays -1, and -1 & 0x0C is nonzero, so the result is false.
			if ((transactionPersonalIdentificationNumberDataValue == null || transactionPersonalIdentificationNumberDataValue.equals("0000000000000000"))
					&& (pinDataValue == null || pinDataValue.equals("0000000000000000"))
					&& (val & 0x0c) == 0) {
				CustomLog.d("emv", "isShowSign() result = true");
				return true;
			} else {
				CustomLog.d("emv", "isShowSign() result = false");
				return false;
			}
		} else {
			CustomLog.d("emv", "isShowSign() card  =  magnetic");
			if (pinDataValue == null || pinDataValue.equals("0000000000000000")) {
				CustomLog.d("emv", "isShowSign() result = true");
				return true;
			} else {
				CustomLog.d("emv", "isShowSign() result = false");
				return false;
			}
		}
	}
	
	private void putKsn() {
		// The KSN is reported only to RegisterReader or GetReader, and it is passed as both the
		// first and second argument.
		if (localKsn!=null) {
			if (context instanceof RegisterReader) {
				((RegisterReader)context).putKsn(localKsn, localKsn, null);
			} else if (context instanceof GetReader) {
				((GetReader)context).putKsn(localKsn, localKsn, null);
			}
		}
	}

	/** Через 60 секунд показывает ошибку инициализации, если считыватель не найден */
	public class DiscoveryTimeout {
		private Activity context;
		private boolean isDiscovered;
		public DiscoveryTimeout(Activity context){
			this.context = context;
			// The flag is read once, at construction, and the thread checks this copy after 60
			// seconds.
			this.isDiscovered = ControllerEmvRoam750.isDiscovered;
			startThread();
		}
		private void startThread() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try { Thread.sleep(60000); } catch(Exception e) { }
					if (!isDiscovered) {
                        InternetReader.showBasicError(context, context.getString(R.string.init_error),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // A GetReader screen is left open after the error. Any
                                        // other screen finishes with result 105.
                                        if (!(context instanceof GetReader)) {
                                            context.setResult(105);
                                            context.finish();
                                        }
                                    }
                                });
					}
				}
			}).start();
		}
	}
	
	public void transactionStop() {
		if (transStack!=null) { 
			transStack.pop();
		}
		if (mRP350xReader != null && mRP350xReaderResponseHandler!=null) {
			// Завершим транзакцию
		    executeCommand(Command.EMVTransactionStop, mRP350xReaderResponseHandler);
		}
	}
	
	
	/** Отправка финального запроса оплаты при наличии интернет-соединения
	 */
	public void sendPaymentFinalRequest(String request, HashMap<String, String> createMap) {
		
		// Without a connection, the screen finishes with result 105 and nothing is sent.
		if (InternetReader.checkConnection(context)) {
			addText(context.getString(R.string.emv_online_auth));
			((Reader) context).sendPaymentFinalRequest(request, createMap);
		} else {
            InternetReader.showBasicError(context, context.getString(R.string.error_no_internet_connection),
                    new Runnable() {
                        @Override
                        public void run() {
                            context.setResult(105);
                            context.finish();
                        }
                    });
		}
	}	

	/** Сохраняет данные чипа (TAC) в trInfo и выполняет следующую команду стека
	 * @param map
	 */
	public void chipTransactionData(HashMap<String, String> map) {
		mapDataChip = map;
		if (trInfo!=null) {
            if (map.get("TACDefault") != null) {
                trInfo.put("TACDefault", map.get("TACDefault"));
            }
            if (map.get("TACDenial") != null) {
                trInfo.put("TACDenial", map.get("TACDenial"));
            }
            if (map.get("TACOnline") != null) {
                trInfo.put("TACOnline", map.get("TACOnline"));
            }
        }
		// At least two commands must be stacked, because the peek follows the pop.
		transStack.pop();
        // In contactless mode, configuration commands are pushed above the next command, so they
        // run first.
        if (Config.ContactLess) addConfigurationCommandsChip(transStack);
        executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
	}

	/** Формирование запроса оплаты в зависимости от Reader.type (0 - оплата, 1, 2 - возврат)
	 */
	public void executePaymentrequest(HashMap<String, String> map) {
        // Data and Owner are cleared here. Owner is filled again only in the payment and return
        // branches.
        map.put("Data", null);
        map.put("tlv", tlv);
        map.put("KSN", ksn);
        map.put("Owner", null);
        Log.d("RSB_OFFLINE_BUILD", "10 -"+amountWithPoint+" - "+cardHolderName);
        final HashMap<String, String> hashMap = map;

        final Runnable onCancel = new Runnable() {
            @Override
            public void run() {
                if (cardDialog != null) cardDialog.dismiss();
                context.setResult(105);
                context.finish();
            }
        };
        final Runnable onOk = new Runnable() {
            @Override
            public void run() {
                // A PIN block that is empty or all sixteen zeros is not sent.
                if (pinBlock != null && pinBlock.length() != 0 && !pinBlock.equals("0000000000000000") && hashMap != null) {
                    hashMap.put("PinBlock", pinBlock);
                }
                Log.d("RSB_OFFLINE_BUILD", "11 -"+amountWithPoint+" - "+cardHolderName);
               // The operation goes offline only when offlineOperation is 1 and either the test
               // check returns non-null, or the amount is within the floor limit (500 <= 1000,
               // say) and the TVR does not force online.
               if (Config.processes.offlineOperation == 1 &&
                        (EmvProcessAnalyzer.isOfflineTestRsb31(cardHolderName, amountWithPoint, context.getString(R.string.equier)) != null ||
                                amountWithPoint != null && floorLimit != null
                                        && amountWithPoint <= floorLimit && !EmvProcessAnalyzer.isTvrOnlineRequired(tvrValue))) {
                	// ОФФЛАЙН !!!
                    OfflineOperationManager.complete(context, trInfo, appId, appLabel, statusTag1, tvrValue, EmvProcessAnalyzer.isOfflineTestRsb31(cardHolderName, amountWithPoint, context.getString(R.string.equier)));
                } else if (Reader.type==0 && context instanceof Reader) {
                    // ОНЛАЙН !!! Оплата
                    hashMap.put("Owner", owner);
                    // For a payment, the stored card number fills CardNumber only when it is
                    // missing or empty. A return always overwrites it.
                    if (hashMap.get("CardNumber")==null || ((String)hashMap.get("CardNumber")).equals("")) hashMap.put("CardNumber", card);
                    hashMap.put("ExpDate", expDate);
                    if (DialogAccessInternet.isAccess(context, new DialogCloseRegistationStrategy())) {
                        addText(context.getString(R.string.emv_online_auth));
                        ((Reader) context).sendReaderRequest(hashMap);
                    }
                } else if (Reader.type==2 && context instanceof Return) {
                    // ВОЗВРАТ
                    hashMap.put("Owner", owner);
                    hashMap.put("CardNumber", card);
                    hashMap.put("ExpDate", expDate);
                    if (DialogAccessInternet.isAccess(context, new DialogCloseRegistationStrategy())) {
                        addText(context.getString(R.string.emv_online_auth));
                        // The signature decision is refreshed before the return request is sent.
                        Config.showSign=isShowSign();
                        ((Return) context).sendReturnRequest(hashMap);

                        // The reader transaction is stopped as soon as the return request has been
                        // sent.
                        executeCommand(Command.EMVTransactionStop, mRP350xReaderResponseHandler);
                    }
                }
            }
        };

       	if (trInfo != null) {

			owner = trInfo.get("Owner");
			// An owner name starting with "000" is sent as "UNAVAILABLE".
			if(owner != null && owner.startsWith("000")) {
				owner = "UNAVAILABLE";
			}
			expDate = trInfo.get("ExpDate");
			// ExpDate must be present and at least five characters long, or this throws.
			// Characters 3..4 and 0..1 swap around a slash, so "27/08" becomes "08/27".
			String temp = expDate.substring(0, 2);
			expDate = expDate.substring(3, 5) + "/" + temp;
			card = trInfo.get("CardNumber");
			
			if ((Reader.type==2 && context instanceof Reader) || (Reader.type==1 && context instanceof Reader)) {
				Config.cardType = 0;
				map.put("Owner", owner);
				map.put("CardNumber", card);
				map.put("ExpDate", expDate);
			}

           String summ = "";
			if (Reader.type==0) {
				temp = "";
				// For example, rub "150" and cop "50" give "150.50" plus the currency name. A null
				// rub value becomes "0".
				if (((Reader)context).summRub!=null) temp+=((Reader)context).summRub;
				else temp+= "0";
				if (((Reader)context).summCop!=null && ((Reader)context).summCop.length()>0) {
					temp+=".";
					summ = temp + ((Reader)context).summCop+" "+ Config.currency.getName();
				} else {
					summ = temp + " "+ Config.currency.getName();
				}
			} else if (Reader.type==2 && context instanceof Return) {
				summ = ((Return) context).cashbackAmount;
			}
			// Если это оплата или возврат
			if ((Reader.type==0 && context instanceof Reader) || (Reader.type==2 && context instanceof Return)) {
				final String summText = summ;
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cardDialog = new BasicDialogCart(context, owner, expDate, card, summText, onOk, onCancel);
						cardDialog.show();
					}
				});
				// The dialog is shown asynchronously, so this pop happens before the user answers.
				transStack.pop();

			} else if (Reader.type==2 && context instanceof Reader) {
				Config.showSign=isShowSign();
				((Reader) context).sendData(map);
				// With exactly three commands pending, two are dropped and the remaining one runs.
				// Otherwise the transaction is stopped.
				if (transStack!=null && transStack.size()==3) {
					transStack.pop(); transStack.pop();
					executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
				} else {
				    executeCommand(Command.EMVTransactionStop, mRP350xReaderResponseHandler);
				}
                executeCommand(Command.EMVTransactionStop, mRP350xReaderResponseHandler);
			} else if (Reader.type==1 && context instanceof Reader) {
                ((Reader) context).sendData(map);
				if (transStack!=null && transStack.size()==3) {
					transStack.pop(); transStack.pop();
					executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
				} else {
				    executeCommand(Command.EMVTransactionStop, mRP350xReaderResponseHandler);
				}
			}

		}
		
    }

}
