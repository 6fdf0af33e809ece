/*
 * Handles device traffic while a file is being uploaded. Single-character payloads are control
 * codes: ACK reports a successfully sent block, NAK or EOT aborts the upload, and any other single
 * character is ignored. Longer payloads have their check characters cut and are parsed with an
 * upload parser built for each call. The result goes to onReceiveFileUploadData, and a parse error
 * aborts the upload. onFileUploadEnded puts the distributor back on its default strategy.
 */
package ru.fenvavo.util.spirelib.distribution;

import ru.fenvavo.util.spirelib.InternalSpireCallbackHandler;
import ru.fenvavo.util.spirelib.SpireCallbackDistributor;
import ru.fenvavo.util.spirelib.data.FileUploadResponseData;
import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;
import ru.fenvavo.util.spirelib.logging.SpireLogger;
import ru.fenvavo.util.spirelib.parsing.SpireMessageParsingException;
import ru.fenvavo.util.spirelib.parsing.SpireResponseMessageParserProxy;
import ru.fenvavo.util.spirelib.parsing.etc.FileUploadResponseMessageParser;
import ru.fenvavo.util.spirelib.util.StringUtils;

public class UploadFileCallbackDistributionStrategy extends AbstractCallbackDistributionStrategyAdapter {

    private final InternalSpireCallbackHandler internalSpireCallbackHandler;

    public UploadFileCallbackDistributionStrategy(SpireCallbackDistributor callbackDistributor, InternalSpireCallbackHandler internalSpireCallbackHandler) {
        super(callbackDistributor);
        this.internalSpireCallbackHandler = internalSpireCallbackHandler;
    }

    @Override
    public void distribute(String payload) {
        // Length, not the first character, separates control codes from messages, so a longer
        // payload that begins with ACK is parsed as a message.
        if (payload.length() == 1) {
            char controlCharCode = payload.charAt(0);
            if (controlCharCode == SpireSpecialSymbolCode.ACK.getCharCode()) {
                internalSpireCallbackHandler.onReceiveSuccessBlockUploadMessage();
            } else if (controlCharCode == SpireSpecialSymbolCode.NAK.getCharCode() || controlCharCode == SpireSpecialSymbolCode.EOT.getCharCode()) {
                internalSpireCallbackHandler.onFileUploadAborted();
            }
        } else {
            payload = StringUtils.cutCheckCharacters(payload);
            // Character 2 of the cut payload is the result digit, read the same way as in the
            // other strategies.
            int result = Integer.parseInt(payload.substring(2, 3));
            try {
                SpireResponseMessageParserProxy spireResponseMessageParser = new SpireResponseMessageParserProxy(new FileUploadResponseMessageParser());
                // The cast relies on the upload parser producing FileUploadResponseData.
                FileUploadResponseData responseData = (FileUploadResponseData) spireResponseMessageParser.parse(result, payload);
                internalSpireCallbackHandler.onReceiveFileUploadData(responseData);
            } catch (SpireMessageParsingException e) {
                SpireLogger.logMessage("Failed to parse file upload response: " + e.getMessage());
                internalSpireCallbackHandler.onFileUploadAborted();
            }
        }
    }

    @Override
    public void distribute() {
        // Builds a one-character ACK payload, so a call without data reports a successfully
        // uploaded block.
        distribute(String.valueOf(SpireSpecialSymbolCode.ACK.getCharCode()));
    }

    @Override
    public void onFileUploadEnded() {
        SpireLogger.logMessage("Default handling strategy enabled");
        callbackDistributor.setCallbackDistributionStrategy(callbackDistributor.getDefaultCallbackDistributionStrategy());
    }
}
