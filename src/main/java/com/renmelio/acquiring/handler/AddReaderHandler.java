/*
 * Registers a new card reader on the server and handles the reply within the RegisterReader
 * screen. The constructor sends an AddReader request built from the reader details plus the stored
 * firmware version. InternetReader then calls back on timeout, network error or completion.
 * Network errors are retried up to Config.maxReconnect times, with the progress dialog showing the
 * attempt number. A successful reply opens SelectReader with the returned reader list, while other
 * result codes and session timeouts show an error.
 */
package com.renmelio.acquiring.handler;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.RegisterReader;
import com.renmelio.acquiring.activity.SelectReader;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.handler.messageManager.CreateMessage;
import com.renmelio.acquiring.network.response.objects.Reader;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.interfaces.spire.SpireControllerPrototype;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.Util;

import java.io.IOException;
import java.util.ArrayList;

public class AddReaderHandler extends InternetReader {
  private CustomProgressDialog pd = null;
  private SharedPreferences settings = null;
  private ArrayList<Reader> readers = null;

  /**
   * Opens the Login screen for result with entrance set to false, and sets the inherited flag.
   */
  private Runnable showLogin = new Runnable() {
    public void run() {
      Intent intent = new Intent(context, BaseAppUtils.getExtendedClass(Login.class));
      intent.putExtra("entrance", false);
      context.startActivityForResult(intent, Activity.RESULT_FIRST_USER);
      flag = true;
    }
  };



  public AddReaderHandler(RegisterReader currentActivity, CustomProgressDialog pd, String readerId, String model, String reader,
                          String port, String dp, String sdp, String serialNumber, String mac, String location) {
    super(currentActivity);
    String version = Util.loadVersionFW(currentActivity);
    settings = currentActivity.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    this.pd = pd;
    String req = XmlManager.addReaderXml(readerId, model, reader, port, dp, sdp, serialNumber, mac, location, version);
    doAsyncRequest(req, currentActivity.getServerUrl());
  }


  /**
   * Dismisses the dialog, then reports error 31 and passes showLogin to the error dialog.
   */
  public void isSessionTimeout() {
    super.isSessionTimeout();
    // Exceptions from dismiss are ignored so that the error message still appears.
    try {
      pd.dismiss();
    } catch (Exception ex) {
    }
    showBasicError(context, context.getString(R.string.error_code) + "31" + context.getString(R.string.error_message)
        + context.getString(R.string.unknown_session), showLogin);
  }


  public void onNetworkError(IOException e) {
    super.onNetworkError(e);
    CustomLog.d("ekv_net", "network error occured");
    // Resends the same request body; the counter resets only after the final failure is shown or
    // when a reply arrives.
    if (reconnects < Config.maxReconnect) {
      reconnects++;
      doAsyncRequest(reqbody, context.getServerUrl());
      context.runOnUiThread(new Runnable() {
        public void run() {
          pd.setMessage(context.getString(R.string.add_reader_request) + context.getString(R.string.repeat_message) + reconnects);
        }
      });
    } else {
      Login.incMsgNum();
      context.runOnUiThread(new Runnable() {
        public void run() {
          try {
            pd.dismiss();
          } catch (Exception ex) {
          }
          showBasicError(context, context.getString(R.string.timeout_error));
          reconnects = 0;
        }
      });
    }
  }


  public void requestFinished(String xml) {
    try {
      pd.dismiss();
    } catch (Exception ex) {
    }
    reconnects = 0;
    final ContentValues cv = XmlManager.parseXml(xml, "AddReader");
    // The session timeout returned in the reply extends the local session before the result code
    // is checked.
    prolongSession(getSessionTimeout(cv));
    if (cv.getAsString("ResultCode").equals("00")) {
      if (XmlManager.readers != null) {
        // The parsed readers sit in a static field of XmlManager, so that field is cleared after
        // they are taken to keep later replies from reusing them.
        readers = XmlManager.readers;
        XmlManager.readers = null;
      }
      // The controller service is stopped for any prototype other than the Spire one.
      if (!(Config.controller.controllerPrototype instanceof SpireControllerPrototype)) {
        Config.controller.stopService();
      }
      handler.post(new Runnable() {
        public void run() {
          pd.dismiss();
          Intent i = new Intent(context, BaseAppUtils.getExtendedClass(SelectReader.class));
          i.putExtra("com.renmelio.acquiring.activity.SelectReader.readers", readers);
          i.putExtra("com.renmelio.acquiring.activity.SelectReader.workflow", "register");
          context.startActivityForResult(i, Activity.RESULT_FIRST_USER);
        }
      });
    } else {
      handler.post(new Runnable() {
        public void run() {
          showBasicError(context, context.getString(R.string.error_code) + cv.getAsString("ResultCode") + context.getString(R.string.error_message)
              + cv.getAsString("ResultStr") + CreateMessage.getHostError(cv, context));
        }
      });
    }
  }
}
