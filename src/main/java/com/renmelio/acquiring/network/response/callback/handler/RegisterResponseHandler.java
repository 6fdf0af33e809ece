/*
 * Handles the server's reply to device registration started from the Login screen. On success it
 * copies the session, process list, currency, readers, firmware, payment advice, workflow and
 * commission into application-wide state through ResponseHandlerUtils. It writes the operational
 * day and transaction counters to the "PREFS" preferences and starts a new sync timer. It then
 * hands control to ActionStepAfterRegister, which requests the dictionary. On an error reply it
 * shows the result code and text. Code "37" also moves the user to the GetReader screen and closes
 * Login.
 */
package com.renmelio.acquiring.network.response.callback.handler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.GetReader;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.sync.mode.sign.ManagerTimer;
import com.renmelio.acquiring.date.LocalTimeSession;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.response.RegisterResponse;
import com.renmelio.acquiring.network.response.callback.AbstractCallbackReceiver;
import com.renmelio.acquiring.network.response.callback.ResponseHandlerUtils;
import com.renmelio.acquiring.network.response.callback.action.step.ActionStepAfterRegister;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.interfaces.readers.ControlLastReader;
import com.renmelio.util.UtilInformationSession;

import java.util.ArrayList;

public class RegisterResponseHandler extends AbstractCallbackReceiver<RegisterResponse> {

    private final SharedPreferences settings;

    public RegisterResponseHandler(Login context, CustomProgressDialog dialog){
        super(context, dialog);
        // The repeat message is built from two string resources joined together.
        repeatMessage = context.getString(R.string.device_registration) + context.getString(R.string.repeat_message);
        // These are the same private "PREFS" preferences that onSuccess writes through one editor.
        settings = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }

    @Override
    public void onSuccess(final RegisterResponse response) {
        super.onSuccess(response);
        dialogClose();

        Config.localTimeSession = new LocalTimeSession(context);

        // Both flags are read from the original session and result code before editResultCode
        // replaces the response's result code. They travel unchanged to ActionStepAfterRegister.
        UtilInformationSession uis = new UtilInformationSession(response.getSession(), response.getResultCode());
        boolean containI0 = uis.getContainI0();
        boolean informationResultCode = uis.informationResultCode();
        response.resultCode(uis.editResultCode());

        ControlLastReader.saveLastReaderNumber();

        //Enabling session expiration control
        ResponseHandlerUtils.enableSessionExpirationControl(response.getSessionTimeout(), response.getSession(), (MasterForm)context);
        // The context must also be a MasterForm for the session-expiration setup on the line
        // above, or the cast throws.
        ResponseHandlerUtils.setApplicationProcesses(response.getAccess().getProcessList());
        ResponseHandlerUtils.setApplicationCurrency(response.getCurrency());
        // The reader list is cast to a raw ArrayList, so at runtime it must be an ArrayList
        // instance.
        ResponseHandlerUtils.setApplicationReaders((ArrayList) response.getReaderList());
        ResponseHandlerUtils.setFirmware(response.getFirmwareList(), response.getServerTime());
        ResponseHandlerUtils.setPaymentAdvice(response.getPaymentAdvice());
        ResponseHandlerUtils.setWorkFlowData(response.getWorkFlow());
        ResponseHandlerUtils.setCommission(response.getCommission());

        // All preference writes below go into this single editor and are stored together by
        // commit().
        SharedPreferences.Editor editor = settings.edit();
        ResponseHandlerUtils.setOperationalDayNumber(editor, response.getOperationalDayNumber());

        // When the server sends a transaction number, it becomes the last successful one and the
        // next number is one higher. For example, 41 gives LastSuccess 41 and TransNum 42. Without
        // it, both keys keep their earlier values.
        if (response.getTransactionNumber() != null) {
            int transacrionNumber = response.getTransactionNumber();
            editor.putInt("LastSuccess", transacrionNumber);
            editor.putInt("TransNum", transacrionNumber + 1);
        }

        editor.putString("initOTP", "yes");
        ((Login)context).clearTransactions();
        // commit() writes synchronously, so the counters are stored before the timer and the
        // dictionary step start.
        editor.commit();

        // A missing sync timeout falls back to 0 before it is passed to the timer.
        int syncTimeOut = 0;

        if (response.getSyncTimeOut() != null) {
            syncTimeOut = response.getSyncTimeOut();
        }

        // A fresh ManagerTimer replaces whatever timer Config held before.
        Config.managerTimer = new ManagerTimer();
        Config.managerTimer.createParseData(syncTimeOut);
        // The next step reuses the same progress dialog and receives the flags captured before the
        // result code was edited.
        new ActionStepAfterRegister(context, dialog, containI0, informationResultCode, response).actionRequestDictionary();
    }

    @Override
    protected void onErrorResponse(final RegisterResponse response) {
        Login.incMsgNum();
        dialogClose();
        // Result code "37" gets its own dialog. Its follow-up runnable opens GetReader, or the
        // class BaseAppUtils maps it to, and finishes Login.
        if (response.getResultCode().equals("37")) {
            Login.incMsgNum();
            // The error dialog is built on the UI thread through runOnUiThread.
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    InternetReader.showBasicError(
                            context,
                            context.getString(R.string.error_code)
                                    + "37"
                                    + context.getString(R.string.error_message)
                                    + response.getResultString(),
                            new Runnable() {

                                @Override
                                public void run() {
                                    Intent i = new Intent(context, BaseAppUtils.getExtendedClass(GetReader.class));
                                    context.startActivity(i);
                                    context.finish();
                                }
                            });
                }
            });
        } else {
            // Any other error code only shows the code and message, with no navigation.
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    InternetReader.showBasicError(context,
                            context.getString(R.string.error_code)
                            + response.getResultCode()
                            + context.getString(R.string.error_message)
                            + response.getResultString());
                }
            });
        }
    }
}
