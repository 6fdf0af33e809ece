/*
 * Builds the static reader controller in Config for a firmware session, registers the firmware
 * callback and restarts its service. startOperation uses whatever Config.controller holds, so init
 * must have run first.
 */
package com.renmelio.acquiring.firmware;

import android.app.Activity;

import com.renmelio.acquiring.core.Config;
import com.renmelio.interfaces.Controller;

public class InitReaderFw {
    public static void init(boolean isFirmWare, Activity activity, ReaderFirmWareCallback handler) {
        if (!isFirmWare) return;

        Config.controller = new Controller(activity);
        Config.controller.setContext(activity);

        // A non-negative Config.readerType selects a specific reader by id; otherwise the default
        // init path runs.
        if (Config.readerType > -1) {
            Config.controller.initById(Config.readerType);
        } else {
            Config.controller.init();
        }
        Config.controller.controllerPrototype.setCallbackFirmWare(handler);
        Config.controller.restartService(activity);
        Config.controller.setIsAlive(true);
    }

    public static void startOperation() {
        Config.controller.controllerPrototype.startOperation();
    }
}
