/*
 * Handles the answer to closing a session without a progress dialog. An error response only
 * increments the message counter, while the session timeout and exception overrides are empty, so
 * those outcomes produce no reaction here.
 */
package com.renmelio.acquiring.network.response.callback.handler;

import android.app.Activity;

import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.network.response.CloseSessionResponse;
import com.renmelio.acquiring.network.response.callback.AbstractCallbackReceiver;

import ru.fenvavo.utils.network.util.MappedException;

public class CloseSessionResponseHandler extends AbstractCallbackReceiver<CloseSessionResponse> {

    public CloseSessionResponseHandler(Activity context) {
        // No progress dialog is passed.
        super(context, null);
    }

    @Override
    public void onSuccess(CloseSessionResponse response) {
        super.onSuccess(response);
    }

    @Override
    protected void onErrorResponse(CloseSessionResponse response) {
        Login.incMsgNum();
    }

    /**
     * Empty on purpose in effect: a timeout while closing the session is ignored, overriding
     * whatever the base class does.
     */
    @Override
    protected void onSessionTimeout() {

    }

    @Override
    public void onException(MappedException e) {

    }
}
