/*
 * Base for callbacks of network requests returning a BaseResponse subtype, turning each outcome
 * into feedback on the given activity. onError splits replies into the session-expired code, which
 * leads to a login prompt, and everything else, which each subclass handles in onErrorResponse.
 * onException sorts failures by cause into network, certificate, deserialization and other cases,
 * each showing its own message and most dismissing the shared progress dialog first. View work is
 * mostly posted with runOnUiThread, which runs it at once when already on the UI thread;
 * showLogin, showMain and goBack are ready-made actions for dialogs.
 */
package com.renmelio.acquiring.network.response.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.Mainmenu;
import com.renmelio.acquiring.activity.RegisterAddon;
import com.renmelio.acquiring.core.SessionController;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.response.BaseResponse;
import com.renmelio.gui.BasicDialog;
import com.renmelio.gui.CustomProgressDialog;

import java.io.IOException;
import java.security.cert.CertificateException;

import ru.fenvavo.utils.network.NetworkRequestCallbackReceiver;
import ru.fenvavo.utils.network.deserialization.DeserializationException;
import ru.fenvavo.utils.network.util.MappedException;

public abstract class AbstractCallbackReceiver<T extends BaseResponse> implements
        NetworkRequestCallbackReceiver<T> {
    protected static final String TAG = "ekv_net";

    /**
     * A result code equal to this string sends onError to onSessionTimeout instead of
     * onErrorResponse, and the same string appears in the message shown there.
     */
    public static final String RESPONSE_CODE_SESSION_EXPIRED = "31";

    protected final Activity context;
    protected final CustomProgressDialog dialog;
    /**
     * Action handed to the network error dialog; stays null unless a subclass assigns it.
     */
    protected Runnable doOnNetworkError = null;
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Prefix shown before the retry count in onRepeat; subclasses set it.
     */
    protected String repeatMessage;
    protected String networkErrorMessage;

    public AbstractCallbackReceiver(Activity context, CustomProgressDialog dialog) {
        this.context = context;
        this.dialog = dialog;
        // Default network failure text, read from resources once at construction; subclasses may
        // overwrite it.
        networkErrorMessage = context.getString(R.string.timeout_error);
    }

    @Override
    public void onSuccess(T response) {
        // Calls Login.incMsgNum; a subclass override that skips super skips this call.
        Login.incMsgNum();
    }

    @Override
    public void onError(T response) {
        // equals is called on getResultCode(), so the response must carry a non-null result code
        // here.
        if (response.getResultCode().equals(RESPONSE_CODE_SESSION_EXPIRED)) {
            onSessionTimeout();
        } else {
            onErrorResponse(response);
        }
    }

    @Override
    public void onRepeat(final int attemptNumber) {
        // Attempt 1 changes nothing; later attempts show repeatMessage plus attemptNumber - 1, so
        // attempt 3 with prefix "Retry " shows "Retry 2".
        if (attemptNumber > 1) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage(repeatMessage + (attemptNumber - 1));
                }
            });
        }
    }

    @Override
    public void onException(MappedException e) {
        // Only the direct cause is checked, in this order; a cause matching none of the three goes
        // to onOtherExceptionRaised, which shows the exception's own result string.
        if (e.getCause() instanceof IOException) {
            onNetworkExceptionRaised();
        } else if (e.getCause() instanceof CertificateException) {
            onCertificateExceptionRaised();
        } else if (e.getCause() instanceof DeserializationException) {
            onDeserializationExceptionRaised();
        } else {
            onOtherExceptionRaised(e);
        }
    }

    protected void onNetworkExceptionRaised() {
        // Like onSuccess, this path calls Login.incMsgNum; the certificate, deserialization and
        // other paths do not.
        Login.incMsgNum();
        dialog.dismiss();
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InternetReader.showBasicError(context, networkErrorMessage, doOnNetworkError);
            }
        });
    }

    protected void onCertificateExceptionRaised() {
        // Any exception from dismiss is swallowed so the message dialog below is still shown.
        try {
            dialog.dismiss();
        } catch (Exception ex) {
        }
        // This local dialog shadows the progress-dialog field and is shown on the calling thread,
        // not through runOnUiThread.
        BasicDialog dialog = new BasicDialog(context);
        dialog.setMessage(context.getString(R.string.error_no_aut));
        dialog.show();
    }

    protected void onDeserializationExceptionRaised() {
        try {
            dialog.dismiss();
        } catch (Exception ex) {
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BasicDialog dialog = new BasicDialog(context);
                dialog.setMessage(context.getString(R.string.response_deserialization_error));
                // Skips showing while the activity is finishing, since a dialog cannot attach to a
                // window that is going away.
                if (!context.isFinishing()) {
                    dialog.show();
                }
            }
        });
    }

    protected void onOtherExceptionRaised(MappedException e) {
        BasicDialog dialog = new BasicDialog(context);
        dialog.setMessage(e.getResultString());
        dialog.show();
    }

    protected abstract void onErrorResponse(T response);

    protected void onSessionTimeout() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds the text from resources around the session-expired code and passes
                // showLogin as the dialog's action.
                InternetReader.showBasicError(
                        context,
                        context.getString(R.string.error_code)
                                + RESPONSE_CODE_SESSION_EXPIRED
                                + context.getString(R.string.error_message)
                                + context.getString(R.string.unknown_session),
                        showLogin);
            }
        });
    }

    protected Runnable showLogin = new Runnable() {
        @Override
        public void run() {
            // The activity started is whatever getExtendedClass returns for Login, and its result
            // comes back to context under request code 1.
            Intent intent = new Intent(context, BaseAppUtils.getExtendedClass(Login.class));
            intent.putExtra("entrance", false);
            context.startActivityForResult(intent, 1);
        }
    };

    protected Runnable showMain = new Runnable() {
        @Override
        public void run() {
            // Finishes with result code 103 for the activity that started this one to act on.
            context.setResult(103);
            context.finish();
        }
    };

    protected Runnable goBack = new Runnable() {
        @Override
        public void run() {
            // From RegisterAddon, Mainmenu is opened after finishing; any other activity is only
            // finished.
            if (context instanceof RegisterAddon) {
                Intent intent = new Intent(context, Mainmenu.class);
                context.finish();
                context.startActivity(intent);
            } else {
                context.finish();
            }
        }
    };

    /**
     * Продление сессии
     *
     * @param time - время сессии; 0 не продлевает
     */
    protected void prolongSession(long time) {
        // A time of 0 leaves the session as it is; any other value, negatives included, goes to
        // SessionController.
        if (0 != time) {
            SessionController.getInstance().sessionProlongation(time);
        }
    }

    /**
     * Lets callers close the progress dialog, ignoring any exception from dismiss.
     */
    public void dialogClose() {
        try {
            dialog.dismiss();
        } catch (Exception ex) {
        }
    }
}
