/*
 * Serializes Mappable objects to XML with Simple XML's Persister and then erases IgnoreRoot
 * wrapper tags through a SerializationInterceptor set up with the XML erasing strategy.
 */
package ru.fenvavo.utils.network.serialization;

import java.io.StringWriter;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import ru.fenvavo.utils.network.Mappable;

/**
 * Xml serializer implementation
 *
 * <p>Serialize objects to Xml strings
 *
 * @see Mappable inheritors
 *
 * @see AnnotationStrategy
 */
public class XmlSerializer implements Serializer {

    private final org.simpleframework.xml.Serializer serializer;
    private final SerializationInterceptor interceptor;

    public XmlSerializer() {
        // AnnotationStrategy lets converters declared by annotation on the model classes take part
        // in writing.
        serializer = new Persister(new AnnotationStrategy());
        interceptor = new SerializationInterceptor(new XmlSerializationErasingStrategy());
    }

    @Override
    public String serialize(Mappable object) throws SerializationException {
        // Null is rejected outside the try block, so callers get IllegalArgumentException rather
        // than SerializationException.
        if (object == null) {
            throw new IllegalArgumentException("Null reference to object, which should have been serialized!");
        }

        StringWriter result = new StringWriter();
        try {
            serializer.write(object, result);

            // Persister writes into the StringWriter; its full text is then erased; any failure in
            // either step becomes SerializationException.
            return interceptor.intercept(object.getClass(), result.toString());
        } catch (Exception e) {
            throw new SerializationException(e);
        }
    }

}
