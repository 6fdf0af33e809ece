/*
 * Decides whether a firmware download is required for the selected reader type by scanning the
 * given firmware list for a mandatory entry of that type.
 */
package com.renmelio.acquiring.firmware.util;

import com.renmelio.acquiring.firmware.data.Firmware;
import com.renmelio.acquiring.network.response.enums.ReaderType;

import java.util.List;

public class DownloadMarkFw {

  private List<Firmware> arrayFirmWares;
  private ReaderType readerType;


  public DownloadMarkFw(List<Firmware> firmWares, ReaderType readerType) {
    this.arrayFirmWares = firmWares;
    this.readerType = readerType;
  }


  /**
   * Returns true only when fw is false, the list is non-empty, a reader type is set and at least
   * one firmware of that type has mandatory true; a null mandatory counts as false.
   */
  public boolean getAccessDownload(boolean fw) {
    boolean accessSelect = false;
    if (arrayFirmWares != null && arrayFirmWares.size() > 0 && readerType != null) {
      if (fw) {
        accessSelect = false;
      } else {
        for (Firmware firmWare : arrayFirmWares) {
          if (firmWare.getReaderType() != null && firmWare.getReaderType() == readerType) {
            if (firmWare.getMandatory() != null && firmWare.getMandatory()) {
              accessSelect = true;
            }
          }
        }
      }
    }
    return accessSelect;
  }

}
