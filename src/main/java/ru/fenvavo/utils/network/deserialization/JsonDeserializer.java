/*
 * Turns a JSON string into an instance of a requested Mappable class with Gson. It reads only
 * fields marked with Gson's Expose annotation and wraps any failure from Gson in
 * DeserializationException.
 */
package ru.fenvavo.utils.network.deserialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

import ru.fenvavo.utils.network.Mappable;

public class JsonDeserializer implements Deserializer {

    private final Gson gson;

    public JsonDeserializer() {
        gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    /**
     * Each map entry registers a custom Gson deserializer for exactly that key class; an empty map
     * behaves like the no-argument constructor.
     */
    public JsonDeserializer(Map<Class<?>, com.google.gson.JsonDeserializer<?>> adapters) {
        GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();

        for (Map.Entry<Class<?>, com.google.gson.JsonDeserializer<?>> entry : adapters.entrySet()) {
            builder.registerTypeAdapter(entry.getKey(), entry.getValue());
        }
        gson = builder.create();
    }

    @Override
    public <T extends Mappable> T deserialize(Class<? extends T> dest, String content) throws DeserializationException {
        try {
            return gson.fromJson(content, dest);
        } catch (Exception e) {
            throw new DeserializationException(e);
        }
    }
}
