/*
 * Maps PaymentType to and from a boolean-text XML value, where "true" means CASH and "false" means
 * CARD, so read and write round-trip for those two constants.
 */
package com.renmelio.acquiring.network.common.conversion;

import com.renmelio.acquiring.network.request.enums.PaymentType;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class PaymentTypeConverter implements Converter<PaymentType> {
    @Override
    public PaymentType read(InputNode node) throws Exception {
        // A missing or empty node gives UNKNOWN; the comparison with "true" is case-sensitive, so
        // "TRUE" or any other text reads as CARD.
        return (node == null || node.isEmpty()) ? PaymentType.UNKNOWN : Boolean.TRUE.toString().equals(node.getValue()) ? PaymentType.CASH : PaymentType.CARD;
    }

    @Override
    public void write(OutputNode node, PaymentType value) throws Exception {
        switch(value) {
            case CARD:
                node.setValue("false");
                break;
            case CASH:
                node.setValue("true");
                break;
            // Any other constant, such as UNKNOWN, leaves the node value unset.
            default:
                break;
        }
    }
}
