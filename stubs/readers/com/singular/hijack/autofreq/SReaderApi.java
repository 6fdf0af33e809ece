// Stand-in for the audio-jack swipe reader SDK. It acts as a reader plugged into the phone that is
// given the card of the run (stub.card.CardSource): a card presented for swiping is returned from
// ReadCard, any other card or none is waited for until the timeout, as the reader does.
package com.singular.hijack.autofreq;

import android.os.SystemClock;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeoutException;

import stub.card.CardSource;
import stub.card.CardTlv;

public class SReaderApi {
    private static SReaderApi instance;

    public boolean changefrequency1 = false;
    public String read;

    private volatile boolean started = false;
    private volatile boolean cancelled = false;
    private String errorString = null;

    private SReaderApi() {
    }

    public static synchronized SReaderApi getSreaderInstance() {
        if (instance == null) {
            instance = new SReaderApi();
        }
        return instance;
    }

    public boolean Init() {
        errorString = null;
        return true;
    }

    public void Start() {
        started = true;
    }

    public void Stop() {
        started = false;
        cancelled = true;
    }

    public void Cancel() {
        cancelled = true;
    }

    public String GetErrorString() {
        return errorString;
    }

    /**
     * Detects the reader on the audio line; only a started line answers.
     */
    public boolean Initial(int timeoutMs) throws TimeoutException {
        if (!started) {
            waitFor(timeoutMs);
            errorString = "No reader detected";
            throw new TimeoutException(errorString);
        }
        return true;
    }

    public String GetKSN(int timeoutMs) throws TimeoutException {
        checkStarted(timeoutMs);
        String ksn = CardSource.reader("ksn");
        if (ksn == null) {
            errorString = "No key serial number";
        }
        return ksn;
    }

    public String GetRandom(int timeoutMs) throws TimeoutException {
        checkStarted(timeoutMs);
        byte[] random = new byte[8];
        new SecureRandom().nextBytes(random);
        return hex(random);
    }

    public String GetVersion(int timeoutMs) throws TimeoutException {
        checkStarted(timeoutMs);
        return "SReaderApi stand-in";
    }

    /**
     * Derives the session key from the reader's random and key serial number.
     */
    public String GenerateWorkingKey(String random, String ksn) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((random + ksn).getBytes());
            byte[] key = new byte[16];
            System.arraycopy(digest, 0, key, 0, key.length);
            return hex(key);
        } catch (NoSuchAlgorithmException e) {
            errorString = e.getMessage();
            return null;
        }
    }

    /**
     * Waits for a swipe and returns the card's tracks as hex; no swipe within timeoutMs is a
     * timeout.
     */
    public String ReadCard(int timeoutMs) throws TimeoutException {
        checkStarted(timeoutMs);
        CardSource.Card card = CardSource.card();
        if (card == null || card.getEntryMode() != CardSource.EntryMode.SWIPE) {
            waitFor(timeoutMs);
            errorString = "No card swiped";
            throw new TimeoutException(errorString);
        }
        return CardTlv.asciiHex(card.getTrack1() + ";" + card.getTrack2());
    }

    private void checkStarted(int timeoutMs) throws TimeoutException {
        if (!started) {
            waitFor(timeoutMs);
            errorString = "Reader not started";
            throw new TimeoutException(errorString);
        }
    }

    private void waitFor(int timeoutMs) {
        cancelled = false;
        long end = SystemClock.uptimeMillis() + timeoutMs;
        while (!cancelled && SystemClock.uptimeMillis() < end) {
            SystemClock.sleep(100);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
