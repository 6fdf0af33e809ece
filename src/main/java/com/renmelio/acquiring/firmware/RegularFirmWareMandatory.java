/*
 * Decides whether an operation with a reader may proceed, based on firmware state; a null handler
 * always allows it.
 */
package com.renmelio.acquiring.firmware;

import com.renmelio.acquiring.network.response.enums.ReaderType;

public class RegularFirmWareMandatory {
    public static boolean isAccessOperation(final ManagerFwHandler managerFwHandler, final String deviceId, final ReaderType readerType) {
        boolean isAccess = false;
        if (managerFwHandler == null) return true;
        final boolean result = managerFwHandler.loadFirmWareInReader(deviceId, readerType) && (managerFwHandler.getManagerFwFile() != null) &&
                (managerFwHandler.getManagerFwFile().getFirmwareMandatory() != null) &&
                managerFwHandler.getManagerFwFile().getFirmwareMandatory();
        // When the reader check passes and the firmware is mandatory, access stays false;
        // otherwise access is allowed unless isMarkDownload returns true.
        if (!result) isAccess = !managerFwHandler.isMarkDownload(readerType);
        return isAccess;
    }
}
