package com.renmelio.acquiring.network.response.callback.handler;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.RegisterReader;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.response.GetReaderResponse;
import com.renmelio.acquiring.network.response.callback.AbstractCallbackReceiver;
import com.renmelio.gui.CustomProgressDialog;

/**
 * common handler for get reader request's response.<br>
 * <p>
 * Protected instance fields of superclass.
 * <br>
 * {@link AbstractCallbackReceiver#repeatMessage} redefined inside constructor, user sees "get reader request"
 */

public class GetReaderResponseHandler extends AbstractCallbackReceiver<GetReaderResponse> {

    /**
     * The context must be a RegisterReader, because onSuccess casts it to call detectReader.
     */
    public GetReaderResponseHandler(RegisterReader context, CustomProgressDialog dialog){
        super(context, dialog);
        repeatMessage = context.getString(R.string.get_reader_request) + context.getString(R.string.repeat_message);
    }

    @Override
    public void onSuccess(GetReaderResponse response){
        super.onSuccess(response);

        // The session timeout is unboxed directly, so the response must carry it on the
        // success path. The reader type code must parse as an integer.
        prolongSession(response.getSessionTimeout().intValue());
        ((RegisterReader) context).detectReader(Integer.parseInt(response.getReaderType().getCode()));
    }

    @Override
    protected void onErrorResponse(final GetReaderResponse response) {
        // The message counter is incremented before the session is prolonged and the error is
        // shown.
        Login.incMsgNum();
        if (response.getSessionTimeout() != null) {
            prolongSession(response.getSessionTimeout().intValue());
        }
        dialogClose();
        handler.post(new Runnable() {
            @Override
            public void run() {
                InternetReader.showBasicError(context, context.getString(R.string.error_code) +
                        response.getResultCode() + context.getString(R.string.error_message)
                                + response.getResultString());
            }
        });
    }
}
