package ru.fenvavo.util.spirelib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.zip.CRC32;

import ru.fenvavo.util.spirelib.command.standby.upload.SendFirstDataBlockCommand;
import ru.fenvavo.util.spirelib.data.icc.GetEmvTagsResponseData;
import ru.fenvavo.util.spirelib.parsing.icc.GetEmvTagsResponseMessageParser;
import ru.fenvavo.util.spirelib.util.CheckCharacterCalculator;
import ru.fenvavo.util.spirelib.validation.SpireResponseValidator;
import ru.fenvavo.utils.emv.taglib.BaseEmvTag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Framing, check character, tag reply layout and upload block layout of the reader protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class SpireProtocolRulesTest {

    private static final char FS = 0x1C;
    private static final char US = 0x1F;

    @Test
    public void checkCharacterIsTheXorOfPayloadAndEtxAndOnlyAWholeFrameWithItIsAccepted() {
        assertEquals(0x4F, CheckCharacterCalculator.calculateCheckCharacter("491A1"));
        assertEquals(0x06, CheckCharacterCalculator.calculateCheckCharacter("1510"));
        SpireResponseValidator validator = new SpireResponseValidator();
        assertFalse(validator.checkConsistency("\u00021510\u0003"));
        assertTrue(validator.checkConsistency("\u00021510\u0003\u0006"));
        assertTrue(validator.validate("\u00021510\u0003\u0006"));
        assertFalse(validator.validate("\u00021510\u0003\u0007"));
    }

    @Test
    public void tagReplyIsReadByPositionAndAReplyWithoutSeparatorsIsTheIssuerScriptResult() throws Exception {
        String[] values = new String[32];
        java.util.Arrays.fill(values, "");
        values[3] = "4000123412341234";
        values[14] = "000000015050";
        values[25] = "VISA";
        values[29] = "34303030" + US + "FFFF9876543210E00001";
        values[30] = "21";
        values[31] = "3030303030303031";
        StringBuilder body = new StringBuilder("462");
        for (int i = 0; i < values.length; i++) {
            body.append(i == 0 ? "" : String.valueOf(FS)).append(values[i]);
        }
        Map<BaseEmvTag, String> tags = new GetEmvTagsResponseMessageParser().parse(2, body.toString()).getTagsMap();
        assertEquals("4000123412341234", tags.get(BaseEmvTag.PAN));
        assertEquals("000000015050", tags.get(BaseEmvTag.AmountAuthorizedNumeric));
        assertEquals("56495341", tags.get(BaseEmvTag.ApplicationLabel));
        assertEquals("34303030", tags.get(BaseEmvTag.EncryptedTrack2Data));
        assertEquals("FFFF9876543210E00001", tags.get(BaseEmvTag.DukptKeySerialNumber));
        assertEquals("15", tags.get(BaseEmvTag.ClearTrack2DataLength));
        assertNull(tags.get(BaseEmvTag.Track2EquivalentData));

        GetEmvTagsResponseData scripts = new GetEmvTagsResponseMessageParser().parse(1, "4710012345");
        assertEquals("0012345", scripts.getTagsMap().get(BaseEmvTag.IssuerScriptResults));
    }

    @Test
    public void firstUploadBlockCarriesStxTheBigEndianFileLengthAndTheBlockCrc() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SendFirstDataBlockCommand command = new SendFirstDataBlockCommand(2500, new byte[]{1, 2, 3});
        command.setConnectionThread(new ConnectionThread(new ByteArrayInputStream(new byte[0]), out, null));
        command.execute();

        CRC32 crc = new CRC32();
        crc.update(new byte[]{1, 2, 3});
        long value = crc.getValue();
        assertArrayEquals(new byte[]{0x02, 0, 0, 0x09, (byte) 0xC4, 1, 2, 3,
                (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value}, out.toByteArray());
    }
}
