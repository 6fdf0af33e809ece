/*
 * Turns an exception into a MappedException with a short readable message chosen by exception
 * type.
 */
package ru.fenvavo.utils.network.util;

import java.io.IOException;

import ru.fenvavo.utils.network.deserialization.DeserializationException;
import ru.fenvavo.utils.network.serialization.SerializationException;

/**
 * Exception mapper
 *
 * <p>Used in case of common exceptions to convert them to more readable ones
 *
 * @see SerializationException
 * @see DeserializationException
 */
public class ExceptionMapper {

    public static MappedException mapException(Exception exc) {
        MappedException mappedExc = new MappedException(exc);
        // Checks run in order and the first match wins, so an exception matching more than one
        // type gets the earliest message.
        if (exc instanceof IOException) {
            mappedExc.setResultString("Connection refused");
        } else if (exc instanceof DeserializationException) {
            mappedExc.setResultString("Response can not be cast to expected type");
        } else if (exc instanceof SerializationException) {
            mappedExc.setResultString("Request object can not be serialized");
        } else {
            // Any other type keeps its own localized message, which may be null.
            mappedExc.setResultString(exc.getLocalizedMessage());
        }

        return mappedExc;
    }

}
