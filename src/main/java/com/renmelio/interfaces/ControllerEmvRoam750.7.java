package com.renmelio.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.GetReader;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Mannual;
import com.renmelio.acquiring.activity.MenuSettings;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.activity.RegisterReader;
import com.renmelio.acquiring.activity.Return;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.enums.AutoReversalType;
import com.renmelio.acquiring.enums.CardInteractionType;
import com.renmelio.acquiring.firmware.ReaderFirmWareCallback;
import com.renmelio.acquiring.transaction.KeysOfTransaction;
import com.renmelio.acquiring.transaction.TransactionInformation;
import com.renmelio.gui.BasicDialog;
import com.renmelio.gui.BasicDialogList;
import com.renmelio.gui.BasicDialogTwoButton;
import com.renmelio.interfaces.actvity.ResponseController;
import com.renmelio.interfaces.check.ManagerStartActivity;
import com.renmelio.interfaces.roam.BuilderParameter;
import com.renmelio.interfaces.roam.StateGenAc2;
import com.renmelio.interfaces.util.BuilderHexText;
import com.renmelio.interfaces.util.UtilVersion;
import com.renmelio.log.error.ErrorLogHandler;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.PinByPass;
import com.renmelio.util.TpkKeyUtil;
import com.renmelio.util.Util;
import com.roam.roamreaderunifiedapi.DeviceManager;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.constants.Command;
import com.roam.roamreaderunifiedapi.constants.ErrorCode;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.constants.ResponseCode;
import com.roam.roamreaderunifiedapi.constants.ResponseType;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.roam.roamreaderunifiedapi.data.Device;
import com.roam.roamreaderunifiedapi.data.PublicKey;
import com.roam.roamreaderunifiedapi.data.ReaderVersionInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Drives the Roam reader through a stack of commands, advancing one step for each response
 * received.
 */
public class ControllerEmvRoam750 extends ControllerPrototype{
    /**
     * This set is static, so it is shared by every controller instance. A serial number is added
     * and saved once the raw command completes in a Reader or Return screen.
     */
    public static Set<String> configuredDevicesSerialNumbers = new HashSet<>();
    public static String currentDeviceSerialNumber;
	
	/**
	 * managers for work with Roam Reader
	 */
    public DeviceManager mRP350xReader = null;
    DeviceStatusHandler mRP350xReaderStatusHandler = null;
    public DeviceResponseHandler mRP350xReaderResponseHandler = null;
        
    /**
     * stepping stones
     */
    private String step = "";
    
    private HashMap<String, String> trInfo = new HashMap<String, String> ();
    private HashMap<String, String> mapDataChip = new HashMap<String, String> ();
    /**
     * The top of the stack is the command waiting for a response. Each handler pops it and then
     * only peeks the next one, so that command stays on top until its own response arrives.
     * Commands pushed last run first.
     */
    private Stack<Command> transStack = new Stack<Command>();
    
    /**
     * Once this is false, onResponse drops every response at its first line. It is cleared after
     * the PIN block is taken in KeyPadControl.
     */
    private boolean isAlive = true;
    /**
     * Allows only one error dialog at a time. Only the retry and cancel buttons of the generic
     * two-button dialog reset it.
     */
    private boolean errorHandlingInProgress = false;
	private BuilderParameter builderParameter;
	private Activity context;
	
	private String pinBlock  = null;
	private String appId = null;
    private String appLabel = null;
	public Device savedDevice = null;
	private HashMap<String, String>  keyPadControlMap = null;
	
	private String pinDataValue = null;
	
	// авторизация без пин кода
	public boolean isPinBypassEnabled = false;
	public boolean isCvmSet = false;
	
	private String tlv = null;
	private List<PublicKey> publicKeyList;
	private int publicKeySuccess = 0;
	/**
	 * Decremented on each ClearAIDsList, SubmitAIDsList and SubmitContactlessAIDsList response.
	 * Outside a transaction, AID loading ends with putKsn when this is no longer above 0.
	 */
	private int numStackPkAid = 0;
	/**
	 * The error path treats the key at currPublicKeyIndex - 1 as the one just sent, and steps the
	 * index back before a retry.
	 */
	private int currPublicKeyIndex = 0;
	private String localKsn = null;
	String KsnKeyTemp = null;
	private boolean flagwrite = false;
	private boolean flagTrans = false;
	UtilVersion utilVersion;
	
	private ErrorLogHandler errorLogHandler = new ErrorLogHandler();

    private boolean stripeSuccess = true;
    private boolean rawKsn = false;
    private PinByPass pinByPassUtil = null;
    private ResponseController responseController = null;
    private ReaderFirmWareCallback readerFirmWareCallback = null;
    private boolean skipErrorStop = false;
    private boolean dialogView = true;
    private String textOnScreenReader = null;
    private BuilderHexText builderHexText = new BuilderHexText();
    /**
     * While this is not UNKNOWN, an EMVCompleteTransaction response only ends the transaction,
     * with or without a reversal.
     */
    private StateGenAc2 isGenAc2 = StateGenAc2.UNKNOWN;

	/**
	 * Response instance
	 */
	public class RP350xReaderResponseHandler implements DeviceResponseHandler {
		
    	/**
    	 * Handles a reader response: logs it, closes the settings progress dialog
    	 * and dispatches the result by command.
    	 */
    	@Override
    	public void onResponse(Map<Parameter, Object> responseMap) {
    			
    		if(!isAlive) return;
    			
    		StringBuilder sb = new StringBuilder();

            Command cmd = (Command) responseMap.get(Parameter.Command);
            ResponseCode responseCode = (ResponseCode) responseMap.get(Parameter.ResponseCode);
            ResponseType responseType = (ResponseType) responseMap.get(Parameter.ResponseType);
            ErrorCode errorCode = (ErrorCode) responseMap.get(Parameter.ErrorCode);
            
            
            CustomLog.d("emv", "=====================");
            CustomLog.d("emv", "Command : " + cmd + " = " + responseCode);
            CustomLog.d("intent2", "Command : " + cmd + " = " + responseCode);
            CustomLog.d("emv", "ResponseType = " + responseType);
            CustomLog.d("emv", "=====================");

            // Обработка КВИЧИ позеденей команды отправки реверса
            if (isGenAc2 != StateGenAc2.UNKNOWN || responseCode == ResponseCode.Error) {
				if (cmd == Command.EMVCompleteTransaction) {
                    stopDevice();

                    if (isGenAc2 == StateGenAc2.COMPLETE_REVERSAL || responseCode == ResponseCode.Error) {
                        ((Reader) context).sendReverseRequest(trInfo, true,isGenAc2 == StateGenAc2.COMPLETE_REVERSAL ? AutoReversalType.MAIN : AutoReversalType.TERMINAL);
                    } else {
                        HashMap<String, String> map = TransactionInformation.getMap();
                        if (map != null && !map.isEmpty() && "11".equals(map.get(KeysOfTransaction.RESULT_CODE.getName()))) {
                            new ManagerStartActivity(context).startResult(TransactionInformation.getMap());
                        }
                        context.setResult(105);
                        context.finish();
                    }
                    return;
				}
			}
            
    		// Responses with reader-not-connected are dropped here with no dialog.
    		if(errorCode == ErrorCode.CardReaderNotConnected){
    			return;
    		}

    		// Any response closes the settings progress dialog and clears the firmware flag.
    		if (MenuSettings.pd != null && MenuSettings.pd.isShowing()) {
    			MenuSettings.pd.dismiss();
    			MenuSettings.finishDialog();
                MenuSettings.firmw = false;
    		}

			// false means the response goes to the error handling below
			boolean isHybridErr = !(cmd == Command.EMVTransactionData && pinByPassUtil != null
                    && pinByPassUtil.managerPinByPass(1)
                    > pinByPassUtil.typeTimeOut(Config.ContactLess));


            if (responseCode == ResponseCode.Error) isHybridErr = false;
            if (responseCode == ResponseCode.Error && Command.EMVTransactionStop == cmd && skipErrorStop)
                isHybridErr = true;

            // An expired card goes to the switch instead of the error dialog.
            if (responseCode == ResponseCode.Error && ErrorCode.CardExpired == errorCode) isHybridErr = true;

            // EnableContactless never counts as an error. Reader type 13 always enables
            // contactless and type 8 always disables it, whatever the reader answered.
            if (cmd == Command.EnableContactless) {
				if (responseCode != ResponseCode.Error) {
					Config.ContactLess = true;
                    Config.ContactLess = utilVersion.getContactLessType();
                } else {
					Config.ContactLess = false;
				}
				if (Controller.readerType == 13) {
					Config.ContactLess = true;
				} else if (Controller.readerType == 8) {
					Config.ContactLess = false;
				}
				isHybridErr = true;
			}

            // Contactless AID errors are ignored when contactless is off.
            if (responseCode == ResponseCode.Error && Command.SubmitContactlessAIDsList == cmd && !Config.ContactLess) {
                isHybridErr = true;
            }

            if (responseCode == ResponseCode.Error && ErrorCode.RSAKeyNotFound == errorCode) isHybridErr = true;
            if (responseCode == ResponseCode.Error && ErrorCode.NonCertifiedEMVKernelConfiguration == errorCode) isHybridErr = true;

			// A failed key is logged with its RID plus CA index and its exponent, then treated as
			// a non-error. The switch then moves on to the next key, so one failed key does not
			// stop the loading. This needs currPublicKeyIndex of at least 1, otherwise get(-1)
			// throws.
			if (responseCode == ResponseCode.Error && Command.SubmitPublicKey == cmd) {
				String errorRID = publicKeyList.get(currPublicKeyIndex - 1).getRID()
						+ publicKeyList.get(currPublicKeyIndex - 1).getCAPublicKeyIndex();
				String errorHash   = publicKeyList.get(currPublicKeyIndex - 1).getExponentOfPublicKey();

				String nameCommand = responseMap.get(Parameter.Command).toString();
				String errorCommand = responseMap.get(Parameter.ErrorCode).toString();

                if (errorLogHandler == null) {
                    errorLogHandler = new ErrorLogHandler();
                }

                errorLogHandler.buildError(nameCommand, errorCommand, errorRID, errorHash);
                isHybridErr = true;
			}

			// A cancelled or invalid PIN entry is not an error when PIN bypass and CVM are both
			// set.
			boolean showSignContactless = isPinBypassEnabled && isCvmSet;
            if (responseCode == ResponseCode.Error
					&& (ErrorCode.InvalidCommandResponse == errorCode
					|| ErrorCode.PIN_ENTRY_ABORTED == errorCode)
					&& cmd == Command.KeyPadControl && showSignContactless) {
				isHybridErr = true;
			}

            // The && binds tighter than ||. CommandNotValidAtThisPointE2E restarts the transaction
            // for any command. An EMVStartTransaction error restarts only once, because
            // stripeSuccess is cleared, and only when chip fallback is permitted.
            if (responseCode == ResponseCode.Error
					&& (ErrorCode.CommandNotValidAtThisPointE2E == errorCode || cmd == Command.EMVStartTransaction && stripeSuccess && !isHybridErr
                    && BaseAppUtils.getBoolValue("permissionEmvChipFallback"))) {
				stripeSuccess = false; Config.emvChipFallback = true;
				startEMVTransaction();
				return;
			}


            // Errors during firmware install go only to the callback, with no dialog.
            if (responseCode == ResponseCode.Error
                    && readerFirmWareCallback != null
                    && readerFirmWareCallback.getInstallFirmWare()) {
                readerFirmWareCallback.installError();
                return;
            }

			// power mode timeouts are not treated as errors
			if (responseCode == ResponseCode.Error
					&& (cmd == Command.EnergySaverModeTime || cmd == Command.ShutDownModeTime)) {
				isHybridErr = true;
			}

			if (!isHybridErr) {
				getResponseMap(responseMap);

				if (errorHandlingInProgress) return;
				errorHandlingInProgress = true;
				sb.append(cmd.toString() + ":");
				String exceptionMessageText = context.getString(R.string.error_code);
				boolean isCustomError = false;
                String errorCodeStr = null;
				if(errorCode != null){
					errorCodeStr = errorCode.toString();
                    if ("NonEMVCardOrCardError".equalsIgnoreCase(errorCodeStr)) {
                        exceptionMessageText = "";
                        errorCodeStr = context.getString(R.string.non_emv_card_or_card_error);
                    } else if ("InvalidCommandResponse".equals(errorCodeStr) && cmd == Command.KeyPadControl ||"PIN_ENTRY_ABORTED".equals(errorCodeStr)) {
						isCustomError = true;
						errorCodeStr = context.getString(R.string.emv_pin_cancel);
					} else if("CommandCancelledUponReceiptOfACancelWaitCommand".equals(errorCodeStr)) {
                        isCustomError = true;
                        errorCodeStr = context.getString(R.string.emv_pin_cancel);
                    } else if ("TimeoutExpired".equals(errorCodeStr) && cmd == Command.KeyPadControl) {
						isCustomError = true;
						errorCodeStr = context.getString(R.string.returned_by_timeout);
						errorCodeStr = " : " + errorCodeStr;
					} else if("RevertedContactlessTransactionHasFailedButMayBeAttemptedOverAContactInterface"
							.equals(errorCodeStr)) {
						isCustomError = true;
						errorCodeStr = context.getString(R.string.limit_contaless_error);
						errorCodeStr = " : " + errorCodeStr;
					} else if (ErrorCode.BatteryTooLowError == errorCode) {
						isCustomError = true;
						errorCodeStr = context.getString(R.string.battery_too_low_error);
						errorCodeStr = " : " + errorCodeStr;
					}

					sb.append("ErrorCode : " + errorCodeStr + "\n");
					exceptionMessageText += errorCodeStr + "\n";
				}

				// A message from the PIN bypass timeout replaces the error code text and marks the
				// error as custom.
				if (pinByPassUtil != null
						&& pinByPassUtil.getMessage(context) != null) {
					isCustomError = true;
					exceptionMessageText = context.getString(R.string.timeout_error_transaction);
				}

				// When error details are present, they replace the whole message built above,
				// including a custom text.
				if(responseMap.get(Parameter.ErrorDetails)!=null){
                    String details = responseMap.get(Parameter.ErrorDetails).toString();

                    if ("NonEMVCardOrCardError".equalsIgnoreCase(details)) {
					    details = context.getString(R.string.non_emv_card_or_card_error);
                    }

                    sb.append("ErrorDetails : " + details + "\n");
                    exceptionMessageText  = details;
				}

                boolean isKys = false;
                if (cmd == Command.ClearPublicKeys
                        || cmd == Command.ClearAIDsList
                        || cmd == Command.SubmitAIDsList
                        || cmd == Command.SubmitPublicKey
                        || cmd == Command.SubmitContactlessAIDsList) {
                    isKys = true;
                }

				// Reader screens, and key loading during a transaction, get one button that
				// finishes with result 105. Other screens are offered retry or skip.
				if(context instanceof Reader || (isKys && flagTrans)){

                    BasicDialog exceptionMessage = new BasicDialog(context);
                    String buttonText = null;
					if(isCustomError) {
	                    exceptionMessage.setMessage(exceptionMessageText);
					} else {
                        if (isKys) {
                            exceptionMessage.setMessage(context.getString(R.string.public_key_loading_error));
                            buttonText = context.getString(R.string.ok);
                        } else {
                            if(cmd == Command.RawCommand) {
                                exceptionMessage.setMessage(context.getString(R.string.tpk_access_error) + "\n" + exceptionMessageText);
                            } else {
                                if(errorCode == ErrorCode.MasterOrSessionKeyNotFound) {
                                    showDialogErrorReadCard(context.getString(R.string.pin_key_error));
                                } else {
                                    showDialogErrorReadCard(context.getString(R.string.chip_access_error));
                                }
                                return;
                            }
                        }
					}

                    exceptionMessage.setButton(new Runnable() {
						@Override
						public void run() {
							context.setResult(105);
							context.finish();
						}
					});

                    exceptionMessage.setButtonText(buttonText == null ? context.getString(R.string.cancel) : buttonText);

					exceptionMessage.show();
				} else {
					if(cmd == Command.SubmitPublicKey){
                        // Stepping back makes the retry resend the same key. Skip goes straight to
                        // putKsn, so the remaining keys are not sent.
                        currPublicKeyIndex--;
                        Runnable submitCommand = new Runnable() {
                            public void run() {
                                executeCommand(Command.SubmitPublicKey, mRP350xReaderResponseHandler);
                            }
                        };
                        Runnable skip = new Runnable() {
                            public void run() {
                                putKsn();
                            }
                        };
                        final BasicDialogTwoButton dialog = new BasicDialogTwoButton(context);
                        dialog.setMessage(context.getString(R.string.private_key_loading_error));
                        dialog.setButton(submitCommand);
                        dialog.setCancelButton(skip);
                        dialog.show();
					} else {
						// Retry resends the same command that failed. Skip moves on to putKsn.
						if(cmd == Command.ClearPublicKeys || cmd == Command.ClearAIDsList || cmd == Command.SubmitAIDsList){
									Runnable submitCommand = new Runnable() {
										public void run() {
											executeCommand(cmd, mRP350xReaderResponseHandler);
										}
									};
									Runnable skip = new Runnable() {
										public void run() {
											putKsn();
										}
									};
									final BasicDialogTwoButton dialog = new BasicDialogTwoButton(context);
									dialog.setMessage(context.getString(R.string.private_key_loading_error));
									dialog.setButton(submitCommand);
									dialog.setCancelButton(skip);
									dialog.show();
						} else {
							final BasicDialogTwoButton errorMessage = new BasicDialogTwoButton(context);
							errorMessage.setMessage(exceptionMessageText + context.getString(R.string.repeat));
							errorMessage.setButton(new Runnable() {
								@Override
								public void run() {
									// The flag is reset first so that an error after the retry can
									// show its own dialog.
									errorHandlingInProgress = false;
									if(context instanceof Reader){
										errorMessage.dismiss();
										if(savedDevice!=null){
											// A Reader retries by reconnecting to the saved
											// device, while a Return screen restarts the EMV
											// transaction.
											new WaitAndRun(mRP350xReader, context, mRP350xReaderStatusHandler, savedDevice);
										}
									}
									if(context instanceof Return){
										executeCommand(Command.EMVStartTransaction, mRP350xReaderResponseHandler);
									}
								}
							});
							errorMessage.setCancelButton(new Runnable() {
								@Override
								public void run() {
									errorHandlingInProgress = false;
									context.setResult(105);
									context.finish();
								}
							});
							errorMessage.show();
						}
					}

    			}
    		} else if (responseType == ResponseType.LIST_OF_AIDS) {
    			CustomLog.d("emv", "LIST_OF_AIDS detected");
    			CustomLog.d("emv", "Input data : ");

    			final List<ApplicationIdentifier> listOfAids = (List<ApplicationIdentifier>)responseMap.get(Parameter.ListOfApplicationIdentifiers);

    			// With more than one AID the user picks one from a list, and a single AID is
    			// selected directly. A null or empty list sends nothing.
    			if (listOfAids!=null && listOfAids.size()>1) {
    				ArrayList<String> appLabels = new ArrayList<String>();
    				for (ApplicationIdentifier appId : listOfAids) {
    					appLabels.add(appId.getApplicationLabel());
    				}
    				final BasicDialogList basicDialogList = new BasicDialogList(context, appLabels, null);
    				basicDialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
							int positionInList, long arg3) {
							sendFinalApplicationSelectionCommand(listOfAids.get(positionInList), mRP350xReaderResponseHandler);
							basicDialogList.dismiss();
						}
					});
    				basicDialogList.show();
    				// show list activity
    			} else if(listOfAids!=null && listOfAids.size()==1) {
    				sendFinalApplicationSelectionCommand(listOfAids.get(0), mRP350xReaderResponseHandler);
    			}
    		
			}else {
    		    sb.append(cmd.toString() + " : "+responseCode.toString());
				switch (cmd){
					case RawCommand:
						// Обработем те ксн которые хранятся в памяти  KSN TO TPK
						if (flagwrite && step.equals("RetrieveKSN")) {
							TpkKeyUtil.ReconciliationKeyTpkKcv(localKsn.substring(0, 14), context, "RawCommand");
						}
						if (context instanceof Reader || context instanceof Return) {
							if(configuredDevicesSerialNumbers != null &&
									currentDeviceSerialNumber != null &&
									!configuredDevicesSerialNumbers.contains(currentDeviceSerialNumber)){
								configuredDevicesSerialNumbers.add(currentDeviceSerialNumber);
								if (context != null) {
									saveConfiguredDeviceSerialNumbers(context);
								}
							}

                            // When rawKsn is set, the raw response carries data for the TLV and
                            // the stack is left untouched. Otherwise the raw command is a normal
                            // step in the stack.
                            if (rawKsn) {
                                rawKsn = false;
                                String rawResponse = responseMap.get(Parameter.RawResponse).toString();
                                addKsnAndTrackInTlv(rawResponse);
                            }  else {
                                transStack.pop();
                                if (!transStack.isEmpty())
                                    executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
                            }
						}

						break;
					case RetrieveKSN:
						step = "RetrieveKSN";

						localKsn = (String) responseMap.get(Parameter.KSN);
						if(localKsn!=null){
							localKsn.trim();
						}
						CustomLog.d("intent2", "tpkkey=" + (Config.keyTpk != null ? "set" : "null"));
						// The TPK is written only when a key is held and ReconciliationKeyTpkKcv
						// accepts the first 14 KSN characters. The KSN must therefore have at
						// least 14 characters.
						if ((context instanceof Reader  || context instanceof  Return) && Config.keyTpk!=null&& (localKsn != null && TpkKeyUtil.ReconciliationKeyTpkKcv(localKsn.substring(0, 14), context, "RetrieveKSN"))) {
							flagwrite = true;
							// Without this default, string concatenation would put the text "null"
							// into the raw command.
							if (Config.keyKcv==null) {
								Config.keyKcv = "00000000";
							}
							KsnKeyTemp = "FF870101002800010101000000000001010100000000" + Config.keyTpk + Config.keyKcv + "0000000000";
							mRP350xReader.getConfigurationManager().sendRawcommand(KsnKeyTemp, mRP350xReaderResponseHandler);
						}else {

							if (context instanceof Reader||context instanceof  Return) {
									transStack.pop();
									if (!transStack.isEmpty())
										executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
							} else {
								boolean isKys = false;
								try {
									final String keyInjection = BaseAppUtils.getStringValue("keyInjection");
									isKys = keyInjection != null && keyInjection.equals("true");
								} catch (Exception e) {
								}

								// default keys are loaded only for reader type 8
								if (Config.readerType != 8) isKys = false;

								// Default keys are loaded starting with ClearAIDsList; otherwise
								// the KSN step follows directly.
								if(isKys && BaseAppUtils.getBoolValue("publicKeyDefault")) {
									addText(context.getString(R.string.private_key_loading_prompt));
									executeCommand(Command.ClearAIDsList, mRP350xReaderResponseHandler);
								} else {
									putKsn();
								}
							}
						}
						break;
					case EMVStartTransaction:
						step = "EMVStartTransaction";
						readCardDataWithReader(responseMap, sb);
						break;
					case EMVFinalApplicationSelection:
						step = "EMVFinalApplicationSelection";
						readCardDataWithReader(responseMap, sb);
						break;
					case EMVCompleteTransaction:
						step = "EMVCompleteTransaction";
						CustomLog.d("emv", ">>>>>> STEP : EMVCompleteTransaction");
						if(isAlive){
							
							getResponseMap(responseMap);
							// Contactless results are parsed and stopped without the CID check
							// used for contact cards.
							if (getInteractionType()==CardInteractionType.CONTACTLESS) {
								parserHandlerContactLess();
								dialogView(false);
								transactionStop();
							} else {
								addText(context.getString(R.string.data_handling));
								String cid = (String) responseMap.get(Parameter.CryptogramInformationData);
								CustomLog.d("emv", ">>>>>> STEP : EMVCompleteTransaction >>> CID = " + cid);
								// The CID is read as hex and its top two bits give the cryptogram
								// type. For example, "80" gives 0x80 & 0xC0 = 0x80 and the sale
								// goes on, while "00" gives 0 and the transaction is reversed.
								// This check only runs when Config.emvResultCode is 0; otherwise
								// the else branch below proceeds with no CID check.
								if (cid!=null && Config.emvResultCode==0) {
									// Integer.parseInt throws NumberFormatException if the CID is
									// not a hex string.
									int intCid = Integer.parseInt(cid, 16); 
									CustomLog.d("emv", ">>>>>> STEP : EMVCompleteTransaction >>> int cid  = " + intCid);
									if ((intCid&0xc0)!=0) {
										Intent intent = new Intent(context, Mannual.class);
										if(appId!=null)
											trInfo.put("AppId",	appId);
										if(appLabel!=null)
											trInfo.put("AppLabel", appLabel);
										if (Config.processes.paymentAdvice == 2) {
											if ((intCid&8)==0) {
												Config.processes.paymentAdvice = 0;
											} else {
												Config.processes.paymentAdvice = 1;
											}
										}
                                        Config.processes.paymentAdvice = 0;
										if (Config.processes.paymentAdvice == 0) {
											intent.putExtra("com.renmelio.acquiring.activity.Mannual.map", trInfo);
											// This cast requires the context to be a Reader; a
											// Return screen would throw ClassCastException here.
											intent.putExtra("com.renmelio.acquiring.activity.Mannual.summRub", ((Reader) context).summRub);
											intent.putExtra("com.renmelio.acquiring.activity.Mannual.summCop", ((Reader) context).summCop);
											context.startActivityForResult(intent, 1);
										} else {
											sendPaymentFinalRequest(tlv, trInfo);
										}
									} else {
										CustomLog.d("emv", ">>>>>> STEP : EMVCompleteTransaction >>> cid check failure, return this transaction ");
										if (context instanceof Reader) {
											if (!((Reader)context).pd.isShowing()) {
												((Reader)context).pd.setMessage(context.getString(R.string.return_transaction));
												((Reader)context).pd.show();
											}
											((Reader)context).sendReverseRequest(trInfo, true, AutoReversalType.TERMINAL);
										}
										// This break skips transactionStop() at the end of the
										// case, so a reversed transaction does not send
										// EMVTransactionStop from here.
										break;
									}
								} else {
									Intent intent = new Intent(context, Mannual.class);
									if(appId!=null)
										trInfo.put("AppId",	appId);
									if(appLabel!=null)
										trInfo.put("AppLabel", appLabel);
									Config.processes.paymentAdvice = 0;
									if (Config.processes.paymentAdvice == 0) {
										intent.putExtra("com.renmelio.acquiring.activity.Mannual.map", trInfo);
										intent.putExtra("com.renmelio.acquiring.activity.Mannual.summRub", ((Reader) context).summRub);
										intent.putExtra("com.renmelio.acquiring.activity.Mannual.summCop", ((Reader) context).summCop);
										context.startActivityForResult(intent, 1);
									} else {
										sendPaymentFinalRequest(tlv, trInfo);
									}
								}
								transactionStop();
							}
						}
						break;
					case EMVTransactionStop:
						step = "EMVTransactionStop";
						// With skipErrorStop set, the stop is one step in the chain and the next
						// command runs. Otherwise the stop ends the chain and drops any queued
						// commands.
						if (skipErrorStop) {
                            if (!transStack.isEmpty()) transStack.pop();
                            if (!transStack.isEmpty()) executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
                            skipErrorStop = false;
                        } else {
                            transStack.clear();
                        }
						break;
					case EMVTransactionData:
						step = "EMVTransactionData";
						Map<Parameter, Object> newResponseMap = builderParameter.addParameters(responseMap);
						sb.append(getResponseMap(newResponseMap));
						Config.showSign = isShowSign();
						Log.d("RSB_OFFLINE_BUILD", "1");

                        // A null result means the chip data passed the checks and the payment
                        // request is sent.
                        String errorReason = errorEmvTransactionData();
						if(errorReason == null) {
							addText(context.getString(R.string.data_handling));
							executePaymentrequest(mapDataChip);
						} else {
							dialogError(errorReason);
						} 
						break;
					case ConfigureUserInterfaceOptions:
						step = "ConfigureUserInterfaceOptions";
						transStack.pop();
						if (!transStack.isEmpty())
                            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
					case KeyPadControl:
							// When the response has no PIN block, trim() throws, the exception is
							// ignored, and pinBlock keeps its earlier value. pinDataValue is
							// updated only when pinBlock is not null.
							try {
                                pinBlock = ((String) responseMap.get(Parameter.EncryptedIsoPinBlock)).trim();
							} catch (Exception e) {
							}
							if (pinBlock!=null)
								pinDataValue = pinBlock;
						mRP350xReader.getConfigurationManager().setCommandTimeout(10);

						// The stack is emptied so that no queued command runs after the PIN step.
						transStack.clear();

						String textOnScreenReaderSpacedArray = builderHexText.createSpaceHexArray();
						textOnScreenReader = textOnScreenReaderSpacedArray;

                        executeCommand(Command.DisplayText, mRP350xReaderResponseHandler);

						isAlive = false;
						keyPadControlMap.put("PinBlock", pinBlock);

						addText(context.getString(R.string.get_params));
						Config.showSign = isShowSign();
						// The class name is matched by prefix here rather than with instanceof.
						// Any other context is cast to Return.
						if(context.getClass().getSimpleName().startsWith("Reader"))
							((Reader)context).sendData(keyPadControlMap);
						else 
							PanReturn(((Return) context).savedTransaction.getCardnumber());
							break;
					case ReadCapabilities:
                        // save serial number
                        ControllerEmvRoam750.currentDeviceSerialNumber = (String) responseMap.get(Parameter.InterfaceDeviceSerialNumber);

                        transStack.pop();

						if(responseController != null)
							responseController.viewButtonNoNfc(Config.ContactLess);

                        SharedPreferences preferences = context.getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE);
                        Integer counter = preferences.getInt("TransNum", 0);

						// AIDs and keys are reloaded when reconciliationPublicKey returns true for
						// this reader, or when fewer than two transactions are stored (TransNum 0
						// or 1).
						if (reconciliationPublicKey(ControllerEmvRoam750.currentDeviceSerialNumber) || counter < 2) {
							pushCommandsOfAid();
						}

						// Commands pushed here sit above the AID commands, so they run first.
						addConfigurationCommands(transStack);

						if (!transStack.isEmpty())
                            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
                        
						break;
					case EnableFirmwareUpdateMode:
						transStack.pop();
						if (!transStack.isEmpty())
                            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
					case UpdateFirmware:
						transStack.pop();
						// After a firmware update, EMVTransactionStop becomes the next command.
						transStack.push(Command.EMVTransactionStop);

                        if (readerFirmWareCallback != null) readerFirmWareCallback.installSuccess();
						
						if (!transStack.isEmpty())
                            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
					case EnableContactless:
						// In the reader setup screens this response ends the chain with getKsn
						// instead of advancing the stack.
						if(context instanceof GetReader  || context instanceof RegisterReader){
							getKsn();
						} else {
							transStack.pop();
							if (!transStack.isEmpty())
                                executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						}

						break;
					case SubmitPublicKey:
						// Only successful submits are counted. Failed ones also arrive here
						// because the error path above lets them through.
						if(responseCode==ResponseCode.Success)
							publicKeySuccess++;
						if(currPublicKeyIndex < publicKeyList.size()) {
                            executeCommand(Command.SubmitPublicKey, mRP350xReaderResponseHandler);
						} else {
                            stepBeforeWritePublicKey();
						}
						break;
					case DisplayText:
						transStack.pop();
						if (!transStack.isEmpty())
                            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
					case DisplayControl:
						transStack.pop();
						if (!transStack.isEmpty())
                            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
					case ShutDownModeTime:
						transStack.pop();
						if(!transStack.isEmpty())
							executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
					case EnergySaverModeTime:
						transStack.pop();
						if(!transStack.isEmpty())
							executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
					case ReadVersion:
                        ReaderVersionInfo readerVersionInfo = (ReaderVersionInfo) responseMap.get(Parameter.ReaderVersionInfo);
                        String version = Util.getParametersVersionRP(readerVersionInfo);
                        utilVersion.setContactLessType(version);
                        Util.saveVersionFW(context, version);
						// As with EnableContactless, the setup screens go on to getKsn instead of
						// the stack.
						if(context instanceof GetReader  || context instanceof RegisterReader){
                            getKsn();
						} else {
                            transStack.pop();
                            if (!transStack.isEmpty()){
                                executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
                            }
                        }

                        break;
					case ClearAIDsList:
                        numStackPkAid--;
                        transStack.pop();
                        if (!transStack.isEmpty())
                            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
					case SubmitAIDsList:
                        numStackPkAid--;
						// During a transaction the stack always advances. Otherwise the last AID
						// command ends key loading with putKsn.
						if ( flagTrans || numStackPkAid > 0) {
                            transStack.pop();
                            if (!transStack.isEmpty())
                                executeCommand(transStack.peek(), mRP350xReaderResponseHandler);

                        } else {
                            putKsn();
						}
						break;
					case SubmitContactlessAIDsList:
                        numStackPkAid--;
						if (flagTrans || numStackPkAid > 0) {
                            transStack.pop();
                            if (!transStack.isEmpty())
                                executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
                        } else {
                            putKsn();
                        }
						break;
					case ClearPublicKeys:
                        transStack.pop();
                        if (!transStack.isEmpty())
                            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
					case ResetDevice:
                        initMinTransactionCommandStack();
						// The pop happens after the stack is rebuilt, so it removes whatever
						// initMinTransactionCommandStack left on top. The sleep blocks this thread
						// for 2 seconds first.
						SystemClock.sleep(2000);
                        transStack.pop();
                        if (!transStack.isEmpty())
                            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
					default:
						addText(context.getString(R.string.data_handling));
                        transStack.pop();
                        if (!transStack.isEmpty())
                            executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
						break;
				}
    		}    			
    	}
    	
    }
	
}
