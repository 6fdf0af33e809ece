/*
 * Closes the server session on exit and then shuts the app down, whatever the outcome.
 */
package com.renmelio.acquiring.handler;

import android.content.Context;
import android.content.SharedPreferences;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.activity.Exit;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.core.imei.ImeiHolder;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExitHandler extends InternetReader {

  private SharedPreferences settings = null;


  /**
   * The request id joins three parts with hyphens: the current time as yyyyMMddHHmmss, Login.UUIDN
   * and the stored Sequence value (1 if absent); responce is passed as the request target.
   */
  public ExitHandler(Exit currentActivity, String responce) {
    super(currentActivity);
    DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
    java.util.Date data = new Date();
    String op_date = formatter.format(data);
    settings = currentActivity.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    String req = XmlManager.closeSessionXml(op_date + "-" + Login.UUIDN + "-" + settings.getInt("Sequence", 1), ImeiHolder.getImei(), Login.OpLogin, Login.Session);
    doAsyncRequest(req, responce);
  }


  /**
   * A timeout, a network error and a reply all lead to the same exitFromApp call, and the reply
   * content is never read.
   */
  public void isSessionTimeout() {
    sendLogsAndQuit();
  }


  public void onNetworkError(IOException e) {
    sendLogsAndQuit();
  }


  public void requestFinished(String xml) {
    sendLogsAndQuit();
  }


  private void sendLogsAndQuit() {
    ((AcquiringApplication) context.getApplication()).exitFromApp();
  }

}
