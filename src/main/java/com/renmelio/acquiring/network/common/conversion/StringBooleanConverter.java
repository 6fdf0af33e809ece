/*
 * Converts a Boolean to and from the words "true" and "false" in XML text.
 */
package com.renmelio.acquiring.network.common.conversion;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class StringBooleanConverter implements Converter<Boolean> {
    @Override
    public Boolean read(InputNode node) throws Exception {
        // Boolean.parseBoolean ignores case and returns false for null, so "TRUE" reads as true
        // while "1", "yes" or an absent node read as false.
        return node != null && Boolean.parseBoolean(node.getValue());
    }

    @Override
    public void write(OutputNode node, Boolean value) throws Exception {
        // Null is written as "false", so the element always carries a value.
        if(value == null) {
            node.setValue(Boolean.FALSE.toString());
        } else {
            node.setValue(value.toString());
        }
    }
}
