package ru.fenvavo.util.spirelib.firmware.contactless.appender;

/**
 * Writes the entries of one contactless.cfg block into the builder and returns it.
 */
public interface ContactlessAppender<T> {

    StringBuilder add(T t, StringBuilder builder);
}
