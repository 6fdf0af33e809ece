/*
 * Sends the card data read by the terminal to the server as a parser request, then uses the reply
 * to decide how the card reader controller goes on with the payment or refund. The constructor
 * builds the XML body and sends it only when internet access is confirmed. requestFinished handles
 * the reply, onNetworkError retries the same body, and isSessionTimeout sends the user back to
 * login. A successful reply fills the shared map with card fields, applies the server's expiry,
 * chip-only and magnetic-only rules, works out PIN or signature needs, and passes map to whichever
 * controller type Config.controller.controllerPrototype holds. Most failure dialogs end in
 * showReader, which closes the activity with result 105.
 */
package com.renmelio.acquiring.handler;

import android.content.ContentValues;
import android.content.Intent;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.activity.Return;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.core.sync.mode.sign.ManagerTimer;
import com.renmelio.acquiring.enums.CardInteractionType;
import com.renmelio.acquiring.handler.gui.DialogAccessInternet;
import com.renmelio.acquiring.handler.gui.strategy.DialogCloseTransactionStrategy;
import com.renmelio.acquiring.handler.messageManager.CreateMessage;
import com.renmelio.acquiring.runnable.dialog.TransactionDialogCreater;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.interfaces.ControllerEmvRed;
import com.renmelio.interfaces.ControllerEmvRoam2;
import com.renmelio.interfaces.ControllerEmvRoam750;
import com.renmelio.interfaces.ControllerWisePad;
import com.renmelio.interfaces.spire.SpireControllerPrototype;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.CardMethodUtil;
import com.renmelio.util.Util;
import com.renmelio.util.card.management.CVMManagementResult;
import com.renmelio.util.card.management.CVMManagementUtil;
import com.renmelio.util.card.management.PinByPass;
import com.renmelio.util.card.management.SystemCVMRequirement;
import com.renmelio.util.card.management.VerificationMethod;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import ru.fenvavo.util.spirelib.api.dto.GoOnlineData;
import ru.fenvavo.util.spirelib.api.enums.SpireIccGoOnlineResult;
import ru.fenvavo.util.spirelib.api.enums.SpireSwipedTransactionResult;
import ru.fenvavo.util.spirelib.data.enums.SpireResponseValue;

/**
 * context, handler, reconnects, reqbody and flag are used here but not declared in this class;
 * they are inherited from InternetReader.
 */
public class ParserHandler extends InternetReader {

    /**
     * Progress dialog owned by the calling activity. It may be null, so most dismiss calls are
     * wrapped in try/catch and any exception is ignored.
     */
    private CustomProgressDialog pd = null;
    /**
     * The caller's map is reused and filled in place with the reply's card fields (CardNumber,
     * ExpDate, TypeCard, TAC values and more). requestFinished creates an empty one if it is null,
     * and the filled map is what the controllers and Reader.sendData receive.
     */
    private HashMap<String, String> map = null;
    /**
     * Starts true. It becomes false when the PAN is "0000" or shorter than 13 or longer than 19
     * characters, for example a 12-character PAN. When false, chip flows call getForPan0000
     * instead of the normal payment call.
     */
    private boolean status_pan = true;
    /**
     * Raw PAN from the reply, kept so skipResultFalse can pass it to PanReturn during a refund on
     * the Roam750 controller.
     */
    private String cardNumberReturn = "";


    /**
     * Most parameters go straight into XmlManager.parserXml. The caller's i_cardMethod and the
     * cardMethod built by CardMethodUtil from the current controller are both sent.
     */
    public ParserHandler(MasterForm activity, CustomProgressDialog pd, String id,
                         String ArticleNumber, String Descr, String Quantity, String amount, String txn_key,
                         String msgnum, String transnum, HashMap<String, String> map, String i_cardMethod) {
        super(activity);
        this.pd = pd;
        this.map = map;

        // Only activities whose simple class name starts with "Reader" get the status text. A
        // failed cast or a missing view is swallowed, so this update is optional.
        if (((Object) activity).getClass().getSimpleName().startsWith("Reader"))
            try {
                ((Reader) activity).status
                        .setText(activity.getString(R.string.get_params));
            } catch (Exception e) {

            }
        // Clears the controller's close-activity flag before the request starts.
        Config.controller.setCloseActivity(false);

        String FirmwareVer = Util.loadVersionFW(activity);

        CardMethodUtil cardMethodUtil = new CardMethodUtil(Config.controller);
        String cardMethod = cardMethodUtil.createCardMethod();

        // When access is not available, no request is sent and only the progress dialog is
        // dismissed. DialogAccessInternet is given a close-transaction strategy for that case.
        if (DialogAccessInternet.isAccess(activity, new DialogCloseTransactionStrategy())) {
            doAsyncRequest(XmlManager.parserXml(id, ArticleNumber, Descr,
                    Quantity, amount, txn_key, msgnum, transnum, FirmwareVer,
                    i_cardMethod, cardMethod), activity.getServerUrl());
        } else {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    @Override
    public void isSessionTimeout() {
        super.isSessionTimeout();
        try {
            pd.dismiss();
        } catch (Exception e) {
        }
        InternetReader.showBasicError(
                context,
                context.getString(R.string.error_code) + "31"
                        + context.getString(R.string.error_message)
                        + context.getString(R.string.unknown_session), showLogin);
    }

    /**
     * Starts the login activity with entrance=false and request code 1, and sets flag. It then
     * runs showReader, which finishes this activity right away, so login opens as the current
     * screen closes.
     */
    private Runnable showLogin = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(context, BaseAppUtils.getExtendedClass(Login.class));
            intent.putExtra("entrance", false);
            context.startActivityForResult(intent, 1);
            flag = true;
            showReader.run();
        }
    };

    /**
     * Advances the message and transaction numbers so the next request does not reuse them. It
     * then finishes the activity with result code 105 for the caller.
     */
    private Runnable showReader = new Runnable() {
        @Override
        public void run() {
            Login.incMsgNum();
            Login.incTransNum();
            context.setResult(105);
            context.finish();
        }
    };

    @Override
    public void onNetworkError(IOException e) {
        super.onNetworkError(e);
        CustomLog.d("ekv_net", "network error occured");
        if (reconnects < Config.maxReconnect) {
            reconnects++;
            this.doAsyncRequest(reqbody, context.getServerUrl());
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pd != null)
                        pd.setMessage(context
                            .getString(R.string.request_payment)
                            + context.getString(R.string.repeat_message)
                            + reconnects);
                }
            });
        } else {
            // On give-up the message number is advanced at once, before the timeout error appears.
            // showReader advances it again when the error is dismissed.
            Login.incMsgNum();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pd.dismiss();
                    } catch (Exception e) {
                    }

                    // Tells a Spire reader that the transaction cannot continue. A swiped card is
                    // completed as DECLINED, and chip or contactless cards get
                    // UNABLE_TO_GO_ONLINE, so the device does not keep waiting for an online
                    // answer.
                    if (Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
                        SpireControllerPrototype controllerPrototype = (SpireControllerPrototype) Config.controller.controllerPrototype;

                        if (controllerPrototype.getInteractionType() == CardInteractionType.SWIPED) {
                            controllerPrototype.completeSwipedTransaction(SpireSwipedTransactionResult.DECLINED);
                        } else if (controllerPrototype.getInteractionType() == CardInteractionType.ICC || controllerPrototype.getInteractionType() == CardInteractionType.CONTACTLESS) {
                            GoOnlineData data = new GoOnlineData.Builder()
                                    .goOnlineResult(SpireIccGoOnlineResult.UNABLE_TO_GO_ONLINE)
                                    .build();

                            controllerPrototype.sendOnlineResult(data);
                        }
                    }

                    InternetReader.showBasicError(context, context
                            .getString(R.string.timeout_error), showReader);
                    reconnects = 0;
                }
            });

        }
    }

    @Override
    public void requestFinished(String arg0) {
        super.requestFinished(arg0);
        // The dialog is dismissed here only for Reader. Other activities such as Return keep
        // theirs; the Spire refund path dismisses Return's own pd later.
        if (context instanceof Reader) {
            try {
                pd.dismiss();
            } catch (Exception e) {
            }
        }
        reconnects = 0;
        // The reply XML is flattened into ContentValues, and the session is extended by the
        // timeout value the server returns.
        final ContentValues cv = XmlManager.parseXml(arg0, "Parser");
        prolongSession(getSessionTimeout(cv));

        Calendar.getInstance();
        if (map == null)
            map = new HashMap<>();

        // Any exception in this block ends in the deserialization error below. For example, a
        // reply without ResultCode throws on equals.
        try {
            // Set when the reader returned no usable card data
            String line = null;
            // Only "00" counts as success; any other code goes to the error branch at the end.
            if (cv.getAsString("ResultCode").equals("00")) {
                map.put("ResultCode", cv.getAsString("ResultCode"));
                map.put("ResultStr", cv.getAsString("ResultStr"));
                String Owner = cv.getAsString("CardHolderName");
                map.put("Owner", Owner);

                // Each TAC value is copied into map only when Util.getRegularExpressions accepts
                // it; otherwise any value already in map is kept.
                if (Util.getRegularExpressions(cv.getAsString("TACDefault"))) {
                    map.put("TACDefault", cv.getAsString("TACDefault"));
                }
                if (Util.getRegularExpressions(cv.getAsString("TACDenial"))) {
                    map.put("TACDenial", cv.getAsString("TACDenial"));
                }
                if (Util.getRegularExpressions(cv.getAsString("TACOnline"))) {
                    map.put("TACOnline", cv.getAsString("TACOnline"));
                }
                // A missing SyncTimeOut becomes 0. A new ManagerTimer replaces the one in Config
                // on every successful reply.
                final int syncTimeout = cv.getAsInteger("SyncTimeOut") == null ? 0 : cv.getAsInteger("SyncTimeOut");
                Config.managerTimer = new ManagerTimer();
                Config.managerTimer.createParseData(syncTimeout);
                String PAN = cv.getAsString("PAN");
                cardNumberReturn = PAN;

                // A missing PAN, or one shorter than 3 characters, sets line. Processing goes on,
                // but skipResultFalse then shows line as an error instead of routing the card.
                if (PAN == null || PAN.length() < 3) {
                    line = context.getString(R.string.get_reader_data);
                } else {
                    map.put("CardNumber", PAN);
                    // Example: PAN "0000" or any 4-character PAN is stored but clears status_pan.
                    // A 16-character PAN keeps it true.
                    if (PAN.equals("0000") || PAN.length() < 13 || PAN.length() > 19) {
                        status_pan = false;
                    }
                }

                String ExpDate = cv.getAsString("ExpDate");
                // A missing or empty ExpDate also sets line, which has the same effect as a bad
                // PAN.
                if (ExpDate == null || ExpDate.length() < 1) {
                    line = context.getString(R.string.get_reader_data);
                } else {
                    map.put("ExpDate", ExpDate);
                }
                String TypeCard = cv.getAsString("TypeCard");
                if (TypeCard != null) {
                    map.put("TypeCard", cv.getAsString("TypeCard"));
                }

                // cont is 1 only for contactless. Contactless replies skip the MandatoryCHIP, CVM
                // and MandatoryPIN handling below.
                int cont = 0;
                if (Config.controller.getCardInteractionType() == CardInteractionType.CONTACTLESS) {
                    cont = 1;
                }

                // Each controller type supplies its own chip flag; the Roam750 flag is static. For
                // Spire, only ICC counts as chip, so contactless is treated as non-chip here.
                boolean isChipCard = false;

                if (Config.controller.controllerPrototype instanceof ControllerEmvRoam2) {
                    isChipCard = ((ControllerEmvRoam2) Config.controller.controllerPrototype).isChipCard;
                }
                if (Config.controller.controllerPrototype instanceof ControllerEmvRoam750) {
                    isChipCard = ControllerEmvRoam750.isChipCard;
                }
                if (Config.controller.controllerPrototype instanceof ControllerWisePad) {
                    isChipCard = ((ControllerWisePad) Config.controller.controllerPrototype).isChipCard;
                }

                if (Config.controller.controllerPrototype instanceof ControllerEmvRed) {
                    isChipCard = ((ControllerEmvRed) Config.controller.controllerPrototype).isChipCard;
                }

                if (Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
                    isChipCard = Config.controller.getCardInteractionType() == CardInteractionType.ICC;
                }

                // The expiry rule applies only to non-chip cards. If Util.getExpd accepts the
                // local ExpDate, the server's EXPD is overridden to "true". Otherwise, a server
                // "false" on Roam750, Roam2 or Spire shows the repeat dialog and stops.
                if (cv.getAsString("EXPD") != null) {
                    String expd = cv.getAsString("EXPD");

                    if (!isChipCard) {
                        if (expd != null) {
                            String comparer = map.get("ExpDate");
                            if (comparer != null && Util.getExpd(comparer)) {
                                expd = "true";
                            }
                            if (expd.equalsIgnoreCase("false")
                                    && (Config.controller.controllerPrototype instanceof ControllerEmvRoam750
                                    || Config.controller.controllerPrototype instanceof ControllerEmvRoam2
                                    || Config.controller.controllerPrototype instanceof SpireControllerPrototype)) {
                                createDialogRepeat(context
                                        .getString(R.string.extd_error));
                                return;
                            }
                        }
                    }
                }
                // Config.mandatory_chip is reset on every reply so a value from an earlier card
                // does not carry over. It is set again only for non-contactless cards.
                String MandatoryCHIP = null;
                Config.mandatory_chip = null;
                if (cv.getAsString("MandatoryCHIP") != null) {

                    if (cont == 0) {

                        MandatoryCHIP = cv.getAsString("MandatoryCHIP");
                        Config.mandatory_chip = MandatoryCHIP;
                        if (MandatoryCHIP != null
                                && MandatoryCHIP.equalsIgnoreCase("true")) {

                            // When chip is required but the card was not read as chip and chip
                            // fallback is not allowed, Roam750 and Roam2 show the repeat dialog.
                            // Other controllers continue.
                            if (!isChipCard && !Config.emvChipFallback) {
                                if (Config.controller.controllerPrototype instanceof ControllerEmvRoam750
                                        || Config.controller.controllerPrototype instanceof ControllerEmvRoam2
                                        ) {
                                    createDialogRepeat(context
                                            .getString(R.string.mandatory_chip_error));
                                    return;
                                }
                            }
                        }

                    }
                }

                // EMV "false" from the server means chip is not accepted. A chip card on Roam750,
                // Roam2 or Spire then gets the repeat dialog.
                if (cv.getAsString("EMV") != null) {
                    if (cv.getAsString("EMV").equalsIgnoreCase("false")) {
                        if (isChipCard) {
                            if (Config.controller.controllerPrototype instanceof ControllerEmvRoam750
                                    || Config.controller.controllerPrototype instanceof ControllerEmvRoam2
                                    || Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
                                createDialogRepeat(context
                                        .getString(R.string.magnetic_only_error));
                                return;
                            }
                        }
                    }
                }

                // cvmString and mandatoryPin come from the reply, and empty values become null.
                // For EmvRed, or for contactless cards, both stay null.
                String cvmString = null;
                String mandatoryPin = null;

                boolean pin = false;
                if (!(Config.controller.controllerPrototype instanceof ControllerEmvRed)) {
                    if (cv.getAsString("CVM") != null) {
                        if (cont == 0) {
                            cvmString = cv.getAsString("CVM");
                            if ("".equals(cvmString))
                                cvmString = null;
                        }
                    }
                    String pinString = null;
                    if (cv.getAsString("MandatoryPIN") != null) {
                        if (cont == 0) {
                            pinString = cv.getAsString("MandatoryPIN");
                            if ("".equals(pinString))
                                pinString = null;
                        }
                    }

                    // In a refund the CVM is dropped and MandatoryPIN is not taken, so both stay
                    // null and no PIN or signature rule applies.
                    if (context instanceof Return) {
                        cvmString = null;
                    } else {
                        mandatoryPin = pinString;
                    }
                }

                // Non-Spire refunds need the saved PAN to contain the card's last four digits. For
                // example, PAN ending 1234 passes when getSavedPan() holds "1234". A missing PAN
                // or a mismatch shows an error that closes the activity with 105.
                if (!(Config.controller.controllerPrototype instanceof SpireControllerPrototype) && context instanceof Return && (PAN == null || PAN.length() < 4 || !((Return) context).getSavedPan().contains(PAN.substring(PAN.length() - 4)))) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            String string = context.getString(R.string.error_pan_numer);
                            InternetReader.showBasicError(context, string,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            context.setResult(105);
                                            context.finish();
                                        }
                                    }
                            );
                        }
                    });

                    return;
                }

                // Roam750 first gets the transaction date from map. Chip cards then go to the EMV
                // flow, and swiped cards go through the CVM rules.
                if (Config.controller.controllerPrototype instanceof ControllerEmvRoam750) {
                    ((ControllerEmvRoam750) Config.controller.controllerPrototype).setTransactionDate(map);
                    if (ControllerEmvRoam750.isChipCard) {

                        // A chip read disables signature and clears the chip fallback state before
                        // the chip flow starts.
                        Config.showSign = false;
                        Config.emvChipFallback = false;

                        if (!status_pan)
                            ((ControllerEmvRoam750) Config.controller.controllerPrototype).getForPan0000();
                        else
                            ((ControllerEmvRoam750) Config.controller.controllerPrototype).chipTransactionData(map);
                    } else {
                        // Maps server rules to a PIN request for swiped cards. Example:
                        // MandatoryPIN "true" with no CVM asks for PIN at once. CVM "SIGN" sets
                        // showSign and leaves pin false, so skipResultFalse routes the card.
                        if (mandatoryPin != null || cvmString != null) {
                            if (mandatoryPin != null && mandatoryPin.equalsIgnoreCase("true") && cvmString == null) {
                                ((ControllerEmvRoam750) Config.controller.controllerPrototype).getPinForMagnetic(map);
                                pin = true;
                            } else if (cvmString != null) {
                                if (cvmString.equals("PIN")) {
                                    Config.showSign = false;
                                    pin = true;
                                } else if (cvmString.equals("PIN/SIGN")) {
                                    ((ControllerEmvRoam750) Config.controller.controllerPrototype).isPinBypassEnabled = false;
                                    if (mandatoryPin != null && mandatoryPin.equalsIgnoreCase("true"))
                                        pin = true;
                                } else if (cvmString.equals("SIGN")) {
                                    Config.showSign = true;
                                } else if (cvmString.equals("PINBYPASS")) {
                                    if (mandatoryPin != null && mandatoryPin.equalsIgnoreCase("true")) {
                                        ((ControllerEmvRoam750) Config.controller.controllerPrototype).isPinBypassEnabled = true;
                                        ((ControllerEmvRoam750) Config.controller.controllerPrototype).isCvmSet = true;
                                        pin = true;
                                    }
                                } else if (cvmString.equals("PIN/PINBYPASS")) {
                                    Config.showSign = false;
                                    ((ControllerEmvRoam750) Config.controller.controllerPrototype).isPinBypassEnabled = true;
                                    ((ControllerEmvRoam750) Config.controller.controllerPrototype).isCvmSet = true;
                                    pin = true;
                                }


                                // Only one PIN request is made per CVM branch. The
                                // MandatoryPIN-only case above already made its own call and does
                                // not reach this line.
                                if (pin)
                                    ((ControllerEmvRoam750) Config.controller.controllerPrototype).getPinForMagnetic(map);

                            }
                        }

                        // When pin is true, skipResultFalse does nothing and the PIN flow
                        // continues from the controller; otherwise it routes map or shows line.
                        skipResultFalse(pin, line);
                    }

                } else if (Config.controller.controllerPrototype instanceof ControllerEmvRoam2) {
                    // Roam2 chip cards go to the payment request or the PAN-0000 path. Swiped
                    // cards are routed with no PIN.
                    if (((ControllerEmvRoam2) Config.controller.controllerPrototype).isChipCard) {
                        if (!status_pan)
                            ((ControllerEmvRoam2) Config.controller.controllerPrototype).getForPan0000();
                        else
                            ((ControllerEmvRoam2) Config.controller.controllerPrototype).executePaymentrequest(map);
                    } else {
                        skipResultFalse(false, line);
                    }

                } else if (Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
                    // Spire handles CVM only for swiped cards. The controller asks for online PIN
                    // or allows bypass as CVMManagementUtil decides, then the swiped amount is
                    // sent.
                    final SpireControllerPrototype spireController = (SpireControllerPrototype) Config.controller.controllerPrototype;
                    if (spireController.getInteractionType() == CardInteractionType.SWIPED) {
                        // pin is still false at this point, so the second argument is true only
                        // when MandatoryPIN is "true". The requirement is looked up from the CVM
                        // code, which may be null.
                        CVMManagementResult result = new CVMManagementUtil().manage(
                                SystemCVMRequirement.getByCode(cvmString),
                                mandatoryPin == null ? pin : mandatoryPin.equalsIgnoreCase("true") ? true : pin,
                                true
                        );

                        if (result.getVerificationMethod() == VerificationMethod.PIN) {
                            spireController.requestOnlinePin();
                        }

                        if (result.getPinByPass() == PinByPass.ALLOWED) {
                            spireController.allowPinByPass();
                        }

                        spireController.sendSwipedTransactionAmount();
                    }

                    // Spire refunds compare the saved PAN with the exact last four digits. On a
                    // match, chip and contactless cards send the return request at once, while
                    // swiped cards only store map in Return.map.
                    if (context instanceof Return) {
                        if (PAN != null && PAN.length() >= 4 && ((Return) context).getSavedPan().equals(PAN.substring(PAN.length() - 4))) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (spireController.getInteractionType() != CardInteractionType.SWIPED) {
                                        ((Return) context).sendReturnRequest(map);
                                    } else {
                                        Return.map = map;
                                    }
                                }
                            });
                        } else {
                            // A mismatched swiped refund is interrupted quietly. Chip and
                            // contactless mismatches show an error whose dismissal aborts the
                            // online step on the device.
                            if (spireController.getInteractionType() == CardInteractionType.SWIPED) {
                                ((Return) context).interruptRefund();
                                ((Return) context).unblockBackButton();
                            } else {

                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        String string = context.getString(R.string.error_pan_numer);
                                        InternetReader.showBasicError(context, string,
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (spireController.getInteractionType() == CardInteractionType.ICC || spireController.getInteractionType() == CardInteractionType.CONTACTLESS) {
                                                            GoOnlineData data = new GoOnlineData.Builder()
                                                                    .responseValue(SpireResponseValue.ABORT_OPERATION)
                                                                    .goOnlineResult(SpireIccGoOnlineResult.UNABLE_TO_GO_ONLINE)
                                                                    .build();

                                                            spireController.sendOnlineResult(data);
                                                        }

                                                        context.setResult(105);
                                                        // The Return screen stays open with its dialog
                                                        // dismissed and the back button unblocked; other
                                                        // activities are finished.
                                                        if (context instanceof Return) {
                                                            ((Return) context).pd.dismiss();
                                                            ((Return) context).unblockBackButton();
                                                        } else {
                                                            context.finish();
                                                        }
                                                    }
                                                }
                                        );
                                    }
                                });
                            }
                        }
                    } else {
                        ((Reader) context).sendData(map);
                    }
                } else {
                    // EmvRed, WisePad and any other controller types are routed by skipResultFalse
                    // with no PIN pending.
                    skipResultFalse(false, line);
                }

            } else {
                // A non-"00" result first tells a Spire device that the transaction is declined or
                // cannot go online. It then shows the code, the result string and the host error
                // text, and dismissal runs showReader.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
                            SpireControllerPrototype controllerPrototype = (SpireControllerPrototype) Config.controller.controllerPrototype;

                            if (controllerPrototype.getInteractionType() == CardInteractionType.SWIPED) {
                                controllerPrototype.completeSwipedTransaction(SpireSwipedTransactionResult.DECLINED);
                            } else if (controllerPrototype.getInteractionType() == CardInteractionType.ICC || controllerPrototype.getInteractionType() == CardInteractionType.CONTACTLESS) {
                                GoOnlineData data = new GoOnlineData.Builder()
                                        .goOnlineResult(SpireIccGoOnlineResult.UNABLE_TO_GO_ONLINE)
                                        .build();

                                controllerPrototype.sendOnlineResult(data);
                            }
                        }

                        InternetReader.showBasicError(context, context.getString(R.string.error_code)
                                        + cv.getAsString("ResultCode")
                                        + context.getString(R.string.error_message)
                                        + cv.getAsString("ResultStr")
                                        + CreateMessage.getHostError(cv, context)
                                , showReader);
                    }
                });

            }

        } catch (Exception e) {
            // The exception is printed, and the response is shown as unreadable. Dismissing the
            // error runs showReader.
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    InternetReader.showBasicError(context, context.getString(R.string.response_deserialization_error), showReader);
                }
            });
        }

    }

    /**
     * Does nothing when a PIN request is pending. When line is set it shows line as an error.
     * Otherwise the first matching branch decides: EmvRed and WisePad choose by chip flag; Roam750
     * and Roam2 with a bad PAN go to getForPan0000 even during refunds; a Roam750 refund calls
     * PanReturn with the raw PAN; a Roam750 on Reader sends map through the controller; everything
     * else casts context to Reader.
     */
    private void skipResultFalse(boolean pin, String line) {
        if (!pin) {
            if (line == null) {
                // EmvRed refunds use callbackParser. Payments use the EMV request for chip cards
                // and Reader.sendData for swiped cards.
                if (Config.controller.controllerPrototype instanceof ControllerEmvRed) {
                    if (context instanceof Return) {
                        ((ControllerEmvRed) Config.controller.controllerPrototype).callbackParser(map);
                    } else {
                        if (((ControllerEmvRed) Config.controller.controllerPrototype).isChipCard)
                            ((ControllerEmvRed) Config.controller.controllerPrototype).executePaymentrequest(map);
                        else
                            ((Reader) context).sendData(map);
                    }

                } else if (Config.controller.controllerPrototype instanceof ControllerWisePad) {
                    if (((ControllerWisePad) Config.controller.controllerPrototype).isChipCard) {
                        // WisePad chip payments turn off signature before the EMV request.
                        Config.showSign = false;
                        ((ControllerWisePad) Config.controller.controllerPrototype).executePaymentrequest(map);
                    } else
                        ((Reader) context).sendData(map);
                }


                else if (Config.controller.controllerPrototype instanceof ControllerEmvRoam750
                        && !status_pan) {
                    ((ControllerEmvRoam750) Config.controller.controllerPrototype).getForPan0000();
                } else if (Config.controller.controllerPrototype instanceof ControllerEmvRoam2
                        && !status_pan) {
                    ((ControllerEmvRoam2) Config.controller.controllerPrototype).getForPan0000();
                } else if (Config.controller.controllerPrototype instanceof ControllerEmvRoam750
                        && context.getClass().getSimpleName().startsWith("Return")) {
                    ((ControllerEmvRoam750) Config.controller.controllerPrototype).PanReturn(cardNumberReturn);
                } else if (Config.controller.controllerPrototype instanceof ControllerEmvRoam750
                        && context instanceof Reader) {
                    ((ControllerEmvRoam750) Config.controller.controllerPrototype).sendData(map);
                } else
                    ((Reader) context).sendData(map);
            } else
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        // line holds the missing-card-data message set in requestFinished, and
                        // dismissing it runs showReader.
                        InternetReader.showBasicError(context, line, showReader);

                    }

                });
        }
    }


    /**
     * Asks the user to repeat the transaction. Callers return right after, so no routing happens
     * for the current reply.
     */
    private void createDialogRepeat(String title) {
        TransactionDialogCreater.showRepeatTransactionDialog(title, context);
    }
}
