/*
 * Serializes Mappable objects to JSON with Gson, then passes the text through a
 * SerializationInterceptor that uses the JSON erasing strategy to flatten wrappers of IgnoreRoot
 * fields. Either constructor may be used; the second also registers caller-supplied Gson
 * serializers per class.
 */
package ru.fenvavo.utils.network.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.Map;

import ru.fenvavo.utils.network.Mappable;

/**
 * Json serializer implementation
 *
 * <p>Serialize objects to Json strings
 *
 * @see Mappable inheritors
 */
public class JsonSerializer implements Serializer {

    private final Gson serializer;
    private final SerializationInterceptor interceptor;

    public JsonSerializer() {
        interceptor = new SerializationInterceptor(new JsonSerializationErasingStrategy());

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Only fields carrying Gson's Expose annotation are written; unannotated fields are
        // skipped.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        serializer = gsonBuilder.create();
    }

    public JsonSerializer(Map<Class<?>,
            com.google.gson.JsonSerializer<?>> customSerializersForClasses) {
        interceptor = new SerializationInterceptor(new JsonSerializationErasingStrategy());

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();

        // Each entry maps a class to the Gson serializer used for values of exactly that type.
        for (Map.Entry<Class<?>, com.google.gson.JsonSerializer<?>>
                classToCustomSerializer : customSerializersForClasses.entrySet()) {
            gsonBuilder.registerTypeAdapter(
                    (Type) classToCustomSerializer.getKey(),
                    classToCustomSerializer.getValue());
        }

        serializer = gsonBuilder.create();
    }

    @Override
    public String serialize(Mappable object) throws SerializationException {
        // A null object is rejected with IllegalArgumentException before the try block, so it is
        // not wrapped in SerializationException.
        if (object == null) {
            throw new IllegalArgumentException("Null reference to object, which should have been serialized!");
        }

        try {
            String result = serializer.toJson(object);

            // Any failure from Gson or from erasing, such as unbalanced output, is rethrown as
            // SerializationException.
            return interceptor.intercept(object.getClass(), result);
        } catch (Exception exc) {
            throw new SerializationException(exc);
        }
    }

}
