/*
 * Opens firmware screens from the main menu or from a reader list, using the shared
 * Config.managerFwHandler flags to choose the screen. If firmware has not yet been loaded from the
 * server, FirmWareActivity opens in the LOAD_SERV state. Otherwise the readers from Config.readers
 * are passed to it in the VIEW_READERS state. Both screens start for result with RESULT_FIRST_USER
 * as the request code, and nothing opens when the reader list is empty.
 */
package com.renmelio.acquiring.firmware.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.activity.FirmWareActivity;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.activity.SelectReaderFw;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.enums.FirmWareWindow;
import com.renmelio.acquiring.firmware.ListOfReaders;
import com.renmelio.acquiring.network.response.objects.Reader;

import java.util.ArrayList;

public class FirmWareIntentUtil {

  public static void startIntentMainMenu(MasterForm master, boolean fw) {
    boolean start = true;
    FirmWareWindow status = FirmWareWindow.DEFAULT;

    // Runs once per main-menu load unless fw forces it; the flag is set before a screen is chosen,
    // so it stays set even when nothing is started.
    if (!Config.managerFwHandler.getLoadMainMenu() || fw) {
      Config.managerFwHandler.setLoadMainMenu(true);
      Intent intent = null;
      if (!Config.managerFwHandler.getStatusLoad()) {
        intent = new Intent(master, BaseAppUtils.getExtendedClass(FirmWareActivity.class));
        status = FirmWareWindow.LOAD_SERV;
        intent.putExtra("com.renmelio.acquiring.activity.FirmWareActivity.status", status);
      } else {
        ArrayList<Reader> readers = new ListOfReaders().getListReaders(Config.readers);
        if (readers != null && readers.size() > 0) {
          intent = new Intent(master, BaseAppUtils.getExtendedClass(FirmWareActivity.class));
          status = FirmWareWindow.VIEW_READERS;
          intent.putExtra("com.renmelio.acquiring.activity.SelectReaderFw.readers", readers);
          intent.putExtra("com.renmelio.acquiring.activity.FirmWareActivity.status", status);
        } else {
          start = false;
        }
      }
      if (start) {
        master.startActivityForResult(intent, Activity.RESULT_FIRST_USER);
      }
    }
  }


  /**
   * The context is cast to Activity, so callers must pass an Activity; with no readers nothing
   * happens.
   */
  public static void startListReaders(Context context) {
    ArrayList<Reader> readers = new ListOfReaders().getListReaders(Config.readers);
    if (readers != null && readers.size() > 0) {
      Intent intentSelect = new Intent(context, BaseAppUtils.getExtendedClass(SelectReaderFw.class));
      FirmWareWindow status = FirmWareWindow.VIEW_READERS;
      intentSelect.putExtra("com.renmelio.acquiring.activity.SelectReaderFw.readers", readers);
      intentSelect.putExtra("com.renmelio.acquiring.activity.FirmWareActivity.status", status);
      ((Activity) context).startActivityForResult(intentSelect, Activity.RESULT_FIRST_USER);
    }
  }


}
