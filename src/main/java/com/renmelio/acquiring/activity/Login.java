/*
 * Shows the login form, filled in with the last saved user name, and on submit either registers
 * the terminal or opens a session. onCreate reads the workflow and reader data from the intent
 * extras. onNext validates the input, saves the user name and sends a RegisterRequest when
 * workflow is "register", or an OpenSessionRequest otherwise, each with its matching response
 * handler. The public static fields and static counter methods hold state that other screens read,
 * and the counters live in the same "PREFS" preferences file.
 */
package com.renmelio.acquiring.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.request.OpenSessionRequest;
import com.renmelio.acquiring.network.request.RegisterRequest;
import com.renmelio.acquiring.network.response.OpenSessionResponse;
import com.renmelio.acquiring.network.response.RegisterResponse;
import com.renmelio.acquiring.network.response.callback.handler.OpenSessionResponseHandler;
import com.renmelio.acquiring.network.response.callback.handler.RegisterResponseHandler;
import com.renmelio.util.ClungeBankUtils;
import com.renmelio.util.EncryptUtil;
import com.renmelio.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.fenvavo.utils.network.serialization.SerializationException;

/**
 * Operator login. Opens the session, or registers the terminal when GetReader hands over the
 * "register" workflow with the reader keys. Holds the session state and the message counters
 * that every request reads.
 */
public class Login extends MasterForm {

    /**
     * This private preferences file is opened both by the activity and, through the application
     * context, by the static helpers.
     */
    public static String PREFS = "PREFS";
    public static String Session;
    public static String OpLogin;
    public static long sess_end;
    public static int sess_length;
    /**
     * Refreshed from the "FirstRun" preference on each getMsgNum call; it stays empty until then.
     */
    public static String UUIDN = "";
    /**
     * Set in onNext to the password text exactly as typed.
     */
    public static String encodedPass;

    protected SharedPreferences settings;
    public TextView lblStatus;

    private EditText edtLogin;
    private EditText edtPassword;
    private Button btnNext;

    /**
     * Null when the intent has no extras, which sends onNext down the open-session path.
     */
    private String workflow;
    private String ksn;
    private String sn;
    private String readerKey;
    private String readerKeyChip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sessionFlag = false;
        super.onCreate(savedInstanceState);

        settings = getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        setContentLayout(R.layout.login);
        lblCaption.setText(getString(R.string.login_caption));
        imgBack.setVisibility(View.INVISIBLE);

        edtLogin = (EditText) findViewById(R.id.edtLogin);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        btnNext = (Button) findViewById(R.id.btnNext);
        lblStatus = (TextView) findViewById(R.id.lblStatus);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            workflow = extras.getString("com.renmelio.acquiring.activity.MasterForm.workflow");
            ksn = extras.getString("com.renmelio.acquiring.activity.MasterForm.ksn");
            sn = extras.getString("com.renmelio.acquiring.activity.MasterForm.sn");
            readerKey = extras.getString("com.renmelio.acquiring.activity.MasterForm.readerKey");
            readerKeyChip = extras.getString("com.renmelio.acquiring.activity.MasterForm.readerKeyChip");
        }

        edtLogin.setText(settings.getString("username", ""));

        // onNext is handed both to the button and to the password field's input handler, so either
        // one can submit.
        new MasterForm.OnClick(btnNext, onNext, false);
        new HandleInput(edtPassword, onNext);
    }

    private Runnable onNext = new Runnable() {
        @Override
        public void run() {
            // The login is trimmed, but the password is taken as typed, so spaces in it count.
            String login = edtLogin.getText().toString().trim();
            String password = edtPassword.getText().toString();

            // The checks run in order: login, password, connection. The first failure focuses its
            // field or shows the network error and stops.
            if (login.length() < 1) {
                edtLogin.requestFocus();
                InternetReader.showBasicError(Login.this, getString(R.string.please_input_login));
                return;
            }
            if (password.length() < 1) {
                edtPassword.requestFocus();
                InternetReader.showBasicError(Login.this, getString(R.string.please_input_password));
                return;
            }
            if (!InternetReader.checkConnection(Login.this)) {
                InternetReader.showNetworkError(Login.this);
                return;
            }

            hideKb(edtPassword);
            OpLogin = login;
            encodedPass = password;
            // The user name is saved before the request goes out, so it is kept even if the login
            // then fails; commit writes synchronously.
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("username", login);
            editor.commit();

            try {
                if ("register".equals(workflow)) {
                    pd.setMessage(getString(R.string.device_registration));
                    pd.show();
                    // Registration sends the reader key pair and serial number from the intent
                    // extras, plus Config values and the firmware version read by Util.
                    RegisterRequest request = new RegisterRequest(login,
                            EncryptUtil.encodeOperatorPassword(password), Config.readerNumber,
                            readerKey, readerKeyChip, sn, Config.registerOtp, Util.loadVersionFW(Login.this));
                    executePostRequest(request, RegisterResponse.class,
                            new RegisterResponseHandler(Login.this, pd), null);
                } else {
                    pd.setMessage(getString(R.string.open_session_request));
                    pd.show();
                    // Opening a session passes null as the third argument and uses its own HTTP
                    // configuration.
                    OpenSessionRequest request = new OpenSessionRequest(login,
                            EncryptUtil.encodeOperatorPassword(password), null);
                    executePostRequest(request, OpenSessionResponse.class,
                            new OpenSessionResponseHandler(Login.this, pd, false),
                            ClungeBankUtils.getOpenSessionHttpConfiguration(Login.this));
                }
            } catch (SerializationException e) {
                // On a serialization failure the progress dialog is closed here and the error only
                // printed, so the user stays on the form.
                pd.dismiss();
                e.printStackTrace();
            }
        }
    };

    /**
     * Drops the reader data taken from the extras, so a later register submit would send nulls for
     * those fields.
     */
    public void clearKsn() {
        ksn = null;
        sn = null;
        readerKey = null;
        readerKeyChip = null;
    }

    public void showReaderInitPd() {
        pd.setMessage(getString(R.string.init));
        pd.show();
    }

    @Override
    public String getNamePathError() {
        return null;
    }

    /**
     * Uses the application object so the static helpers work without an activity instance.
     */
    private static SharedPreferences getPreferences() {
        return AcquiringApplication.app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Fills GetReader.settings only when it is null, copies the "FirstRun" value into both UUIDN
     * fields and returns whatever GetReader.getMsgNum produces.
     */
    public static String getMsgNum() {
        if (GetReader.settings == null) {
            GetReader.settings = getPreferences();
        }
        UUIDN = GetReader.settings.getString("FirstRun", "");
        GetReader.UUIDN = UUIDN;
        return GetReader.getMsgNum();
    }

    /**
     * Reads "Sequence" and writes it back plus one; an unset value counts as 1, so the first call
     * stores 2.
     */
    public static void incMsgNum() {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("Sequence", preferences.getInt("Sequence", 1) + 1);
        editor.commit();
    }

    /**
     * Same scheme for "TransNum". Sign reads it back minus one, so after one call here (stored 2)
     * Sign uses transaction number 1.
     */
    public static void incTransNum() {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("TransNum", preferences.getInt("TransNum", 1) + 1);
        editor.commit();
    }

    /**
     * Returns "1" while nothing has been stored.
     */
    public static String getTransNum() {
        return String.valueOf(getPreferences().getInt("TransNum", 1));
    }

    /**
     * The pattern gives two-digit day-month-year, a dot, then 24-hour hours-minutes-seconds in the
     * default time zone. A new formatter per call avoids sharing SimpleDateFormat, which is not
     * thread-safe.
     */
    public static String getTramounttime() {
        return new SimpleDateFormat("dd-MM-yy.HH-mm-ss").format(new Date());
    }
}
