// Stand-in for the card-reader SDK's PIN pad control.
package com.roam.roamreaderunifiedapi;

import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.constants.LanguageCode;

/**
 * Asks for a PIN; the timeout is milliseconds.
 */
public interface KeypadControl {
    void promptPinMasterSessionKeyWithEncryptedPAN(LanguageCode language, String keyLocator, String pinFormat,
                                                   String pan, boolean allowBypass, int timeoutMs,
                                                   DeviceResponseHandler handler);
}
