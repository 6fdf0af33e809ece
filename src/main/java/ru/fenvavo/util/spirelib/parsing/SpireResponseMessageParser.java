package ru.fenvavo.util.spirelib.parsing;

import ru.fenvavo.util.spirelib.data.AbstractParsedSpireResponseData;

/**
 * Turns the payload of one device message into its data object.
 */
public interface SpireResponseMessageParser<T extends AbstractParsedSpireResponseData> {

    T parse(int sequenceNumber, String payload) throws SpireMessageParsingException;
}
