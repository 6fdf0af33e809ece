/*
 * Shows a two-button dialog that offers to repeat a card read or to cancel. Repeat restarts card
 * reading on Config.controller and picks the call by the prototype's runtime type. Cancel ends the
 * Activity with result code 104, so a caller that used startActivityForResult receives that code.
 */
package com.renmelio.acquiring.runnable.dialog;

import android.app.Activity;
import android.content.Context;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.gui.BasicDialogTwoButton;
import com.renmelio.interfaces.ControllerEmvRoam2;
import com.renmelio.interfaces.ControllerEmvRoam750;
import com.renmelio.interfaces.spire.SpireControllerPrototype;

public class TransactionDialogCreater {

    public static void showRepeatTransactionDialog(final String message, final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final BasicDialogTwoButton dialog = new BasicDialogTwoButton(context);
                dialog.setMessage(message);
                dialog.setMessageButton(context.getString(R.string._repeat), context.getString(R.string.cancel));
                final Runnable repeatRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // These are separate ifs, not else-if. A prototype of none of the three
                        // types makes Repeat do nothing, and one matching several types would
                        // trigger each call.
                        if (Config.controller.controllerPrototype instanceof ControllerEmvRoam750) {
                            ((ControllerEmvRoam750) Config.controller.controllerPrototype).getForPan0000();
                        }
                        if (Config.controller.controllerPrototype instanceof ControllerEmvRoam2) {
                            ((ControllerEmvRoam2) Config.controller.controllerPrototype).getForPan0000();
                        }
                        if (Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
                            // For this type, reading restarts through the outer controller's
                            // getCardData(0, 0L) rather than through a method on the prototype.
                            Config.controller.getCardData(0, 0L);
                        }
                    }
                };
                dialog.setCancelButton(new Runnable() {

                    @Override
                    public void run() {
                        ((Activity) context).setResult(104);
                        ((Activity) context).finish();
                    }
                });
                dialog.setButton(repeatRunnable);
                dialog.show();
            }
        });
    }
}
