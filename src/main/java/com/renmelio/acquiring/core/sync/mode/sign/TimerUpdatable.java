/*
 * Receives timer progress as an int and a separate finish signal.
 */
package com.renmelio.acquiring.core.sync.mode.sign;

public interface TimerUpdatable {

    void updateTime(int time);

    void timerFinished();
}
