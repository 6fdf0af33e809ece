package com.renmelio.util.contactless;

/**
 * Какие данные бесконтактной карты принимаются: трек, TLV или никакие
 */
public enum TypeCardAccess {
    TRACK_DATA,
    TLV,
    NOT_ALLOWED
}
