/*
 * Reads a card through the reader controller and posts what it reads to the server as one payment
 * step. onResume clears the EMV and host result fields held statically in Config, stores a new
 * Controller for this activity in Config.controller and starts its service, and onPause undoes
 * this through myStop. sendSetRequest turns a map of reader tags into CARD and EXD parameters and,
 * on the UI thread, sends them in a SetStepParamsRequest for the payment workflow with the OperDay
 * and TransNum kept in the Login preferences.
 */
package com.renmelio.acquiring.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.data.Param;
import com.renmelio.acquiring.handler.SetStepParamsHandler;
import com.renmelio.acquiring.network.common.enums.WorkFlowType;
import com.renmelio.acquiring.network.request.SetStepParamsRequest;
import com.renmelio.acquiring.network.request.objects.Parameter;
import com.renmelio.acquiring.network.response.SetStepParamsResponse;
import com.renmelio.acquiring.network.response.callback.handler.SetStepParamsResponseHandler;
import com.renmelio.acquiring.network.temp.ParamToParameterConverter;
import com.renmelio.interfaces.Controller;
import com.renmelio.interfaces.spire.SpireControllerPrototype;
import com.renmelio.log.terminal.CustomLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.fenvavo.utils.network.serialization.SerializationException;

public class ActivateReader extends MasterForm {

    public TextView status;
    public static final int TYPE_BUY = 0;
    public static final int TYPE_CANCEL = 1;
    public static final int TYPE_MONEYBACK = 2;
    /**
     * Static, so a single value is shared by all instances and outlives this activity; onCreate
     * resets it to TYPE_BUY.
     */
    public static int type;
    private ProgressBar progressBar;

    private final ParamToParameterConverter paramToParameterConverter = new ParamToParameterConverter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.reader);
        lblCaption.setText(getString(R.string._visa_prepaid));
        imgBack.setVisibility(View.VISIBLE);
        status = (TextView) this.findViewById(R.id.lblStatus);
        progressBar = (ProgressBar) this.findViewById(R.id.progress);
        type = TYPE_BUY;
    }

    @Override
    protected void onResume() {
        // The result codes and strings are cleared before a new controller starts, so no value
        // from an earlier reader session is left in Config.
        super.onResume();
        // Reader config
        Config.emvResultCode = 0;
        Config.emvResultString = null;
        Config.hostResultString = null;
        Config.hostResultCode = 0;
        // Each resume replaces Config.controller with a new Controller bound to this activity; a
        // readerType above -1 initialises that reader by id, while -1 or below uses the
        // no-argument init().
        Config.controller = new Controller(this);

        if (Config.readerType > -1)
            Config.controller.initById(Config.readerType);
        else
            Config.controller.init();

        Config.controller.restartService(this);
        Config.controller.setIsAlive(true);

        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

        if (status != null) status.setText(getString(R.string.insert_reader));
    }

    @Override
    protected void onPause() {
        myStop();
        super.onPause();
    }

    /**
     * Clears the controller's alive flag and, unless its prototype is a SpireControllerPrototype,
     * stops its service. Any exception, including a NullPointerException when Config.controller
     * was never set, is caught and ignored, so onPause still reaches super.onPause.
     */
    public void myStop() {
        try {
            CustomLog.d("ekv", "Reader.myFinish() - messager.stopDevice() ");
            Config.controller.setIsAlive(false);
            if (!(Config.controller.controllerPrototype instanceof SpireControllerPrototype)) {
                Config.controller.stopService();
            }


        } catch (Exception e) {
        }
    }

    /**
     * Uses whichever controller the last onResume stored in Config, passing 15 and 0 through
     * unchanged.
     */
    public void getCardData() {
        Config.controller.getCardData(15, 0);
    }

    public void goOn() {
        Intent i = new Intent(ActivateReader.this.context, SumParam.class);
        startActivityForResult(i, 1);
    }


    /**
     * Builds CARD as readerNumber;KSN;Data, e.g. readerNumber R7, KSN 01 and Data AB give
     * R7;01;AB. When readerNumber is null CARD stays null, and a missing KSN or Data key is
     * concatenated as the text null.
     */
    public void sendSetRequest(HashMap<String, String> tags) {
        String cardkey = null; //это парам вставляется
        if (Config.readerNumber != null) {
            //пишем это КЕЙ + СРЕДНЕЕ + ДАТА
            cardkey = Config.readerNumber + ";" + tags.get("KSN") + ";" + tags.get("Data"); //это парам вставляется

        }
        String CARD = cardkey;
        //Пишем дату
        String EXD = tags.get("EXD");


        // The order is CARD then EXD; EXD is null when the map has no EXD key.
        List<Param> params = new ArrayList<>();


        Param param = new Param();
        param.setName("CARD");
        param.setValue(CARD);
        params.add(param);
        param = new Param();
        param.setName("EXD");
        param.setValue(EXD);
        params.add(param);

        final SharedPreferences settings = getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE);
        // runOnUiThread runs the send at once on the UI thread and posts it from any other thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both values default to 0 when absent from the preferences; the cast needs
                // convert to return an ArrayList at runtime.
                executeNewRequest((ArrayList<Parameter>) paramToParameterConverter.convert(params), settings.getInt("OperDay", 0), settings.getInt("TransNum", 0));
            }
        });
    }

    void executeOldRequest(List<Param> params, String operDay, String transNum) {
        new SetStepParamsHandler(this, pd, Login.getMsgNum(), Login.OpLogin, ImeiHolder.getImei(), Login.Session, Config.paymentWorkFlow, "Payment", operDay,
                transNum, params, false);
    }

    /**
     * The response handler gets null where CustomParams passes an amount. A SerializationException
     * is only printed and never reaches the caller.
     */
    void executeNewRequest(ArrayList<Parameter> params, int operDay, int transNum) {
        SetStepParamsRequest request = new SetStepParamsRequest(Login.Session, transNum, operDay, WorkFlowType.PAYMENT, Config.paymentWorkFlow, params);
        try {
            executePostRequest(request, SetStepParamsResponse.class, new SetStepParamsResponseHandler(this, pd, false, null), null);
        } catch (SerializationException e) {
            e.printStackTrace();
        }
    }

    public void hideProgressBar() {
        if (progressBar != null) progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public String getNamePathError() {
        return null;
    }
}
