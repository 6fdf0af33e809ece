// Stands in for the payment-terminal driver's native bridge (a JNI library that is not available
// here): a plain stand-in with no terminal behind it. It keeps the properties and settings it is
// given; its commands answer "not supported".
package com.obvonex.drivers.paycard;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps every property in one per-instance map keyed by its name, so a put followed by the
 * matching get returns the stored value converted by intValue, doubleValue, booleanValue or
 * stringValue, and a property that was never put reads as 0, false or an empty string. Device
 * settings live in a separate map of strings, with ints and doubles stored through String.valueOf.
 * Every method that takes a handle ignores it, so all handles from createInterface share the state
 * of one instance. Each put stores OK as the result code and each command stores
 * ERROR_NOT_SUPPORTED. getResultCode and getResultDescription report whichever of these ran last,
 * and getters leave that code unchanged.
 */
public class IPaycardNative {

    private static final int OK = 0;
    private static final int ERROR_NOT_SUPPORTED = -12;

    private static long lastHandle = 0;

    private final Map<String, Object> values = new HashMap<String, Object>();
    private final Map<String, String> settings = new HashMap<String, String>();
    private int resultCode;

    public long createInterface(int version) {
        synchronized (IPaycardNative.class) {
            return ++lastHandle;
        }
    }

    public void destroyInterface(long handle) {
    }

    public int getResultCode(long handle) {
        return resultCode;
    }

    public String getResultDescription(long handle) {
        return resultCode == OK ? "Ошибок нет" : "Не поддерживается в данной версии";
    }

    public String getDeviceSingleSetting(long handle, String name) {
        return settings.get(name);
    }

    public String getDeviceSingleSettingMapping(long handle, String name) {
        return "";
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

    private int ok() {
        resultCode = OK;
        return OK;
    }

    private int notSupported() {
        resultCode = ERROR_NOT_SUPPORTED;
        return ERROR_NOT_SUPPORTED;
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

    public String getVersion(long handle) { return stringValue("Version"); }
    public String getDriverName(long handle) { return stringValue("DriverName"); }
    public int getBadParam(long handle) { return intValue("BadParam"); }
    public String getBadParamDescription(long handle) { return stringValue("BadParamDescription"); }
    public String getDeviceSettings(long handle) { return stringValue("DeviceSettings"); }
    public int putDeviceSettings(long handle, String value) { return put("DeviceSettings", value); }
    public int putDeviceEnabled(long handle, boolean value) { return put("DeviceEnabled", value); }
    public boolean getDeviceEnabled(long handle) { return booleanValue("DeviceEnabled"); }
    public int getTerminalNumber(long handle) { return intValue("TerminalNumber"); }
    public int putTerminalNumber(long handle, int value) { return put("TerminalNumber", value); }
    public int getOperationType(long handle) { return intValue("OperationType"); }
    public int putOperationType(long handle, int value) { return put("OperationType", value); }
    public int getServiceOperationType(long handle) { return intValue("ServiceOperationType"); }
    public int putServiceOperationType(long handle, int value) { return put("ServiceOperationType", value); }
    public int getAuthorizationType(long handle) { return intValue("AuthorizationType"); }
    public int putAuthorizationType(long handle, int value) { return put("AuthorizationType", value); }
    public double getSum(long handle) { return doubleValue("Sum"); }
    public int putSum(long handle, double value) { return put("Sum", value); }
    public String getName(long handle) { return stringValue("Name"); }
    public int putName(long handle, String value) { return put("Name", value); }
    public String getPhoneNumber(long handle) { return stringValue("PhoneNumber"); }
    public int putPhoneNumber(long handle, String value) { return put("PhoneNumber", value); }
    public String getCardNumber(long handle) { return stringValue("CardNumber"); }
    public int putCardNumber(long handle, String value) { return put("CardNumber", value); }
    public String getCardType(long handle) { return stringValue("CardType"); }
    public String getCardExpDate(long handle) { return stringValue("CardExpDate"); }
    public int putCardExpDate(long handle, String value) { return put("CardExpDate", value); }
    public String getCardHolderName(long handle) { return stringValue("CardHolderName"); }
    public int putCardHolderName(long handle, String value) { return put("CardHolderName", value); }
    public String getDataTracks(long handle) { return stringValue("DataTracks"); }
    public int putDataTracks(long handle, String value) { return put("DataTracks", value); }
    public String getDataTrack2(long handle) { return stringValue("DataTrack2"); }
    public int putDataTrack2(long handle, String value) { return put("DataTrack2", value); }
    public String getReferenceNumber(long handle) { return stringValue("ReferenceNumber"); }
    public int putReferenceNumber(long handle, String value) { return put("ReferenceNumber", value); }
    public int getCharLineLength(long handle) { return intValue("CharLineLength"); }
    public int putCharLineLength(long handle, int value) { return put("CharLineLength", value); }
    public int getECRSessionNumber(long handle) { return intValue("ECRSessionNumber"); }
    public int putECRSessionNumber(long handle, int value) { return put("ECRSessionNumber", value); }
    public int getECRReceiptNumber(long handle) { return intValue("ECRReceiptNumber"); }
    public int putECRReceiptNumber(long handle, int value) { return put("ECRReceiptNumber", value); }
    public String getCurrency(long handle) { return stringValue("Currency"); }
    public int putCurrency(long handle, String value) { return put("Currency", value); }
    public int getResponseCode(long handle) { return intValue("ResponseCode"); }
    public int getTransType(long handle) { return intValue("TransType"); }
    public String getTransDate(long handle) { return stringValue("TransDate"); }
    public String getTransTime(long handle) { return stringValue("TransTime"); }
    public String getTransID(long handle) { return stringValue("TransID"); }
    public String getAuthCode(long handle) { return stringValue("AuthCode"); }
    public int putAuthCode(long handle, String value) { return put("AuthCode", value); }
    public String getTerminalID(long handle) { return stringValue("TerminalID"); }
    public int getMsgNumber(long handle) { return intValue("MsgNumber"); }
    public String getMessageType(long handle) { return stringValue("MessageType"); }
    public String getMerchNumber(long handle) { return stringValue("MerchNumber"); }
    public String getMerchCategoryCode(long handle) { return stringValue("MerchCategoryCode"); }
    public String getMerchEngName(long handle) { return stringValue("MerchEngName"); }
    public int getSlipNumber(long handle) { return intValue("SlipNumber"); }
    public int putSlipNumber(long handle, int value) { return put("SlipNumber", value); }
    public String getText(long handle) { return stringValue("Text"); }
    public double getDiscount(long handle) { return doubleValue("Discount"); }
    public double getBonus(long handle) { return doubleValue("Bonus"); }
    public String getReportAuthCode(long handle) { return stringValue("ReportAuthCode"); }
    public int putReportAuthCode(long handle, String value) { return put("ReportAuthCode", value); }
    public int getReportOperationType(long handle) { return intValue("ReportOperationType"); }
    public int putReportOperationType(long handle, int value) { return put("ReportOperationType", value); }
    public int getReportTransType(long handle) { return intValue("ReportTransType"); }
    public int putReportTransType(long handle, int value) { return put("ReportTransType", value); }
    public int getReportSum(long handle) { return intValue("ReportSum"); }
    public int putReportSum(long handle, double value) { return put("ReportSum", value); }
    public String getReportCardNumber(long handle) { return stringValue("ReportCardNumber"); }
    public int putReportCardNumber(long handle, String value) { return put("ReportCardNumber", value); }
    public String getReportCardExpDate(long handle) { return stringValue("ReportCardExpDate"); }
    public int putReportCardExpDate(long handle, String value) { return put("ReportCardExpDate", value); }
    public int getReportSlipNumber(long handle) { return intValue("ReportSlipNumber"); }
    public int putReportSlipNumber(long handle, int value) { return put("ReportSlipNumber", value); }
    public String getReportTransDate(long handle) { return stringValue("ReportTransDate"); }
    public int putReportTransDate(long handle, String value) { return put("ReportTransDate", value); }
    public String getReportTransTime(long handle) { return stringValue("ReportTransTime"); }
    public int putReportTransTime(long handle, String value) { return put("ReportTransTime", value); }
    public int getReportMsgNumber(long handle) { return intValue("ReportMsgNumber"); }
    public int putReportMsgNumber(long handle, int value) { return put("ReportMsgNumber", value); }
    public String getReportTerminalID(long handle) { return stringValue("ReportTerminalID"); }
    public int putReportTerminalID(long handle, String value) { return put("ReportTerminalID", value); }
    public String getReportReferenceNumber(long handle) { return stringValue("ReportReferenceNumber"); }
    public int putReportReferenceNumber(long handle, String value) { return put("ReportReferenceNumber", value); }
    public String getReportResponseCode(long handle) { return stringValue("ReportResponseCode"); }
    public int putReportResponseCode(long handle, String value) { return put("ReportResponseCode", value); }
    public int getReportType(long handle) { return intValue("ReportType"); }
    public int putReportType(long handle, int value) { return put("ReportType", value); }
    public String getBarcode(long handle) { return stringValue("Barcode"); }
    public int putBarcode(long handle, String value) { return put("Barcode", value); }
    public String getCashier(long handle) { return stringValue("Cashier"); }
    public int putCashier(long handle, String value) { return put("Cashier", value); }
    public String getAccount(long handle) { return stringValue("Account"); }
    public int putAccount(long handle, String value) { return put("Account", value); }
    public String getMask(long handle) { return stringValue("Mask"); }
    public int getCommission(long handle) { return intValue("Commission"); }
    public String getServiceOperator(long handle) { return stringValue("ServiceOperator"); }
    public String getSumWareCode(long handle) { return stringValue("SumWareCode"); }
    public String getCommissionWareCode(long handle) { return stringValue("CommissionWareCode"); }
    public int getCurrentOperator(long handle) { return intValue("CurrentOperator"); }
    public int putCurrentOperator(long handle, int value) { return put("CurrentOperator", value); }
    public String getCurrentOperatorName(long handle) { return stringValue("CurrentOperatorName"); }
    public String getCurrentOperatorCode(long handle) { return stringValue("CurrentOperatorCode"); }
    public double getCurrentOperatorMinSum(long handle) { return doubleValue("CurrentOperatorMinSum"); }
    public double getCurrentOperatorMaxSum(long handle) { return doubleValue("CurrentOperatorMaxSum"); }
    public int getCurrentOperatorCommissionType(long handle) { return intValue("CurrentOperatorCommissionType"); }
    public int getCurrentOperatorCommissionAddition(long handle) { return intValue("CurrentOperatorCommissionAddition"); }
    public int getCurrentOperatorCommission(long handle) { return intValue("CurrentOperatorCommission"); }
    public int getCurrentOperatorAddReqSum(long handle) { return intValue("CurrentOperatorAddReqSum"); }
    public int getCurrentOperatorParam1(long handle) { return intValue("CurrentOperatorParam1"); }
    public String getCurrentOperatorMask1(long handle) { return stringValue("CurrentOperatorMask1"); }
    public int getCurrentOperatorParam2(long handle) { return intValue("CurrentOperatorParam2"); }
    public String getCurrentOperatorMask2(long handle) { return stringValue("CurrentOperatorMask2"); }
    public String getCurrentOperatorCommissionRounding(long handle) { return stringValue("CurrentOperatorCommissionRounding"); }
    public String getCurrentOperatorGateway(long handle) { return stringValue("CurrentOperatorGateway"); }
    public String getCurrentOperatorSumWareCode(long handle) { return stringValue("CurrentOperatorSumWareCode"); }
    public String getCurrentOperatorCommissionWareCode(long handle) { return stringValue("CurrentOperatorCommissionWareCode"); }
    public int putPinPadDevice(long handle, long value) { return put("PinPadDevice", value); }
    public int putModemDevice(long handle, long value) { return put("ModemDevice", value); }
    public int Reset(long handle) { return notSupported(); }
    public int Execute(long handle) { return notSupported(); }
    public int Authorization(long handle) { return notSupported(); }
    public int PrepareAuthorization(long handle) { return notSupported(); }
    public int BeginReport(long handle) { return notSupported(); }
    public int ResetState(long handle) { return notSupported(); }
    public int AddToReport(long handle) { return notSupported(); }
    public int EndReport(long handle) { return notSupported(); }
}
