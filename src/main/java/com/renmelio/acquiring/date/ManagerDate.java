/*
 * Derives the current server date and time as compact strings from the timestamp held in
 * Config.serverTimeSession, which setServerTime stores and every getter reads back. getDateServer
 * and getTimeServer slice that string at fixed character positions. getFinalTime advances the
 * server time by the milliseconds elapsed since Config.localTimeSession's base.
 */
package com.renmelio.acquiring.date;

import android.os.SystemClock;

import com.renmelio.acquiring.core.Config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ManagerDate {
    SimpleDateFormat simpleDateFormat;
    SimpleDateFormat dateFormat;

    public static void setServerTime(String serverTime) {
        Config.serverTimeSession=serverTime;
    }


    public ManagerDate() {
        this.simpleDateFormat = new SimpleDateFormat("HHmmss");
        this.dateFormat = new SimpleDateFormat("yyMMdd");
    }

    /**
     * dd-MM-yyyy HH:mm:ss
     *
     *      yyMMdd
     *
     * @return fecha del servidor en formato yyMMdd
     */
    public String getDateServer() {
        String dateFinal=Config.serverTimeSession.substring(0,10);
        // Reorders the dd-MM-yyyy prefix by position: the last two chars give yy, chars 3-4 give
        // MM and the first two give dd, so "25-03-2024 14:05:09" becomes "240325".
        dateFinal=dateFinal.substring(dateFinal.length()-2)+dateFinal.substring(dateFinal.length()-7,dateFinal.length()-5)+dateFinal.substring(0,2);
        return dateFinal;
    }

    /**
     * dd-MM-yyyy HH:mm:ss
     * 0123456789 01234567
     * @return hora del servidor en formato HHmmss
     */
    public String getTimeServer() {
        String dateFinal=Config.serverTimeSession.substring(11,19).replaceAll(":","");
        return dateFinal;
    }

    public String getFinalTime(){
        Date dateFinal = null;
        String result;
        try {
            dateFinal = simpleDateFormat.parse(getTimeServer());
            // Shifts the parsed time by the elapsed milliseconds; formatting back to HHmmss drops
            // the day, so 235950 plus 20 seconds yields 000010.
            dateFinal = new Date(dateFinal.getTime() + (SystemClock.elapsedRealtime() - Config.localTimeSession.getBase()));
            result=simpleDateFormat.format(dateFinal);
        } catch (ParseException e) {
            e.printStackTrace();
            result=null;
        }
        return result;
    }



}
