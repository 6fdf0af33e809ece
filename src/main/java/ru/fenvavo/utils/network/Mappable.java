package ru.fenvavo.utils.network;

/**
 * Marker for beans that can be written to or read from the wire.
 */
public interface Mappable {
}
