/*
 * Turns a Mappable into the request text sent out.
 */
package ru.fenvavo.utils.network.serialization;

import ru.fenvavo.utils.network.Mappable;

public interface Serializer {

    String serialize(Mappable object) throws SerializationException;
}
