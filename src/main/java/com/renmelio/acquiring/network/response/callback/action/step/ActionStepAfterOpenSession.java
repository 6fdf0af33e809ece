/*
 * Decides where the app goes after a session has been opened, once the dictionary step has
 * answered. runActionBlock picks one route: finish with a restart result on a language change,
 * hand control back to Splash, show a result dialog whose buttons run the next step, run that step
 * at once, or just finish, first opening the forced close screen when the server requires it.
 * IntentInitLoad carries the next step: open password change, send a step parameter request, or
 * open the main menu, adding the forced close screen when flagged. The constructor's flags and the
 * response are shared by runActionBlock and both inner runnables.
 */
package com.renmelio.acquiring.network.response.callback.action.step;

import android.app.Activity;
import android.content.Intent;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Mainmenu;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.activity.Password;
import com.renmelio.acquiring.activity.Splash;
import com.renmelio.acquiring.activity.Type;
import com.renmelio.acquiring.network.common.enums.WorkFlowType;
import com.renmelio.acquiring.network.request.SetStepParamsRequest;
import com.renmelio.acquiring.network.request.objects.Parameter;
import com.renmelio.acquiring.network.response.OpenSessionResponse;
import com.renmelio.acquiring.network.response.SetStepParamsResponse;
import com.renmelio.acquiring.network.response.callback.handler.SetStepParamsResponseHandler;
import com.renmelio.acquiring.runnable.dialog.DialogView;
import com.renmelio.gui.CustomProgressDialog;
import com.google.common.collect.Lists;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import ru.fenvavo.utils.network.serialization.SerializationException;

public class ActionStepAfterOpenSession extends ActionStep {
    private OpenSessionResponse response;

    private boolean changePassword;

    private boolean setStepParams;

    private boolean langChange;

    public ActionStepAfterOpenSession(Activity context, CustomProgressDialog pd, boolean showDialog, boolean changePassword, boolean setStepParams, boolean sessionTag, boolean langChange, OpenSessionResponse response) {
        super(context, pd, showDialog, sessionTag);
        this.langChange = langChange;
        this.response = response;
        this.setStepParams = setStepParams;
        this.changePassword = changePassword;
    }

    @Override
    public void runActionBlock() {
        // A language change takes priority over every other route: the caller gets RESULT_OK with
        // a "Restart" extra of 1.
        if (langChange){

            Intent intent = new Intent();
            intent.putExtra("Restart", 1);
            context.setResult(Activity.RESULT_OK, intent);
            context.finish();
        }else if (context.getIntent().getBooleanExtra("entrance", true)) {
            if (context instanceof Splash) {
                // Both branches call returnData; the forced close flag only adds the marker when
                // vitrinaPay is set.
                if (response.getForceCloseOperationalDayFlag()) {
                    if (MasterForm.vitrinaPay)
                        Splash.closeOperDayVitrina = 1;
                    ((Splash) context).returnData();
                } else {
                    ((Splash) context).returnData();
                }
            } else {
                // Built with internalSetStepParams false, so when run it changes password, goes to
                // main menu, or goes there plus forced close.
                IntentInitLoad load = new IntentInitLoad(response.getForceCloseOperationalDayFlag(), false);
                // Any of the three flags means a dialog first; with none of them the next step
                // runs immediately.
                if (showDialog || changePassword || setStepParams) {
                    if (!sessionTag) {
                        // Without a session tag only the result text is shown and no runnable is
                        // passed, so no next step starts from here.
                        DialogView.ShowDialog(context, response.getResultString());
                    } else {
                        if (changePassword) {
                            // Because changePassword is true, running load opens the password
                            // screen; CloseHandler instead finishes this screen with result 101.
                            DialogView.showI1Dialog(context, response.getResultString(), load, new CloseHandler(context));
                        } else if (setStepParams) {
                            // Since changePassword is false in this branch, load2 sends the step
                            // parameter request, while load leads to the main menu.
                            IntentInitLoad load2 = new IntentInitLoad(response.getForceCloseOperationalDayFlag(), true);
                            DialogView.showI2Dialog(context, response.getResultString(), load2, load);
                        } else {
                            DialogView.ShowDialogRunnable(context, response.getResultString(), load, context.getString(R.string.ok));
                        }
                    }
                } else {
                    load.run();
                }
            }
        } else {
            // Off the entrance route the screen only closes, first opening the forced close screen
            // when the server asks for it.
            if (response.getForceCloseOperationalDayFlag())
                startIntentForceCloseOpDay();
            context.finish();
        }
    }

    public void startIntentForceCloseOpDay() {
        // Opens the Type screen, or its extended class, with "ForceClose" set to 1.
        Intent int_opForceCloseOpDay = new Intent(context, BaseAppUtils.getExtendedClass(Type.class));
        int_opForceCloseOpDay.putExtra("ForceClose", 1);
        context.startActivity(int_opForceCloseOpDay);
    }

    public void startIntentChangePassword() {
        // The progress dialog is dismissed before leaving, so pd must not be null on this path.
        pd.dismiss();
        Intent int_opChangePassword = new Intent(context, BaseAppUtils.getExtendedClass(Password.class));
        context.startActivity(int_opChangePassword);
    }

    private void requestSetStepParams() {
        // Sends a single parameter, "RDR.NCH" with value "1", under the current session.
        Parameter parameter = new Parameter();
        parameter.setName("RDR.NCH");
        parameter.setValue("1");
        SetStepParamsRequest request = new SetStepParamsRequest(Login.Session, null, null, WorkFlowType.NONE, null, Lists.newArrayList(parameter));
        try {
            ((MasterForm) context).executePostRequest(request, SetStepParamsResponse.class, new SetStepParamsResponseHandler(context, pd, setStepParams, null), null);
        } catch (SerializationException e) {
            // When serialization fails the exception is only printed: no request goes out and the
            // handler never runs.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Finishes the given screen with result code 101 and no data.
     */
    private class CloseHandler implements Runnable {
        private Activity activity;

        public CloseHandler(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.setResult(101);
            activity.finish();
        }
    }

    /**
     * Next step to run after the result dialog, or at once when no dialog is needed.
     */
    private class IntentInitLoad implements Runnable {

        private final Boolean forceCloseOperationalDay;

        private final boolean internalSetStepParams;

        public IntentInitLoad(Boolean forceCloseOperationalDay, boolean internalSetStepParams) {
            this.forceCloseOperationalDay = forceCloseOperationalDay;
            this.internalSetStepParams = internalSetStepParams;
        }

        @Override
        public void run() {
            // Checked in a fixed order: password change, then the parameter request, then forced
            // close, then plain main menu.
            if (changePassword) {
                startIntentChangePassword();
            } else if (internalSetStepParams) {
                requestSetStepParams();
            } else if (forceCloseOperationalDay) {
                if (MasterForm.vitrinaPay)
                    Splash.closeOperDayVitrina = 1;
                // The main menu is started before the forced close screen, so the forced close
                // screen opens above it; then this screen closes.
                Intent intent_mainmenu = new Intent(context, Mainmenu.class);
                context.startActivity(intent_mainmenu);
                startIntentForceCloseOpDay();
                context.finish();
            } else {
                Intent intent_mainmenu = new Intent(context, Mainmenu.class);
                context.startActivity(intent_mainmenu);
                context.finish();
            }
        }
    }
}
