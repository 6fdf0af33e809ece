package com.renmelio.util.card.management;

/**
 * Разрешён ли пропуск ввода PIN
 */
public enum PinByPass {
    UNDEFINED,
    ALLOWED,
    BANNED
}
