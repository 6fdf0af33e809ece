/*
 * Fetches firmware data and reports the outcome to a firmware callback. Success passes the
 * response's data string to onRequestFinish; an error response, session timeout or exception each
 * increment the message counter and call onNetworkError, so the callback cannot tell these
 * failures apart. None of these paths closes the progress dialog.
 */
package com.renmelio.acquiring.network.response.callback.handler;

import android.app.Activity;

import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.firmware.ResponseCallBack;
import com.renmelio.acquiring.network.response.GetFirmwareResponse;
import com.renmelio.acquiring.network.response.callback.AbstractCallbackReceiver;
import com.renmelio.gui.CustomProgressDialog;

import ru.fenvavo.utils.network.util.MappedException;

public class GetFirmwareResponseHandler extends AbstractCallbackReceiver<GetFirmwareResponse> {

    private ResponseCallBack responseCallBack;

    public GetFirmwareResponseHandler(Activity context, CustomProgressDialog pd, ResponseCallBack responseCallBack) {
        super(context, pd);
        this.responseCallBack = responseCallBack;
    }

    @Override
    public void onSuccess(GetFirmwareResponse response) {
        super.onSuccess(response);

        String data = response.getData();
        // The data string is passed on as received; it is not checked or decoded here.
        responseCallBack.onRequestFinish(data);

    }

    @Override
    protected void onErrorResponse(GetFirmwareResponse response) {
        Login.incMsgNum();
        responseCallBack.onNetworkError();
    }

    @Override
    protected void onSessionTimeout() {
        Login.incMsgNum();
        // A session timeout is reported as a network error instead of being handled as a session
        // event.
        responseCallBack.onNetworkError();
    }

    @Override
    public void onException(MappedException e) {{
        Login.incMsgNum();
        responseCallBack.onNetworkError();
    }}
}
