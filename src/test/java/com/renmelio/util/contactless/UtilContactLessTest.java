/*
 * Checks how UtilContactLess.getTypeSteps picks the kind of card data to accept from the
 * contactless byte in its third argument, for a chip-only reader, a magnetic-and-chip reader, and
 * no reader list at all.
 */
package com.renmelio.util.contactless;

import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.network.response.enums.ContactlessType;
import com.renmelio.acquiring.network.response.objects.Reader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilContactLessTest {

    /**
     * Config.readers and Config.readerNumber are static, so they are reset after every test;
     * otherwise a reader set here would still be in place for later tests in the same run.
     */
    @After
    public void tearDown() {
        Config.readers = null;
        Config.readerNumber = null;
    }

    private void useReader(ContactlessType contactlessType) {
        Config.readers = new ArrayList<>();
        Config.readers.add(new Reader().readerName("RP750-001").contactlessType(contactlessType));
        Config.readerNumber = "RP750-001";
    }

    /**
     * The third argument is the contactless information byte reported by the reader.
     */
    @Test
    public void readerContactlessModeDecidesWhichCardDataIsAccepted() {
        useReader(ContactlessType.CHIP);
        assertEquals(TypeCardAccess.TLV, UtilContactLess.getTypeSteps("", "", "0C"));
        assertEquals(TypeCardAccess.NOT_ALLOWED, UtilContactLess.getTypeSteps("", "", "1C"));

        useReader(ContactlessType.MAGNETIC_AND_CHIP);
        assertEquals(TypeCardAccess.TRACK_DATA, UtilContactLess.getTypeSteps("", "", "11"));
        assertEquals(TypeCardAccess.TLV, UtilContactLess.getTypeSteps("", "", "08"));
        assertEquals(TypeCardAccess.NOT_ALLOWED, UtilContactLess.getTypeSteps("", "", "20"));

        // With Config.readers null the byte still decides: 10 gives track data and 04 is refused,
        // while readerNumber stays set.
        Config.readers = null;
        assertEquals(TypeCardAccess.TRACK_DATA, UtilContactLess.getTypeSteps("", "", "10"));
        assertEquals(TypeCardAccess.NOT_ALLOWED, UtilContactLess.getTypeSteps("", "", "04"));
    }
}
