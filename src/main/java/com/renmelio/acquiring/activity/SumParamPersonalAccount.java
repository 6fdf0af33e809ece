/*
 * Payment screen that takes an amount, split into whole and fractional parts according to the
 * configured currency exponent, and a phone number, then posts a mobile payment request to the
 * server. onCreate binds the views and hands the Next button to onNext, which validates the input
 * and calls createTransaction. createTransaction keeps its ManagerTransaction and token in fields,
 * and requestReversalMobile reads that same ManagerTransaction to build a reversal, so a reversal
 * only goes out after a payment has been started. The phone length worked out in initPhone is
 * shared by the phone watcher and the phone validation.
 */
package com.renmelio.acquiring.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.handler.gui.DialogAccessInternet;
import com.renmelio.acquiring.handler.gui.strategy.DialogCloseTransactionStrategy;
import com.renmelio.acquiring.network.request.MobilePaymentRequest;
import com.renmelio.acquiring.network.request.ReversalRequest;
import com.renmelio.acquiring.network.response.MobilePaymentResponse;
import com.renmelio.acquiring.network.response.ReversalResponse;
import com.renmelio.acquiring.network.response.callback.handler.MobilePaymentResponseHandler;
import com.renmelio.acquiring.network.response.callback.handler.ReversalResponseHandler;
import com.renmelio.acquiring.payment.mobile.ExponentaCop;
import com.renmelio.acquiring.payment.mobile.ManagerTransaction;
import com.renmelio.acquiring.payment.mobile.TransGeoCoordinates;
import com.renmelio.acquiring.payment.mobile.UtilPersonalAccount;
import com.renmelio.acquiring.payment.mobile.Validation;
import com.renmelio.acquiring.payment.mobile.data.InputDataCheck;
import com.renmelio.acquiring.payment.mobile.interfaces.RequestMobile;
import com.renmelio.acquiring.watchers.PhoneWatcher;
import com.renmelio.acquiring.watchers.SummaWatcher;
import com.renmelio.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.fenvavo.utils.network.conf.HttpClientConfiguration;
import ru.fenvavo.utils.network.serialization.SerializationException;

public class SumParamPersonalAccount extends MasterForm implements RequestMobile
{
    /**
     * Reversals get a shorter timeout (30 against 300) and fewer attempts (3 against 10) than
     * payments; both pairs go straight into HttpClientConfiguration.createConfiguration.
     */
    private static final int REVERSAL_REQUEST_TIMEOUT = 30;
    private static final int REVERSAL_REQUEST_NUMBER_OF_ATTEMPTS = 3;
    private static final int PAYMENT_REQUEST_TIMEOUT = 300;
    private static final int PAYMENT_REQUEST_NUMBER_OF_ATTEMPTS = 10;

    private EditText edtSummRub;
    private EditText edtSummCop;
    private EditText edtPhone;
    private TextView lblPhonePrefix;
    private Button btnNext;
    private ManagerTransaction managerTransaction;
    private String token;

    /**
     * Stays 0 until initPhone runs, which then sets it either to constPhoneLenght or to the
     * configured length plus 3.
     */
    private int phoneLenght = 0;
    private static final int constPhoneLenght = 13;
    private TextView lblRur;
    private TextView lblCop;



    /**
     * Runs when Next is pressed. The fractional field is adjusted before validation, so
     * validateAmount sees the corrected text. The amount is checked before the phone, and each
     * failed check shows its own error and stops. A transaction is created only when
     * DialogAccessInternet reports access.
     */
    private Runnable onNext = new Runnable() {

        @Override
        public void run()
        {
            pd.viewButtonCancel();

            // Only for currencies with a fractional part whose field holds fewer digits than the
            // exponent, for example "5" when the exponent is 2.
            if((Config.currency.getExponent() > 0) && (edtSummCop.getText().toString()==null || edtSummCop.getText().toString().length() < Config.currency.getExponent())){
                ExponentaCop exponentaCop =new ExponentaCop();
                 exponentaCop.appendExponent(edtSummCop,Config.currency.getExponent());

            }

            Validation val = new Validation();

            if(!val.validateAmount(edtSummRub.getText().toString(), edtSummCop.getText().toString(),Config.currency.getExponent()))
            {
                InternetReader.showBasicError(context, getString(R.string.enter_summ));
                return;
            }


            if(! val.validPhone(edtPhone.getText().toString(), phoneLenght))
            {
                InternetReader.showBasicError(context, getString(R.string.please_fill_phone));
                return;
            }

            if(DialogAccessInternet.isAccess((Activity) context, new DialogCloseTransactionStrategy()))
            {
                createTransaction();
            }

        }
    };


    /**
     * initElements must run first because every later step uses the view fields. initPhone must
     * run before the PhoneWatcher is built, because the watcher receives phoneLenght as an int
     * copy; in the other order it would get 0.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.sum_param_personal_account);

		initElements();
        initPhone();

		lblCaption.setText(getString(R.string.tr_buy_personal_account));
		imgBack.setVisibility(View.VISIBLE);

        pd.viewButtonCancel();
        // Registers this screen as the RequestMobile of pd.
        pd.setRequestMobile(this);

        edtSummRub.addTextChangedListener(new SummaWatcher(edtSummRub));
        edtPhone.addTextChangedListener(new PhoneWatcher(edtPhone, phoneLenght));

        lblRur.setText(Config.currency.getName());
        lblCop.setText(Config.currency.getShortName());
        // For a currency with exponent 0 the fractional label and field are hidden, and
        // createAmount ignores that field too.
        if(Config.currency.getExponent()==0){
            lblCop.setVisibility(View.GONE);
            edtSummCop.setVisibility(View.GONE);
        }else {
            ExponentaCop exponentaCop =new ExponentaCop();
            exponentaCop.appendExponent(edtSummCop, Config.currency.getExponent());
        }


        new OnClick(btnNext, onNext, false);

	}

    /**
     * Removes all whitespace from both fields. With exponent 2, rubles "1 250" and kopecks "50"
     * give "1250.50" when the flag is true and "125050" when it is false. With exponent 0 only the
     * ruble text is used, giving "1250".
     */
    private String createAmount(boolean addPointSeparateAmoundAndCapeika){

        String sum = null;
        if(Config.currency.getExponent()==0){
            sum=edtSummRub.getText().toString().replaceAll("\\s+","");
        }else {
            String separate=   addPointSeparateAmoundAndCapeika?".":"";
            sum=edtSummRub.getText().toString().replaceAll("\\s+","")+separate+edtSummCop.getText().toString().replaceAll("\\s+","");
        }

        return sum;
    }


    private void initElements()
	{
		btnNext = (Button)findViewById(R.id.btnNext);
		edtSummRub = (EditText)findViewById(R.id.edtSummRub);
		edtSummCop = (EditText)findViewById(R.id.edtSummCop);
        edtPhone = (EditText)findViewById(R.id.edtPhone);
        lblRur = (TextView)findViewById(R.id.lblRur);
        lblCop = (TextView)findViewById(R.id.lblCop);

        lblPhonePrefix = (TextView)findViewById(R.id.lblPhonePrefix);
	}


    /**
     * Reads the prefix and the length from BaseAppUtils. If the length is missing or cannot be
     * parsed, phoneLenght stays 0 and the default of 13 is used. A configured value has 3 added,
     * so "10" becomes 13.
     */
    private void initPhone()
    {
        String phonePrefix = BaseAppUtils.getStringValue("phonePrefix");
        if(phonePrefix != null) lblPhonePrefix.setText("+"+phonePrefix);

        String phoneLenghtSt = BaseAppUtils.getStringValue("phoneLenght");
        if(phoneLenghtSt != null)
        {
            try {
                phoneLenght = Integer.parseInt(phoneLenghtSt);
            } catch (Exception e) {}
        }

        // fall back to the default length when none is configured
        if(phoneLenght == 0)
        {
            phoneLenght = constPhoneLenght;
        }
        else
        {
            phoneLenght += 3;
        }
    }



    /**
     * Creates the transaction record, then posts the payment. A fresh 32-character token is stored
     * in the token field on each call. The phone sent is the bare prefix without "+", followed by
     * the digits returned by clearNumberPhone.
     */
    public void createTransaction(){
        String amount = createAmount(true);
        SharedPreferences settings = getSharedPreferences(Login.PREFS, 0);
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yy.HH-mm-ss");
        String date = df.format(new Date());
        String geo_coord = TransGeoCoordinates.getLastGeoCoord(this);

        token = UtilPersonalAccount.randomAlphaNumeric(32);
        String timeZone = Util.gmtOffset();


        String phonePrefix = BaseAppUtils.getStringValue("phonePrefix");
        String phone = (phonePrefix != null ? phonePrefix : "") + UtilPersonalAccount.clearNumberPhone(edtPhone.getText().toString());

        pd.setMessage(context.getString(R.string.request_payment));
        pd.show();

        managerTransaction=new ManagerTransaction(context,settings);
        managerTransaction.setRequestMobile(this);

        // OperDay and TransNum come from the Login preferences and default to 0. This call must
        // come before the request is built, because the request reads both values back from
        // managerTransaction.
        managerTransaction.createOperationPersonalAccount(amount, Integer.toString(settings.getInt("OperDay", 0)),
                Integer.toString(settings.getInt("TransNum", 0)));


        // Receives the same dotted amount string as the payment and is passed to the response
        // handler together with managerTransaction.
        InputDataCheck inputDataCheck = UtilPersonalAccount.createInputDataCheck(createAmount(true),geo_coord,date,timeZone,6);



        HttpClientConfiguration config = HttpClientConfiguration.createConfiguration(getServerUrl() ,getAcquiringApplication().addScheme(),  Config.gZipEnabled,  PAYMENT_REQUEST_TIMEOUT, PAYMENT_REQUEST_NUMBER_OF_ATTEMPTS);

        MobilePaymentRequest requestPay;
        // Removing the point turns the dotted amount into an integer in minor units: "1250.50"
        // becomes 125050, and with exponent 0 "1250" becomes 1250. Integer.parseInt and
        // Long.parseLong throw NumberFormatException on text that is not a number.
        requestPay = new MobilePaymentRequest(Login.OpLogin, Login.Session, token,  Integer.parseInt(managerTransaction.getTransactioOperDay()), Integer.parseInt(managerTransaction.getTransactionTransNum()),  Long.parseLong(amount.replace(".", "") ), phone,date, geo_coord,  settings.getInt("LastSuccess", 0), timeZone,  UtilPersonalAccount.getCurrencyCode(Config.currency.getCode()));

        try {
            executePostRequest(requestPay, MobilePaymentResponse.class, new MobilePaymentResponseHandler(this,pd,managerTransaction,inputDataCheck), config);
        } catch (SerializationException e) {e.printStackTrace();}


    }




    /**
     * Does nothing until createTransaction has set managerTransaction. When the reversal is not
     * user-initiated, setRequestWaiting(false) is called on the manager. The cancel button is
     * hidden so the reversal itself cannot be cancelled. The transaction number, operating day and
     * amount are parsed back from the manager, and the request is posted only when
     * DialogAccessInternet grants access.
     */
    @Override
    public void requestReversalMobile(boolean userTapButton) {
        if(managerTransaction!=null){
            if(!userTapButton) managerTransaction.setRequestWaiting(false);
            pd.hideButtonCancel();
            pd.setMessage(context.getString(R.string.cancel_transaction));
            pd.show();


            Integer transnum;
                transnum=Integer.parseInt(managerTransaction.getTransactionTransNum());

            Integer oper_day = Integer.parseInt(managerTransaction.getTransactioOperDay());
            Long amount = Long.parseLong(managerTransaction.getTransactionAmount());
            String geo_coord = TransGeoCoordinates.getLastGeoCoord(this);
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yy.HH-mm-ss");
            String date = df.format(new Date());

            if(DialogAccessInternet.isAccess((Activity) context, new DialogCloseTransactionStrategy())) {

                HttpClientConfiguration config = HttpClientConfiguration.createConfiguration(getServerUrl(), getAcquiringApplication().addScheme(), Config.gZipEnabled, REVERSAL_REQUEST_TIMEOUT, REVERSAL_REQUEST_NUMBER_OF_ATTEMPTS);

                // userTapButton is passed on in the request. The null arguments are left unset for
                // this payment type.
                ReversalRequest requestReversal = new ReversalRequest(userTapButton, Login.OpLogin, Login.Session,  transnum,  oper_day, null, null, null,  date, geo_coord, Util.gmtOffset(), amount, UtilPersonalAccount.getCurrencyCode(Config.currency.getCode()), null);

                try {
                    executePostRequest(requestReversal, ReversalResponse.class, new ReversalResponseHandler(this,pd), config);
                } catch (SerializationException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns null for this screen.
     */
    @Override
    public String getNamePathError() {
        return null;
    }


}
