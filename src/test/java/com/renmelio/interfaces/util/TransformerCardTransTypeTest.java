/*
 * Checks that TransformerCardTransType.getTypeCard maps PAN prefixes to type codes. The 2221
 * prefix is kept apart from the 2200 prefix, and a number that matches nothing gives an empty
 * code.
 */
package com.renmelio.interfaces.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TransformerCardTransTypeTest {

    /**
     * The code goes into "TypeCard", which the receipt and card screens compare by name.
     */
    @Test
    public void panGivesTheTypeCardNameTheScreensCompare() {
        assertEquals("VISA", TransformerCardTransType.getTypeCard("4276380012345678").getCode());
        assertEquals("MASTERCARD", TransformerCardTransType.getTypeCard("5469380012345678").getCode());
        assertEquals("MASTERCARD", TransformerCardTransType.getTypeCard("2221000012345678").getCode());
        assertEquals("MIR", TransformerCardTransType.getTypeCard("2200123412345678").getCode());
        assertEquals("CHUP", TransformerCardTransType.getTypeCard("6200000012345678").getCode());
        assertEquals("MAESTRO", TransformerCardTransType.getTypeCard("6390020012345678").getCode());
        assertEquals("AMEX", TransformerCardTransType.getTypeCard("374245455400126").getCode());
        // A too-short "123" matches no prefix and gives "", not null, so getCode() can be compared
        // directly.
        assertEquals("", TransformerCardTransType.getTypeCard("123").getCode());
    }
}
