/*
 * Sends a card-reader payment to the server and handles the result. The constructor records a
 * pending transaction in the database, advances the TransNum counter, builds the payment XML and
 * sends it through doAsyncRequest. On a network error, onNetworkError waits and resends the same
 * request body until Config.maxReconnect is reached, then sends a reversal and shows an error.
 * requestFinished parses the Payment response, stores merchant data in preferences and the static
 * Mannual.map, and then either passes an approval to the EMV controller or sets up CloseReaderImpl
 * for a decline. If anything in that processing throws, the payment is reversed.
 */
package com.renmelio.acquiring.handler;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Mannual;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.activity.Sign;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.acquiring.enums.AutoReversalType;
import com.renmelio.acquiring.handler.messageManager.CreateMessage;
import com.renmelio.acquiring.transaction.AppenderData;
import com.renmelio.acquiring.transaction.TransactionInformation;
import com.renmelio.acquiring.vitrina.ManagerVitrina;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.interfaces.ControllerEmvRoam;
import com.renmelio.interfaces.ControllerEmvRoam2;
import com.renmelio.interfaces.ControllerEmvRoam750;
import com.renmelio.interfaces.ControllerPrototype;
import com.renmelio.interfaces.roam.CloseReaderImpl;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.CardMethodUtil;
import com.renmelio.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Depends on InternetReader for the request plumbing: context, handler, reqbody, reconnects, flag
 * and showBasicError all come from there.
 */
public class OnlineProcessHandlerRoam extends InternetReader
{
    /**
     * One database row is created for this payment in the constructor. The success path updates
     * it, and showLogin deletes it when the session has expired.
     */
    private Transaction transaction = null;
    /**
     * Progress dialog that every outcome dismisses, each time inside a try/catch that ignores
     * failures.
     */
    private CustomProgressDialog pd = null;
    /**
     * The private "PREFS" store, which holds TransNum, OperDay, LastSuccess and the merchant and
     * terminal fields written from the response.
     */
    private SharedPreferences settings = null;
    private String summ;
    private String trackLen;
    private String ksn;
    /**
     * Holds the reader TLV, or the encrypted tracks when no TLV was given (see constructor).
     */
    private String tlv;
    /**
     * Starts as the reader's card number and is replaced by the response PAN when present, so
     * reversals use the server's value.
     */
    private String cardNumber;
    private String expDate;
    private String owner;
    /**
     * Defaults to "" so setTypeCard receives an empty string rather than null when the caller
     * gives no TypeCard.
     */
    private String typeCard = "";
    private ControllerPrototype controllerPrototype;

    /**
     * Collects the constructor's transaction details and later the response fields, and is handed
     * to TransactionInformation.fillMap.
     */
    private AppenderData appenderData = new AppenderData();

    /**
     * Configured only on a decline and passed to showBasicError as the action to run after the
     * error dialog.
     */
    private CloseReaderImpl closeReader = new CloseReaderImpl();

    /**
     * Does all the work at construction: it stores the fields, writes the pending transaction,
     * increments TransNum and sends the request. No further call is needed to start the payment.
     */
    public OnlineProcessHandlerRoam(final ControllerPrototype controllerPrototype,
                                    final Reader context,
                                    final CustomProgressDialog pd,
                                    String sessionId,
                                    String login_posid,
                                    String pass_operid,
                                    String os_id,
                                    String req_time,
                                    String batchNumber,
                                    String summ,
                                    String ksn,
                                    String cardNumber,
                                    String track2,
                                    String summString,
                                    String misc,
                                    String owner,
                                    String cvv,
                                    String expDate,
                                    String tlv,
                                    String encrTracks,
                                    String clession,
                                    String pp_type, HashMap<String, String> initialTransactionInformation)
    {
        super(context);
        this.pd = pd;
        this.cardNumber = cardNumber;
        this.summ = summ;
        this.ksn = ksn;
        this.expDate = expDate;
        this.controllerPrototype = controllerPrototype;
        this.owner = owner;
        // Only a non-null TypeCard replaces the empty default.
        if (initialTransactionInformation.get("TypeCard")!= null)
        {
            typeCard = initialTransactionInformation.get("TypeCard");
        }
        // fall back to the encrypted tracks when no TLV is given
        if(tlv == null && encrTracks != null)
            this.tlv = encrTracks;
        else
            this.tlv = tlv;

        // Adds the operation marker and the amount to the caller's map before it is appended, so
        // appenderData holds them from the start.
        initialTransactionInformation.put("operation", Integer.toString(1));
        initialTransactionInformation.put("summ", summ);

        appenderData.append(initialTransactionInformation);

        // Later reads of TransNum here and in requestFinished use this same store.
        settings = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);

        // Masking characters are normalised: "4111xxxx1111" becomes "4111****1111". A comma
        // decimal separator becomes a dot: "10,50" becomes "10.50". Null input stays null.
        String tempCardNumberTransaction = (cardNumber != null) ? cardNumber.replace('x', '*') : cardNumber;
        String tempSummString = (summString != null) ? summString.replace(",", ".") : summString;
        Calendar transactionTime = Calendar.getInstance();
        String tlvTransaction = this.tlv;

        // Reads TransNum before the increment below, so the row gets the current number. For
        // example, with TransNum 5 the row gets "5" and the preference becomes 6.
        transaction = new Transaction(1,
                                      transactionTime.getTimeInMillis(),
                                      tempCardNumberTransaction,
                                      summ,
                                      0,
                                      Integer.toString(settings.getInt("OperDay", 0)),
                                      Integer.toString(settings.getInt("TransNum", 0)),
                                      Login.OpLogin);

        // The row starts as neither successful nor returned; only the approved path in
        // requestFinished sets both to true.
        transaction.setReturned(false);
        transaction.setSuccessful(false);
        transaction.setCurrencyCode(Config.currency.getCode());
        transaction.setCurrencyName(Config.currency.getName());
        transaction.setOwner(this.owner);
        transaction.setTypeCard(typeCard);
        transaction.setExpDate(expDate);

        ArrayList<Transaction> trans = null;

        // The database row is written only when the application instance exists.
        if (AcquiringApplication.app != null)
        {
            DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
            DatabaseManager.getInstance(AcquiringApplication.app).addTransaction(transaction);
            // Reloads all transactions so the new row's position can be taken as the last index
            // for Mannual.savedPosition.
            trans = DatabaseManager.getInstance(AcquiringApplication.app).getAllTransactions();
            DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
        }

        SharedPreferences preferences = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // commit() writes synchronously, so the incremented counter is stored before the request
        // goes out.
        editor.putInt("TransNum", preferences.getInt("TransNum", 0) + 1);
        editor.commit();

        // Publishes this transaction and its list index through static fields of Mannual for other
        // screens.
        Mannual.transaction = transaction;
        Mannual.savedPosition = trans.size() - 1;

        // The XML amount has its dots removed: "10.50" is sent as "1050". The dotted form still
        // goes as tempSummString.
        String tmpSumm = (summ != null) ? summ.replace(".", "") : summ;

        // The firmware version is sent in the request's terminal argument.
        String terminal = Util.loadVersionFW(context);

        // Gives the vitrina manager the masked card number, batch and request time before the
        // request is sent.
        Config.managerVitrina.fillData(tempCardNumberTransaction, batchNumber, req_time);

        // The sync argument is "true" only when managerTimer.getSyncTimeOut(Config.showSign) is
        // true, and null otherwise. The body built here is what WaitAndRun later resends through
        // reqbody.
        doAsyncRequest(XmlManager.paymentXml(sessionId,
                                             login_posid,
                                             pass_operid,
                                             os_id,
                                             req_time,
                                             batchNumber,
                                             tmpSumm,
                                             encrTracks,
                                             clession,
                                             ksn,
                                             tempCardNumberTransaction,
                                             track2,
                                             tempSummString,
                                             misc,
                                             owner,
                                             cvv,
                                             expDate,
                                             null,
                                             tlvTransaction,
                                             pp_type,
                                             terminal,
                                             Config.managerTimer.getSyncTimeOut(Config.showSign) ? "true" : null,
                                             (new CardMethodUtil(controllerPrototype)).createCardMethod(),
                                             null),
                       context.getServerUrl());
    }

    /**
     * On an expired session, shows error code 31 with the unknown-session text. The dialog's
     * action is showLogin, which drops the pending row and opens the login screen.
     */
    @Override
    public void isSessionTimeout()
    {
        super.isSessionTimeout();

        try
        {
            // Exceptions from dismiss are ignored, for example when the dialog is already gone.
            pd.dismiss();
        } catch (Exception e)
        {
        }
        showBasicError(context, context.getString(R.string.error_code) +
                Integer.toString(31) + context.getString(R.string.error_message) +
                context.getString(R.string.unknown_session), showLogin);
    }

    /**
     * Retries and then gives up: each failure below the limit schedules a delayed resend, and the
     * first failure at the limit reverses the payment.
     */
    @Override
    public void onNetworkError(IOException e)
    {
        super.onNetworkError(e);

        CustomLog.d("ekv_net", "network error occured");
        CustomLog.d("ekv_net", "OnlineProcessHandlerRoam.onNetworkError() reconnects = " + reconnects);

        // With a limit of 3, failures seen at reconnects 0, 1 and 2 each schedule a retry. The
        // fourth failure, with reconnects at 3, takes the reversal branch.
        if (reconnects < Config.maxReconnect)
        {
            reconnects++;
            // WaitAndRun sleeps off the UI thread and then resends the stored request body.
            new WaitAndRun().execute();
        }
        else
        {
            CustomLog.d("ekv_net", "OnlineProcessHandlerRoam.onNetworkError() reconnects > 6, do " + reconnects);

            // The reversal map takes Month and Year from fixed positions: "12/25" gives Month "12"
            // and Year "25". Any value of length 4 or less, or null, gives empty strings.
            HashMap<String, String> initialTransactionInformation = new HashMap<String, String>();
            initialTransactionInformation.put("trackLen", trackLen);
            initialTransactionInformation.put("KSN", ksn);
            initialTransactionInformation.put("CardNumber", cardNumber);
            initialTransactionInformation.put("Owner", owner);
            if (expDate != null && expDate.length() > 4)
            {
                initialTransactionInformation.put("Month", expDate.substring(0, 2));
                initialTransactionInformation.put("Year", expDate.substring(3, 5));
            }
            else
            {
                initialTransactionInformation.put("Month", "");
                initialTransactionInformation.put("Year", "");
            }

                ((Reader) context).sendReverseRequest(initialTransactionInformation, true, AutoReversalType.MAIN);

            // The message counter is advanced after the reversal request is handed to the Reader.
            Login.incMsgNum();

            // The dialog and the error are shown on the UI thread.
            context.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {

                    try
                    {
                        pd.dismiss();
                    } catch (Exception e)
                    {
                    }

                    // The error dialog's action is MasterForm.gotoType.
                    showBasicError(context, context.getString(R.string.returned_by_timeout), MasterForm.gotoType);

                    // The counter is reset so the next network failure starts counting from zero.
                    reconnects = 0;
                }
            });
        }
    }

    /**
     * Handles a response that arrived. The parsed values drive preferences, Mannual.map, Config
     * result fields and the approve-or-decline branch.
     */
    @Override
    public void requestFinished(String xml)
    {
        super.requestFinished(xml);

        try
        {
            pd.dismiss();
        } catch (Exception e)
        {
        }
        // A response arrived, so the retry count starts again from zero.
        reconnects = 0;
        // Values are read from the "Payment" element of the response. Missing keys come back as
        // null from ContentValues.
        final ContentValues cv = XmlManager.parseXml(xml, "Payment");

        // The session timeout is taken from the response and the session is extended by it.
        int sessionTimeout = getSessionTimeout(cv);
        prolongSession(sessionTimeout);

        // The result and host codes are passed to the vitrina manager before any branch on them.
        Config.managerVitrina.confirmPreferences(context, cv.getAsString("ResultCode"),
                                                 cv.getAsString("ResultStr"),
                                                 cv.getAsString("HostResultCode"),
                                                 cv.getAsString("HostResultStr"),
                                                 true);

        try
        {
            // Merchant changes are gathered here and committed only at the end of this try block,
            // so an exception anywhere before that discards them.
            final SharedPreferences.Editor editor = settings.edit();


            HashMap<String, String> initialTransactionInformation = new HashMap<String, String>();

            Config.resultCode = cv.getAsInteger("ResultCode");

            // Response names are mapped to the keys used elsewhere: PAN becomes CardNumber and
            // CardHolderName becomes Owner.
            initialTransactionInformation.put("ResultCode", cv.getAsString("ResultCode"));
            initialTransactionInformation.put("ResultStr", cv.getAsString("ResultStr"));
            initialTransactionInformation.put("AuthCode", cv.getAsString("AuthCode"));
            initialTransactionInformation.put("TransServerTime", cv.getAsString("TransServerTime"));
            initialTransactionInformation.put("TransGeoLocation", cv.getAsString("TransGeoLocation"));
            initialTransactionInformation.put("CardNumber", cv.getAsString("PAN"));
            initialTransactionInformation.put("ExpDate", cv.getAsString("ExpDate"));
            initialTransactionInformation.put("Owner", cv.getAsString("CardHolderName"));
            initialTransactionInformation.put("TLV", cv.getAsString("TLV"));

            // Optional fields are added only when the server sent a non-empty value. TerminalName,
            // HostResultCode and RRN below only need to be non-null.
            String appId = cv.getAsString("AppId");
            if (appId != null && appId.length() > 0)
            {
                initialTransactionInformation.put("AppId", appId);
            }

            String appLabel = cv.getAsString("AppLabel");
            if (appLabel != null && appLabel.length() > 0)
            {
                initialTransactionInformation.put("AppLabel", appLabel);
            }

            if (cv.getAsString("TerminalName") != null)
            {
                initialTransactionInformation.put("TerminalName", cv.getAsString("TerminalName"));
            }

            String TypeCard = cv.getAsString("TypeCard");
            if (TypeCard != null && TypeCard.length() > 0)
            {
                initialTransactionInformation.put("TypeCard", TypeCard);
            }

            // The host result text is stored globally whether or not it is null.
            Config.hostResultString = cv.getAsString("HostResultStr");

            String hostResultCode = cv.getAsString("HostResultCode");
            if (hostResultCode != null)
            {
                initialTransactionInformation.put("HostResultCode", hostResultCode);
            }

            String RRN = cv.getAsString("RRN");
            if (RRN != null)
            {
                initialTransactionInformation.put("RRN", RRN);
            }

            // A null or non-numeric host code makes parseInt throw, which is ignored, so
            // Config.hostResultCode keeps its previous value.
            try
            {
                Config.hostResultCode = Integer.parseInt(hostResultCode);
            } catch (Exception ex)
            {
            }

            // Later reversals use the server's PAN in place of the reader's.
            String card_number = cv.getAsString("PAN");
            if (card_number != null)
            {
                this.cardNumber = card_number;
            }

            try
            {
                // Failures in this block are ignored and processing continues with the append
                // below.
                if (cv != null)
                {
                    String tempMerchantJName = cv.getAsString("MerchantJName");
                    String tempMerchantName = cv.getAsString("MerchantName");
                    String tempMerchantAddress = cv.getAsString("MerchantAddress");
                    String tempMerchantPhone = cv.getAsString("MerchantPhone");
                    String tempMerchantWeb = cv.getAsString("MerchantWeb");
                    String tempMerchantID = cv.getAsString("MerchantID");
                    String tempTerminalID = cv.getAsString("TerminalID");
                    String tempTerminalName = cv.getAsString("TerminalName");
                    String tempRegData = cv.getAsString("RegData");


                    // Each merchant value overwrites its preference only when present, so fields
                    // missing from a response keep their stored values.
                    if (tempMerchantJName != null)
                    {
                        editor.putString("MerchantJName", tempMerchantJName);
                    }

                    if (tempMerchantName != null)
                    {
                        editor.putString("MerchantName", tempMerchantName);
                    }

                    if (tempMerchantAddress != null)
                    {
                        editor.putString("MerchantAddress", tempMerchantAddress);
                    }

                    if (tempMerchantPhone != null)
                    {
                        editor.putString("MerchantPhone", tempMerchantPhone);
                        // Receipt-related values are also copied into Mannual.map, but only while
                        // that map exists.
                        if (Mannual.map != null)
                        {
                            Mannual.map.put("MerchantPhone", tempMerchantPhone);
                        }
                    }

                    if (tempMerchantWeb != null)
                    {
                        editor.putString("MerchantWeb", tempMerchantWeb);
                        if (Mannual.map != null)
                        {
                            Mannual.map.put("MerchantWeb", tempMerchantWeb);
                        }
                    }

                    if (tempMerchantID != null)
                    {
                        editor.putString("MerchantID", tempMerchantID);
                    }

                    if (tempTerminalID != null)
                    {
                        editor.putString("TerminalID", tempTerminalID);
                        if (Mannual.map != null)
                        {
                            Mannual.map.put("TerminalID", tempTerminalID);
                        }
                    }

                    if (tempRegData != null)
                    {
                        // The regex matches a literal backslash followed by "n" in the text. For
                        // example, "Reg\nData" with a real backslash becomes "Reg<br/>Data".
                        editor.putString("RegData", tempRegData.replaceAll("\\\\n", "<br/>"));
                    }

                    if (tempTerminalName != null)
                    {
                        editor.putString("TerminalName", tempTerminalName);
                        if (Mannual.map != null)
                        {
                            Mannual.map.put("TerminalName", tempTerminalName);
                        }
                    }

                    if (hostResultCode != null)
                    {
                        if (Mannual.map != null)
                        {
                            Mannual.map.put("HostResultCode", hostResultCode);
                        }
                    }

                    if (RRN != null)
                    {
                        if (Mannual.map != null)
                        {
                            Mannual.map.put("RRN", RRN);
                        }
                    }

                }
            } catch (Exception ex)
            {
            }

            // The response fields are appended after the constructor data, and the combined data
            // is published through TransactionInformation.
            appenderData.append(initialTransactionInformation);
            TransactionInformation.fillMap(appenderData);

            // If ResultCode is absent this throws. The outer catch then reverses the payment and
            // shows the error, and the editor changes are never committed.
            if (cv.getAsString("ResultCode").equals("00")) {
                // When no signature step is configured, the approval is recorded here: status
                // saved, row marked successful and returned, and LastSuccess set.
                if (Config.showSign == false) {
                    ManagerVitrina.saveStatusTransactionSuccess(context);

                    transaction.setSuccessful(true);
                    transaction.setReturned(true);

                    if (AcquiringApplication.app != null) {
                        DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
                        DatabaseManager.getInstance(AcquiringApplication.app).updateTransaction(transaction);
                        DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
                    }

                    // TransNum was already incremented in the constructor, so 1 is subtracted to
                    // get this payment's number: 6 gives 5. Values of 1 or 0 are stored unchanged.
                    int temp = settings.getInt("TransNum", 0);
                    if (temp > 1) {
                        temp -= 1;
                    }

                    SharedPreferences.Editor editorPr = settings.edit();
                    editorPr.putInt("LastSuccess", temp);
                    editorPr.commit();
                }

                // Each controller type gets its own result string and its own sendOnlineResult
                // call. ResultCode "00" is read by getAsInteger as 0, which selects the approved
                // string.
                if (controllerPrototype instanceof ControllerEmvRoam) {

                    // For this controller the approval string is "RoamMagnetic". A non-zero code
                    // keeps any existing emvResultString.
                    if (Config.resultCode == 0) {
                        Config.emvResultString = "RoamMagnetic";
                    } else {
                        if (Config.emvResultString == null) {
                            Config.emvResultString = Config.resultCode + " : " + cv.getAsString("ResultStr");
                        }
                    }

                    ((ControllerEmvRoam) controllerPrototype).sendOnlineResult(initialTransactionInformation);
                } else if (controllerPrototype instanceof ControllerEmvRoam2) {

                    // Here and for the 750 controller, a non-zero code records the text and code
                    // only when no EMV result string is set yet.
                    if (Config.resultCode == 0) {
                        Config.emvResultString = "approved";
                    } else {
                        if (Config.emvResultString == null) {
                            Config.emvResultString = cv.getAsString("ResultStr");
                            Config.emvResultCode = Config.resultCode;
                        }
                    }

                    ((ControllerEmvRoam2) controllerPrototype).sendOnlineResult(initialTransactionInformation);
                }
                else if(controllerPrototype instanceof ControllerEmvRoam750)
                {
                    if (Config.resultCode == 0)
                    {
                        Config.emvResultString = "approved";
                    }
                    else
                    {
                        if (Config.emvResultString == null)
                        {
                            Config.emvResultString = cv.getAsString("ResultStr");
                            Config.emvResultCode = Config.resultCode;
                        }
                    }

                    ((ControllerEmvRoam750) controllerPrototype).sendOnlineResult(initialTransactionInformation);
                }

            } else {

                // Any result other than "00" ends here. The card details are gathered for a
                // possible reversal, using the server's TLV.
                HashMap<String, String> tranInfo = new HashMap<String, String>();
                tranInfo.put("trackLen", trackLen);
                tranInfo.put("TLV", cv.getAsString("TLV"));
                tranInfo.put("KSN", ksn);
                tranInfo.put("CardNumber", cardNumber);
                tranInfo.put("Owner", owner);
                if (expDate != null && expDate.length() > 4) {
                    tranInfo.put("Month", expDate.substring(0, 2));
                    tranInfo.put("Year", expDate.substring(3, 5));
                } else {
                    tranInfo.put("Month", "");
                    tranInfo.put("Year", "");
                }

                // Only result "12" asks CloseReaderImpl to send a reversal with these details when
                // it runs.
                if (cv.getAsString("ResultCode").equals("12")) {
                    closeReader.setDataInfoReversal(tranInfo);
                    closeReader.setDataReversal(true);
                }


                // The GenAC2 step is requested unless the response TLV is "FF", in any case. A
                // missing TLV also requests it, because equalsIgnoreCase(null) is false.
                if (!"FF".equalsIgnoreCase(cv.getAsString("TLV"))) {
                    closeReader.setDataGenAc2(true);
                }

                // CloseReaderImpl receives the combined transaction map, the controller, the
                // activity and the result code before it is used as the dialog action.
                closeReader.setDataInfo(TransactionInformation.getMap());
                closeReader.setDataController(Config.controller);
                closeReader.setDataActivity(context);
                closeReader.setResultCode(cv.getAsString("ResultCode"));

                // The controller's dialog is hidden before the error is posted.
                Config.controller.controllerPrototype.dialogView(false);

                // The error message joins the result code, the result text and the host error
                // built by CreateMessage. After it, CloseReaderImpl runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showBasicError(context, context.getString(R.string.error_code) +
                                cv.getAsString("ResultCode") + context.getString(R.string.error_message)
                                + cv.getAsString("ResultStr")
                                + CreateMessage.getHostError(cv, context), closeReader);
                    }
                });
            }

            // This commit is reached only when nothing above threw, so merchant preferences are
            // saved on both the approved and the declined path.
            editor.commit();
        } catch (Exception ex)
        {
            // Any exception while processing the response, for example a missing ResultCode, leads
            // to a reversal using the same Month/Year rule as onNetworkError.
            CustomLog.d("ekv_net", "stop");

            HashMap<String, String> reversalInfo = new HashMap<String, String>();
            reversalInfo.put("trackLen", trackLen);
            reversalInfo.put("KSN", ksn);
            reversalInfo.put("CardNumber", cardNumber);
            reversalInfo.put("Owner", owner);
            if (expDate != null && expDate.length() > 4)
            {
                reversalInfo.put("Month", expDate.substring(0, 2));
                reversalInfo.put("Year", expDate.substring(3, 5));
            }
            else
            {
                reversalInfo.put("Month", "");
                reversalInfo.put("Year", "");
            }

            ((Reader) context).sendReverseRequest(reversalInfo, true, AutoReversalType.MAIN);

            // The message counter is advanced after the reversal, as in onNetworkError.
            Login.incMsgNum();

            // Missing codes appear as "null" in the concatenated message. The dialog's action
            // returns to MasterForm.gotoType.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    showBasicError(context, context.getString(R.string.error_code) +
                            cv.getAsString("ResultCode") + context.getString(R.string.error_message)
                            + cv.getAsString("ResultStr"), MasterForm.gotoType);
                }
            });
        }

    }

    /**
     * Delays a retry without blocking the UI thread. The sleep runs in the background and the
     * resend runs in onPostExecute.
     */
    private class WaitAndRun extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            CustomLog.d("ekv_net", "OnlineProcessHandlerRoam.onNetworkError() WaitAfter " + 22 + " error " + 15 + " sec");
            context.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The progress text shows the retry number, which onNetworkError has already
                    // incremented.
                    pd.setMessage(context.getString(R.string.request_payment) + context.getString(R.string.repeat_message) + reconnects);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... nothing)
        {
            try
            {
                // Waits 15 seconds. An interruption is ignored and the resend still happens.
                Thread.sleep(15000);
            } catch (Exception ex)
            {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void nothing)
        {
            super.onPostExecute(nothing);
            // Resends the exact body from the first attempt, kept in reqbody, to the current
            // server URL.
            doAsyncRequest(reqbody, context.getServerUrl());
        }
    }

    /**
     * Runs after the session-timeout error. The payment was not accepted, so its pending row is
     * deleted before the login screen opens.
     */
    private Runnable showLogin = new Runnable()
    {
        @Override
        public void run()
        {
            if (AcquiringApplication.app != null)
            {
                DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
                DatabaseManager.getInstance(AcquiringApplication.app).deleteTransaction(transaction);
                DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
            }

            Intent logintent = new Intent(context, BaseAppUtils.getExtendedClass(Login.class));
            logintent.putExtra("entrance", false);
            // The login screen is started for a result with request code 1.
            context.startActivityForResult(logintent, 1);
            flag = true;
        }
    };

    /**
     * Opens the signature screen with the current receipt map and then clears Mannual.map. The
     * null checks in requestFinished then stop later responses from writing into the map that was
     * handed over.
     */
    private Runnable showSign = new Runnable()
    {
        @Override
        public void run()
        {
            Intent in = new Intent(context, BaseAppUtils.getExtendedClass(Sign.class));
            in.putExtra("com.renmelio.acquiring.activity.Sign.map", Mannual.map);
            Mannual.map = null;
            context.startActivityForResult(in, 1);
        }
    };

}
