/*
 * Firmware install hooks: supply the path and flag, receive progress, results and reader events.
 */
package com.renmelio.acquiring.firmware;

public interface ReaderFirmWareCallback {

    void installProcess();

    String getPathFirmWare();

    boolean getInstallFirmWare();

    void installSuccess();

    void installError();

    void onConnectedReader();

    void onErrorReader();
}
