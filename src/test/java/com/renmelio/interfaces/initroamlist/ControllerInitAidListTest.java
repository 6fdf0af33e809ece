/*
 * Loads the default AID set from ControllerInitAidList and passes it to
 * ReplacementTerminalCapabilities for two contactless payments of amount "100000". It checks the
 * capabilities string returned for each. Plain JUnit is used, with no Android runtime.
 */
package com.renmelio.interfaces.initroamlist;

import com.renmelio.acquiring.core.enums.TypeTransaction;
import com.renmelio.interfaces.util.ReplacementTerminalCapabilities;
import com.roam.roamreaderunifiedapi.constants.CardType;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;

import org.junit.Test;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ControllerInitAidListTest {

    /**
     * With the default contactless AIDs a Mastercard payment under the CVM limit is offered
     * without CVM, while Visa keeps the default capabilities.
     */
    @Test
    public void defaultContactlessAidsDriveTheNoCvmCapabilities() {
        Set<ApplicationIdentifier> aids = new ControllerInitAidList().getControllerInitAidList();
        // The set must hold no null entries, because it is passed whole into replace.
        assertFalse(aids.contains(null));
        ReplacementTerminalCapabilities replacement = new ReplacementTerminalCapabilities();

        // Only the AID and PAN differ between the two calls, yet the results differ, so the
        // outcome follows which default AID matched at this amount.
        assertEquals("E008C8", replacement.replace(aids, "A0000000041010", CardType.ContactlessEMV, "100000",
                null, "5469380012345678", TypeTransaction.PAYMENT));
        assertEquals("E0F8C8", replacement.replace(aids, "A0000000031010", CardType.ContactlessEMV, "100000",
                null, "4276380012345678", TypeTransaction.PAYMENT));
    }
}
