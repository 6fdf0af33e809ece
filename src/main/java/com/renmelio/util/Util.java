/*
 * Static helpers for a card-payment app that need no instance state. They persist Java-serialized
 * objects in the app's private files, check card expiry, mask card numbers and decode cardholder
 * names. They also split, join and hex-encode amount strings, read an EMV tag, build a location
 * string, look up readers in Config.readers and assemble reader version strings. writeObjectToFile
 * and readObjectFromFile form a pair keyed by the same file name. The amount helpers read the
 * currency exponent and code from Config.currency, so their output changes with the configured
 * currency. getReaderNumber calls getReaderFromConfig, which calls getReaderNumberInArray, so all
 * three share one lookup rule.
 */
package com.renmelio.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.network.response.objects.Reader;
import com.roam.roamreaderunifiedapi.data.ReaderVersionInfo;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import ru.fenvavo.utils.emv.taglib.utils.StringUtils;
import ru.fenvavo.utils.emv.taglib.utils.TagUtils;

public class Util {

    /**
     * Serializes object into a file in the app's private storage, replacing any earlier content;
     * the object and everything it references must be Serializable. Any failure is only printed
     * with printStackTrace and the method returns normally, so callers cannot tell whether the
     * write succeeded.
     */
    public static void writeObjectToFile(Context context, Object object, String cacheFileName) {

        FileOutputStream fout = null;
        ObjectOutputStream out = null;

        try {
            fout = context.openFileOutput(cacheFileName, Context.MODE_PRIVATE);

            out = new ObjectOutputStream(fout);
            out.writeObject(object);
            // Forces bytes already passed to the file descriptor onto storage before the streams
            // are closed.
            fout.getFD().sync();

        } catch (Exception e) {
            try {
                throw e;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } finally {
            if (fout != null)
                try {
                    fout.close();
                } catch (IOException e1) {}
            if (out != null)
                try {
                    out.close();
                } catch (IOException e1) {}
        }
    }

    /**
     * Tests a point given in screen coordinates against the view's on-screen rectangle from
     * getLocationOnScreen. The comparisons are strict, so points on the edges count as outside.
     * For a view at (100, 200) sized 50 by 40, an x of 100 or 150 returns false, and x 120 with y
     * 210 returns true.
     */
    public static boolean isPointInsideView (float x, float y, View view){
        int location[] = {0,0};
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        //point is inside view bounds
        if ((x > viewX && x < (viewX + view.getWidth())) &&
                (y > viewY && y < (viewY + view.getHeight()))){
            return true;
        } else{
            return false;
        }
    }

    /**
     * Reads back one object written by writeObjectToFile under the same name and returns it
     * uncast, or null. A missing file gives null silently. I/O, class-not-found and
     * illegal-argument failures are printed and also give null, so null does not tell these cases
     * apart. It opens the file through the application context, so any context works.
     */
    public static Object readObjectFromFile(Context context, String cacheFileName) {
        Object objectFromFile = null;
        ObjectInputStream decon = null;
        BufferedInputStream in = null;

        FileInputStream fin = null;

        try {
            fin = context.getApplicationContext().openFileInput(cacheFileName);

            in = new BufferedInputStream(fin);

            decon = new ObjectInputStream(in);

            objectFromFile = decon.readObject();

        } catch (FileNotFoundException e1) {
        } catch (IOException e) {
            try {
                throw e;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            try {
                throw e;
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } finally {

            if (decon != null)
                try {
                    decon.close();
                } catch (IOException e1) {

                }

            if (in != null)
                try {
                    in.close();
                } catch (Exception e1) {

                }
            try {
                if ((fin != null))
                    fin.close();
            } catch (Exception e) {
            }

        }
        return objectFromFile;
    }

    /**
     * Builds the offset from the local zone's current offset to GMT. For example, local 15:30
     * and GMT 12:00 give "+03:30". The sign follows the whole offset.
     */
    public static String gmtOffset() {
        // local time
        Calendar cal = Calendar.getInstance();
        // getOffset at the current instant includes daylight saving, and dividing milliseconds by
        // 60000 gives minutes. For example, -150 minutes becomes "-02:30", because hours and
        // minutes are both taken from the absolute value.
        int offsetMin = cal.getTimeZone().getOffset(cal.getTimeInMillis()) / 60000;
        return (offsetMin < 0 ? "-" : "+") + String.format("%02d", Math.abs(offsetMin) / 60) + ":"
                + String.format("%02d", Math.abs(offsetMin) % 60);
    }

    /**
     * Returns true while a card with expiry dt in "MM/YY" form is still valid, comparing the
     * expiry year with the last two digits of the current year. With current month 6 and two-digit
     * year 25, "06/25" and "01/26" give true and "05/25" gives false. With null or no slash, month
     * and year stay 0 and the result is always false, because month_today is at least 1. A
     * four-digit year parses above 99 and so always gives true. Non-numeric parts make parseInt
     * throw NumberFormatException.
     */
    public static boolean getExpd(String dt) {

        boolean new_expd_true = false;
        String exDtMonth;
        String exDtYear;
        int exp_month = 0;
        int exp_year = 0;

        String numericString;
        int y = 1;
        if (dt != null && dt.contains("/")) {

            int slash = dt.indexOf("/");
            exDtMonth = dt.substring(0, slash);
            exp_month = Integer.parseInt(exDtMonth);
            exDtYear = dt.substring(slash + y);
            exp_year = Integer.parseInt(exDtYear);

        }

        Calendar cal = Calendar.getInstance();

        // Calendar.MONTH is zero-based, so adding y (1) gives months 1 to 12 as printed on cards.
        int month_today = cal.get(Calendar.MONTH) + y;
        int years_today = cal.get(Calendar.YEAR); // 10 10 2010 -> 10
        numericString = Integer.toString(years_today);
        int iLengthGed = numericString.length();

        // Keeps only the last two digits of the year so it can match the card's two-digit year.
        if (iLengthGed > 2)
            numericString = numericString.substring(numericString.length() - 2);

        years_today = Integer.parseInt(numericString);

        if (exp_year == years_today && exp_month >= month_today) {
            // "karta ne prosrochena"
            new_expd_true = true;
        }
        if (exp_year > years_today)
            new_expd_true = true;

        return new_expd_true;
    }

    /**
     * Calculates the card mask.
     *
     * @param cardNumberStr
     *            - card number as string to mask
     * @param showFirstSixDigits - show the leading digits instead of a mask character
     * @return - masked card number
     */
    public static String getCardMask(String cardNumberStr, boolean showFirstSixDigits) {
        // i counts the leading digits that are shown, or replaced by a single '*', and then serves
        // as the start of the star loop.
        int i = 0;
        int cardNumberMaskLength;

        // skip trailing characters that are neither digits nor '*'
        for (cardNumberMaskLength = cardNumberStr.length(); cardNumberMaskLength > 0
                && "0123456789*".indexOf(cardNumberStr.charAt(cardNumberMaskLength - 1)) < 0; cardNumberMaskLength--) {
        }

        // Fewer than five counted characters are returned unmasked, since nothing would remain to
        // hide before the last four.
        if (cardNumberMaskLength < 5) {
            return cardNumberStr;
        }

        String String1 = String.valueOf(cardNumberStr.charAt(0));

        // Numbers starting with 3 or 6 keep two leading digits and all others keep one, so at most
        // two digits are ever shown. Example: "4111111111111111" with the flag set gives "4", then
        // 11 stars, then "1111", 16 characters in all.
        if (String1.equals("3") || String1.equals("6")) {
            String1 = String1 + String.valueOf(cardNumberStr.charAt(1));
            i = 2;
        } else {
            i = 1;
        }

        StringBuffer maskedCardNumber = new StringBuffer();

        if(showFirstSixDigits) {
            maskedCardNumber.append(String1);
        } else {
            // Without the flag a single '*' stands for the whole prefix, so a number starting with
            // 3 or 6 comes out one character shorter than its counted length.
            maskedCardNumber.append('*');
        }

        for (; i < (cardNumberMaskLength - 4); i++) {
            maskedCardNumber.append('*');
        }

        // The last four counted characters stay visible; trailing characters skipped by the first
        // loop are dropped from the result.
        maskedCardNumber.append(cardNumberStr.substring(cardNumberMaskLength - 4, cardNumberMaskLength));

        return maskedCardNumber.toString();
    }

    /**
     * Turns the hex value of EMV tag 9F6B into a display name. Trailing zero bytes are trimmed and
     * the bytes are read as US-ASCII. A name in "B/A" form is reordered to "A B": the part after
     * the slash, a space, then the part before. A name without a slash is returned as decoded.
     * Null input gives null, and any exception from parsing or decoding also gives null.
     */
    public static String decodeHolderName(String tag9F6B)
    {
        String holderName = null;
        if (tag9F6B != null)
        {
            try
            {
                byte[] holderNameData = StringUtils.parseHexStr2Byte(tag9F6B);
                // удаляем нулевые байты в конце имени ${@EMVTag 9F6B})
                int nameByteLen = holderNameData.length;
                // The loop stops at length 1, so at least one byte is kept even when all bytes are
                // zero.
                for (; nameByteLen - 1 > 0; --nameByteLen)
                {
                    if (holderNameData[nameByteLen - 1] != 0)
                    {
                        break;
                    }
                }
                String strTmp = new String(holderNameData, 0, nameByteLen, "us-ascii");
                if(strTmp==null)
                    return null;
                if (strTmp.indexOf("/") > -1)
                {
                    int i = strTmp.indexOf("/");
                    String secondName = null;
                    try
                    {
                        secondName = strTmp.substring(i+1, strTmp.length()) ;

                        String firstName = strTmp.substring(0, i) ;

                        if (secondName != null) {
                            holderName = secondName;
                            if (firstName != null) {
                                holderName = holderName + " " + firstName;

                            }
                        }
                    }
                    catch (Exception e)
                    {
                        return null;
                    }

                } else {
                    return strTmp;
                }
            }
            catch (Exception e)
            {

            }
        }

        return holderName;
    }

    /*
     * Inicializir Summi
     */
    public static String InitStRubCop(String ValueSumm, String ValueCop) {
        String s1;
        // Joins the whole and fractional parts with a dot. "0" or "00" becomes ".00", and a single
        // digit gets a leading zero, so ("12", "5") gives "12.05". Other fractional values are
        // appended as given, unless the currency exponent is 0, in which case only the whole part
        // is returned.
        if ("00".equalsIgnoreCase(ValueCop) || "0".equalsIgnoreCase(ValueCop)) {
            s1 = ValueSumm + ".00";
        } else {
            if (ValueCop != null && ValueCop.length() == 1) {
                s1 = ValueSumm + ".0" + ValueCop;
            } else {
                if (Config.currency.getExponent() != 0)
                    s1 = ValueSumm + "." + ValueCop;
                else
                    s1 = ValueSumm;

            }
        }
        return s1;
    }

    /*
     *  Vernut rub ili cop
     */
    public static String fromSummInRubCop(String YourSumm, boolean isRub) {
        String retter = "";
        // Splits at the first dot. For "1000.23", isRub true returns "1000" and false returns
        // "23"; without a dot the method returns the whole string or "00". A null YourSumm throws
        // here.
        int ident = YourSumm.indexOf(".");
        if (isRub) {
            if (ident != -1)
                retter = YourSumm.substring(0, ident);
            else
                retter = YourSumm;
        } else {
            if (ident != -1) {
                retter = YourSumm.substring(ident + 1);
            } else {
                retter = "00";
            }
        }
        return retter;
    }

    // funktion konvertira String v shestnadc znacheniya
    // 1000.23
    // 313030302e3233
    public static String InitStRubHex(String ReadSumm) {
        int i;
        String ReadSummHex = "";
        char SumSymbol[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                '.'};
        String HexSymbol[] = {"30", "31", "32", "33", "34", "35", "36", "37",
                "38", "39", "2E"};

        // Each digit becomes "3" followed by the digit, which is its ASCII code in hex, and '.'
        // becomes "2E". Any other character is also written after a "3", so the input is expected
        // to hold only digits and dots.
        for (i = 0; i < ReadSumm.length(); i++) {
            if (ReadSumm.charAt(i) == SumSymbol[10])
                ReadSummHex = ReadSummHex + HexSymbol[10];
            else
                ReadSummHex = ReadSummHex + "3" + ReadSumm.charAt(i);
        }
        return ReadSummHex;
    }

    public static String InitValutaHex() {
        // Maps the configured currency code to one of eight fixed hex strings by exact match; an
        // unknown code falls back to the same string as "0643".
        String codeCurrency = Config.currency.getCode();
        String ValutaHex = null;

        if (codeCurrency.equals("0643"))
            ValutaHex = "525542";
        if (codeCurrency.equals("0840"))
            ValutaHex = "555344";
        if (codeCurrency.equals("0978"))
            ValutaHex = "455552";
        if (codeCurrency.equals("0974"))
            ValutaHex = "425952";
        if (codeCurrency.equals("0496"))
            ValutaHex = "4D4E54";
        if (codeCurrency.equals("0398"))
            ValutaHex = "4B5A54";
        if (codeCurrency.equals("0981"))
            ValutaHex = "47454c";
        if (codeCurrency.equals("0933"))
            ValutaHex = "42594e";

        if (ValutaHex == null) {
            ValutaHex = "525542";
        }
        return ValutaHex;
    }

    // returns hex-encoded spaces (0x20) padding the sum up to 12 characters
    public static String InitSpaceHex(String ReadSumm) {
        int i;
        String SpaceHex = "";
        // Emits one "20" per missing character, so a 7-character sum gives five "20" pairs and a
        // sum of 12 or more characters gives "".
        for (i = 0; i < 12 - ReadSumm.length(); i++) {
            SpaceHex = SpaceHex + "20";
        }

        return SpaceHex;
    }

    /**
     * Parses the TLV hex in fld55 and takes the hex value of tag 9F27. It returns, as "0" or "1",
     * the bit worth 8 in that value, the fourth from the right. Example: "80" is 10000000 in
     * binary, so the result is "0", while "08" gives "1000" and "1". If parsing throws, the map
     * stays empty, parseInt receives null and throws NumberFormatException.
     */
    public static String getFouthBit(String fld55) {
        Map<String, String> tags = new HashMap<String, String>();
        try {
            tags = TagUtils.parseTags(fld55);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String result = Integer.toBinaryString(Integer.parseInt(tags
                .get("9F27"), 16));
        // Pads to four digits so that charAt(length - 4) exists for values below 8; for example,
        // "1" becomes "0001".
        while (result.length() < 4) {
            result = "0" + result;
        }
        result = String.valueOf(result.charAt(result.length() - 4));
        return result;
    }

    /**
     * Builds "rub.cop" text. A null sumRub becomes "0", a null sumCop adds ".0" and an empty
     * sumCop adds nothing. So ("12", "5") gives "12.5" and (null, null) gives "0.0".
     */
    public static String ValutaSummPlusRub(String sumRub, String sumCop) {
        String digitAmount = "";

        if (sumRub != null)
            digitAmount = digitAmount + sumRub;
        else
            digitAmount = digitAmount + "0";

        if (sumCop != null) {
            if (sumCop.length() > 0)
                digitAmount = digitAmount + ".";

            digitAmount = digitAmount + sumCop;
        } else {
            digitAmount = digitAmount + ".0";
        }

        return digitAmount;
    }

    /**
     * Returns "longitude latitude" as text, or "" when no position is known. Coordinates stored in
     * AcquiringApplication take priority, and their commas become dots in case the decimal
     * separator was printed as a comma. Otherwise it asks LocationManager for the last known fix,
     * from GPS if that provider is enabled and else from the network provider, without requesting
     * a new fix.
     */
    public static String GeoCodeLocation(Context context) {
        String geocode = "";

        if (AcquiringApplication.latitude != null) {
            geocode = AcquiringApplication.longitude + " "
                    + AcquiringApplication.latitude;
            geocode = geocode.replace(',', '.');
        } else {
            LocationManager locationManager = null;
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            String provider;

            if (locationManager != null) {

                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    provider = LocationManager.GPS_PROVIDER;
                } else {
                    provider = LocationManager.NETWORK_PROVIDER;
                }

                location = locationManager.getLastKnownLocation(provider);

                // US symbols force a dot separator and six decimals, matching the dot form of the
                // stored-coordinate branch.
                DecimalFormat df = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
                if (location != null) {

                    geocode = df.format(location.getLongitude()) + " "
                            + df.format(location.getLatitude());

                }
            }
        }
        return geocode;
    }

    public static String capitalize(final String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        final char firstChar = str.charAt(0);
        if (Character.isUpperCase(firstChar)) {
            return str;
        }
        return Character.toUpperCase(firstChar) + str.substring(1);
    }

    /**
     * Converts a number to uppercase hex digits by repeated division by 16, prepending each
     * remainder. 255 gives "F" and then "FF", and the loop stops once a reaches 0; 16 gives "10".
     * An input of 0 or any negative input gives "", because a < 16 and the remainder is at most 0
     * at once.
     */
    public static String from10to16(int a){
        int b;
        int s = 0;
        String sf = "";
        do{
            b = a%16;
            s = a%16;
            if(b<=0 && a<16)
                break;
            else{
                a = a/16;
                sf = translateSymbol10to16(b)+sf;
                s = a%16;
            }
        }while(true);

        return sf;
    }

    /**
     * Maps 10 to 15 to "A" to "F"; any other value is returned as its decimal text, so callers
     * must pass 0 to 15.
     */
    public static String translateSymbol10to16(int oneDigit){
        String StandartState10[] = {"10", "11", "12", "13", "14", "15"};
        String StandartState16[] = {"A", "B", "C", "D", "E", "F"};
        String strDigit = Integer.toString(oneDigit);

        for(int i = 0; i< StandartState10.length; i++){
            if(strDigit.equals(StandartState10[i])){
                strDigit = StandartState16[i];
                break;
            }
        }

        return strDigit;
    }

    /**
     * Left-pads st with zeros up to targetLength, so ("1F", 4) gives "001F"; strings already that
     * long come back unchanged.
     */
    public static String addZero(String st, int targetLength){
        StringBuilder stlength = new StringBuilder(st);
        String stadd = stlength.toString();

        if(stlength.length()<targetLength){
            int calculate = targetLength - stlength.length();
            for(int i = 0; i<calculate; i++){
                stadd = "0"+stadd;
            }
        }
        return stadd;
    }

    /**
     * Normalizes a public-key exponent. A single digit is padded to two digits and three to five
     * digits are padded to six; "010001" in any case then becomes "FF". So "10001" becomes
     * "010001" and then "FF", while "3" becomes "03".
     */
    public static String reqularExponentPublicKey(String exponent){
        if(exponent.length()<2){
            exponent = addZero(exponent, 2);
        }else if(exponent.length()>2 && exponent.length()<6)
            exponent = addZero(exponent, 6);

        if(exponent!=null){
            if(exponent.equalsIgnoreCase("010001")){
                exponent = "FF";
            }
        }

        return exponent;
    }

    /**
     * True only for exactly ten hexadecimal characters of either case; null or any other length
     * gives false.
     */
    public static boolean getRegularExpressions(String data){
        boolean result = false;

        if(data!=null && data.length()==10 && Pattern.compile("^[0-9a-fA-F]+$").matcher(data).matches()){
            result = true;
        }

        return result;
    }

    /**
     * Joins the non-empty bootloader, hardware and firmware versions in that order, each followed
     * by ";". isCharging is included between bootloader and hardware only when it is exactly
     * "true". For bootloaderVersion "A", isCharging "false" and firmwareVersion "B", the result is
     * "A;B;". A null deviceInfo gives "".
     */
    public static String getParametersVersionBBPOS(Hashtable<String, String> deviceInfo){
        String parameters = "";

        if(deviceInfo!=null){

            String showHeaderBootloader = deviceInfo.get("bootloaderVersion");
            if(showHeaderBootloader!=null && !"".equals(showHeaderBootloader)) {
                parameters += showHeaderBootloader + ";";
            }

            String showHeaderisCharging = deviceInfo.get("isCharging");
            if(showHeaderisCharging!=null && "true".equals(showHeaderisCharging)) {
                parameters += showHeaderisCharging + ";";
            }

            String showHeaderhardwareVersion = deviceInfo.get("hardwareVersion");
            if(showHeaderhardwareVersion!=null && !"".equals(showHeaderhardwareVersion)) {
                parameters += showHeaderhardwareVersion + ";";
            }

            String showHeaderfirmwareVersion = deviceInfo.get("firmwareVersion");
            if(showHeaderfirmwareVersion!=null && !"".equals(showHeaderfirmwareVersion)){
                parameters += showHeaderfirmwareVersion + ";";
            }
        }

        return parameters;
    }

    /**
     * Joins the trimmed hardware type, key, PED, font file, serial number and Bluetooth MAC values
     * in that order, each followed by ";", skipping null or empty ones.
     */
    public static String getParametersVersionRP(ReaderVersionInfo readerVersionInfo){
        String parameters = "";

        if(readerVersionInfo==null)
            return "";

        String showHeaderhardwareVersion = readerVersionInfo.getHardwareType();
        if(showHeaderhardwareVersion!=null && !"".equals(showHeaderhardwareVersion)) {
            parameters += showHeaderhardwareVersion.trim() + ";";
        }

        String showHeaderKeyVersion = readerVersionInfo.getKeyVersion();
        if(showHeaderKeyVersion!=null && !"".equals(showHeaderKeyVersion)) {
            parameters += showHeaderKeyVersion.trim() + ";";
        }

        String showHeaderPedVersion = readerVersionInfo.getPedVersion();
        if(showHeaderPedVersion!=null && !"".equals(showHeaderPedVersion)) {
            parameters += showHeaderPedVersion.trim() + ";";
        }

        String showHeaderFontFileVersion = readerVersionInfo.getFontFileVersion();
        if(showHeaderFontFileVersion!=null && !"".equals(showHeaderFontFileVersion)) {
            parameters += showHeaderFontFileVersion.trim() + ";";
        }

        String showHeaderProductSerialNumber = readerVersionInfo.getProductSerialNumber();
        if(showHeaderProductSerialNumber!=null && !"".equals(showHeaderProductSerialNumber)) {
            parameters += showHeaderProductSerialNumber.trim() + ";";
        }

        String showHeaderBluetoothMacAddress = readerVersionInfo.getBluetoothMacAddress();
        if(showHeaderBluetoothMacAddress!=null && !"".equals(showHeaderBluetoothMacAddress)) {
            parameters += showHeaderBluetoothMacAddress.trim() + ";";
        }

        // Removes every pair of adjacent spaces anywhere in the joined text, including inside a
        // value; a single space survives.
        parameters = parameters.replace("  ", "");

        return parameters;
    }

    /**
     * Reads the firmware version stored by saveVersionFW under "VersionFWReader" in the default
     * preferences, or "" if none was stored.
     */
    public static String loadVersionFW(Context ctx) {
        String valueReturn = "";
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        valueReturn = settings.getString("VersionFWReader", "");
        return valueReturn;
    }

    /**
     * Stores the value synchronously with commit and returns whether the write succeeded.
     */
    public static boolean saveVersionFW(Activity ctx, String valueAmountString) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putString("VersionFWReader", valueAmountString);
        return settingsEditor.commit();
    }

    /**
     * Left-pads a fractional part for the configured currency. s is returned as is when it is
     * empty, when the exponent is below 2, or when its length equals the exponent. Otherwise
     * exponent - 1 zeros are prepended regardless of length, so with exponent 2, "5" becomes "05"
     * and "123" becomes "0123".
     */
    public static String addZeroCop(String s)
    {
        int exponent = Config.currency.getExponent();
        if("".equals(s)){
            return s;
        }

        if(s.length()>0){
            if(exponent<2){
                return s;
            }

            if(s.length() == exponent){
                return s;
            }

            String stadd = s;
            for(int i = 0; i<exponent-1; i++){
                stadd = "0"+stadd;
            }

            return stadd;
        }

        return s;
    }

    /**
     * Returns the index of the first reader in Config.readers whose name equals deviceName, or -1
     * when the list is null or nothing matches.
     */
    public static int getReaderNumberInArray(String deviceName) {
        int result = -1;
        int sizeCollections;
        if (Config.readers == null) {
            return -1;
        }
        sizeCollections = Config.readers.size();
        for (int i = 0; i < sizeCollections; i++) {
            if (Config.readers.get(i).getReaderName().equals(deviceName)) {
                return i;
            }
        }
        return result;
    }

    public static Reader getReaderFromConfig(String deviceName){
        int i = getReaderNumberInArray(deviceName);
        if (i != -1) {
            return Config.readers.get(i);
        }
        return null;
    }

    /**
     * Returns "" rather than null when no reader matches.
     */
    public static String getReaderNumber(String deviceName){
        String readerNumber = "";
        Reader reader = getReaderFromConfig(deviceName);

        if(reader!=null){
            readerNumber = reader.getReaderNumber();
        }

        return readerNumber;
    }

    /**
     * Drops the last exponent characters, so ("12345", 2) gives "123". s must have at least
     * exponent characters, or substring throws.
     */
    public static String sumEdit(String s, int exponent) {
        if(s==null || "".equals(s)){
            return s;
        }

        if(exponent == 0) {
            return s;
        }

        return s.substring(0, s.length()-exponent);
    }

    /**
     * Inserts a dot before the last exponent digits and parses the result. ("12345", 2) becomes
     * "123.45", giving 123.45, and ("45", 2) becomes ".45", giving 0.45. Null or empty input gives
     * null.
     */
    public static Double editAmountFloorLimit(String s, int exponent) {
        if(s==null || "".equals(s)){
            return null;
        }

        if(exponent == 0) {
            return Double.parseDouble(s);
        }

        String resultEdit = s.substring(0, s.length()-exponent);
        String resultEdit2 = s.substring(s.length()-exponent, s.length());
        String result = resultEdit + "." + resultEdit2;

        return result!=null && !"".equals(result) ? Double.parseDouble(result) : null;
    }
}
