package com.renmelio.interfaces.roam;

/**
 * Encrypted track and KSN read from the reader's raw answer, kept for the next EMVTransactionData
 * response.
 */
public class AdditionalEmvData {
    private final String track;
    private final String ksn;

    public AdditionalEmvData(String track, String ksn) {
        this.track = track;
        this.ksn = ksn;
    }

    public String getTrack() {
        return track;
    }

    public String getKsn() {
        return ksn;
    }
}
