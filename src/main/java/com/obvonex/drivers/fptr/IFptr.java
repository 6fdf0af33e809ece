/*
 * Wraps one native fiscal-printer driver object in a Java class. create() gets a handle from
 * IFptrNative and keeps it in mNativePtr. Every other instance method except destroy() and
 * finalize() passes that handle, plus at most its own arguments, to a matching IFptrNative method
 * and returns the result unchanged. Calls therefore belong after a successful create(); destroy(),
 * or finalize() through it, releases the handle and sets it back to 0. The int and String
 * constants carry no logic in this class; callers pass them through the int and String parameters,
 * the put_ methods return an int, and the argument-free command methods hand over nothing but the
 * handle.
 */
package com.obvonex.drivers.fptr;

import android.content.Context;

import java.util.Date;

public class IFptr {

	/**
	 * Passed as the first argument to createInterface in create(). That is the only place it is
	 * read, so changing it changes what every create() sends to the native factory.
	 */
	private final static int IFPTR_VER = 9;
	private final static String TAG = "IFptr";

	/**
	 * Field type codes are declared out of numeric order: integer is 0, string is 1, buffer is 2.
	 * Nothing in this class checks them, so any int a caller gives put_FieldType goes to the
	 * native side unchecked.
	 */
	public final static int FIELD_BUFFER = 2;
	public final static int FIELD_INTEGER = 0;
	public final static int FIELD_STRING = 1;

	/**
	 * X is 2 and Z is 1, so declaration order does not follow value. These and the REPORT_ codes
	 * below share one int space with no duplicates, running from 0 to 41. The values 9, 16 to 18,
	 * 21, 37 and 40 have no name here.
	 */
	public final static int REPORT_X = 2;
	public final static int REPORT_Z = 1;

	/**
	 * Reduced and full forms of the same report are separate codes, 3 and 5 for dates and 4 and 6
	 * for sessions. Picking between them is done only by passing the other value.
	 */
	public final static int REPORT_ROM = 19;
	public final static int REPORT_ROM_UNIT = 20;
	public final static int REPORT_FISCAL_DATES_FULL = 5;
	public final static int REPORT_FISCAL_DATES_REDUSED = 3;
	public final static int REPORT_FISCAL_SESSIONS_FULL = 6;
	public final static int REPORT_FISCAL_SESSIONS_REDUSED = 4;

	/**
	 * Codes 7, 8 and 10 to 13 are nearly contiguous. 9 has no constant, so stepping an int from 7
	 * to 13 would pass through an unnamed code.
	 */
	public final static int REPORT_DEPARTMENTS = 7;
	public final static int REPORT_CASHIERS = 8;
	public final static int REPORT_HOURS = 10;
	public final static int REPORT_QUANTITY = 11;
	public final static int REPORT_RIBBON = 12;
	public final static int REPORT_RIBBON_CHEQUE = 13;

	/**
	 * 14 and 15 sit two above the plain and cheque pair at 12 and 13, and keep the same
	 * plain-then-cheque order.
	 */
	public final static int REPORT_DUMP_RIBBON = 14;
	public final static int REPORT_DUMP_RIBBON_CHEQUE = 15;

	/**
	 * This block fills 22 to 33 without gaps, though the first one declared is 25. In each
	 * REDUCED/FULL pair the FULL code is the REDUCED code plus one, for example 26 and 27, or 32
	 * and 33.
	 */
	public final static int REPORT_EKLZ_KPK_DOC = 25;
	public final static int REPORT_EKLZ_ACTIVATION_TOTAL = 22;
	public final static int REPORT_EKLZ_SESSION_TOTAL = 23;
	public final static int REPORT_EKLZ_SESSION_CR = 24;
	public final static int REPORT_EKLZ_DATES_DEPARTMENTS_REDUCED = 26;
	public final static int REPORT_EKLZ_DATES_DEPARTMENTS_FULL = 27;
	public final static int REPORT_EKLZ_DATES_SESSIONS_TOTAL_REDUCED = 28;
	public final static int REPORT_EKLZ_DATES_SESSIONS_TOTAL_FULL = 29;
	public final static int REPORT_EKLZ_SESSIONS_DEPARTMENTS_REDUCED = 30;
	public final static int REPORT_EKLZ_SESSIONS_DEPARTMENTS_FULL = 31;
	public final static int REPORT_EKLZ_SESSIONS_TOTAL_REDUCED = 32;
	public final static int REPORT_EKLZ_SESSIONS_TOTAL_FULL = 33;

	/**
	 * These follow straight on from 33. Here the FULL print code, 35, is the lower one and REDUCED
	 * is 36, which is the reverse of the pairs just above.
	 */
	public final static int REPORT_DOCUMENT_BY_NUMBER = 34;
	public final static int REPORT_CR_PRINT_FULL = 35;
	public final static int REPORT_CR_PRINT_REDUCED = 36;

	/**
	 * CLEAR takes 0, the lowest report code, while SERVICE takes 38 and leaves 37 unnamed.
	 */
	public final static int REPORT_CR_CLEAR = 0;
	public final static int REPORT_SERVICE = 38;

	/**
	 * 40 has no name, so 39 and 41 are the two highest report codes in the class.
	 */
	public final static int REPORT_SD = 39;
	public final static int REPORT_JOURNAL_DATA = 41;

	/**
	 * Only 0 and 1 are named. put_Destination takes any int, so other values reach the native side
	 * as given.
	 */
	public final static int DESTINATION_CHECK = 0;
	public final static int DESTINATION_POSITION = 1;

	/**
	 * Unit codes start at 1, so 0 names no unit here. put_UnitType passes whatever int it
	 * receives.
	 */
	public final static int UNIT_MAIN = 1;
	public final static int UNIT_FISCAL_MEMORY = 2;
	public final static int UNIT_BOOT_BLOCK = 3;
	public final static int UNIT_PRINTER = 4;
	public final static int UNIT_PRINTER_BOOT_BLOCK = 5;

	/**
	 * Alignment and wrap codes both run from 0 to 2. Both setters take a bare int, so the compiler
	 * does not stop a WRAP_ value from being passed to put_Alignment, or the other way round.
	 */
	public static final int ALIGNMENT_LEFT = 0;
	public static final int ALIGNMENT_CENTER = 1;
	public static final int ALIGNMENT_RIGHT = 2;

	public static final int WRAP_NONE = 0;
	public static final int WRAP_WORD = 1;
	public static final int WRAP_LINE = 2;

	/**
	 * Two codes, 0 and 1. put_DiscountType and put_DiscountTypeNumber both take plain ints, and
	 * neither limits its argument to these two values.
	 */
	public final static int DISCOUNT_SUMM = 0;
	public final static int DISCOUNT_PERCENT = 1;

	/**
	 * States 1 to 6 carry the same numbers and suffixes as the REGISTRATION_TYPE_ and CHEQUE_TYPE_
	 * blocks below, so a value from get_CheckState is numerically equal to the matching code
	 * there. Only 0 differs: it is CLOSED here, STORNO among registration types, and has no name
	 * among cheque types.
	 */
	public final static int CHEQUE_STATE_CLOSED = 0;
	public final static int CHEQUE_STATE_SELL = 1;
	public final static int CHEQUE_STATE_RETURN = 2;
	public final static int CHEQUE_STATE_ANNULATE = 3;
	public final static int CHEQUE_STATE_BUY = 4;
	public final static int CHEQUE_STATE_RETURN_BUY = 5;
	public final static int CHEQUE_STATE_ANNULATE_BUY = 6;

	/**
	 * Three targets, 0 to 2, where 2 is the everywhere case. put_PrintPurpose forwards the int
	 * unchecked.
	 */
	public static final int PRINTPURPOSE_RECEIPT = 0;
	public static final int PRINTPURPOSE_JOURNAL = 1;
	public static final int PRINTPURPOSE_EVERYWHERE = 2;

	/**
	 * 0 defers to settings and 1 to 6 name fixed fonts. put_ReceiptFont and put_JournalFont both
	 * take a plain int, so the same codes can be given to either.
	 */
	public static final int FONT_BY_SETTINGS = 0;
	public static final int FONT_12x24 = 1;
	public static final int FONT_12x20 = 2;
	public static final int FONT_12x16 = 3;
	public static final int FONT_12x10 = 4;
	public static final int FONT_12x10_BOLD = 5;
	public static final int FONT_10x14 = 6;

	/**
	 * Same pattern as the font codes: 0 defers to settings, and 1 and 2 pick a fixed mode. The
	 * receipt and journal height setters both take them as bare ints.
	 */
	public static final int FONTHEIGHT_BY_SETTINGS = 0;
	public static final int FONTHEIGHT_STRETCHED = 1;
	public static final int FONTHEIGHT_SINGLE = 2;

	/**
	 * 0 and 1 name the two directions. CashIncome() and CashOutcome() further down are separate
	 * commands that take only the handle.
	 */
	public static final int CASH_INCOME = 0;
	public static final int CASH_OUTCOME = 1;

	/**
	 * The two values an int from get_PictureState can be compared with.
	 */
	public static final int PICTURE_CLOSED = 0;
	public static final int PICTURE_OPENED = 1;

	/**
	 * Protocol codes start at 1, so 0 has no name here.
	 */
	public static final int PROTOCOL_ATOL2 = 1;
	public static final int PROTOCOL_ATOL3 = 2;

	/**
	 * Seven codes from 0 to 6 with no gaps. 0 is STORNO, unlike the cheque state block, where 0 is
	 * CLOSED.
	 */
	public static final int REGISTRATION_TYPE_STORNO = 0;
	public static final int REGISTRATION_TYPE_SELL = 1;
	public static final int REGISTRATION_TYPE_RETURN = 2;
	public static final int REGISTRATION_TYPE_ANNULATE = 3;
	public static final int REGISTRATION_TYPE_BUY = 4;
	public static final int REGISTRATION_TYPE_RETURN_BUY = 5;
	public static final int REGISTRATION_TYPE_ANNULATE_BUY = 6;

	/**
	 * Cheque types start at 1. 0 has no name, so a zero left in a caller's int selects no named
	 * type.
	 */
	public static final int CHEQUE_TYPE_SELL = 1;
	public static final int CHEQUE_TYPE_RETURN = 2;
	public static final int CHEQUE_TYPE_ANNULATE = 3;
	public static final int CHEQUE_TYPE_BUY = 4;
	public static final int CHEQUE_TYPE_RETURN_BUY = 5;
	public static final int CHEQUE_TYPE_ANNULATE_BUY = 6;

	/**
	 * Model codes are sparse and unordered, ranging from 14 to 150 across this block and the next
	 * three. get_Model returns a bare int that matches them only by value; this class does no
	 * conversion.
	 */
	public static final int MODEL_SHTRIH_FR_K = 25;
	public static final int MODEL_PIRIT_FR_K = 114;
	public static final int MODEL_SHTRIH_M_PTK = 150;
	public static final int MODEL_SHTRIH_LIGHT_FR_K = 113;

	public static final int MODEL_FPRINT_02 = 30;
	public static final int MODEL_FPRINT_03 = 31;
	public static final int MODEL_FPRINT_88 = 32;

	public static final int MODEL_FPRINT_5200 = 35;
	public static final int MODEL_FPRINT_55 = 47;

	public static final int MODEL_FPRINT_11 = 51;
	public static final int MODEL_FPRINT_22 = 52;
	public static final int MODEL_FPRINT_77 = 53;
	public static final int MODEL_FPRINT_PAY_01 = 54;

	public static final int MODEL_FELICS_02 = 15;
	public static final int MODEL_FELICS_RK = 24;
	public static final int MODEL_FELICS_3SK = 27;
	public static final int MODEL_FELICS_RF = 14;

	/**
	 * 0 and 1 choose between the two print paths. put_BarcodePrintType forwards the int as given.
	 */
	public static final int BARCODE_PRINTTYPE_SOFTWARE = 0;
	public static final int BARCODE_PRINTTYPE_HARDWARE = 1;

	/**
	 * Two text encodings for QR data, 0 for ISO 8859 and 1 for UTF-8. The barcode text itself is a
	 * Java String passed separately through put_Barcode.
	 */
	public static final int BARCODE_QR_ENCODING_ISO8859 = 0;
	public static final int BARCODE_QR_ENCODING_UTF8 = 1;

	/**
	 * 0 is the default. 1 to 4 follow the L, M, Q, H order of QR error-correction levels, from
	 * least to most redundancy.
	 */
	public static final int BARCODE_QR_CORRECTION_DEFAULT = 0;
	public static final int BARCODE_QR_CORRECTION_L = 1;
	public static final int BARCODE_QR_CORRECTION_M = 2;
	public static final int BARCODE_QR_CORRECTION_Q = 3;
	public static final int BARCODE_QR_CORRECTION_H = 4;

	/**
	 * Four QR encoding modes with no gaps, 0 to 3. They are given through put_BarcodeEncodingMode
	 * as a bare int.
	 */
	public static final int BARCODE_QR_ENCODING_MODE_NUMBERS = 0;
	public static final int BARCODE_QR_ENCODING_MODE_NUMBERS_LETTERS = 1;
	public static final int BARCODE_QR_ENCODING_MODE_8BIT = 2;
	public static final int BARCODE_QR_ENCODING_MODE_ECI = 3;

	/**
	 * PDF417 packing modes 0 to 3, where 0 is the default and the others force a packing.
	 */
	public static final int BARCODE_PDF417_PACKING_MODE_DEFAULT = 0;
	public static final int BARCODE_PDF417_PACKING_MODE_TEXT = 1;
	public static final int BARCODE_PDF417_PACKING_MODE_BIN = 2;
	public static final int BARCODE_PDF417_PACKING_MODE_NUMBERS = 3;

	/**
	 * Barcode types run from 0 to 6 with no gaps. Because 0 is a valid type, an int field left at
	 * Java's default of 0 selects EAN8 instead of being rejected on the Java side.
	 */
	public static final int BARCODE_TYPE_EAN8 = 0;
	public static final int BARCODE_TYPE_EAN13 = 1;
	public static final int BARCODE_TYPE_UPCA = 2;
	public static final int BARCODE_TYPE_CODE39 = 3;
	public static final int BARCODE_TYPE_QRCODE = 4;
	public static final int BARCODE_TYPE_PDF417 = 5;
	public static final int BARCODE_TYPE_ITF14 = 6;

	/**
	 * Modes 0 to 7 with no gaps. get_Mode and put_Mode move the int, while SetMode(), ResetMode()
	 * and GetCurrentMode() take only the handle.
	 */
	public static final int MODE_SELECT = 0;
	public static final int MODE_REGISTRATION = 1;
	public static final int MODE_REPORT_NO_CLEAR = 2;
	public static final int MODE_REPORT_CLEAR = 3;
	public static final int MODE_PROGRAMMING = 4;
	public static final int MODE_FISCAL_MEMORY = 5;
	public static final int MODE_EKLZ = 6;
	public static final int MODE_EXTRA = 7;

	/**
	 * Native handle, where 0 means no native object is held. create() sets it, destroy() clears
	 * it, and each forwarder reads it at the moment of the call.
	 */
	private long mNativePtr = 0;
	/**
	 * One IFptrNative per IFptr, built when the field is initialised and never reassigned. Every
	 * call into it passes mNativePtr explicitly.
	 */
	private IFptrNative mFptrNative = new IFptrNative();

	/**
	 * These are String names, unlike the int codes above. The only members that take a setting
	 * name as a String are get_DeviceSingleSetting, get_DeviceSingleSettingMapping and the three
	 * put_DeviceSingleSetting overloads.
	 */
	public static final String SETTING_BT_CONNECTION_TYPE = "ConnectionType";
	public static final String SETTING_BT_AUTOENABLE = "AutoEnableBluetooth";
	public static final String SETTING_BT_AUTODISABLE = "AutoDisableBluetooth";

	public static final String SETTING_MODEL = "Model";
	public static final String SETTING_PORT = "Port";
	public static final String SETTING_BAUDRATE = "BaudRate";
	public static final String SETTING_BITS = "Bits";
	public static final String SETTING_STOPBITS = "StopBits";
	public static final String SETTING_PARITY = "Parity";

	/**
	 * These two keys are separate from put_UserPassword below, which goes through its own native
	 * method rather than the single-setting calls.
	 */
	public static final String SETTING_USERPASSWORD = "UserPassword";
	public static final String SETTING_ACCESSPASSWORD = "AccessPassword";

	public static final String SETTING_FLOWCONTROL = "FlowControl";

	public static final String SETTING_IPADDRESS = "IPAddress";
	public static final String SETTING_IPPORT = "IPPort";

	public static final String SETTING_MACADDRESS = "MACAddress";
	public static final String SETTING_DEVICENAME = "DeviceName";

	public static final String SETTING_TTYSUFFIX = "TTYSuffix";
	public static final String SETTING_PROTOCOL = "Protocol";
	public static final String SETTING_SEARCHDIR = "SearchDir";

	/**
	 * Modem modes 0 to 2. SYNC is 1 and ASYNC is 2, matching the pinpad codes below but not the
	 * scanner ones.
	 */
	public static final int MODEM_MODE_OFF = 0;
	public static final int MODEM_MODE_SYNC = 1;
	public static final int MODEM_MODE_ASYNC = 2;

	/**
	 * Nine modem states, 0 to 8, with no gaps. OFF is 0 here, as it is in MODEM_MODE_.
	 */
	public static final int MODEM_STATE_OFF = 0;
	public static final int MODEM_STATE_INIT = 1;
	public static final int MODEM_STATE_NOT_CONNECTED = 2;
	public static final int MODEM_STATE_CONNECTING = 3;
	public static final int MODEM_STATE_CONNECTED = 4;
	public static final int MODEM_STATE_DISCONNECTING = 5;
	public static final int MODEM_STATE_BUSY = 6;
	public static final int MODEM_STATE_GPRS_ESTABLISHED = 7;
	public static final int MODEM_STATE_TCP_DISCONNECTING = 8;

	/**
	 * Scanner ASYNC is 1, while modem and pinpad ASYNC are 2. The codes are therefore not
	 * interchangeable between put_ScannerMode, put_ModemMode and put_PinPadMode, even though all
	 * three take an int.
	 */
	public static final int SCANER_MODE_OFF = 0;
	public static final int SCANER_MODE_ASYNC = 1;

	/**
	 * Same values as the modem modes: 0 off, 1 sync, 2 async.
	 */
	public static final int PINPAD_MODE_OFF = 0;
	public static final int PINPAD_MODE_SYNC = 1;
	public static final int PINPAD_MODE_ASYNC = 2;

	public void create(Context context) throws NullPointerException {

		// IFPTR_VER and the context go to the native factory on every creation. A zero handle
		// means creation failed. It is turned into NullPointerException, and mNativePtr stays 0,
		// so a following destroy() does nothing. Calling create() again releases the earlier
		// handle first.
		destroy();
		mNativePtr = mFptrNative.createInterface(IFPTR_VER, context);
		if(mNativePtr == 0) {
			throw new NullPointerException();
		}

	}

	/**
	 * The garbage collector runs this when it finalizes the object, so a handle the caller never
	 * released still reaches destroyInterface. Because destroy() zeroes the field, an earlier
	 * explicit destroy() turns this into a no-op instead of a second release.
	 */
	@Override
	/**
	 * Удаление ссылки
	 */
	protected void finalize() throws Throwable {
		destroy();
		// Called after destroy(), so the native release comes before any superclass finalisation.
		// Object's own finalize does nothing.
		super.finalize();
	}

	/**
	 * The zero check means that calling this twice, after a failed create(), or before any
	 * create() never reaches destroyInterface. Zeroing after the call means later forwarders pass
	 * 0 instead of the released handle.
	 */
	public void destroy() {
		if(mNativePtr != 0) {
			mFptrNative.destroyInterface(mNativePtr);
			mNativePtr = 0;
		}
	}

	/**
	 * From here on, each accessor forwards mNativePtr as it stands and none checks it for 0.
	 * Before create() or after destroy(), the native method therefore receives 0 as its handle.
	 */
	public int get_LicenseValid() {
		return mFptrNative.getLicenseValid(mNativePtr);
	}

	public String get_LicenseExpiredDate() {
		return mFptrNative.getLicenseExpiredDate(mNativePtr);
	}

	public String get_Version() {
		return mFptrNative.getVersion(mNativePtr);
	}

	public String get_DriverName() {
		return mFptrNative.getDriverName(mNativePtr);
	}

	public boolean get_DeviceEnabled() {
		return mFptrNative.getDeviceEnabled(mNativePtr);
	}

	/**
	 * Установить значение "Включен ли драйвер"
	 * @param aValue
	 *              Новое значение
	 * @return      Код ошибки
	 */
	public int put_DeviceEnabled(final boolean aValue) {
		// The native int is returned as it is. Nothing on the Java side throws or logs, so the
		// caller has to look at this value, or at get_ResultCode and get_ResultDescription, to see
		// the outcome.
		return mFptrNative.putDeviceEnabled(mNativePtr, aValue);
	}

	/**
	 * Получить код ошибки
	 *
	 * @return код ошибки
	 */
	public int get_ResultCode() {
		// No copy is kept in Java; each call asks the native side again for the current code.
		return mFptrNative.getResultCode(mNativePtr);
	}

	/**
	 * Получить описание ошибки
	 *
	 * @return описание ошибки
	 */
	public String get_ResultDescription() {
		return mFptrNative.getResultDescription(mNativePtr);
	}

	/**
	 * Получить код ошибки неправильного параметра
	 *
	 * @return код ошибки неправильного параметра
	 */
	public int get_BadParam() {
		return mFptrNative.getBadParam(mNativePtr);
	}

	/**
	 * Получить описание параметра, вызвавшего ошибку
	 *
	 * @return параметр, вызвавший ошибку
	 */
	public String get_BadParamDescription() {
		return mFptrNative.getBadParamDescription(mNativePtr);
	}

	/**
	 * The whole settings string goes in and out as one value, while the single-setting methods
	 * below handle one named entry. The string's format is defined only on the native side.
	 */
	public String get_DeviceSettings() {
		return mFptrNative.getDeviceSettings(mNativePtr);
	}

	public int put_DeviceSettings(final String aValue) {
		return mFptrNative.putDeviceSettings(mNativePtr, aValue);
	}

	public String get_DeviceSingleSetting(final String aName) {
		return mFptrNative.getDeviceSingleSetting(mNativePtr, aName);
	}

	/**
	 * Three overloads that differ only in value type, each mapped to its own native method. Java
	 * picks one by the static argument type: put_DeviceSingleSetting(SETTING_BAUDRATE, 115200)
	 * reaches the int version, 115200.0 the double one, and "115200" the String one. A long
	 * argument has no exact match and widens to double.
	 */
	public int put_DeviceSingleSetting(final String aName, final String aValue) {
		return mFptrNative.putDeviceSingleSettingString(mNativePtr, aName, aValue);
	}

	/**
	 * byte, short and char arguments also end up here, because they widen to int before double.
	 */
	public int put_DeviceSingleSetting(final String aName, final int aValue) {
		return mFptrNative.putDeviceSingleSettingInt(mNativePtr, aName, aValue);
	}

	/**
	 * float arguments widen to double and arrive here. For example 0.1f reaches the native side as
	 * 0.10000000149011612, not 0.1.
	 */
	public int put_DeviceSingleSetting(final String aName, final double aValue) {
		return mFptrNative.putDeviceSingleSettingDouble(mNativePtr, aName, aValue);
	}

	public String get_DeviceSingleSettingMapping(final String aName) {
		return mFptrNative.getDeviceSingleSettingMapping(mNativePtr, aName);
	}

	/**
	 * This class never calls onErrorOccurred itself. Any call to the handler comes from the native
	 * side after this registration.
	 */
	public int put_ErrorHandler(ErrorHandler aEvent) {
		return mFptrNative.putErrorHandler(mNativePtr, aEvent);
	}

	public int ShowProperties() {
		return mFptrNative.ShowProperties(mNativePtr);
	}

	/**
	 * Takes only the handle. Like ResetSingleSettings below, it gets nothing from Java beyond the
	 * handle, so earlier put_DeviceSingleSetting calls are the only Java-side way to supply single
	 * settings.
	 */
	public int ApplySingleSettings() {
		return mFptrNative.ApplySingleSettings(mNativePtr);
	}

	public int ResetSingleSettings() {
		return mFptrNative.ResetSingleSettings(mNativePtr);
	}

	/**
	 * The command methods SetCaption(), GetCaption(), SetValue() and GetValue() further down take
	 * only the handle. From Java, a caption or value can only be given to them, or read back,
	 * through these property methods.
	 */
	public String get_Caption() {
		return mFptrNative.getCaption(mNativePtr);
	}

	public int put_Caption(final String aName) {
		return mFptrNative.putCaption(mNativePtr, aName);
	}

	public int get_CaptionPurpose() {
		return mFptrNative.getCaptionPurpose(mNativePtr);
	}

	public int put_CaptionPurpose(final int aValue) {
		return mFptrNative.putCaptionPurpose(mNativePtr, aValue);
	}

	public boolean get_CaptionIsSupported() {
		return mFptrNative.getCaptionIsSupported(mNativePtr);
	}

	public String get_CaptionName() {
		return mFptrNative.getCaptionName(mNativePtr);
	}

	/**
	 * The value is a double. The int purpose, the read-only name and the mapping strings below are
	 * fetched with separate native calls.
	 */
	public double get_Value() {
		return mFptrNative.getValue(mNativePtr);
	}

	public int put_Value(final double aValue) {
		return mFptrNative.putValue(mNativePtr, aValue);
	}

	public int get_ValuePurpose() {
		return mFptrNative.getValuePurpose(mNativePtr);
	}

	public int put_ValuePurpose(final int aValue) {
		return mFptrNative.putValuePurpose(mNativePtr, aValue);
	}

	public boolean get_ValueIsSupported() {
		return mFptrNative.getValueIsSupported(mNativePtr);
	}

	public String get_ValueName() {
		return mFptrNative.getValueName(mNativePtr);
	}

	public String get_ValueMapping() {
		return mFptrNative.getValueMapping(mNativePtr);
	}

	public int get_CharLineLength() {
		return mFptrNative.getCharLineLength(mNativePtr);
	}

	public String get_SerialNumber() {
		return mFptrNative.getSerialNumber(mNativePtr);
	}

	public int put_SerialNumber(String aValue) {
		return mFptrNative.putSerialNumber(mNativePtr, aValue);
	}

	/**
	 * Date and time are separate properties, each a java.util.Date with its own native getter and
	 * setter. SetDate() and SetTime() further down take only the handle.
	 */
	public Date get_Time() {
		return mFptrNative.getTime(mNativePtr);
	}

	public int put_Time(Date aValue) {
		return mFptrNative.putTime(mNativePtr, aValue);
	}

	public Date get_Date() {
		return mFptrNative.getDate(mNativePtr);
	}

	public int put_Date(Date aValue) {
		return mFptrNative.putDate(mNativePtr, aValue);
	}

	public boolean get_Fiscal() {
		return mFptrNative.getFiscal(mNativePtr);
	}

	/**
	 * Проверка, включен ли тестовый режим
	 * @return тестовый режим?
	 */
	public boolean get_TestMode() {
		return mFptrNative.getTestMode(mNativePtr);
	}

	/**
	 * Включить тестовый режим
	 * @param aTestMode    Значение "включить тестовый режим"
	 * @return             Код ошибки
	 */
	public int put_TestMode(boolean aTestMode) {
		return mFptrNative.putTestMode(mNativePtr, aTestMode);
	}

	public boolean get_EnableCheckSumm() {
		return mFptrNative.getEnableCheckSumm(mNativePtr);
	}

	public int put_EnableCheckSumm(final boolean aValue) {
		return mFptrNative.putEnableCheckSumm(mNativePtr, aValue);
	}

	public String get_UserPassword() {
		return mFptrNative.getUserPassword(mNativePtr);
	}

	public int put_UserPassword(final String aValue) {
		return mFptrNative.putUserPassword(mNativePtr, aValue);
	}

	public int get_Mode() {
		return mFptrNative.getMode(mNativePtr);
	}

	public int put_Mode(final int aValue) {
		return mFptrNative.putMode(mNativePtr, aValue);
	}

	public int get_Alignment() {
		return mFptrNative.getAlignment(mNativePtr);
	}

	public int put_Alignment(final int aValue) {
		return mFptrNative.putAlignment(mNativePtr, aValue);
	}

	public int get_TextWrap() {
		return mFptrNative.getTextWrap(mNativePtr);
	}

	public int put_TextWrap(final int aValue) {
		return mFptrNative.putTextWrap(mNativePtr, aValue);
	}

	public String get_Barcode() {
		return mFptrNative.getBarcode(mNativePtr);
	}

	public int put_Barcode(final String aValue) {
		return mFptrNative.putBarcode(mNativePtr, aValue);
	}

	public int get_BarcodeType() {
		return mFptrNative.getBarcodeType(mNativePtr);
	}

	public int put_BarcodeType(final int aValue) {
		return mFptrNative.putBarcodeType(mNativePtr, aValue);
	}

	public boolean get_PrintBarcodeText() {
		return mFptrNative.getPrintBarcodeText(mNativePtr);
	}

	public int put_PrintBarcodeText(final boolean aValue) {
		return mFptrNative.putPrintBarcodeText(mNativePtr, aValue);
	}

	public int get_SlipDocOrientation() {
		return mFptrNative.getSlipDocOrientation(mNativePtr);
	}

	public int put_SlipDocOrientation(final int aValue) {
		return mFptrNative.putSlipDocOrientation(mNativePtr, aValue);
	}

	public double get_Scale() {
		return mFptrNative.getScale(mNativePtr);
	}

	public int put_Scale(final double aValue) {
		return mFptrNative.putScale(mNativePtr, aValue);
	}

	public int get_Height() {
		return mFptrNative.getHeight(mNativePtr);
	}

	public int put_Height(final int aValue) {
		return mFptrNative.putHeight(mNativePtr, aValue);
	}

	public int get_TypeClose() {
		return mFptrNative.getTypeClose(mNativePtr);
	}

	public int put_TypeClose(final int aValue) {
		return mFptrNative.putTypeClose(mNativePtr, aValue);
	}

	/**
	 * Amounts cross as double, so a caller's sum 0.1 + 0.2 reaches the native side as
	 * 0.30000000000000004, not 0.3. The same holds for Price, Quantity, Value and Scale.
	 */
	public double get_Summ() {
		return mFptrNative.getSumm(mNativePtr);
	}

	public int put_Summ(final double aValue) {
		return mFptrNative.putSumm(mNativePtr, aValue);
	}

	public int get_CheckType() {
		return mFptrNative.getCheckType(mNativePtr);
	}

	/**
	 * Unlike get_CheckType, which put_CheckType below sets, this has no put_ counterpart.
	 */
	public int get_CheckState() {
		return mFptrNative.getCheckState(mNativePtr);
	}

	public int put_CheckType(final int aValue) {
		return mFptrNative.putCheckType(mNativePtr, aValue);
	}

	public int get_CheckNumber() {
		return mFptrNative.getCheckNumber(mNativePtr);
	}

	public int put_CheckNumber(final int aValue) {
		return mFptrNative.putCheckNumber(mNativePtr, aValue);
	}

	public int get_RegisterNumber() {
		return mFptrNative.getRegisterNumber(mNativePtr);
	}

	public int put_RegisterNumber(final int aValue) {
		return mFptrNative.putRegisterNumber(mNativePtr, aValue);
	}

	public int get_DocNumber() {
		return mFptrNative.getDocNumber(mNativePtr);
	}

	public int put_DocNumber(final int aValue) {
		return mFptrNative.putDocNumber(mNativePtr, aValue);
	}

	/**
	 * Whether a session is open and the session number are read with two separate native calls.
	 * Only the number has a setter.
	 */
	public boolean get_SessionOpened() {
		return mFptrNative.getSessionOpened(mNativePtr);
	}

	public int get_Session() {
		return mFptrNative.getSession(mNativePtr);
	}

	public int put_Session(final int aValue) {
		return mFptrNative.putSession(mNativePtr, aValue);
	}

	public boolean get_CheckPaperPresent() {
		return mFptrNative.getCheckPaperPresent(mNativePtr);
	}

	public boolean get_ControlPaperPresent() {
		return mFptrNative.getControlPaperPresent(mNativePtr);
	}

	public int get_PLUNumber() {
		return mFptrNative.getPLUNumber(mNativePtr);
	}

	public int put_PLUNumber(final int aValue) {
		return mFptrNative.putPLUNumber(mNativePtr, aValue);
	}

	public String get_Name() {
		return mFptrNative.getName(mNativePtr);
	}

	public int put_Name(final String aValue) {
		return mFptrNative.putName(mNativePtr, aValue);
	}

	public double get_Price() {
		return mFptrNative.getPrice(mNativePtr);
	}

	public int put_Price(final double aValue) {
		return mFptrNative.putPrice(mNativePtr, aValue);
	}

	public double get_Quantity() {
		return mFptrNative.getQuantity(mNativePtr);
	}

	public int put_Quantity(final double aValue) {
		return mFptrNative.putQuantity(mNativePtr, aValue);
	}

	public int get_Department() {
		return mFptrNative.getDepartment(mNativePtr);
	}

	public int put_Department(final int aValue) {
		return mFptrNative.putDepartment(mNativePtr, aValue);
	}

	public int get_DiscountType() {
		return mFptrNative.getDiscountType(mNativePtr);
	}

	public int put_DiscountType(final int aValue) {
		return mFptrNative.putDiscountType(mNativePtr, aValue);
	}

	public int get_ReportType() {
		return mFptrNative.getReportType(mNativePtr);
	}

	public int put_ReportType(final int aValue) {
		return mFptrNative.putReportType(mNativePtr, aValue);
	}

	public String get_InfoLine() {
		return mFptrNative.getInfoLine(mNativePtr);
	}

	public int get_Model() {
		return mFptrNative.getModel(mNativePtr);
	}

	public boolean get_ClearFlag() {
		return mFptrNative.getClearFlag(mNativePtr);
	}

	public int put_ClearFlag(final boolean value) {
		return mFptrNative.putClearFlag(mNativePtr, value);
	}

	public String get_FileName() {
		return mFptrNative.getFileName(mNativePtr);
	}

	public int put_FileName(String value) {
		return mFptrNative.putFileName(mNativePtr, value);
	}

	public String get_INN() {
		return mFptrNative.getINN(mNativePtr);
	}

	public int put_INN(String aValue) {
		return mFptrNative.putINN(mNativePtr, aValue);
	}

	public String get_MachineNumber() {
		return mFptrNative.getMachineNumber(mNativePtr);
	}

	public int put_MachineNumber(String aValue) {
		return mFptrNative.putMachineNumber(mNativePtr, aValue);
	}

	public String get_License() {
		return mFptrNative.getLicense(mNativePtr);
	}

	public int put_License(String aValue) {
		return mFptrNative.putLicense(mNativePtr, aValue);
	}

	public int get_LicenseNumber() {
		return mFptrNative.getLicenseNumber(mNativePtr);
	}

	public int put_LicenseNumber(final int aValue) {
		return mFptrNative.putLicenseNumber(mNativePtr, aValue);
	}

	/**
	 * Table, Row, Field and FieldType are four independent properties. SetTableField() and
	 * GetTableField() take only the handle, so from Java these setters are the only way to give
	 * those commands a table, row, field or field type, the last using the FIELD_ codes 0 to 2.
	 */
	public int get_Table() {
		return mFptrNative.getTable(mNativePtr);
	}

	public int put_Table(final int aValue) {
		return mFptrNative.putTable(mNativePtr, aValue);
	}

	public int get_Row() {
		return mFptrNative.getRow(mNativePtr);
	}

	public int put_Row(final int aValue) {
		return mFptrNative.putRow(mNativePtr, aValue);
	}

	public int get_Field() {
		return mFptrNative.getField(mNativePtr);
	}

	public int put_Field(final int aValue) {
		return mFptrNative.putField(mNativePtr, aValue);
	}

	public int get_FieldType() {
		return mFptrNative.getFieldType(mNativePtr);
	}

	public int put_FieldType(final int aValue) {
		return mFptrNative.putFieldType(mNativePtr, aValue);
	}

	/**
	 * CommandBuffer can be read and written. AnswerBuffer has only a getter, so its content can
	 * only come from the native side.
	 */
	public String get_CommandBuffer() {
		return mFptrNative.getCommandBuffer(mNativePtr);
	}

	public int put_CommandBuffer(final String aValue) {
		return mFptrNative.putCommandBuffer(mNativePtr, aValue);
	}

	public String get_AnswerBuffer() {
		return mFptrNative.getAnswerBuffer(mNativePtr);
	}

	public Date get_DateEnd() {
		return mFptrNative.getDateEnd(mNativePtr);
	}

	public int put_DateEnd(Date aValue) {
		return mFptrNative.putDateEnd(mNativePtr, aValue);
	}

	public int get_SessionEnd() {
		return mFptrNative.getSessionEnd(mNativePtr);
	}

	public int put_SessionEnd(final int aValue) {
		return mFptrNative.putSessionEnd(mNativePtr, aValue);
	}

	public int get_EKLZFlags() {
		return mFptrNative.getEKLZFlags(mNativePtr);
	}

	public int get_EKLZKPKNumber() {
		return mFptrNative.getEKLZKPKNumber(mNativePtr);
	}

	public int put_EKLZKPKNumber(final int aValue) {
		return mFptrNative.putEKLZKPKNumber(mNativePtr, aValue);
	}

	public int get_UnitType() {
		return mFptrNative.getUnitType(mNativePtr);
	}

	public int put_UnitType(final int aValue) {
		return mFptrNative.putUnitType(mNativePtr, aValue);
	}

	public int get_PictureNumber() {
		return mFptrNative.getPictureNumber(mNativePtr);
	}

	public int put_PictureNumber(final int aValue) {
		return mFptrNative.putPictureNumber(mNativePtr, aValue);
	}

	public int get_LeftMargin() {
		return mFptrNative.getLeftMargin(mNativePtr);
	}

	public int put_LeftMargin(final int aValue) {
		return mFptrNative.putLeftMargin(mNativePtr, aValue);
	}

	public int get_Memory() {
		return mFptrNative.getMemory(mNativePtr);
	}

	public int get_PictureState() {
		return mFptrNative.getPictureState(mNativePtr);
	}

	public int get_Width() {
		return mFptrNative.getWidth(mNativePtr);
	}

	public int put_Width(final int aValue) {
		return mFptrNative.putWidth(mNativePtr, aValue);
	}

	public int get_Operator() {
		return mFptrNative.getOperator(mNativePtr);
	}

	public int put_Operator(final int aValue) {
		return mFptrNative.putOperator(mNativePtr, aValue);
	}

	/**
	 * Six boolean font flags, each with its own native put and get. Nothing in this class makes
	 * any of them exclusive, so bold and double height, for example, can both be set.
	 */
	public int put_FontBold(boolean aValue) {
		return mFptrNative.putFontBold(mNativePtr, aValue);
	}

	public boolean get_FontBold() {
		return mFptrNative.getFontBold(mNativePtr);
	}

	public int put_FontItalic(boolean aValue) {
		return mFptrNative.putFontItalic(mNativePtr, aValue);
	}

	public boolean get_FontItalic() {
		return mFptrNative.getFontItalic(mNativePtr);
	}

	public int put_FontNegative(boolean aValue) {
		return mFptrNative.putFontNegative(mNativePtr, aValue);
	}

	public boolean get_FontNegative() {
		return mFptrNative.getFontNegative(mNativePtr);
	}

	public int put_FontUnderline(boolean aValue) {
		return mFptrNative.putFontUnderline(mNativePtr, aValue);
	}

	public boolean get_FontUnderline() {
		return mFptrNative.getFontUnderline(mNativePtr);
	}

	public int put_FontDblHeight(boolean aValue) {
		return mFptrNative.putFontDblHeight(mNativePtr, aValue);
	}

	public boolean get_FontDblHeight() {
		return mFptrNative.getFontDblHeight(mNativePtr);
	}

	public int put_FontDblWidth(boolean aValue) {
		return mFptrNative.putFontDblWidth(mNativePtr, aValue);
	}

	public boolean get_FontDblWidth() {
		return mFptrNative.getFontDblWidth(mNativePtr);
	}

	/**
	 * Takes the PRINTPURPOSE_ codes 0 to 2. The receipt and journal font, font height, brightness
	 * and line-spacing methods below form two parallel sets of eight.
	 */
	public int put_PrintPurpose(final int aValue) {
		return mFptrNative.putPrintPurpose(mNativePtr, aValue);
	}

	public int get_PrintPurpose() {
		return mFptrNative.getPrintPurpose(mNativePtr);
	}

	public int put_ReceiptFont(final int aValue) {
		return mFptrNative.putReceiptFont(mNativePtr, aValue);
	}

	public int get_ReceiptFont() {
		return mFptrNative.getReceiptFont(mNativePtr);
	}

	public int put_ReceiptFontHeight(final int aValue) {
		return mFptrNative.putReceiptFontHeight(mNativePtr, aValue);
	}

	public int get_ReceiptFontHeight() {
		return mFptrNative.getReceiptFontHeight(mNativePtr);
	}

	public int put_ReceiptBrightness(final int aValue) {
		return mFptrNative.putReceiptBrightness(mNativePtr, aValue);
	}

	public int get_ReceiptBrightness() {
		return mFptrNative.getReceiptBrightness(mNativePtr);
	}

	public int put_ReceiptLinespacing(final int aValue) {
		return mFptrNative.putReceiptLinespacing(mNativePtr, aValue);
	}

	public int get_ReceiptLinespacing() {
		return mFptrNative.getReceiptLinespacing(mNativePtr);
	}

	public int put_JournalFont(final int aValue) {
		return mFptrNative.putJournalFont(mNativePtr, aValue);
	}

	public int get_JournalFont() {
		return mFptrNative.getJournalFont(mNativePtr);
	}

	public int put_JournalFontHeight(final int aValue) {
		return mFptrNative.putJournalFontHeight(mNativePtr, aValue);
	}

	public int get_JournalFontHeight() {
		return mFptrNative.getJournalFontHeight(mNativePtr);
	}

	public int put_JournalBrightness(final int aValue) {
		return mFptrNative.putJournalBrightness(mNativePtr, aValue);
	}

	public int get_JournalBrightness() {
		return mFptrNative.getJournalBrightness(mNativePtr);
	}

	public int put_JournalLinespacing(final int aValue) {
		return mFptrNative.putJournalLinespacing(mNativePtr, aValue);
	}

	public int get_JournalLinespacing() {
		return mFptrNative.getJournalLinespacing(mNativePtr);
	}

	public int put_SummPointPosition(final int aValue) {
		return mFptrNative.putSummPointPosition(mNativePtr, aValue);
	}

	public int get_SummPointPosition() {
		return mFptrNative.getSummPointPosition(mNativePtr);
	}

	public int put_TaxNumber(final int aValue) {
		return mFptrNative.putTaxNumber(mNativePtr, aValue);
	}

	public int get_TaxNumber() {
		return mFptrNative.getTaxNumber(mNativePtr);
	}

	/**
	 * The barcode properties from here to get_BarcodeNumber are each stored through their own
	 * native call. PrintBarcode(), PrintBarcodeByNumber() and the other barcode commands take only
	 * the handle, so from Java every barcode option reaches them through these setters.
	 */
	public int put_BarcodePrintType(int aValue) {
		return mFptrNative.putBarcodePrintType(mNativePtr, aValue);
	}

	public int get_BarcodePrintType() {
		return mFptrNative.getBarcodePrintType(mNativePtr);
	}

	public int put_BarcodeControlCode(final boolean aValue) {
		return mFptrNative.putBarcodeControlCode(mNativePtr, aValue);
	}

	public boolean get_BarcodeControlCode() {
		return mFptrNative.getBarcodeControlCode(mNativePtr);
	}

	public int put_BarcodeCorrection(final int aValue) {
		return mFptrNative.putBarcodeCorrection(mNativePtr, aValue);
	}

	public int get_BarcodeCorrection() {
		return mFptrNative.getBarcodeCorrection(mNativePtr);
	}

	public int put_BarcodeEncoding(final int aValue) {
		return mFptrNative.putBarcodeEncoding(mNativePtr, aValue);
	}

	public int get_BarcodeEncoding() {
		return mFptrNative.getBarcodeEncoding(mNativePtr);
	}

	public int put_BarcodeEncodingMode(final int aValue) {
		return mFptrNative.putBarcodeEncodingMode(mNativePtr, aValue);
	}

	public int get_BarcodeEncodingMode() {
		return mFptrNative.getBarcodeEncodingMode(mNativePtr);
	}

	public int put_FeedValue(final int aValue) {
		return mFptrNative.putFeedValue(mNativePtr, aValue);
	}

	public int get_FeedValue() {
		return mFptrNative.getFeedValue(mNativePtr);
	}

	/**
	 * Returns a native value as a long, the same width as mNativePtr. This class only forwards it.
	 */
	public long get_ClsPtr() {
		return mFptrNative.getClsPtr(mNativePtr);
	}

	/**
	 * Seven line-length readers with no setters: pixel lengths in general and for receipt, journal
	 * and slip, then character lengths for those three, next to get_CharLineLength above.
	 */
	public int get_PixelLineLength() {
		return mFptrNative.getPixelLineLength(mNativePtr);
	}

	public int get_RcpPixelLineLength() {
		return mFptrNative.getRcpPixelLineLength(mNativePtr);
	}

	public int get_JrnPixelLineLength() {
		return mFptrNative.getJrnPixelLineLength(mNativePtr);
	}

	public int get_SlipPixelLineLength() {
		return mFptrNative.getSlipPixelLineLength(mNativePtr);
	}

	public int get_RcpCharLineLength() {
		return mFptrNative.getRcpCharLineLength(mNativePtr);
	}

	public int get_JrnCharLineLength() {
		return mFptrNative.getJrnCharLineLength(mNativePtr);
	}

	public int get_SlipCharLineLength() {
		return mFptrNative.getSlipCharLineLength(mNativePtr);
	}

	public int put_Count(final int aValue) {
		return mFptrNative.putCount(mNativePtr, aValue);
	}

	public int get_Count() {
		return mFptrNative.getCount(mNativePtr);
	}

	public int put_SlotNumber(final int aValue) {
		return mFptrNative.putSlotNumber(mNativePtr, aValue);
	}

	public int get_SlotNumber() {
		return mFptrNative.getSlotNumber(mNativePtr);
	}

	/**
	 * Three read-only status flags. Each call goes to the native side again, and nothing is
	 * cached.
	 */
	public boolean get_DrawerOpened() {
		return mFptrNative.getDrawerOpened(mNativePtr);
	}

	public boolean get_CoverOpened() {
		return mFptrNative.getCoverOpened(mNativePtr);
	}

	public boolean get_BatteryLow() {
		return mFptrNative.getBatteryLow(mNativePtr);
	}

	public String get_VerHi() {
		return mFptrNative.getVerHi(mNativePtr);
	}

	public String get_VerLo() {
		return mFptrNative.getVerLo(mNativePtr);
	}

	public String get_Build() {
		return mFptrNative.getBuild(mNativePtr);
	}

	public int get_Codepage() {
		return mFptrNative.getCodepage(mNativePtr);
	}

	/**
	 * Remainder and Change are read-only doubles with no put_, so their values can only come from
	 * the native side.
	 */
	public double get_Remainder() {
		return mFptrNative.getRemainder(mNativePtr);
	}

	public double get_Change() {
		return mFptrNative.getChange(mNativePtr);
	}

	public int get_LogicalNumber() {
		return mFptrNative.getLogicalNumber(mNativePtr);
	}

	public int put_LogicalNumber(final int aValue) {
		return mFptrNative.putLogicalNumber(mNativePtr, aValue);
	}

	public int get_OperationType() {
		return mFptrNative.getOperationType(mNativePtr);
	}

	public int put_OperationType(final int aValue) {
		return mFptrNative.putOperationType(mNativePtr, aValue);
	}

	public int put_TaxTypeNumber(final int aValue) {
		return mFptrNative.putTaxTypeNumber(mNativePtr, aValue);
	}

	public int get_TaxTypeNumber() {
		return mFptrNative.getTaxTypeNumber(mNativePtr);
	}

	public int put_DiscountTypeNumber(final int aValue) {
		return mFptrNative.putDiscountTypeNumber(mNativePtr, aValue);
	}

	public int get_DiscountTypeNumber() {
		return mFptrNative.getDiscountTypeNumber(mNativePtr);
	}

	public int put_CounterType(final int aValue) {
		return mFptrNative.putCounterType(mNativePtr, aValue);
	}

	public int get_CounterType() {
		return mFptrNative.getCounterType(mNativePtr);
	}

	public double get_PowerSupplyValue() {
		return mFptrNative.getPowerSupplyValue(mNativePtr);
	}

	public int get_PowerSupplyState() {
		return mFptrNative.getPowerSupplyState(mNativePtr);
	}

	public int put_PowerSupplyType(final int aValue) {
		return mFptrNative.putPowerSupplyType(mNativePtr, aValue);
	}

	public int get_PowerSupplyType() {
		return mFptrNative.getPowerSupplyType(mNativePtr);
	}

	public int put_StepCounterType(final int aValue) {
		return mFptrNative.putStepCounterType(mNativePtr, aValue);
	}

	public int get_StepCounterType() {
		return mFptrNative.getStepCounterType(mNativePtr);
	}

	public int put_Destination(final int aValue) {
		return mFptrNative.putDestination(mNativePtr, aValue);
	}

	public int get_Destination() {
		return mFptrNative.getDestination(mNativePtr);
	}

	public int put_BarcodePixelProportions(final int aValue) {
		return mFptrNative.putBarcodePixelProportions(mNativePtr, aValue);
	}

	public int get_BarcodePixelProportions() {
		return mFptrNative.getBarcodePixelProportions(mNativePtr);
	}

	public int put_BarcodeProportions(final int aValue) {
		return mFptrNative.putBarcodeProportions(mNativePtr, aValue);
	}

	public int get_BarcodeProportions() {
		return mFptrNative.getBarcodeProportions(mNativePtr);
	}

	public int put_BarcodeColumns(final int aValue) {
		return mFptrNative.putBarcodeColumns(mNativePtr, aValue);
	}

	public int get_BarcodeColumns() {
		return mFptrNative.getBarcodeColumns(mNativePtr);
	}

	public int put_BarcodeRows(final int aValue) {
		return mFptrNative.putBarcodeRows(mNativePtr, aValue);
	}

	public int get_BarcodeRows() {
		return mFptrNative.getBarcodeRows(mNativePtr);
	}

	public int put_BarcodePackingMode(final int aValue) {
		return mFptrNative.putBarcodePackingMode(mNativePtr, aValue);
	}

	public int get_BarcodePackingMode() {
		return mFptrNative.getBarcodePackingMode(mNativePtr);
	}

	public int put_BarcodeUseProportions(final boolean aValue) {
		return mFptrNative.putBarcodeUseProportions(mNativePtr, aValue);
	}

	public boolean get_BarcodeUseProportions() {
		return mFptrNative.getBarcodeUseProportions(mNativePtr);
	}

	public int put_BarcodeUseRows(final boolean aValue) {
		return mFptrNative.putBarcodeUseRows(mNativePtr, aValue);
	}

	public boolean get_BarcodeUseRows() {
		return mFptrNative.getBarcodeUseRows(mNativePtr);
	}

	public int put_BarcodeUseColumns(final boolean aValue) {
		return mFptrNative.putBarcodeUseColumns(mNativePtr, aValue);
	}

	public boolean get_BarcodeUseColumns() {
		return mFptrNative.getBarcodeUseColumns(mNativePtr);
	}

	public int put_BarcodeUseCorrection(final boolean aValue) {
		return mFptrNative.putBarcodeUseCorrection(mNativePtr, aValue);
	}

	public boolean get_BarcodeUseCorrection() {
		return mFptrNative.getBarcodeUseCorrection(mNativePtr);
	}

	public int put_BarcodeUseCodeWords(final boolean aValue) {
		return mFptrNative.putBarcodeUseCodeWords(mNativePtr, aValue);
	}

	public boolean get_BarcodeUseCodeWords() {
		return mFptrNative.getBarcodeUseCodeWords(mNativePtr);
	}

	public int put_BarcodeInvert(final boolean aValue) {
		return mFptrNative.putBarcodeInvert(mNativePtr, aValue);
	}

	public boolean get_BarcodeInvert() {
		return mFptrNative.getBarcodeInvert(mNativePtr);
	}

	public int put_BarcodeSave(final boolean aValue) {
		return mFptrNative.putBarcodeSave(mNativePtr, aValue);
	}

	public boolean get_BarcodeSave() {
		return mFptrNative.getBarcodeSave(mNativePtr);
	}

	public int put_BarcodeDeferredPrint(final boolean aValue) {
		return mFptrNative.putBarcodeDeferredPrint(mNativePtr, aValue);
	}

	public boolean get_BarcodeDeferredPrint() {
		return mFptrNative.getBarcodeDeferredPrint(mNativePtr);
	}

	public int put_BarcodeNumber(final int aValue) {
		return mFptrNative.putBarcodeNumber(mNativePtr, aValue);
	}

	public int get_BarcodeNumber() {
		return mFptrNative.getBarcodeNumber(mNativePtr);
	}

	/**
	 * The drawer timeouts and quantity are plain ints. OpenDrawer() and AdvancedOpenDrawer() take
	 * only the handle, so these setters are the only Java-side way to give them such values.
	 */
	public int put_DrawerOnTimeout(final int aValue) {
		return mFptrNative.putDrawerOnTimeout(mNativePtr, aValue);
	}

	public int get_DrawerOnTimeout() {
		return mFptrNative.getDrawerOnTimeout(mNativePtr);
	}

	public int put_DrawerOffTimeout(final int aValue) {
		return mFptrNative.putDrawerOffTimeout(mNativePtr, aValue);
	}

	public int get_DrawerOffTimeout() {
		return mFptrNative.getDrawerOffTimeout(mNativePtr);
	}

	public int put_DrawerOnQuantity(final int aValue) {
		return mFptrNative.putDrawerOnQuantity(mNativePtr, aValue);
	}

	public int get_DrawerOnQuantity() {
		return mFptrNative.getDrawerOnQuantity(mNativePtr);
	}

	/**
	 * Beep() and Sound() take only the handle. From Java, these two setters are the only way to
	 * pass a frequency or duration.
	 */
	public int put_Frequency(final int aValue) {
		return mFptrNative.putFrequency(mNativePtr, aValue);
	}

	public int get_Frequency() {
		return mFptrNative.getFrequency(mNativePtr);
	}

	public int put_Duration(final int aValue) {
		return mFptrNative.putDuration(mNativePtr, aValue);
	}

	public int get_Duration() {
		return mFptrNative.getDuration(mNativePtr);
	}

	/**
	 * OpenDirectory() through ReadFile() further down take only the handle. From Java, this
	 * directory and the six File properties below are the only way to pass a path, size, open
	 * type, open mode, offset or read size.
	 */
	public int put_Directory(final String aValue) {
		return mFptrNative.putDirectory(mNativePtr, aValue);
	}

	public String get_Directory() {
		return mFptrNative.getDirectory(mNativePtr);
	}

	public int put_FileSize(final int aValue) {
		return mFptrNative.putFileSize(mNativePtr, aValue);
	}

	public int get_FileSize() {
		return mFptrNative.getFileSize(mNativePtr);
	}

	public int put_FileOpenType(final int aValue) {
		return mFptrNative.putFileOpenType(mNativePtr, aValue);
	}

	public int get_FileOpenType() {
		return mFptrNative.getFileOpenType(mNativePtr);
	}

	public int put_FileOpenMode(final int aValue) {
		return mFptrNative.putFileOpenMode(mNativePtr, aValue);
	}

	public int get_FileOpenMode() {
		return mFptrNative.getFileOpenMode(mNativePtr);
	}

	public int put_FileOffset(final int aValue) {
		return mFptrNative.putFileOffset(mNativePtr, aValue);
	}

	public int get_FileOffset() {
		return mFptrNative.getFileOffset(mNativePtr);
	}

	public int put_FileReadSize(final int aValue) {
		return mFptrNative.putFileReadSize(mNativePtr, aValue);
	}

	public int get_FileReadSize() {
		return mFptrNative.getFileReadSize(mNativePtr);
	}

	/**
	 * From here on, the methods are commands that take only the handle and return the native int.
	 * For example, put_Mode(MODE_REGISTRATION) is the only Java-side way to name a mode, and
	 * SetMode() itself takes none.
	 */
	public int SetMode() {
		return mFptrNative.SetMode(mNativePtr);
	}

	public int ResetMode() {
		return mFptrNative.ResetMode(mNativePtr);
	}

	public int Beep() {
		return mFptrNative.Beep(mNativePtr);
	}

	public int Sound() {
		return mFptrNative.Sound(mNativePtr);
	}

	public int OpenDrawer() {
		return mFptrNative.OpenDrawer(mNativePtr);
	}

	public int AdvancedOpenDrawer() {
		return mFptrNative.AdvancedOpenDrawer(mNativePtr);
	}

	public int FullCut() {
		return mFptrNative.FullCut(mNativePtr);
	}

	public int PartialCut() {
		return mFptrNative.PartialCut(mNativePtr);
	}

	public int Feed() {
		return mFptrNative.Feed(mNativePtr);
	}

	public int OpenDirectory() {
		return mFptrNative.OpenDirectory(mNativePtr);
	}

	public int ReadDirectory() {
		return mFptrNative.ReadDirectory(mNativePtr);
	}

	public int CloseDirectory() {
		return mFptrNative.CloseDirectory(mNativePtr);
	}

	public int OpenFile() {
		return mFptrNative.OpenFile(mNativePtr);
	}

	public int CloseFile() {
		return mFptrNative.CloseFile(mNativePtr);
	}

	public int DeleteFileFromSD() {
		return mFptrNative.DeleteFileFromSD(mNativePtr);
	}

	public int WriteFileToSD() {
		return mFptrNative.WriteFileToSD(mNativePtr);
	}

	public int ReadFile() {
		return mFptrNative.ReadFile(mNativePtr);
	}

	/**
	 * Returns only the native int, so any further status detail can reach Java only through later
	 * get_ calls.
	 */
	public int GetStatus() {
		return mFptrNative.GetStatus(mNativePtr);
	}

	public int GetRegister() {
		return mFptrNative.GetRegister(mNativePtr);
	}

	public int GetRange() {
		return mFptrNative.GetRange(mNativePtr);
	}

	public int GetSumm() {
		return mFptrNative.GetSumm(mNativePtr);
	}

	public int OpenSession() {
		return mFptrNative.OpenSession(mNativePtr);
	}

	public int CashIncome() {
		return mFptrNative.CashIncome(mNativePtr);
	}

	public int CashOutcome() {
		return mFptrNative.CashOutcome(mNativePtr);
	}

	public int Report() {
		return mFptrNative.Report(mNativePtr);
	}

	public int NewDocument() {
		return mFptrNative.NewDocument(mNativePtr);
	}

	/**
	 * Each check command takes only the handle, and the wrapper keeps no state between
	 * OpenCheck(), Registration(), Payment() and CloseCheck(). The Java side does not stop a call
	 * made out of sequence; the result is whatever int the native side returns.
	 */
	public int OpenCheck() {
		return mFptrNative.OpenCheck(mNativePtr);
	}

	public int Registration() {
		return mFptrNative.Registration(mNativePtr);
	}

	public int Annulate() {
		return mFptrNative.Annulate(mNativePtr);
	}

	public int Return() {
		return mFptrNative.Return(mNativePtr);
	}

	public int Buy() {
		return mFptrNative.Buy(mNativePtr);
	}

	public int BuyReturn() {
		return mFptrNative.BuyReturn(mNativePtr);
	}

	public int BuyAnnulate() {
		return mFptrNative.BuyAnnulate(mNativePtr);
	}

	public int Storno() {
		return mFptrNative.Storno(mNativePtr);
	}

	public int Discount() {
		return mFptrNative.Discount(mNativePtr);
	}

	public int Charge() {
		return mFptrNative.Charge(mNativePtr);
	}

	public int ResetChargeDiscount() {
		return mFptrNative.ResetChargeDiscount(mNativePtr);
	}

	/**
	 * No amount or payment type is passed here. From Java, those can only come from properties set
	 * earlier through the put_ methods.
	 */
	public int Payment() {
		return mFptrNative.Payment(mNativePtr);
	}

	public int StornoPayment() {
		return mFptrNative.StornoPayment(mNativePtr);
	}

	public int CancelCheck() {
		return mFptrNative.CancelCheck(mNativePtr);
	}

	public int CloseCheck() {
		return mFptrNative.CloseCheck(mNativePtr);
	}

	public int SummTax() {
		return mFptrNative.SummTax(mNativePtr);
	}

	public int StornoTax() {
		return mFptrNative.StornoTax(mNativePtr);
	}

	public int PrintString() {
		return mFptrNative.PrintString(mNativePtr);
	}

	public int AddTextField() {
		return mFptrNative.AddTextField(mNativePtr);
	}

	public int PrintFormattedText() {
		return mFptrNative.PrintFormattedText(mNativePtr);
	}

	public int PrintHeader() {
		return mFptrNative.PrintHeader(mNativePtr);
	}

	public int PrintFooter() {
		return mFptrNative.PrintFooter(mNativePtr);
	}

	/**
	 * No flag is kept between BeginDocument() and EndDocument(), so an unmatched call goes
	 * straight to the native side.
	 */
	public int BeginDocument() {
		return mFptrNative.BeginDocument(mNativePtr);
	}

	public int EndDocument() {
		return mFptrNative.EndDocument(mNativePtr);
	}

	public int PrintLastCheckCopy() {
		return mFptrNative.PrintLastCheckCopy(mNativePtr);
	}

	public int PrintBarcode() {
		return mFptrNative.PrintBarcode(mNativePtr);
	}

	public int PrintPicture() {
		return mFptrNative.PrintPicture(mNativePtr);
	}

	public int GetPictureArrayStatus() {
		return mFptrNative.GetPictureArrayStatus(mNativePtr);
	}

	public int GetPictureStatus() {
		return mFptrNative.GetPictureStatus(mNativePtr);
	}

	public int PrintPictureByNumber() {
		return mFptrNative.PrintPictureByNumber(mNativePtr);
	}

	public int AddPicture() {
		return mFptrNative.AddPicture(mNativePtr);
	}

	public int AddPictureFromFile() {
		return mFptrNative.AddPictureFromFile(mNativePtr);
	}

	public int DeleteLastPicture() {
		return mFptrNative.DeleteLastPicture(mNativePtr);
	}

	public int ClearPictureArray() {
		return mFptrNative.ClearPictureArray(mNativePtr);
	}

	public int GetPicture() {
		return mFptrNative.GetPicture(mNativePtr);
	}

	public int ClearBarcodeArray() {
		return mFptrNative.ClearBarcodeArray(mNativePtr);
	}

	public int GetBarcode() {
		return mFptrNative.GetBarcode(mNativePtr);
	}

	public int PrintBarcodeByNumber() {
		return mFptrNative.PrintBarcodeByNumber(mNativePtr);
	}

	public int DeleteBarcode() {
		return mFptrNative.DeleteBarcode(mNativePtr);
	}

	/**
	 * No loop, count or open flag is kept on the Java side for BeginReport(), GetRecord() and
	 * EndReport(). Each is a single forward, and the caller decides how often to call GetRecord().
	 */
	public int BeginReport() {
		return mFptrNative.BeginReport(mNativePtr);
	}

	public int GetRecord() {
		return mFptrNative.GetRecord(mNativePtr);
	}

	public int EndReport() {
		return mFptrNative.EndReport(mNativePtr);
	}

	/**
	 * BeginAdd(), SetRecord() and EndAdd() are forwarded one by one with no Java-side bracketing,
	 * just like the report trio above.
	 */
	public int BeginAdd() {
		return mFptrNative.BeginAdd(mNativePtr);
	}

	public int SetRecord() {
		return mFptrNative.SetRecord(mNativePtr);
	}

	public int EndAdd() {
		return mFptrNative.EndAdd(mNativePtr);
	}

	public int SetCaption() {
		return mFptrNative.SetCaption(mNativePtr);
	}

	public int GetCaption() {
		return mFptrNative.GetCaption(mNativePtr);
	}

	public int SetValue() {
		return mFptrNative.SetValue(mNativePtr);
	}

	public int GetValue() {
		return mFptrNative.GetValue(mNativePtr);
	}

	public int SetTableField() {
		return mFptrNative.SetTableField(mNativePtr);
	}

	public int GetTableField() {
		return mFptrNative.GetTableField(mNativePtr);
	}

	public int Fiscalization() {
		return mFptrNative.Fiscalization(mNativePtr);
	}

	public int ResetSummary() {
		return mFptrNative.ResetSummary(mNativePtr);
	}

	public int SetDate() {
		return mFptrNative.SetDate(mNativePtr);
	}

	public int SetTime() {
		return mFptrNative.SetTime(mNativePtr);
	}

	public int GetLicense() {
		return mFptrNative.GetLicense(mNativePtr);
	}

	public int SetLicense() {
		return mFptrNative.SetLicense(mNativePtr);
	}

	public int SetPointPosition() {
		return mFptrNative.SetPointPosition(mNativePtr);
	}

	public int SetSerialNumber() {
		return mFptrNative.SetSerialNumber(mNativePtr);
	}

	public int InitTables() {
		return mFptrNative.InitTables(mNativePtr);
	}

	public int TechZero() {
		return mFptrNative.TechZero(mNativePtr);
	}

	/**
	 * Takes only the handle. From Java, put_CommandBuffer is the only command-buffer input and
	 * get_AnswerBuffer the only answer-buffer output.
	 */
	public int RunCommand() {
		return mFptrNative.RunCommand(mNativePtr);
	}

	public int TestConnector() {
		return mFptrNative.TestConnector(mNativePtr);
	}

	public int DemoPrint() {
		return mFptrNative.DemoPrint(mNativePtr);
	}

	public int PowerOff() {
		return mFptrNative.PowerOff(mNativePtr);
	}

	public int ClearOutput() {
		return mFptrNative.ClearOutput(mNativePtr);
	}

	public int WriteData() {
		return mFptrNative.WriteData(mNativePtr);
	}

	public int EKLZActivate() {
		return mFptrNative.EKLZActivate(mNativePtr);
	}

	public int EKLZCloseArchive() {
		return mFptrNative.EKLZCloseArchive(mNativePtr);
	}

	public int EKLZGetStatus() {
		return mFptrNative.EKLZGetStatus(mNativePtr);
	}

	/**
	 * Maps to putScannerHandlerNative, whose name does not follow the put pattern used elsewhere.
	 * The handler object is passed through, and this class never calls onDataHandle itself.
	 */
	public int put_ScannerEventHandler(final ScannerHandler aValue) {
		return mFptrNative.putScannerHandlerNative(mNativePtr, aValue);
	}

	public long get_ScannerPortHandler() {
		return mFptrNative.getScannerPortHandler(mNativePtr);
	}

	public int put_ScannerMode(final int aValue) {
		return mFptrNative.putScannerMode(mNativePtr, aValue);
	}

	public int get_ScannerMode() {
		return mFptrNative.getScannerMode(mNativePtr);
	}

	public int put_PinPadMode(final int aValue) {
		return mFptrNative.putPinPadMode(mNativePtr, aValue);
	}

	public int get_PinPadMode() {
		return mFptrNative.getPinPadMode(mNativePtr);
	}

	public int PowerOnPinPad() {
		return mFptrNative.PowerOnPinPad(mNativePtr);
	}

	public int PowerOffPinPad() {
		return mFptrNative.PowerOffPinPad(mNativePtr);
	}

	public int WritePinPad() {
		return mFptrNative.WritePinPad(mNativePtr);
	}

	public int ReadPinPad() {
		return mFptrNative.ReadPinPad(mNativePtr);
	}

	public long get_PinPadDevice() {
		return mFptrNative.getPinPadDevice(mNativePtr);
	}

	public int put_ModemMode(final int aValue) {
		return mFptrNative.putModemMode(mNativePtr, aValue);
	}

	public int get_ModemMode() {
		return mFptrNative.getModemMode(mNativePtr);
	}

	public int PowerOnModem() {
		return mFptrNative.PowerOnModem(mNativePtr);
	}

	public int PowerOffModem() {
		return mFptrNative.PowerOffModem(mNativePtr);
	}

	public int WriteModem() {
		return mFptrNative.WriteModem(mNativePtr);
	}

	public int ReadModem() {
		return mFptrNative.ReadModem(mNativePtr);
	}

	/**
	 * Returns an int, while get_PinPadDevice above returns a long, so the two device values do not
	 * have the same width on the Java side.
	 */
	public int get_ModemDevice() {
		return mFptrNative.getModemDevice(mNativePtr);
	}

	/**
	 * ReadSize can be set and read, but WriteSize has only a getter.
	 */
	public int put_ReadSize(final int aValue) {
		return mFptrNative.putReadSize(mNativePtr, aValue);
	}

	public int get_ReadSize() {
		return mFptrNative.getReadSize(mNativePtr);
	}

	public int put_NeedResultFlag(final boolean aValue) {
		return mFptrNative.putNeedResultFlag(mNativePtr, aValue);
	}

	public boolean get_NeedResultFlag() {
		return mFptrNative.getNeedResultFlag(mNativePtr);
	}

	/**
	 * Open and Close for the pinpad and modem are separate from the PowerOn and PowerOff pairs
	 * above. No state in this class ties them together or orders them.
	 */
	public int OpenPinPad() {
		return mFptrNative.OpenPinPad(mNativePtr);
	}

	public int ClosePinPad() {
		return mFptrNative.ClosePinPad(mNativePtr);
	}

	public int OpenModem() {
		return mFptrNative.OpenModem(mNativePtr);
	}

	public int CloseModem() {
		return mFptrNative.CloseModem(mNativePtr);
	}

	public int put_ModemConnectionType(final int aValue) {
		return mFptrNative.putModemConnectionType(mNativePtr, aValue);
	}

	public int get_ModemConnectionType() {
		return mFptrNative.getModemConnectionType(mNativePtr);
	}

	public int put_ModemAddress(final String aValue) {
		return mFptrNative.putModemAddress(mNativePtr, aValue);
	}

	public String get_ModemAddress() {
		return mFptrNative.getModemAddress(mNativePtr);
	}

	public int put_ModemPort(final int aValue) {
		return mFptrNative.putModemPort(mNativePtr, aValue);
	}

	public int get_ModemPort() {
		return mFptrNative.getModemPort(mNativePtr);
	}

	public int GetModemStatus() {
		return mFptrNative.GetModemStatus(mNativePtr);
	}

	public int GetPinPadStatus() {
		return mFptrNative.GetPinPadStatus(mNativePtr);
	}

	public int get_WriteSize() {
		return mFptrNative.getWriteSize(mNativePtr);
	}

	public int get_ModemStatus() {
		return mFptrNative.getModemStatus(mNativePtr);
	}

	public int get_ModemSignal() {
		return mFptrNative.getModemSignal(mNativePtr);
	}

	public String get_ModemOperator() {
		return mFptrNative.getModemOperator(mNativePtr);
	}

	public String get_ModemError() {
		return mFptrNative.getModemError(mNativePtr);
	}

	public int GetDeviceMetrics() {
		return mFptrNative.GetDeviceMetrics(mNativePtr);
	}

	public String get_DeviceDescription() {
		return mFptrNative.getDeviceDescription(mNativePtr);
	}

	public int GetCurrentMode() {
		return mFptrNative.GetCurrentMode(mNativePtr);
	}

	/**
	 * Five read-only printer condition flags. Each is a separate native call, and none is cached
	 * here.
	 */
	public boolean get_OutOfPaper() {
		return mFptrNative.getOutOfPaper(mNativePtr);
	}

	public boolean get_PrinterConnectionFailed() {
		return mFptrNative.getPrinterConnectionFailed(mNativePtr);
	}

	public boolean get_PrinterMechanismError() {
		return mFptrNative.getPrinterMechanismError(mNativePtr);
	}

	public boolean get_PrinterCutMechanismError() {
		return mFptrNative.getPrinterCutMechanismError(mNativePtr);
	}

	public boolean get_PrinterOverheatError() {
		return mFptrNative.getPrinterOverheatError(mNativePtr);
	}

	public int GetCurrentStatus() {
		return mFptrNative.GetCurrentStatus(mNativePtr);
	}

	public int GetLastSummary() {
		return mFptrNative.GetLastSummary(mNativePtr);
	}

	public int get_AdvancedMode() {
		return mFptrNative.getAdvancedMode(mNativePtr);
	}

	public int put_AutoCheckOpen(final boolean aValue) {
		return mFptrNative.putAutoCheckOpen(mNativePtr, aValue);
	}

	public boolean get_AutoCheckOpen() {
		return mFptrNative.getAutoCheckOpen(mNativePtr);
	}

	public int put_BottomMargin(final int aValue) {
		return mFptrNative.putBottomMargin(mNativePtr, aValue);
	}

	public int get_BottomMargin() {
		return mFptrNative.getBottomMargin(mNativePtr);
	}

	public int EKLZGetKPK() {
		return mFptrNative.EKLZGetKPK(mNativePtr);
	}

	public int get_EKLZKPK() {
		return mFptrNative.getEKLZKPK(mNativePtr);
	}

	/**
	 * Callback type for put_ErrorHandler. It receives a single int code and returns nothing to the
	 * native caller.
	 */
	public interface ErrorHandler {

		void onErrorOccurred(final int errorCode);

	}

	/**
	 * Callback type for put_ScannerEventHandler. The data arrives as one byte array, with no
	 * separate length or offset parameter.
	 */
	public interface ScannerHandler {

		void onDataHandle(final byte[] data);

	}

}
