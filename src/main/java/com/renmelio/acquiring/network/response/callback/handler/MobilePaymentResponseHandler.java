/*
 * Handles a mobile payment response, guarded by the ManagerTransaction request-waiting flag, which
 * the constructor sets to true. Success, error and repeat callbacks act only while that flag is
 * set, so a response arriving once the transaction no longer waits is ignored. On success, the
 * transaction is updated and a receipt map is built from the response and the input data. A
 * success message then leads to the confirm screen. Error responses and network errors both lead
 * to requestReversal.
 */
package com.renmelio.acquiring.network.response.callback.handler;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.MobilePaymentConfirmActivity;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.response.MobilePaymentResponse;
import com.renmelio.acquiring.network.response.callback.AbstractCallbackReceiver;
import com.renmelio.acquiring.payment.mobile.BuildDataCheck;
import com.renmelio.acquiring.payment.mobile.ManagerTransaction;
import com.renmelio.acquiring.payment.mobile.data.InputDataCheck;
import com.renmelio.gui.CustomProgressDialog;

import java.util.HashMap;

import ru.fenvavo.utils.network.util.MappedException;

public class MobilePaymentResponseHandler extends AbstractCallbackReceiver<MobilePaymentResponse> {

    private SharedPreferences settings = null;
    private ManagerTransaction managerTransaction;
    private InputDataCheck inputDataCheck;
    private HashMap<String, String> mapCheck;

    public MobilePaymentResponseHandler(Activity context, CustomProgressDialog dialog,
                                        ManagerTransaction managerTransaction,InputDataCheck inputDataCheck){
        super(context, dialog);
        repeatMessage = context.getString(R.string.request_payment) + context.getString(R.string.repeat_message);
        // The same "PREFS" preferences are handed as an editor to BuildDataCheck when the receipt
        // map is built.
        settings =  context.getSharedPreferences("PREFS", Activity.MODE_PRIVATE);
        this.managerTransaction = managerTransaction;
        this.inputDataCheck = inputDataCheck;
        doOnNetworkError = requestReversal;
        // This class only sets the flag to true; the callbacks below read it.
        managerTransaction.setRequestWaiting(true);
    }

    @Override
    public void onSuccess(MobilePaymentResponse response){
        super.onSuccess(response);
        if (managerTransaction.isRequestWaiting()) {
            dialogClose();
            prolongSession(response.getSessionTimeout().intValue());
            proceedExecution();
            // mapCheck must be set before showCheck runs, because showCheck passes it as the
            // Result.map extra. It is assigned here and the message is posted just after.
            mapCheck = new BuildDataCheck().createMap(response, inputDataCheck, settings.edit());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    InternetReader.showBasicError(context, context.getString(R.string.pay_success_sign), showCheck);
                }
            });
        }
    }

    private Runnable showCheck = new Runnable(){
        @Override
        public void run(){
            Intent intent = new Intent(context, BaseAppUtils.getExtendedClass(MobilePaymentConfirmActivity.class));
            intent.putExtra("entrance", false);
            intent.putExtra("com.renmelio.acquiring.activity.Result.map", mapCheck);
            // BaseAppUtils.getExtendedClass picks the activity class, and the result comes back to
            // context under request code 1.
            context.startActivityForResult(intent, 1);
        }
    };

    private Runnable requestReversal = new Runnable(){
        @Override
        public void run(){
            // Reversal is requested through the manager's mobile request with the argument true.
            // This happens both after a network error and when an error message is dismissed.
            managerTransaction.getRequestMobile().requestReversalMobile(true);
        }
    };

    @Override
    protected void onSessionTimeout() {
        super.onSessionTimeout();
    }

    @Override
    public void onError(MobilePaymentResponse response){
        if (managerTransaction.isRequestWaiting())
            super.onError(response);
    }

    private void proceedExecution(){
        managerTransaction.updateTransaction();
    }

    @Override
    protected void onErrorResponse(final MobilePaymentResponse response){
        dialogClose();
        if(response.getSessionTimeout() != null)
            prolongSession(response.getSessionTimeout().intValue());
        handler.post(new Runnable() {
            @Override
            public void run() {
                InternetReader.showBasicError(context, context.getString(R.string.error_code) +
                                response.getResultCode() + context.getString(R.string.error_message)
                                + response.getResultString(),
                        requestReversal);
            }
        });
    }

    @Override
    public void onRepeat(int repeatNumber){
        if (managerTransaction.isRequestWaiting())
            super.onRepeat(repeatNumber);
    }

    /**
     * Closes the progress dialog after the superclass handling, so it does not stay open after
     * other exceptions.
     */
    @Override
    protected void onOtherExceptionRaised(MappedException me){
        super.onOtherExceptionRaised(me);
        dialogClose();
    }
}
