package ru.fenvavo.util.spirelib.firmware;

/**
 * Builds the bytes of one configuration file from its data.
 */
public interface Creatable<T> {

    byte[] create(T data);

    String getName();
}
