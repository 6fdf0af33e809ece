// Stand-in for the card-reader SDK's display control.
package com.roam.roamreaderunifiedapi;

import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.constants.DisplayTextCharset;

/**
 * Writes text at a row and column.
 */
public interface DisplayControl {
    void writeText(int row, int column, DisplayTextCharset charset, String text, DeviceResponseHandler handler);

    void clearDisplay(DeviceResponseHandler handler);
}
