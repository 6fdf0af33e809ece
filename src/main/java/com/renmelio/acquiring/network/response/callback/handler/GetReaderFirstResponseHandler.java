package com.renmelio.acquiring.network.response.callback.handler;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.GetReader;
import com.renmelio.acquiring.core.ssl.KeyStoreInit;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.response.GetReaderFirstResponse;
import com.renmelio.acquiring.network.response.callback.AbstractCallbackReceiver;
import com.renmelio.gui.CustomProgressDialog;

/**
 * common handler for get reader request's response.<br>
 * <p>
 * Protected instance fields of superclass.
 * <br>
 * {@link AbstractCallbackReceiver#repeatMessage} redefined inside constructor, user sees "get reader request"
 */
public class GetReaderFirstResponseHandler extends AbstractCallbackReceiver<GetReaderFirstResponse> {

    /**
     * The context is typed as GetReader because onSuccess casts it back to GetReader to run reader
     * detection.
     */
    public GetReaderFirstResponseHandler(GetReader context, CustomProgressDialog dialog){
        super(context, dialog);
        repeatMessage = context.getString(R.string.get_reader_request) + context.getString(R.string.repeat_message);
    }

    @Override
    public void onSuccess(final GetReaderFirstResponse response){
        super.onSuccess(response);
        // The SSL request is marked finished on both the success and the error path.
        KeyStoreInit.requestFinishedSSL(context);
        int port;
        // The reader type code must be numeric, or parseInt throws. Only a positive code starts
        // detection. Zero or a negative code is shown as an error.
        if(Integer.parseInt(response.getReaderType().getCode()) > 0){//if data exist
            port = Integer.parseInt(response.getReaderType().getCode());
            String model = response.getReaderNumber();
            ((GetReader) context).detectReader(port, model);
        } else {
            onErrorResponse(response);
        }
    }

    @Override
    protected void onErrorResponse(final GetReaderFirstResponse response){
        KeyStoreInit.requestFinishedSSL(context);
        dialogClose();
        // The progress dialog is closed first, then the error is posted to the handler so it is
        // shown on that handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                InternetReader.showBasicError(context, context.getString(R.string.error_code) +
                                response.getResultCode() + context.getString(R.string.error_message)
                                + response.getResultString()
                );
            }
        });
    }
}
