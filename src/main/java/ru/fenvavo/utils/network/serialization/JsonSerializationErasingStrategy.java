/*
 * Removes the wrapper object of fields marked as redundant from Gson output, so that the wrapped
 * members move up into the enclosing object. The field's serialized name comes from its
 * SerializedName value, or from its Java name when that value is absent or empty.
 */
package ru.fenvavo.utils.network.serialization;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;

/**
 * Json serialization strategy implementation
 *
 * <p>Provides specific handlers for Json serialization
 *
 * @see SerializationErasingStrategy
 */
public class JsonSerializationErasingStrategy implements SerializationErasingStrategy {

    @Override
    public String getRedundantFieldSerializedName(Field field) {
        String serializedNameToBeErased = field.getName();
        SerializedName serializedNameAnnotation = field.getAnnotation(SerializedName.class);
        if ((serializedNameAnnotation != null) && (!serializedNameAnnotation.value().isEmpty())) {
            serializedNameToBeErased = serializedNameAnnotation.value();
        }
        return serializedNameToBeErased;
    }

    @Override
    public String eraseRedundant(String serializedObject, String serializedObjectName) {
        // Only the first occurrence of the key followed directly by an opening brace is located; a
        // key whose value is not an object, or that has spaces before the brace, is left
        // untouched.
        int rootElementIndex = serializedObject.indexOf("\"" + serializedObjectName + "\":{");

        if (rootElementIndex == -1) {
            return serializedObject;
        }

        // Quote, name, quote and colon take name length plus 3 characters, so this index lands on
        // the opening brace itself.
        int rootElementContentStartIndex = rootElementIndex + serializedObjectName.length() + 3;
        int rootElementCorrespondingCloseTagIndex = rootElementContentStartIndex;
        int openedTags = 1;
        boolean insideString = false;
        boolean escapedChar = false;
        // Counts braces to find the matching close brace, starting at depth 1 for the opening
        // brace; the input must be balanced JSON, or charAt runs past the end and throws.
        while (openedTags > 0) {
            rootElementCorrespondingCloseTagIndex++;
            char currentChar = serializedObject.charAt(rootElementCorrespondingCloseTagIndex);
            // Braces inside string values, including escaped quotes, must not change the depth
            // count.
            if (insideString) {
                if (escapedChar) {
                    escapedChar = false;
                } else if (currentChar == '\\') {
                    escapedChar = true;
                } else if (currentChar == '"') {
                    insideString = false;
                }
                continue;
            }
            switch(currentChar) {
                case '"':
                    insideString = true;
                    break;
                case '{':
                    openedTags++;
                    break;
                case '}':
                    openedTags--;
                    break;
                default:
                    break;
            }
        }

        // Drops only the matching close brace here; the opening key and brace are removed by the
        // replace below.
        String prefix = serializedObject.substring(0, rootElementCorrespondingCloseTagIndex);
        String postfix = serializedObject.substring(rootElementCorrespondingCloseTagIndex + 1, serializedObject.length());

        // Example: {"a":1,"wrap":{"b":2},"c":3} with name wrap becomes {"a":1,"b":2,"c":3}; the
        // comma fixes tidy up what is left when the wrapper was empty or at the edges.
        return (prefix + postfix)
                .replace("\"" + serializedObjectName + "\":{", "")
                .replace(",,", ",")
                .replace(",}", "}");
    }

}
