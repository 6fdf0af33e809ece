/*
 * Shows the outcome of a card or cash transaction and can print a fiscal check for it. onCreate
 * reads a serialized map of transaction fields, a type code and an amount from the launching
 * intent. For type 5 it fills a native cash layout; otherwise it renders an HTML receipt into a
 * WebView, built by getTransactionCheckHtml and its section builders. Printing runs in AsyncTask
 * subclasses that drive the driver from Printer.getPrinter(), and the PrinterCallBack methods
 * either report fiscal data and confirm, or offer a retry or a Z report. The exits shown run
 * doPost, which sets a result code and finishes; the static map and type keep their last values
 * between screens.
 */
package com.renmelio.acquiring.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.transaction.TransactionInformation;
import com.renmelio.gui.BasicDialog;
import com.renmelio.gui.BasicDialogTwoButton;
import com.renmelio.gui.CustomBasicDialog;
import com.renmelio.interfaces.Printer;
import com.renmelio.interfaces.printer.ReportZprint;
import com.renmelio.interfaces.spire.SpireControllerPrototype;
import com.renmelio.interfaces.util.TransformerCardTransType;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.Util;

import java.util.HashMap;
import java.util.Map;

//Класс экрана вывода результатов
public class Result extends MasterForm implements Printer.PrinterCallBack {

    ////Параметры для зранения полученных данных
    protected static final String PARAMETER_MAP = Result.class.getName() + ".map";
    /**
     * Transaction fields from the launching intent, keyed by names such as "operation", "summ",
     * "cardNumber" and "ResultCode". Being static, it keeps the previous screen's map when a later
     * intent carries no extras.
     */
    protected static HashMap<String, String> map;
    /**
     * Transaction type from the intent: 5 selects the cash layout and cash-style printing, and 0
     * with a Spire controller triggers standby. Static and starting at -1, so an earlier value
     * survives when extras are missing.
     */
    public static int type = -1;


    /**
     * Taken from map "AuthCode" in getTransactionCheckHtml and returned as "transId" by doPost; it
     * stays null when map is null.
     */
    protected String authCode;
    public static final String EMPTY_STRING = "";

    protected String visaActCard = EMPTY_STRING;
    /**
     * Amount as a decimal string such as "150.05". It is set from the intent first, then
     * overwritten by map "summ" when a map exists, and every print path parses it.
     */
    public String summa = EMPTY_STRING;

    //Элементы дизайна
    protected WebView lblResult;
    /**
     * btnPrint is bound to the view with id btnCheck.
     */
    protected Button btnReturn, btnPrint;

    //Параметры для вывода чека на печать
    private Printer printer = null;

    private String printerName, printerMac;
    protected SharedPreferences settings;
    protected static SharedPreferences settingsY;
    protected SharedPreferences settingsPrint;
    /**
     * Name of the preferences file whose MenuSettings.prefsPrinterName entry decides whether
     * printing is offered at all.
     */
    private String PREFS = "PREFS";
    /**
     * Check number read from the printer by PrintGetNumber; it is shown only on the cash layout.
     */
    private int checkNumber = 0;
    /**
     * Confirmation dialog behind the print button; its run action is replaced on every click and
     * again by printButton.
     */
    CustomBasicDialog dialog;
    /**
     * True when the intent carried summAmmount without summRub, which marks a refund. It selects
     * PrintReturn over PrintPayment and lets printing stay available during a cancellation.
     */
    private boolean returnCheck = false;


    private TextView textSum, textTransaction, textNumber, textNumberLabel, textStatus;

    /**
     * Ends the screen. When vitrinaPay is set it is cleared and result code 101 is returned with
     * no data; otherwise 103 is returned with the auth code as "transId". The return button, the
     * check-number failure dialog, the success dialog and the cancel dialog all end here.
     */
    public Runnable doPost = new Runnable() {
        @Override
        public void run() {

            if (vitrinaPay) {
                vitrinaPay = false;
                Intent returnIntent = new Intent();
                setResult(101, returnIntent);
                finish();
            } else {

                Intent returnIntent = new Intent();
                returnIntent.putExtra("transId", authCode);
                setResult(103, returnIntent);
                finish();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing extra leaves map null, which makes getTransactionCheckHtml return null and
            // disables the operation checks below.
            map = (HashMap<String, String>) bundle.getSerializable(PARAMETER_MAP);
            // getInt gives 0 for an absent key, so a bundle without this key sets type to 0, not
            // -1.
            type = bundle.getInt("com.renmelio.acquiring.activity.Reader.type");
            if (bundle.getString("com.renmelio.acquiring.activity.Mannual.summRub") != null && bundle.getString("com.renmelio.acquiring.activity.Mannual.summCop") != null) {
                // A sale amount is joined from rubles and kopecks, for example "150" and "05" give
                // "150.05".
                summa = bundle.getString("com.renmelio.acquiring.activity.Mannual.summRub") + "." + bundle.getString("com.renmelio.acquiring.activity.Mannual.summCop");
            }
            // A refund amount arrives whole in summAmmount, for example "150.05", and this case
            // also sets returnCheck.
            if (bundle.getString("com.renmelio.acquiring.activity.Mannual.summRub") == null && bundle.getString("com.renmelio.acquiring.activity.Mannual.summAmmount") != null) {
                summa = bundle.getString("com.renmelio.acquiring.activity.Mannual.summAmmount");
                returnCheck = true;
            }

        }

        if (type == 5) {
            setContentLayout(R.layout.result_cash);
        } else {
            setContentLayout(R.layout.result);
        }
        AcquiringApplication.changeLocale();

        CustomLog.e("PRINTER", "" + type);

        lblCaption.setText(getString(R.string.result_caption));
        Config.managerVitrina.saveStatusTransactionSuccess(this);

        lblResult = (WebView) findViewById(R.id.lblResult);
        btnReturn = (Button) findViewById(R.id.btnReturn);
        btnPrint = (Button) findViewById(R.id.btnCheck);
        btnReturn.setText(getString(R.string.CONTINUE));
        boolean cancellation = false;

        settingsPrint = getSharedPreferences(PREFS, MODE_PRIVATE);

        // Operation "3" counts as a cancellation; the null check means a map without "operation"
        // is not treated as one here.
        if (map != null && map.get("operation") != null && map.get("operation").equals(Integer.toString(3))) {
            cancellation = true;
        }

        // The print button is hidden with no saved printer, with funcPrinter other than 1, or for
        // a cancellation that is not a refund. Otherwise operation "6" hides it too, and in every
        // remaining case the return button is relabelled as the no-check choice.
        if (settingsPrint.getString(MenuSettings.prefsPrinterName, "").equals("") || (cancellation && !returnCheck) || Config.processes.funcPrinter != 1) {
            btnPrint.setVisibility(View.GONE);
        } else {
            if (map != null && Integer.toString(6).equals(map.get("operation"))){
                btnPrint.setVisibility(View.GONE);
            } else {
                btnReturn.setText(getString(R.string.btn_no_ckeck));
            }

        }
        // Tells the reader controller to hide its dialog now that the result is on screen.
        if (Config.controller != null && Config.controller.controllerPrototype != null){
            Config.controller.controllerPrototype.dialogView(false);
        }

        // Standby is entered only after a non-cancelled type 0 transaction and only for a Spire
        // controller; other controllers are left alone.
        if (type == 0 && !cancellation && Config.controller != null && Config.controller.controllerPrototype != null && Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
            ((SpireControllerPrototype) Config.controller.controllerPrototype).enterStandbyMode();
        }

        // The Printer object is always created so that onDestroy and the print tasks can reach it,
        // but init runs only when a printer name is saved.
        printer = new Printer();

        if (!settingsPrint.getString(MenuSettings.prefsPrinterName, "").equals("")) {
            printer.init(this);
        }

        dialog = new CustomBasicDialog(context);

        // Pre-fetching the check number needs a saved printer, funcPrinter other than 1, no
        // cancellation unless it is a refund, and a non-null driver.
        if (!settingsPrint.getString(MenuSettings.prefsPrinterName, "").equals("") && Config.processes.funcPrinter != 1 && (!cancellation || returnCheck )
                && printer.getPrinter() != null) {
            new PrintGetNumber().execute();
        }


        // Besides returning the HTML, this call sets summa and authCode from the map.
        String erorPage = getTransactionCheckHtml(map);
        if (type == 5) {
            settingsY = getSharedPreferences("PREFS", MODE_PRIVATE);
            textSum = (TextView) findViewById(R.id.textSumma);
            textTransaction = (TextView) findViewById(R.id.textTransaction);
            textNumber = (TextView) findViewById(R.id.textNumber);
            textNumberLabel = (TextView) findViewById(R.id.textNumberLabel);
            textStatus = (TextView) findViewById(R.id.textStatus);

            // With no configured printer there is no check number to show, so its label and value
            // are hidden.
            if (settingsPrint.getString(MenuSettings.prefsPrinterName, "").equals("")) {
                textNumber.setVisibility(View.GONE);
                textNumberLabel.setVisibility(View.GONE);
            }
            textSum.setText(summa + " " + Config.currency.getName());
            if (returnCheck) {
                textTransaction.setText(context.getString(R.string.return_caption_result));
            } else {
                textTransaction.setText(context.getString(R.string.payment_caption_rezult));
            }
            textStatus.setText(context.getString(R.string.successfully));
        } else {
            lblResult.loadDataWithBaseURL(null, erorPage, "text/html", "ru_RU", null);
        }

        // The return button runs doPost through OnClick.
        new OnClick(btnReturn, doPost, false);
        // Each click shows the confirmation dialog and installs its action; on confirmation the
        // sale or refund print task starts according to returnCheck.
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();

                final Runnable accept = new Runnable() {
                    @Override
                    public void run() {
                        if (!returnCheck) {
                            new PrintPayment().execute();
                        } else {
                            new PrintReturn().execute();
                        }
                    }
                };
                dialog.setRun(accept);

            }

        });

        // Cleared once the screen is built; everything this screen shows comes from the intent
        // extras.
        TransactionInformation.clear();
    }


    /**
     * Shows the confirmation dialog with an empty action. PrintPayment calls it before printing,
     * so the dialog stays up during the print and a second confirmation starts nothing;
     * PrintPayment.onPostExecute dismisses it.
     */
    public void printButton() {
        dialog.show();
        final Runnable accept = new Runnable() {
            @Override
            public void run() {
            }
        };
        dialog.setRun(accept);
    }

    /**
     * complitedOk calls this with 1 after a successful print, handing Printer both the amount in
     * minor units and the original string.
     */
    public void sendFiscal(int i) {
        // Converts to minor units, rounded to the nearest, for example "150.05" gives 15005. An
        // empty or non-numeric summa throws NumberFormatException.
        int summ = Math.round(Float.valueOf(summa) * 100);
        printer.sendInfoToServer(printer, pd, this, summ, summa, i, "Fiscal", null);
    }

    /**
     * Turns the device on off the UI thread, then on the UI thread sets the user password and
     * mode, opens a check and reads its number. On the cash layout a number below 1 is treated as
     * a connection error, with a dialog offering to rerun this task or to leave through doPost.
     */
    class PrintGetNumber extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage(getString(R.string.printer_init));
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The device is enabled only when it is off, so rerunning the task does not enable it
            // twice.
            if (!printer.getPrinter().get_DeviceEnabled()) {
                printer.getPrinter().put_DeviceEnabled(true);
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // These driver calls run on the UI thread in onPostExecute, unlike PrintPayment and
            // PrintReturn, which make theirs in doInBackground.
            printer.getPrinter().put_UserPassword("30");
            printer.getPrinter().put_Mode(1);
            printer.getPrinter().SetMode();
            printer.getPrinter().OpenCheck();
            checkNumber = printer.getPrinter().get_CheckNumber();
            if (type == 5) {
                textNumber.setText(checkNumber + "");
                // Checked only on the cash layout; on the HTML layout the number is read but never
                // shown.
                if (checkNumber < 1) {
                    final BasicDialogTwoButton dg = new BasicDialogTwoButton(context);
                    dg.setMessage(context.getString(R.string.error_connecting));

                    final Runnable accept = new Runnable() {
                        @Override
                        public void run() {
                            new PrintGetNumber().execute();
                        }
                    };

                    final Runnable cancel = new Runnable() {
                        @Override
                        public void run() {
                            doPost.run();
                        }
                    };

                    dg.setButtonText(getString(R.string._repeat));
                    dg.setCancelButtonText(getString(R.string.btn_no_ckeck));
                    dg.setCancelButton(cancel);
                    dg.setButton(accept);



                    dg.show();
                }
            }

            // The progress dialog is dismissed whether or not the retry dialog was opened.
            pd.dismiss();
        }
    }

//    Класс для асинхронной печати чека


    class PrintReturn extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress is shown only when the device still has to be enabled.
            if (!printer.getPrinter().get_DeviceEnabled()) {
                pd.setMessage(getString(R.string.printer_init));
                pd.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (!printer.getPrinter().get_DeviceEnabled()) {
                printer.getPrinter().put_DeviceEnabled(true);
            }

            printer.getPrinter().put_UserPassword("30");
            printer.getPrinter().put_Mode(1);
            printer.getPrinter().SetMode();

            // The check sum is enabled only for type 5; likewise the close type below is 0 for
            // type 5 and 3 for every other type.
            if (type != 5) {
                printer.getPrinter().put_EnableCheckSumm(false);
            } else {
                printer.getPrinter().put_EnableCheckSumm(true);
            }

            printer.getPrinter().put_Name("Услуга");
            // Double.valueOf throws NumberFormatException for an empty or non-numeric summa, which
            // ends the task on the background thread.
            printer.getPrinter().put_Price(Double.valueOf(summa));
            printer.getPrinter().put_Quantity(1.0);
            printer.getPrinter().Return();
            printer.getPrinter().put_Summ(Double.valueOf(summa));

            if (type == 5) {
                printer.getPrinter().put_TypeClose(0);
            } else {
                printer.getPrinter().put_TypeClose(3);
            }
            printer.getPrinter().CloseCheck();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The cast truncates toward zero instead of rounding as sendFiscal does; "150.05"
            // still gives 15005. The result goes to getErrorChek with this activity and the
            // progress dialog.
            int summ = (int) (Float.valueOf(summa) * 100);
            printer.getErrorChek(Result.this, Result.this, pd, true, summ);
            // Only the progress dialog is dismissed here; PrintPayment dismisses the confirmation
            // dialog instead.
            pd.dismiss();
        }
    }

    /**
     * Like PrintReturn and unlike PrintGetNumber, this one runs the whole device sequence in the
     * background thread. The order is open, register the line, set the sum and close type, take payment, then
     * close the check.
     */
    class PrintPayment extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // printButton re-shows the confirmation dialog with an empty action while the print
            // runs.
            printButton();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (!printer.getPrinter().get_DeviceEnabled()) {
                printer.getPrinter().put_DeviceEnabled(true);
            }

            printer.getPrinter().put_UserPassword("30");
            printer.getPrinter().put_Mode(1);
            printer.getPrinter().SetMode();

            if (type != 5) {
                printer.getPrinter().put_EnableCheckSumm(false);
            } else {
                printer.getPrinter().put_EnableCheckSumm(true);
            }
            // A check is opened before Registration, the step PrintReturn does without.
            printer.getPrinter().OpenCheck();

            printer.getPrinter().put_Name("Услуга");
            printer.getPrinter().put_Price(Double.valueOf(summa));
            printer.getPrinter().put_Quantity(1.0);
            printer.getPrinter().Registration();

            printer.getPrinter().put_Summ(Double.valueOf(summa));

            if (type == 5) {
                printer.getPrinter().put_TypeClose(0);
            } else {
                printer.getPrinter().put_TypeClose(3);
            }
            // Payment uses the sum and close type set just above, so those calls must come first;
            // CloseCheck follows it.
            printer.getPrinter().Payment();
            printer.getPrinter().CloseCheck();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Same truncating conversion to minor units as in PrintReturn.
            int summ = (int) (Float.valueOf(summa) * 100);
            printer.getErrorChek(Result.this, Result.this, pd, true, summ);

            // Closes the confirmation dialog that printButton re-showed in onPreExecute.
            dialog.dismiss();
        }
    }


    /**
     * Releases the printer driver when the screen is destroyed; the null checks cover a Printer
     * without a driver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (printer != null && printer.getPrinter() != null) {
            printer.getPrinter().destroy();
        }
    }

    /**
     * Receipt order: a failure banner (failures only), the merchant block, the card, the amount,
     * the place, the date and time, owner and signature between rules, then a table of merchant,
     * terminal, operation, number, status, codes and application data, then the acquirer, an
     * optional logo, a phone and a powered-by line. Map values are inserted into the markup as
     * they are; a null map yields null.
     */
    public String getTransactionCheckHtml(Map<String, String> map) {
        if (map != null) {
            // settings is assigned here and read by addTerminalInfo and the merchant section
            // builders, so they only work after this line.
            settings = getSharedPreferences(Login.PREFS, MODE_PRIVATE);

            String cardNumber = map.get("cardNumber");
            String operation = map.get("operation");
            String owner = map.get("owner");
            String summ = map.get("summ");
            String signature = map.get("signature");
            String phone = map.get("phone");
            String email = map.get("email");
            // The value under "TransGeoLocation" is what appears under the place label.
            String TxnTime = map.get("TransGeoLocation");
            String TransServerTime = map.get("TransServerTime");
            String ResultCode = map.get("ResultCode");
            String HostResultCode = map.get("HostResultCode");
            String AppId = map.get("AppId");
            String AppLabel = map.get("AppLabel");
            String MerchantPhone = map.get("MerchantPhone");
            String MerchantWeb = map.get("MerchantWeb");
            // The merchant ID comes from saved preferences, not from the map.
            String MerchantId = settings.getString("MerchantID", null);
            String TerminalName = map.get("TerminalName");
            String TerminalID = map.get("TerminalID");
            String TerminalCode = map.get("TerminalCode");
            // Only the exact string "true" means offline; null or any other text means online.
            boolean OfflineOperation = "true".equals(map.get("OfflineOperation"));
            String RRN = map.get("RRN");

            int OperDay = settings.getInt("OperDay", 0);
            int TransNum;
            // The map must contain "operation". For "3" the number comes from "ReversalTransNum",
            // which must parse as an int or NumberFormatException is thrown.
            if (operation.equals("3")) {
                TransNum = Integer.parseInt(map.get("ReversalTransNum"));
            } else {
                // The saved counter is read one lower, for example a stored TransNum of 42 shows
                // 41; a missing key gives 0.
                TransNum = settings.getInt("TransNum", 1) - 1;
            }

            // Overwrites the amount taken from the intent, so later printing and the cash layout
            // use map "summ".
            summa = map.get("summ");
            authCode = map.get("AuthCode");


            String cutCardNumber = getCutCardNumber(cardNumber);

            String rez = "";

            // The returned tag already includes its double quotes, so it is appended straight
            // after src=.
            String imageViewTag = getCardType(map.get("TypeCard"), cardNumber);
            String typeOper = getOperationType(operation);


            StringBuilder check = new StringBuilder();
            //введение разметки
            check.append("<?xml version='1.0' encoding='UTF-8' ?>");

            // This div is closed inside getMerchantInfo, which emits "</div>" right after the
            // merchant name.
            check.append("<div style=\"background: #ffffff\">");


            String v = getMerchantInfo();


            // Non-null only for a failure, so the red banner can only head the receipt of a failed
            // transaction.
            String resSection = buildTransactionStatusSection(ResultCode);
            if (resSection != null) {
                check.append(resSection);
            }

            check.append(v);

            // The card heading and its extra div appear only when both a logo and a card number
            // are available.
            if (imageViewTag != null && cutCardNumber != null) {
                check.append("<div style=\"background: #ffffff\">");

                check.append("<p style=\"text-align: center; color:gray\"><hr></p>");
                check.append("<p style=\"text-align: left; color:gray; margin-bottom: 0.2em\">" + getString(R.string.check_card_lbl) + "</p>");
            }
            if (imageViewTag != null) {
                check.append("<p style=\"margin-top: 0.2em\"><pre><img width='45' src=" + imageViewTag + "/>" +
                        "<span style=\"position:relative; bottom:9px; text-align: left; color:black\">  "
                        + cutCardNumber + "</pre></span></p>");
            } else if (cutCardNumber != null) {
                check.append("<p style=\"margin-top: 0.2em\"><pre>" +
                        "<span style=\"position:relative; bottom:9px; text-align: left; color:black\">  "
                        + cutCardNumber + "</pre></span></p>");
            }

            // addSummBlock appends to the same builder and returns it, so the reassignment keeps
            // the same object.
            check = addSummBlock(check, summ);

            if (TxnTime != null && !"".equals(TxnTime)) {
                check.append("<p style=\"text-align: left; color:gray; margin-bottom: 0.5em\">" + getString(R.string.check_place_lbl) + "</p>");
                check.append("<p style=\"text-align: left; color:black; margin-top: 0.5em\">" + TxnTime + "</p>");
            }

            check.append("<p style=\"text-align: left; color:gray; margin-bottom: 0.5em\">" + getString(R.string.check_date_time_lbl) + "</p>");
            check.append("<p style=\"text-align: left; color:black; margin-top: 0.5em\">" + TransServerTime);


            // Same condition as the closing rule further down, so the horizontal rules always come
            // in pairs around the owner and signature.
            if (owner != null || (signature != null && !operation.equals("3"))) {
                check.append("<p style=\"text-align: center; color:gray\"><hr></p>");
            }

            if (owner != null && owner.length() > 0) {
                check.append(addOwnerBlock(owner));
            }
            //добавим изображение подписи клиента
            if (signature != null && !operation.equals("3")) {

                // The signature is base64 PNG data shown as a data URI, and it is left out for
                // cancellations (operation "3").
                check.append("<p align=center><img width='200' src='data:image/png;base64," + signature + "' /></p>");

            }

            // With Config.showSign on, a sale ("1") gets the customer signature label and a refund
            // ("2") the cashier label; other operations get none.
            if (Config.showSign){
                if (operation != null && operation.equals("1")) {
                    check.append("<p style=\"text-align: center; color:gray\">" + getString(R.string.check_sign_lbl) + "</p>");
                } else if (operation != null && operation.equals("2")) {
                    check.append("<p style=\"text-align: center; color:gray\">" + getString(R.string.check_sign_cashier_lbl) + "</p>");
                }
            }


            if (owner != null || (signature != null && !operation.equals("3"))) {
                check.append("<p style=\"text-align: center; color:gray\"><hr></p>");
            }


            //добавим данные из настроек терминала
            check.append("<p style=\"text-align: left; color:black\">" + getString(R.string.check_info_lbl) + "</p>");
            check.append("</p><table width=\"100%\" border=\"0\">");
            check.append(appendMerchantId(MerchantId));

            // Online receipts show the terminal name or number and the day/number row; offline
            // receipts show TerminalCode instead.
            if (!OfflineOperation) {
                check.append(addTerminalInfo(TerminalName, TerminalID));
            }

            if (OfflineOperation) {
                check.append("<tr><td align=\"left\" style=\"color:gray\">" + getString(R.string.check_trm_code_lbl) + "</td><td align=\"left\" valign=\"bottom\" style=\"color:black\">"
                        + TerminalCode + "</td></tr>");
            }

            check.append("<tr><td align=\"left\" style=\"color:gray\">" + getString(R.string.check_oper_lbl) + "</td><td align=\"left\" valign=\"bottom\" style=\"color:black\">" + typeOper + "</td></tr>");


            if (!OfflineOperation) {
                // For example OperDay 12 and TransNum 41 give "12/41".
                check.append("<tr><td align=\"left\" style=\"color:gray\">" + getString(R.string.check_oper_number_lbl) + "</td><td align=\"left\" valign=\"bottom\" style=\"color:black\">" +
                        OperDay + "/" + TransNum + "</td></tr>");
            }

            String status;
            // Uses the same failure test as buildTransactionStatusSection, so the banner and the
            // status row always agree.
            if (ResultCode == null || ResultCode.equalsIgnoreCase("11")) {
                status = getString(R.string.error_code_);
            } else {
                // Drops the first seven characters of the cheque_status string and shows the rest.
                status = (getString(R.string.cheque_status)).substring(7);
            }
            check.append("<tr><td align=\"left\" style=\"color:gray\">" + getString(R.string.check_status_lbl) + "</td><td align=\"left\" valign=\"bottom\" style=\"color:black\">" + status + "</td></tr>");

            if (authCode != null && !"".equals(authCode)) {
                check.append("<tr><td align=\"left\" style=\"color:gray\">" + getString(R.string.check_auth_code_lbl) + "</td><td align=\"left\" valign=\"bottom\" style=\"color:black\">" + authCode + "</td></tr>");
            }
            // The response code row is always added, unlike the auth code and application rows,
            // which need non-empty values.
            check.append("<tr><td align=\"left\" style=\"color:gray\">" + getString(R.string.check_response_code_lbl) + "</td><td align=\"left\" valign=\"bottom\" style=\"color:black\">" + HostResultCode + "</td></tr>");
            if (AppLabel != null && !"".equals(AppLabel)) {
                check.append("<tr><td align=\"left\" style=\"color:gray\">" + getString(R.string.check_applabel_lbl) + "</td><td align=\"left\" valign=\"bottom\" style=\"color:black\">" + AppLabel + "</td></tr>");
            }
            if (AppId != null && !"".equals(AppId)) {
                check.append("<tr><td align=\"left\" style=\"color:gray\">" + getString(R.string.check_appid_lbl) + "</td><td align=\"left\" valign=\"bottom\" style=\"color:black\">" + AppId + "</td></tr>");
            }
            check.append(appendRrn(RRN));
            check.append("</table>");

            check.append("<p style=\"text-align: left\"><span style=\"color:gray\">" + getString(R.string.check_equier_name_lbl) + " </span><span style=\"color:black\">" + getString(R.string.equier) + "</span></p>");

            //если логотип включён в настройках, добавим его изображение
            if (BaseAppUtils.getBoolValue("logo_png")) {
                check.append("<p style=\"text-align: center\"><img width='150' src=\"file:///android_asset/eq_logo.png\"></img></p>");
            }
            String s = getString(R.string.equier_phone);
            // The acquirer phone row is added only when the equier_phone string resource is
            // non-empty.
            if (s != null && s.length() > 0) {
                check.append("<p style=\"text-align: left\"><span style=\"color: gray; margin-top: 2em\">" + getString(R.string.check_phone_lbl) + " </span><span style=\"color:black\">" + getString(R.string.equier_phone) + "</span></p>");
            }


            //append a label powered by
            check.append(appendPoweredByInfo());


            rez = check.toString();
            return rez;
        } else {
            return null;
        }
    }

    /**
     * Masks the number with Util.getCardMask. If masking throws or returns null, the number is
     * returned as given, and null stays null.
     */
    public String getCutCardNumber(String cardNumber) {
        String cutCardNumber = null;
        try {
            cutCardNumber = Util.getCardMask(cardNumber, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cutCardNumber == null) cutCardNumber = cardNumber;
        return cutCardNumber;
    }

    /**
     * A non-null TypeCard decides alone, and an unrecognised name gives null without looking at
     * the number. Only a null TypeCard falls back to detecting the scheme from cardNumber. MAESTRO
     * maps to cirrus.png in both branches, and each result carries its own surrounding quotes.
     */
    public String getCardType(String TypeCard, String cardNumber) {
        String imageViewTag = null;
        if (TypeCard != null) {
            if (TypeCard.equals("MASTERCARD")) {

                imageViewTag = "\"file:///android_asset/mc.png\"";
            } else if (TypeCard.equals("VISA")) {

                imageViewTag = "\"file:///android_asset/visa.png\"";
            } else if (TypeCard.equals("CHUP")) {

                imageViewTag = "\"file:///android_asset/up.png\"";
            } else if (TypeCard.equals("TCARD")) {

                imageViewTag = "\"file:///android_asset/tcard.png\"";
            } else if (TypeCard.equals("AMEX")) {
                imageViewTag = "\"file:///android_asset/amex.png\"";
            } else if (TypeCard.equals("BELCARD")) {
                imageViewTag = "\"file:///android_asset/belcart_logo.png\"";
            } else if (TypeCard.equals("MAESTRO")) {
                imageViewTag = "\"file:///android_asset/cirrus.png\"";
            } else if (TypeCard.equals("MIR")) {
                imageViewTag = "\"file:///android_asset/mir.png\"";
            }
        } else {
            switch (TransformerCardTransType.getTypeCard(cardNumber)) {
                case VISA:
                    imageViewTag = "\"file:///android_asset/visa.png\"";
                    break;
                case MAESTRO:
                    imageViewTag = "\"file:///android_asset/cirrus.png\"";
                    break;
                case MASTER_CARD:
                    imageViewTag = "\"file:///android_asset/mc.png\"";
                    break;
                case CHINA_UNION_PAY:
                    imageViewTag = "\"file:///android_asset/up.png\"";
                    break;
                case TCARD:
                    imageViewTag = "\"file:///android_asset/tcard.png\"";
                    break;
                case AMEX:
                    imageViewTag = "\"file:///android_asset/amex.png\"";
                    break;
                case BELCARD:
                    imageViewTag = "\"file:///android_asset/belcart_logo.png\"";
                    break;
                case MIR:
                    imageViewTag = "\"file:///android_asset/mir.png\"";
                    break;
                default:
                    break;
            }

        }
        return imageViewTag;
    }

    /**
     * Maps operation codes: "1" sale, "3" and "4" cancel, "2" refund, "6" personal-account
     * payment; any other code gives an empty string. operation must be non-null.
     */
    public String getOperationType(String operation) {
        String typeOper = "";
        if (operation.equals("1")) {
            typeOper = getString(R.string.tr_buy);
        } else if (operation.equals("3") || operation.equals("4")) {
            typeOper = getString(R.string.CANCEL);
        } else if (operation.equals("2")) {
            typeOper = getString(R.string.tr_moneyback);
        } else if (operation.equals("6")) {
            typeOper = getString(R.string.tr_buy_personal_account);
        }
        return typeOper;
    }


    /**
     * Returns one paragraph with the client label in gray and the owner name in bold black.
     */
    public String addOwnerBlock(String owner) {
        StringBuilder check = new StringBuilder();
        check.append("<p style=\"text-align: left;\"><font color=\"Gray\">" + getString(R.string.check_client_lbl) + "</font><font color=\"Black\"><b> " + owner + "</b></font></p>");

        return check.toString();
    }


    /**
     * Both branches print the amount with the currency name and open a table. Only when neither
     * Config.commission nor Config.paymentWorkFlow is set is the no-bank-commission line added.
     * Returns the same builder it received.
     */
    public StringBuilder addSummBlock(StringBuilder check, String summ) {
        if (Config.commission == null && Config.paymentWorkFlow == null) {
            //добавляем сумму
            check.append("<p style=\"text-align: left; color:gray; margin-bottom: 0.5em\">" + getString(R.string.check_sum_lbl) + "</p>");
            check.append("<p style=\"text-align: left; font-size: x-large; color:black; margin-top: 0.2em; margin-bottom: 0.2em\">" + summ + " " + Config.currency.getName());

            check.append("<p style=\"text-align: left; color:black\">" + getString(R.string.no_bank_commission) + "</p>");

            check.append("</p><table width=\"100%\" border=\"0\">");
        } else {
            check.append("<p style=\"text-align: left; color:gray; margin-bottom: 0.5em\">" + getString(R.string.check_sum_lbl) + "</p>");
            check.append("<p style=\"text-align: left; font-size: x-large; color:black; margin-top: 0.2em; margin-bottom: 0.2em\">" + summ + " " + Config.currency.getName());
            check.append("</p><table width=\"100%\" border=\"0\">");
        }
        return check;
    }

    /**
     * Priority: a saved "terminalName", then the name from the map, then the map TerminalID, then
     * the saved "TerminalID" (a single space when missing). Reads settings, so
     * getTransactionCheckHtml must assign it first.
     */
    public String addTerminalInfo(String TerminalName, String TerminalID) {

        String s = null;
        if (!settings.getString("terminalName", "").equals("")) {
            TerminalName = settings.getString("terminalName", "");
        }

        if (TerminalName != null && !"".equals(TerminalName)) {
            s = "<tr><td align=\"left\" style=\"color:gray\">" + getString(R.string.check_trm_name_lbl) + "</td><td align=\"left\" valign=\"bottom\" style=\"color:black\">" + TerminalName + "</td></tr>";
        } else if (TerminalID != null && !"".equals(TerminalID)) {
            s = "<tr><td align=\"left\" style=\"color:gray\">" + getString(R.string.check_trm_number_lbl) + "</td><td align=\"left\" valign=\"bottom\" style=\"color:black\">" + TerminalID + "</td></tr>";
        } else {

            s = "<tr><td align=\"left\" style=\"color:gray\">" + getString(R.string.check_trm_number_lbl) + "</td><td align=\"left\" valign=\"bottom\" style=\"color:black\">" + settings.getString("TerminalID", " ") + "</td></tr>";
        }
        return s;
    }

    public String appendMerchantId(String MerchantId) {
        String s = "";
        return s;
    }


    public String appendRrn(String RRN) {
        String s = "";
        return s;
    }

    /**
     * Returns a red error paragraph for a null or "11" result code and null otherwise, so a
     * successful receipt gets no banner.
     */
    public String buildTransactionStatusSection(String resultCode) {
        String s = "<p style=\"text-align: center; color: red;\"><b>" + getString(R.string.error_code_) + " </b></p>";

        if (resultCode == null || resultCode.equalsIgnoreCase("11")) {
            return s;
        }

        return null;
    }

    /**
     * The name paragraph ends the div opened in getTransactionCheckHtml, and the optional sections
     * are wrapped in a new div. The method is final, so subclasses can change the sections but not
     * this framing.
     */
    public final String getMerchantInfo() {
        StringBuilder sb = new StringBuilder(buildMerchantNameSection());
        sb.append("</div><div style=\"background: #ffffff\">");

        sb.append(buildMerchantJNameSection())
                .append(buildMerchantAddressSection())
                .append(buildMerchantPhoneSection())
                .append(buildMerchantWebSection());
        sb.append("</div>");
        return sb.toString();
    }

    /**
     * Each optional merchant section returns an empty string when its preference is missing or
     * empty, so an absent field leaves neither label nor value.
     */
    public String buildMerchantJNameSection() {
        String s = "";
        if (!settings.getString("MerchantJName", "").equals("")) {
            s = "<p style=\"text-align: left; color: gray; margin-bottom: 0.5em\">" + getString(R.string.check_legal_name_lbl) + "</p>" +
                    "<p style=\"text-align: left; color: black; margin-top: 0.5em\"><b>" + settings.getString("MerchantJName", "") + " </b></p>";
        }
        return s;
    }

    /**
     * Unlike the other sections, the name is always emitted, even when MerchantName is missing and
     * the paragraph holds only a space.
     */
    public String buildMerchantNameSection() {
        return "<p style=\"text-align: center;\"><b>" + settings.getString("MerchantName", "") + " </b></p>";
    }

    public String buildMerchantAddressSection() {
        String s = "";
        if (!settings.getString("MerchantAddress", "").equals("")) {
            s = "<p style=\"text-align: left; color: gray; margin-bottom: 0.5em\">" + getString(R.string.check_legal_address_lbl) + "</p>" +
                    "<p style=\"text-align: left; color: black; margin-top: 0.5em\"><b>" + settings.getString("MerchantAddress", "") + " </b></p>";
        }
        return s;
    }

    public String buildMerchantPhoneSection() {
        String s = "";
        if (!settings.getString("MerchantPhone", "").equals("")) {
            s = "<p style=\"text-align: left; color:gray; margin-bottom: 0.5em\">" + getString(R.string.check_merchant_phone) + "</p>" +
                    "<p style=\"text-align: left; color:black; margin-top: 0.5em\"><b>" + settings.getString("MerchantPhone", "") + " </b></p>";
        }

        return s;
    }


    public String buildMerchantWebSection() {
        String s = "";
        if (!settings.getString("MerchantWeb", "").equals("")) {
            s = "<p style=\"text-align: left; color:gray; margin-bottom: 0.5em\">" + getString(R.string.check_merchant_web) + "</p>" +
                    "<p style=\"text-align: left; color:black; margin-top: 0.5em\"><b>" + settings.getString("MerchantWeb", "") + " </b></p>";
        }

        return s;
    }

    /**
     * Closing line with the powered-by string in light gray.
     */
    public String appendPoweredByInfo() {
        String s =
                "<p style=\"text-align: center; color:lightgray; margin-top: 2em\">" + getString(R.string.powered_by) + "</p>";
        return s;
    }


    /**
     * Empty, so the back key does nothing; the user leaves through the buttons and dialogs, which
     * end in doPost.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void complited() {

    }

    @Override
    public String getNamePathError() {
        return null;
    }

    /**
     * After a successful print, reports fiscal data with sendFiscal(1), then shows a success
     * dialog whose button leaves through doPost.
     */
    @Override
    public void complitedOk() {
        sendFiscal(1);

        final BasicDialog dialog = new BasicDialog(context);
        dialog.setMessage(getString(R.string.print_check_success));
        final Runnable accept = new Runnable() {
            @Override
            public void run() {
                doPost.run();
            }
        };
        dialog.setButtonText(getString(R.string.continiue));
        dialog.setButton(accept);
        dialog.show();

    }

    /**
     * error must be non-null. The Z-report case is recognised by comparing the message text with
     * the close_Z_report string, and in that case the dialog runs a Z report instead of retrying.
     * The retry button starts PrintPayment for a sale and PrintReturn for a return.
     */
    @Override
    public void complitedCancel(final String error) {
        final BasicDialogTwoButton dialog = new BasicDialogTwoButton(context);
        dialog.setMessage(error);
        if (error.equals(getString(R.string.close_Z_report))) {
            dialog.setButtonText(getString(R.string.Z_report_button));
        } else {
            dialog.setButtonText(getString(R.string._repeat));
        }
        dialog.setCancelButtonText(getString(R.string.btn_no_ckeck));
        final Runnable accept = new Runnable() {
            @Override
            public void run() {
                if (!error.equals(getString(R.string.close_Z_report))) {
                    if (!returnCheck) {
                        new PrintPayment().execute();
                    } else {
                        new PrintReturn().execute();
                    }
                } else {
                    // The dialog is dismissed here before the Z report starts; the retry branch
                    // does not dismiss it.
                    dialog.dismiss();
                    new ReportZprint(printer, pd, context, Result.this);
                }
            }
        };
        final Runnable cancel = new Runnable() {
            @Override
            public void run() {
                // Leaving without a check takes the same exit as the return button.
                doPost.run();
            }
        };
        dialog.setCancelButton(cancel);
        dialog.setButton(accept);
        dialog.show();

    }

}
