/*
 * Manages the firmware download queue. It picks the firmware that matches a reader type and login
 * time, records progress for each file, finds the next file to fetch, compares a stored list with
 * a refreshed one and totals the loaded bytes. Lists are changed in place and also returned.
 * Progress depends on file order: a firmware counts as loaded when its last file is, and the whole
 * set counts as loaded when the last firmware is.
 */
package com.renmelio.acquiring.firmware.util;

import android.util.Base64;

import com.renmelio.acquiring.firmware.data.Firmware;
import com.renmelio.acquiring.firmware.data.FirmwareFile;
import com.renmelio.acquiring.network.response.enums.ReaderType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class UtilFw {

  /**
   * Sorts in place by beginning date, earliest first.
   */
  public List<Firmware> sortFW(List<Firmware> allFw) {
    if (allFw.size() > 0) {
      Collections.sort(allFw, new Comparator<Firmware>() {


        public int compare(Firmware f1, Firmware f2) {
          return (f1.getBeginningDate().compareTo((f2.getBeginningDate())));
        }
      });
    }
    return allFw;
  }


  /**
   * Removes in place every firmware whose beginning date is after the login time, which is parsed
   * as dd.MM.yyyy HH:mm:ss.
   */
  public List<Firmware> deleteElements(List<Firmware> allFw, String loginDate) {
    Date data = null;
    try {
      data = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(loginDate);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    // Removing through the iterator avoids a ConcurrentModificationException during the loop.
    Iterator i = allFw.iterator();
    while (i.hasNext()) {
      Firmware firmware = (Firmware) i.next();
      if (firmware.getBeginningDate().after(data)) {
        i.remove();
      }
    }
    return allFw;
  }


  /**
   * Finds the firmware by id and its file by name, then stores sizeLimit plus progressSize as the
   * loaded position; e.g. 51200 + 102400 stores 153600, and the file counts as loaded once that
   * value reaches its size.
   */
  public List<Firmware> setFileStatus(int idFw, String filename, int sizeLimit, int progressSize, List<Firmware> firmwares) {
    for (int i = 0; i < firmwares.size(); i++) {
      Firmware firmWare = firmwares.get(i);
      if (idFw == firmWare.getId()) {
        List<FirmwareFile> filesFirmWare = firmWare.getFirmwareFiles();
        for (int j = 0; j < filesFirmWare.size(); j++) {
          FirmwareFile file = filesFirmWare.get(j);
          if (file.getName().equals(filename)) {
            int sizePart = sizeLimit + progressSize;
            file.setPosLoaded(sizePart);
            boolean file_loaded = file.getPosLoaded() >= file.getSize() ? true : false;
            if (file_loaded) {
              // Only the last file of a firmware marks that firmware loaded, and loadedAll is set
              // only if that firmware is also last in the list.
              if (j == filesFirmWare.size() - 1) {
                firmWare.setLoaded(true);
                if (i == firmwares.size() - 1) {
                  firmWare.setLoadedAll(true);
                }
              }
              file.setLoaded(true);
              filesFirmWare.set(j, file);
              firmwares.set(i, firmWare);
            }
          }
        }
      }
    }
    return firmwares;
  }


  /**
   * Returns the first unloaded file of the first unloaded firmware, stamped with its firmware id
   * and list indexes; returns null when a firmware with loadedAll is reached or no file is left.
   */
  public FirmwareFile getPosLoadFile(List<Firmware> firmwares) {
    for (int i = 0; i < firmwares.size(); i++) {
      Firmware firmWare = firmwares.get(i);
      if (firmWare.getLoadedAll()) {
        break;
      } else if (!firmWare.getLoaded()) {
        List<FirmwareFile> filesFirmWare = firmWare.getFirmwareFiles();
        for (int j = 0; j < filesFirmWare.size(); j++) {
          FirmwareFile file = filesFirmWare.get(j);
          if (!file.getLoaded()) {
            file.setIndex(firmWare.getId());
            file.getPosInList().setNumberFw(i);
            file.getPosInList().setNumberFile(j);
            return file;
          }
        }
      }
    }
    return null;
  }


  /**
   * Returns true when the lists differ in length or in file layout, and false when either list is
   * null.
   */
  public boolean updateFW(List<Firmware> firmwares, List<Firmware> newFirmWares) {
    if (newFirmWares != null && firmwares != null) {
      if (newFirmWares.size() == firmwares.size()) {
        return differencesFirmwares(firmwares, newFirmWares);
      } else {
        return true;
      }
    }
    return false;
  }


  /**
   * Pairs firmwares and files by index and compares only file counts and sizes, not names.
   */
  private boolean differencesFirmwares(List<Firmware> firmwares, List<Firmware> newFirmwares) {
    List<FirmwareFile> firmwareFiles;
    List<FirmwareFile> newFirmwareFiles;
    for (int i = 0; i < newFirmwares.size(); i++) {
      firmwareFiles = firmwares.get(i).getFirmwareFiles();
      newFirmwareFiles = newFirmwares.get(i).getFirmwareFiles();
      if (firmwareFiles.size() != newFirmwareFiles.size()) {
        return true;
      } else {
        for (int j = 0; j < newFirmwareFiles.size(); j++) {
          if (newFirmwareFiles.get(j).getSize() != firmwareFiles.get(j).getSize()) {
            return true;
          }
        }
      }
    }
    return false;
  }


  /**
   * Keeps the firmwares of the given reader type, sorts them and drops those that start after
   * login, then returns the earliest remaining one or null.
   */
  public Firmware searchFirmWare(List<Firmware> allFw, ReaderType typeReader, String loginDate) {
    List<Firmware> firmwaresOne = new ArrayList<Firmware>();
    if (allFw != null) {
      for (int i = 0; i < allFw.size(); i++) {
        if (allFw.get(i).getReaderType() == typeReader) {
          firmwaresOne.add(allFw.get(i));
        }
      }
    }
    if (firmwaresOne.size() > 0) {
      List<Firmware> sortFw = sortFW(firmwaresOne);
      firmwaresOne = deleteElements(sortFw, loginDate);
    }
    return firmwaresOne.size() > 0 ? firmwaresOne.get(0) : null;
  }


  /**
   * Sums loaded positions, skipping files at 0 or 1 and raising smaller positive values to one
   * block; e.g. 1000 counts as 51200.
   */
  public long isSizeLoadedFirmWare(List<Firmware> allFw) {
    long sizeLoad = 0;
    if (allFw != null) {
      for (int i = 0; i < allFw.size(); i++) {
        Firmware firmWare = allFw.get(i);
        if (firmWare.getFirmwareFiles() != null) {
          List<FirmwareFile> files = firmWare.getFirmwareFiles();
          for (int j = 0; j < files.size(); j++) {
            int sizeLoadFile = files.get(j).getPosLoaded();
            if (sizeLoadFile > 1) {
              sizeLoadFile = sizeLoadFile < ConstFw.sizeBlock ? ConstFw.sizeBlock : sizeLoadFile;
              sizeLoad += sizeLoadFile;
            }
          }
        }
      }
    }
    return sizeLoad;
  }


  /**
   * Rounds posLoad divided by sizeAllFile up, and returns 0 when sizeAllFile is 0.
   */
  public int isPartsLoaded(long posLoad, long sizeAllFile) {
    return AllSizeFirmWares.countSizePartsLoaded(posLoad, sizeAllFile);
  }


  /**
   * Decodes with the Base64.DEFAULT flags; malformed input makes android.util.Base64 throw
   * IllegalArgumentException.
   */
  public static byte[] changeFromBase64ToSt(String data) {
    byte[] decodeBytes = Base64.decode(data, Base64.DEFAULT);
    return decodeBytes;
  }



}
