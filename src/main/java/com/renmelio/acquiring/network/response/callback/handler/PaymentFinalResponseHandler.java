/*
 * Data for the next screen is read from the Reader context at launch time, not from the response.
 * Only the session timeout is taken from a successful response, and the network-failure path skips
 * prolonging the session.
 */
package com.renmelio.acquiring.network.response.callback.handler;

import android.content.Intent;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Mannual;
import com.renmelio.acquiring.activity.Reader;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.response.PaymentFinalResponse;
import com.renmelio.acquiring.network.response.callback.AbstractCallbackReceiver;
import com.renmelio.gui.CustomProgressDialog;

/**
 * On success, or on a network failure, opens Mannual with the transaction details and the sum. An
 * error response closes the progress dialog and shows the error.
 */
public class PaymentFinalResponseHandler extends AbstractCallbackReceiver<PaymentFinalResponse> {

    /**
     * The context must be a Reader, since proceedExecution casts it to read the transaction info
     * and the sums.
     */
    public PaymentFinalResponseHandler(Reader context, CustomProgressDialog dialog){
        super(context, dialog);
        repeatMessage = context.getString(R.string.request_payment) + context.getString(R.string.repeat_message);
    }

    @Override
    public void onSuccess(PaymentFinalResponse response){
        super.onSuccess(response);
        dialogClose();
        prolongSession(response.getSessionTimeout().intValue());
        proceedExecution();
    }


    @Override
    protected void onErrorResponse(final PaymentFinalResponse response){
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

    @Override
    protected void onNetworkExceptionRaised() {
        // A network failure is counted through Login.incMsgNum before continuing as if the request
        // had succeeded.
        Login.incMsgNum();
        dialogClose();
        proceedExecution();
    }

    private void proceedExecution(){
        Intent mannual = new Intent(context, Mannual.class);
        // The map extra is added only when transaction info exists; the two sum extras are added
        // every time.
        if(((Reader) context).getTransactionInfo() != null)
            mannual.putExtra("com.renmelio.acquiring.activity.Mannual.map", ((Reader)context).getTransactionInfo());
        mannual.putExtra("com.renmelio.acquiring.activity.Mannual.summRub", ((Reader)context).summRub);
        mannual.putExtra("com.renmelio.acquiring.activity.Mannual.summCop", ((Reader)context).summCop);
        // Request code 1 routes the result back to the Reader.
        context.startActivityForResult(mannual, 1);
    }
}
