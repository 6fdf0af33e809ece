/*
 * Changes the operator's password. The new password must match the repeat field. It must also pass
 * either a minimum length or, when ControlRegularExpressions loads one, a regular expression whose
 * hint is shown. The old and new passwords are hashed and sent in a PasswordChangeRequest, but
 * only with a network connection and a live session. If the session has expired, Login is opened
 * and a static flag makes onResume run the same confirm step again when this screen comes back.
 */
package com.renmelio.acquiring.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.controlpass.ControlRegularExpressions;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.handler.gui.DialogAccessInternet;
import com.renmelio.acquiring.handler.gui.strategy.DialogCloseTransactionStrategy;
import com.renmelio.acquiring.network.request.PasswordChangeRequest;
import com.renmelio.acquiring.network.response.PasswordChangeResponse;
import com.renmelio.acquiring.network.response.callback.handler.PasswordChangeResponseHandler;
import com.renmelio.util.EncryptUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.fenvavo.utils.network.serialization.SerializationException;

/**
 * Окно Changing password input
 */
public class Password extends MasterForm {
    private Button btnConfirm;
    private EditText edtPassword;
    private EditText edtNewPasswd;
    private EditText edtRepeatPasswd;
    private TextView tt2Hint;
    private int reconnects = 0;
    private SharedPreferences settings;
    /**
     * Becomes false when the new password fails the loaded regular expression, which blocks the
     * request.
     */
    private boolean pwdRequestFlag;
    private ControlRegularExpressions controlRegularExpressions;
    /**
     * Static, so it is still set when this screen resumes after Login; it marks a confirm step
     * that is still waiting.
     */
    private static boolean flag = false;
    private String pwdReg = "";
    private String pwdInfo = "";
    /**
     * The four-character minimum applies only while no regular expression is loaded.
     */
    private boolean ControlPan4 = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The soft keyboard opens with the screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        setContentLayout(R.layout.password);

        lblCaption.setText(getString(R.string.password_caption));
        imgBack.setVisibility(View.VISIBLE);

        pd.setMessage(getString(R.string.change_pass));

        settings = getSharedPreferences(Login.PREFS, MODE_PRIVATE);

        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        edtPassword = (EditText) findViewById(R.id.edtCurrentPassword);
        edtNewPasswd = (EditText) findViewById(R.id.edtNewPassword);
        edtRepeatPasswd = (EditText) findViewById(R.id.edtRepeatNewPassword);
        tt2Hint = (TextView) findViewById(R.id.tt2Hint);

        // Puts the cursor after any text already in the current password field.
        edtPassword.setSelection(edtPassword.getText().toString().length());

        new OnClick(btnConfirm, doConfirm, false);

        ControlPan4 = true;
        pwdRequestFlag = true;

        controlRegularExpressions = new ControlRegularExpressions();
        // When a rule loads, entry 0 is the pattern and entry 1 is the hint shown under the
        // fields; the length minimum is turned off.
        if(controlRegularExpressions.LoadPwd(context)) {
            ControlPan4 = false;
            pwdReg = controlRegularExpressions.getPwdData(0);
            pwdInfo = controlRegularExpressions.getPwdData(1);
            tt2Hint.setVisibility(View.VISIBLE);
            tt2Hint.setText(pwdInfo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the step runs again, so it runs once per return from Login,
        // with the fields as they were typed.
        if (flag == true) {
            flag = false;
            doConfirm.run();
        }
    }

    public String getNamePathError() {
        return null;
    }

    private Runnable doConfirm = new Runnable() {
        public void run() {

            // Without a regular expression, three characters or fewer are rejected: "abc" fails,
            // "abcd" passes.
            if (edtNewPasswd.getText().toString().length() <= 3 && ControlPan4) {
                InternetReader.showBasicError(Password.this, getString(R.string.please_input_pin));
            } else if (!edtRepeatPasswd.getText().toString().equals(edtNewPasswd.getText().toString())) {
                InternetReader.showBasicError(Password.this, getString(R.string.repeat_diff));
            } else {
                if (InternetReader.checkConnection(Password.this)) {
                    if (Login.sess_end > System.currentTimeMillis()) {

                        SimpleDateFormat simpl = new SimpleDateFormat("dd-MM-yy.HH-mm-ss");
                        Date dat = new Date();
                        String sDate = simpl.format(dat);
                        String UniKey = sDate + '-' + Login.UUIDN + '-' + settings.getInt("Sequence", 1);

                        // Both passwords are hashed by EncryptUtil before they go into the
                        // request.
                        String pass_old_hash = EncryptUtil.encodeOperatorPassword(edtPassword.getText().toString());
                        String pass_new_hash = EncryptUtil.encodeOperatorPassword(edtNewPasswd.getText().toString());

                        pwdRequestFlag = true;

                        // An empty pattern means no loaded rule, so the regular expression check
                        // is skipped.
                        if(!"".equals(pwdReg)) {
                            if (!controlRegularExpressions.getRegularExpressions(pwdReg, edtNewPasswd.getText().toString())) {
                                pwdRequestFlag = false;
                            }
                        }

                        if(pwdRequestFlag) {
                            // The request goes out only when DialogAccessInternet.isAccess returns
                            // true.
                            if (DialogAccessInternet.isAccess((Activity) MasterForm.context, new DialogCloseTransactionStrategy())) {
                                pd.show();
                                PasswordChangeRequest groupRequest =
                                        new PasswordChangeRequest(Login.OpLogin, Login.Session, pass_old_hash, pass_new_hash);

                                try {
                                    executePostRequest(groupRequest, PasswordChangeResponse.class,
                                            new PasswordChangeResponseHandler(Password.this, pd) {
                                                @Override
                                                public void onSuccess(PasswordChangeResponse response) {
                                                    // A later re-login, such as the language change's, sends the new password.
                                                    Login.encodedPass = edtNewPasswd.getText().toString();
                                                    // The base handler does its usual success handling
                                                    // after the new password is stored.
                                                    super.onSuccess(response);
                                                }
                                            }, null);
                                } catch (SerializationException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Shown when the new password fails the loaded regular expression.
                            InternetReader.showBasicError(Password.this, getString(R.string.please_input_correct_pin));
                        }
                    } else {
                        Intent in = new Intent(MasterForm.context, BaseAppUtils.getExtendedClass(Login.class));
                        in.putExtra("entrance", false);
                        startActivityForResult(in, 1);

                        // Set after Login is started, so onResume runs the confirm step again when
                        // Login returns.
                        flag = true;
                    }
                } else {
                    InternetReader.showNetworkError(Password.this);
                }
            }
        }
    };
}
