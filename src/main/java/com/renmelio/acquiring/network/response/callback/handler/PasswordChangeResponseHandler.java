/*
 * Handles a password-change response. Success prolongs the session, closes the progress dialog and
 * shows a success message that leads to showMain. An error response increments the Login message
 * counter, closes the dialog and shows the result code and text in a BasicDialog on the UI thread.
 */
package com.renmelio.acquiring.network.response.callback.handler;

import android.app.Activity;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.response.PasswordChangeResponse;
import com.renmelio.acquiring.network.response.callback.AbstractCallbackReceiver;
import com.renmelio.gui.BasicDialog;
import com.renmelio.gui.CustomProgressDialog;

public class PasswordChangeResponseHandler extends AbstractCallbackReceiver<PasswordChangeResponse> {

    public PasswordChangeResponseHandler(Activity context, CustomProgressDialog dialog){
        super(context, dialog);
        repeatMessage = context.getString(R.string.change_pass) + context.getString(R.string.repeat_message);
    }

   @Override
    protected void onErrorResponse(final PasswordChangeResponse response){
        // Only the error path increments the counter in this handler.
        Login.incMsgNum();
        dialogClose();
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

    @Override
    public void onSuccess(PasswordChangeResponse response){
        super.onSuccess(response);
        // The session timeout is unboxed directly, so a success response must carry it.
        prolongSession(response.getSessionTimeout().intValue());
        dialogClose();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // showMain comes from the superclass and is passed as the action that follows the
                // message.
                InternetReader.showBasicError(context, context.getString(R.string.change_success), showMain);
            }
        });
    }
}
