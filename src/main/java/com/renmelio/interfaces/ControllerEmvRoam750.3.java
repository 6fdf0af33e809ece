package com.renmelio.interfaces;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.activity.ActivateReader;
import com.renmelio.acquiring.activity.FirmWareActivity;
import com.renmelio.acquiring.activity.GetReader;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.MenuSettings;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.activity.RegisterReader;
import com.renmelio.acquiring.activity.Return;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.firmware.ReaderFirmWareCallback;
import com.renmelio.gui.RoamBTDevicesDialog;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.AidKeyUtil;
import com.renmelio.util.Util;
import com.renmelio.util.contactless.UtilContactLess;
import com.roam.roamreaderunifiedapi.DeviceManager;
import com.roam.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.constants.Command;
import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.constants.DisplayTextCharset;
import com.roam.roamreaderunifiedapi.constants.LanguageCode;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.roam.roamreaderunifiedapi.data.PublicKey;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Set;

public class ControllerEmvRoam750 extends ControllerPrototype {

	private Activity context;
	private Handler handler = new Handler(Looper.getMainLooper());
	public DeviceManager mRP350xReader = null;
	DeviceStatusHandler mRP350xReaderStatusHandler = null;
	public DeviceResponseHandler mRP350xReaderResponseHandler = null;
	private EnumMap<Parameter, Object> completeData = null;
	private boolean isAlive = true;
	private boolean errorHandlingInProgress = false;
	private int currPublicKeyIndex = 0;
	private boolean flagkey = false;
	private boolean stripeSuccess = true;
	private ReaderFirmWareCallback readerFirmWareCallback = null;
	public static ControllerEmvRoam750 rp750;
	private List<PublicKey> publicKeyList;
	// Data for emv processing.
	List<Parameter> onlineDOLList;
	List<Parameter> responseDOLList;
	List<Parameter> amountDOLList;
	Set<ApplicationIdentifier> aidsSet;
	Set<ApplicationIdentifier> contactlessAIDSet;
	private Command lastCmd;
	private String panPinForMagnetic = "";
	private String textOnScreenReader = null;

	@Override
	protected void startDevice() {
		isAlive = true;
		rp750 = this;
		errorHandlingInProgress = false;
		if (mRP350xReader == null)
			mRP350xReader = RoamReaderUnifiedAPI
					.getDeviceManager(DeviceType.RP750x);
		mRP350xReaderStatusHandler = new RP350xReaderStatusHandler();
		mRP350xReaderResponseHandler = new RP350xReaderResponseHandler();
		// With no saved device, the user picks one from the Bluetooth dialog; cancelling it sends
		// the activity back.
		if (AcquiringApplication.model.savedRP750Device == null) {
			RoamBTDevicesDialog dialog = new RoamBTDevicesDialog(context,
					mRP350xReader, mRP350xReaderStatusHandler);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					context.onBackPressed();
				}
			});
			dialog.show();
		} else {
			if (mRP350xReader.getConfigurationManager().activateDevice(
					AcquiringApplication.model.savedRP750Device)) {
				new WaitAndRun(mRP350xReader, context,
						mRP350xReaderStatusHandler,
						AcquiringApplication.model.savedRP750Device);
			} else {
				// was not able to activate, show bluetooth dialog
				RoamBTDevicesDialog dialog = new RoamBTDevicesDialog(context,
						mRP350xReader, mRP350xReaderStatusHandler);
				dialog.show();
				dialog.setCancelable(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						context.onBackPressed();
					}
				});
			}
		}
	}

	@Override
	protected void setContext(Activity cont) {
		// Only these activity types are accepted; any other type leaves the previous context
		// unchanged, which may be null.
		if (cont instanceof Reader) {
			this.context = (Reader) cont;
		} else if (cont instanceof RegisterReader) {
			this.context = (RegisterReader) cont;
		} else if (cont instanceof GetReader) {
			this.context = (GetReader) cont;
		} else if (cont instanceof Return) {
			this.context = (Return) cont;
		} else if (cont instanceof ActivateReader) {
			this.context = (ActivateReader) cont;
		} else if (cont instanceof Login) {
			this.context = (Login) cont;
		} else if (cont instanceof MenuSettings) {
			this.context = (MenuSettings) cont;
		} else if (cont instanceof FirmWareActivity) {
			this.context = (FirmWareActivity) cont;
		}
	}

	@Override
	protected void setIsAlive(boolean alive) {
		this.isAlive = alive;
	}

	/**
	 * The return value is always false; whether at least one key was loaded is recorded in flagkey
	 * instead.
	 */
	private boolean reconciliationPublicKey(String word) {
		flagkey = false;
		// Load the public keys configured for the current reader
		if (Config.readers != null && Config.readerNumber != null) {
			// If several readers share the configured name, each match rebuilds publicKeyList, so
			// the last match wins.
			for (int i = 0; i < Config.readers.size(); i++) {
				if (Config.readers.get(i).getReaderName()
						.equals(Config.readerNumber)) {
					if (Config.readers.get(i).getPublicKeys() != null) {
						if (!Config.readers.get(i).getPublicKeys().isEmpty()) {
							// publicKeyList is rebuilt only when the matching reader has a
							// non-empty key list; otherwise the previous list stays in place.
							publicKeyList = null;
							publicKeyList = new ArrayList<PublicKey>();
							for (int j = 0; j < Config.readers.get(i)
									.getPublicKeys().size(); j++) {
								// Null key entries are skipped, and their slots do not appear in
								// publicKeyList.
								if (Config.readers.get(i).getPublicKeys()
										.get(j) != null) {
									String newKey = null;
									newKey = Util
											.reqularExponentPublicKey((Config.readers
													.get(i).getPublicKeys()
													.get(j).getKeyExponent()));
									publicKeyList
											.add(new PublicKey(
													Config.readers.get(i)
															.getPublicKeys()
															.get(j)
															.getApplicationId(),
													Config.readers.get(i)
															.getPublicKeys()
															.get(j)
															.getKeyIndex(),
													Config.readers.get(i)
															.getPublicKeys()
															.get(j).getKey(),
													newKey));
									flagkey = true;
								}
							}
							// This runs whenever the reader had a non-empty key list, even if
							// every entry was null and flagkey stayed false.
							AidKeyUtil.ReconciliationKeyAid(Config.readerNumber
									+ word, context, "InitPublicKey");
						}
					}
				}
			}
		}
		return false;
	}

	private void executeCommand(Command cmd, DeviceResponseHandler responseHandler) {
		CustomLog.d("Command_c", "Command : " + cmd);
		lastCmd = cmd;
		switch (cmd) {
		// lastCmd is recorded before dispatch, so it names this command even when the branch below
		// sends nothing to the reader.
		case KeyPadControl:
			// This branch, like RetrieveKSN, UpdateFirmware, DisplayText, DisplayControl and the
			// two mode-time commands, always answers through mRP350xReaderResponseHandler and
			// ignores the handler passed in.
			mRP350xReader.getConfigurationManager().getKeypadControl()
					.promptPinMasterSessionKeyWithEncryptedPAN(
							LanguageCode.ENGLISH, "00", "00010001",
							panPinForMagnetic, false, 12800,
							mRP350xReaderResponseHandler);
			break;
		case RawCommand:
			mRP350xReader.getConfigurationManager().sendRawcommand(
					"FF84000000", responseHandler);
			break;
		case RetrieveKSN:
			mRP350xReader.getConfigurationManager().retrieveKSN(
					mRP350xReaderResponseHandler);
			break;
		case EMVStartTransaction:
			mRP350xReader.getTransactionManager().sendCommand(
					getStartTransactionInputMap(), responseHandler);
			break;
		case EMVFinalApplicationSelection:
			mRP350xReader.getTransactionManager().sendCommand(
					getFinalApplicationSelectionInputMap(null), responseHandler);
			break;
		case EMVCompleteTransaction:
			// With no completeData nothing is sent, so no response arrives for this command.
			if (completeData != null) {
				// The command timeout is lowered to 10 only on this path and is not restored here.
				mRP350xReader.getConfigurationManager().setCommandTimeout(10);
				mRP350xReader.getTransactionManager().sendCommand(completeData,
						responseHandler);
			}
			break;
		case EMVTransactionStop:
			mRP350xReader.getTransactionManager().sendCommand(
					getTransactionStopInputMap(), responseHandler);
			break;
		case EMVTransactionData:
			mRP350xReader.getTransactionManager().sendCommand(
					getTransactionDataInputMap(), responseHandler);
			break;
		case ConfigureUserInterfaceOptions:
			// When stripeSuccess is false, a raw command is sent with a 300 timeout instead of the
			// UI options call.
			if (stripeSuccess) {
				mRP350xReader.getConfigurationManager()
						.setUserInterfaceOptions((int) 30, LanguageCode.ENGLISH,
								(byte) 16, (byte) 1, responseHandler);
			} else {
				mRP350xReader.getConfigurationManager().setCommandTimeout(300);
				mRP350xReader.getConfigurationManager().sendRawcommand(
						"FF8106000006FFFE0000000100", responseHandler);
			}
			break;
		case ClearAIDsList:
			mRP350xReader.getConfigurationManager().clearAIDSList(
					responseHandler);
			break;
		case SubmitContactlessAIDsList:
			mRP350xReader.getConfigurationManager().submitContactlessAIDList(
					contactlessAIDSet, responseHandler);
			break;
		case SubmitAIDsList:
			mRP350xReader.getConfigurationManager().submitAIDList(aidsSet,
					responseHandler);
			break;
		case ClearPublicKeys:
			mRP350xReader.getConfigurationManager().clearPublicKeys(
					responseHandler);
			break;
		case SubmitPublicKey:
			// currPublicKeyIndex is post-incremented only when the key is actually submitted; a
			// key that fails the RID length check leaves the index unchanged and goes to
			// installPublicKey with the current command.
			if (AidKeyUtil.getLengthPublicKeyRid(publicKeyList
					.get(currPublicKeyIndex))) {
				mRP350xReader
						.getConfigurationManager()
						.submitPublicKey(publicKeyList.get(currPublicKeyIndex++),
								responseHandler);
			} else {
				installPublicKey(lastCmd);
			}
			break;
		case ReadCapabilities:
			mRP350xReader.getConfigurationManager().getDeviceCapabilities(
					responseHandler);
			break;
		case EnableFirmwareUpdateMode:
			mRP350xReader.enableFirmwareUpdateMode(responseHandler);
			break;
		case UpdateFirmware:
			// Without a firmware callback there is no path to load, so nothing is sent.
			if (readerFirmWareCallback != null) {
				mRP350xReader.updateFirmware(
						readerFirmWareCallback.getPathFirmWare(),
						mRP350xReaderResponseHandler);
			}
			break;
		case EnableContactless:
			mRP350xReader.getConfigurationManager()
					.enableContactless(responseHandler);
			break;
		case DisplayText:
			// With no text set, nothing is sent and no response arrives.
			if (textOnScreenReader != null)
				mRP350xReader
						.getConfigurationManager()
						.getDisplayControl()
						.writeText(
								1,
								1,
								DisplayTextCharset.EMVL1,
								textOnScreenReader,
								mRP350xReaderResponseHandler);
			break;
		case DisplayControl:
			mRP350xReader.getConfigurationManager().getDisplayControl()
					.clearDisplay(mRP350xReaderResponseHandler);
			break;
		case ShutDownModeTime:
			mRP350xReader.getConfigurationManager().setShutDownModeTime(
					254, mRP350xReaderResponseHandler);
			break;
		case EnergySaverModeTime:
			mRP350xReader.getConfigurationManager().setEnergySaverModeTime(
					45, mRP350xReaderResponseHandler);
			break;
		case ReadVersion:
			mRP350xReader.getConfigurationManager().readVersion(
					responseHandler);
			break;
		case GenerateBeep:
			mRP350xReader.getConfigurationManager().generateBeep(
					responseHandler);
			break;
		case ConfigureAmountDOLData:
			mRP350xReader.getConfigurationManager().setAmountDOL(amountDOLList,
					responseHandler);
			break;
		case ConfigureOnlineDOLData:
			// Both online-DOL cases send the same onlineDOLList, each after calling its own list
			// helper, so the contact and contactless variants must keep that pairing.
			deleteDolListTrackDataContactless();
			mRP350xReader.getConfigurationManager().setOnlineDOL(onlineDOLList,
					responseHandler);
			break;
		case ConfigureResponseDOLData:
			mRP350xReader.getConfigurationManager().setResponseDOL(
					responseDOLList, responseHandler);
			break;
		case ConfigureContactlessOnlineDOLData:
			appendDolListTrackDataContactless();
			mRP350xReader.getConfigurationManager().setContactlessOnlineDOL(
					onlineDOLList, responseHandler);
			break;
		case ConfigureContactlessResponseDOLData:
			mRP350xReader.getConfigurationManager().setContactlessResponseDOL(
					responseDOLList, responseHandler);
			break;
		case ConfigureContactlessTransaction:
			mRP350xReader.getConfigurationManager()
					.configureContactlessTransactionOptions(true, false, true,
							true, true, Boolean.valueOf(UtilContactLess.getTpclData("EnableMagnetic")),
							Boolean.valueOf(UtilContactLess.getTpclData("EnableChip")),
							Boolean.valueOf(UtilContactLess.getTpclData("EnableChip")),
							false,
							Boolean.valueOf(UtilContactLess.getTpclData("EnableChip")),
							Boolean.valueOf(UtilContactLess.getTpclData("EnableMagnetic")), 15000,
							responseHandler);
			break;
		case WaitForMagneticCardSwipe:
			mRP350xReader.getTransactionManager()
					.waitForMagneticCardSwipe(responseHandler);
			break;
		case DisableContactless:
			mRP350xReader.getConfigurationManager().disableContactless(
					responseHandler);
			break;
		}
	}

	/**
	 * Text is only routed to the listed screens; MenuSettings and FirmWareActivity receive
	 * nothing.
	 */
	private void addText(final String mString) {
		if (context instanceof Reader) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					((Reader) context).addText(mString);
				}
			});
		} else if (context instanceof ActivateReader) {
			// ActivateReader is updated through the main-looper handler instead of runOnUiThread;
			// both reach the UI thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					((ActivateReader) context).status.setText(mString);
				}
			});
		} else if (context instanceof RegisterReader) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					// Any exception from the progress dialog is swallowed so a missing or closed
					// dialog cannot stop the reader flow.
					try {
						((RegisterReader) context).pd.setMessage(mString);
					} catch (Exception ex) {
					}
				}
			});
		} else if (context instanceof GetReader) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					try {
						((GetReader) context).pd.setMessage(mString);
					} catch (Exception ex) {
					}
				}
			});
		} else if (context instanceof Return) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					try {
						((Return) context).pd.setMessage(mString);
					} catch (Exception ex) {
					}
				}
			});
		} else if (context instanceof Login) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					try {
						((Login) context).pd.setMessage(mString);
					} catch (Exception ex) {
					}
				}
			});
		}
	}

	/**
	 * Only Return owns a dialog that is closed here; other contexts are left untouched.
	 */
	private void closeMainDialogText() {
		if (context instanceof Return) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					try {
						((Return) context).pd.dismiss();
					} catch (Exception ex) {
					}
				}
			});
		}
	}

}
