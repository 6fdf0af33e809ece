/*
 * Redeclares a subset of Config's static fields with build-specific values. Static fields are
 * hidden rather than overridden, so code that reads Config.bankUrl still sees Config's value. Only
 * references made through ConfigExtended get these values.
 */
package com.renmelio.acquiring.core;

// Values that hide Config's defaults for this build
public class ConfigExtended extends Config {

    public static String bankUrl = "https://203.0.113.12:29998";
    public static String bankUrlAlt = "https://203.0.113.13:29988";

    public static String countryCode = "0112";

    public static boolean isPublish = true;

    public static int hueValue = -40;
    public static int saturationValue = 0;

    public static boolean stripeSuccess = true;
    public static boolean classicMenu = true;

    public static boolean isDebug = false;

    public static String keyInjection = "true"; //дукпт иджектор enabled

    public static boolean isDetailedInfo = false;

    public static  String phoneSendEnabled = "true";

    public static  String phonePrefix = "";

    public static String phoneLenght = "12";
}
