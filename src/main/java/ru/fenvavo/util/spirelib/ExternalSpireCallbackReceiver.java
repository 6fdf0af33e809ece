/*
 * Lists the events the library reports to the application that uses it. They cover connection
 * lifecycle, file upload progress, device information, card entry by chip, tap or swipe, and PIN
 * entry. They also cover EMV tag delivery, transaction completion or decline, cancellation,
 * termination and ping results. In the shown code, the completion helpers reach an implementation
 * through SpireController.getSpireCallbackReceiver() and call it from there.
 */
package ru.fenvavo.util.spirelib;

import java.util.Map;

import ru.fenvavo.util.spirelib.data.enums.SpireFileUploadResponseResult;
import ru.fenvavo.util.spirelib.data.etc.DeviceInformationResponseData;
import ru.fenvavo.util.spirelib.data.etc.TransactionTerminationResponseData;
import ru.fenvavo.util.spirelib.data.icc.GetTransactionAndApplicationResponseData;
import ru.fenvavo.util.spirelib.data.icc.enums.SpireCompletionAction;
import ru.fenvavo.util.spirelib.data.swiped.GetSwipedTransactionResponseData;
import ru.fenvavo.utils.emv.taglib.BaseEmvTag;

public interface ExternalSpireCallbackReceiver {

    void onConnected();

    void onDisconnected();

    void onConnectionError();

    void onConnectionProcessAborted();

    void onFileUploadStarted();

    void onFileUploaded();

    void onFileUploadAborted(SpireFileUploadResponseResult responseResult);

    void onFileBlockUploaded(int uploadedFileIndex, int blockCount);

    void onControlCommandComplete();

    void onReceiveDeviceInformation(DeviceInformationResponseData responseData);

    void onReceiveFallbackMark();

    void onChipCardInserted();

    void onAmountConfirmed();

    void onReceivePinEnteredEvent();

    /**
     * An implementation must provide both overloads, which differ only by the extra pinBlockLength
     * argument.
     */
    void onReceiveOnlinePin(String pinBlock, String ksn);

    void onReceiveOnlinePin(String pinBlock, String ksn, String pinBlockLength);

    void onReceivePinEntryByPassedEvent();

    void onCancelOperation();

    void onTransactionTermination(TransactionTerminationResponseData responseData);

    /**
     * Receives the tag map from ContactPaymentSpireTransactionCompletionHelper after its tag
     * request.
     */
    void onReceiveEmvTagsBeforeGoOnline(Map<BaseEmvTag, String> tags);

    void onReceiveEmvTagsAfterCompleteContactlessPayment(Map<BaseEmvTag, String> tags);

    void onReceiveEmvTagsAfterCompleteContactlessRefund(Map<BaseEmvTag, String> tags);

    /**
     * DefaultSpireTransactionCompletionHelper passes the TLV string it builds from the
     * IssuerScriptResults tag.
     */
    void onAdviceRequired(String data);

    /**
     * DefaultSpireTransactionCompletionHelper forwards the completion action here unchanged from
     * the approval response.
     */
    void onCompleteTransaction(SpireCompletionAction completionAction);

    void onReceiveCardTapped();

    void onReceiveTransactionAndApplicationData(GetTransactionAndApplicationResponseData responseData);

    void onReceiveCardSwiped();

    void onReceiveTrackData(GetSwipedTransactionResponseData responseData);

    void onWaitingToCompleteSwipedTransaction();

    void onPingSuccess();

    void onPingError();

    void onDeclineTransaction(SpireCompletionAction completionAction);
}
