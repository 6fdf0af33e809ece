/*
 * Keeps the chosen reader type and reader number in static fields, so every instance and every
 * caller share one selection.
 */
package com.renmelio.acquiring.firmware.util;

import com.renmelio.acquiring.network.response.enums.ReaderType;

public class SelectReaderType {

  private static ReaderType typeReader;
  private static String readerNumber;


  /**
   * This instance setter writes static state, which any new instance then sees.
   */
  public void setSelectTypeReader(ReaderType typeReader) {
    SelectReaderType.typeReader = typeReader;
  }


  public ReaderType getSelectTypeReader() {
    return typeReader;
  }


  public static String getReaderNumber() {
    return readerNumber;
  }


  public static void setReaderNumber(String reader) {

    readerNumber = reader;
  }
}
