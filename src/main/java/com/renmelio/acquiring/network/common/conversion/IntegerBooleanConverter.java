/*
 * Converts a Boolean to and from the digit strings "1" and "0" for Simple XML's converter
 * strategy.
 */
package com.renmelio.acquiring.network.common.conversion;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class IntegerBooleanConverter implements Converter<Boolean> {
    @Override
    public Boolean read(InputNode node) throws Exception {
        // An absent or empty node reads as false; otherwise only the exact text "0" is false, so
        // "1" or "5" reads as true.
        return node != null && !node.isEmpty() && !node.getValue().equals("0");
    }

    @Override
    public void write(OutputNode node, Boolean value) throws Exception {
        // A null value is written as "0", the same as false.
        if(value != null && value) {
            node.setValue("1");
        } else {
            node.setValue("0");
        }
    }
}
