/*
 * Applies a successful open-session response to application state, then continues the login flow
 * with a dictionary request. It derives flags from the session and result code, rewrites the
 * result code, and hands access, currency, reader, firmware, advice, workflow and commission data
 * to ResponseHandlerUtils. It also records transaction counters in the "PREFS" preferences and
 * starts a ManagerTimer with the sync timeout. An error response ends the SSL request, closes the
 * dialog and shows a BasicDialog with the code and message.
 */
package com.renmelio.acquiring.network.response.callback.handler;

import android.content.Context;
import android.content.SharedPreferences;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.ssl.KeyStoreInit;
import com.renmelio.acquiring.core.sync.mode.sign.ManagerTimer;
import com.renmelio.acquiring.date.LocalTimeSession;
import com.renmelio.acquiring.network.response.OpenSessionResponse;
import com.renmelio.acquiring.network.response.callback.AbstractCallbackReceiver;
import com.renmelio.acquiring.network.response.callback.ResponseHandlerUtils;
import com.renmelio.acquiring.network.response.callback.action.step.ActionStepAfterOpenSession;
import com.renmelio.gui.BasicDialog;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.util.UtilInformationSession;

import java.util.ArrayList;

/**
 * common handler for open session request's response.<br>
 * <p>
 * Protected instance fields of superclass.
 * <br>
 * {@link AbstractCallbackReceiver#repeatMessage} redefined inside constructor, user sees "open session request"
 */
public class OpenSessionResponseHandler extends AbstractCallbackReceiver<OpenSessionResponse> {
    private final SharedPreferences settings;
    /**
     * Passed on unchanged to ActionStepAfterOpenSession.
     */
    private boolean langChange = false;

    public OpenSessionResponseHandler(MasterForm context, CustomProgressDialog dialog, boolean langChange){
        super(context, dialog);
        repeatMessage = context.getString(R.string.open_session_request) + context.getString(R.string.repeat_message);
        settings = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        this.langChange = langChange;
    }

    @Override
    public void onSuccess(final OpenSessionResponse response){
        super.onSuccess(response);
        KeyStoreInit.requestFinishedSSL(context);
        dialogClose();
        Config.localTimeSession = new LocalTimeSession(context);

        UtilInformationSession utilInformationSession = new UtilInformationSession(response.getSession(), response.getResultCode());

        boolean i0 = utilInformationSession.getContainI0();
        boolean i1 = utilInformationSession.getContainI1();
        boolean i2 = utilInformationSession.getContainI2();
        boolean notSuccess = utilInformationSession.informationResultCode();

        // Rewritten before the response is passed to ActionStepAfterOpenSession, so that step sees
        // the edited code.
        response.resultCode(utilInformationSession.editResultCode());

        // The cast needs the context to be a MasterForm, which the constructor's parameter type
        // ensures.
        ResponseHandlerUtils.enableSessionExpirationControl(response.getSessionTimeout(), response.getSession(), (MasterForm) context);
        ResponseHandlerUtils.setApplicationProcesses(response.getAccess().getProcessList());
        ResponseHandlerUtils.setApplicationCurrency(response.getCurrency());
        ResponseHandlerUtils.setApplicationReaders((ArrayList) response.getReaderList());
        ResponseHandlerUtils.setFirmware(response.getFirmwareList(), response.getServerTime());
        ResponseHandlerUtils.setPaymentAdvice(response.getPaymentAdvice());
        ResponseHandlerUtils.setWorkFlowData(response.getWorkFlow());
        ResponseHandlerUtils.setCommission(response.getCommission());
        
        SharedPreferences.Editor editor = settings.edit();
        
        ResponseHandlerUtils.setOperationalDayNumber(editor, response.getOperationalDayNumber());
        
        
        // TransNum becomes transactionNumber + 1. In both branches LastSuccess ends equal to its
        // stored value, because the first branch runs only when the two are equal. For example,
        // stored 41 and server 45 give LastSuccess 41 and TransNum 46. With nothing stored, a
        // server value of 0 gives LastSuccess 0 and TransNum 1. A null number leaves both keys
        // untouched.
        Integer transactionNumber = response.getTransactionNumber();
        if(transactionNumber != null){
        	int lastSuccess = settings.getInt("LastSuccess", 0);
            if((transactionNumber-lastSuccess)==0){//consistency
                editor.putInt("LastSuccess", transactionNumber).putInt("TransNum",transactionNumber+1);
            }else{
                editor.putInt("LastSuccess", lastSuccess).putInt("TransNum", transactionNumber+1);
            }
        }

        // commit writes synchronously, so the operational day and counters are stored before the
        // timer and dictionary steps start.
        editor.commit();

        // A missing sync timeout gives 0 to createParseData.
        int syncTimeout = 0;
        if(response.getSyncTimeOut() != null)
            syncTimeout = response.getSyncTimeOut().intValue();
        // Each successful open replaces the ManagerTimer held in Config with a new one.
        Config.managerTimer = new ManagerTimer();
        Config.managerTimer.createParseData(syncTimeout);

        new ActionStepAfterOpenSession(context, dialog, i0, i1, i2, notSuccess, langChange, response).actionRequestDictionary();
    }
  
    @Override
    protected void onErrorResponse(final OpenSessionResponse response){
        KeyStoreInit.requestFinishedSSL(context);
        dialogClose();
        // The dialog is built and shown on the UI thread via runOnUiThread.
        context.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                BasicDialog dialog = new BasicDialog(context);
                dialog.setMessage(context.getString(R.string.error_code) + response.getResultCode()
                        + context.getString(R.string.error_message) + response.getResultString());
                dialog.setButtonText(context.getString(R.string.ok));
                dialog.show();
            }
        });
    }
}
