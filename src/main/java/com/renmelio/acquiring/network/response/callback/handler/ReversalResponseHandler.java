/*
 * Handles the reply to a reversal request. Success and error replies both close the progress
 * dialog and extend the session. Each then posts a message dialog whose follow-up is the inherited
 * showMain runnable. A session timeout runs the base handling and then shows the same message used
 * for error replies. Any other mapped exception runs the base handling and closes the dialog.
 */
package com.renmelio.acquiring.network.response.callback.handler;

import android.app.Activity;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.response.ReversalResponse;
import com.renmelio.acquiring.network.response.callback.AbstractCallbackReceiver;
import com.renmelio.gui.CustomProgressDialog;

import ru.fenvavo.utils.network.util.MappedException;

public class ReversalResponseHandler extends AbstractCallbackReceiver<ReversalResponse> {

    public ReversalResponseHandler(Activity context, CustomProgressDialog dialog) {
        super(context, dialog);
        // The repeat message names the return operation, followed by the shared repeat text.
        this.repeatMessage = context.getString(R.string.return_transaction) + context.getString(R.string.repeat_message);
    }

    @Override
    public void onSuccess(ReversalResponse response) {
        super.onSuccess(response);
        dialogClose();
        prolongSession(response.getSessionTimeout());
        // The success message is shown on the handler, and closing it runs showMain.
        handler.post(new Runnable() {

            @Override
            public void run() {
                InternetReader.showBasicError(
                        context,
                        context.getString(R.string.successful_reverse_mobile_payment),
                        showMain
                );
            }
        });
    }

    @Override
    protected void onErrorResponse(ReversalResponse response) {
        dialogClose();
        // The session is extended only when the error reply carries a timeout.
        if (response.getSessionTimeout() != null) {
            prolongSession(response.getSessionTimeout());
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Every error reply shows the same session-timeout reversal message, whatever its
                // result code.
                InternetReader.showBasicError(
                        context,
                        context.getString(R.string.error_code_reversal_session_timeout),
                        showMain
                );
            }
        });
    }

    @Override
    protected void onSessionTimeout() {
        super.onSessionTimeout();
        handler.post(new Runnable() {

            @Override
            public void run() {
                InternetReader.showBasicError(
                        context,
                        context.getString(R.string.error_code_reversal_session_timeout),
                        showMain
                );
            }
        });
    }

    @Override
    protected void onOtherExceptionRaised(MappedException e) {
        super.onOtherExceptionRaised(e);
        // The dialog is closed after the base class has handled the exception.
        dialogClose();
    }
}
