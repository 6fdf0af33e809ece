/*
 * Handles the result of a test request. On success it saves the password regexp and hint, the
 * dictionary info and the response's SSL certificates. It then either starts a test of a new
 * configuration or runs the follow-up runnable from RunnableFirstApp. On a network or certificate
 * failure, a background Check probes a public host, picks a message and shows it in a dialog whose
 * action runs that runnable. An error response shows its code and text in a dialog whose button
 * finishes the activity.
 */
package com.renmelio.acquiring.network.response.callback.handler;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.runnable.RunnableFirstApp;
import com.renmelio.acquiring.controlpass.ControlRegularExpressions;
import com.renmelio.acquiring.core.ssl.KeyStoreInit;
import com.renmelio.acquiring.core.ssl.ResponseConfiguration;
import com.renmelio.acquiring.dictionary.data.DictionaryInfo;
import com.renmelio.acquiring.dictionary.storage.StorageInfo;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.response.TestResponse;
import com.renmelio.acquiring.network.response.callback.AbstractCallbackReceiver;
import com.renmelio.acquiring.network.response.objects.SSLCertificate;
import com.renmelio.acquiring.network.response.objects.SupportLangs;
import com.renmelio.log.terminal.CustomLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class TestResponseHandler extends AbstractCallbackReceiver<TestResponse> {

    /**
     * Passed unchanged to every RunnableFirstApp.getRunnable call, in both the success path and
     * the failure path.
     */
    private final boolean alreadyRegistered;
    private ResponseConfiguration responseConfiguration;
    /**
     * Attempt number read by onSuccess: 1 may branch off to test a new configuration, 2 applies
     * the new configuration before continuing, and any other value just continues.
     */
    private int repeatNumber;
    private RunnableFirstApp runnableFirstApp;


    public TestResponseHandler(Activity activity, boolean alreadyRegistered, ResponseConfiguration responseConfiguration, int repeatNumber) {
        super(activity, null);
        this.alreadyRegistered = alreadyRegistered;
        this.responseConfiguration = responseConfiguration;
        this.repeatNumber = repeatNumber;
        runnableFirstApp = new RunnableFirstApp(activity);

    }

    @Override
    public void onSuccess(TestResponse responseObject) {
        super.onSuccess(responseObject);
        KeyStoreInit keyStoreInit = new KeyStoreInit();
        List<SSLCertificate> certificates = responseObject.getSslCertificates();
        List<String> certificatesData = new ArrayList<>();
        List<SupportLangs> listSupportLang = responseObject.getSupportLangs();
        new ControlRegularExpressions(responseObject.getPasswordRegexp(), responseObject.getPasswordHint()).SavePwd(context);

        // The dictionary info is built from the response, written to storage, then read back and
        // set again, so the in-memory copy is whatever storage returns rather than the freshly
        // built object.
        AcquiringApplication.app.getDictionaryFullAppCycle().setDictionaryInfo(new DictionaryInfo(responseObject.getSupportLangs(), responseObject.getDicLocalName()));

        StorageInfo storageInfo = new StorageInfo();

        storageInfo.saveInfo(context, AcquiringApplication.app.getDictionaryFullAppCycle().getDictionaryInfo());
        DictionaryInfo dictionaryInfo = storageInfo.loadInfo(context);
        AcquiringApplication.app.getDictionaryFullAppCycle().setDictionaryInfo(dictionaryInfo);

        // Each certificate is added to the key store under its alias while its content is
        // collected, so saveOrNoNewSert receives every content in response order.
        for (SSLCertificate sslCertificate : certificates) {
            certificatesData.add(sslCertificate.getContent());
            keyStoreInit.addNewCertificateInStore(sslCertificate.getAlias(), sslCertificate.getContent());
        }

        keyStoreInit.saveOrNoNewSert(context, certificatesData);


        // With no info block the handler stops here, skipping both the configuration branch and
        // the follow-up runnable.
        if (responseObject.getInfo() != null) {

            // When KeyStoreInit.getSertUpdate() is true on the first attempt, a test of the new
            // configuration starts instead of the follow-up runnable.
            if (KeyStoreInit.getSertUpdate() && repeatNumber == 1) {
                responseConfiguration.startTestNewConfiguration();
            } else {

                // On the second attempt, setSertUpdate, requestFinishedSSL and
                // replaceNewConfiguration run in this order before the runnable.
                if (repeatNumber == 2) {
                    KeyStoreInit.setSertUpdate();
                    KeyStoreInit.requestFinishedSSL(context);
                    responseConfiguration.replaceNewConfiguration();
                }
                // The cast requires the response to hold an ArrayList; any other List type throws
                // ClassCastException here.
                runnableFirstApp.getRunnable(alreadyRegistered, (ArrayList<SupportLangs>) listSupportLang).run();
            }
        }
    }

    @Override
    protected void onNetworkExceptionRaised() {
        new Check().execute();
    }

    @Override
    protected void onErrorResponse(final TestResponse responseObject) {
        // Posted through runOnUiThread so the dialog is built on the UI thread whichever thread
        // calls this method.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InternetReader.showBasicError(context, context.getString(R.string.error_code) + responseObject.getResultCode() +
                        context.getString(R.string.error_message) + responseObject.getResultString(), new Runnable() {
                    @Override
                    public void run() {
                        context.finish();
                    }
                }, context.getString(R.string.dash_exit_btn));
            }
        });


    }

    @Override
    protected void onCertificateExceptionRaised() {

        // Reports the SSL failure to KeyStoreInit before running the same connectivity check used
        // for plain network errors.
        KeyStoreInit.onNetWorkErrorSSL(context);
        new Check().execute();
    }

    @Override
    public void onRepeat(int count) {

    }

    private class Check extends AsyncTask<Context, Void, Void> {
        String error = null;

        // A reachable public host means the service host itself is unavailable
        protected Void doInBackground(Context... contexts) {

            // Runs off the UI thread and waits at most 5000 ms to connect; the result chooses
            // between host_unavailable and inet_is_down.
            if (checkHostAvailability("http://www.google.com:80", 5000)) {
                error = context.getString(R.string.host_unavailable);
            } else {
                error = context.getString(R.string.inet_is_down);
            }

            // A certificate authentication error read from stored settings overrides either
            // message.
            if (getCertAutError()) {
                error = context.getString(R.string.error_no_aut);
            }


            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (null != error) {
                showWarning(error);
            } else {
                runnableFirstApp.getRunnable(alreadyRegistered, null).run();
            }
        }

    }


    /**
     * Returns true only when connect() completes without throwing. Any exception, such as a
     * timeout or a malformed URL, is logged and yields false, and an HTTP connection is
     * disconnected in finally.
     */
    private boolean checkHostAvailability(String url, int timeout) {
        boolean ok = false;
        URLConnection connection = null;
        try {
            URL connectHost = new URL(url);
            connection = connectHost.openConnection();
            connection.setConnectTimeout(timeout);
            connection.connect();
            ok = true;
        } catch (Exception e) {
            CustomLog.d("ekv_net", "stor");
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }

        return ok;
    }

    /**
     * The dialog's action runs the follow-up runnable with a null language list.
     */
    private void showWarning(String error) {
        InternetReader.showBasicError(context, error, new Runnable() {
            @Override
            public void run() {
                runnableFirstApp.getRunnable(alreadyRegistered, null).run();
            }
        });
    }


    /**
     * Returns false only when the stored tlsCert value is exactly "false"; any other text, such as
     * "true" or "", counts as an error.
     */
    private boolean getCertAutError() {

        String certErr = BaseAppUtils.getStringValue("tlsCert");

        boolean result = true;
        if (certErr.equals("false")) {
            result = false;
        }

        return result;
    }


}
