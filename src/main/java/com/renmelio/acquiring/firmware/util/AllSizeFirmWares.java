/*
 * Adds up firmware sizes, counting any size under one block as a full block, and rounds byte
 * counts up to block counts.
 */
package com.renmelio.acquiring.firmware.util;

public class AllSizeFirmWares {

  private int allSize = 0;


  public AllSizeFirmWares() { this.allSize = 0; }


  public void addSizeToAll(String size) {
    int time = Integer.parseInt(size);
    int addSize = 0;
    // With the default block of 51200, "1000" adds 51200 and "60000" adds 60000; a non-numeric
    // string throws NumberFormatException.
    if (time < ConstFw.sizeBlock) {
      addSize = ConstFw.sizeBlock;
    } else {
      addSize = time;
    }
    this.allSize += addSize;
  }


  public int getAllSize() { return allSize; }


  public static int countSize(float sizeFW, int sizeBlock) {
    // For example, 120000 over 51200 gives 2.34, which rounds up to 3.
    return (int) Math.ceil((sizeFW / (float) sizeBlock));
  }


  public static int countSizePartsLoaded(long posLoad, long sizeBlock) {
    return (int) Math.ceil(sizeBlock != 0 ? (double) posLoad / sizeBlock : 0);
  }

}
