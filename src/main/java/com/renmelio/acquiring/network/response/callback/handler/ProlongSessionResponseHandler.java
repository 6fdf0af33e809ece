/*
 * Reacts to the outcome of a session-prolongation request. A successful reply goes through the
 * base handler and then tells the session controller to prolong the session. An error reply or a
 * network exception increments Login's message counter and stops the session controller.
 */
package com.renmelio.acquiring.network.response.callback.handler;

import android.app.Activity;

import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.core.SessionController;
import com.renmelio.acquiring.network.response.ProlongSessionResponse;
import com.renmelio.acquiring.network.response.callback.AbstractCallbackReceiver;

public class ProlongSessionResponseHandler extends AbstractCallbackReceiver<ProlongSessionResponse> {

    private SessionController sessionController;

    public ProlongSessionResponseHandler(Activity context, SessionController sessionController){
        // No progress dialog is used here, so the base class receives null for it.
        super(context, null);
        this.sessionController = sessionController;
    }

    @Override
    protected void onErrorResponse(ProlongSessionResponse response) {
        Login.incMsgNum();
        sessionController.stop();
    }

    @Override
    protected void onNetworkExceptionRaised() {
        Login.incMsgNum();
        sessionController.stop();
    }

    @Override
    public void onSuccess(ProlongSessionResponse response) {
        super.onSuccess(response);
        sessionController.sessionProlongation();
    }
}
