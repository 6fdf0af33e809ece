/*
 * Gives the wrapper name a field serializes under and strips that wrapper from serialized text.
 */
package ru.fenvavo.utils.network.serialization;

import java.lang.reflect.Field;

public interface SerializationErasingStrategy {

    String getRedundantFieldSerializedName(Field field);

    String eraseRedundant(String serializedObject, String serializedObjectName);
}
