/*
 * Keeps the operator's server session alive with one hold request sent when the object is built. A
 * network error resends the same body until Config.maxReconnect is reached and then stops the
 * SessionController. A parsed "Hold" response calls sessionProlongation for a "00" ResultCode and
 * stop for any other or missing code.
 */
package com.renmelio.acquiring.handler;

import android.content.ContentValues;

import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.SessionController;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.log.terminal.CustomLog;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;

public class SessionProlongationHandler extends InternetReader {

    private final SessionController sessionController;

    public SessionProlongationHandler(SessionController sessionController, MasterForm context, String imei, String oper,
                                      String password, String kod_oper, int rn) {

        super(context);
        this.sessionController = sessionController;
        CustomLog.d("TAG", "SessionControlHandler started");
        reqbody = XmlManager.holdSessionXml(oper, imei, password, kod_oper, rn);
        // The request starts at once, so building the object is enough to trigger one hold
        // exchange.
        doAsyncRequest(reqbody, context.getServerUrl());

    }

    @Override
    public void onNetworkError(IOException e) {
        super.onNetworkError(e);
        CustomLog.d("ekv_net", "network error occured");
        // Each network error resends the same body until reconnects reaches Config.maxReconnect.
        if (reconnects < Config.maxReconnect) {
            reconnects++;
            doAsyncRequest(reqbody, context.getServerUrl());
        } else {
            // After the last retry, the message counter is advanced and the controller is stopped,
            // with no error shown to the user.
            Login.incMsgNum();
            sessionController.stop();
            reconnects = 0;
        }
    }

    @Override
    public void doAsyncRequest(final String reqbody, final String url) {
        Runnable thread = new Runnable() {

            public void run() {
                HttpResponse response = executeRequestAsync(reqbody, url);
                // A null response ends silently, with no retry and no stop. An IOException below
                // is passed to onNetworkError.
                if (response != null) {
                    try {
                        InputStream in = response.getEntity().getContent();
                        String resp = convertStreamToString(in);
                        CustomLog.d("ekv_net", "Respose " + resp);
                        response.getEntity().consumeContent();
                        Config.response = resp;
                        requestFinished(resp);
                    } catch (IOException ex) {
                        onNetworkError(ex);
                    } catch (Exception ex) {
                        CustomLog.d("ekv_net", "stop");
                    }
                }
            }
        };
        (new Thread(thread)).start();
    }

    @Override
    public void requestFinished(String response) {
        // The base handling runs first; the retry counter is then reset because the exchange
        // succeeded.
        super.requestFinished(response);
        reconnects = 0;
        final ContentValues cv = XmlManager.parseXml(response, "Hold");
        String resCode = cv.getAsString("ResultCode");
        // Putting the literal first makes a missing ResultCode count as failure, so it stops the
        // controller instead of throwing.
        if ("00".equals(resCode)) {
            sessionController.sessionProlongation();
        } else {
            sessionController.stop();
        }
    }
}
