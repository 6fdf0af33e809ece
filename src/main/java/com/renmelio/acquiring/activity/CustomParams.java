/*
 * Shows the parameter form of the payment workflow and sends the entered values back to the
 * server. onCreate requests the step parameters with a GetStepParamsRequest when the internet
 * check passes; fillForm builds one view per parameter from the static params, items and itemsAll
 * lists, and Next runs validateParams, which on success posts all params in a
 * SetStepParamsRequest. With the PARAMETER_SCANER extra the form is split into a FIRST and a
 * SECOND screen kept by a ScannerManager: ScanerActivity results fill the current screen's fields
 * from barcodes, and Next on the first screen only advances to the second. Without it, a TYPE_DOC
 * list chooses an Item whose type is written into TYPE_DOC and which rebuilds the DOC_NUM account
 * field.
 */
package com.renmelio.acquiring.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.data.Item;
import com.renmelio.acquiring.data.Param;
import com.renmelio.acquiring.handler.GetStepParamsHandler;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.handler.SetStepParamsHandler;
import com.renmelio.acquiring.handler.gui.DialogAccessInternet;
import com.renmelio.acquiring.handler.gui.strategy.DialogCloseTransactionStrategy;
import com.renmelio.acquiring.network.common.enums.WorkFlowType;
import com.renmelio.acquiring.network.request.GetStepParamsRequest;
import com.renmelio.acquiring.network.request.SetStepParamsRequest;
import com.renmelio.acquiring.network.request.objects.Parameter;
import com.renmelio.acquiring.network.response.GetStepParamsResponse;
import com.renmelio.acquiring.network.response.SetStepParamsResponse;
import com.renmelio.acquiring.network.response.callback.handler.GetStepParamsResponseHandler;
import com.renmelio.acquiring.network.response.callback.handler.SetStepParamsResponseHandler;
import com.renmelio.acquiring.network.temp.ParamToParameterConverter;
import com.renmelio.acquiring.workflow.data.Catalog;
import com.renmelio.acquiring.workflow.data.WorkFlowElementsOfCatalog;
import com.renmelio.acquiring.workflow.enums.TypeWorkFlowItem;
import com.renmelio.acquiring.workflow.scaner.data.ScreenCode;
import com.renmelio.acquiring.workflow.scaner.manager.AppendEditText;
import com.renmelio.acquiring.workflow.scaner.manager.ControlScreenData;
import com.renmelio.acquiring.workflow.scaner.manager.ScannerManager;
import com.renmelio.acquiring.workflow.utils.UtilSearchElements;
import com.renmelio.gui.DialogSpisok;
import com.renmelio.log.terminal.CustomLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ru.fenvavo.utils.network.serialization.SerializationException;

public class CustomParams extends MasterForm {

    private final ParamToParameterConverter paramToParameterConverter = new ParamToParameterConverter();

    /**
     * Static, so all instances share them: type and scaner_type come from the launching intent,
     * and of items, params and itemsAll only itemsAll is assigned in this class, at the end of
     * fillForm's scanner branch.
     */
    public static int type = -1;
    public static List<Item> items;
    public static ArrayList<Param> params;
    public static List<WorkFlowElementsOfCatalog> itemsAll;


    /**
     * Strings shown by the list dialog; entry i must match the object updateOperation picks for
     * index i, taken from items outside scanner mode or from the search result list in scanner
     * mode.
     */
    public ArrayList<String> reflection = null;

    public Param docNumParam = null;
    public LinearLayout layHolder;
    public RelativeLayout layAccountHolder = null;
    private Button btnNext;
    private Button btnScaner;
    public DialogSpisok dialogSpisok;
    public Button spin;

    public ScannerManager scannerManager;
    public UtilSearchElements utilSearchElements;
    public static String CODE_VZR;
    public static final String PARAMETER_TYPE = "com.renmelio.acquiring.activity.CustomParams.type";
    public static final String PARAMETER_SCANER = "com.renmelio.acquiring.activity.CustomParams.scaner";
    public static Boolean scaner_type = false;


    /**
     * depNumOriginal keeps the default DEP_NUM value; depNumSaved is written into DEP_NUM whenever
     * an item is applied and before a non-scanner submit, so a null depNumSaved leaves DEP_NUM
     * null.
     */
    public String depNumOriginal = null;
    public String depNumSaved = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.custom_params);
        imgBack.setVisibility(View.VISIBLE);
        Bundle extras = getIntent().getExtras();
        // Without extras, type and the static scaner_type keep whatever an earlier instance left
        // in them.
        if (extras != null) {
            type = extras.getInt(PARAMETER_TYPE);
            scaner_type = extras.getBoolean(PARAMETER_SCANER, false);
        }


        layHolder = (LinearLayout) findViewById(R.id.layPropHolder);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnScaner = (Button) findViewById(R.id.btnScaner);
        if (scaner_type) {
            btnScaner.setVisibility(View.VISIBLE);

            // The manager is also registered with the shared workflow manager and starts on the
            // FIRST screen, which fillForm, validateParams and onActivityResult read through
            // getNumberOfScreen.
            scannerManager = new ScannerManager();
            Config.workFlowManager.setScannerManager(scannerManager);
            scannerManager.setFirstScreen();
        } else {
            btnScaner.setVisibility(View.GONE);
        }

        pd.setMessage(getString(R.string.loading_params));

        lblCaption.setText(getString(R.string.workflow_payment));

        new OnClick(btnNext, onSubmit, false);
        new OnClick(btnScaner, onScanerWindow, false);

        // Parameters are requested only when DialogAccessInternet.isAccess returns true for this
        // screen and the close-transaction strategy.
        if (DialogAccessInternet.isAccess(CustomParams.this, new DialogCloseTransactionStrategy())) {
            executeNewGetStepParamsRequest();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In scanner mode every result is used, whatever its request or result code: the FIRST
        // screen takes the string from getCode12Str, the SECOND the one from getCode28Str together
        // with the currency exponent, and the parsed data goes into the current screen's block of
        // params; a null string changes nothing.
        if (scaner_type) {


            ScreenCode currentScreen = scannerManager.getNumberOfScreen();
            List<Param> editScreen = ControlScreenData.getBlockScreenData(scannerManager.getNumberOfScreen(), params);

            AppendEditText appendEditTextscaner = new AppendEditText(editScreen, itemsAll);


            if (currentScreen == ScreenCode.FIRST) {
                String nBarCode1 = scannerManager.getCode12Str();
                if (nBarCode1 != null) {
                    appendEditTextscaner.addData12BarCode(scannerManager.parserBarCode12(nBarCode1));
                }
            } else if (currentScreen == ScreenCode.SECOND) {
                String nBarCode2 = scannerManager.getCode28Str();

                if (nBarCode2 != null) {
                    int currencyExponent = Config.currency.getExponent();
                    appendEditTextscaner.addData28BarCode(scannerManager.parserBarCode28(nBarCode2), currencyExponent);
                }
            }

        }
    }


    public void fillForm() {
        // This first pass only records defaults, DEP_NUM's into depNumOriginal and CODE_VZR's into
        // the static CODE_VZR; a null params list skips it.
        if (params != null) {
            for (Param param : params) {
                if (param.getName().equals("DEP_NUM")) {
                    depNumOriginal = param.getDefaultValue();
                    CustomLog.d("ekv", "!!!!!!! DEP_NUM : " + depNumOriginal);

                } else if (param.getName().equals("CODE_VZR")) {
                    CODE_VZR = param.getDefaultValue();

                }
            }
        }

        //Создание дорожек для типа получателей
        reflection = new ArrayList<>();
        // Rebuilt in list order, so reflection.get(i) names items.get(i); with no items it stays
        // empty.
        if (items != null)
            for (Item item : items) {
                reflection.add(item.getType());
            }

        if (scaner_type) {
            List<Param> editScreen = ControlScreenData.getBlockScreenData(scannerManager.getNumberOfScreen(), params);

            // Only the current screen's block is drawn, after clearing the holder, so calling
            // fillForm again after setSecondScreen replaces the first screen's fields.
            layHolder.removeAllViewsInLayout();
            utilSearchElements = new UtilSearchElements(itemsAll);


            for (Param param : editScreen) {
                //Разбраваем все поля

                if (param.getTp() == TypeWorkFlowItem.EDIT)

                    CustomSub.addProperty(CustomParams.this, layHolder, param);
                else if (param.getTp() == TypeWorkFlowItem.LIST) {


                    // A local list that shadows the reflection field; spinButtonClick later loads
                    // the field from the same catalogs.
                    List<String> reflection = utilSearchElements.searchArrayString(param.getCtlg());

                    utilSearchElements.search(param.getCtlg());
                    CustomSub.addButtonProperty(CustomParams.this, layHolder, (ArrayList<String>) reflection, 0, param);

                }


            }
            // itemsAll is replaced with what the search collected, and onActivityResult hands this
            // list to AppendEditText.
            itemsAll = utilSearchElements.getCatalogsOfElements();
        } else {
            // Each parameter gets at most one view: TYPE_DOC a list button over reflection
            // starting at index 0, DOC_NUM a holder whose content depends on the chosen item, none
            // for CODE_VZR and DEP_NUM, and a plain property for the rest.
            utilSearchElements = new UtilSearchElements(itemsAll);

            for (Param param : params) {
                CustomLog.d("ekv", "Param.name()=" + param.getName() + " , Param.value()=" + param.getCaption());
                if (param.getName().equals("TYPE_DOC")) {
                    CustomSub.addButtonProperty(CustomParams.this, layHolder, reflection, 0, param);
                } else if (param.getName().equals("DOC_NUM")) {
                    docNumParam = param;
                    layAccountHolder = CustomSub.addCustomHolder(CustomParams.this, layHolder, param);
                    // The first item is preselected; when items is null or empty the exception
                    // from get(0) is swallowed and no account property is added. Example: items
                    // [A, B] writes A's type into TYPE_DOC and fills the holder for A.
                    Item item = null;
                    try {
                        item = items.get(0);
                    } catch (Exception e) {
                    }
                    if (item != null) {
                        Param param_typeDoc = findParamByName("TYPE_DOC");
                        if (param_typeDoc != null) {
                            param_typeDoc.setValue(item.getType());
                        }
                        CustomSub.addAccountProperty(CustomParams.this, layAccountHolder, item, docNumParam);
                        Param param_DEP_NUM = findParamByName("DEP_NUM");
                        if (param_DEP_NUM != null) {
                            param_DEP_NUM.setValue(depNumSaved);
                        }
                    }
                } else if (!param.getName().equals("CODE_VZR") && !param.getName().equals("DEP_NUM")) {
                    //Параметр.имя не является Код_взр и Отдепартамент
                    CustomSub.addProperty(CustomParams.this, layHolder, param);
                }
            }
        }


    }


    /**
     * Only views with id spin open the list. In scanner mode the clicked button is kept in spin
     * and reflection is replaced by the catalog strings of the parameter that searchParamName
     * finds from the label beside the button; otherwise the list built in fillForm is shown.
     */
    public void spinButtonClick(View v) {
        if (v.getId() == R.id.spin) {
            if (scaner_type) {
                spin = (Button) v;


                TextView lbl = (TextView) ((View) v.getParent()).findViewById(R.id.lblPropName);

                String keyParam = lbl.getText().toString();
                String nameParam = utilSearchElements.searchParamName(params, keyParam);

                reflection = (ArrayList<String>) utilSearchElements.searchCatalogsOfElements(nameParam);
            }
            dialogSpisok = new DialogSpisok(CustomParams.this, reflection);
            dialogSpisok.show();
        }
    }

    /**
     * Применяет элемент, выбранный в списке.
     *
     * @param index индекс выбранного элемента
     */
    public void updateOperation(int index) {
        // Outside scanner mode the button is looked up by id, which returns the first view with id
        // spin.
        if (!scaner_type)
            spin = (Button) findViewById(R.id.spin);
        Item item = null;
        // A null list or an index outside it raises inside the try and leaves item null, so only
        // the dialog is dismissed.
        try {
            if (scaner_type) {
                item = (Item) utilSearchElements.getListItems().get(index);
            } else {
                item = items.get(index);
            }
        } catch (Exception e) {
        }

        if (item != null) {
            Param paramTypeDoc;
            if (scaner_type) {
                paramTypeDoc = utilSearchElements.getSelectParam();

            } else {
                paramTypeDoc = findParamByName("TYPE_DOC");
            }
            if (paramTypeDoc != null) {
                paramTypeDoc.setValue(item.getType());
                // In scanner mode the type just written is replaced by the item's code, so the
                // selected parameter ends with the code, while TYPE_DOC ends with the type.
                if (scaner_type) {
                    paramTypeDoc.setValue(item.getCode());
                }
            }
            // reflection must hold an entry at index, as it did when the dialog was built from it.
            spin.setText(reflection.get(index).toString());

            CustomSub.addAccountProperty(CustomParams.this, layAccountHolder, item, docNumParam);
            Param param_DEP_NUM = findParamByName("DEP_NUM");
            if (param_DEP_NUM != null) {
                param_DEP_NUM.setValue(depNumSaved);
            }
        }
        // Any exception from dismiss, including a NullPointerException when no dialog was created,
        // is ignored.
        try {
            dialogSpisok.dismiss();
        } catch (Exception e) {
        }
    }

    private Item findItemByName(String type) {
        if (items != null)
            for (Item item : items)
                if (item.getType().equals(type))
                    return item;
        return null;
    }

    private Param findParamByName(String name) {
        if (params != null)
            for (Param param : params)
                if (param.getName().equals(name))
                    return param;
        return null;
    }

    private Runnable onSubmit = new Runnable() {
        public void run() {
            validateParams();
        }
    };
    private Runnable onScanerWindow = new Runnable() {
        public void run() {
            // ScanerActivity, or the class getExtendedClass returns for it, is started with
            // request code 1, and its result lands in onActivityResult.
            Intent i = new Intent(MasterForm.context, BaseAppUtils.getExtendedClass(ScanerActivity.class));
            startActivityForResult(i, 1);
        }
    };


    private void validateParams() {
        List<Param> validateValue;
        // In scanner mode only the current screen's block is checked; otherwise every parameter
        // is.
        if (scaner_type) {
            validateValue = ControlScreenData.getBlockScreenData(scannerManager.getNumberOfScreen(), params);
        } else {
            validateValue = params;
        }


        if (validateValue != null) {
            boolean valid = true;
            for (Param param : validateValue) {
                String value = param.getValue();
                // A parameter with no stored value falls back to the text of its edit field, when
                // it has one.
                if (value == null && param.getEdt() != null) {
                    value = param.getEdt().getText().toString();
                }
                // An optional field is checked only when non-empty: optional with "" passes,
                // optional with "7" is checked; a parameter that is neither mandatory nor optional
                // is never checked.
                boolean requiredParam = param.isMandatory() || (param.isOptional() && (value != null && !value.equals("")));

                if (requiredParam) {

                    if (value != null)
                        if (param.getMask() != null) {
                            // matches() needs the whole value to fit the mask, so a mask \d{4}
                            // accepts 1234 and rejects 12345; without a mask any non-empty value
                            // passes.
                            if (!Pattern.compile(param.getMask()).matcher(value).matches()) {
                                valid = false;
                            }
                        } else {
                            if (value.length() == 0)
                                valid = false;
                        }
                    else {
                        valid = false;
                    }
                }

                // Stops at the first invalid parameter and focuses its edit field, so one error is
                // shown per press.
                if (!valid) {
                    if (param.getEdt() != null) {
                        param.getEdt().requestFocus();
                        param.getEdt().requestFocusFromTouch();
                    }
                    InternetReader.showBasicError(CustomParams.this, getString(R.string.incorrect_field));
                    break;
                }
            }

            if (valid) {

                // A valid FIRST screen only advances to the SECOND and redraws; nothing is sent
                // until the second screen validates.
                if (scaner_type && scannerManager.getNumberOfScreen() == ScreenCode.FIRST) {
                    scannerManager.setSecondScreen();
                    fillForm();
                } else {
                    if (!scaner_type) {

                        Param param_DEP_NUM = findParamByName("DEP_NUM");
                        if (param_DEP_NUM != null) {
                            param_DEP_NUM.setValue(depNumSaved);
                        }
                    }

                    pd.setMessage(getString(R.string.set_params));
                    SharedPreferences settings = getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE);
                    // The full params list is sent, not just the current screen's block. TransNum
                    // goes in the operDay position and OperDay in transNum;
                    // executeNewSetStepParamsRequest keeps that order when building
                    // SetStepParamsRequest, so TransNum is its second argument and OperDay its
                    // third, as in ActivateReader.
                    executeNewSetStepParamsRequest((ArrayList<Parameter>) paramToParameterConverter.convert(params), settings.getInt("TransNum", 0),
                            settings.getInt("OperDay", 0));
                }
            }

        }
    }

    void executeOldGetStepParamsRequest() {
        new GetStepParamsHandler(this, pd, Login.getMsgNum(), Login.OpLogin, ImeiHolder.getImei(), Login.Session, Config.paymentWorkFlow, "Payment", 0);
    }

    void executeNewGetStepParamsRequest() {
        if (pd != null) {
            // The empty message replaces the loading text set in onCreate before the dialog is
            // shown.
            pd.setMessage("");
            pd.show();
        }
        List<Catalog> catalogs = Config.workFlowManager.getPaymentCatalogs();
        ArrayList<com.renmelio.acquiring.network.request.objects.Catalog> catalogList = new ArrayList<>();
        if (catalogs != null && catalogs.size() > 0) {
            for (Catalog tmp : catalogs) {
                com.renmelio.acquiring.network.request.objects.Catalog catalog = new com.renmelio.acquiring.network.request.objects.Catalog();
                // Each workflow catalog is requested by name with version "0" and package size
                // 100; a null or empty catalog list sends an empty list.
                catalog.setName(tmp.getNm()).setVersion("0").setPackageSize(100);
                catalogList.add(catalog);
            }
        }
        GetStepParamsRequest request = new GetStepParamsRequest(Login.Session, WorkFlowType.PAYMENT, Config.paymentWorkFlow, catalogList);
        try {
            executePostRequest(request, GetStepParamsResponse.class, new GetStepParamsResponseHandler(this, pd), null);
        } catch (SerializationException e) {
            e.printStackTrace();
        }

    }

    void executeOldSetStepParamsRequest(List<Param> params, String operDay, String transNum) {
        new SetStepParamsHandler(this, pd, Login.getMsgNum(), Login.OpLogin, ImeiHolder.getImei(), Login.Session, Config.paymentWorkFlow, "Payment", operDay,
                transNum, params, false);
    }

    void executeNewSetStepParamsRequest(ArrayList<Parameter> params, int operDay, int transNum) {
        // utilSearchElements is created in fillForm, so this needs fillForm to have run; the
        // amount found in params goes to the response handler.
        String amount = utilSearchElements.getAmountFromParams(params);

        SetStepParamsRequest request = new SetStepParamsRequest(Login.Session, operDay, transNum, WorkFlowType.PAYMENT, Config.paymentWorkFlow, params);
        try {
            executePostRequest(request, SetStepParamsResponse.class, new SetStepParamsResponseHandler(this, pd, false, amount), null);
        } catch (SerializationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getNamePathError() {
        return null;
    }

}
