/*
 * Static slot for the device id: getImei returns null until setImei is called, as
 * SaverImei.installImei does.
 */
package com.renmelio.acquiring.core.imei;

public class ImeiHolder {

    private static String imei;

    public static String getImei() {
        return imei;
    }

    static void setImei(String imei) {
        ImeiHolder.imei = imei;
    }
}
