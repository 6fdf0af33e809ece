/*
 * Handles the reply to setting step parameters and moves the user on to entering a sum. The
 * constructor shows the progress dialog at once. In quiet mode, success and error replies stop
 * early without posting any dialog work or navigation. Otherwise a successful reply may store the
 * preset sum in Config. A posted task then dismisses the dialog and opens SumParam for result with
 * request code 1, choosing the type and preset by the calling activity's class. An error reply
 * prolongs the session and shows the code, and closing it runs goBack.
 */
package com.renmelio.acquiring.network.response.callback.handler;

import android.app.Activity;
import android.content.Intent;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.ActivateReader;
import com.renmelio.acquiring.activity.CustomParams;
import com.renmelio.acquiring.activity.CustomParamsRsb;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Mainmenu;
import com.renmelio.acquiring.activity.RegisterAddon;
import com.renmelio.acquiring.activity.SumParam;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.response.SetStepParamsResponse;
import com.renmelio.acquiring.network.response.callback.AbstractCallbackReceiver;
import com.renmelio.gui.CustomProgressDialog;

public class SetStepParamsResponseHandler extends AbstractCallbackReceiver<SetStepParamsResponse> {

    /**
     * When true, replies run only the base handling and, for errors, the message counter
     * increment.
     */
    private boolean quiet;
    /**
     * A preset sum that is forwarded to SumParam only when the context is CustomParams and the
     * value is non-null.
     */
    private String amount;

    public SetStepParamsResponseHandler(Activity context, CustomProgressDialog dialog, boolean quiet, String amount) {
        super(context, dialog);
        this.quiet = quiet;
        this.amount = amount;
        this.repeatMessage = context.getString(R.string.set_params) + context.getString(R.string.repeat_message);
        // networkErrorMessage is an inherited field; here it is set to the step-params timeout
        // text.
        this.networkErrorMessage = context.getString(R.string.get_step_params_timeout_error);
        // The dialog is used right away, so the caller must pass a non-null one.
        dialog.setMessage(context.getString(R.string.set_params));
        dialog.show();
    }

    @Override
    public void onSuccess(SetStepParamsResponse response) {
        super.onSuccess(response);

        if (quiet) {
            return;
        }
        // The reply's amount becomes the preset sum only when a currency is configured and the
        // amount is present.
        if (Config.currency != null && response.getAmount() != null) {
            Config.smSumPreset = String.valueOf(response.getAmount());
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();

                // The context's class picks the target. A context matching none of the four
                // branches only gets its dialog dismissed.
                if (context instanceof CustomParams) {
                    Intent intent = new Intent(context, SumParam.class);
                    intent.putExtra("com.renmelio.acquiring.activity.SumParam.type", CustomParams.type);

                    if (amount != null){
                        intent.putExtra("com.renmelio.acquiring.activity.SumParam.sumPreset", amount);
                    }

                    context.startActivityForResult(intent, 1);

                } else if (context instanceof RegisterAddon) {

                    // With no enter value, RegisterAddon finishes and the main menu opens instead
                    // of the sum screen.
                    if (RegisterAddon.enter == null) {
                        Intent intent = new Intent(context, Mainmenu.class);
                        context.finish();
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, SumParam.class);
                        intent.putExtra("com.renmelio.acquiring.activity.SumParam.type", RegisterAddon.type);
                        context.startActivityForResult(intent, 1);
                    }

                } else if (context instanceof ActivateReader) {
                    Intent intent = new Intent(context, SumParam.class);
                    // ActivateReader always uses type 0 and sends no preset.
                    intent.putExtra("com.renmelio.acquiring.activity.SumParam.type", 0);
                    context.startActivityForResult(intent, 1);

                } else if (context instanceof CustomParamsRsb) {

                    Intent intent = new Intent(context, SumParam.class);
                    intent.putExtra("com.renmelio.acquiring.activity.SumParam.type", CustomParamsRsb.type);
                    // CustomParamsRsb sends its own static sum, not this handler's amount.
                    intent.putExtra("com.renmelio.acquiring.activity.SumParam.sumPreset", CustomParamsRsb.sum);
                    context.startActivityForResult(intent, 1);

                }
            }
        });
    }

    @Override
    protected void onErrorResponse(final SetStepParamsResponse response) {
        // The counter is incremented before the quiet check, so quiet replies increment it too.
        Login.incMsgNum();
        if(quiet){
            return;
        }
        prolongSession(response.getSessionTimeout());
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                // Closing the error dialog runs the inherited goBack runnable.
                InternetReader.showBasicError(
                        context,
                        context.getString(R.string.error_code)
                                + response.getResultCode()
                                + context.getString(R.string.error_message)
                                + response.getResultString(), goBack);

            }
        });
    }
}
