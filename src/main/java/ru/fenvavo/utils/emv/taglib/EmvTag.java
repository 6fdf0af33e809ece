package ru.fenvavo.utils.emv.taglib;

/**
 * A tag that can be requested from or reported by a card reader.
 */
public interface EmvTag {

    String getTagNumber();
}
