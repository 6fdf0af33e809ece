/*
 * Sends a refund request for an earlier card or cash transaction and steers the screens and the
 * card reader by the host's answer. The constructor stores a new return entry in the local
 * database, advances the TransNum counter, builds the request XML and starts the request.
 * InternetReader then calls back requestFinished, onNetworkError or isSessionTimeout. On success
 * the shared Return.map is rebuilt for the Sign or Result screen. On a decline, a session timeout
 * or exhausted retries the stored entry is deleted again, and in the decline and retry cases a
 * card return on a Spire reader is told to finish unapproved.
 */
package com.renmelio.acquiring.handler;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Mannual;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.activity.Return;
import com.renmelio.acquiring.activity.Sign;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.acquiring.enums.AutoReversalType;
import com.renmelio.acquiring.enums.CardInteractionType;
import com.renmelio.acquiring.handler.messageManager.CreateMessage;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.interfaces.spire.SpireControllerPrototype;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.CardMethodUtil;
import com.renmelio.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import ru.fenvavo.util.spirelib.api.dto.CompleteTransactionData;
import ru.fenvavo.util.spirelib.api.dto.GoOnlineData;
import ru.fenvavo.util.spirelib.api.enums.SpireIccGoOnlineResult;
import ru.fenvavo.util.spirelib.api.enums.SpireIccIssuerResponse;
import ru.fenvavo.util.spirelib.api.enums.SpireSwipedTransactionResult;
import ru.fenvavo.util.spirelib.data.enums.SpireResponseValue;
import ru.fenvavo.utils.emv.taglib.BaseEmvTag;
import ru.fenvavo.utils.emv.taglib.utils.TagUtils;

/**
 * Network handling and the callbacks come from InternetReader; this class adds the refund-specific
 * request, the reader replies and the screen flow.
 */
public class ReverserHandler extends InternetReader {

    private CustomProgressDialog pd = null;
    private SharedPreferences settings = null;
    private Transaction transaction = null;
    /**
     * True for a cash refund: it selects the cash XML request and the "ReturnCash" response
     * element, stores the entry as successful at once, and skips every card reader call.
     */
    private boolean cash = false;
    /**
     * Taken from the "TypeCard" entry of data; stays empty when data or that entry is null.
     */
    private String typeCard = "";

    /**
     * transaction is the original being refunded; its card number, amount, operating day,
     * transaction number and Rgid go into the request, and the other arguments are passed through
     * to the XML builders.
     */
    public ReverserHandler(Return context, CustomProgressDialog pd, String operator,
                           String password, String kod_oper, String rn, String imei,
                           String oper_type, Transaction transaction, String LMonth,
                           String LYear, String cvc, String pinBlock, String expDate,
                           String trackData, String trackLen, String ksn, String tlv,
                           String owner, String sessionId, HashMap<String, String> data,
                           boolean cash, String deviceInfo) {

        super(context);
        this.pd = pd;
        this.transaction = transaction;
        // The card number, expiry, track, KSN and owner are kept in fields so that onNetworkError
        // can build the reverse request and requestFinished can fill Return.map.
        cardNumber = transaction.getCardnumber();
        this.expDate = expDate;
        this.trackData = trackData;
        this.trackLen = trackLen;
        this.ksn = ksn;
        this.owner = owner;
        if (data != null && data.get("TypeCard") != null) {
            this.typeCard = data.get("TypeCard");
        }
        // These preferences supply the OperDay and TransNum values for the new entry and later
        // receive the merchant details in addDataInPrefs.
        settings = context.getSharedPreferences("PREFS", 0);
        // The dialog is shown only if it is not already visible, so a caller may pass one that is
        // already open.
        if (pd != null && !pd.isShowing()) {
            pd.show();
        }
        Calendar c = Calendar.getInstance();
        // The new entry takes the current time, the card number with every 'x' replaced by '*'
        // (for example "4111xxxx1111" becomes "4111****1111"), the original amount, the stored
        // OperDay and TransNum, and the logged-in operator.
        trn = new Transaction (
                2,
                c.getTimeInMillis(),
                transaction.getCardnumber().replace('x', '*'),
                transaction.getAmount(),
                0,
                Integer.toString(settings.getInt("OperDay", 0)),
                Integer.toString(settings.getInt("TransNum", 0)),
                Login.OpLogin
        );
        // A print flag of 1 on the original transaction is carried into the return entry as a
        // marker.
        if (transaction.getPrint() == 1) {
            trn.setYesPrintReturn("yes_print_return");
        }
        trn.setReturned(false);
        // Cash returns are stored as successful at once; card returns start as unsuccessful.
        if (cash) {
            trn.setSuccessful(true);
        } else {
            trn.setSuccessful(false);
        }
        trn.setCurrencyCode(transaction.getCurrencyCode());
        trn.setCurrencyName(transaction.getCurrencyName());
        trn.setOwner(owner);
        trn.setExpDate(expDate);
        trn.setTypeCard(typeCard);
        if (cash) {
            trn.setCash("cash");
        }
        transaction.setExpDate(expDate);
        ArrayList<Transaction> transList = null;
        // The database is written only when AcquiringApplication.app is set; otherwise nothing is
        // stored and transList stays null.
        if (AcquiringApplication.app != null) {
            DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
            DatabaseManager.getInstance(AcquiringApplication.app).addTransaction(trn);
            transList = DatabaseManager.getInstance(AcquiringApplication.app).getAllTransactions();
            DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
        }
        SharedPreferences settings = context.getSharedPreferences("PREFS", 0);
        SharedPreferences.Editor prefEditor = settings.edit();
        // TransNum is advanced only after the entry has been built with the old value, so the
        // entry uses 7 and 8 is left for the next transaction.
        int num = settings.getInt("TransNum", 0);
        prefEditor.putInt("TransNum", num + 1);
        prefEditor.commit();
        // Index of the last row returned by getAllTransactions, or -1 when the database was not
        // read or the list is empty.
        Mannual.savedPosition = (transList != null) ? (transList.size() - 1) : (-1);

        this.cash = cash;

        String reqbody = null;

        String sync = null;
        // sync is "true" only when getSyncTimeOut(true) returns true; otherwise null goes into the
        // request.
        if (Config.managerTimer.getSyncTimeOut(true)) {
            sync = "true";
        }

        // The amount loses its decimal point, so "150.00" becomes "15000". The cash request
        // carries no track, PIN, EMV or firmware data.
        if (cash) {
            reqbody = XmlManager.returnTransXmlCash(operator, password,
                    kod_oper, rn, imei, oper_type,
                    transaction.getCardnumber(),
                    transaction.getOperDayNum(),
                    transaction.getTransNum(),
                    transaction.getAmount().replace(".", ""),
                    LMonth,
                    LYear, cvc, sessionId, transaction.getRgid()
            );
        }
        else {
            // Only the card request carries the firmware version and the card method string built
            // from the current controller.
            String ver = Util.loadVersionFW(context);
            String cardMethod = new CardMethodUtil(Config.controller).createCardMethod();
            reqbody = XmlManager.returnTransXml(operator,
                    password, kod_oper, rn, imei, oper_type,
                    transaction.getCardnumber(),
                    transaction.getOperDayNum(),
                    transaction.getTransNum(),
                    transaction.getAmount().replace(".", ""),
                    LMonth,
                    LYear,
                    cvc,
                    pinBlock,
                    expDate,
                    trackData,
                    trackLen,
                    ksn,
                    tlv,
                    sessionId,
                    transaction.getRgid(),
                    ver, sync, cardMethod,
                    deviceInfo, owner
            );
        }
        // The request is sent last, after the entry and the counter are in place, so every
        // callback can rely on trn being set.
        doAsyncRequest(reqbody, context.getServerUrl());
    }

    /**
     * Runs when the session times out. It deletes the new return record, not the original
     * transaction passed in, then opens Login with entrance=false and sets flag.
     */
    private Runnable showLogin = new Runnable() {
        public void run() {
            if (AcquiringApplication.app != null) {
                DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
                DatabaseManager.getInstance(AcquiringApplication.app)
                        .deleteTransaction(trn);
                DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
            }
            Intent intent = new Intent(context, BaseAppUtils.getExtendedClass(Login.class));
            intent.putExtra("entrance", false);
            // The request code is 1, the same one used for the Sign and Result screens.
            context.startActivityForResult(intent, 1);
            flag = true;
        }
    };
    private Runnable showMain = new Runnable() {
        public void run() {
            context.setResult(103);
            context.finish();
        }
    };
    /**
     * Runs after the cash-success dialog when the original's print flag is 0, and opens Result
     * with type 5 and the original amount.
     */
    private Runnable resultCash = new Runnable() {
        public void run() {
            Intent intent = new Intent(context,
                    BaseAppUtils.getExtendedClass(com.renmelio.acquiring.activity.Result.class));
            intent.putExtra("com.renmelio.acquiring.activity.Reader.type", 5);
            intent.putExtra("com.renmelio.acquiring.activity.Mannual.summAmmount", transaction.getAmount());
            context.startActivityForResult(intent,
                    1);
        }
    };
    /**
     * Opens Sign with the current Return.map in the "reverse" workflow. It runs after the success
     * dialog of a cash return whose print flag is neither 0 nor 1.
     */
    private Runnable showSign = new Runnable() {
        public void run() {
            Intent intent = new Intent(context,
                    BaseAppUtils.getExtendedClass(Sign.class));
            intent.putExtra("com.renmelio.acquiring.activity.Sign.map", Return.map);
            intent.putExtra("com.renmelio.acquiring.activity.Sign.workFlow", "reverse");
            context.startActivityForResult(intent, 1);
        }
    };
    /**
     * These fields are set in the constructor and read in the callbacks after the response
     * arrives.
     */
    private String cardNumber;
    private String expDate;
    private String trackData;
    private String trackLen;
    private String ksn;
    private String owner;
    /**
     * The return entry written by the constructor. It is removed again on a session timeout, on
     * exhausted retries and on a declined response.
     */
    private Transaction trn;

    @Override
    public void isSessionTimeout() {
        super.isSessionTimeout();
        // Any exception from dismiss is ignored, even when pd is null or already closed, so the
        // error dialog still appears.
        try {
            pd.dismiss();
        } catch (Exception e) {

        }
        String title = context.getString(R.string.error_code) + "31"
                + context.getString(R.string.error_message) + context.getString(R.string.unknown_session);
        // When the dialog is closed, showLogin deletes the entry and opens Login.
        showBasicError(context, title, showLogin);
    }

    @Override
    public void onNetworkError(IOException e) {
        super.onNetworkError(e);
        CustomLog.d("ekv_net", "network error occured");
        // The same request is resent while reconnects is below Config.maxReconnect; with a limit
        // of 3 there are three resends, and the progress text shows the attempt number.
        if (reconnects < Config.maxReconnect) {
            reconnects++;
            doAsyncRequest(reqbody, context.getServerUrl());
            context.runOnUiThread(new Runnable() {

                public void run() {
                    if (pd != null) {
                        pd.setMessage(context.getString(R.string.return_progress)
                                + context.getString(R.string.repeat_message) + reconnects);
                    }
                }
            });
        } else {
            // Once the retries are used up, the card details are gathered for an automatic reverse
            // request through the Return screen.
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("trackLen", trackLen);
            data.put("KSN", ksn);
            data.put("CardNumber", cardNumber);
            data.put("Owner", owner);
            // The month is taken from positions 0–1 and the year from 3–4, skipping position 2, so
            // "12/25" gives "12" and "25". A null expiry or one of 4 characters or fewer gives
            // empty strings.
            if (expDate != null && expDate.length() > 4) {
                data.put("Month", expDate.substring(0, 2));
                data.put("Year", expDate.substring(3, 5));
            } else {
                data.put("Month", "");
                data.put("Year", "");
            }

            // For a card return on a Spire reader, a swiped card is completed as declined and a
            // chip card gets a declined online result. A contactless card is not addressed here.
            if (!cash) {
                if (Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
                    SpireControllerPrototype prototype = (SpireControllerPrototype) Config.controller.controllerPrototype;
                    if (prototype.getInteractionType() == CardInteractionType.SWIPED) {
                        prototype.completeSwipedTransaction(SpireSwipedTransactionResult.DECLINED);
                    } else if (prototype.getInteractionType() == CardInteractionType.ICC) {
                        GoOnlineData goOnlineData = new GoOnlineData.Builder()
                                .goOnlineResult(SpireIccGoOnlineResult.AUTHORIZATION_SUCCESS)
                                .issuerResponse(SpireIccIssuerResponse.DECLINED)
                                .issuerAuthorizationResponseCode("12")
                                .build();
                        prototype.sendOnlineResult(goOnlineData);
                    }
                }
            }

            ((Return) context).sendReverseRequest(data, AutoReversalType.MAIN);
            Login.incMsgNum();
            // The entry is deleted so that a return which never got an answer stays out of the
            // history.
            if (AcquiringApplication.app != null) {
                DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
                DatabaseManager.getInstance(AcquiringApplication.app).deleteTransaction(trn);
                DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
            }
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        pd.dismiss();
                    } catch (Exception e) {

                    }
                    // reconnects is reset on the UI thread after the timeout dialog is shown, so a
                    // later request starts counting from zero; MasterForm.gotoType runs when the
                    // dialog is closed.
                    showBasicError(context, context.getString(R.string.timeout_error), MasterForm.gotoType);
                    reconnects = 0;
                }
            });
        }
    }

    @Override
    public void requestFinished(String response) {
        try {
            pd.dismiss();
        } catch (Exception e) {

        }
        // A response arrived, so the retry counter goes back to zero for later requests on this
        // handler.
        reconnects = 0;
        final ContentValues cv;
        // The response element name must match the request type: "Return" for card and
        // "ReturnCash" for cash.
        if (!cash) {
            cv = XmlManager.parseXml(response, "Return");
        } else {
            cv = XmlManager.parseXml(response, "ReturnCash");
        }

        Config.managerVitrina.confirmPreferences(context, cv.getAsString("ResultCode"),
                cv.getAsString("ResultStr"),
                cv.getAsString("HostResultCode"),
                cv.getAsString("HostResultStr"), true);


        // The session timeout given in the response extends the operator session before any
        // branching, whether or not the return succeeded.
        long _time = getSessionTimeout(cv);
        prolongSession(_time);
        SharedPreferences.Editor prefEditor = settings.edit();

        // The success branch is taken only for a ResultCode of "00"; any other code goes to the
        // decline branch.
        if (cv.getAsString("ResultCode").equals("00")) {
            // The reader is answered here only for a card return when Config.showSign is false and
            // the controller is a Spire device; setMakeAutoReversal(true) is set first.
            if (!Config.showSign && !cash) {
                if (Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
                    Config.controller.setMakeAutoReversal(true);
                    String authResponseCode = "00";
                    String issuerAuthData = "";
                    String issuerScripts = "";
                    String tlv = cv.getAsString("TLV");
                    // A null, empty or "ff" TLV skips parsing, and the defaults are kept: response
                    // code "00", empty authentication data and no scripts.
                    if (tlv != null && tlv.length() > 0 && !"ff".equalsIgnoreCase(tlv)) {
                        try {
                            Map<String, String> emvMap = TagUtils.parseTags(tlv);
                            if (emvMap.get(BaseEmvTag.AuthorizationResponseCode.getTagNumber()) != null) {
                                authResponseCode = emvMap.get(BaseEmvTag.AuthorizationResponseCode.getTagNumber());
                                // A response code longer than two characters is read as hex and
                                // decoded to ASCII, so "3030" becomes "00".
                                if (authResponseCode.length() > 2) {
                                    authResponseCode = new String(sasc.util.Util.fromHexString(authResponseCode), "us-ascii");
                                }
                            }
                            if (emvMap.get(BaseEmvTag.IssuerAuthenticationData.getTagNumber()) != null) {
                                issuerAuthData = emvMap.get(BaseEmvTag.IssuerAuthenticationData.getTagNumber());
                            }
                            // Issuer scripts 1 and 2 are joined in that order, and either one may
                            // be missing.
                            String to_second = emvMap.get(BaseEmvTag.IssuerScript1.getTagNumber());
                            if (to_second != null) {
                                issuerScripts = issuerScripts + to_second;
                            }
                            to_second = emvMap.get(BaseEmvTag.IssuerScript2.getTagNumber());
                            if (to_second != null) {
                                issuerScripts = issuerScripts + to_second;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    SpireControllerPrototype prototype = (SpireControllerPrototype) Config.controller.controllerPrototype;
                    // Only a chip card is sent the approved online result with the issuer data;
                    // swiped and contactless cards get no call in this branch.
                    if (prototype.getInteractionType() == CardInteractionType.ICC) {
                        GoOnlineData goOnlineData = new GoOnlineData.Builder()
                                .goOnlineResult(SpireIccGoOnlineResult.AUTHORIZATION_SUCCESS)
                                .issuerResponse(SpireIccIssuerResponse.APPROVED)
                                .issuerAuthorizationResponseCode(authResponseCode)
                                .issuerAuthenticationData(issuerAuthData)
                                .issuerScript(issuerScripts)
                                .build();
                        prototype.sendOnlineResult(goOnlineData);
                    }
                }
            }
            // Merchant details from the response are saved before the map is built; see
            // addDataInPrefs.
            addDataInPrefs(cv, prefEditor);
            // The AppId from the previous map is carried into the new map. A non-empty AppId in
            // the response replaces it further down.
            String appid = null;
            if (Return.map != null) {
                appid = Return.map.get("AppId");
            }
            Return.map = new HashMap<String, String>();
            Return.map.put("AppId", appid);
            Return.map.put("cardNumber", transaction.getCardnumber());
            // Month and year are fixed at "00"; the real expiry goes under "ExpDate".
            Return.map.put("month", "00");
            Return.map.put("year", "00");
            Return.map.put("summ", transaction.getAmount());
            Return.map.put("owner", owner);
            Return.map.put("operation", "2");
            Return.map.put("ResultCode", cv.getAsString("ResultCode"));
            Return.map.put("ResultStr", cv.getAsString("ResultStr"));
            String authCode = cv.getAsString("AuthCode");
            // AuthCode is added only when it is non-empty, and the same test decides whether the
            // code is added to the message text.
            if (authCode != null && authCode.length() > 0) {
                Return.map.put("AuthCode", cv.getAsString("AuthCode"));
            }
            Return.map.put("origTrNum", transaction.getTransNum());
            Return.map.put("origOperDay", transaction.getOperDayNum());
            Return.map.put("TransServerTime", cv.getAsString("TransServerTime"));
            Return.map.put("TransGeoLocation", cv.getAsString("TransGeoLocation"));
            Return.map.put("CardNumber", transaction.getCardnumber());
            Return.map.put("ExpDate", expDate);
            Return.map.put("KSN", ksn);
            Return.map.put("Data", trackData);
            Return.map.put("TrackLen", trackLen);
            // Optional response fields are added only when present, so the screens reading the map
            // must handle their absence.
            if (cv.getAsString("TerminalName") != null) {
                Return.map.put("TerminalName", cv.getAsString("TerminalName"));
            }
            if (cv.getAsString("TerminalID") != null) {
                Return.map.put("TerminalID", cv.getAsString("TerminalID"));
            }
            if (cv.getAsString("TypeCard") != null) {
                Return.map.put("TypeCard", cv.getAsString("TypeCard"));
            }
            String hostResultCode = cv.getAsString("HostResultCode");
            if (hostResultCode != null) {
                Return.map.put("HostResultCode", hostResultCode);
            }
            String rrn = cv.getAsString("RRN");
            if (rrn != null) {
                Return.map.put("RRN", rrn);
            }
            String appId = cv.getAsString("AppId");
            if (appId != null && appId.length() > 0) {
                Return.map.put("AppId", appId);
            }
            String appLabel = cv.getAsString("AppLabel");
            if (appLabel != null && appLabel.length() > 0) {
                Return.map.put("AppLabel", appLabel);
            }
            // The UI work runs through handler because this callback may come from the request
            // thread.
            handler.post(new Runnable() {

                public void run() {
                    ((Return) context).btnNext.setEnabled(false);
                    // The success text depends on Config.showSign; it is shown only in the last
                    // branch below.
                    String e = null;
                    if (Config.showSign) {
                        e = context.getString(R.string.return_success);
                    } else {
                        e = context.getString(R.string.return_success_m);
                    }
                    if (authCode != null && authCode.length() > 0) {
                        e = e + "\n" + context.getString(R.string.cheque_auth_code) + " " + cv.getAsString("AuthCode");
                    }

                    context.getPackageName();
                    // Card returns go straight to Sign. Cash returns with print flag 1 go straight
                    // to Result. Cash returns with print flag 0 show a dialog and then resultCash.
                    // Any other case shows the success dialog and then showSign.
                    if (!cash) {
                        Intent intent = new Intent(context,
                                BaseAppUtils.getExtendedClass(Sign.class));
                        intent.putExtra("com.renmelio.acquiring.activity.Sign.map", Return.map);
                        intent.putExtra("com.renmelio.acquiring.activity.Sign.workFlow", "reverse");
                        context.startActivityForResult(intent, 1);
                    } else if (cash && transaction.getPrint() == 1) {
                        Intent intent = new Intent(context,
                                BaseAppUtils.getExtendedClass(com.renmelio.acquiring.activity.Result.class));
                        intent.putExtra("com.renmelio.acquiring.activity.Reader.type", 5);
                        intent.putExtra("com.renmelio.acquiring.activity.Mannual.summAmmount", transaction.getAmount());
                        context.startActivityForResult(intent,
                                1);
                    } else if (cash && transaction.getPrint() == 0) {
                        String cashResultString = context.getString(R.string.return_success_cash);
                        showBasicError(context, cashResultString, resultCash, context.getString(R.string.continiue));
                    } else {
                        showBasicError(context, e, showSign, context.getString(R.string.continiue));
                    }
                }
            });
        } else {
            // On a decline, a Spire reader ends the card interaction: a swiped card as declined, a
            // chip card with a declined online result, and a contactless card with
            // ABORT_OPERATION.
            if (!cash) {
                if (Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
                    SpireControllerPrototype prototype = (SpireControllerPrototype) Config.controller.controllerPrototype;
                    if (prototype.getInteractionType() == CardInteractionType.SWIPED) {
                        prototype.completeSwipedTransaction(SpireSwipedTransactionResult.DECLINED);
                    } else if (prototype.getInteractionType() == CardInteractionType.ICC) {
                        GoOnlineData goOnlineData = new GoOnlineData.Builder()
                                .goOnlineResult(SpireIccGoOnlineResult.AUTHORIZATION_SUCCESS)
                                .issuerResponse(SpireIccIssuerResponse.DECLINED)
                                .issuerAuthorizationResponseCode("12")
                                .build();
                        prototype.sendOnlineResult(goOnlineData);
                    } else if (prototype.getInteractionType() == CardInteractionType.CONTACTLESS) {
                        prototype.completeTransaction(new CompleteTransactionData(2)
                                .setResponseValue(SpireResponseValue.ABORT_OPERATION));
                    }
                }
            }
            // The declined return is removed from the local history.
            if (AcquiringApplication.app != null) {
                DatabaseManager.getInstance(AcquiringApplication.app).openDatabase();
                DatabaseManager.getInstance(AcquiringApplication.app).deleteTransaction(trn);
                DatabaseManager.getInstance(AcquiringApplication.app).closeDatabase();
            }
            handler.post(new Runnable() {

                public void run() {
                    // The dialog shows the result code, the result text and the host error text
                    // from CreateMessage. Closing it finishes Return with result 103.
                    String title = context.getString(R.string.error_code) + cv.getAsString("ResultCode")
                            + context.getString(R.string.error_message) + cv.getAsString("ResultStr") + CreateMessage.getHostError(cv, context);
                    showBasicError(context, title, new Runnable() {

                        public void run() {
                            context.setResult(103);
                            context.finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Copies the five merchant fields that are present in the response into the preferences. An
     * absent field leaves the stored value as it was, and commit writes synchronously.
     */
    private void addDataInPrefs(ContentValues cv, SharedPreferences.Editor prefEditor) {
        String firmName = cv.getAsString("MerchantJName");
        if (firmName != null) {
            prefEditor.putString("MerchantJName", firmName);
        }
        String shopName = cv.getAsString("MerchantName");
        if (shopName != null) {
            prefEditor.putString("MerchantName", shopName);
        }
        String address = cv.getAsString("MerchantAddress");
        if (address != null) {
            prefEditor.putString("MerchantAddress", address);
        }
        String shopPhone = cv.getAsString("MerchantPhone");
        if (shopPhone != null) {
            prefEditor.putString("MerchantPhone", shopPhone);
        }
        String shopSite = cv.getAsString("MerchantWeb");
        if (shopSite != null) {
            prefEditor.putString("MerchantWeb", shopSite);
        }
        prefEditor.commit();
    }
}
