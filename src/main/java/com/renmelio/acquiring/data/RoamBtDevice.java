/*
 * Empty class with no fields or methods; it carries only its type.
 */
package com.renmelio.acquiring.data;

public class RoamBtDevice {
}
