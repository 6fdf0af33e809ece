// Stand-in for the card-reader SDK's device search callback.
package com.roam.roamreaderunifiedapi.callback;

import com.roam.roamreaderunifiedapi.data.Device;

public interface SearchListener {
    void onDeviceDiscovered(Device device);

    void onDiscoveryComplete();
}
