package ru.fenvavo.util.spirelib.firmware.contactless.appender;

import ru.fenvavo.util.spirelib.firmware.data.contactless.DynamicLimit;

/**
 * Класс формирования {@link DynamicLimit} для спецификации
 * <p>
 * {@link ContactlessAppender}
 *
 * @param <T> {@link DynamicLimit}
 */
public class DynamicLimitAppender<T extends DynamicLimit>
        implements ContactlessAppender<T> {
    @Override
    public StringBuilder add(final T t, StringBuilder builder) {
        // Appends nothing, so a dynamic limit block in the file holds only its header line.
        return builder;
    }
}
