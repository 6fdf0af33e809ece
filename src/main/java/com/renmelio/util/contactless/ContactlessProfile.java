package com.renmelio.util.contactless;

/**
 * Профиль, по которому прочитана бесконтактная карта
 */
public enum ContactlessProfile {
    MAGNETIC,
    CHIP,
    OTHER
}
