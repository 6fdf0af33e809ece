/*
 * Callback that ConnectionTimerTask runs when its five-second connection timeout elapses.
 */
package ru.fenvavo.util.spirelib;

public interface ConnectionCountDownTimerHandler {
    void onConnectionTimeot();
}
