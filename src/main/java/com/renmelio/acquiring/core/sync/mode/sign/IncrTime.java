/*
 * Holds one int time value, which can be set but has no getter.
 */
package com.renmelio.acquiring.core.sync.mode.sign;

public class IncrTime {

    private int time;

    public void setTime(int time) {
        this.time = time;
    }
}
