/*
 * Turns one raw device response string into a typed callback on InternalSpireCallbackHandler. A
 * leading NAK asks the handler to resend the last message. Otherwise, check characters are cut,
 * the subclass picks a parser for the type code, and the shared proxy parses the payload. The
 * handler method named by the message type is then found by reflection and invoked. Parse failures
 * and a missing handler method both end in onReceiveEmptyResult.
 */
package ru.fenvavo.util.spirelib.distribution;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import ru.fenvavo.util.spirelib.InternalSpireCallbackHandler;
import ru.fenvavo.util.spirelib.SpireCallbackDistributor;
import ru.fenvavo.util.spirelib.data.AbstractParsedSpireResponseData;
import ru.fenvavo.util.spirelib.enums.SpireMessageType;
import ru.fenvavo.util.spirelib.enums.SpireSpecialSymbolCode;
import ru.fenvavo.util.spirelib.parsing.ParserNotFoundException;
import ru.fenvavo.util.spirelib.parsing.SpireMessageParsingException;
import ru.fenvavo.util.spirelib.parsing.SpireResponseMessageParserProxy;
import ru.fenvavo.util.spirelib.util.StringUtils;

import timber.log.Timber;

public abstract class AbstractSimpleCallbackDistributionStrategy extends AbstractCallbackDistributionStrategyAdapter {

    /**
     * One proxy per instance, whose delegate is replaced before every parse, so concurrent
     * distribute calls on the same instance would share it.
     */
    protected final SpireResponseMessageParserProxy spireResponseMessageParser;
    protected final InternalSpireCallbackHandler internalSpireCallbackHandler;

    public AbstractSimpleCallbackDistributionStrategy(SpireCallbackDistributor callbackDistributor, InternalSpireCallbackHandler internalSpireCallbackHandler) {
        super(callbackDistributor);
        spireResponseMessageParser = new SpireResponseMessageParserProxy();
        this.internalSpireCallbackHandler = internalSpireCallbackHandler;
    }

    @Override
    public void distribute(String payload) {
        // Only the first character is tested, so any payload starting with NAK is a resend request
        // whatever follows it.
        if (payload.charAt(0) == SpireSpecialSymbolCode.NAK.getCharCode()) {
            internalSpireCallbackHandler.onReceiveRepeatLastMessageData();
        } else {
            try {
                payload = StringUtils.cutCheckCharacters(payload);
                // After cutting, characters 0-1 are the message type code and character 2 is the
                // result digit. A non-digit is reported as an empty result through the
                // NumberFormatException catch below.
                int result = Integer.parseInt(payload.substring(2, 3));
                SpireMessageType messageType = SpireMessageType.getByCode(payload.substring(0, 2));
                // Must run before parse, because the proxy parses with whichever parser was set
                // last.
                setResponseMessageParser(messageType);
                Timber.d("AbstractSimpleCallbackDistributionStrategy = " + messageType +" :" + payload);
                AbstractParsedSpireResponseData data = spireResponseMessageParser.parse(result, payload);
                String methodName = data.getMessageType().getCallbackHandlerMethodName();
                Class dataClass = data.getClass();
                try {
                    // getMethod finds only public methods whose parameter type is exactly the
                    // runtime data class. A handler method declared with a supertype parameter is
                    // therefore not found and yields an empty result.
                    Method method = internalSpireCallbackHandler.getClass().getMethod(methodName, dataClass);
                    method.invoke(internalSpireCallbackHandler, data);
                } catch (NoSuchMethodException nsme) {
                    internalSpireCallbackHandler.onReceiveEmptyResult();
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException ite) {
                    // Exceptions thrown inside the handler propagate wrapped, unlike parse
                    // failures, which are reported as an empty result.
                    throw new RuntimeException(ite);
                }
            } catch (SpireMessageParsingException | NumberFormatException | ParserNotFoundException e) {
                Timber.e(e, "AbstractSimpleCallbackDistributionStrategy failed to handle payload");
                internalSpireCallbackHandler.onReceiveEmptyResult();
            }
        }
    }

    @Override
    public void distribute() {

    }

    /**
     * Chooses the parser for a message type; throwing ParserNotFoundException makes distribute
     * report an empty result.
     */
    protected abstract void setResponseMessageParser(SpireMessageType messageType) throws ParserNotFoundException;
}
