/*
 * Chooses where to go once a successful registration has passed through the dictionary step. It
 * opens the registration add-on screen when a register workflow is configured, otherwise shows the
 * result text when asked, otherwise opens the main menu and closes this screen.
 */
package com.renmelio.acquiring.network.response.callback.action.step;

import android.app.Activity;
import android.content.Intent;

import com.renmelio.acquiring.activity.Mainmenu;
import com.renmelio.acquiring.activity.RegisterAddon;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.network.response.RegisterResponse;
import com.renmelio.acquiring.runnable.dialog.DialogView;
import com.renmelio.gui.CustomProgressDialog;

public class ActionStepAfterRegister extends ActionStep {
    private RegisterResponse response;

    public ActionStepAfterRegister(Activity context, CustomProgressDialog pd, boolean showDialog, boolean sessionTag, RegisterResponse response) {
        super(context, pd, showDialog, sessionTag);
        this.response = response;
    }

    @Override
    public void runActionBlock() {
        // Any workflow value longer than one character other than "MainMenu" (case ignored) leads
        // to RegisterAddon; an empty value or "MainMenu" falls through.
        if (Config.registerWorkFlow.length() > 1 && !Config.registerWorkFlow.equalsIgnoreCase("MainMenu")) {
            Intent intent_registerAddon = new Intent(context, RegisterAddon.class);
            context.startActivity(intent_registerAddon);
            context.finish();
        } else if (showDialog) {
            // The session tag selects the dialog variant; this screen is not finished on either
            // dialog path.
            if (!sessionTag) {
                DialogView.ShowDialog(context, response.getResultString());
            } else {
                DialogView.ShowDialogIntent(context, response.getResultString());
            }
        } else {
            Intent intent_mainmenu = new Intent(context, Mainmenu.class);
            context.startActivity(intent_mainmenu);
            context.finish();
        }

    }
}
