/*
 * Serializes WorkFlowType through its name string, such as "Payment", and delegates the reverse
 * lookup to WorkFlowType.getByName.
 */
package com.renmelio.acquiring.network.common.conversion;

import com.renmelio.acquiring.network.common.enums.WorkFlowType;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class WorkFlowTypeConverter implements Converter<WorkFlowType> {


    @Override
    public WorkFlowType read(InputNode node) throws Exception {
        // Unrecognised text falls back to PAYMENT inside getByName rather than failing; for
        // example, "register" in lower case yields PAYMENT.
        return WorkFlowType.getByName(node.getValue());
    }

    @Override
    public void write(OutputNode node, WorkFlowType value) throws Exception {
        node.setValue(value.getName());
    }
}
