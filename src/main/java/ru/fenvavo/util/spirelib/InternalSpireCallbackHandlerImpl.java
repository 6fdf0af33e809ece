/*
 * Reacts to parsed messages from a Spire payment terminal, turning each one into commands sent
 * back through the controller and into events for the controller's callback receiver. Status
 * reports record how the card was presented and are answered with an accept command. Entering
 * transaction mode starts the transaction, and an approved completion picks one of four completion
 * helpers, which later receives the completion EMV tags. File uploads are cut into fixed-size
 * blocks, sent one per success reply and tracked by a 1-based block counter. A ping flag shared
 * with a watchdog thread decides whether device information answers a ping or a plain request, and
 * init must run before any completion handling because it builds the helpers.
 */
package ru.fenvavo.util.spirelib;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import ru.fenvavo.util.spirelib.api.dto.StartTransactionData;
import ru.fenvavo.util.spirelib.api.enums.SpireTransactionType;
import ru.fenvavo.util.spirelib.command.AcceptCommand;
import ru.fenvavo.util.spirelib.command.TerminationAcceptCommand;
import ru.fenvavo.util.spirelib.command.standby.upload.SendDataBlockCommand;
import ru.fenvavo.util.spirelib.command.standby.upload.SendFirstDataBlockCommand;
import ru.fenvavo.util.spirelib.command.transaction.SignatureVerifiedCommand;
import ru.fenvavo.util.spirelib.command.transaction.StartTransactionCommand;
import ru.fenvavo.util.spirelib.command.transaction.icc.GetEmvTagsBeforeGoOnlineCommand;
import ru.fenvavo.util.spirelib.command.transaction.icc.GetIssuerScriptsResultCommand;
import ru.fenvavo.util.spirelib.data.FileUploadResponseData;
import ru.fenvavo.util.spirelib.data.SignatureVerifiedResponseData;
import ru.fenvavo.util.spirelib.data.TransactionModeInitializationResponseData;
import ru.fenvavo.util.spirelib.data.enums.SpireFileUploadResponseResult;
import ru.fenvavo.util.spirelib.data.enums.SpireReportStatusCode;
import ru.fenvavo.util.spirelib.data.etc.ControlParsedSpireResponseData;
import ru.fenvavo.util.spirelib.data.etc.DeviceInformationResponseData;
import ru.fenvavo.util.spirelib.data.etc.StandByModeInitializationResponseData;
import ru.fenvavo.util.spirelib.data.etc.StatusReportResponseData;
import ru.fenvavo.util.spirelib.data.etc.TransactionTerminationResponseData;
import ru.fenvavo.util.spirelib.data.icc.BeforeGoOnlineResponseData;
import ru.fenvavo.util.spirelib.data.icc.CompleteTransactionResponseData;
import ru.fenvavo.util.spirelib.data.icc.GetEmvTagsResponseData;
import ru.fenvavo.util.spirelib.data.icc.GetTransactionAndApplicationResponseData;
import ru.fenvavo.util.spirelib.data.icc.enums.SpireCompletionAction;
import ru.fenvavo.util.spirelib.data.icc.enums.SpireTransactionResult;
import ru.fenvavo.util.spirelib.data.swiped.GetSwipedTransactionResponseData;
import ru.fenvavo.util.spirelib.data.swiped.ProcessSwipedCardResponseData;
import ru.fenvavo.util.spirelib.data.swiped.enums.SpireICCFallbackMark;
import ru.fenvavo.util.spirelib.enums.SpireCardInteractionType;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.enums.SpireTransactionTerminationReason;
import ru.fenvavo.util.spirelib.logging.SpireLogger;
import ru.fenvavo.util.spirelib.util.ArrayUtils;

import timber.log.Timber;

/**
 * Internal interface implementation to handle callbacks from spire library.
 */
public class InternalSpireCallbackHandlerImpl implements InternalSpireCallbackHandler
{
    /**
     * Upper size of each upload block; the file content is split with this value before the first
     * block goes out.
     */
    private static final int MAX_FILE_BLOCK_SIZE_IN_BYTES = 1024;
    /**
     * Seconds the ping watchdog waits, passed to TimeUnit.SECONDS.sleep, before it declares the
     * ping failed.
     */
    private static final int WAITING_FOR_PING = 20;

    /**
     * Used for every outgoing command, for mode and upload changes, and to reach the callback
     * receiver.
     */
    private final SpireController controller;

    /**
     * 1-based number of the block most recently sent; it is created anew at each
     * READY_TO_RECEIVE_DATA, so it is null until the first upload starts.
     */
    private AtomicInteger currentUploadingBlockNumber;

    /**
     * Helper chosen by the APPROVED branch of onCompleteTransaction and reused when the completion
     * EMV tags arrive; null until the first approval.
     */
    private SpireTransactionCompletionHelper transactionCompletionHelper;
    private SpireTransactionCompletionHelper contactPaymentTransactionCompletionHelper;
    private SpireTransactionCompletionHelper contactlessPaymentTransactionCompletionHelper;
    private SpireTransactionCompletionHelper contactlessRefundTransactionCompletionHelper;
    private SpireTransactionCompletionHelper defaultTransactionCompletionHelper;

    /**
     * Blocks of the file being uploaded, indexed by block number minus one.
     */
    private volatile List<byte[]> fileBlocks;
    /**
     * Reference replaced by each prepareToSendPingRequest and true while a ping awaits its answer.
     * The watchdog compares the reference, so an older ping's thread cannot fail a newer ping.
     */
    private volatile AtomicBoolean pingRequest = new AtomicBoolean();

    /**
     * Whether EMV tags have already been received in the current transaction, either before going
     * online or for completion; it steers the helper choice for NO_REQUIRES approvals.
     */
    private AtomicBoolean wasReceivedTagsForParserBeforeComplete = new AtomicBoolean();

    /**
     * Constructor.
     *
     * @param controller - an instance of SpireController
     */
    public InternalSpireCallbackHandlerImpl(SpireController controller)
    {
        this.controller = controller;
    }

    @Override
    public void init()
    {
        // Reset here and again when transaction mode is entered, so tags from a previous
        // transaction don't push the next approval to the default helper.
        wasReceivedTagsForParserBeforeComplete.set(false);

        /*
         * Initialization of transaction completion helpers.
         *
         * {@link ContactPaymentSpireTransactionCompletionHelper}
         * {@link ContactlessPaymentSpireTransactionCompletionHelper}
         * {@link ContactlessRefundSpireTransactionCompletionHelper}
         * {@link DefaultSpireTransactionCompletionHelper}
         */
        this.contactPaymentTransactionCompletionHelper = new ContactPaymentSpireTransactionCompletionHelper(this.controller);
        this.defaultTransactionCompletionHelper = new DefaultSpireTransactionCompletionHelper(this.controller);
        this.contactlessRefundTransactionCompletionHelper = new ContactlessRefundSpireTransactionCompletionHelper(this.controller);
        this.contactlessPaymentTransactionCompletionHelper = new ContactlessPaymentSpireTransactionCompletionHelper(this.controller);
    }

    @Override
    public void onReceiveEmptyResult()
    {
        SpireLogger.logMessage("OnReceiveEmptyResult");
    }

    @Override
    public void onReceiveStatusReport(StatusReportResponseData statusReportData)
    {
        // The code is logged by name and numeric code and then drives two passes: a switch that
        // records the card interaction type or reports a PIN abort, then an accept-and-notify
        // step.
        SpireLogger.logMessage("Received status report " + statusReportData.getSpireReportStatusCode() + " (" + statusReportData.getSpireReportStatusCode().getCode() + ")");

        SpireReportStatusCode spireReportStatusCode = statusReportData.getSpireReportStatusCode();

        switch (spireReportStatusCode)
        {
            case AMOUNT_CONFIRMATION_COMPLETED:
                break;
            case PIN_ENTRY_COMPLETED:
                break;
            // Recording the interaction type here lets onCompleteTransaction later tell
            // contactless approvals apart from contact and swiped ones.
            case CARD_SWIPED:
                this.controller.setCardInteractionType(SpireCardInteractionType.MAGNETIC);
                break;
            case SMARTCARD_INSERTED:
                this.controller.setCardInteractionType(SpireCardInteractionType.ICC);
                break;
            case CONTACTLESS_CARD_TAPPED:
                this.controller.setCardInteractionType(SpireCardInteractionType.CONTACTLESS);
                break;
            // A user-cancelled termination is built with the report's sequence number and passed
            // straight to the receiver; unlike onReceiveTerminationData, no
            // TerminationAcceptCommand is sent.
            case PIN_ENTRY_ABORTED:
                    TransactionTerminationResponseData transactionTerminationResponseData = new TransactionTerminationResponseData(SpireMessageType.TERMINATE_TRANSACTION,
                            statusReportData.getSequenceNumber(),
                            SpireTransactionTerminationReason.USER_CANCELLED,
                            false);

                    Timber.d("PIN_ENTRY_ABORTED + quitTransactionMode");

                    this.controller.getSpireCallbackReceiver().onTransactionTermination(transactionTerminationResponseData);
                break;
        }

        // Only codes in this set are acknowledged, and each receiver callback below fires only
        // when its code is also in the set; the accept command always goes out before the receiver
        // is notified.
        if (SpireReportStatusCode.WAITING_FOR_ACCEPT_REQUESTS.contains(spireReportStatusCode))
        {
            this.controller.executeCommand(new AcceptCommand(statusReportData));

            if (spireReportStatusCode == SpireReportStatusCode.AMOUNT_CONFIRMATION_COMPLETED)
            {
                this.controller.getSpireCallbackReceiver().onAmountConfirmed();
            }
            else
            {
                if (spireReportStatusCode == SpireReportStatusCode.PIN_ENTRY_COMPLETED)
                {
                    this.controller.getSpireCallbackReceiver().onReceivePinEnteredEvent();
                }
                else if (spireReportStatusCode == SpireReportStatusCode.PIN_ENTRY_BYPASSED)
                {
                    this.controller.getSpireCallbackReceiver().onReceivePinEntryByPassedEvent();
                }
                else if (spireReportStatusCode == SpireReportStatusCode.SMARTCARD_INSERTED)
                {
                    this.controller.getSpireCallbackReceiver().onChipCardInserted();
                }
                else if (spireReportStatusCode == SpireReportStatusCode.CONTACTLESS_CARD_TAPPED)
                {
                    this.controller.getSpireCallbackReceiver().onReceiveCardTapped();
                }
                else if (spireReportStatusCode == SpireReportStatusCode.CARD_SWIPED)
                {
                    this.controller.getSpireCallbackReceiver().onReceiveCardSwiped();
                }
            }
        }
    }

    @Override
    public void onReceiveEnablingTransactionModeData(TransactionModeInitializationResponseData transactionModeInitializationData)
    {
        SpireLogger.logMessage("Enable transaction mode");

        if (transactionModeInitializationData != null && transactionModeInitializationData.getPinSecureMode() != null)
        {
            SpireLogger.logMessage("SecureMode - " + transactionModeInitializationData.getPinSecureMode());
        }

        this.controller.enableTransactionMode();

        // The start parameters are read from the controller at this point, so they have to be set
        // before the device confirms transaction mode.
        StartTransactionData startTransactionData = this.controller.getStartTransactionData();

        wasReceivedTagsForParserBeforeComplete.set(false);
        this.controller.executeCommand(new StartTransactionCommand(startTransactionData));
    }

    @Override
    public void onReceiveEnablingStandByModeData(StandByModeInitializationResponseData standByModeInitializationData)
    {
        SpireLogger.logMessage("Enable stand-by mode");
        // Stand-by confirmation only leaves transaction mode; no command or receiver callback
        // follows.
        this.controller.disableTransactionMode();
    }

    @Override
    public void onReceiveSwipedTransactionData(GetSwipedTransactionResponseData transactionData)
    {
        SpireLogger.logMessage("Received swiped card data");
        this.controller.getSpireCallbackReceiver().onReceiveTrackData(transactionData);
    }

    @Override
    public void onReceiveProcessSwipedCardData(ProcessSwipedCardResponseData processSwipedCardData)
    {
        // Fallback is reported first. An online PIN is forwarded only when the encrypted PIN is
        // non-null and non-empty, together with both key serial values, and the wait-to-complete
        // event follows in every case.
        if (processSwipedCardData.getIccFallback() == SpireICCFallbackMark.FALLBACK)
        {
            this.controller.getSpireCallbackReceiver().onReceiveFallbackMark();
        }

        String encryptedPin = processSwipedCardData.getEncryptedPin();

        if (encryptedPin != null && encryptedPin.length() > 0)
        {
            String pinDukptKeySerialNumber                = processSwipedCardData.getPinDukptKeySerialNumber();
            String track2DataDukptKeySerialNumberOrInitVector = processSwipedCardData.getTrack2DataDukptKeySerialNumberOrInitialVector();

            this.controller.getSpireCallbackReceiver().onReceiveOnlinePin(encryptedPin, pinDukptKeySerialNumber, track2DataDukptKeySerialNumberOrInitVector);
        }

        SpireLogger.logMessage("Received processed swiped card data");
        this.controller.getSpireCallbackReceiver().onWaitingToCompleteSwipedTransaction();
    }

    @Override
    public void onReceiveSignatureVerifiedData(SignatureVerifiedResponseData signatureVerifiedData)
    {
        SpireLogger.logMessage("Received signature verified data");
        // The device's signature-verified message is answered with a SignatureVerifiedCommand; the
        // response data itself is not read.
        this.controller.executeCommand(new SignatureVerifiedCommand());
    }

    @Override
    public void onReceiveDeviceInformationData(DeviceInformationResponseData deviceInformationData)
    {
        // compareAndSet consumes a pending ping flag atomically, so only one of this reply and the
        // watchdog reports for that ping. With no ping pending, the data goes to the receiver as
        // ordinary device information.
        if (this.pingRequest.compareAndSet(true, false))
        {
            SpireLogger.logMessage("Ping message received");
            clearPingRequestFlag();

            this.controller.getSpireCallbackReceiver().onPingSuccess();
        }
        else
        {
            SpireLogger.logMessage("Received device information");
            this.controller.getSpireCallbackReceiver().onReceiveDeviceInformation(deviceInformationData);
        }
    }

    @Override
    public void onFileUploadAborted()
    {
        // The controller is told the upload ended before the receiver hears of the abort, which is
        // always reported as BLOCK_TRANSFERRING_ERROR.
        this.controller.onFileUploadEnded();

        this.controller.getSpireCallbackReceiver().onFileUploadAborted(SpireFileUploadResponseResult.BLOCK_TRANSFERRING_ERROR);
    }

    @Override
    public void onReceiveFileUploadData(FileUploadResponseData fileUploadResponseData)
    {
        SpireFileUploadResponseResult fileUploadInitialResponseResult = fileUploadResponseData.getFileUploadInitialResponseResult();

        // Every outcome except READY_TO_RECEIVE_DATA ends the upload; unlisted results reach the
        // receiver unchanged as the abort reason.
        switch (fileUploadInitialResponseResult)
        {
            case NOT_ENOUGH_DISK_SPACE:
                this.controller.onFileUploadEnded();
                this.controller.getSpireCallbackReceiver().onFileUploadAborted(SpireFileUploadResponseResult.NOT_ENOUGH_DISK_SPACE);
                break;
            case FILE_RECEIVED_OK:
                this.controller.onFileUploadEnded();
                this.controller.getSpireCallbackReceiver().onFileUploaded();
                break;
            case READY_TO_RECEIVE_DATA:
                this.controller.getSpireCallbackReceiver().onFileUploadStarted();

                // The controller is readied for the upload before the content is read and split
                // into blocks.
                this.controller.prepareToUploadFile();

                byte[] fileContent = this.controller.getFileContent();

                this.fileBlocks = ArrayUtils.splitLongArrayToPortionsList(fileContent, MAX_FILE_BLOCK_SIZE_IN_BYTES);

                // Counting starts at 1, so block 1 is list index 0. The first-block command also
                // carries the total file length, which the later block commands don't.
                currentUploadingBlockNumber = new AtomicInteger(1);

                this.controller.executeCommand(new SendFirstDataBlockCommand(fileContent.length, this.fileBlocks.get(currentUploadingBlockNumber.get() - 1)));

                break;
            default:
                this.controller.onFileUploadEnded();
                this.controller.getSpireCallbackReceiver().onFileUploadAborted(fileUploadInitialResponseResult);
                break;
        }
    }

    @Override
    public void onReceiveSuccessBlockUploadMessage()
    {
        // getAndIncrement reports the block just confirmed and then moves on to the next one. With
        // three blocks, the first success reports 1 of 3, the counter becomes 2 and index 1 is
        // sent; the third success reports 3 of 3, the counter becomes 4, 3 < 3 fails and nothing
        // more is sent.
        this.controller.getSpireCallbackReceiver().onFileBlockUploaded(currentUploadingBlockNumber.getAndIncrement(), this.fileBlocks.size());

        if (currentUploadingBlockNumber.get() - 1 < this.fileBlocks.size())
        {
            this.controller.executeCommand(new SendDataBlockCommand(this.fileBlocks.get(currentUploadingBlockNumber.get() - 1)));
        }
    }

    @Override
    public void onReceiveRepeatLastMessageData()
    {
        // The device asked for a resend, so the controller repeats its last command.
        this.controller.repeatLastCommand();
    }

    @Override
    public void onReceiveTerminationData(TransactionTerminationResponseData transactionTerminationResponseData)
    {
        Timber.d("onReceiveTerminationData + quitTransactionMode");
        // The termination is acknowledged with its own sequence number before the receiver is
        // told.
        this.controller.executeCommand(new TerminationAcceptCommand(transactionTerminationResponseData.getSequenceNumber()));
        this.controller.getSpireCallbackReceiver().onTransactionTermination(transactionTerminationResponseData);
    }

    @Override
    public void onControlCommandComplete(ControlParsedSpireResponseData controlParsedSpireResponseData)
    {
        this.controller.getSpireCallbackReceiver().onControlCommandComplete();
    }

    @Override
    public void onReceiveTransactionAndApplicationData(GetTransactionAndApplicationResponseData transactionApplicationData)
    {
        SpireLogger.logMessage("Receive transaction and application data");
        this.controller.getSpireCallbackReceiver().onReceiveTransactionAndApplicationData(transactionApplicationData);
    }

    @Override
    public void onReceiveBeforeGoOnlineData(BeforeGoOnlineResponseData beforeGoOnlineData)
    {
        // The same PIN rule applies as for swiped cards, but only the PIN key serial number is
        // forwarded. The controller is then prepared to receive EMV tags before the
        // before-go-online tag request is sent, and the reply arrives at the overload below.
        String encryptedPin = beforeGoOnlineData.getEncryptedPin();

        if (encryptedPin != null && encryptedPin.length() > 0)
        {
            this.controller.getSpireCallbackReceiver().onReceiveOnlinePin(encryptedPin,
                                                                          beforeGoOnlineData.getPinDukptKeySerialNumber());
        }

        this.controller.prepareToReceiveEmvTags();
        this.controller.executeCommand(new GetEmvTagsBeforeGoOnlineCommand());
    }

    @Override
    public void onReceiveBeforeGoOnlineData(GetEmvTagsResponseData getEmvTagsResponseData)
    {
        // For tags received before going online, the controller is told they arrived and the flag
        // is set, so a later NO_REQUIRES approval uses the default helper.
        this.controller.onEmvTagsReceived();

        this.wasReceivedTagsForParserBeforeComplete.set(true);
        this.controller.getSpireCallbackReceiver().onReceiveEmvTagsBeforeGoOnline(getEmvTagsResponseData.getTagsMap());
    }

    @Override
    public void onCompleteTransaction(CompleteTransactionResponseData completeTransactionResponseData)
    {
        SpireTransactionResult transactionResult = completeTransactionResponseData.getTransactionResult();
        SpireCompletionAction completionAction = completeTransactionResponseData.getCompletionAction();

        // Only APPROVED and DECLINED are handled; any other result, and any APPROVED completion
        // action other than the two listed, does nothing here.
        switch (transactionResult)
        {
            case APPROVED:
                switch (completionAction)
                {
                    // ADVICE_REQUIRED always uses the default helper but calls none of its methods
                    // yet. The issuer scripts result request brings EMV tags to the tag overload
                    // of onCompleteTransaction, which hands them to this helper.
                    case ADVICE_REQUIRED:
                        this.transactionCompletionHelper = this.defaultTransactionCompletionHelper;

                        this.controller.prepareToReceiveEmvTags();
                        this.controller.executeCommand(new GetIssuerScriptsResultCommand());
                        break;
                    // For NO_REQUIRES, a contactless refund or reversal uses the contactless
                    // refund helper. Otherwise, if no tags have arrived yet, the contactless or
                    // the contact payment helper is used according to the interaction type; if
                    // tags already arrived, the default helper is used. For example, a contact
                    // sale whose tags were fetched before going online gets the default helper.
                    case NO_REQUIRES:

                        /*
                         * Для контактлесс возврата или отмены используем
                         * transactionCompletionHelper контактлесс возврата.
                         */
                        if (controller.getCardInteractionType() == SpireCardInteractionType.CONTACTLESS)
                        {
                            SpireTransactionType transactionType = controller.getStartTransactionData().getTransactionType();

                            if (transactionType == SpireTransactionType.REFUND
                                    || transactionType == SpireTransactionType.REVERSAL)
                            {
                                this.transactionCompletionHelper = this.contactlessRefundTransactionCompletionHelper;
                            }
                            else if (!this.wasReceivedTagsForParserBeforeComplete.get())
                            {
                                this.transactionCompletionHelper = this.contactlessPaymentTransactionCompletionHelper;
                            }
                            else
                            {
                                this.transactionCompletionHelper = this.defaultTransactionCompletionHelper;
                            }
                        }
                        else
                        {
                            if (!wasReceivedTagsForParserBeforeComplete.get())
                            {
                                this.transactionCompletionHelper = this.contactPaymentTransactionCompletionHelper;
                            }
                            else
                            {
                                this.transactionCompletionHelper = this.defaultTransactionCompletionHelper;
                            }
                        }

                        // The chosen helper, not this class, decides what follows the approval.
                        this.transactionCompletionHelper.onReceiveApprovalResponse(completionAction);
                        break;
                }
                break;
            case DECLINED:
                this.controller.getSpireCallbackReceiver().onDeclineTransaction(completionAction);
                break;
        }
    }

    @Override
    public void onCompleteTransaction(GetEmvTagsResponseData getEmvTagsResponseData)
    {
        this.wasReceivedTagsForParserBeforeComplete.set(true);
        // Relies on a helper chosen by an earlier APPROVED completion; the flag is set so the
        // choice logic treats tags as already received.
        this.transactionCompletionHelper.onReceiveEmvTags(getEmvTagsResponseData.getTagsMap());
    }

    @Override
    public void prepareToSendPingRequest()
    {
        // A new flag object, rather than a reset of the old one, marks this ping, so the watchdog
        // can tell whether a newer ping has replaced it.
        final AtomicBoolean request = new AtomicBoolean(true);
        this.pingRequest = request;

        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // If this ping is still the latest and its flag is still set after the wait,
                    // the ping is reported as failed and the device is disconnected. An interrupt ends the wait with no callback at
                    // all.
                    TimeUnit.SECONDS.sleep(WAITING_FOR_PING);

                    if (InternalSpireCallbackHandlerImpl.this.pingRequest == request
                            && request.compareAndSet(true, false))
                    {
                        InternalSpireCallbackHandlerImpl.this.controller.getSpireCallbackReceiver().onPingError();
                        InternalSpireCallbackHandlerImpl.this.controller.disconnect();
                    }
                }
                catch (InterruptedException e)
                {
                    // do nothing
                }
            }
        };

        // Daemon, so a pending watchdog does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Clears the current ping flag, which also stops that ping's watchdog from reporting a
     * failure.
     */
    private void clearPingRequestFlag()
    {
        this.pingRequest.set(false);
    }
}
