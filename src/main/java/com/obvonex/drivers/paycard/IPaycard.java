/*
 * Wraps one native payment-card driver instance behind a Java object. create obtains a nonzero
 * handle from IPaycardNative.createInterface, and every accessor and action then passes that
 * handle back to the matching IPaycardNative method and returns its result unchanged. The handle
 * in ptr is the only state the methods share: destroy releases it and zeroes it, and finalize
 * calls destroy so an instance that is never destroyed is still released when collected. Callers
 * must call create before any other method and destroy when done. The action methods take only the
 * handle, so any input they use must already sit behind it, put there by the put_ methods.
 */
package com.obvonex.drivers.paycard;

import android.content.Context;

/**
 * Holds no transaction data in Java: it keeps only the native handle, the Context passed to create
 * and the IPaycardNative object that every call goes through. The public int constants are plain
 * codes that this class never reads, so nothing here checks that a value passed to a setter
 * matches one of them.
 */
public class IPaycard   
{	
	/**
	 * Passed as the only argument to createInterface on every create call and used nowhere else in
	 * this class.
	 */
	private static final int IPAYCARD_VER = 2;
	
	/**
	 * Operation codes run from 0 to 10 without gaps; put_OperationType forwards any int unchanged,
	 * so an out-of-range value reaches the native side unchecked.
	 */
	public static final int OPERATION_SUB = 0;
	public static final int OPERATION_ADD = 1;
	public static final int OPERATION_CANCEL_SUB = 2;
	public static final int OPERATION_CANCEL_ADD = 3;
	public static final int OPERATION_ACTIVATION = 4;
	public static final int OPERATION_ACTIVATION_SUM = 5;
	public static final int OPERATION_BONUS_DISCOUNT = 6;
	public static final int OPERATION_PREPAY = 7;
	public static final int OPERATION_BALANCE = 8;
	public static final int OPERATION_SERVICE_PAYMENT = 9;
	public static final int OPERATION_SERVICE_PAYMENT_CARD = 10;
	
	/**
	 * Authorization codes run from 0 to 4; put_AuthorizationType does not compare its argument
	 * against them.
	 */
	public static final int AUTHORIZATION_READER_SIGN = 0;
	public static final int AUTHORIZATION_MANUAL_SIGN = 1;
	public static final int AUTHORIZATION_READER_PIN = 2;
	public static final int AUTHORIZATION_MANUAL_PIN = 3;
	public static final int AUTHORIZATION_CHIP = 4;
	
	/**
	 * A setting name string of the kind the single-setting methods take as their name argument; it
	 * is not referenced anywhere else in this class.
	 */
	public final static String SETTING_PROTOCOL = "Protocol";
	
	/**
	 * Payment-system codes run from 0 to 9; nothing in this class reads them, so getting them to
	 * the driver is left to the caller.
	 */
	public final static int PAYSYSTEM_INPAS = 0;
	public final static int PAYSYSTEM_OSMP = 1;
	public final static int PAYSYSTEM_CYBERPLAT = 2;
	public final static int PAYSYSTEM_EPORT = 3;
	public final static int PAYSYSTEM_SBERBANK = 4;
	public final static int PAYSYSTEM_RLINE = 5;		
	public final static int PAYSYSTEM_ARCOM_ARCUS_2 = 6;
	public final static int PAYSYSTEM_GAZPROMBANK = 7;
	public final static int PAYSYSTEM_INPAS_FPRINTPAY = 8;
	public final static int PAYSYSTEM_ARCOM_ARCUS2_FPRINTPAY = 9;
	
	/**
	 * Modem mode codes 0 and 1, which this class also leaves unused.
	 */
	public static final int MODEM_MODE_TCPIP = 0;
	public static final int MODEM_MODE_ECR = 1;	
	
	/**
	 * Report codes 0 and 1; put_ReportType forwards any int without comparing it to these.
	 */
	public static final int REPORT_CLOSE_SESSION = 0;
	public static final int REPORT_JOURNAL_SESSION = 1;	
	
    /**
     * Set by create only after a nonzero handle comes back, so a failed create leaves the previous
     * value in place; no method in this class reads it.
     */
    private Context context = null;
    /**
     * Native handle, where 0 means no live instance, either before the first successful create or
     * after destroy. Every forwarding method passes it as is, including 0, so calls made in that
     * state reach the native side with a zero handle.
     */
    private long ptr = 0;
    
    /**
     * Built once per IPaycard and never replaced, so repeated create and destroy cycles reuse the
     * same object and only the handle changes.
     */
    private IPaycardNative paycardNative = new IPaycardNative();
     
    /**
     * Replaces any existing instance. destroy runs first, so calling create twice releases the
     * first handle before asking for a second one instead of dropping it. If createInterface
     * returns 0, ptr stays 0 and a NullPointerException with no message is thrown, which leaves
     * the object in the not-created state so create can be tried again.
     */
    public void create(Context TheContext) throws NullPointerException
    {
        final int verValue = IPAYCARD_VER;
        destroy();
        // создание нативного интерфейса
        this.ptr = paycardNative.createInterface(verValue);
        // Checked before context is stored, so a failed creation does not record the new Context.
        if (this.ptr == 0) // ошибка при создании
        {
            throw new NullPointerException();
        }
        this.context = TheContext;
    }
    
    /**
     * Runs during garbage collection. Because destroy zeroes ptr, an instance that was already
     * destroyed explicitly does nothing here, so each handle reaches destroyInterface once at
     * most.
     */
    protected void finalize() throws Throwable 
    {
        destroy();
        super.finalize();
    }
    
    /**
     * Repeated calls are harmless: the nonzero check and the reset to 0 together mean that several
     * calls, or a call followed by finalize, pass each handle to destroyInterface only once. For
     * example, after create yields handle h, the first destroy frees h and sets ptr to 0, and a
     * second destroy sees 0 and returns.
     */
    public void destroy()
    {
        if (this.ptr != 0)
        {
            paycardNative.destroyInterface(this.ptr);
            // Zeroing after the native call keeps the handle available to destroyInterface;
            // without this step a later destroy or finalize would pass the freed handle again.
            this.ptr = 0;
        }
    }
    
    /**
     * Version and driver name are read straight from the native instance; nothing is cached, so
     * each call crosses into native code.
     */
    public String get_Version()
    {
    	return paycardNative.getVersion(ptr);
    }
    
    public String get_DriverName()
    {
    	return paycardNative.getDriverName(ptr);
    }  
    /**
     * Result code, result description, bad parameter and its description are read through separate
     * calls. They all use the same ptr, so each one reflects whatever the native side holds at the
     * moment it is called.
     */
    public int get_ResultCode()
    {
    	return paycardNative.getResultCode(ptr); 	
    }
    
    public String get_ResultDescription()
    {
    	return paycardNative.getResultDescription(ptr);
    }
    
    public int get_BadParam()
    {
    	return paycardNative.getBadParam(ptr);	
    }
    
    public String get_BadParamDescription()
    {
    	return paycardNative.getBadParamDescription(ptr);
    }
    
    /**
     * Device settings can be read or written as one string or one named setting at a time; the
     * single-setting writers come in String, int and double forms, and each returns the native
     * call's int unchanged.
     */
    public String get_DeviceSettings()
    {
    	return paycardNative.getDeviceSettings(ptr);	
    }   
    public int put_DeviceSettings(String settings)
    {
    	return paycardNative.putDeviceSettings(ptr, settings);	
    }
    
    public String get_DeviceSingleSetting(String name)
    {
    	return paycardNative.getDeviceSingleSetting(ptr, name);
    }
    
    public String get_DeviceSingleSettingMapping(String name)
    {
    	return paycardNative.getDeviceSingleSettingMapping(ptr, name);
    }
    
    public int put_DeviceSingleSettingString(String name, String val)
    {
    	return paycardNative.putDeviceSingleSettingString(ptr, name, val);
    }
    
    public int put_DeviceSingleSettingInt(String name, int val)
    {
    	return paycardNative.putDeviceSingleSettingInt(ptr, name, val);
    }
    
    public int put_DeviceSingleSettingDouble(String name, double val)
    {
    	return paycardNative.putDeviceSingleSettingDouble(ptr, name, val);
    }
    
    /**
     * The enable flag is written with an int status coming back from native and read back as the
     * boolean that native reports.
     */
    public int put_DeviceEnabled(boolean val)
    {
    	return paycardNative.putDeviceEnabled(ptr, val);	
    }
    
    public boolean get_DeviceEnabled()
    {
    	return paycardNative.getDeviceEnabled(ptr);	
    }
    
    /**
     * From here to the transaction-result fields, each get_/put_ pair reads and writes one field
     * held behind the handle. The Java side keeps no copy, so a value read back is whatever the
     * native instance holds at that moment.
     */
    public int get_TerminalNumber()
    {
    	return paycardNative.getTerminalNumber(ptr);
    }
    
    public int put_TerminalNumber(int val)
    {
    	return paycardNative.putTerminalNumber(ptr, val);	
    }
    
    public int get_OperationType()
    {
    	return paycardNative.getOperationType(ptr);
    }
    
    public int put_OperationType(int val)
    {
    	return paycardNative.putOperationType(ptr, val);	
    }
    
    public int get_ServiceOperationType()
    {
    	return paycardNative.getServiceOperationType(ptr);
    }
    
    public int put_ServiceOperationType(int val)
    {
    	return paycardNative.putServiceOperationType(ptr, val);	
    }
    
    public int get_AuthorizationType()
    {
    	return paycardNative.getAuthorizationType(ptr);
    }
    
    public int put_AuthorizationType(int val)
    {
    	return paycardNative.putAuthorizationType(ptr, val);	
    }
    
    /**
     * The sum is a double in both directions, and this class does no rounding or range check
     * before forwarding it.
     */
    public double get_Sum()
    {
    	return paycardNative.getSum(ptr);
    }
    
    public int put_Sum(double val)
    {
    	return paycardNative.putSum(ptr, val);	
    }
    
    public String get_Name()
    {
    	return paycardNative.getName(ptr);
    }
    
    public int put_Name(String val)
    {
    	return paycardNative.putName(ptr, val);	
    }
    
    public String get_PhoneNumber()
    {
    	return paycardNative.getPhoneNumber(ptr);
    }
    
    public int put_PhoneNumber(String val)
    {
    	return paycardNative.putPhoneNumber(ptr, val);	
    }
    
    public String get_CardNumber()
    {
    	return paycardNative.getCardNumber(ptr);
    }
    
    public int put_CardNumber(String val)
    {
    	return paycardNative.putCardNumber(ptr, val);	
    }
    
    /**
     * Card type has a getter only, so it cannot be set from Java.
     */
    public String get_CardType()
    {
    	return paycardNative.getCardType(ptr);
    }    
    
    public String get_CardExpDate()
    {
    	return paycardNative.getCardExpDate(ptr);
    }
    
    public int put_CardExpDate(String val)
    {
    	return paycardNative.putCardExpDate(ptr, val);	
    }
    
    public String get_CardHolderName()
    {
    	return paycardNative.getCardHolderName(ptr);	
    }    
    public int put_CardHolderName(String val)
    {
    	return paycardNative.putCardHolderName(ptr, val);	
    }
    
    public String get_DataTracks()
    {
    	return paycardNative.getDataTracks(ptr);	
    }   
    public int put_DataTracks(String val)
    {
    	return paycardNative.putDataTracks(ptr, val);	
    }
    
    public String get_DataTrack2()
    {
    	return paycardNative.getDataTrack2(ptr);	
    }   
    public int put_DataTrack2(String val)
    {
    	return paycardNative.putDataTrack2(ptr, val);	
    }
    
    public String get_ReferenceNumber()
    {
    	return paycardNative.getReferenceNumber(ptr);
    }    
    public int put_ReferenceNumber(String val)
    {
    	return paycardNative.putReferenceNumber(ptr, val);	
    }
    
    public int get_CharLineLength()
    {
    	return paycardNative.getCharLineLength(ptr);	
    }    
    public int put_CharLineLength(int val)
    {
    	return paycardNative.putCharLineLength(ptr, val);	
    }
    
    public int get_ECRSessionNumber()
    {
    	return paycardNative.getECRSessionNumber(ptr);	
    } 
    public int put_ECRSessionNumber(int val)
    {
    	return paycardNative.putECRSessionNumber(ptr, val);	
    }
    
    public int get_ECRReceiptNumber()
    {
    	return paycardNative.getECRReceiptNumber(ptr);	
    }    
    public int put_ECRReceiptNumber(int val)
    {
    	return paycardNative.putECRReceiptNumber(ptr, val);	
    }
    
    public String get_Currency()
    {
    	return paycardNative.getCurrency(ptr);
    }   
    public int put_Currency(String val)
    {
    	return paycardNative.putCurrency(ptr, val);	
    }
    
    /**
     * Of the values from ResponseCode through Bonus, only AuthCode and SlipNumber have setters;
     * the rest are read-only from Java.
     */
    public int get_ResponseCode()
    {
    	return paycardNative.getResponseCode(ptr);	
    }
    
    public int get_TransType()
    {
    	return paycardNative.getTransType(ptr);	
    }
    
    public String get_TransDate()
    {
    	return paycardNative.getTransDate(ptr);
    }
    
    public String get_TransTime()
    {
    	return paycardNative.getTransTime(ptr);
    }
    
    public String get_TransID()
    {
    	return paycardNative.getTransID(ptr);
    }
    
    public String get_AuthCode()
    {
    	return paycardNative.getAuthCode(ptr);
    }
    
    public int put_AuthCode(String val)
    {
    	return paycardNative.putAuthCode(ptr, val);
    }
    
    public String get_TerminalID()
    {
    	return paycardNative.getTerminalID(ptr);
    }
    
    public int get_MsgNumber()
    {
    	return paycardNative.getMsgNumber(ptr);
    }
    
    public String get_MessageType()
    {
    	return paycardNative.getMessageType(ptr);
    }
    
    public String get_MerchNumber()
    {
    	return paycardNative.getMerchNumber(ptr);
    }
    
    public String get_MerchCategoryCode()
    {
    	return paycardNative.getMerchCategoryCode(ptr);
    }
    
    public String get_MerchEngName()
    {
    	return paycardNative.getMerchEngName(ptr);
    }
    
    public int get_SlipNumber()
    {
    	return paycardNative.getSlipNumber(ptr);
    }
    
    public int put_SlipNumber(int val)
    {
    	return paycardNative.putSlipNumber(ptr, val);
    }
    
    public String get_Text()
    {
    	return paycardNative.getText(ptr);
    }
    
    public double get_Discount()
    {
    	return paycardNative.getDiscount(ptr);
    }   
    
    public double get_Bonus()
    {
    	return paycardNative.getBonus(ptr);
    }
    
    /**
     * The Report* pairs mirror the transaction fields under separate native names, and each one is
     * forwarded unchanged with no link to its transaction counterpart on the Java side.
     */
    public String get_ReportAuthCode()
    {
    	return paycardNative.getReportAuthCode(ptr);
    }   
    public int put_ReportAuthCode(String val)
    {
    	return paycardNative.putReportAuthCode(ptr, val);
    }
    
    public int get_ReportOperationType()
    {
    	return paycardNative.getReportOperationType(ptr);
    }   
    public int put_ReportOperationType(int val)
    {
    	return paycardNative.putReportOperationType(ptr, val);
    }
    
    public int get_ReportTransType()
    {
    	return paycardNative.getReportTransType(ptr);
    }   
    
    public int put_ReportTransType(int val)
    {
    	return paycardNative.putReportTransType(ptr, val);
    }
    
    public int get_ReportSum()
    {
    	return paycardNative.getReportSum(ptr);
    }   
    public int put_ReportSum(double val)
    {
    	return paycardNative.putReportSum(ptr, val);
    }
    
    public String get_ReportCardNumber()
    {
    	return paycardNative.getReportCardNumber(ptr);
    }   
    public int put_ReportCardNumber(String val)
    {
    	return paycardNative.putReportCardNumber(ptr, val);
    }
    
    public String get_ReportCardExpDate()
    {
    	return paycardNative.getReportCardExpDate(ptr);
    }   
    public int put_ReportCardExpDate(String val)
    {
    	return paycardNative.putReportCardExpDate(ptr, val);
    }
    
    public int get_ReportSlipNumber()
    {
    	return paycardNative.getReportSlipNumber(ptr);
    }   
    public int put_ReportSlipNumber(int val)
    {
    	return paycardNative.putReportSlipNumber(ptr, val);
    }
    
    public String get_ReportTransDate()
    {
    	return paycardNative.getReportTransDate(ptr);
    }   
    public int put_ReportTransDate(String val)
    {
    	return paycardNative.putReportTransDate(ptr, val);
    }
    
   
    public String get_ReportTransTime()
    {
    	return paycardNative.getReportTransTime(ptr);
    }   
    public int put_ReportTransTime(String val)
    {
    	return paycardNative.putReportTransTime(ptr, val);
    }
    
    public int get_ReportMsgNumber()
    {
    	return paycardNative.getReportMsgNumber(ptr);
    }   
    public int put_ReportMsgNumber(int val)
    {
    	return paycardNative.putReportMsgNumber(ptr, val);
    }
    
    public String get_ReportTerminalID()
    {
    	return paycardNative.getReportTerminalID(ptr);
    }   
    public int put_ReportTerminalID(String val)
    {
    	return paycardNative.putReportTerminalID(ptr, val);
    }
    
    public String get_ReportReferenceNumber()
    {
    	return paycardNative.getReportReferenceNumber(ptr);
    }   
    public int put_ReportReferenceNumber(String val)
    {
    	return paycardNative.putReportReferenceNumber(ptr, val);
    }
    
    public String get_ReportResponseCode()
    {
    	return paycardNative.getReportResponseCode(ptr);
    }   
    public int put_ReportResponseCode(String val)
    {
    	return paycardNative.putReportResponseCode(ptr, val);
    }
    
    /**
     * put_ReportType takes any int; REPORT_CLOSE_SESSION and REPORT_JOURNAL_SESSION are the only
     * report codes defined in this class.
     */
    public int get_ReportType()
    {
    	return paycardNative.getReportType(ptr);
    }   
    
    public int put_ReportType(int val)
    {
    	return paycardNative.putReportType(ptr, val);
    }

    
    /**
     * Barcode, cashier and account are string pairs, while Mask, Commission, ServiceOperator and
     * the two ware codes that follow are getters only.
     */
    public String get_Barcode()
    {
    	return paycardNative.getBarcode(ptr);
    }   
    
    public int put_Barcode(String val)
    {
    	return paycardNative.putBarcode(ptr, val);
    }
    
    public String get_Cashier()
    {
    	return paycardNative.getCashier(ptr);
    }   
    public int put_Cashier(String val)
    {
    	return paycardNative.putCashier(ptr, val);
    }
   
    public String get_Account()
    {
    	return paycardNative.getAccount(ptr);
    }   
    public int put_Account(String val)
    {
    	return paycardNative.putAccount(ptr, val);
    }
    
    public String get_Mask()
    {
    	return paycardNative.getMask(ptr);
    }   
    
    public int get_Commission()
    {
    	return paycardNative.getCommission(ptr);
    }
    
    public String get_ServiceOperator()
    {
    	return paycardNative.getServiceOperator(ptr);
    }
    
    public String get_SumWareCode()
    {
    	return paycardNative.getSumWareCode(ptr);
    }
    
    public String get_CommissionWareCode()
    {
    	return paycardNative.getCommissionWareCode(ptr);
    }
    
    /**
     * put_CurrentOperator is the only writer in the CurrentOperator group; every other
     * CurrentOperator accessor is read-only and returns the native value as it comes.
     */
    public int get_CurrentOperator()
    {
    	return paycardNative.getCurrentOperator(ptr);
    }   
    
    public int put_CurrentOperator(int val)
    {
    	return paycardNative.putCurrentOperator(ptr, val);
    }
    
    public String get_CurrentOperatorName()
    {
    	return paycardNative.getCurrentOperatorName(ptr);
    }
    
    public String get_CurrentOperatorCode()
    {
    	return paycardNative.getCurrentOperatorCode(ptr);
    }
    
    public double get_CurrentOperatorMinSum()
    {
    	return paycardNative.getCurrentOperatorMinSum(ptr);
    }
    
    public double get_CurrentOperatorMaxSum()
    {
    	return paycardNative.getCurrentOperatorMaxSum(ptr);
    }
    
    public int get_CurrentOperatorCommissionType()
    {
    	return paycardNative.getCurrentOperatorCommissionType(ptr);
    }
    
    public int get_CurrentOperatorCommissionAddition()
    {
    	return paycardNative.getCurrentOperatorCommissionAddition(ptr);
    }
    
    public int get_CurrentOperatorCommission()
    {
    	return paycardNative.getCurrentOperatorCommission(ptr);
    }
    
    public int get_CurrentOperatorAddReqSum()
    {
    	return paycardNative.getCurrentOperatorAddReqSum(ptr);
    }
    
    public int get_CurrentOperatorParam1()
    {
    	return paycardNative.getCurrentOperatorParam1(ptr);
    }
    
    public String get_CurrentOperatorMask1()
    {
    	return paycardNative.getCurrentOperatorMask1(ptr);
    }
    
    public int get_CurrentOperatorParam2()
    {
    	return paycardNative.getCurrentOperatorParam2(ptr);
    }
    
    public String get_CurrentOperatorMask2()
    {
    	return paycardNative.getCurrentOperatorMask2(ptr);
    }
    
    public String get_CurrentOperatorCommissionRounding()
    {
    	return paycardNative.getCurrentOperatorCommissionRounding(ptr);
    }
    
    public String get_CurrentOperatorGateway()
    {
    	return paycardNative.getCurrentOperatorGateway(ptr);
    }
    
    public String get_CurrentOperatorSumWareCode()
    {
    	return paycardNative.getCurrentOperatorSumWareCode(ptr);
    }

    public String get_CurrentOperatorCommissionWareCode()
    {
    	return paycardNative.getCurrentOperatorCommissionWareCode(ptr);
    }
    
    /**
     * Device values are passed as long, the same width as ptr, and forwarded untouched; this class
     * neither checks nor keeps them.
     */
    public int put_PinPadDevice(long val)
    {
    	return paycardNative.putPinPadDevice(ptr, val);
    }

    public int put_ModemDevice(long val)
    {
    	return paycardNative.putModemDevice(ptr, val);	
    }
   
    /**
     * The action methods take no argument beyond the handle, so whatever they act on can only come
     * from state held behind ptr; each returns the native int unchanged.
     */
    public int Reset()
    {
    	return paycardNative.Reset(ptr);
    }
    
    public int Execute()
    {
    	return paycardNative.Execute(ptr);
    }
    
    public int Authorization()
    {
    	return paycardNative.Authorization(ptr);
    }
    
    public int PrepareAuthorization()
    {
    	return paycardNative.PrepareAuthorization(ptr);
    }
    
    /**
     * This class enforces no order among BeginReport, AddToReport and EndReport, and keeps no flag
     * of its own to track whether a report is open.
     */
    public int BeginReport()
    {
    	return paycardNative.BeginReport(ptr);
    }
    
    /**
     * Neither ResetState nor Reset touches ptr or context, so the native instance stays open after
     * either call.
     */
    public int ResetState()
    {
    	return paycardNative.ResetState(ptr);
    }
    
    public int AddToReport()
    {
    	return paycardNative.AddToReport(ptr);
    }
    
    /**
     * Like every other action here, EndReport leaves the handle open; only destroy releases it.
     */
    public int EndReport()
    {
    	return paycardNative.EndReport(ptr);
    } 
    
}
