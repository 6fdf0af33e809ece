/*
 * Decides, for each deserialized response, whether it succeeded and whether to repeat the request.
 */
package ru.fenvavo.utils.network.response;

import ru.fenvavo.utils.network.Mappable;

public interface ResponseProcessingStrategy {

    boolean isSuccessful(Mappable deserializedResponse);

    boolean shouldBeRepeated(Mappable deserializedResponse);
}
