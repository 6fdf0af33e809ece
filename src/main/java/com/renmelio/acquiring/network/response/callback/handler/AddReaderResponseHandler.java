/*
 * Handles the server's answer to adding a card reader. On success it saves the last reader number,
 * stores the returned reader list for the application, stops the controller service, closes the
 * progress dialog and posts the launch of the reader selection screen in register mode. On an
 * error response it extends the session when a timeout is given, closes the dialog and posts an
 * error showing the result code and text.
 */
package com.renmelio.acquiring.network.response.callback.handler;

import android.app.Activity;
import android.content.Intent;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.SelectReader;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.response.AddReaderResponse;
import com.renmelio.acquiring.network.response.callback.AbstractCallbackReceiver;
import com.renmelio.acquiring.network.response.callback.ResponseHandlerUtils;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.interfaces.readers.ControlLastReader;

import java.util.ArrayList;

public class AddReaderResponseHandler extends AbstractCallbackReceiver<AddReaderResponse> {

    public AddReaderResponseHandler(Activity context, CustomProgressDialog pd) {
        super(context, pd);
        // Message used when the request is offered for repeating: the add-reader label followed by
        // the generic repeat text.
        this.repeatMessage = context.getString(R.string.add_reader_request)
                + context.getString(R.string.repeat_message);
    }


    @Override
    public void onSuccess(final AddReaderResponse response) {
        super.onSuccess(response);
        ControlLastReader.saveLastReaderNumber();
        // Raw cast, so the list's element type is not checked here.
        ResponseHandlerUtils.setApplicationReaders((ArrayList) response.getReaderList());
        Config.controller.stopService();
        dialogClose();
        // The screen change is posted to the handler rather than started inline, so it runs after
        // the dialog has been closed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent int_selectReader = new Intent(context, BaseAppUtils.getExtendedClass(SelectReader.class));
                int_selectReader.putExtra("com.renmelio.acquiring.activity.SelectReader.readers", XmlManager.readers);
                int_selectReader.putExtra("com.renmelio.acquiring.activity.SelectReader.workflow", "register");
                // Request code 1 lets the calling screen recognise the reader selection result.
                context.startActivityForResult(int_selectReader, 1);
            }
        });
    }

    @Override
    protected void onErrorResponse(final AddReaderResponse response) {
        // An error response still extends the session timeout when it carries one.
        if (response.getSessionTimeout() != null) {
            prolongSession(response.getSessionTimeout().intValue());
        }
        dialogClose();
        handler.post(new Runnable() {
                         @Override
            public void run() {
                // The message reads error-code label, result code, error-message label and result
                // text, in that order.
                InternetReader.showBasicError(AddReaderResponseHandler.this.context, context.getString(R.string.error_code) + response.getResultCode() + context.getString(R.string.error_message) + response.getResultString());
            }
        });
    }
}
