package ru.fenvavo.util.spirelib.util.tags;

import ru.fenvavo.utils.emv.taglib.EmvTag;

/**
 * Terminal-defined tags that can only be requested; their replies are unpacked into
 * BaseEmvTag values.
 */
public enum SpireEmvTag implements EmvTag {
    EncryptedTrack2DataAndDukptKeySerialNumber("DF81"),
    ClearTrack2DataLength("DF82");

    private final String tagNumber;

    SpireEmvTag(String tagNumber) {
        this.tagNumber = tagNumber;
    }

    @Override
    public String getTagNumber() {
        return tagNumber;
    }
}
