/*
 * Holds the application version string as a single compile-time constant.
 */
package com.renmelio.acquiring.core;

public class Version {

	public static final String VERSION = "2.2.13.353";
}
