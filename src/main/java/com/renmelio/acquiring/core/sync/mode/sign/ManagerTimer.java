/*
 * Runs a one-second countdown and reports each tick to a TimerUpdatable on the given Activity's UI
 * thread. createParseData stores the timeout in seconds and stops any running timer.
 * startTimerTask then reads that timeout and, when it is non-zero, schedules TimerTaskSign on a
 * new java.util.Timer. Ticks run on the timer's thread and reach the listener only through
 * timeUpdate and timeFinished, which repost to the UI thread.
 */
package com.renmelio.acquiring.core.sync.mode.sign;

import android.app.Activity;
import android.os.AsyncTask;

import com.renmelio.log.terminal.CustomLog;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class ManagerTimer {
    
    private ParseData parseData;
    
    private TimerTaskSign timerTaskSign = null;
    private Timer timerSign = null;
    
    private IncrTime incrTime;
    
    private TimerUpdatable timerUpdatable;
    private Activity activity;

    public void createParseData(final int timeOut) {

        cancelTask();
        parseData = new ParseData();
        parseData.setSyncTimeOut(timeOut);
        // A cancelled Timer cannot be rescheduled, so startTimerTask always builds a new timer and
        // a new task.
        timerTaskSign = null;
        timerSign = null;
    }
    
    public void startTimerTask(TimerUpdatable timerUpdatable, Activity activity) {

        this.activity = activity;
        this.timerUpdatable = timerUpdatable;
        cancelTask();
        
        int newTimeOut = 0;
        
        if (parseData != null)
            newTimeOut = parseData.getSyncTimeOut();
        
        // если парсинг вообще был
        if (newTimeOut != 0) {
            
            incrTime = new IncrTime();
            
            // выставляем время
            incrTime.setTime(newTimeOut);
            
            // создаем и запускаем таймер, тикающий раз в секунду
            timerTaskSign = new TimerTaskSign(newTimeOut);
            timerSign = new Timer();
            // The first tick is immediate, then one follows every 1000 ms. With a timeout of 3 the
            // listener sees 2, 1, 0, and on the fourth tick 0 again together with timerFinished.
            timerSign.schedule(timerTaskSign, 0L, 1000L);
        }
    }
    
    public void cancelTask() {

        if (timerSign == null)
            return;

        timerSign.cancel();
        
        if (timerTaskSign == null)
            return;
        
        timerTaskSign.cancel();
    }
    
    /**
     * Named with the full java.util path because the nested AsyncTask below is called TimerTask.
     * It does not cancel itself, so after reaching zero it reports 0 and calls timeFinished on
     * each tick until cancelTask runs.
     */
    private class TimerTaskSign extends java.util.TimerTask {

        private Integer timeSign;
         
        public TimerTaskSign(Integer timeSend) {
        
            this.timeSign = timeSend;
        }

        @Override
        public void run() {
            
            if (timeSign > 0) {
                
                timeUpdate(--timeSign);
            } else {
                
                timeUpdate(timeSign);
                timeFinished();
            }
        }
    }

    /**
     * Given n seconds, publishes n down to 1, one second apart, off the UI thread, then calls
     * timeFinished from onPostExecute.
     */
    private class TimerTask extends AsyncTask<Integer, Integer, Void> {

        @Override
        protected Void doInBackground(Integer... timeSend) {
            
            Integer time = timeSend[0];
           
            // отсчитываем секунды
            for (int i = 0; i < time; i++) {
                
                try {
                    
                    publishProgress(time - i);
                    TimeUnit.SECONDS.sleep(1L);
                } catch (InterruptedException ex) {
                    
                }
            }
            
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... time) {
            
            CustomLog.d("TimerTask", "" + time[0]);
            
            timeUpdate(time[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            
            super.onPostExecute(result);
            
            CustomLog.d("TimerTask", "timeFinished");
            timeFinished();
        }
    }
    
    /**
     * Called from a worker thread, so startTimerTask must already have set activity and
     * timerUpdatable.
     */
    public void timeUpdate(int time) {
        
        // обновляем время
        activity.runOnUiThread(new Runnable() {

            public void run() {
                
                timerUpdatable.updateTime(time);
            }
        });
    }
    
    public void timeFinished() {
        
        activity.runOnUiThread(new Runnable() {

            public void run() {
                
                timerUpdatable.timerFinished();
            }
        });
    }

    /**
     * Стоит ли запускать таймер: задан ли таймаут и разрешен ли запуск.
     * 
     * @return true, если таймаут задан и isParseData истинно
     */
    public boolean getSyncTimeOut(boolean isParseData) {

        if ( (parseData != null) && (parseData.getSyncTimeOut() != 0) && isParseData )
            return true;
        
        return false;
    }
    
    /**
     * Expects createParseData to have run first, since parseData is read without a null check.
     */
    public boolean getSyncMode() {
        
        // если парсинг вообще был
        if (parseData.getSyncTimeOut() != 0)
            return true;
        
        return false;
    }
}
