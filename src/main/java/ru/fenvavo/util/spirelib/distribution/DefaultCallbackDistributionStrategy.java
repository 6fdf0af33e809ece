/*
 * Parses with the factory's parsers for flag false. On request, it replaces the distributor's
 * active strategy with the wait-for-tags or file-upload one, and later payloads go to that
 * strategy until it switches back.
 */
package ru.fenvavo.util.spirelib.distribution;

import ru.fenvavo.util.spirelib.InternalSpireCallbackHandler;
import ru.fenvavo.util.spirelib.SpireCallbackDistributor;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.logging.SpireLogger;
import ru.fenvavo.util.spirelib.parsing.ParserNotFoundException;
import ru.fenvavo.util.spirelib.parsing.SpireResponseMessageParserFactory;

public class DefaultCallbackDistributionStrategy extends AbstractSimpleCallbackDistributionStrategy {

    public DefaultCallbackDistributionStrategy(SpireCallbackDistributor callbackDistributor, InternalSpireCallbackHandler internalSpireCallbackHandler) {
        super(callbackDistributor, internalSpireCallbackHandler);
    }

    @Override
    protected void setResponseMessageParser(SpireMessageType messageType) throws ParserNotFoundException {
        // The wait-for-tags strategy asks the factory for the same message types with true
        // instead.
        spireResponseMessageParser.setSpireResponseMessageParser(SpireResponseMessageParserFactory.getParser(messageType, false));
    }

    @Override
    public void receiveWaitForTagsRequest() {
        SpireLogger.logMessage("Wait for tags handling strategy enabled");
        // Takes effect for the next payload; the wait-for-tags strategy switches back in
        // onEmvTagsReceived.
        callbackDistributor.setCallbackDistributionStrategy(callbackDistributor.getWaitForTagsCallbackDistributionStrategy());
    }

    @Override
    public void prepareToUploadFile() {
        SpireLogger.logMessage("Upload files handling strategy enabled");
        // The upload strategy returns to the default one in onFileUploadEnded.
        callbackDistributor.setCallbackDistributionStrategy(callbackDistributor.getUploadFileCallbackDistributionStrategy());
    }
}
