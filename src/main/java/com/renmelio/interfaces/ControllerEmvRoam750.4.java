package com.renmelio.interfaces;

import android.app.Activity;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.ActivateReader;
import com.renmelio.acquiring.activity.GetReader;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.activity.RegisterReader;
import com.renmelio.acquiring.activity.Return;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.enums.TypeTransaction;
import com.renmelio.acquiring.enums.CardInteractionType;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.interfaces.roam.BuilderParameter;
import com.renmelio.interfaces.roam.StateGenAc2;
import com.renmelio.interfaces.util.ReplacementTerminalCapabilities;
import com.renmelio.log.error.ErrorLogHandler;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.parse.ksn.ParseKsnRoam750;
import com.renmelio.util.Util;
import com.renmelio.util.contactless.DeclineAnalyzer;
import com.renmelio.util.contactless.TypeCardAccess;
import com.renmelio.util.contactless.UtilContactLess;
import com.renmelio.util.pan.NumberCardBin;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.constants.CardType;
import com.roam.roamreaderunifiedapi.constants.Command;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import ru.fenvavo.utils.emv.taglib.utils.StringUtils;
import ru.fenvavo.utils.emv.taglib.utils.TagUtils;

public class ControllerEmvRoam750 extends ControllerPrototype {

    private BuilderParameter builderParameter;
    Set<ApplicationIdentifier> contactlessAIDSet;

    /**
     * This flag is static, so it is shared by every controller instance.
     */
    public static boolean isChipCard = true;          // признак наличия чипа
    public DeviceResponseHandler mRP350xReaderResponseHandler = null;
    private Activity               context;
    private String               ksn   = null;     // массив синхрапосылки, закодированный в ASCII
    private String               encTrack = null;// массив данных с треков, закодированный в ASCII
    private TypeTransaction       typeTransaction;
    private String                rawDOL      = null;

    private String            tlv = null;
    private String            step = "";
    private HashMap<String, String>  trInfo = new HashMap<String, String>();
    private HashMap<String, String> mapDataContactless = new HashMap<String, String>();

    /**
     * The top of transStack is the next reader command to execute.
     */
    private Stack<Command> transStack = new Stack<>();
    private EnumMap<Parameter, Object> completeData = null;
    private boolean           isAlive = true;

    private ErrorLogHandler errorLogApplicationIdHandler;

    private String cardHolderName;



    @SuppressWarnings("unchecked")
    private void readCardDataWithReader(Map<Parameter, Object> responseData, StringBuilder respText) {
        // This is cleared so a previous card's holder name does not carry into this read.
        cardHolderName = null;
        // The map returned here replaces the caller's map for everything below.
        responseData = builderParameter.addParameters(responseData);

        amountBase = (String) responseData.get(Parameter.AmountAuthorizedNumeric);
        String tlvTerminalCapabilities = new ReplacementTerminalCapabilities().replace(contactlessAIDSet,
                responseData.get(Parameter.ApplicationIdentifier),
                responseData.get(Parameter.CardType),
                amountBase,
                responseData.get(Parameter.TerminalCapabilities),
                responseData.get(Parameter.PAN),
                typeTransaction);
        // The reader's TerminalCapabilities value is replaced only when a replacement is returned.
        if (tlvTerminalCapabilities != null) {
            responseData.put(Parameter.TerminalCapabilities, tlvTerminalCapabilities);
        }
        setPinEntered(false);
        // This call must run before the ksn, encTrack and tlv checks below. It resets ksn,
        // encTrack and rawDOL, then refills them and appends to tlv from this response.
        respText.append(getResponseMap(responseData));
        dataEmvStartTransaction = responseData;
        addText(context.getString(R.string.data_handling));
        // amountBase must be plain decimal digits, or parseInt throws NumberFormatException. A
        // null amount leaves amountWithPoint null.
        amountWithPoint =  amountBase != null ? Integer.parseInt(amountBase) : null;
        rawKsn = false;
        t9f5a = null;
        // The previous value is cleared first, so a response without this parameter leaves t9f5a
        // null.
        t9f5a = (String) responseData.get(Parameter.getEnum(40794L));
        isChipCard = true;
        // CardType must be present in the response, otherwise toString throws
        // NullPointerException.
        cardType = responseData.get(Parameter.CardType).toString();
        if (responseData.get(Parameter.CardType) == CardType.MagneticStripe || responseData.get(Parameter.CardType) == CardType.ContactlessEMV) {
            if (responseData.get(Parameter.CardType) == CardType.MagneticStripe) {
                setInteractionType(CardInteractionType.SWIPED);
                Config.showSign = true;
                Config.ContactLess = false;
            } else if (responseData.get(Parameter.CardType) == CardType.ContactlessEMV) {
                setInteractionType(CardInteractionType.CONTACTLESS);
                Config.showSign = isShowSignContactlessEmv(responseData.get(Parameter.ContactlessInformationOut));
                completeData = new EnumMap<>(Parameter.class);
                completeData.put(Parameter.Command, Command.EMVCompleteTransaction);
                completeData.put(Parameter.ResultofOnlineProcess, "01");
                completeData.put(Parameter.AuthorizationResponseCode, "3030");
                completeData.put(Parameter.AuthorizationCode, "010203040506");
                completeData.put(Parameter.IssuerScript1, "860F8C1600000A8E081122334455667788");
                completeData.put(Parameter.AuthorizationResponseCodeList, "59315A3159325A3259335A333030303530313034");

                // Stack.peek throws EmptyStackException on an empty stack, so
                // EMVCompleteTransaction must already be on transStack here. Every command above
                // it is discarded, so the contactless flow jumps straight to completion.
                while (transStack.peek() != Command.EMVCompleteTransaction)
                {
                    transStack.pop();
                }
            } else if (responseData.get(Parameter.CardType) == CardType.ContactEMV) {
                setInteractionType(CardInteractionType.ICC);
                Config.showSign = false;
            }
            // Both swiped and contactless reads end with isChipCard false.
            isChipCard = false;
            if(context instanceof Reader)
            {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((Reader)context).onDeviceDisconnected();
                        }
                    });
            }
            //если транзакция-Бесконтактная
            String cryptogram = responseData.get(Parameter.CryptogramInformationData) != null ? (String) responseData.get(Parameter.CryptogramInformationData) : null;

            // A declined contactless payment stops here, before any request is built or any other
            // command is sent.
            if (getInteractionType() == CardInteractionType.CONTACTLESS
                    && typeTransaction == TypeTransaction.PAYMENT)
            {
                if(DeclineAnalyzer.declineContactLessTransaction(cryptogram)){
                    dialogError(context.getString(R.string.transaction_decline));
                    return;
                }
            }
            //проверка данных на случай пустых координат (невозможно прочитать чип)
            if(((ksn == null) || (encTrack == null)) && (getInteractionType() != CardInteractionType.CONTACTLESS))
            {
                InternetReader.showBasicError(context, context.getString(R.string.emv_error_data), new Runnable() {
                    @Override
                    public void run() {
                        context.setResult(105);
                        context.finish();
                    }
                });
            }
            else
            {
                // This value chooses between track data, TLV or a refusal through getTypeSteps.
                String tc = (String)responseData.get(Parameter.ContactlessInformationOut);
                if (context instanceof Reader) {

                    HashMap<String, String> request = new HashMap<>();
                    String data_id = null;
                    boolean ct_access_allow = true;
                    if (getInteractionType() == CardInteractionType.SWIPED || (UtilContactLess.getTypeSteps(tlv, encTrack, tc) == TypeCardAccess.TRACK_DATA)) {
                        data_id = "Data";
                        request.put(data_id, encTrack);
                        request.put("TrackLen", Integer.toString(encTrack.length()));
                        // A track of 20 hex chars or fewer is treated as an unreadable card. The
                        // request built above is never sent.
                        if (encTrack.length() <= 20) {
                            showDialogErrorReadCard(context.getString(R.string.chip_access_error));
                            return;
                        }
                    } else if (UtilContactLess.getTypeSteps(tlv, encTrack, tc) == TypeCardAccess.TLV) {
                        data_id = "tlv";
                        request.put(data_id, tlv);
                        request.put("TrackLen", null);
                    } else if (UtilContactLess.getTypeSteps(tlv, encTrack, tc) == TypeCardAccess.NOT_ALLOWED) {
                        ct_access_allow = false;
                    }
                    request.put("PinBlock", pinBlock);
                    request.put("KSN", ksn);
                    // Both error handlers must be set before this point. Their texts are joined
                    // into one field.
                    request.put("ReaderError", errorLogHandler.getAllError() + errorLogApplicationIdHandler.getAllError());
                    addText(context.getString(R.string.get_params));
                    mapDataContactless = request;
                    // Contact or swipe data goes to the server parser. Contactless data continues
                    // on the reader with the command now on top of transStack.
                    if (getInteractionType() != CardInteractionType.CONTACTLESS) //последовательность для контакта
                    {
                        ((Reader) context).sendParserRequest(request);
                    } else if (ct_access_allow) //последовательность для бесконтакт
                    {
                        mapDataContactless.put("NFC_CVMR", tc);
                        executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
                    } else
                        createDialogAccessNotAllowed();
                } else if (context instanceof GetReader || context instanceof RegisterReader || context instanceof ActivateReader) {
                    //записываем полученный ksn и фоновое считывание для первого устройства
                    if (context instanceof RegisterReader) {
                        ((RegisterReader) context).putKsn(ksn, ksn, null);
                    } else if (context instanceof GetReader) {
                        ((GetReader) context).putKsn(ksn, ksn, null);
                    } else if (context instanceof ActivateReader) {
                        HashMap<String, String> paramsData = new HashMap<String, String>();
                        paramsData.put("KSN", ksn);
                        paramsData.put("Data",encTrack);
                        paramsData.put("EXD", "");
                        ((ActivateReader) context).sendSetRequest(paramsData);
                    }
                } else if (context instanceof Return) {
                    String pan = (String) responseData.get(Parameter.Last4PANDigits);
                    Return ret = (Return) context;
                    boolean ok = true;
                    String error = null;
                    // Return.savedTransaction must be set before a Return screen reaches this
                    // point.
                    String savedPan = Return.savedTransaction.getCardnumber();
                    if (savedPan != null && pan != null) {
                        try {
                            // A mismatch in the last four digits blocks the return. If the
                            // comparison throws, for example on a value shorter than four chars,
                            // ok stays true.
                            if (!savedPan.subSequence(savedPan.length() - 4, savedPan.length()).equals(pan.subSequence(pan.length() - 4, pan.length()))) {
                                ok = false;
                                error = context.getString(R.string.error_pan_numer);
                            }
                        } catch (Exception e) {

                        }
                    }
                    if(ok){

                        if (getInteractionType() == CardInteractionType.SWIPED ||
                                (UtilContactLess.getTypeSteps(tlv, encTrack, tc) == TypeCardAccess.TRACK_DATA)) {
                            parserHandlerInit(false);
                        }
                        else if (UtilContactLess.getTypeSteps(tlv, encTrack, tc) == TypeCardAccess.TLV) {
                            parserHandlerInit(true);
                        } else if (UtilContactLess.getTypeSteps(tlv, encTrack, tc) == TypeCardAccess.NOT_ALLOWED) {
                            createDialogAccessNotAllowed();
                        }
                    }
                    else{
                        if (error == null) {
                            error = context.getString(R.string.error_code);
                        }
                        final String errorFinal = error;
                        InternetReader.showBasicError(context, errorFinal, new Runnable() {
                            @Override
                            public void run() {
                                context.setResult(105);
                                context.finish();
                            }
                        });
                    }
                // pan is null, not "", when the digits are absent, so the stop command is still
                // sent in that case.
                if(!"".equals(pan) && getInteractionType() != CardInteractionType.CONTACTLESS) {
                    executeCommand(Command.EMVTransactionStop, mRP350xReaderResponseHandler);

                }
                }
                //ожидаем команды от сервера
                if(getInteractionType() != CardInteractionType.CONTACTLESS) {
                    // Contact and swipe flows stop here and wait for the server's reply.
                    // Contactless flows continue on the reader.
                    isAlive = false;
                }
            }
        }
        else {
            Config.showSign = false;
            setInteractionType(CardInteractionType.ICC);
            HashMap<String, String> request = new HashMap<>();
            String error = errorEmvTransactionData();
            boolean ok = error == null;
            if (context instanceof Return) {
                Return ret = (Return) context;
                String cardnumber = Return.savedTransaction.getCardnumber();
                // savedPan is the masked PAN captured in getResponseMap. If the comparison throws,
                // ok keeps the result of errorEmvTransactionData.
                if (cardnumber != null && savedPan != null) {
                    try {
                        if (cardnumber.subSequence(cardnumber.length() - 4, cardnumber.length()).equals(savedPan.subSequence(savedPan.length() - 4, savedPan.length()))) {
                            ok = true;
                        } else {
                            try {
                                error = context.getString(R.string.error_pan_numer);
                            } catch (Exception e) {
                            }
                            ok = false;
                        }
                    } catch (Exception e) {
                    }
                }
            }
            if (ok) {
                // The current top command is replaced by RawCommand, and rawKsn marks that the
                // next response is the raw one. transStack must not be empty here.
                if (Reader.type == 0 || (Reader.type == 2 && context instanceof Return)) {
                    // сначала запрашиваем сырые данные у ридера
                    rawKsn = true;
                    transStack.pop();
                    transStack.push(Command.RawCommand);
                    executeCommand(transStack.peek(), mRP350xReaderResponseHandler);
                } else if (Reader.type == 2 && context instanceof Reader) {
                    request.put("tlv", tlv);
                    request.put("TrackLen", null);
                    request.put("KSN", ksn);
                    request.put("ReaderError", errorLogHandler.getAllError() + errorLogApplicationIdHandler.getAllError());
                    ((Reader) context).sendParserRequest(request);
                } else {
                    executePaymentrequest(request);
                }
            } else {
                dialogError(error);
            }
        }
    }

    private String pinBlock = null;
    private String appId = null;
    private String appLabel = null;
    private String panCut = "0172";
    private String savedPan = null;
    private String statusTag1 = null;
    private String statusTag2 = null;
    private String currencyOut = null;
    private String t9f5a = null;
    private String transactionPersonalIdentificationNumberDataValue = null;
    private String cardholderVerificationMethodResultValue = null;
    private String tvrValue = null;
    private boolean isVisaCard = true;
    private String pinDataValue = null;
    private ErrorLogHandler errorLogHandler ;
    private boolean rawKsn = false;
    private String amountBase = "";
    private Map<Parameter, Object> dataEmvStartTransaction = null;
    private Integer amountWithPoint = null;
    private String cardType = null;
    private StateGenAc2 isGenAc2 = StateGenAc2.UNKNOWN;

    {
        errorLogHandler = new ErrorLogHandler();
    }

    /**
     * This returns one "name:value" line per parameter. As side effects it fills the KSN, track,
     * PAN and label fields and trInfo, and appends this response's records to tlv.
     */
    public String getResponseMap(Map<Parameter, Object> rd) {
        StringBuilder txt = new StringBuilder();
        ksn = null;
        encTrack = null;
        rawDOL = null;
        StringBuilder stringBuilder = new StringBuilder();
        String ksn_name ="C0";
        String encTrack_name ="C1";
        String rawDOL_name ="CA";
        StringBuilder emv_tlv = new StringBuilder();
        for (Map.Entry<Parameter, Object> entry : rd.entrySet()) {
            String param = null;
            String titl = null;
            Parameter enumParam = null;
            try{
                enumParam = entry.getKey();
                CustomLog.d("emv", "Param = "+enumParam);
                titl = entry.getKey().toString();
                CustomLog.d("emv", "Key = "+titl);
                param = entry.getValue().toString();
            }
            catch (Exception e){
            }
            if (titl != null && param != null) {
                if (titl.equals("KSN")) {
                    ksn = param.trim();
                    if (trInfo != null)
                        trInfo.put("KSN", ksn);
                } else if (titl.equals("EncryptedTrack")) {
                    encTrack = param.trim();
                } else if (titl.equals("rawDOL")) {
                    rawDOL = param.trim();
                } else if (titl.equals("InterfaceDeviceSerialNumber")) {
                    param = ParseKsnRoam750.asciiToHex((param.trim()));
                }
            }
            txt.append(titl + ":" + param + "\n");

            String tag = "";
            // This is a substring test on one joined string, so any title contained in it is
            // excluded from emv_tlv. The KSN and track are excluded here because they are written
            // above under step-specific tags.
            if ("ResponseCode|ErrorCode|ResponseType|EncryptedTrack|Command|CardType|KSN|EMVTLVData".indexOf(titl) < 0 && !"".equals(param) && enumParam != null) {
                tag = enumParam.getTagString();
                // A parameter whose tag is "00" is left out of emv_tlv and trInfo.
                if (("00").equals(tag)) continue;
                int len = 0;
                String strLen = null;
                try {
                    // The value is taken as hex, with two chars per byte. For example, 12 chars
                    // gives 6, then "6", then "06". A three-digit hex length is also padded to
                    // four digits.
                    len = param.length() / 2;
                    strLen = Integer.toHexString(len);
                    if (strLen.length() == 1 || strLen.length() == 3) strLen = "0" + strLen;
                } catch (Exception e) {
                    strLen = null;
                }
                // Last4PANDigits and OnlinePINBlock are kept in fields only and are never added to
                // emv_tlv.
                if ("Last4PANDigits".equals(titl)) {
                    panCut = param.trim();
                } else if ("TransactionCurrencyCode".equals(titl)) {
                    currencyOut = param.trim();
                    emv_tlv.append(tag);
                    emv_tlv.append(strLen);
                    emv_tlv.append(currencyOut);
                } else if ("OnlinePINBlock".equals(titl)) {
                    pinBlock = param.trim();
                    pinDataValue = pinBlock;
                    if(pinBlock != null){
                        setPinEntered(true);
                    }
                }else if("CVMOUTresult".equals(titl)){
                    cardholderVerificationMethodResultValue = param.trim();
                    emv_tlv.append(tag);
                    emv_tlv.append(strLen);
                    emv_tlv.append(param);
                }else if("TerminalVerificationResults".equals(titl)){
                   tvrValue = param.trim();
                    emv_tlv.append(tag);
                    emv_tlv.append(strLen);
                    emv_tlv.append(param);

                }else if ("ApplicationIdentifier".equals(titl)) {
                    appId = param.trim();

                    // For an appId longer than 5 chars, only the char at index length-5 is tested.
                    // For "A0000000031010" that char is '3', so isVisaCard stays true. Any other
                    // char clears it, and nothing sets it back to true.
                    if(appId.length() > 5){
                        if(!appId.substring(appId.length() - 5, appId.length() - 4).equals("3")){
                            isVisaCard = false;
                        }
                    }

                    emv_tlv.append(tag);
                    emv_tlv.append(strLen);
                    emv_tlv.append(appId);
                } else if ("ApplicationLabel".equals(titl)) {
                    appLabel = param.trim();
                    byte[] appLBinary = null;
                    if (appLabel != null) {
                        // getBytes uses the platform default charset. The length is recomputed
                        // from the byte count. For example, "ABC" gives "414243" with length "03".
                        appLBinary = appLabel.getBytes();
                    }
                    String strAppL = null;
                    if (appLBinary != null) {
                        strAppL = StringUtils.toHexString(appLBinary);
                    }
                    if (strAppL != null) {
                        strLen = Integer.toHexString(strAppL.length() / 2);
                        if (strLen.length() % 2 != 0) strLen = "0" + strLen;
                        emv_tlv.append(tag);
                        emv_tlv.append(strLen);
                        emv_tlv.append(strAppL);
                    }
                } else if ("PAN".equals(titl)) {
                    savedPan = Util.getCardMask(param, true);
                    emv_tlv.append(tag);
                    emv_tlv.append(strLen);
                    emv_tlv.append(param);
                } else
                if (tag != null && strLen != null && param != null && !titl.equals("CardHolderName")) {
                    // The cryptogram and terminal decision are captured only during their matching
                    // step, so a later step does not overwrite them.
                    if ("EMVTransactionData".equals(step) && "CryptogramInformationData".equals(titl)) {
                        statusTag1 = param.trim();
                    } else if ("EMVCompleteTransaction".equals(step) && "TerminalDecisionafterGenerateAC".equals(titl)) {
                        statusTag2 = param.trim();
                    }


                    if ("TransactionPersonalIdentificationNumberData".equals(titl)) {
                        CustomLog.d("emv", ">>>>>>>>>>>>>>> TransactionPersonalIdentificationNumberData");
                        // The value is cleared but is still appended to emv_tlv below like any
                        // other tag.
                        transactionPersonalIdentificationNumberDataValue = null;
                    }
                    if ("PANSequenceNumber".equals(titl)) {
                        CustomLog.d("emv", ">>>>>>>>>>>>>>> PANSequenceNumber = "+param);
                    }


                    emv_tlv.append(tag);
                    emv_tlv.append(strLen);
                    emv_tlv.append(param);
                }
                else if (tag != null && strLen != null && param != null && titl.equals("CardHolderName")) {
                    // cardHolderName keeps the untrimmed value. The TLV record and trInfo get the
                    // trimmed one, with the record written as US-ASCII bytes.
                    cardHolderName = param;
                    try {
                        param = param.trim();
                        byte[] paramName = param.getBytes("US-ASCII");
                        strLen = Integer.toHexString(paramName.length);
                        if (strLen.length() == 1 || strLen.length() == 3) strLen = "0" + strLen;
                        emv_tlv.append(tag);
                        emv_tlv.append(strLen);
                        emv_tlv.append(StringUtils.bytesToHex(paramName));
                    } catch (Exception e) {
                    }
                }
                if ("PAN".equals(titl)) {
                    param = param.trim();
                    if (param != null) {
                        int iLast = param.length();
                        boolean ok = true;
                        // Trailing chars that are not digits or '*' are stripped before the BIN
                        // check. For example, "220012******1234F" becomes "220012******1234".
                        while (iLast > 0 && ok) {
                            if ("0123456789*".indexOf(param.charAt(iLast - 1)) < 0) {
                                iLast--;
                            } else {
                                ok = false;
                            }
                        }
                        String pref = param.substring(0, iLast);
                        boolean isMir = NumberCardBin.isCardMir(pref);
                        if (isMir) {
                            trInfo.put("CardNumber", pref);
                        } else {
                            String pan = param;
                            // A PAN padded with a trailing 'f' is masked before it is stored.
                            if(pan.toLowerCase().endsWith("f")){
                                pan = Util.getCardMask(pan, true);
                            }
                            trInfo.put("CardNumber", pan);
                        }
                    }
                } else if ("CardHolderName".equals(titl)) {
                    trInfo.put("Owner", param.trim());
                } else if ("ApplicationExpirationDate".equals(titl.trim())) {
                    String date = "";
                    try {
                        // The first four chars are split two and two. For example, "991231" gives
                        // "99/12". A value shorter than four chars leaves ExpDate as "".
                        date = param.substring(0, 4);
                        date = date.substring(0, 2) + "/" + date.substring(2, 4);
                    } catch (Exception e) {
                    }
                    trInfo.put("ExpDate", date);
                }
            }
        }
        //проверка данных на случай пустых координат (невозможно прочитать чип)
        if((ksn != null) && (encTrack != null))
        {
            // Each step writes the same three values under its own tag names, so records from
            // different steps do not overwrite each other in tlv. A step not listed keeps the
            // C0/C1/CA defaults.
            if(step.equals("EMVStartTransaction") || step.equals("EMVFinalApplicationSelection"))
            {
                ksn_name = "C0";
                encTrack_name = "C1";
                rawDOL_name = "CA";
            }
            else if(step.equals("EMVTransactionData"))
            {
                ksn_name = "C4";
                encTrack_name = "C5";
                rawDOL_name = "CC";
            }
            else if(step.equals("EMVCompleteTransaction"))
            {
                ksn_name = "C2";
                encTrack_name = "C3";
                rawDOL_name = "CB";
            }
            //писать нужно данные для ksn
            if(ksn != null)
            {
                // The length is the byte count in hex, padded to an even number of digits. For
                // example, a 20-char KSN is 10 bytes, giving "0a", and a 600-char track is 300
                // bytes, giving "12c" and then "012c".
                String strLen = Integer.toHexString(ksn.length() / 2);
                if(strLen != null && strLen.length() > 0)
                {
                    if (strLen.length() == 1 || strLen.length() == 3)
                        strLen = "0" + strLen;
                    stringBuilder.append(ksn_name);
                    stringBuilder.append(strLen);
                    stringBuilder.append(ksn);
                }
            }
            //писать нужно данные для трека 1-2
            if(encTrack != null)
            {
                String strLen = Integer.toHexString(encTrack.length() / 2);
                if(strLen != null && strLen.length() > 0)
                {
                    if (strLen.length() == 1 || strLen.length() == 3)
                        strLen = "0" + strLen;
                    stringBuilder.append(encTrack_name);
                    stringBuilder.append(strLen);
                    stringBuilder.append(encTrack);
                }
            }
            //писать нужно данные для rawDOL
            if(rawDOL != null)
            {
                String strLen = Integer.toHexString(rawDOL.length() / 2);
                if(strLen != null && strLen.length() > 0)
                {
                    if (strLen.length() == 1 || strLen.length() == 3)
                        strLen = "0" + strLen;
                    stringBuilder.append(rawDOL_name);
                    stringBuilder.append(strLen);
                    stringBuilder.append(rawDOL);
                }
            }
        }
        if (emv_tlv.toString().length() > 0) {
            stringBuilder.append(emv_tlv.toString());
        }
        if (stringBuilder.length()>0) {
            // tlv accumulates across every response of the transaction. It is never reset in this
            // method.
            if (tlv == null) tlv = "";
            tlv = tlv + stringBuilder;
        }
        {
            try {
                // Parsing and rebuilding normalizes the accumulated records. If this throws, tlv
                // keeps the plain concatenation.
                tlv = TagUtils.buildTLV(TagUtils.parseTags(tlv));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return txt.toString();
    }

    @Override
    public void setGenAC2(HashMap<String, String> data, boolean fail)
    {
        // A failed second generate-AC marks the transaction for reversal. The online result is
        // sent in both cases.
        if(fail)
            isGenAc2 = StateGenAc2.COMPLETE_REVERSAL;//отменяем транзакцию
        else
            isGenAc2 = StateGenAc2.COMPLETE_TRANSACTION;
        sendOnlineResult(data);
    }


}
