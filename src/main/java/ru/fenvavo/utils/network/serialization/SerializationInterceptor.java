/*
 * Post-processes serialized text by erasing the wrappers of fields annotated with IgnoreRoot. The
 * given strategy supplies both the serialized name for each such field and the format-specific
 * erasing, so the same interceptor serves JSON and XML.
 */
package ru.fenvavo.utils.network.serialization;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ru.fenvavo.utils.network.Mappable;
import ru.fenvavo.utils.network.util.ClassUtils;

/**
 * Serialization interceptor
 *
 * <p>Used to intercept processes of creation serialized objects (json or xml).
 * Erase objects marked as redundant.
 *
 * @see IgnoreRoot
 * @see SerializationErasingStrategy
 */
public class SerializationInterceptor {

    private final SerializationErasingStrategy serializationErasingStrategy;

    public SerializationInterceptor(SerializationErasingStrategy serializationErasingStrategy) {
        this.serializationErasingStrategy = serializationErasingStrategy;
    }

    public String intercept(Class<? extends Mappable> clazz, String serializedObject) {
        List<String> redundantFields = new ArrayList<>();

        // Fields are gathered from the whole class hierarchy, so IgnoreRoot on a superclass field
        // also takes effect.
        Field[] fields = ClassUtils.getAllFields(clazz).toArray(new Field[]{});

        // All names are collected first; no field means the text is returned unchanged.
        for (Field field : fields) {
            IgnoreRoot ignoreRootAnnotation = field.getAnnotation(IgnoreRoot.class);
            if (ignoreRootAnnotation != null) {
                String fieldName = serializationErasingStrategy.getRedundantFieldSerializedName(field);
                redundantFields.add(fieldName);
            }
        }

        // Each erasure works on the result of the previous one, in the order the fields were
        // collected.
        for (String fieldSerializedName : redundantFields) {
            serializedObject = serializationErasingStrategy.eraseRedundant(serializedObject, fieldSerializedName);
        }

        return serializedObject;
    }

}
