// Stand-in for the card-reader SDK's DeviceType enum (only the constants the app and the reader stand-in use).
package com.roam.roamreaderunifiedapi.constants;

public enum DeviceType {
    RP350x, RP750x
}
