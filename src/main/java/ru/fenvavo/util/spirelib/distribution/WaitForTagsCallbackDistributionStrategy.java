/*
 * Used while EMV tags are awaited. It parses like the default strategy but asks the factory for
 * parsers with the flag true, and onEmvTagsReceived returns the distributor to its default
 * strategy. A further wait-for-tags request keeps the adapter's empty behaviour here.
 */
package ru.fenvavo.util.spirelib.distribution;

import ru.fenvavo.util.spirelib.InternalSpireCallbackHandler;
import ru.fenvavo.util.spirelib.SpireCallbackDistributor;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.logging.SpireLogger;
import ru.fenvavo.util.spirelib.parsing.ParserNotFoundException;
import ru.fenvavo.util.spirelib.parsing.SpireResponseMessageParserFactory;

public class WaitForTagsCallbackDistributionStrategy extends AbstractSimpleCallbackDistributionStrategy {

    public WaitForTagsCallbackDistributionStrategy(SpireCallbackDistributor callbackDistributor, InternalSpireCallbackHandler internalSpireCallbackHandler) {
        super(callbackDistributor, internalSpireCallbackHandler);
    }

    @Override
    protected void setResponseMessageParser(SpireMessageType messageType) throws ParserNotFoundException {
        // Runs before every parse, so the true flag applies to each message while this strategy is
        // active.
        spireResponseMessageParser.setSpireResponseMessageParser(SpireResponseMessageParserFactory.getParser(messageType, true));
    }

    @Override
    public void onEmvTagsReceived() {
        SpireLogger.logMessage("Default handling strategy enabled");
        callbackDistributor.setCallbackDistributionStrategy(callbackDistributor.getDefaultCallbackDistributionStrategy());
    }
}
