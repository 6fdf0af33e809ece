/*
 * Mutable holder for one sync timeout int, which stays 0 until it is set.
 */
package com.renmelio.acquiring.core.sync.mode.sign;

public class ParseData {

    private int syncTimeOut;

    public int getSyncTimeOut() {
        return syncTimeOut;
    }

    public void setSyncTimeOut(int syncTimeOut) {
        this.syncTimeOut = syncTimeOut;
    }
}
