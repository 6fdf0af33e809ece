package com.renmelio.acquiring.network.response.callback.handler;

import android.app.Activity;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.MobilePaymentConfirmActivity;
import com.renmelio.acquiring.activity.Sign;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.response.ConfirmResponse;
import com.renmelio.acquiring.network.response.callback.AbstractCallbackReceiver;
import com.renmelio.gui.CustomProgressDialog;

import ru.fenvavo.utils.network.util.MappedException;

public class ConfirmResponseHandler extends AbstractCallbackReceiver<ConfirmResponse> {
    /**
     * When syncMode is true, the context must be a Sign, because the failure paths cast it.
     */
    boolean syncMode;

    public ConfirmResponseHandler(Activity context, CustomProgressDialog pd, boolean syncMode) {
        super(context, pd);
        this.syncMode = syncMode;
        this.repeatMessage = context.getString(R.string.repeat_message);
    }

    @Override
    public void onSuccess(ConfirmResponse response) {
        super.onSuccess(response);
        prolongSession(response.getSessionTimeout().intValue());
        dialogClose();
        // The brace placement means syncMode gates only the Sign call.
        // MobilePaymentConfirmActivity is notified regardless of syncMode.
        if (context instanceof Sign) {
        if (syncMode)
                ((Sign) context).confirmSuccess();
        }else if (context instanceof MobilePaymentConfirmActivity)
            ((MobilePaymentConfirmActivity) context).successConfirm();
    }

    @Override
    protected void onNetworkExceptionRaised() {
        // In sync mode, the base handling runs and then Sign's cancel runnable. Otherwise only the
        // dialog is closed and the counter incremented.
        if (syncMode)
        {
            super.onNetworkExceptionRaised();
            ((Sign) context).getOnCancelOk("true").run();
        }
        else{
            dialogClose();
            Login.incMsgNum();}
    }
    @Override
    protected void onOtherExceptionRaised(MappedException e) {
        if (syncMode)
        {
            super.onOtherExceptionRaised(e);
            ((Sign) context).getOnCancelOk("true").run();
        }
        else{
            dialogClose();
            Login.incMsgNum();}
    }

    @Override
    protected void onErrorResponse(final ConfirmResponse response) {
        // The counter, and the session when a timeout is given, are updated in both modes, and
        // both close the progress dialog and show the error.
        Login.incMsgNum();
        if (response.getSessionTimeout() != null) {
            prolongSession(response.getSessionTimeout().intValue());
        }
        dialogClose();
        // The error dialog is posted to the handler, while in sync mode the cancel runnable below
        // runs immediately, before the dialog appears. Outside sync mode closing it leaves the
        // screen open, so the receipt can be sent again.
        handler.post(new Runnable() {
            @Override
            public void run() {
                InternetReader.showBasicError(ConfirmResponseHandler.this.context, context.getString(R.string.error_code) + response.getResultCode() + context.getString(R.string.error_message) + response.getResultString(), syncMode ? ConfirmResponseHandler.this.goBack : null);
            }
        });
        if (syncMode) {
            ((Sign) context).getOnCancelOk("true").run();
        }
    }
}
