/*
 * Builds a form from step parameters fetched from the server and sends the filled values back.
 * onCreate reads the intent extras into the static type and enter fields. If the internet-access
 * dialog allows it, executeNewRequest then sends a GetStepParamsRequest whose workflow and catalog
 * list depend on whether enter is null. fillForm renders the static params list, which this class
 * reads but never assigns, as one field per Param in layHolder. The Next button runs
 * validateParams, which checks each field and, if all pass, posts a SetStepParamsRequest with the
 * converted values.
 */
package com.renmelio.acquiring.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.data.Param;
import com.renmelio.acquiring.handler.GetStepParamsHandler;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.handler.gui.DialogAccessInternet;
import com.renmelio.acquiring.handler.gui.strategy.DialogCloseTransactionStrategy;
import com.renmelio.acquiring.network.common.enums.WorkFlowType;
import com.renmelio.acquiring.network.request.GetStepParamsRequest;
import com.renmelio.acquiring.network.request.SetStepParamsRequest;
import com.renmelio.acquiring.network.response.GetStepParamsResponse;
import com.renmelio.acquiring.network.response.SetStepParamsResponse;
import com.renmelio.acquiring.network.response.callback.handler.GetStepParamsResponseHandler;
import com.renmelio.acquiring.network.response.callback.handler.SetStepParamsResponseHandler;
import com.renmelio.acquiring.network.temp.ParamToParameterConverter;
import com.renmelio.acquiring.workflow.data.Catalog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ru.fenvavo.utils.network.serialization.SerializationException;

public class RegisterAddon extends MasterForm {
    public static final String PARAMETER_TYPE = "com.renmelio.acquiring.activity.RegisterAddon.type";
    public static final String PARAMETER_ENTER = "com.renmelio.acquiring.activity.RegisterAddon.enter";

    /**
     * Static, so it is shared by every instance; fillForm and validateParams do nothing while it
     * is null.
     */
    public static List<Param> params;
    /**
     * Stays -1 until an intent with extras sets it; because it is static, a later launch without
     * extras keeps the previous value.
     */
    public static int type = -1;
    public static String enter;

    private LinearLayout layHolder;
    private Button btnNext;

    private final ParamToParameterConverter paramToParameterConverter = new ParamToParameterConverter();

    /**
     * Bound to btnNext in onCreate, so every submit goes through validateParams.
     */
    private Runnable onSubmit = new Runnable() {

        @Override
        public void run() {

            validateParams();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.custom_params);
        imgBack.setVisibility(View.VISIBLE);

        Bundle extras = getIntent().getExtras();

        // Without extras, type and enter keep what the last launch stored; a null enter later
        // selects the register workflow.
        if (extras != null) {
            type = extras.getInt(PARAMETER_TYPE);
            enter = extras.getString(PARAMETER_ENTER);
        }

        layHolder = (LinearLayout)findViewById(R.id.layPropHolder);
        btnNext = (Button)findViewById(R.id.btnNext);

        pd.setMessage(getString(R.string.loading_params));
        lblCaption.setText(getString(R.string.get_params));

        new OnClick(btnNext, onSubmit, false);

        String menu = enter;

        // The parameter request is sent only when isAccess returns true; otherwise the form stays
        // empty.
        if(DialogAccessInternet.isAccess(this, new DialogCloseTransactionStrategy())){
            executeNewRequest();
        }
    }

    void executeOldRequest(String parameter) {
        GetStepParamsHandler hand = new GetStepParamsHandler(this, pd, Login.getMsgNum(), Login.OpLogin, ImeiHolder.getImei(), Login.Session, Config.paymentWorkFlow, parameter, 0);
    }

    void executeNewRequest() {

        // Clears the message set in onCreate before showing the dialog; the same dialog is handed
        // to the response handler.
        if (pd != null) {
            pd.setMessage("");
            pd.show();
        }

        List<Catalog> catalogs;

        // A null enter means registration, with register catalogs and WorkFlowType.REGISTER; any
        // non-null value, even an empty string, selects payment.
        if (enter == null)
            catalogs = Config.workFlowManager.getRegisterCatalogs();
        else
            catalogs = Config.workFlowManager.getPaymentCatalogs();

        final ArrayList<com.renmelio.acquiring.network.request.objects.Catalog> protocolCatalogs = new ArrayList<>();

        // Each local catalog is sent as a protocol catalog with version "0" and package size 100;
        // a null or empty list sends an empty catalog list.
        if (catalogs != null && catalogs.size() > 0) {
            for (Catalog catalog : catalogs) {
                protocolCatalogs.add(
                    new com.renmelio.acquiring.network.request.objects.Catalog()
                        .setName(catalog.getNm())
                        .setVersion("0")
                        .setPackageSize(100)
                );
            }
        }

        GetStepParamsRequest getStepParamsRequest = new GetStepParamsRequest(
                Login.Session,
                (enter == null)? WorkFlowType.REGISTER: WorkFlowType.PAYMENT,
                Config.paymentWorkFlow,
                protocolCatalogs
        );

        // A serialization failure is only printed to the stack trace, and no request is sent.
        try {
            executePostRequest(getStepParamsRequest, GetStepParamsResponse.class, new GetStepParamsResponseHandler(this, pd), null);
        } catch (SerializationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires params to hold at least one entry, because it focuses the first field's editor and
     * sets IME_ACTION_DONE on the last, so the keyboard shows Done there. Fields are added in list
     * order, which becomes the on-screen order.
     */
    public void fillForm() {
        if (params != null) {
            for (Param param : params) {
                CustomSub.addProperty(this, layHolder, param);
            }

            params.get(0).getEdt().requestFocus();
            params.get(params.size()-1).getEdt().setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    @Override
    public String getNamePathError() {
        return null;
    }

    /**
     * Stops at the first failing param, focusing its field and showing incorrect_field. A
     * mandatory param, or an optional one with non-empty text, must match its whole mask as a
     * regex when it has one, and otherwise just be non-empty; for example, mask \d{4} accepts
     * "1234" but not "12345". A param without an editor has null text and fails whenever it needs
     * checking.
     */
    private void validateParams() {
        if (params != null) {
            boolean correct = true;

            for (Param param : params) {
                String str = null;
                if (param.getEdt() != null)
                    str = param.getEdt().getText().toString();

                boolean needValidate =  (param.isMandatory() || (param.isOptional() && str != null && !str.equals("")));

                if (needValidate)
                    correct = str != null && ((param.getMask() != null)? (Pattern.compile(param.getMask()).matcher(str).matches()): (str.length() != 0));

                if (!correct) {
                    if (param.getEdt() != null) {
                        param.getEdt().requestFocus();
                        param.getEdt().requestFocusFromTouch();
                    }

                    InternetReader.showBasicError(this, getString(R.string.incorrect_field));
                    break;
                }
            }

            // Reached with correct still true only when no param failed; TransNum and OperDay fall
            // back to 0 when they are absent from the preferences.
            if (correct) {

                SharedPreferences settings = getSharedPreferences(Login.PREFS, 0);
                String enter = RegisterAddon.enter;

                SetStepParamsRequest setStepParamsRequest = new SetStepParamsRequest(
                    Login.Session,
                    settings.getInt("TransNum", 0),
                    settings.getInt("OperDay", 0),
                    WorkFlowType.PAYMENT,
                    Config.paymentWorkFlow,
                    (ArrayList) paramToParameterConverter.convert(params)
                );

                try {
                    executePostRequest(setStepParamsRequest, SetStepParamsResponse.class, new SetStepParamsResponseHandler(this, pd, false, null), null);
                } catch (SerializationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
