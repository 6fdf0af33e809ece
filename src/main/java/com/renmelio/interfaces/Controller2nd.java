/*
 * Drives an audio-jack card reader through SReaderApi for four activity types. startDevice gets
 * the reader instance and starts its signal, then a background thread tries to detect the device,
 * with a second pass on another frequency if the first fails. On success, reader activities start
 * a card-read thread and registration activities start a KSN request. The card-read thread runs
 * KSN, random, working key and card read in order, caches each result in dataExchange, and passes
 * the result to the activity or starts a new read after a failure. Worker threads share state with
 * the UI through plain fields and reach the UI through runOnUiThread or the handler.
 */
package com.renmelio.interfaces;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.ActivateReader;
import com.renmelio.acquiring.activity.GetReader;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.activity.RegisterReader;
import com.renmelio.acquiring.core.Config;
import com.renmelio.interfaces.actvity.ResponseController;
import com.renmelio.log.terminal.CustomLog;
import com.singular.hijack.autofreq.SReaderApi;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Several ControllerPrototype hooks have empty bodies here: setCallback, setKsn and
 * disableContactLess.
 */
public class Controller2nd extends ControllerPrototype {

    private static final String TAG = "reader";
    private boolean mHeadsetPlugged = false;
    private AudioManager audioManager = null;
    /**
     * Handler() binds to the Looper of the thread that builds the controller, so toasts and
     * startDevice's UI updates run on that thread, normally the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Stays null until startDevice or GenerateSinWave fetches the singleton; stopReader sets it
     * back to null.
     */
    SReaderApi sreader = null;

    // все переменные доступные в рамках класса, используются для обмена данными
    // между потоками (задачами)
    private String version = null;
    private String versionErrorMessage = null;
    private String ksn = null;
    private String baseKSN = null;
    private String random = null;
    private String ksnErrorString = null;
    private String workingKey = null;
    private String cardData = null;
    private String cardDataErrorString = null;
    private boolean swipeInProgress = false;
    /**
     * Gates every UI text update and decides whether a failed card read starts another attempt.
     */
    private boolean isAlive = true;
    /**
     * Caches the results of the read steps under the keys BaseKsn, Random, WorkingKey and
     * CardData. ThreadReadCardData's constructor creates it lazily, startDevice resets it to null,
     * and a failed read clears it before retrying.
     */
    private HashMap<String, String> dataExchange = null;

    private Activity context;

    public Controller2nd(Activity context, AudioManager audioManager) {
        this.context = context;
        this.audioManager = audioManager;
    }

    @Override
    public void setContext(Activity context) {
        if (context instanceof Reader) {
            this.context = (Reader) context;
        } else if (context instanceof RegisterReader) {
            this.context = (RegisterReader) context;
        } else if (context instanceof GetReader) {
            this.context = (GetReader) context;
        } else if (context instanceof ActivateReader) {
            this.context = (ActivateReader) context;
        }
    }

    /**
     * Returns true without doing anything when sreader is null. Otherwise it returns the result of
     * Init; on success it starts the signal and sets the audio mode to 0, which is
     * AudioManager.MODE_NORMAL.
     */
    public boolean init() {
        if (sreader != null) {
            if (sreader.Init()) {
                sreader.Start();
                audioManager.setMode(0);
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setCallback(ResponseController callback) {

    }

    @Override
    protected void setIsAlive(boolean isAlive) {
        this.isAlive = isAlive;
        if (isAlive) {
            this.cardDataErrorString = null;
        }
    }

    @Override
    protected void setKsn(byte[] data, byte[] response, byte[] random) {

    }

    @Override
    protected void readAgain() {
        swipeInProgress = false;
        if (context instanceof Reader) {
            ((Reader) context).addText(context.getString(R.string.swipe_card_again));
            getCardData(15, 0L);
        } else if (context instanceof ActivateReader) {
            ((ActivateReader) context).status.setText(context.getString(R.string.swipe_card_again));
            getCardData(15, 0L);
        }
    }

    @Override
    protected void getCardData(final int waitCardSwipeTimeout, long timeoutNoPrinterData) {
        ThreadReadCardData sreaderThread = new ThreadReadCardData(waitCardSwipeTimeout);
        sreaderThread.start();
    }

    protected class ThreadReadCardData extends Thread {

        private long timeout;

        public ThreadReadCardData(long timeout) {
            this.timeout = timeout;
            // Creates the shared cache only if it is missing, so a retry thread built after
            // clear() reuses the same map.
            if (dataExchange == null) {
                dataExchange = new HashMap<String, String>();
            }
        }

        @Override
        public void run() {
            if (context instanceof Reader || context instanceof ActivateReader) {
                // A second read thread started while one is running does nothing except show the
                // busy toast.
                if (swipeInProgress) {
                    showToast("Устройство занято!");
                } else {
                    // After a failed attempt the error string is still set, so a retry thread
                    // skips the initialising text and leaves the error message on screen.
                    if (cardDataErrorString == null) {
                        addText(context.getString(R.string.init));
                    }
                    cardData = null;
                    // Clearing both fields here ensures that the result check after the steps sees
                    // only this attempt's outcome.
                    cardDataErrorString = null;

                    try {
                        // Set before any reader call, so a thread started while these steps run is
                        // turned away.
                        swipeInProgress = true;

                        // шаг 1 - получить KSN (значение кешируется для повторных свайпов)
                        if (dataExchange.get("BaseKsn") == null) {
                            CustomLog.d(TAG, "Шаг 1 - получаем KSN");
                            // If the activity is no longer alive, GetKSN is skipped and baseKSN
                            // keeps whatever value an earlier read left, which may be null and
                            // then ends in the error branch.
                            if (isAlive) {
                                if (Config.isDetailedInfo) {
                                    addText("Получаем KSN");
                                } else {
                                    addText(context.getString(R.string.get_reader_data));
                                }
                                baseKSN = sreader.GetKSN(10000);
                            }
                            CustomLog.d(TAG, "Шаг 1 - KSN " + (baseKSN != null ? "получен" : "не получен"));
                            if (baseKSN != null) {
                                dataExchange.put("BaseKsn", baseKSN);
                            } else {
                                // The step-specific message is set before throwing, so the catch
                                // block does not overwrite it with the reader's generic error
                                // string.
                                cardDataErrorString = "Ошибка получения KSN";
                                throw new Exception("Ошибка получения KSN");
                            }
                        } else {
                            baseKSN = dataExchange.get("BaseKsn");
                        }

                        // шаг 2 - получить рандом
                        if (dataExchange.get("Random") == null) {
                            CustomLog.d(TAG, "Шаг 2 - получаем Random");
                            if (isAlive) {
                                if (Config.isDetailedInfo) {
                                    addText("Получаем Random");
                                } else {
                                    addText(context.getString(R.string.get_reader_data));
                                }
                                // Uses a 10000 ms timeout, like the KSN request.
                                random = sreader.GetRandom(10000);
                            }
                            CustomLog.d(TAG, "Шаг 2 - Random = " + random);
                            if (random != null) {
                                dataExchange.put("Random", random);
                            } else {
                                cardDataErrorString = "Ошибка получения Random";
                                throw new Exception("Ошибка получения Random");
                            }
                        } else {
                            random = dataExchange.get("Random");
                        }

                        // шаг 3 - генерация working key
                        if (dataExchange.get("WorkingKey") == null) {
                            if (isAlive) {
                                // Derives the key from the random value and base KSN fetched in
                                // the two steps above, so this step depends on their order.
                                workingKey = sreader.GenerateWorkingKey(random, baseKSN);
                                CustomLog.d(TAG, "Working Key " + (workingKey != null ? "получен" : "не получен"));
                            }
                            if (workingKey != null) {
                                dataExchange.put("WorkingKey", workingKey);
                            } else {
                                cardDataErrorString = "Ошибка получения WorkingKey";
                                throw new Exception("Ошибка получения WorkingKey");
                            }
                        } else {
                            workingKey = dataExchange.get("WorkingKey");
                        }

                        // шаг 4 - получаем данные карты
                        if (dataExchange.get("CardData") == null) {
                            if (isAlive) {
                                // Prompts the user to swipe only after the key material is ready.
                                addText(context.getString(R.string.swipe_card_again));
                            }
                            CustomLog.d(TAG, "Шаг 3 - получаем TrackData");
                            if (isAlive) {
                                // Waits up to 15000 ms for a swipe.
                                cardData = sreader.ReadCard(15000);
                            }
                            CustomLog.d(TAG, "Шаг 3 - Trackdata " + (cardData != null ? "получены" : "не получены"));
                            if (cardData != null) {
                                dataExchange.put("CardData", cardData);
                            } else {
                                cardDataErrorString = "Ошибка чтения карты";
                                throw new Exception("Ошибка чтения карты");
                            }
                        } else {
                            cardData = dataExchange.get("CardData");
                        }
                    } catch (Exception e) {
                        // Only a real TimeoutException from the reader cancels the pending
                        // operation. The step errors thrown above are plain Exceptions, so they
                        // take the other branch, where their message is already set.
                        if (e instanceof TimeoutException) {
                            sreader.Cancel();
                            if (cardDataErrorString == null) {
                                cardDataErrorString = "Таймаут";
                            }
                        } else {
                            if (cardDataErrorString == null)
                                cardDataErrorString = sreader.GetErrorString();
                        }
                    }

                    try {
                        // Pauses 300 ms between the read and the decision on success or retry.
                        TimeUnit.MILLISECONDS.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // On success swipeInProgress stays true, so the retry branch below is skipped
                    // and any later swipe thread only shows the busy toast until readAgain clears it.
                    if (cardData != null && cardDataErrorString == null && sreader != null) {
                        addText(context.getString(R.string.data_handling));
                        // Builds the request map as follows: Data gets the card data, TrackLen
                        // gets the cached Random value and KSN gets the cached base KSN.
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("Data", cardData);
                        data.put("TrackLen", dataExchange.get("Random"));
                        data.put("KSN", dataExchange.get("BaseKsn"));
                        addText(context.getString(R.string.get_params));
                        // context is either ActivateReader or Reader at this point because of the
                        // outer check, so the cast in the else branch matches.
                        if (context instanceof ActivateReader) {
                            ((ActivateReader) context).sendSetRequest(data);
                        } else {
                            ((Reader) context).sendParserRequest(data);
                        }
                    } else {
                        // Releases the busy flag so that the branches below start a retry.
                        swipeInProgress = false;
                    }

                    // Example: ReadCard returns null, so the message is "Ошибка чтения карты",
                    // swipeInProgress becomes false, the cache is cleared and a new thread with
                    // the same timeout repeats all four steps from the KSN request. If isAlive is
                    // false, no retry starts and the loop ends.
                    if (!swipeInProgress && context instanceof Reader) {
                        if (cardDataErrorString == null) {
                            cardDataErrorString = "Ошибка чтения карты";
                        }
                        if (isAlive) {
                            addText(cardDataErrorString);
                            // Clearing the whole map, not just CardData, makes the retry fetch a
                            // fresh KSN, random value and working key.
                            dataExchange.clear();
                            ThreadReadCardData sreaderThread = new ThreadReadCardData(timeout);
                            sreaderThread.start();
                        }
                    } else if (!swipeInProgress && context instanceof ActivateReader) {
                        if (cardDataErrorString == null) {
                            cardDataErrorString = "Ошибка чтения карты";
                        }
                        if (isAlive) {
                            addText(cardDataErrorString);
                            dataExchange.clear();
                            ThreadReadCardData sreaderThread = new ThreadReadCardData(timeout);
                            sreaderThread.start();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void disableContactLess() {

    }

    @Override
    protected void getKsn() {
        // Runs on its own thread because GetKSN can block for up to 10000 ms.
        Thread sreaderThread = new Thread() {
            public void run() {
                ksn = null;
                ksnErrorString = null;
                try {
                    if (sreader != null) {
                        ksn = sreader.GetKSN(10000);
                    } else {
                        ksnErrorString = "sReader if not inited!";
                    }
                } catch (Exception e) {
                    // GetErrorString is called on sreader in this branch, so it relies on sreader
                    // still being set.
                    if (e instanceof TimeoutException) {
                        ksnErrorString = "Timeout getting KSN";
                    } else {
                        ksnErrorString = sreader.GetErrorString();
                    }
                }

                // Passes only the KSN to putKsn; the first and third arguments are null.
                if (ksn != null) {
                    if (context instanceof RegisterReader) {
                        ((RegisterReader) context).putKsn(null, ksn, null);
                    } else if (context instanceof GetReader) {
                        ((GetReader) context).putKsn(null, ksn, null);
                    }
                } else {
                    // Each failure calls getKsn again, which starts a fresh thread immediately.
                    // This repeats with no delay or count until a KSN arrives, but only while the
                    // context is RegisterReader or GetReader.
                    if (context instanceof RegisterReader) {
                        getKsn();
                    } else if (context instanceof GetReader) {
                        getKsn();
                    }
                }
            }
        };
        sreaderThread.start();
    }

    @Override
    protected void getVersion() {
        // Leaves the result in version or versionErrorMessage; the thread makes no callback to the
        // activity.
        Thread sreaderThread = new Thread() {
            public void run() {
                version = null;
                versionErrorMessage = null;
                try {
                    if (sreader != null) {
                        version = sreader.GetVersion(10000);
                    } else {
                        versionErrorMessage = "sReader if not inited!";
                    }
                } catch (Exception e) {
                    if (e instanceof TimeoutException) {
                        versionErrorMessage = "Timeout getting version";
                    } else {
                        versionErrorMessage = sreader.GetErrorString();
                    }
                }
            }
        };
        sreaderThread.start();
    }

    @Override
    protected void stopDevice() {
        stopReader();
    }

    @Override
    protected void startDevice() {
        // Dropping the cache makes the first read after a (re)start fetch every value from the
        // reader.
        dataExchange = null;
        boolean result = true;
        int mV = 0;
        if (context != null) {
            // Reuses an existing instance and fetches the singleton only when none is held.
            if (sreader == null) {
                sreader = SReaderApi.getSreaderInstance();
            }
            if (audioManager == null) {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }
            // 3 is the value of AudioManager.STREAM_MUSIC. The maximum volume is captured here for
            // the second detection pass.
            mV = audioManager.getStreamMaxVolume(3);
        }

        // If Init fails, no detection thread starts and nothing is reported.
        result = init();
        if (result) {
            // Copied into an effectively final local so the anonymous thread can use it.
            int finalV = mV;
            Thread sreaderThread = new Thread() {
                public void run() {
                    try {
                        boolean s_init = false;
                        // Makes at most 10 attempts (j = 1 to 10), each waiting up to 1000 ms. A
                        // TimeoutException adds a 20 ms pause and then tries again, while any
                        // other exception ends the loop early. Worst case is about 10 × 1020 ms.
                        for (int j = 1; j < 11; j++) {
                            try {
                                if ((s_init = sreader.Initial(1000))) {
                                    CustomLog.d("ekv", "Detect success s_init  = " + s_init + ", j = " + j);
                                    break;
                                } else {
                                    CustomLog.d("ekv", "Detect timeout s_init  = " + s_init + ", j = " + j);
                                }
                            } catch (Exception e) {
                                if (e instanceof TimeoutException) {
                                    CustomLog.d("ekv", "Detect TimeoutException j = " + j);
                                    SystemClock.sleep(20);
                                } else {
                                    break;
                                }
                            }
                        }
                        // The second pass sets changefrequency1 and stops the current signal. It
                        // then raises STREAM_MUSIC to its maximum and restarts through
                        // GenerateSinWave, which loads the saved model into sreader.read. After
                        // that it runs the same 10-attempt loop.
                        if (!s_init) {
                            // повторная попытка на другой частоте
                            sreader.changefrequency1 = true;
                            CloseSinWave();
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, finalV, 0);
                            if (GenerateSinWave()) {
                                for (int j = 1; j < 11; j++) {
                                    try {
                                        if ((s_init = sreader.Initial(1000))) {
                                            CustomLog.d("ekv", "Detect success");
                                            break;
                                        } else CustomLog.d("ekv", "Detect timeout");
                                    } catch (Exception e) {
                                        if (e instanceof TimeoutException) {
                                            SystemClock.sleep(20);
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // The model name is saved only when the first pass succeeds; a device
                            // found in the second pass is not recorded.
                            if (s_init)
                                onSave();
                        }
                        if (s_init) {
                            // The Reader and ActivateReader checks are separate ifs, so a Reader
                            // context also runs through the else-if chain below, where it matches
                            // nothing.
                            if (context instanceof Reader) {
                                // запускаем автоматическое получение данных по карте
                                getCardData(15, 0L);
                                // getCardData starts its own thread, and the UI changes are posted
                                // to the handler because this code runs off the main thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((Reader) context).addText(context.getString(R.string.swipe_card_again));
                                        ((Reader) context).hideProgressBar();
                                    }
                                });
                            }
                            if (context instanceof ActivateReader) {
                                // запускаем автоматическое получение данных по карте
                                getCardData(15, 0L);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ActivateReader) context).status.setText(context.getString(R.string.swipe_card_again));
                                        ((ActivateReader) context).hideProgressBar();
                                    }
                                });
                            } else if (context instanceof RegisterReader) {
                                getKsn();
                            } else if (context instanceof GetReader) {
                                getKsn();
                            }
                        } else {
                            // addText shows text only for Reader or ActivateReader, so
                            // RegisterReader and GetReader get no message when detection fails.
                            addText(context.getString(R.string.unsupported_device));
                        }
                    } catch (Exception e) {
                        // Any exception that escapes detection stops the reader and drops the
                        // instance, so a later startDevice begins again from getSreaderInstance.
                        stopReader();
                    }
                }
            };
            sreaderThread.start();
        }
    }


    /**
     * Replaces sreader with the singleton and loads MODEL.txt before Init. It returns true only
     * after a successful Init, Start and the switch to MODE_NORMAL.
     */
    private boolean GenerateSinWave() {
        sreader = SReaderApi.getSreaderInstance();
        onOpen();
        if (sreader.Init()) {
            sreader.Start();
            audioManager.setMode(AudioManager.MODE_NORMAL);
            return true;
        }
        return false;
    }

    /**
     * Stops the signal, ignores any failure and keeps the sreader reference, because
     * GenerateSinWave reuses the instance right afterwards.
     */
    private void CloseSinWave() {
        try {
            if (sreader != null)
                sreader.Stop();

        } catch (Exception e) {

        }

    }

    /**
     * Setting sreader to null after stopping it makes the next startDevice fetch the instance and
     * run init again.
     */
    private void stopReader() {
        if (sreader != null) {
            sreader.Stop();
            sreader = null;
        }
    }

    /**
     * Moves text to the UI thread. isAlive is checked when the Runnable runs, so text queued just
     * before the activity is marked dead is dropped. Contexts other than Reader and ActivateReader
     * are ignored.
     */
    private void addText(final String text) {
        if (context instanceof Reader) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAlive) {
                        ((Reader) context).addText(text);
                    }
                }
            });
        } else if (context instanceof ActivateReader) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAlive) {
                        ((ActivateReader) context).status.setText(text);
                    }
                }
            });
        }
    }

    private void showToast(final String text) {
        // Posted through the handler because callers such as the read thread run off the main
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Scans two-character units starting at nStart. Example: "0A1B1C" with chSplit "1B" and nStart
     * 0 checks "0A" at 0, then "1B" at 2, and returns 2. Matches at odd offsets from nStart are
     * never seen, and a trailing single character gives -1.
     */
    private int FindSplitCharIndex(String strSrc, String chSplit, int nStart) {
        String strPlus = "";
        for (int i = nStart; i < strSrc.length(); i += 2) {
            if (i + 1 >= strSrc.length()) {
                return -1;
            }
            strPlus = strSrc.substring(i, i + 2);

            if (strPlus.equals(chSplit)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Parses each two-character pair as base-16 and appends it as a char; for example "4142"
     * becomes "AB". An odd-length input makes the last substring call throw.
     */
    private String changeHexString2CharString(String str) {
        String strRet = "";
        String strPlus = "";
        for (int i = 0; i < str.length(); i += 2) {
            strPlus = str.substring(i, i + 2);
            strRet += (char) Integer.parseInt(strPlus, 16);
        }
        return strRet;
    }

    /**
     * Each line read overwrites sreader.read, so after the loop it holds the last line. A missing
     * file is logged, and the close in finally is wrapped because is stays null in that case.
     */
    private void onOpen() {
        StringBuffer buf = new StringBuffer();
        FileInputStream is = null;
        try {
            is = context.openFileInput("MODEL.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String str = null;
            while ((str = reader.readLine()) != null) {
                buf.append(str);
                sreader.read = str;
                CustomLog.d("ekv", "SReader.read = " + sreader.read);
            }
        } catch (Exception e) {
            CustomLog.d("ekv", "ex:" + e.getMessage());
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes Build.MODEL to MODEL.txt in private mode, replacing any earlier content; onOpen reads
     * it back on the next second-pass detection. If the file cannot be opened, the method returns
     * without writing.
     */
    private void onSave() {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput("MODEL.txt", Context.MODE_PRIVATE);
        } catch (Exception e) {
            return;
        }
        try {
            fos.write(Build.MODEL.getBytes());
            fos.flush();
        } catch (Exception e) {
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }
}
