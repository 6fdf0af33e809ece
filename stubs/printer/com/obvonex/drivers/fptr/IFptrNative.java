// Stands in for the fiscal-printer driver's native bridge (a JNI library that is not available here):
// a pure-Java device. It keeps the properties and settings it is given, runs receipts, X and Z reports
// and appends what it prints, as text, to the file named by the system property "fptr.output"
// (default: fptr_output.txt in the app's files dir, or in java.io.tmpdir without a context). The shift
// counters are kept next to it in "<output>.state". INN and serial number come from the system
// properties "fptr.inn" and "fptr.serialNumber". Commands the app never sends answer "not supported".
package com.obvonex.drivers.fptr;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IFptrNative {

    public static final String OUTPUT_PROPERTY = "fptr.output";
    public static final String INN_PROPERTY = "fptr.inn";
    public static final String SERIAL_NUMBER_PROPERTY = "fptr.serialNumber";

    private static final int LINE_LENGTH = 32;
    private static final long SESSION_LIMIT_MILLIS = 24L * 60 * 60 * 1000;
    private static final String DEFAULT_USER_PASSWORD = "30";

    private static final int OK = 0;
    private static final int ERROR_NOT_CONNECTED = -1;
    private static final int ERROR_NOT_SUPPORTED = -12;
    private static final int ERROR_SESSION_EXCEEDED = -16;
    private static final int ERROR_WRONG_MODE = -3800;
    private static final int ERROR_CHECK_OPENED = -3801;
    private static final int ERROR_CHECK_CLOSED = -3802;
    private static final int ERROR_WRONG_PASSWORD = -3803;
    private static final int ERROR_WRONG_CHECK_TYPE = -3804;
    private static final int ERROR_SESSION_CLOSED = -3805;
    private static final int ERROR_WRONG_REPORT_TYPE = -3806;
    private static final int ERROR_FILE_NOT_FOUND = -3807;
    private static final int ERROR_OUTPUT = -3808;

    private static final Map<Integer, String> descriptions = new HashMap<Integer, String>();

    static {
        descriptions.put(OK, "Ошибок нет");
        descriptions.put(ERROR_NOT_CONNECTED, "Нет связи");
        descriptions.put(ERROR_NOT_SUPPORTED, "Не поддерживается в данной версии");
        descriptions.put(ERROR_SESSION_EXCEEDED, "Смена превысила 24 часа");
        descriptions.put(ERROR_WRONG_MODE, "Неверный режим");
        descriptions.put(ERROR_CHECK_OPENED, "Чек уже открыт");
        descriptions.put(ERROR_CHECK_CLOSED, "Чек не открыт");
        descriptions.put(ERROR_WRONG_PASSWORD, "Неверный пароль");
        descriptions.put(ERROR_WRONG_CHECK_TYPE, "Неверный тип чека");
        descriptions.put(ERROR_SESSION_CLOSED, "Смена не открыта");
        descriptions.put(ERROR_WRONG_REPORT_TYPE, "Неверный тип отчета");
        descriptions.put(ERROR_FILE_NOT_FOUND, "Файл не найден");
        descriptions.put(ERROR_OUTPUT, "Ошибка печатающего устройства");
    }

    private static final Map<String, Device> devices = new HashMap<String, Device>();
    private static long lastHandle = 0;

    private final Map<String, Object> values = new HashMap<String, Object>();
    private final Map<String, String> settings = new LinkedHashMap<String, String>();
    private Device device;
    private boolean enabled;
    private int resultCode;
    private IFptr.ErrorHandler errorHandler;

    /**
     * Every method ignores its handle, and version is unused. State lives in this object and in
     * the Device shared by all interfaces that write to the same output path, whereas the driver
     * uses the handle to address its native interface object.
     */
    public long createInterface(int version, Context context) {
        String output = System.getProperty(OUTPUT_PROPERTY);
        if (output == null) {
            File dir = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
            output = new File(dir, "fptr_output.txt").getPath();
        }
        synchronized (devices) {
            device = devices.get(output);
            if (device == null) {
                device = new Device(new File(output));
                devices.put(output, device);
            }
            return ++lastHandle;
        }
    }

    /**
     * Only disables this object. The shared Device, with its open check and shift counters, stays
     * in the static map, unlike the driver, which releases the native interface.
     */
    public void destroyInterface(long handle) {
        enabled = false;
    }

    public boolean getDeviceEnabled(long handle) {
        return enabled;
    }

    /**
     * Enabling always succeeds here with no connection attempt; the driver connects to the device
     * and reports no connection when it can't reach it.
     */
    public int putDeviceEnabled(long handle, boolean value) {
        enabled = value;
        return ok();
    }

    public int getResultCode(long handle) {
        return resultCode;
    }

    public String getResultDescription(long handle) {
        return descriptions.get(resultCode);
    }

    /**
     * Takes the whole settings string: &lt;settings&gt;&lt;value name="..."&gt;...&lt;/value&gt;...
     */
    public int putDeviceSettings(long handle, String value) {
        // Only name/value pairs matching this pattern are read, and earlier settings are dropped.
        // The values are just kept, whereas the driver configures its connection from them.
        settings.clear();
        Matcher matcher = Pattern.compile("<value name=\"([^\"]*)\">([^<]*)</value>").matcher(value);
        while (matcher.find()) {
            settings.put(matcher.group(1), unescape(matcher.group(2)));
        }
        return ok();
    }

    public String getDeviceSettings(long handle) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><settings>");
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            xml.append("<value name=\"").append(setting.getKey()).append("\">")
                    .append(escape(setting.getValue())).append("</value>");
        }
        return xml.append("</settings>").toString();
    }

    public String getDeviceSingleSetting(long handle, String name) {
        return settings.get(name);
    }

    public int putDeviceSingleSettingString(long handle, String name, String value) {
        settings.put(name, value);
        return ok();
    }

    public int putDeviceSingleSettingInt(long handle, String name, int value) {
        return putDeviceSingleSettingString(handle, name, String.valueOf(value));
    }

    public int putDeviceSingleSettingDouble(long handle, String name, double value) {
        return putDeviceSingleSettingString(handle, name, String.valueOf(value));
    }

    public int putErrorHandler(long handle, IFptr.ErrorHandler handler) {
        errorHandler = handler;
        return ok();
    }

    /**
     * No sound is made; the result only shows whether the interface is enabled.
     */
    public int Beep(long handle) {
        return enabled ? ok() : fail(ERROR_NOT_CONNECTED);
    }

    /**
     * Enters the mode put with put_Mode, if put_UserPassword matches the device's UserPassword.
     */
    public int SetMode(long handle) {
        if (!enabled) {
            return fail(ERROR_NOT_CONNECTED);
        }
        // The password is checked against the UserPassword setting, or 30 when that is unset, not
        // against passwords held by a device. Any Mode number is then stored as it is.
        String password = settings.containsKey("UserPassword") ? settings.get("UserPassword") : DEFAULT_USER_PASSWORD;
        if (!password.equals(stringValue("UserPassword"))) {
            return fail(ERROR_WRONG_PASSWORD);
        }
        synchronized (device) {
            device.mode = intValue("Mode");
        }
        return ok();
    }

    /**
     * Opens a check of the type put with put_CheckType (a sale when none was put).
     */
    public int OpenCheck(long handle) {
        synchronized (device) {
            int error = checkRegistration();
            if (error == OK && device.check != null) {
                error = ERROR_CHECK_OPENED;
            }
            if (error != OK) {
                return fail(error);
            }
            device.openCheck(values.containsKey("CheckType") ? intValue("CheckType") : IFptr.CHEQUE_TYPE_SELL);
            return ok();
        }
    }

    /**
     * Adds the position put with put_Name, put_Price and put_Quantity to a sale check, opening one
     * when none is open.
     */
    public int Registration(long handle) {
        return register(IFptr.CHEQUE_TYPE_SELL);
    }

    /**
     * Adds the position put with put_Name, put_Price and put_Quantity to a return check, opening one
     * when none is open.
     */
    public int Return(long handle) {
        return register(IFptr.CHEQUE_TYPE_RETURN);
    }

    /**
     * Pays put_Summ into the open check by the payment type put with put_TypeClose (0 is cash).
     */
    public int Payment(long handle) {
        synchronized (device) {
            int error = checkRegistration();
            if (error == OK && device.check == null) {
                error = ERROR_CHECK_CLOSED;
            }
            if (error != OK) {
                return fail(error);
            }
            device.check.pay(intValue("TypeClose"), kopecks(doubleValue("Summ")));
            return ok();
        }
    }

    /**
     * Pays what is still due by the put_TypeClose type, prints the check and adds it to the shift.
     */
    public int CloseCheck(long handle) {
        synchronized (device) {
            int error = checkRegistration();
            if (error == OK && device.check == null) {
                error = ERROR_CHECK_CLOSED;
            }
            if (error != OK) {
                return fail(error);
            }
            Check check = device.check;
            long due = check.total() - check.paid();
            if (due > 0) {
                check.pay(intValue("TypeClose"), due);
            }
            device.check = null;
            device.docNumber++;
            if (check.type == IFptr.CHEQUE_TYPE_RETURN) {
                device.returnCount++;
                device.returnSum += check.total();
            } else {
                device.sellCount++;
                device.sellSum += check.total();
            }
            long change = check.paid() - check.total();
            for (Map.Entry<Integer, Long> payment : check.payments.entrySet()) {
                long amount = payment.getValue() - (payment.getKey() == 0 ? change : 0);
                if (payment.getKey() == 0) {
                    device.cashSum += check.type == IFptr.CHEQUE_TYPE_RETURN ? -amount : amount;
                } else {
                    device.cashlessSum += check.type == IFptr.CHEQUE_TYPE_RETURN ? -amount : amount;
                }
            }
            // The receipt is a text approximation appended to the output file, and nothing is
            // registered fiscally; the printer lays out and stores the actual fiscal document
            // itself.
            List<String> lines = new ArrayList<String>();
            lines.add(align(check.type == IFptr.CHEQUE_TYPE_RETURN ? "КАССОВЫЙ ЧЕК ВОЗВРАТ ПРИХОДА" : "КАССОВЫЙ ЧЕК ПРИХОД", IFptr.ALIGNMENT_CENTER));
            for (String[] position : check.positions) {
                lines.add(position[0]);
                lines.add(pair("  " + position[1] + " x " + position[2], "=" + position[3]));
            }
            lines.add(pair("ИТОГ", "=" + money(check.total())));
            for (Map.Entry<Integer, Long> payment : check.payments.entrySet()) {
                lines.add(pair(payment.getKey() == 0 ? "НАЛИЧНЫМИ" : "БЕЗНАЛИЧНЫМИ", "=" + money(payment.getValue())));
            }
            if (check.payments.containsKey(0)) {
                lines.add(pair("СДАЧА", "=" + money(change)));
            }
            lines.add(pair("СМЕНА " + device.session + " ЧЕК " + device.checkNumber, "ДОК " + device.docNumber));
            lines.add(pair("ИНН " + getINN(handle), "ЗН ККТ " + getSerialNumber(handle)));
            // The time comes from the host clock, not a device clock, and putDate or putTime
            // doesn't change it.
            lines.add(new SimpleDateFormat("dd.MM.yy HH:mm", Locale.US).format(new Date()));
            lines.add(cut());
            return device.print(lines) && device.save() ? ok() : fail(ERROR_OUTPUT);
        }
    }

    /**
     * An X report (type 2) in mode 2, or a Z report (type 1) in mode 3, which also closes the shift.
     */
    public int Report(long handle) {
        synchronized (device) {
            if (!enabled) {
                return fail(ERROR_NOT_CONNECTED);
            }
            int type = intValue("ReportType");
            boolean x = type == IFptr.REPORT_X;
            if (!x && type != IFptr.REPORT_Z) {
                return fail(ERROR_WRONG_REPORT_TYPE);
            }
            if (device.mode != (x ? IFptr.MODE_REPORT_NO_CLEAR : IFptr.MODE_REPORT_CLEAR)) {
                return fail(ERROR_WRONG_MODE);
            }
            if (device.check != null) {
                return fail(ERROR_CHECK_OPENED);
            }
            if (!x && !device.sessionOpened) {
                return fail(ERROR_SESSION_CLOSED);
            }
            device.docNumber++;
            List<String> lines = new ArrayList<String>();
            lines.add(align(x ? "ОТЧЕТ БЕЗ ГАШЕНИЯ" : "ОТЧЕТ О ЗАКРЫТИИ СМЕНЫ", IFptr.ALIGNMENT_CENTER));
            lines.add(pair("СМЕНА", String.valueOf(device.session)));
            lines.add(pair("ЧЕКОВ ПРИХОДА", String.valueOf(device.sellCount)));
            lines.add(pair("ПРИХОД", "=" + money(device.sellSum)));
            lines.add(pair("ЧЕКОВ ВОЗВРАТА ПРИХОДА", String.valueOf(device.returnCount)));
            lines.add(pair("ВОЗВРАТ ПРИХОДА", "=" + money(device.returnSum)));
            lines.add(pair("НАЛИЧНЫМИ", "=" + money(device.cashSum)));
            lines.add(pair("БЕЗНАЛИЧНЫМИ", "=" + money(device.cashlessSum)));
            lines.add(pair("ВЫРУЧКА", "=" + money(device.sellSum - device.returnSum)));
            lines.add(pair("ДОК " + device.docNumber, new SimpleDateFormat("dd.MM.yy HH:mm", Locale.US).format(new Date())));
            // A Z report only zeroes the in-memory counters and advances the session number; save
            // then writes them to the .state file, so a later interface on the same output
            // continues with the next shift. No fiscal memory is involved.
            if (!x) {
                lines.add(align("СМЕНА ЗАКРЫТА", IFptr.ALIGNMENT_CENTER));
                device.closeSession();
            }
            lines.add(cut());
            return device.print(lines) && device.save() ? ok() : fail(ERROR_OUTPUT);
        }
    }

    /**
     * Prints put_Caption with put_Alignment, wrapped at the line length.
     */
    public int PrintFormattedText(long handle) {
        if (!enabled) {
            return fail(ERROR_NOT_CONNECTED);
        }
        List<String> lines = new ArrayList<String>();
        String text = stringValue("Caption");
        // Text is cut every 32 characters with no regard for words, so 70 characters give lines of
        // 32, 32 and 6, and an empty caption still prints one empty line. put_TextWrap and the
        // font settings are ignored, whereas the driver wraps by its own setting and line length.
        do {
            int end = Math.min(text.length(), LINE_LENGTH);
            lines.add(align(text.substring(0, end), intValue("Alignment")));
            text = text.substring(end);
        } while (text.length() > 0);
        synchronized (device) {
            return device.print(lines) ? ok() : fail(ERROR_OUTPUT);
        }
    }

    /**
     * Ends the printed document and cuts the tape.
     */
    public int PrintHeader(long handle) {
        if (!enabled) {
            return fail(ERROR_NOT_CONNECTED);
        }
        List<String> lines = new ArrayList<String>();
        // No tape is moved; the cut appears only as a dashed line in the text output.
        lines.add(cut());
        synchronized (device) {
            return device.print(lines) ? ok() : fail(ERROR_OUTPUT);
        }
    }

    /**
     * Prints the picture file put with put_FileName; the text output marks where it goes.
     */
    public int PrintPicture(long handle) {
        if (!enabled) {
            return fail(ERROR_NOT_CONNECTED);
        }
        File picture = new File(stringValue("FileName"));
        // Only the file's existence is checked. Its content is never read or decoded as an image,
        // where the driver loads and prints the picture.
        if (!picture.isFile()) {
            return fail(ERROR_FILE_NOT_FOUND);
        }
        List<String> lines = new ArrayList<String>();
        lines.add(align("[" + picture.getName() + "]", intValue("Alignment")));
        synchronized (device) {
            return device.print(lines) ? ok() : fail(ERROR_OUTPUT);
        }
    }

    public int getCheckNumber(long handle) {
        synchronized (device) {
            return device.checkNumber;
        }
    }

    public int getDocNumber(long handle) {
        synchronized (device) {
            return device.docNumber;
        }
    }

    public String getINN(long handle) {
        return System.getProperty(INN_PROPERTY, "");
    }

    public String getSerialNumber(long handle) {
        return System.getProperty(SERIAL_NUMBER_PROPERTY, "");
    }

    private int register(int checkType) {
        synchronized (device) {
            int error = checkRegistration();
            if (error == OK && device.check != null && device.check.type != checkType) {
                error = ERROR_WRONG_CHECK_TYPE;
            }
            if (error != OK) {
                return fail(error);
            }
            if (device.check == null) {
                device.openCheck(checkType);
            }
            double quantity = doubleValue("Quantity");
            long sum = Math.round(kopecks(doubleValue("Price")) * quantity);
            device.check.positions.add(new String[]{stringValue("Name"),
                    String.format(Locale.US, "%.3f", quantity), money(kopecks(doubleValue("Price"))), money(sum)});
            device.check.sums.add(sum);
            return ok();
        }
    }

    /**
     * What stops a check operation: no connection, a mode other than registration, or a shift
     * older than 24 hours.
     */
    private int checkRegistration() {
        if (!enabled) {
            return ERROR_NOT_CONNECTED;
        }
        if (device.mode != IFptr.MODE_REGISTRATION) {
            return ERROR_WRONG_MODE;
        }
        if (device.sessionOpened && System.currentTimeMillis() - device.sessionStart > SESSION_LIMIT_MILLIS) {
            return ERROR_SESSION_EXCEEDED;
        }
        return OK;
    }

    private int ok() {
        resultCode = OK;
        return OK;
    }

    private int fail(int error) {
        resultCode = error;
        if (errorHandler != null) {
            errorHandler.onErrorOccurred(error);
        }
        return error;
    }

    private int notSupported() {
        return fail(ERROR_NOT_SUPPORTED);
    }

    private int put(String name, Object value) {
        values.put(name, value);
        return ok();
    }

    private int intValue(String name) {
        Object value = values.get(name);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    private long longValue(String name) {
        Object value = values.get(name);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    private double doubleValue(String name) {
        Object value = values.get(name);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    private boolean booleanValue(String name) {
        return Boolean.TRUE.equals(values.get(name));
    }

    private String stringValue(String name) {
        Object value = values.get(name);
        return value != null ? value.toString() : "";
    }

    /**
     * The device clock, unless a date or time was put.
     */
    private Date dateValue(String name) {
        Object value = values.get(name);
        return value instanceof Date ? (Date) value : new Date();
    }

    private static long kopecks(double amount) {
        return Math.round(amount * 100);
    }

    private static String money(long kopecks) {
        return String.format(Locale.US, "%.2f", kopecks / 100.0);
    }

    private static String align(String text, int alignment) {
        int space = LINE_LENGTH - text.length();
        if (space <= 0 || alignment == IFptr.ALIGNMENT_LEFT) {
            return text;
        }
        return repeat(' ', alignment == IFptr.ALIGNMENT_CENTER ? space / 2 : space) + text;
    }

    private static String pair(String left, String right) {
        return left + repeat(' ', Math.max(1, LINE_LENGTH - left.length() - right.length())) + right;
    }

    private static String cut() {
        return repeat('-', LINE_LENGTH);
    }

    private static String repeat(char c, int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append(c);
        }
        return text.toString();
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static String unescape(String value) {
        return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    private static class Check {
        final int type;
        final List<String[]> positions = new ArrayList<String[]>();
        final List<Long> sums = new ArrayList<Long>();
        final Map<Integer, Long> payments = new LinkedHashMap<Integer, Long>();

        Check(int type) {
            this.type = type;
        }

        long total() {
            long total = 0;
            for (long sum : sums) {
                total += sum;
            }
            return total;
        }

        long paid() {
            long paid = 0;
            for (long payment : payments.values()) {
                paid += payment;
            }
            return paid;
        }

        void pay(int type, long amount) {
            payments.put(type, (payments.containsKey(type) ? payments.get(type) : 0) + amount);
        }
    }

    /**
     * The printer itself: its mode, open check and shift counters, shared by every interface that
     * prints to the same output file. Amounts are in kopecks.
     */
    private static class Device {
        final File output;
        final File state;
        int mode;
        Check check;
        int session = 1;
        boolean sessionOpened;
        long sessionStart;
        int checkNumber;
        int docNumber;
        int sellCount;
        long sellSum;
        int returnCount;
        long returnSum;
        long cashSum;
        long cashlessSum;

        Device(File output) {
            this.output = output;
            this.state = new File(output.getPath() + ".state");
            load();
        }

        void openCheck(int type) {
            if (!sessionOpened) {
                sessionOpened = true;
                sessionStart = System.currentTimeMillis();
            }
            check = new Check(type);
            checkNumber = sellCount + returnCount + 1;
        }

        void closeSession() {
            session++;
            sessionOpened = false;
            sessionStart = 0;
            checkNumber = 0;
            sellCount = 0;
            sellSum = 0;
            returnCount = 0;
            returnSum = 0;
            cashSum = 0;
            cashlessSum = 0;
        }

        boolean print(List<String> lines) {
            File dir = output.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try {
                Writer writer = new OutputStreamWriter(new FileOutputStream(output, true), "UTF-8");
                try {
                    for (String line : lines) {
                        writer.write(line);
                        writer.write('\n');
                    }
                } finally {
                    writer.close();
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        boolean save() {
            Properties properties = new Properties();
            properties.setProperty("session", String.valueOf(session));
            properties.setProperty("sessionOpened", String.valueOf(sessionOpened));
            properties.setProperty("sessionStart", String.valueOf(sessionStart));
            properties.setProperty("checkNumber", String.valueOf(checkNumber));
            properties.setProperty("docNumber", String.valueOf(docNumber));
            properties.setProperty("sellCount", String.valueOf(sellCount));
            properties.setProperty("sellSum", String.valueOf(sellSum));
            properties.setProperty("returnCount", String.valueOf(returnCount));
            properties.setProperty("returnSum", String.valueOf(returnSum));
            properties.setProperty("cashSum", String.valueOf(cashSum));
            properties.setProperty("cashlessSum", String.valueOf(cashlessSum));
            try {
                OutputStream out = new FileOutputStream(state);
                try {
                    properties.store(out, null);
                } finally {
                    out.close();
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        private void load() {
            if (!state.isFile()) {
                return;
            }
            Properties properties = new Properties();
            try {
                InputStream in = new FileInputStream(state);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                return;
            }
            session = Integer.parseInt(properties.getProperty("session", "1"));
            sessionOpened = Boolean.parseBoolean(properties.getProperty("sessionOpened"));
            sessionStart = Long.parseLong(properties.getProperty("sessionStart", "0"));
            checkNumber = Integer.parseInt(properties.getProperty("checkNumber", "0"));
            docNumber = Integer.parseInt(properties.getProperty("docNumber", "0"));
            sellCount = Integer.parseInt(properties.getProperty("sellCount", "0"));
            sellSum = Long.parseLong(properties.getProperty("sellSum", "0"));
            returnCount = Integer.parseInt(properties.getProperty("returnCount", "0"));
            returnSum = Long.parseLong(properties.getProperty("returnSum", "0"));
            cashSum = Long.parseLong(properties.getProperty("cashSum", "0"));
            cashlessSum = Long.parseLong(properties.getProperty("cashlessSum", "0"));
        }
    }

    public int getSession(long handle) {
        synchronized (device) {
            return device.session;
        }
    }

    public boolean getSessionOpened(long handle) {
        synchronized (device) {
            return device.sessionOpened;
        }
    }

    public int getCheckState(long handle) {
        synchronized (device) {
            return device.check == null ? IFptr.CHEQUE_STATE_CLOSED : device.check.type;
        }
    }

    public String getDeviceSingleSettingMapping(long handle, String name) {
        return "";
    }

    /**
     * No method here ever stores these properties, so the getters always give 0 or an empty
     * string, where the driver reports its own license, version and parameter details.
     */
    public int getLicenseValid(long handle) { return intValue("LicenseValid"); }
    public String getLicenseExpiredDate(long handle) { return stringValue("LicenseExpiredDate"); }
    public String getVersion(long handle) { return stringValue("Version"); }
    public String getDriverName(long handle) { return stringValue("DriverName"); }
    public int getBadParam(long handle) { return intValue("BadParam"); }
    public String getBadParamDescription(long handle) { return stringValue("BadParamDescription"); }
    public int ShowProperties(long handle) { return notSupported(); }
    public int ApplySingleSettings(long handle) { return notSupported(); }
    public int ResetSingleSettings(long handle) { return notSupported(); }
    public String getCaption(long handle) { return stringValue("Caption"); }
    public int putCaption(long handle, String value) { return put("Caption", value); }
    public int getCaptionPurpose(long handle) { return intValue("CaptionPurpose"); }
    public int putCaptionPurpose(long handle, int value) { return put("CaptionPurpose", value); }
    public boolean getCaptionIsSupported(long handle) { return booleanValue("CaptionIsSupported"); }
    public String getCaptionName(long handle) { return stringValue("CaptionName"); }
    public double getValue(long handle) { return doubleValue("Value"); }
    public int putValue(long handle, double value) { return put("Value", value); }
    public int getValuePurpose(long handle) { return intValue("ValuePurpose"); }
    public int putValuePurpose(long handle, int value) { return put("ValuePurpose", value); }
    public boolean getValueIsSupported(long handle) { return booleanValue("ValueIsSupported"); }
    public String getValueName(long handle) { return stringValue("ValueName"); }
    public String getValueMapping(long handle) { return stringValue("ValueMapping"); }
    /**
     * Always 0 here, since nothing stores CharLineLength, even though the stub prints 32-character
     * lines; the driver reports the device's line width.
     */
    public int getCharLineLength(long handle) { return intValue("CharLineLength"); }
    public int putSerialNumber(long handle, String value) { return put("SerialNumber", value); }
    public Date getTime(long handle) { return dateValue("Time"); }
    public int putTime(long handle, Date value) { return put("Time", value); }
    public Date getDate(long handle) { return dateValue("Date"); }
    public int putDate(long handle, Date value) { return put("Date", value); }
    public boolean getFiscal(long handle) { return booleanValue("Fiscal"); }
    public boolean getTestMode(long handle) { return booleanValue("TestMode"); }
    public int putTestMode(long handle, boolean value) { return put("TestMode", value); }
    public boolean getEnableCheckSumm(long handle) { return booleanValue("EnableCheckSumm"); }
    public int putEnableCheckSumm(long handle, boolean value) { return put("EnableCheckSumm", value); }
    public String getUserPassword(long handle) { return stringValue("UserPassword"); }
    public int putUserPassword(long handle, String value) { return put("UserPassword", value); }
    public int getMode(long handle) { return intValue("Mode"); }
    public int putMode(long handle, int value) { return put("Mode", value); }
    public int getAlignment(long handle) { return intValue("Alignment"); }
    public int putAlignment(long handle, int value) { return put("Alignment", value); }
    public int getTextWrap(long handle) { return intValue("TextWrap"); }
    public int putTextWrap(long handle, int value) { return put("TextWrap", value); }
    public String getBarcode(long handle) { return stringValue("Barcode"); }
    public int putBarcode(long handle, String value) { return put("Barcode", value); }
    public int getBarcodeType(long handle) { return intValue("BarcodeType"); }
    public int putBarcodeType(long handle, int value) { return put("BarcodeType", value); }
    public boolean getPrintBarcodeText(long handle) { return booleanValue("PrintBarcodeText"); }
    public int putPrintBarcodeText(long handle, boolean value) { return put("PrintBarcodeText", value); }
    public int getSlipDocOrientation(long handle) { return intValue("SlipDocOrientation"); }
    public int putSlipDocOrientation(long handle, int value) { return put("SlipDocOrientation", value); }
    public double getScale(long handle) { return doubleValue("Scale"); }
    public int putScale(long handle, double value) { return put("Scale", value); }
    public int getHeight(long handle) { return intValue("Height"); }
    public int putHeight(long handle, int value) { return put("Height", value); }
    public int getTypeClose(long handle) { return intValue("TypeClose"); }
    public int putTypeClose(long handle, int value) { return put("TypeClose", value); }
    public double getSumm(long handle) { return doubleValue("Summ"); }
    public int putSumm(long handle, double value) { return put("Summ", value); }
    public int getCheckType(long handle) { return intValue("CheckType"); }
    public int putCheckType(long handle, int value) { return put("CheckType", value); }
    public int putCheckNumber(long handle, int value) { return put("CheckNumber", value); }
    public int getRegisterNumber(long handle) { return intValue("RegisterNumber"); }
    public int putRegisterNumber(long handle, int value) { return put("RegisterNumber", value); }
    public int putDocNumber(long handle, int value) { return put("DocNumber", value); }
    public int putSession(long handle, int value) { return put("Session", value); }
    /**
     * Always false, since no method stores these properties, so paper is never reported present,
     * unlike a device with paper loaded.
     */
    public boolean getCheckPaperPresent(long handle) { return booleanValue("CheckPaperPresent"); }
    public boolean getControlPaperPresent(long handle) { return booleanValue("ControlPaperPresent"); }
    public int getPLUNumber(long handle) { return intValue("PLUNumber"); }
    public int putPLUNumber(long handle, int value) { return put("PLUNumber", value); }
    public String getName(long handle) { return stringValue("Name"); }
    public int putName(long handle, String value) { return put("Name", value); }
    public double getPrice(long handle) { return doubleValue("Price"); }
    public int putPrice(long handle, double value) { return put("Price", value); }
    public double getQuantity(long handle) { return doubleValue("Quantity"); }
    public int putQuantity(long handle, double value) { return put("Quantity", value); }
    public int getDepartment(long handle) { return intValue("Department"); }
    public int putDepartment(long handle, int value) { return put("Department", value); }
    public int getDiscountType(long handle) { return intValue("DiscountType"); }
    public int putDiscountType(long handle, int value) { return put("DiscountType", value); }
    public int getReportType(long handle) { return intValue("ReportType"); }
    public int putReportType(long handle, int value) { return put("ReportType", value); }
    public String getInfoLine(long handle) { return stringValue("InfoLine"); }
    public int getModel(long handle) { return intValue("Model"); }
    public boolean getClearFlag(long handle) { return booleanValue("ClearFlag"); }
    public int putClearFlag(long handle, boolean value) { return put("ClearFlag", value); }
    public String getFileName(long handle) { return stringValue("FileName"); }
    public int putFileName(long handle, String value) { return put("FileName", value); }
    public int putINN(long handle, String value) { return put("INN", value); }
    public String getMachineNumber(long handle) { return stringValue("MachineNumber"); }
    public int putMachineNumber(long handle, String value) { return put("MachineNumber", value); }
    public String getLicense(long handle) { return stringValue("License"); }
    public int putLicense(long handle, String value) { return put("License", value); }
    public int getLicenseNumber(long handle) { return intValue("LicenseNumber"); }
    public int putLicenseNumber(long handle, int value) { return put("LicenseNumber", value); }
    public int getTable(long handle) { return intValue("Table"); }
    public int putTable(long handle, int value) { return put("Table", value); }
    public int getRow(long handle) { return intValue("Row"); }
    public int putRow(long handle, int value) { return put("Row", value); }
    public int getField(long handle) { return intValue("Field"); }
    public int putField(long handle, int value) { return put("Field", value); }
    public int getFieldType(long handle) { return intValue("FieldType"); }
    public int putFieldType(long handle, int value) { return put("FieldType", value); }
    public String getCommandBuffer(long handle) { return stringValue("CommandBuffer"); }
    public int putCommandBuffer(long handle, String value) { return put("CommandBuffer", value); }
    public String getAnswerBuffer(long handle) { return stringValue("AnswerBuffer"); }
    public Date getDateEnd(long handle) { return dateValue("DateEnd"); }
    public int putDateEnd(long handle, Date value) { return put("DateEnd", value); }
    public int putSessionEnd(long handle, int value) { return put("SessionEnd", value); }
    public int getSessionEnd(long handle) { return intValue("SessionEnd"); }
    public int getEKLZFlags(long handle) { return intValue("EKLZFlags"); }
    public int getEKLZKPKNumber(long handle) { return intValue("EKLZKPKNumber"); }
    public int putEKLZKPKNumber(long handle, int value) { return put("EKLZKPKNumber", value); }
    public int getUnitType(long handle) { return intValue("UnitType"); }
    public int putUnitType(long handle, int value) { return put("UnitType", value); }
    public int getPictureNumber(long handle) { return intValue("PictureNumber"); }
    public int putPictureNumber(long handle, int value) { return put("PictureNumber", value); }
    public int getLeftMargin(long handle) { return intValue("LeftMargin"); }
    public int putLeftMargin(long handle, int value) { return put("LeftMargin", value); }
    public int getMemory(long handle) { return intValue("Memory"); }
    public int getPictureState(long handle) { return intValue("PictureState"); }
    public int getWidth(long handle) { return intValue("Width"); }
    public int putWidth(long handle, int value) { return put("Width", value); }
    public int getOperator(long handle) { return intValue("Operator"); }
    public int putOperator(long handle, int value) { return put("Operator", value); }
    public int putFontBold(long handle, boolean value) { return put("FontBold", value); }
    public boolean getFontBold(long handle) { return booleanValue("FontBold"); }
    public int putFontItalic(long handle, boolean value) { return put("FontItalic", value); }
    public boolean getFontItalic(long handle) { return booleanValue("FontItalic"); }
    public int putFontNegative(long handle, boolean value) { return put("FontNegative", value); }
    public boolean getFontNegative(long handle) { return booleanValue("FontNegative"); }
    public int putFontUnderline(long handle, boolean value) { return put("FontUnderline", value); }
    public boolean getFontUnderline(long handle) { return booleanValue("FontUnderline"); }
    public int putFontDblHeight(long handle, boolean value) { return put("FontDblHeight", value); }
    public boolean getFontDblHeight(long handle) { return booleanValue("FontDblHeight"); }
    public int putFontDblWidth(long handle, boolean value) { return put("FontDblWidth", value); }
    public boolean getFontDblWidth(long handle) { return booleanValue("FontDblWidth"); }
    public int putPrintPurpose(long handle, int value) { return put("PrintPurpose", value); }
    public int getPrintPurpose(long handle) { return intValue("PrintPurpose"); }
    public int putReceiptFont(long handle, int value) { return put("ReceiptFont", value); }
    public int getReceiptFont(long handle) { return intValue("ReceiptFont"); }
    public int putReceiptFontHeight(long handle, int value) { return put("ReceiptFontHeight", value); }
    public int getReceiptFontHeight(long handle) { return intValue("ReceiptFontHeight"); }
    public int putReceiptBrightness(long handle, int value) { return put("ReceiptBrightness", value); }
    public int getReceiptBrightness(long handle) { return intValue("ReceiptBrightness"); }
    public int putReceiptLinespacing(long handle, int value) { return put("ReceiptLinespacing", value); }
    public int getReceiptLinespacing(long handle) { return intValue("ReceiptLinespacing"); }
    public int putJournalFont(long handle, int value) { return put("JournalFont", value); }
    public int getJournalFont(long handle) { return intValue("JournalFont"); }
    public int putJournalFontHeight(long handle, int value) { return put("JournalFontHeight", value); }
    public int getJournalFontHeight(long handle) { return intValue("JournalFontHeight"); }
    public int putJournalBrightness(long handle, int value) { return put("JournalBrightness", value); }
    public int getJournalBrightness(long handle) { return intValue("JournalBrightness"); }
    public int putJournalLinespacing(long handle, int value) { return put("JournalLinespacing", value); }
    public int getJournalLinespacing(long handle) { return intValue("JournalLinespacing"); }
    public int putSummPointPosition(long handle, int value) { return put("SummPointPosition", value); }
    public int getSummPointPosition(long handle) { return intValue("SummPointPosition"); }
    public int putTaxNumber(long handle, int value) { return put("TaxNumber", value); }
    public int getTaxNumber(long handle) { return intValue("TaxNumber"); }
    public int putBarcodePrintType(long handle, int value) { return put("BarcodePrintType", value); }
    public int getBarcodePrintType(long handle) { return intValue("BarcodePrintType"); }
    public int putBarcodeControlCode(long handle, boolean value) { return put("BarcodeControlCode", value); }
    public boolean getBarcodeControlCode(long handle) { return booleanValue("BarcodeControlCode"); }
    public int putBarcodeCorrection(long handle, int value) { return put("BarcodeCorrection", value); }
    public int getBarcodeCorrection(long handle) { return intValue("BarcodeCorrection"); }
    public int putBarcodeEncoding(long handle, int value) { return put("BarcodeEncoding", value); }
    public int getBarcodeEncoding(long handle) { return intValue("BarcodeEncoding"); }
    public int putBarcodeEncodingMode(long handle, int value) { return put("BarcodeEncodingMode", value); }
    public int getBarcodeEncodingMode(long handle) { return intValue("BarcodeEncodingMode"); }
    public int putFeedValue(long handle, int value) { return put("FeedValue", value); }
    public int getFeedValue(long handle) { return intValue("FeedValue"); }
    public long getClsPtr(long handle) { return longValue("ClsPtr"); }
    public int getPixelLineLength(long handle) { return intValue("PixelLineLength"); }
    public int getRcpPixelLineLength(long handle) { return intValue("RcpPixelLineLength"); }
    public int getJrnPixelLineLength(long handle) { return intValue("JrnPixelLineLength"); }
    public int getSlipPixelLineLength(long handle) { return intValue("SlipPixelLineLength"); }
    public int getRcpCharLineLength(long handle) { return intValue("RcpCharLineLength"); }
    public int getJrnCharLineLength(long handle) { return intValue("JrnCharLineLength"); }
    public int getSlipCharLineLength(long handle) { return intValue("SlipCharLineLength"); }
    public int putCount(long handle, int value) { return put("Count", value); }
    public int getCount(long handle) { return intValue("Count"); }
    public int putSlotNumber(long handle, int value) { return put("SlotNumber", value); }
    public int getSlotNumber(long handle) { return intValue("SlotNumber"); }
    public boolean getDrawerOpened(long handle) { return booleanValue("DrawerOpened"); }
    public boolean getCoverOpened(long handle) { return booleanValue("CoverOpened"); }
    public boolean getBatteryLow(long handle) { return booleanValue("BatteryLow"); }
    public String getVerHi(long handle) { return stringValue("VerHi"); }
    public String getVerLo(long handle) { return stringValue("VerLo"); }
    public String getBuild(long handle) { return stringValue("Build"); }
    public int getCodepage(long handle) { return intValue("Codepage"); }
    /**
     * Always 0: Payment and CloseCheck never store Remainder or Change, though the driver reports
     * them after a payment.
     */
    public double getRemainder(long handle) { return doubleValue("Remainder"); }
    public double getChange(long handle) { return doubleValue("Change"); }
    public int getLogicalNumber(long handle) { return intValue("LogicalNumber"); }
    public int putLogicalNumber(long handle, int value) { return put("LogicalNumber", value); }
    public int getOperationType(long handle) { return intValue("OperationType"); }
    public int putOperationType(long handle, int value) { return put("OperationType", value); }
    public int getTaxTypeNumber(long handle) { return intValue("TaxTypeNumber"); }
    public int putTaxTypeNumber(long handle, int value) { return put("TaxTypeNumber", value); }
    public int putDiscountTypeNumber(long handle, int value) { return put("DiscountTypeNumber", value); }
    public int getDiscountTypeNumber(long handle) { return intValue("DiscountTypeNumber"); }
    public int putCounterType(long handle, int value) { return put("CounterType", value); }
    public int getCounterType(long handle) { return intValue("CounterType"); }
    public double getPowerSupplyValue(long handle) { return doubleValue("PowerSupplyValue"); }
    public int getPowerSupplyState(long handle) { return intValue("PowerSupplyState"); }
    public int putPowerSupplyType(long handle, int value) { return put("PowerSupplyType", value); }
    public int getPowerSupplyType(long handle) { return intValue("PowerSupplyType"); }
    public int putStepCounterType(long handle, int value) { return put("StepCounterType", value); }
    public int getStepCounterType(long handle) { return intValue("StepCounterType"); }
    public int putDestination(long handle, int value) { return put("Destination", value); }
    public int getDestination(long handle) { return intValue("Destination"); }
    public int putBarcodePixelProportions(long handle, int value) { return put("BarcodePixelProportions", value); }
    public int getBarcodePixelProportions(long handle) { return intValue("BarcodePixelProportions"); }
    public int putBarcodeProportions(long handle, int value) { return put("BarcodeProportions", value); }
    public int getBarcodeProportions(long handle) { return intValue("BarcodeProportions"); }
    public int putBarcodeColumns(long handle, int value) { return put("BarcodeColumns", value); }
    public int getBarcodeColumns(long handle) { return intValue("BarcodeColumns"); }
    public int putBarcodeRows(long handle, int value) { return put("BarcodeRows", value); }
    public int getBarcodeRows(long handle) { return intValue("BarcodeRows"); }
    public int putBarcodePackingMode(long handle, int value) { return put("BarcodePackingMode", value); }
    public int getBarcodePackingMode(long handle) { return intValue("BarcodePackingMode"); }
    public int putBarcodeUseProportions(long handle, boolean value) { return put("BarcodeUseProportions", value); }
    public boolean getBarcodeUseProportions(long handle) { return booleanValue("BarcodeUseProportions"); }
    public int putBarcodeUseRows(long handle, boolean value) { return put("BarcodeUseRows", value); }
    public boolean getBarcodeUseRows(long handle) { return booleanValue("BarcodeUseRows"); }
    public int putBarcodeUseColumns(long handle, boolean value) { return put("BarcodeUseColumns", value); }
    public boolean getBarcodeUseColumns(long handle) { return booleanValue("BarcodeUseColumns"); }
    public int putBarcodeUseCorrection(long handle, boolean value) { return put("BarcodeUseCorrection", value); }
    public boolean getBarcodeUseCorrection(long handle) { return booleanValue("BarcodeUseCorrection"); }
    public int putBarcodeUseCodeWords(long handle, boolean value) { return put("BarcodeUseCodeWords", value); }
    public boolean getBarcodeUseCodeWords(long handle) { return booleanValue("BarcodeUseCodeWords"); }
    public int putBarcodeInvert(long handle, boolean value) { return put("BarcodeInvert", value); }
    public boolean getBarcodeInvert(long handle) { return booleanValue("BarcodeInvert"); }
    public int putBarcodeSave(long handle, boolean value) { return put("BarcodeSave", value); }
    public boolean getBarcodeSave(long handle) { return booleanValue("BarcodeSave"); }
    public int putBarcodeDeferredPrint(long handle, boolean value) { return put("BarcodeDeferredPrint", value); }
    public boolean getBarcodeDeferredPrint(long handle) { return booleanValue("BarcodeDeferredPrint"); }
    public int putBarcodeNumber(long handle, int value) { return put("BarcodeNumber", value); }
    public int getBarcodeNumber(long handle) { return intValue("BarcodeNumber"); }
    public int putDrawerOnTimeout(long handle, int value) { return put("DrawerOnTimeout", value); }
    public int getDrawerOnTimeout(long handle) { return intValue("DrawerOnTimeout"); }
    public int putDrawerOffTimeout(long handle, int value) { return put("DrawerOffTimeout", value); }
    public int getDrawerOffTimeout(long handle) { return intValue("DrawerOffTimeout"); }
    public int putDrawerOnQuantity(long handle, int value) { return put("DrawerOnQuantity", value); }
    public int getDrawerOnQuantity(long handle) { return intValue("DrawerOnQuantity"); }
    public int putFrequency(long handle, int value) { return put("Frequency", value); }
    public int getFrequency(long handle) { return intValue("Frequency"); }
    public int putDuration(long handle, int value) { return put("Duration", value); }
    public int getDuration(long handle) { return intValue("Duration"); }
    public int putDirectory(long handle, String value) { return put("Directory", value); }
    public String getDirectory(long handle) { return stringValue("Directory"); }
    public int putFileSize(long handle, int value) { return put("FileSize", value); }
    public int getFileSize(long handle) { return intValue("FileSize"); }
    public int putFileOpenType(long handle, int value) { return put("FileOpenType", value); }
    public int getFileOpenType(long handle) { return intValue("FileOpenType"); }
    public int putFileOpenMode(long handle, int value) { return put("FileOpenMode", value); }
    public int getFileOpenMode(long handle) { return intValue("FileOpenMode"); }
    public int putFileOffset(long handle, int value) { return put("FileOffset", value); }
    public int getFileOffset(long handle) { return intValue("FileOffset"); }
    public int putFileReadSize(long handle, int value) { return put("FileReadSize", value); }
    public int getFileReadSize(long handle) { return intValue("FileReadSize"); }
    public int ResetMode(long handle) { return notSupported(); }
    public int Sound(long handle) { return notSupported(); }
    public int OpenDrawer(long handle) { return notSupported(); }
    public int AdvancedOpenDrawer(long handle) { return notSupported(); }
    public int FullCut(long handle) { return notSupported(); }
    public int PartialCut(long handle) { return notSupported(); }
    public int OpenDirectory(long handle) { return notSupported(); }
    public int ReadDirectory(long handle) { return notSupported(); }
    public int CloseDirectory(long handle) { return notSupported(); }
    public int OpenFile(long handle) { return notSupported(); }
    public int CloseFile(long handle) { return notSupported(); }
    public int DeleteFileFromSD(long handle) { return notSupported(); }
    public int WriteFileToSD(long handle) { return notSupported(); }
    public int ReadFile(long handle) { return notSupported(); }
    public int GetStatus(long handle) { return notSupported(); }
    public int GetRegister(long handle) { return notSupported(); }
    public int GetRange(long handle) { return notSupported(); }
    public int GetSumm(long handle) { return notSupported(); }
    /**
     * Not supported here, yet a shift still opens: Device.openCheck starts one with the first
     * check of a shift.
     */
    public int OpenSession(long handle) { return notSupported(); }
    public int CashIncome(long handle) { return notSupported(); }
    public int CashOutcome(long handle) { return notSupported(); }
    public int NewDocument(long handle) { return notSupported(); }
    public int Annulate(long handle) { return notSupported(); }
    public int Buy(long handle) { return notSupported(); }
    public int BuyReturn(long handle) { return notSupported(); }
    public int BuyAnnulate(long handle) { return notSupported(); }
    public int Storno(long handle) { return notSupported(); }
    public int Discount(long handle) { return notSupported(); }
    public int Charge(long handle) { return notSupported(); }
    public int ResetChargeDiscount(long handle) { return notSupported(); }
    public int StornoPayment(long handle) { return notSupported(); }
    public int CancelCheck(long handle) { return notSupported(); }
    public int SummTax(long handle) { return notSupported(); }
    public int StornoTax(long handle) { return notSupported(); }
    public int PrintString(long handle) { return notSupported(); }
    public int Feed(long handle) { return notSupported(); }
    public int AddTextField(long handle) { return notSupported(); }
    public int PrintFooter(long handle) { return notSupported(); }
    public int BeginDocument(long handle) { return notSupported(); }
    public int EndDocument(long handle) { return notSupported(); }
    public int PrintLastCheckCopy(long handle) { return notSupported(); }
    public int PrintBarcode(long handle) { return notSupported(); }
    public int GetPictureArrayStatus(long handle) { return notSupported(); }
    public int GetPictureStatus(long handle) { return notSupported(); }
    public int PrintPictureByNumber(long handle) { return notSupported(); }
    public int AddPicture(long handle) { return notSupported(); }
    public int AddPictureFromFile(long handle) { return notSupported(); }
    public int DeleteLastPicture(long handle) { return notSupported(); }
    public int ClearPictureArray(long handle) { return notSupported(); }
    public int GetPicture(long handle) { return notSupported(); }
    public int ClearBarcodeArray(long handle) { return notSupported(); }
    public int GetBarcode(long handle) { return notSupported(); }
    public int PrintBarcodeByNumber(long handle) { return notSupported(); }
    public int DeleteBarcode(long handle) { return notSupported(); }
    public int BeginReport(long handle) { return notSupported(); }
    public int GetRecord(long handle) { return notSupported(); }
    public int EndReport(long handle) { return notSupported(); }
    public int BeginAdd(long handle) { return notSupported(); }
    public int SetRecord(long handle) { return notSupported(); }
    public int EndAdd(long handle) { return notSupported(); }
    public int SetCaption(long handle) { return notSupported(); }
    public int GetCaption(long handle) { return notSupported(); }
    public int SetValue(long handle) { return notSupported(); }
    public int GetValue(long handle) { return notSupported(); }
    public int SetTableField(long handle) { return notSupported(); }
    public int GetTableField(long handle) { return notSupported(); }
    public int Fiscalization(long handle) { return notSupported(); }
    public int ResetSummary(long handle) { return notSupported(); }
    public int SetDate(long handle) { return notSupported(); }
    public int SetTime(long handle) { return notSupported(); }
    public int GetLicense(long handle) { return notSupported(); }
    public int SetLicense(long handle) { return notSupported(); }
    public int SetPointPosition(long handle) { return notSupported(); }
    public int SetSerialNumber(long handle) { return notSupported(); }
    public int InitTables(long handle) { return notSupported(); }
    public int TechZero(long handle) { return notSupported(); }
    public int RunCommand(long handle) { return notSupported(); }
    public int TestConnector(long handle) { return notSupported(); }
    public int DemoPrint(long handle) { return notSupported(); }
    public int PowerOff(long handle) { return notSupported(); }
    public int ClearOutput(long handle) { return notSupported(); }
    public int WriteData(long handle) { return notSupported(); }
    public int EKLZActivate(long handle) { return notSupported(); }
    public int EKLZCloseArchive(long handle) { return notSupported(); }
    public int EKLZGetStatus(long handle) { return notSupported(); }
    public int putScannerHandlerNative(long handle, IFptr.ScannerHandler value) { return put("ScannerHandlerNative", value); }
    public long getScannerPortHandler(long handle) { return longValue("ScannerPortHandler"); }
    public int putScannerMode(long handle, int value) { return put("ScannerMode", value); }
    public int getScannerMode(long handle) { return intValue("ScannerMode"); }
    public int putPinPadMode(long handle, int value) { return put("PinPadMode", value); }
    public int getPinPadMode(long handle) { return intValue("PinPadMode"); }
    public int PowerOnPinPad(long handle) { return notSupported(); }
    public int PowerOffPinPad(long handle) { return notSupported(); }
    public int WritePinPad(long handle) { return notSupported(); }
    public int ReadPinPad(long handle) { return notSupported(); }
    public long getPinPadDevice(long handle) { return longValue("PinPadDevice"); }
    public int putModemMode(long handle, int value) { return put("ModemMode", value); }
    public int getModemMode(long handle) { return intValue("ModemMode"); }
    public int PowerOnModem(long handle) { return notSupported(); }
    public int PowerOffModem(long handle) { return notSupported(); }
    public int WriteModem(long handle) { return notSupported(); }
    public int ReadModem(long handle) { return notSupported(); }
    public int getModemDevice(long handle) { return intValue("ModemDevice"); }
    public int putReadSize(long handle, int value) { return put("ReadSize", value); }
    public int getReadSize(long handle) { return intValue("ReadSize"); }
    public int putNeedResultFlag(long handle, boolean value) { return put("NeedResultFlag", value); }
    public boolean getNeedResultFlag(long handle) { return booleanValue("NeedResultFlag"); }
    public int OpenPinPad(long handle) { return notSupported(); }
    public int ClosePinPad(long handle) { return notSupported(); }
    public int OpenModem(long handle) { return notSupported(); }
    public int CloseModem(long handle) { return notSupported(); }
    public int putModemConnectionType(long handle, int value) { return put("ModemConnectionType", value); }
    public int getModemConnectionType(long handle) { return intValue("ModemConnectionType"); }
    public int putModemAddress(long handle, String value) { return put("ModemAddress", value); }
    public String getModemAddress(long handle) { return stringValue("ModemAddress"); }
    public int putModemPort(long handle, int value) { return put("ModemPort", value); }
    public int getModemPort(long handle) { return intValue("ModemPort"); }
    public int GetModemStatus(long handle) { return notSupported(); }
    public int GetPinPadStatus(long handle) { return notSupported(); }
    public int getWriteSize(long handle) { return intValue("WriteSize"); }
    public int getModemStatus(long handle) { return intValue("ModemStatus"); }
    public int getModemSignal(long handle) { return intValue("ModemSignal"); }
    public String getModemOperator(long handle) { return stringValue("ModemOperator"); }
    public String getModemError(long handle) { return stringValue("ModemError"); }
    public int GetDeviceMetrics(long handle) { return notSupported(); }
    public String getDeviceDescription(long handle) { return stringValue("DeviceDescription"); }
    public int GetCurrentMode(long handle) { return notSupported(); }
    /**
     * Always false here; no device status is ever read, so running out of paper and printer faults
     * are never reported.
     */
    public boolean getOutOfPaper(long handle) { return booleanValue("OutOfPaper"); }
    public boolean getPrinterConnectionFailed(long handle) { return booleanValue("PrinterConnectionFailed"); }
    public boolean getPrinterMechanismError(long handle) { return booleanValue("PrinterMechanismError"); }
    public boolean getPrinterCutMechanismError(long handle) { return booleanValue("PrinterCutMechanismError"); }
    public boolean getPrinterOverheatError(long handle) { return booleanValue("PrinterOverheatError"); }
    public int GetCurrentStatus(long handle) { return notSupported(); }
    public int GetLastSummary(long handle) { return notSupported(); }
    public int getAdvancedMode(long handle) { return intValue("AdvancedMode"); }
    public int putAutoCheckOpen(long handle, boolean value) { return put("AutoCheckOpen", value); }
    public boolean getAutoCheckOpen(long handle) { return booleanValue("AutoCheckOpen"); }
    public int putBottomMargin(long handle, int value) { return put("BottomMargin", value); }
    public int getBottomMargin(long handle) { return intValue("BottomMargin"); }
    public int EKLZGetKPK(long handle) { return notSupported(); }
    public int getEKLZKPK(long handle) { return intValue("EKLZKPK"); }
}
