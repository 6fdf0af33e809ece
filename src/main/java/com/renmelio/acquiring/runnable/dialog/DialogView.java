/*
 * Static helpers that show modal message dialogs for an Activity, either through
 * InternetReader.showBasicError or by building BasicDialog and BasicDialogTwoButton on the UI
 * thread. All methods except ShowDialogRunnable cast the Context to Activity, so callers must pass
 * an Activity. The two preset two-button variants funnel into showIDialog and only supply its
 * button labels.
 */
package com.renmelio.acquiring.runnable.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Mainmenu;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.gui.BasicDialog;
import com.renmelio.gui.BasicDialogTwoButton;

public class DialogView {
    /**
     * On confirmation it starts the screen class resolved by BaseAppUtils.getExtendedClass for
     * Mainmenu. It then finishes the current Activity, which removes that Activity from the back
     * stack.
     */
    public static void ShowDialogIntent(final Context context, final String massage) {
        InternetReader.showBasicError(context, massage, new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(context, BaseAppUtils.getExtendedClass(Mainmenu.class));
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });
    }

    public static void ShowDialogRunnable(final Context context, final String massage, Runnable ok, String buttonText ) {
        InternetReader.showBasicError(context, massage, ok, buttonText);
    }

    /**
     * Posts to the UI thread, so it can be called from worker threads. No action is attached to
     * its single button.
     */
    public static void ShowDialog(final Context context, final String massage) {

        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                BasicDialog dialog = new BasicDialog(context);

                dialog.setMessage(massage);
                dialog.setButtonText(context.getString(R.string.ok));
                dialog.show();
            }
        });

    }

    public static void showIDialog(final Context context, final String massage, Runnable rdone, Runnable rcancel, String text1, String text2) {
        // These final copies let the anonymous Runnable capture parameters that are not declared
        // final.
        final Runnable RunnableDone = rdone;
        final Runnable RunnableCancel = rcancel;
        final String textButton = text1;
        final String textCancelButton = text2;
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                BasicDialogTwoButton dialog = new BasicDialogTwoButton(context);

                dialog.setMessage(massage);
                dialog.setButton(RunnableDone);
                dialog.setCancelButton(RunnableCancel);
                dialog.setButtonText(textButton);
                dialog.setCancelButtonText(textCancelButton);
                // The posted Runnable may run after finish() was called, so showing is skipped in
                // that case.
                if (!((Activity) context).isFinishing()) {
                    dialog.show();
                }
            }
        });

    }
    /**
     * Wrappers that differ only in labels: this one uses continiue/exit, and showI2Dialog uses
     * already_done/skip.
     */
    public static void showI1Dialog(final Context context, final String massage, Runnable rdone, Runnable rcancel)
    {
        showIDialog(context, massage, rdone, rcancel, context.getString(R.string.continiue), context.getString(R.string.exit)) ;
    }
    public static void showI2Dialog(final Context context, final String massage, Runnable rdone, Runnable rcancel)
    {
        showIDialog(context, massage, rdone, rcancel, context.getString(R.string.already_done), context.getString(R.string.skip)) ;
    }
}
