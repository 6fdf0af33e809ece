/*
 * Checked exception that the deserializers throw, with a message, a cause, both or neither, so
 * every parse failure reaches callers as one type.
 */
package ru.fenvavo.utils.network.deserialization;

public class DeserializationException extends Exception {

    /** Constructors **/
    public DeserializationException() {}

    public DeserializationException(String detailMessage) {
        super(detailMessage);
    }

    public DeserializationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DeserializationException(Throwable throwable) {
        super(throwable);
    }

}
