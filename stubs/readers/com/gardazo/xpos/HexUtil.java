// Stand-in for the reader SDK's hex helper used by VPosBluetooth_VER2.
package com.gardazo.xpos;

class HexUtil {
    static String toHex(byte[] data) {
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
