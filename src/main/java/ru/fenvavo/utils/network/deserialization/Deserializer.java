/*
 * Turns a response body into an instance of the requested Mappable type.
 */
package ru.fenvavo.utils.network.deserialization;

import ru.fenvavo.utils.network.Mappable;

public interface Deserializer {

    <T extends Mappable> T deserialize(Class<? extends T> dest, String content) throws DeserializationException;
}
