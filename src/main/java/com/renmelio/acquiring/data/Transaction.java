/*
 * Serializable value object for one card or cash operation, carrying amount, card, status and
 * numbering data together with receipt and print fields. Ten text getters, such as getCardnumber
 * and getAmount, replace a null field with an empty string and store it, so the field is non-null
 * after the first call. The other text getters return the field as set. Every constructor sets the
 * currency code and name to the same fixed values and leaves rgid null.
 */
package com.renmelio.acquiring.data;

import java.io.Serializable;

// класс для хранения транзакций.
public class Transaction implements Serializable{

	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 9014726439230753955L;
    private int type; // тип транзакции: обычная, возврат, отмена и.т.д.
	private long time; // время проведения
	/**
	 * Text fields start as empty strings, but the setters accept null, and only the guarding
	 * getters turn null back into "".
	 */
	private String cardnumber = "";
	private String amount = ""; // сумма
	private int status; // статус транзакции - OK/not OK
	private String operDayNum = ""; // номер дня операции
	private String TransNum = ""; // номер транзакции
	
	private String currencyName = "";
	private String currencyCode = ""; 
	private String signPath = ""; 
	
	// данные для чека
  	private String OpLogin = "";
	private String SignPhone = "";
	private String SignEmail = "";
  	private String TrackData = "";
  	
  	/**
  	 * Unlike the other text fields, rgid starts as null and every constructor resets it to null,
  	 * so getRgid returns null until setRgid is called.
  	 */
  	private String rgid = null;
	/**
	 * Stored as an int that defaults to 0, and the setter enforces no range.
	 */
	private int print = 0; 
	private String typeCard = "";
	private String owner = "";
	private String expDate = "";
	
// Printing Data
  	private String NameFirmPrint = "";
	private String GoodsNamePrint = "";
	private String PaymentTypePrint = "";
	private String DocNumberPrint = "";
	private String CheckNumberPrint = "";
	private String INNPrint = "";
	private String PDPrint = "";
	private String cash = "";
	private String YesPrintReturn = "";
	
	private boolean isReturned = false;
	private String parentTrNum = "";
	private boolean successful = false;
	
	public static final int TYPE_PAYMENT = 1; // платеж
	public static final int TYPE_RETURN = 2; // возврат
	public static final int TYPE_REVERSAL_OF_PAYMENT = 3; // отмена платежа
	public static final int TYPE_REVERSAL_OF_RETURN = 4; // отмена возврата
    public static final int TYPE_CASH_PAYMENT = 5;
    public static final int TYPE_PAYMENT_PERSONAL_ACCOUNT = 6;// оплата лицевого счета
	
	public static final int STATUS_OK = 0; // операция успешна
	public static final int STATUS_PENDING = 1; // ожидается
    /**
     * FLAG_CASH and FLAG_YES_PRINT_RETURN are text markers rather than status codes, and this
     * class never writes them into cash or YesPrintReturn itself.
     */
    public static final String FLAG_CASH = "cash";
    /**
     * Shares the value 1 with STATUS_PENDING, so a status of 1 cannot tell the two apart.
     */
    public static final int STATUS_UNKNOWN = STATUS_PENDING; // операция не произведена
    public static final String FLAG_YES_PRINT_RETURN ="yes_print_return";
	
	
	/**
	 * Leaves type, time and status at 0, which equals STATUS_OK. The other fields are filled
	 * through the setters.
	 */
	public Transaction () {
		this.currencyCode = "0643"; // вообще-то захардкожено
		this.setCurrencyName("руб.");
		this.rgid = null;
	}
	
	/**
	 * Expects the amount in minor units as a digit string, so "12345" becomes "123.45" and "100"
	 * becomes "1.00". A string shorter than two characters makes substring throw. Status is set to
	 * STATUS_OK.
	 */
	public Transaction(int type, long time, String cardnumber, String amount) {
		this.type = type;
		this.time = time;
		this.cardnumber = cardnumber;
		// сумма в копейках, ставим точку перед двумя последними цифрами
		this.amount = amount.substring(0, amount.length() - 2) + "." + amount.substring(amount.length()-2, amount.length());
		this.status = STATUS_OK;
		
		this.operDayNum = "";
		this.TransNum = "";
		this.currencyCode = "0643"; // вообще-то захардкожено
		this.setCurrencyName("руб.");
		this.rgid = null;
	}
	
	/**
	 * Stores the amount exactly as given, without inserting a decimal point.
	 */
	public Transaction (int type, long time, String cardnumber, String amount, int status) {
		this.type = type;
		this.time = time;
		this.cardnumber = cardnumber;
		this.amount = amount;
		this.status = status;
		
		this.operDayNum = "";
		this.TransNum = "";
		this.currencyCode = "0643"; // вообще-то захардкожено
		this.setCurrencyName("руб.");
		this.rgid = null;
	}

	/**
	 * Adds the operation-day and transaction numbers to the five-argument form, and stores the
	 * amount as given.
	 */
	public Transaction (int type, long time, String cardnumber, String amount, int status, String operDayNum, String transNum, String AuthCode) {
		this.type = type;
		this.time = time;
		this.cardnumber = cardnumber;
		this.amount = amount;
		this.status = status;
		
		this.operDayNum = operDayNum;
		this.TransNum = transNum;
		this.currencyCode = "0643"; // вообще-то захардкожено
		this.setCurrencyName("руб.");
		this.rgid = null;
	}
	
	public String getYesPrintReturn() {
		return YesPrintReturn;
	}

	public void setYesPrintReturn(String yesPrintReturn) {
		YesPrintReturn = yesPrintReturn;
	}

	public String getCash() {
		return cash;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}

	public String getNameFirmPrint() {
		return NameFirmPrint;
	}

	public void setNameFirmPrint(String nameFirmPrint) {
		NameFirmPrint = nameFirmPrint;
	}

	public String getGoodsNamePrint() {
		return GoodsNamePrint;
	}

	public void setGoodsNamePrint(String goodsNamePrint) {
		GoodsNamePrint = goodsNamePrint;
	}

	public String getPaymentTypePrint() {
		return PaymentTypePrint;
	}

	public void setPaymentTypePrint(String paymentTypePrint) {
		PaymentTypePrint = paymentTypePrint;
	}

	public String getDocNumberPrint() {
		return DocNumberPrint;
	}

	public void setDocNumberPrint(String docNumberPrint) {
		DocNumberPrint = docNumberPrint;
	}

	public String getCheckNumberPrint() {
		return CheckNumberPrint;
	}

	public void setCheckNumberPrint(String checkNumberPrint) {
		CheckNumberPrint = checkNumberPrint;
	}

	public String getINNPrint() {
		return INNPrint;
	}

	public void setINNPrint(String innPrint) {
		INNPrint = innPrint;
	}

	public String getPDPrint() {
		return PDPrint;
	}

	public void setPDPrint(String pdPrint) {
		PDPrint = pdPrint;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getTypeCard() {
		return typeCard;
	}

	public void setTypeCard(String typeCard) {
		this.typeCard = typeCard;
	}
	
	public int getPrint() {
		return print;
	}

	public void setPrint(int print) {
		this.print = print;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public boolean isReturned() {
		return isReturned;
	}
	
	public void setReturned(boolean isReturned) {
		this.isReturned = isReturned;
	}

	public String getParentTrNum() {
		// Writes "" into the field itself, so calling this getter changes the object's state. The
		// same pattern is used by the other guarding getters.
		if(parentTrNum == null) {
			parentTrNum = "";
		}
		return parentTrNum;
	}
	
	public void setParentTrNum(String parentTrNum) {
		this.parentTrNum = parentTrNum;
	}
	
	public String getTrackData() {
		if(this.TrackData == null) {
			this.TrackData = "";
		}
		return TrackData;

	}

	public void setTrackData(String trackData) {
		this.TrackData = trackData;
	}
	
	public String getSignPhone() {
		if(this.SignPhone == null) {
			this.SignPhone = "";
		}
		return SignPhone;
	}
	
	public void setSignPhone(String signPhone) {
		this.SignPhone = signPhone;
	}
	
	public String getSignEmail() {
		if(this.SignEmail == null) {
			this.SignEmail = "";
		}
		return SignEmail;
	}

	public void setSignEmail(String signEmail) {
		this.SignEmail = signEmail;
	}
	
	public String getOpLogin() {
		if (this.OpLogin == null) {
			this.OpLogin = "";
		}
		
		return OpLogin;
	}

	public void setOpLogin(String opLogin) {
		this.OpLogin = opLogin;
	}

	public int getType() {
		return type;
	}
	
	public long getTime() {
		return time;
	}
	
	public String getCardnumber() {
		if ( this.cardnumber == null )
			this.cardnumber = "";
		
		return cardnumber;
	}

	public String getAmount() {
		if (this.amount == null)
			this.amount = "";
		
		return amount;
	}
	
	public int getStatus() {
		return status;
	}

	public String getTransNum() {
		if (this.TransNum == null)
			this.TransNum = "";
		return TransNum;
	}

	public String getOperDayNum() {
		if (this.operDayNum == null)
			this.operDayNum = "";
		return operDayNum;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	public void setCardnumber(String cardnumber) {
		this.cardnumber = cardnumber;
	}
	
	/**
	 * Stores the text as given, so callers must supply whatever format they expect getAmount to
	 * return. Only the four-argument constructor inserts a decimal point.
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTransNum(String TransNum) {
		this.TransNum = TransNum;
	}

	/**
	 * Note the lower-case o: this is the setter for operDayNum, which is read back through
	 * getOperDayNum.
	 */
	public void setoperDayNum(String operDayNumber) {
		this.operDayNum = operDayNumber;
	}

	/**
	 * Database.insertTransaction writes this path to the sign column, and a null path is stored as
	 * "" here first.
	 */
	public  String getSignPath () {
	    if (signPath == null) {
	        signPath = "";
	    }
	    
		return signPath;
	}
	
	public void setSignPath(String signPath) {
		this.signPath = signPath;
	}

	/**
	 * Not null-guarded, so it returns whatever the constructor or setCurrencyCode stored.
	 */
	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	
	public String getCurrencyName() {
		return currencyName;
	}

	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}
	
	public String getRgid() {
		return rgid;
	}

	public void setRgid(String rgid) {
		this.rgid = rgid;
	}
}
