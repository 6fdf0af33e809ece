package ru.fenvavo.util.spirelib.firmware.data;

/**
 * Data that an Instruction turns into a configuration file.
 */
public abstract class BaseDto {
}
