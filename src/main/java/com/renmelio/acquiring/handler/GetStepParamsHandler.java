/*
 * Sends a GetStepParams request as soon as it is constructed and passes the parsed parameters to
 * the activity that created it. The constructor shows the progress dialog and starts the async
 * request. The inherited reader then calls requestFinished, onNetworkError or isSessionTimeout. On
 * result code "00" the static XmlManager lists are moved to CustomParams, RegisterAddon or
 * WorkFlowRepository, then the form is filled or SumParam is opened. Failures show an error dialog
 * whose action opens Login (showLogin) or leaves the screen (goBack), and the inherited reconnects
 * counter ties the retries together.
 */
package com.renmelio.acquiring.handler;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.CustomParams;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Mainmenu;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.activity.RegisterAddon;
import com.renmelio.acquiring.activity.SumParam;
import com.renmelio.acquiring.activity.Type;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.handler.messageManager.CreateMessage;
import com.renmelio.acquiring.workflow.WorkFlowRepository;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.log.terminal.CustomLog;

import java.io.IOException;

/**
 * Handler for GetStepParams request.
 */
public class GetStepParamsHandler extends InternetReader {
    /**
     * Progress dialog.
     */
    private CustomProgressDialog pd = null;

    /**
     * Type position, passed on to SumParam.
     */
    private int position;

    /**
     * System shared preferences.
     */
    private SharedPreferences settings = null;

    /**
     * Initialize GetStepParamsHandler.
     *
     * @param context   activity context
     * @param pd        progress dialog
     * @param virtPan   virtual object id
     * @param login     device login
     * @param password  device password
     * @param server    layer address
     * @param svc       object id
     * @param session   session object id
     * @param position  type position
     */
    public GetStepParamsHandler(MasterForm context,
            CustomProgressDialog pd, String virtPan, String login,
            String password, String server, String svc, String session,
            int position) {
        super(context);
        this.pd = pd;
        this.position = position;
        settings = context.getSharedPreferences("PREFS", 0);

        // The dialog is shown before the request starts so it is visible while waiting; a null
        // dialog is allowed here.
        if (pd != null) {
            pd.show();
        }

        // The XML body is built from the credentials and object ids, and the URL comes from the
        // calling activity.
        doAsyncRequest(XmlManager.composeGetStepParams(virtPan, login, password,
                server, svc, session), context.getServerUrl());
    }

    /**
     * Handler for session timeout error.
     */
    public void isSessionTimeout() {
        super.isSessionTimeout();
        // Dismissal sits in a try so that a null or detached dialog cannot stop the session error
        // below from being shown.
        try {
            pd.dismiss();
        } catch (Exception e) {

        }
        // Builds the message from error code 31 and the unknown-session text; the dialog's action
        // runs showLogin.
        showBasicError(
                context,
                context.getString(R.string.error_code) + "31"
                        + context.getString(R.string.error_message)
                        + context.getString(R.string.unknown_session),
                showLogin);
    }

    /**
     * Handler for showing Login dialog.
     */
    private Runnable showLogin = new Runnable() {
        public void run() {
            Intent intent = new Intent(context,
                    BaseAppUtils.getExtendedClass(Login.class));
            intent.putExtra("entrance", false);
            // Login opens with entrance set to false and request code 1, so the result returns to
            // the calling activity.
            context.startActivityForResult(intent, 1);
            flag = true;
        }
    };

    /**
     * Handler for going back to previous activity.
     */
    private Runnable goBack = new Runnable() {
        public void run() {
            // CustomParams and any other activity are simply finished, while RegisterAddon is
            // finished and replaced by Mainmenu.
            if (context instanceof CustomParams) {
                context.finish();
            } else if (context instanceof RegisterAddon) {
                Intent mainmenuIntent = new Intent(context, Mainmenu.class);
                context.finish();
                context.startActivity(mainmenuIntent);
            } else {
                context.finish();
            }
        }
    };

    /**
     * Retries the request up to the configured limit, then shows an error.
     */
    @Override
    public void onNetworkError(IOException e) {
        super.onNetworkError(e);
        CustomLog.d("ekv_net", "network error occured");
        // The unchanged reqbody is resent until the limit is reached. For example, with a limit of
        // 3, failures one to three resend and show counts 1, 2 and 3, and the fourth shows the
        // timeout error.
        if (reconnects < Config.maxReconnect) {
            reconnects++;
            doAsyncRequest(reqbody, context.getServerUrl());
            // The dialog text is changed only through runOnUiThread, and a null dialog is skipped.
            context.runOnUiThread(new Runnable() {
                public void run() {
                    if (pd != null) {
                        pd.setMessage(context.getString(R.string.request_params)
                                + context.getString(R.string.repeat_message)
                                + reconnects);
                    }
                }
            });
        } else {
            // Called once, only when all retries are used up, before the timeout error is shown.
            Login.incMsgNum();
            context.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        pd.dismiss();
                    } catch (Exception e) {

                    }
                    showBasicError(context,
                            context.getString(R.string.get_step_params_timeout_error),
                            goBack);
                    // The counter is cleared after the final failure so that a later request
                    // through this handler starts counting from zero.
                    reconnects = 0;
                }
            });
        }
    }

    /**
     * Parses the response and hands the received params to the calling activity.
     */
    public void requestFinished(String result) {
        super.requestFinished(result);
        try {
            pd.dismiss();
        } catch (Exception e) {

        }
        // Any answer clears the retry count, whatever its result code.
        reconnects = 0;

        // xml parsing
        final ContentValues cv = XmlManager.parseXml(result, "GetStepParams");
        // The session is extended with the timeout read from the reply before the result code is
        // checked, so error replies extend it too.
        prolongSession(getSessionTimeout(cv));
        if (cv.getAsString("ResultCode").equals("00")) {
            // A success reply with no params does nothing more: the dialog is already gone, and no
            // form or error appears.
            if (XmlManager.params != null && XmlManager.params.size() > 0) {
                if (context instanceof CustomParams) {
                    CustomParams.params = XmlManager.params;
                } else if (context instanceof RegisterAddon) {
                    RegisterAddon.params = XmlManager.params;
                } else if (context instanceof Type) {
                    WorkFlowRepository.setParams(XmlManager.params);
                }
                // The static list is cleared once it has been handed over, so a later parse cannot
                // deliver stale params.
                XmlManager.params = null;

                if (context instanceof CustomParams) {
                    // Items are taken over only for CustomParams, and only when the list is
                    // non-empty.
                    if (XmlManager.items != null && XmlManager.items.size() > 0) {
                        CustomParams.items = XmlManager.items;
                        XmlManager.items = null;
                    }
                }

                // The screen update is posted through the handler so that it runs after the static
                // fields above have been set.
                handler.post(new Runnable() {
                    public void run() {
                        if (context instanceof CustomParams) {
                            ((CustomParams) context).fillForm();
                        } else if (context instanceof RegisterAddon) {
                            ((RegisterAddon) context).fillForm();
                        } else if (context instanceof Type) {
                            // The type position from the constructor goes to SumParam under the
                            // named extra, with request code 1.
                            Intent i = new Intent(context, SumParam.class);
                            i.putExtra(
                                    "com.renmelio.acquiring.activity.SumParam.type",
                                    position);
                            context.startActivityForResult(i, 1);
                        }
                    }
                });
            }
        } else {
            // The error text joins the result code, the result string and the host error text, and
            // the dialog's action runs goBack.
            handler.post(new Runnable() {
                public void run() {
                    showBasicError(
                            context,
                            context.getString(R.string.error_code)
                                    + cv.getAsString("ResultCode")
                                    + context.getString(R.string.error_message)
                                    + cv.getAsString("ResultStr")
                                    + CreateMessage.getHostError(cv, context),
                            goBack);
                }
            });
        }
    }
}
