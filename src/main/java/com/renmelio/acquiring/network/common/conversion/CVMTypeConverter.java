/*
 * Maps an XML node's text to a CVMType for Simple XML's converter strategy, and only in the
 * reading direction; the lookup itself is done by CVMType.getByCode.
 */
package com.renmelio.acquiring.network.common.conversion;

import com.renmelio.acquiring.network.response.enums.CVMType;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class CVMTypeConverter implements Converter<CVMType> {
    @Override
    public CVMType read(InputNode node) throws Exception {
        // A null node, meaning the element is absent, short-circuits to UNKNOWN before getValue is
        // called.
        return node == null ? CVMType.UNKNOWN : CVMType.getByCode(node.getValue());
    }
    @Override
    public void write(OutputNode node, CVMType value) throws Exception {
        throw new UnsupportedOperationException("CVMType writing is not implemented yet!");
    }
}
