// Stand-in for the card-reader SDK's transaction commands.
package com.roam.roamreaderunifiedapi;

import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.constants.Parameter;

import java.util.Map;

/**
 * Sends Parameter-keyed commands and waits for swipes.
 */
public interface TransactionManager {
    void sendCommand(Map<Parameter, Object> input, DeviceResponseHandler handler);

    void waitForMagneticCardSwipe(DeviceResponseHandler handler);

    void stopWaitingForMagneticCardSwipe();
}
