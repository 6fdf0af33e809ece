/*
 * Removes the element tags of fields marked as redundant from XML output, leaving their child
 * content in place. The name used is the Simple XML Element name, or the Java field name when that
 * is absent or empty.
 */
package ru.fenvavo.utils.network.serialization;

import java.lang.reflect.Field;

import org.simpleframework.xml.Element;

/**
 * Xml serialization strategy implementation
 *
 * <p>Provides specific handlers for Xml serialization
 *
 * @see SerializationErasingStrategy
 */
public class XmlSerializationErasingStrategy implements SerializationErasingStrategy {

    @Override
    public String getRedundantFieldSerializedName(Field field) {
        String serializedNameToBeErased = field.getName();
        Element serializedNameAnnotation = field.getAnnotation(Element.class);
        if ((serializedNameAnnotation != null) && (!serializedNameAnnotation.name().isEmpty())) {
            serializedNameToBeErased = serializedNameAnnotation.name();
        }
        return serializedNameToBeErased;
    }

    @Override
    public String eraseRedundant(String serializedObject, String serializedObjectName) {
        // Only exact tags match: opening, closing and self-closing forms with no attributes or
        // spaces; every occurrence of each is removed, including nested elements with the same
        // name.
        return serializedObject
                .replace("<" + serializedObjectName + ">", "")
                .replace("</" + serializedObjectName + ">", "")
                .replace("<" + serializedObjectName + "/>", "");
    }

}
