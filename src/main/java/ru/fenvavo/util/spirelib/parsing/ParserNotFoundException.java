package ru.fenvavo.util.spirelib.parsing;

/**
 * Исключение, возникающее если не удалось определить парсер для того или иного ответа от ридера
 * Такое возможно, к примеру, если добавится новая инструкция, выполнение которой приведёт к ответу, не обрабатываемому этой версией SDK
 */
public class ParserNotFoundException extends Exception {

    /**
     * This is a checked exception, so callers of the factory must handle a response type that has
     * no parser.
     */
    public ParserNotFoundException() {
    }

    public ParserNotFoundException(final String message) {
        super(message);
    }

    public ParserNotFoundException(final String message,
                                   final Throwable cause) {
        super(message, cause);
    }

    public ParserNotFoundException(final Throwable cause) {
        super(cause);
    }
}
