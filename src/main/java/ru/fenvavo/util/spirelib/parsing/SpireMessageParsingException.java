/*
 * A checked exception. SpireResponseMessageParserProxy builds it with the cause constructor, so
 * the parser's original exception stays reachable through getCause.
 */
package ru.fenvavo.util.spirelib.parsing;

/**
 * Общий класс исключения, возникающего при парсинге ответов от SPIRE
 */
public class SpireMessageParsingException extends Exception {

    public SpireMessageParsingException(final Throwable cause) {
        super(cause);
    }

    public SpireMessageParsingException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public SpireMessageParsingException(final String message) {
        super(message);
    }

    public SpireMessageParsingException() {
    }
}
