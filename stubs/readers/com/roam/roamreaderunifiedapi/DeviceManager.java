// Stand-in for the card-reader SDK's device manager interface.
package com.roam.roamreaderunifiedapi;

import android.content.Context;

import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.callback.SearchListener;

/**
 * Reports connection state to initialize's DeviceStatusHandler and found devices to a
 * SearchListener.
 */
public interface DeviceManager {
    boolean initialize(Context context, DeviceStatusHandler handler);

    boolean release();

    boolean isReady();

    ConfigurationManager getConfigurationManager();

    TransactionManager getTransactionManager();

    void searchDevices(Context context, SearchListener listener);

    void enableFirmwareUpdateMode(DeviceResponseHandler handler);

    void updateFirmware(String firmwareFilePath, DeviceResponseHandler handler);
}
