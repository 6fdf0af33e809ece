/*
 * Gives a fixed response policy: every deserialized response counts as successful and none is ever
 * marked for repetition, whatever it contains.
 */
package ru.fenvavo.utils.network.response;

import ru.fenvavo.utils.network.Mappable;

public class DefaultResponseProcessingStrategy implements ResponseProcessingStrategy {

    @Override
    public boolean isSuccessful(Mappable deserializedResponse) {
        return true;
    }

    @Override
    public boolean shouldBeRepeated(Mappable deserializedResponse) {
        return false;
    }

}
