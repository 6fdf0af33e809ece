/*
 * Drives an RP350x magnetic-stripe reader through the Roam unified API for whichever of five
 * activity types owns it. The constructor or startDevice initializes the device manager with the
 * status handler, and onConnected arms a swipe wait. The response handler takes each swipe result,
 * reads the KSN and encrypted track, and hands them to the owning activity: a parser request for
 * Reader, putKsn for GetReader and RegisterReader, a set request for ActivateReader. After that it
 * stops waiting. The isAlive flag gates these responses, and status text reaches each activity's
 * UI on the main thread through addText.
 */
package com.renmelio.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.ActivateReader;
import com.renmelio.acquiring.activity.GetReader;
import com.renmelio.acquiring.activity.Mannual;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.activity.RegisterReader;
import com.renmelio.acquiring.activity.Return;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.interfaces.actvity.ResponseController;
import com.roam.roamreaderunifiedapi.DeviceManager;
import com.roam.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.constants.Command;
import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.constants.ErrorCode;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.constants.ProgressMessage;
import com.roam.roamreaderunifiedapi.constants.ResponseCode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Implements only the magnetic-swipe path of the base contract; the PIN, version, card-data and
 * contactless hooks are left empty.
 */
public class ControllerEmvRoam extends ControllerPrototype {

    // PROPERTIES
    private static final String TAG = "emv";

    /**
     * Holds one of the five supported activity types; setContext leaves it untouched for any other
     * type, so it stays null if the constructor gets an unsupported activity.
     */
    private Activity context;
    /**
     * Bound to the main looper so addText can update Reader and ActivateReader views from reader
     * callback threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set to null whenever the reader is released, which makes getKsn and stopDevice do nothing
     * and lets startDevice create a fresh manager.
     */
    DeviceManager mRP350xReader = null;

    DeviceStatusHandler mRP350xReaderStatusHandler = null;
    DeviceResponseHandler mRP350xReaderResponseHandler = null;

    /**
     * Filled only by parseData and cleared by resetValues before each parse, so a swipe result
     * without a KSN leaves it null and sendDataBack is skipped.
     */
    private String ksn = null;
    private String trackData = null;

    /**
     * Gates onResponse: it is cleared after each handled swipe, on stop and on disconnect, so
     * later reader callbacks are ignored until startDevice, setIsAlive or the error-dialog retry
     * sets it again.
     */
    private boolean isAlive = true;

    // INIT
    public ControllerEmvRoam(Activity context) {
        super();
        setContext(context);
        resetValues();

        this.isAlive = true;

        // With a null activity no reader is created or initialized, so no swipe is ever armed by
        // the status handler.
        if (context != null) {
            mRP350xReaderStatusHandler = new RP350xReaderStatusHandler();
            mRP350xReaderResponseHandler = new RP350xReaderResponseHandler();
            mRP350xReader = RoamReaderUnifiedAPI.getDeviceManager(DeviceType.RP350x);
            // Initialization is asynchronous; the swipe wait starts only when the status handler's
            // onConnected fires.
            mRP350xReader.initialize(context, mRP350xReaderStatusHandler);
        }
    }

    private void resetValues() {
        this.ksn = null;
        trackData = null;
    }

    /**
     * Casts the context to Reader for the amounts, so this may only be called while a Reader owns
     * the controller; the result comes back under request code 1.
     */
    public void sendOnlineResult(HashMap<String, String> result) {
        Intent intent = new Intent(context, Mannual.class);
        intent.putExtra("com.renmelio.acquiring.activity.Mannual.map", result);
        intent.putExtra("com.renmelio.acquiring.activity.Mannual.summRub", ((Reader)context).summRub);
        intent.putExtra("com.renmelio.acquiring.activity.Mannual.summCop", ((Reader)context).summCop);
        context.startActivityForResult(intent, 1);
    }

    // METHODS
    @Override
    protected void setContext(Activity context) {
        // Stores the activity only if it is one of the five known types; the casts just check the
        // type, since the field is a plain Activity.
        if (context instanceof Reader)
            this.context = (Reader) context;
        else if (context instanceof RegisterReader)
            this.context = (RegisterReader) context;
        else if (context instanceof GetReader)
            this.context = (GetReader) context;
        else if (context instanceof Return)
            this.context = (Return) context;
        else if (context instanceof ActivateReader)
            this.context = (ActivateReader) context;
    }

    /**
     * No-op for this reader; responses go to the owning activity directly rather than through a
     * callback.
     */
    @Override
    public void setCallback(ResponseController callback) {
    }

    @Override
    protected void setKsn(byte[] ksn, byte[] pink, byte[] cardData) {
    }

    @Override
    protected void getKsn() {
        // Only arms a new swipe wait; the result arrives later in
        // RP350xReaderResponseHandler.onResponse.
        if (mRP350xReader != null) {
            mRP350xReader.getTransactionManager().waitForMagneticCardSwipe(mRP350xReaderResponseHandler);
        }
    }

    @Override
    protected void stopDevice() {
        // Cleared first so a swipe response racing with the shutdown is ignored.
        this.isAlive = false;

        if (mRP350xReader != null) {
            // Any exception from stopping the wait is swallowed so the release below still runs.
            try {
                mRP350xReader.getTransactionManager().stopWaitingForMagneticCardSwipe();
            } catch(Exception e) {}

            mRP350xReader.release();
            mRP350xReader = null;
        }
    }

    @Override
    protected void getVersion() {
    }

    @Override
    protected void setIsAlive(boolean isAlive) {
        this.isAlive = isAlive;
    }

    @Override
    protected void getCardData(int mask, long delay) {
    }

    @Override
    protected void startDevice() {
        // Reuses a live manager and only creates one after stopDevice or a disconnect has released
        // it.
        if (mRP350xReader == null) {
            mRP350xReader = RoamReaderUnifiedAPI.getDeviceManager(DeviceType.RP350x);
            mRP350xReader.initialize(context, mRP350xReaderStatusHandler);
        }

        this.isAlive = true;
    }

    @Override
    public void disableContactLess() {
    }

    @Override
    protected void readAgain() {
    }

    // FUNCTIONS
    private class RP350xReaderStatusHandler implements DeviceStatusHandler {
        /**
         * Each connection immediately arms a swipe wait and tells the user to swipe after the
         * beep.
         */
        @Override
        public void onConnected() {
            addText(ControllerEmvRoam.this.context.getString(R.string.init));

            if (mRP350xReader != null) {
                sendReaderCommand(mRP350xReader, Command.WaitForMagneticCardSwipe, mRP350xReaderResponseHandler);
                addText(ControllerEmvRoam.this.context.getString(R.string.swipe_card_after_beep));
            }
        }
        @Override
        public void onDisconnected() {
            // A disconnect releases and drops the manager so that a later startDevice
            // reinitializes it from scratch.
            addText(ControllerEmvRoam.this.context.getString(R.string.insert_reader));

            isAlive = false;

            if (mRP350xReader != null) {
                mRP350xReader.release();
                mRP350xReader = null;
            }

        }
        @Override
        public void onError(String message) {
            // Only shows the insert-reader message; unlike onDisconnected it neither releases the
            // reader nor changes isAlive.
            addText(ControllerEmvRoam.this.context.getString(R.string.insert_reader));
        }
    }

    private class RP350xReaderResponseHandler implements DeviceResponseHandler {
        @Override
        public void onResponse(Map<Parameter, Object> responseData) {
        	// Responses arriving while isAlive is false, including the reply to the stop command
        	// sent below, are dropped.
        	if(isAlive) {
                Command cmd = (Command) responseData.get(Parameter.Command);
                ResponseCode rspCode = (ResponseCode) responseData.get(Parameter.ResponseCode);
                // On error, a ReaderTimeout shows a dialog and re-arms the swipe wait only when
                // the user confirms; any other error code re-arms at once; a missing error code
                // re-arms nothing.
                if (rspCode == ResponseCode.Error) {
                    ErrorCode errorCode = (ErrorCode)responseData.get(Parameter.ErrorCode);
                    if (errorCode != null) {
                    	// The error code is matched by its name string rather than by enum
                    	// constant.
                    	if("ReaderTimeout".equals(errorCode.toString())) {
                    		addText(context.getString(R.string.swipe_card_again));
                    		InternetReader.showBasicError(context, ControllerEmvRoam.this.context.getString(R.string.swipe_card_again), new Runnable() {
								
								@Override
								public void run() {
									sendReaderCommand(mRP350xReader, Command.WaitForMagneticCardSwipe, mRP350xReaderResponseHandler);
								}
							});
                    	} else
                    		sendReaderCommand(mRP350xReader, Command.WaitForMagneticCardSwipe, mRP350xReaderResponseHandler);
                    }
                }
                else {
                    // Only WaitForMagneticCardSwipe results are acted on; any other command falls
                    // through without effect.
                    switch (cmd) {
                        case WaitForMagneticCardSwipe: {
                            // The Reader path goes through the KSN and track fields, and
                            // sendDataBack runs only when a KSN was found.
                            if (context instanceof Reader) {
                                resetValues();
                                parseData(responseData);

                                if (ksn != null) {
                                    sendDataBack();
                                }
                            }
                            else if (context instanceof GetReader
                            		|| context instanceof RegisterReader
                            		|| context instanceof ActivateReader) {
                            	// This local KSN shadows the field, so the fields keep whatever
                            	// the last Reader swipe left in them.
                            	String ksn = (String)responseData.get(Parameter.KSN);
                            	if (ksn != null)
                            		ksn = ksn.trim();
                            	if (ksn != null) {
                                    if (context instanceof RegisterReader)
                                        ((RegisterReader)context).putKsn(null, ksn, null);
                                    else if (context instanceof GetReader)
                                        ((GetReader)context).putKsn(null, ksn, null);
                                    else if (context instanceof ActivateReader) {
                                    	// ActivateReader gets the KSN, the raw encrypted track as
                                    	// Data and an empty EXD.
                                    	HashMap<String, String> map = new HashMap<String, String>();
                                    	map.put("KSN", ksn);
                                     	map.put("Data", (String)responseData.get(Parameter.EncryptedTrack));
                                    	map.put("EXD", "");
                                    	((ActivateReader)context).sendSetRequest(map);
                                    }
                            	} else {
                            		// Without a KSN the user sees an error; confirming re-enables
                            		// responses and re-arms the swipe through getKsn.
                            		InternetReader.showBasicError(context, ControllerEmvRoam.this.context.getString(R.string.error_reading_card_results), new Runnable() {
										
										@Override
										public void run() {
											isAlive = true;
											getKsn();
										}
									});
                            		}
                            }
                            // Reached after every swipe result, whatever the activity type, so the
                            // reader stops waiting and ignores further responses until something
                            // turns isAlive back on.
                            isAlive = false;
                            
                            sendReaderCommand(mRP350xReader, Command.StopWaitingForMagneticCardSwipe, mRP350xReaderResponseHandler);
                       	} break;
                    }
                }
            }
        }
        @Override
        public void onProgress(ProgressMessage progressMessage, String message) {
            // Only the insert and remove prompts are shown, as fixed English text; other progress
            // messages are ignored.
            if (progressMessage != null) {
                switch (progressMessage) {
                    case PleaseInsertCard:
                        addText("Please Insert card");

                        break;
                    case PleaseRemoveCard:
                        addText("Please remove card");

                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Reports an init error when no reader exists; commands other than the two swipe commands do
     * nothing.
     */
    private void sendReaderCommand(DeviceManager deviceManager, Command command, DeviceResponseHandler responseHandler) {
        if (deviceManager == null) {
            addText(context.getString(R.string.init_error));
            return;
        }

        switch (command) {
            case WaitForMagneticCardSwipe: {
                deviceManager.getTransactionManager().waitForMagneticCardSwipe(responseHandler);
                break;
            }
            case StopWaitingForMagneticCardSwipe: {
                deviceManager.getTransactionManager().stopWaitingForMagneticCardSwipe();
                break;
            }
        }
    }

    /**
     * Matches parameters by their string names: KSN and EncryptedTrack are trimmed into the
     * fields, other keys are ignored and null keys are skipped.
     */
    private void parseData(Map<Parameter, Object> responseData) {
        Set<Parameter> params = responseData.keySet();
        Iterator<Parameter> keys = params.iterator();

        while (keys.hasNext()) {
            Parameter param = keys.next();
            if (param == null)
                continue;

            Object value = responseData.get(param);

            if (param.toString().equals("KSN")) {
                ksn = value.toString().trim();
            }
            else if (param.toString().equals("EncryptedTrack")) {
                trackData = value.toString().trim();
            }
        }
    }

    /**
     * Reader and ActivateReader are updated through the main-looper handler; the three
     * dialog-based activities use runOnUiThread and swallow exceptions from their progress dialog;
     * any other context drops the text.
     */
    private void addText(final String text) {
        if (context instanceof Reader) {
            handler.post(new Runnable() {
                public void run() {
                    ((Reader) context).addText(text);
                }
            });
        }
        else if (context instanceof ActivateReader) {
            handler.post(new Runnable() {
                public void run() {
                    ((ActivateReader) context).status.setText(text);
                }
            });
        }
        else if (context instanceof RegisterReader) {
        	context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						((RegisterReader) context).pd.setMessage(text);
					} catch(Exception e) {}
				}
			});
        }
        else if (context instanceof GetReader) {
        	context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						((GetReader) context).pd.setMessage(text);
					} catch(Exception e) {}
				}
			});
        }        
        else if (context instanceof Return)
        	context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						((Return) context).pd.setMessage(text);
					} catch(Exception e) {}
				}
			});
    }


    /**
     * GetReader and RegisterReader get only a non-null KSN; Reader and ActivateReader get maps
     * built from the parsed fields.
     */
    private void sendDataBack() {
        if (context instanceof GetReader) {
        	if (ksn != null)
                ((GetReader)context).putKsn(null, ksn, null);
        }
        else if (context instanceof RegisterReader) {
        	if (ksn != null)
                ((RegisterReader)context).putKsn(null, ksn, null);
        }
        else if (context instanceof Reader) {
            // TrackLen is the length of the trimmed track string, for example a track of "ABCD"
            // gives "4".
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Data", trackData);
            map.put("TrackLen", Integer.toString(trackData.length()));
            map.put("KSN", ksn);

            addText(context.getString(R.string.get_params));
            ((Reader)context).sendParserRequest(map);
        } else if (context instanceof ActivateReader) {
            // ActivateReader gets fixed card-detail values with the real track, its length, the
            // KSN and EXD "0000", unlike the swipe handler's own ActivateReader map with an empty
            // EXD.
            HashMap<String, String> map = new HashMap<String, String>();

            map.put("CardNumber", "**** **** **** ****");
        	map.put("Month", "00");
        	map.put("Year", "00");
        	map.put("Owner", "Unknown");

            map.put("Data", trackData);
            map.put("TrackLen", Integer.toString(trackData.length()));
            map.put("KSN", ksn);
            map.put("EXD", "0000");

            ((ActivateReader)context).sendSetRequest(map);
        }
    }
}
