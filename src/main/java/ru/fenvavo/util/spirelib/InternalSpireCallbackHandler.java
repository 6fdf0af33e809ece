/*
 * Lists the typed internal callbacks, one for each kind of parsed device response. Among them are
 * file upload results and block acknowledgements, device information, status reports and mode
 * changes. Others cover signature verification, swiped and chip transaction data, EMV tags,
 * completion and termination, plus empty and repeat-last-message results. Unlike
 * ExternalSpireCallbackReceiver, its methods take the library's raw response data objects rather
 * than values prepared for the application. prepareToSendPingRequest shares its name with the
 * SpireCallbackDistributor method that ConnectionThread calls before a ping.
 */
package ru.fenvavo.util.spirelib;

import ru.fenvavo.util.spirelib.data.FileUploadResponseData;
import ru.fenvavo.util.spirelib.data.SignatureVerifiedResponseData;
import ru.fenvavo.util.spirelib.data.TransactionModeInitializationResponseData;
import ru.fenvavo.util.spirelib.data.etc.ControlParsedSpireResponseData;
import ru.fenvavo.util.spirelib.data.etc.DeviceInformationResponseData;
import ru.fenvavo.util.spirelib.data.etc.StandByModeInitializationResponseData;
import ru.fenvavo.util.spirelib.data.etc.StatusReportResponseData;
import ru.fenvavo.util.spirelib.data.etc.TransactionTerminationResponseData;
import ru.fenvavo.util.spirelib.data.icc.BeforeGoOnlineResponseData;
import ru.fenvavo.util.spirelib.data.icc.CompleteTransactionResponseData;
import ru.fenvavo.util.spirelib.data.icc.GetEmvTagsResponseData;
import ru.fenvavo.util.spirelib.data.icc.GetTransactionAndApplicationResponseData;
import ru.fenvavo.util.spirelib.data.swiped.GetSwipedTransactionResponseData;
import ru.fenvavo.util.spirelib.data.swiped.ProcessSwipedCardResponseData;

public interface InternalSpireCallbackHandler {
    /**
     * Takes no argument, while the external onFileUploadAborted receives a
     * SpireFileUploadResponseResult.
     */
    void onFileUploadAborted();

    /**
     * Overloaded with the version below, and the argument's type picks which one runs:
     * GetEmvTagsResponseData here, CompleteTransactionResponseData there.
     */
    void onCompleteTransaction(GetEmvTagsResponseData responseData);

    void onReceiveSuccessBlockUploadMessage();

    void onReceiveEmptyResult();

    void onControlCommandComplete(final ControlParsedSpireResponseData responseData);

    void onReceiveRepeatLastMessageData();

    void onReceiveDeviceInformationData(DeviceInformationResponseData responseData);

    /**
     * Overloaded by argument type, so the same event can be reported from either
     * BeforeGoOnlineResponseData or GetEmvTagsResponseData.
     */
    void onReceiveBeforeGoOnlineData(BeforeGoOnlineResponseData responseData);

    void onReceiveBeforeGoOnlineData(GetEmvTagsResponseData responseData);

    void onCompleteTransaction(CompleteTransactionResponseData responseData);

    void onReceiveEnablingTransactionModeData(TransactionModeInitializationResponseData responseData);

    void init();

    void onReceiveEnablingStandByModeData(StandByModeInitializationResponseData responseData);

    void onReceiveSignatureVerifiedData(SignatureVerifiedResponseData responseData);

    void onReceiveStatusReport(StatusReportResponseData responseData);

    void onReceiveFileUploadData(FileUploadResponseData responseData);

    void onReceiveTerminationData(TransactionTerminationResponseData responseData);

    void prepareToSendPingRequest();

    void onReceiveSwipedTransactionData(GetSwipedTransactionResponseData responseData);

    void onReceiveProcessSwipedCardData(ProcessSwipedCardResponseData responseData);

    void onReceiveTransactionAndApplicationData(GetTransactionAndApplicationResponseData responseData);
}
