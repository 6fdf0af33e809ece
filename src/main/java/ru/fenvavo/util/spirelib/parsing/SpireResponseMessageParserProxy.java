/*
 * Delegates parse to a replaceable inner parser. Any exception it throws, checked or runtime, is
 * rethrown as SpireMessageParsingException, so callers handle a single failure type.
 */
package ru.fenvavo.util.spirelib.parsing;

import ru.fenvavo.util.spirelib.data.AbstractParsedSpireResponseData;

/**
 * Прокси, передающая разбор установленному парсеру и оборачивающая его ошибки в {@link SpireMessageParsingException}
 */
public class SpireResponseMessageParserProxy implements SpireResponseMessageParser {

    /**
     * This stays null after the no-argument constructor until the setter runs. A parse before then
     * throws NullPointerException inside the try, and that exception is wrapped as well.
     */
    private SpireResponseMessageParser spireResponseMessageParser;

    public SpireResponseMessageParserProxy() {

    }

    public SpireResponseMessageParserProxy(final SpireResponseMessageParser spireResponseMessageParser) {

        setSpireResponseMessageParser(spireResponseMessageParser);

    }

    /**
     * The inner parser can be swapped between calls, so one proxy can serve different message
     * types.
     */
    public void setSpireResponseMessageParser(final SpireResponseMessageParser spireResponseMessageParser) {
        this.spireResponseMessageParser = spireResponseMessageParser;
    }

    @Override
    public AbstractParsedSpireResponseData parse(final int payloadLength, final String payload) throws SpireMessageParsingException {
        try {
            return spireResponseMessageParser.parse(payloadLength, payload);
        } catch (Exception e) {
            throw new SpireMessageParsingException(e);
        }
    }
}
