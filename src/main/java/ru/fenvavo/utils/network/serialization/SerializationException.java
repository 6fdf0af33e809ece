package ru.fenvavo.utils.network.serialization;

/**
 * Checked wrapper thrown by serializers; the cause carries the underlying writer failure.
 */
public class SerializationException extends Exception {

    /** Constructors **/
    public SerializationException() {}

    public SerializationException(String detailMessage) {
        super(detailMessage);
    }

    public SerializationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SerializationException(Throwable throwable) {
        super(throwable);
    }

}
