/*
 * Keeps a server session alive while the user moves between screens. initialize starts a
 * background HandlerThread whose runnable wakes every checkInterval and stops once Login.sess_end
 * is near. When setHold has recorded activity and the remaining time falls to a tenth of the
 * session length, the runnable sends a ProlongSessionRequest through the MasterForm, passing this
 * controller to the response handler. The sessionProlongation overloads move Login.sess_end
 * forward, and resetHold clears the hold. Login.sess_end is in milliseconds and Login.sess_length
 * in seconds throughout.
 */
package com.renmelio.acquiring.core;

import android.os.Handler;
import android.os.HandlerThread;

import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.network.request.ProlongSessionRequest;
import com.renmelio.acquiring.network.response.ProlongSessionResponse;
import com.renmelio.acquiring.network.response.callback.handler.ProlongSessionResponseHandler;
import com.renmelio.log.terminal.CustomLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.fenvavo.utils.network.serialization.SerializationException;

public class SessionController {

    /**
     * Activity used to send the prolong request; it is replaced on every initialize call.
     */
    private MasterForm context;

    private static SessionController instance;

    /**
     * Delay between checks in ms: 3000 once initialized, 0 before.
     */
    private long checkInterval = 0;
    /**
     * Seconds to request on the next prolongation, derived from the hold time. It is volatile,
     * like the fields below, because the handler thread reads values that other callers write.
     */
    private volatile long add = 0;
    private volatile long lastHoldTime;
    private volatile long sessionOpenTime;
    private volatile long handlerLaunchTime;
    /**
     * Dedicated thread whose looper runs sessionControl, so checks continue across activity
     * changes.
     */
    private HandlerThread hThread = null;
    private Handler sessionHandler = null;
    private volatile boolean hold = false;
    private boolean active = true;
    /**
     * Set by initialize so that the first setHold call after it is ignored.
     */
    private boolean firstLaunch = false;
    /**
     * initialized blocks a second start; active turns false permanently when the session is
     * shorter than 60 s.
     */
    private boolean initialized = false;

    private Runnable sessionControl = new Runnable() {

        @Override
        public void run() {

            // stop interrupts hThread, and this check then ends the loop because nothing is posted
            // again.
            if(!Thread.currentThread().isInterrupted()) {
                CustomLog.d("TAG","Is session hold flag enabled: "+hold);
                // The stop margin is a third of the interval: with checkInterval 3000, the loop
                // stops once sess_end is within 1000 ms.
                long endIfExpires = Login.sess_end-(checkInterval/3);

                if(endIfExpires <= System.currentTimeMillis()) {
                    CustomLog.d("TAG", "Session expired, so SessionController stops.");
                    stop();

                } else {

                    //длительность сессии на сколько продлевать
                    if (hold) {
                        // Seconds from session open to the last screen change; a hold 120 000 ms
                        // after opening gives add = 120.
                        add = (int) ((lastHoldTime - sessionOpenTime) / 1000L);
                        CustomLog.d("TAG", "Time to add to hold session: " + Long.toString(add));

                        //время продления сессии
                        if (Login.sess_end - System.currentTimeMillis() <= 100 * Login.sess_length) {

                            // Reached only in the last tenth of the session. sess_end minus now is
                            // in ms, and 100 * sess_length ms equals sess_length / 10 seconds, so
                            // a 600 s session is prolonged in its last 60 s. handlerLaunchTime
                            // becomes the new open time when sessionProlongation runs.
                            handlerLaunchTime = System.currentTimeMillis();
                            ProlongSessionRequest prolongSessionRequest = new ProlongSessionRequest(Login.Session, add);

                            try {
                                // A serialization failure is only printed. Since hold stays set,
                                // the request can be sent again on a later tick.
                                context.executePostRequest(prolongSessionRequest, ProlongSessionResponse.class, new ProlongSessionResponseHandler(context, SessionController.getInstance()), null);
                            } catch (SerializationException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Posts itself again, so the single post from start keeps checks going until
                    // stop or expiry.
                    sessionHandler.postDelayed(this, checkInterval);
                }
            } else {
                CustomLog.d("TAG", "SessionControl thread was interrupted");
            }
        }
    };

    private SessionController() {}

    public static SessionController getInstance() {
        if (instance == null) {
            instance = new SessionController();
        }
        return instance;
    }

    /**
     * Uses sessionHandler, so it must run only after initialize has created it.
     */
    public void start() {
        sessionHandler.postDelayed(sessionControl, checkInterval);
        CustomLog.d("TAG","SessionControl handler has started");
    }

    /**
     * Interrupts and quits the thread and clears the singleton, so the next getInstance builds a
     * fresh, uninitialized controller. It does nothing if the thread was never created or has
     * already died or been interrupted.
     */
    public void stop() {
        if(hThread != null) {
            if (hThread.isAlive() && !hThread.isInterrupted()) {
                hThread.interrupt();
                hThread.quit();
                instance = null;
                CustomLog.d("TAG", "SessionControl thread was interrupted, session time expired or session length is less than 10 min, current session time is: "+Login.sess_length/60+" min.");
            }
        }
    }

    /**
     * Extends the end by the add seconds that were requested; add = 120 moves sess_end 120 000 ms
     * later. The open time becomes the moment the request was made, so the next hold is measured
     * from there.
     */
    public void sessionProlongation() {
        Date toDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

        CustomLog.d("TAG","---------------------------------------------");
        CustomLog.d("TAG","Old session open time: " + sdf.format(new Date(sessionOpenTime)));
        CustomLog.d("TAG","Old session end time: " + sdf.format(new Date(Login.sess_end)));


        Login.sess_end += (add * 1000L);
        sessionOpenTime = handlerLaunchTime;

        CustomLog.d("TAG","New session open time: " + sdf.format(new Date(sessionOpenTime)));
        CustomLog.d("TAG","New session end time: " + sdf.format(new Date(Login.sess_end)));
        CustomLog.d("TAG","---------------------------------------------");

        resetHold();
    }

    /**
     * Replaces the end with now plus sess_lngth seconds and restarts the open time at now, instead
     * of adding the held seconds.
     */
    public void sessionProlongation(long sess_lngth) {
        Date toDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

        CustomLog.d("TAG","---------------------------------------------");
        CustomLog.d("TAG","Old session open time: " + sdf.format(new Date(sessionOpenTime)));
        CustomLog.d("TAG","Old session end time: " + sdf.format(new Date(Login.sess_end)));


        Login.sess_end = System.currentTimeMillis()+(sess_lngth * 1000L);
        sessionOpenTime = System.currentTimeMillis();

        CustomLog.d("TAG","New session open time: " + sdf.format(new Date(sessionOpenTime)));
        CustomLog.d("TAG","New session end time: " + sdf.format(new Date(Login.sess_end)));
        CustomLog.d("TAG","---------------------------------------------");

        resetHold();
    }

    /**
     * Records a screen change as activity; the first call after initialize only clears
     * firstLaunch.
     */
    public void setHold() {
        if(firstLaunch) {
            firstLaunch = false;
        } else {
            hold = true;
            lastHoldTime = System.currentTimeMillis();
            CustomLog.d("TAG", "New transition between screens, new session hold time: "+(lastHoldTime - sessionOpenTime)/1000L+" sec.");
        }
    }

    /**
     * Setting lastHoldTime back to the open time makes add zero until the next setHold.
     */
    public void resetHold() {
        hold = false;
        lastHoldTime = sessionOpenTime;
    }

    public void initialize(MasterForm context) {

        this.context = context;

        // Runs only once per instance, and never after the session was found too short.
        if (initialized == false && active) {

            //инициализация начального времени запуска
            firstLaunch = true;//первый запуск

            hThread = new HandlerThread("SessionControlThread");
            hThread.setDaemon(true);
            hThread.start();
            CustomLog.d("TAG","SessionControl thread has started");

            // Sessions under 60 s are not controlled: active is cleared and the thread just
            // started is stopped.
            if(Login.sess_length >= 60) {

                // Checks run every 3 s. The open time is derived back from the end, so a 600 s
                // session opened at sess_end minus 600 000 ms.
                checkInterval = 3000L;
                //сколько до начала сессии
                sessionOpenTime = Login.sess_end - (Login.sess_length * 1000);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                CustomLog.d("TAG", "Session open time: " + sdf.format(sessionOpenTime));
                CustomLog.d("TAG", "Session end time: " + sdf.format(Login.sess_end));
                // No hold yet, so add would be 0.
                lastHoldTime = sessionOpenTime;
                //хэндлер переживет смену активити
                sessionHandler = new Handler(hThread.getLooper());

                // Set before start, so a repeated initialize from a new activity only swaps the
                // context.
                initialized = true;
                start();

            } else {
                active = false;
                stop();
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isActive() {
        return active;
    }
}
