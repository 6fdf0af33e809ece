/*
 * Static, reassignable firmware settings; sizeBlock evaluates to 51200.
 */
package com.renmelio.acquiring.firmware.util;

public class ConstFw {

  public static int maxProgress = 1000;
  public static int sizeBlock = 1024 * 50;

}
