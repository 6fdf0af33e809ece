// Stand-in for the card-reader SDK's entry point. Each device type has one reader (ReaderDevice), which keeps
// its configuration between connections as the real reader keeps it in its memory.
package com.roam.roamreaderunifiedapi;

import com.roam.roamreaderunifiedapi.constants.DeviceType;

import java.util.EnumMap;
import java.util.Map;

public final class RoamReaderUnifiedAPI {
    private static final Map<DeviceType, ReaderDevice> READERS = new EnumMap<>(DeviceType.class);
    private static boolean debugLogging;

    private RoamReaderUnifiedAPI() {
    }

    public static synchronized DeviceManager getDeviceManager(DeviceType type) {
        ReaderDevice reader = READERS.get(type);
        if (reader == null) {
            reader = new ReaderDevice(type);
            READERS.put(type, reader);
        }
        return reader;
    }

    public static void enableDebugLogging(boolean on) {
        debugLogging = on;
    }

    static boolean isDebugLogging() {
        return debugLogging;
    }
}
