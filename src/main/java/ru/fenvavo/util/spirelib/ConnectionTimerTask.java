/*
 * Acts as a one-shot connection timeout. startProcessing stores the handler and schedules this
 * task on its own Timer to fire once after 5000 ms. When it fires, it calls onConnectionTimeot
 * unless stopProcessing has cleared the handler first. The handler field is volatile and run
 * copies it into a local, so a clear on another thread cannot lead to a call on null.
 */
package ru.fenvavo.util.spirelib;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class ConnectionTimerTask extends TimerTask{

    private Timer timer = new Timer();
    private volatile ConnectionCountDownTimerHandler connectionCountDownTimerHandler;

    public void startProcessing(ConnectionCountDownTimerHandler connectionCountDownTimerHandler) {
        this.connectionCountDownTimerHandler = connectionCountDownTimerHandler;
        // A TimerTask can be scheduled only once, so each new timeout needs a new
        // ConnectionTimerTask instance.
        timer.schedule(this, 5 * 1000);
        Timber.tag("new_connection").d("startProcessing");
    }

    public void stopProcessing() {
        Timber.tag("new_connection").d("StopProcessingWasCalled");
        // Only the first call after startProcessing cancels anything, because the handler is
        // cleared here and later calls see null.
        if (connectionCountDownTimerHandler != null) {
            connectionCountDownTimerHandler = null;
            Timber.tag("new_connection").d("StoppingProcessing");
            stopTimer();
        }
    }

    private void stopTimer() {
        if (timer != null) {
            this.cancel();
            timer.cancel();
        }
    }

    @Override
    public void run() {
        Timber.tag("new_connection").d("run");
        ConnectionCountDownTimerHandler handler = connectionCountDownTimerHandler;
        if (handler != null) {
            handler.onConnectionTimeot();
        }
    }
}
