package sasc.emv;

import sasc.iso7816.Tag;

public class EMVTags {

    public static final Tag CARDHOLDER_NAME = new Tag(new byte[]{(byte) 0x5F, (byte) 0x20});
    public static final Tag APP_EXPIRATION_DATE = new Tag(new byte[]{(byte) 0x5F, (byte) 0x24});
    public static final Tag APP_EFFECTIVE_DATE = new Tag(new byte[]{(byte) 0x5F, (byte) 0x25});
    /**
     * Same keys as EMVUtil.parseCardDataResult: C4 is the PAN, C0 and C3 the KSN.
     */
    public static final Tag CUSTOM_PAN = new Tag(new byte[]{(byte) 0xC4});
    public static final Tag CUSTOM_KSN_ONLINE_ = new Tag(new byte[]{(byte) 0xC0});
    public static final Tag CUSTOM_KSN_BATCH_DATA = new Tag(new byte[]{(byte) 0xC3});

    /**
     * Tags compare by their bytes, so a tag made here equals the constant with the same bytes.
     */
    public static Tag getNotNull(byte[] tagBytes) {
        return new Tag(tagBytes);
    }
}
