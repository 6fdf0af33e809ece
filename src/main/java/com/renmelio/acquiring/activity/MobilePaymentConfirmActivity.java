/*
 * Collects an e-mail and, when enabled, a phone number for the receipt. It checks both, then sends
 * a PaymentConfirmRequest for the transaction. The app settings "phonePrefix", "phoneLenght" and
 * "phoneSendEnabled" decide what the phone field shows and what it accepts. The receipt map
 * received in the intent is passed on unchanged to Result by successConfirm.
 */
package com.renmelio.acquiring.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.request.PaymentConfirmRequest;
import com.renmelio.acquiring.network.response.PaymentConfirmResponse;
import com.renmelio.acquiring.network.response.callback.handler.ConfirmResponseHandler;
import com.renmelio.util.CardMethodUtil;
import com.renmelio.util.DigitFilterUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import ru.fenvavo.utils.network.serialization.SerializationException;

/**
 * Окно ввода e-mail для чека
 */
public class MobilePaymentConfirmActivity extends MasterForm {
    public SharedPreferences settings;
    public EditText edtEmail;
    public EditText edtPhone;
    public TextView lblPhonePrefix;
    public TextView lblPhoneCaption;
    public Button btnNext;
    public String phonePrefix;
    public boolean phoneEnabled = false;
    /**
     * Default phone length, replaced by the "phoneLenght" setting when it parses as a number.
     */
    public int phoneLength = 10;
    private HashMap<String, String> mapCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receipt map is kept only to be forwarded to Result.
        mapCheck = (HashMap<String, String>) getIntent().getSerializableExtra("com.renmelio.acquiring.activity.Result.map");
        settings = getSharedPreferences(Login.PREFS, MODE_PRIVATE);
        lblCaption.setText(getString(R.string.mail_caption));

        setContentLayout(R.layout.email);

        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        lblPhonePrefix = (TextView) findViewById(R.id.lblPhonePrefix);
        lblPhoneCaption = (TextView) findViewById(R.id.lblPhoneCaption);


        phonePrefix = BaseAppUtils.getStringValue("phonePrefix");
        if (phonePrefix != null) {
            // The char and the String join into text, so a prefix of "7" shows as "+7".
            lblPhonePrefix.setText('+' + phonePrefix);
        }

        String phoneLenghtStr = BaseAppUtils.getStringValue("phoneLenght");
        if (phoneLenghtStr != null) {
            try {
                // A value that is not a number is ignored, and the length stays 10.
                phoneLength = Integer.parseInt(phoneLenghtStr);
            }catch (Exception e){}
        }

        // Input is capped at phoneLength characters and filtered by the phone digit filter.
        InputFilter[] filterArray = new InputFilter[]{
                new InputFilter.LengthFilter(phoneLength),
                DigitFilterUtil.getFilterPhone()};
        edtPhone.setFilters(filterArray);

        String phoneSendEnabledStr = BaseAppUtils.getStringValue("phoneSendEnabled");
        if (phoneSendEnabledStr != null) {
            // Only the exact string "true" enables the phone field; any other value leaves it
            // hidden.
            if ("true".equals(phoneSendEnabledStr)) {
                phoneEnabled = true;
            }
        }
        if (!phoneEnabled) {
            lblPhoneCaption.setVisibility(View.GONE);
            lblPhonePrefix.setVisibility(View.GONE);
            edtPhone.setVisibility(View.GONE);
        }

        btnNext = (Button) findViewById(R.id.btnNext);
        new OnClick(btnNext, checkPhoneEmail, false);
    }

    private Runnable checkPhoneEmail = new Runnable() {
        public void run() {
            String mail = edtEmail.getText().toString();
            String phone = edtPhone.getText().toString();
            boolean isErrorField = false;

            if (mail.length() > 1) {
                if (mail.indexOf("@") < 0) {
                    isErrorField = true;
                }
                if (mail.indexOf(".") < 0) {
                    isErrorField = true;
                }
            }

            // The phone is optional, and an empty field passes. If phoneLength is 12, any length
            // from 10 to 12 is accepted; if it is 9, exactly 9 digits are needed.
            if (phoneEnabled && phone.length() > 0) {
                if(phoneLength >= 10) {
                    if (phone.length() < 10 || phone.length() >phoneLength) {
                        isErrorField = true;
                    }
                }
                else {
                    if (phone.length() != phoneLength) {
                        isErrorField = true;
                    }
                }
            }

            if (isErrorField) {
                String mes;

                mes = getString(R.string.please_fill_mail);
                // The error text mentions the phone only when the phone field is shown.
                if (phoneEnabled)
                    mes = getString(R.string.please_fill_mail_phone);

                InternetReader.showBasicError(MobilePaymentConfirmActivity.this, mes);
            } else {
                // The prefix is added without '+': prefix "7" with ten digits sends an
                // 11-character string.
                if (phonePrefix != null && phone != null && phone.length() > 0) {
                    phone = phonePrefix + phone;
                }

                SimpleDateFormat simpl = new SimpleDateFormat("yyyyMMddHHmmss");
                Date dat = new Date();
                String sDate = simpl.format(dat);
                String UniKey = Login.getMsgNum();

                // The network is checked first, then the session; the request is sent only when
                // both pass.
                if (InternetReader.checkConnection(MobilePaymentConfirmActivity.this.getBaseContext())) {
                    if (Login.sess_end > System.currentTimeMillis()) {
                        // The request uses one less than the stored TransNum counter: a stored 5
                        // gives 4.
                        int TransNum = settings.getInt("TransNum", 0) - 1;
                        ConfirmResponseHandler handler = new ConfirmResponseHandler(MobilePaymentConfirmActivity.this, pd, false);
                        String cardMethod = new CardMethodUtil(Config.controller).createCardMethod();
                        // The progress dialog is shown first, and the same pd is handed to the
                        // response handler.
                        viewProcessConfirm();
                        PaymentConfirmRequest confirm = new PaymentConfirmRequest(
                                Login.OpLogin, Login.Session, TransNum,
                                settings.getInt("OperDay", 0), phone, mail, null, cardMethod);

                        // The manager timer's task is cancelled before the request is sent.
                        Config.managerTimer.cancelTask();
                        try {
                            executePostRequest(confirm, PaymentConfirmResponse.class, handler, null);
                        } catch (SerializationException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With an expired session, Login opens with entrance=false and nothing is
                        // sent; the user has to tap Next again.
                        Intent in = new Intent(MasterForm.context, BaseAppUtils.getExtendedClass(Login.class));
                        in.putExtra("entrance", false);
                        startActivityForResult(in, 1);
                    }
                } else {
                    InternetReader.showNetworkError(MobilePaymentConfirmActivity.this);
                }
            }
        }
    };

    private void viewProcessConfirm() {
        pd.setMessage(getString(R.string.waiting_response_server));
        pd.show();
    }

    public void successConfirm()
    {
        // Opens Result with the receipt map received by this screen.
        Intent in = new Intent(MasterForm.context, BaseAppUtils.getExtendedClass(Result.class));
        in.putExtra("entrance", false);
        in.putExtra("com.renmelio.acquiring.activity.Result.map", mapCheck);
        startActivityForResult(in, 1);
    }



    @Override
    public String getNamePathError() {
        return null;
    }
}
