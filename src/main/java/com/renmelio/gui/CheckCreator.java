/*
 * Builds bank-card payment slips and a non-fiscal receipt copy, then prints them through a fiscal
 * printer driver. goodCheck and badCheck fill two parallel lists, with labels in strings and
 * values in dates at the same index, and start an AsyncTask. That task prints a logo, merges each
 * label with its value, picks a text style by row index and prints the rows one by one.
 * printNotFiscalCopyCheck builds a single list instead; PrintPayment enables the printer in the
 * background if needed, then prints the rows and a header from onPostExecute while a progress
 * dialog is shown. The tasks read the outer fields when they run, so those fields are the state
 * shared between the public methods and the tasks.
 */
package com.renmelio.gui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.MenuSettings;
import com.renmelio.interfaces.Printer;
import com.obvonex.drivers.fptr.IFptr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class CheckCreator {

    /**
     * Name of the SharedPreferences file from which printNotFiscalCopyCheck reads the stored
     * printer name and MAC address.
     */
    private String PREFS = "PREFS";
    protected SharedPreferences settingsPrint;

    /**
     * Driver handle set by goodCheck or badCheck and used by RequestTask and RequestTaskBad; the
     * copy receipt goes through myPrinter instead.
     */
    IFptr printer;
    Context context;
    /**
     * Row labels; entry i pairs with entry i of dates, and the print tasks overwrite each entry in
     * place with the final text of that row.
     */
    ArrayList<String> strings;
    /**
     * Row values matched to strings by index; both lists must have the same length, because the
     * tasks call dates.get(i) for every index of strings (25, 29 or 21 entries depending on the
     * slip).
     */
    ArrayList<String> dates;

    /**
     * The twelve rows of the copy receipt, built by printNotFiscalCopyCheck and padded in place by
     * PrintPayment.
     */
    ArrayList<String> stringsForCopy;
    /**
     * Created anew by each printNotFiscalCopyCheck call, shown by PrintPayment while the printer
     * is being enabled, and dismissed after printing.
     */
    public CustomProgressDialog pd;
    Printer myPrinter;

    Activity activity;

    /**
     * Values PrintPayment appends to copy-receipt rows: summ to rows 2 to 4, dateAndTime to row 6,
     * innS to row 7 and pdS to row 8.
     */
    public String summ, dateAndTime, innS, pdS;

    /**
     * Prints an approved-payment slip. The pin flag picks the tail of both lists: with a PIN there
     * are 25 rows ending in the cashier signature line; without one there are 29 rows, with a
     * signature-check notice, a client signature line and a consent text. Printing runs
     * asynchronously, so this returns before the slip is printed.
     */
    public void goodCheck(Context context, IFptr printer, boolean pin,
                          String terminal,
                          String org,
                          String check,
                          String nameOfService, String cardType, String card,
                          String sum, String commission,
                          String dateTime, String rrn, String authCode, String aid,
                          String app, String reserved, String responseCode, String note) {

        this.printer = printer;
        this.context = context;
        // Sounds the printer once on the calling thread, before any row is printed.
        this.printer.Beep();

        dates = new ArrayList<>();
        dates.add("");
        dates.add(terminal);
        dates.add(org);
        dates.add(check);
        dates.add(nameOfService);
        dates.add(cardType);
        dates.add(card);
        // Rows 7 (total) and 8 (commission) carry the currency suffix, so a sum of "150" becomes
        // "150 руб".
        dates.add(sum + " руб");
        dates.add(commission + " руб");
        dates.add(dateTime);
        dates.add(rrn);
        dates.add(authCode);
        dates.add(aid);
        dates.add(app);
        dates.add("");
        dates.add("");
        dates.add(responseCode);
        // Both tails start with an empty value at 17 and the note at 18. The note therefore always
        // lands on row 18, after that row's label, which is empty in both layouts.
        if (pin) {
            dates.add("");
            dates.add(note);
            dates.add("");
            dates.add("");
            dates.add("");
            dates.add("");
            dates.add("");
            dates.add("");
        } else {
            dates.add("");
            dates.add(note);
            dates.add("");
            dates.add("");
            dates.add("");
            dates.add("");
            dates.add("");
            dates.add("");
            dates.add("");
            dates.add("");
            dates.add("");
            dates.add("");
        }

        // Labels in the same order as dates. Index 3, "ЧЕК ", is followed directly by the check
        // number; indices 4 to 6 have empty labels, so the service name, card type and card number
        // print on their own.
        strings = new ArrayList<>();
        strings.add("");
        strings.add("ID ТЕРМИНАЛА:");
        strings.add("ID ОРГАНИЗАЦИИ:");
        strings.add("ЧЕК ");
        strings.add("");
        strings.add("");
        strings.add("");
        strings.add("ИТОГО:");
        strings.add("КОМИССИЯ БАНКА-ЭКВАЙРИНГА-");
        strings.add("ДАТА, ВРЕМЯ:");
        strings.add("RRN:");
        strings.add("КОД АВТ:");
        strings.add("AID:");
        strings.add("APP:");
        strings.add("");
        strings.add("ОПЕРАЦИЯ ВЫПОЛНЕНA");
        strings.add("КОД ОТВЕТА");
        // This signature block must stay the same length as the tail of dates above (8 rows with a
        // PIN, 12 without), so that each index keeps pointing at its matching value.
        if (pin) {
            strings.add("ВВЕДЁН ПИН-КОД");
            strings.add("");
            strings.add("");
            strings.add("Х..............................");
            strings.add("      (подпись кассира)        ");
            strings.add("");
            strings.add("      ЧЕК ТОРГОВОЙ ТОЧКИ       ");
            strings.add("      СОХРАНЯЙТЕ ВАШ ЧЕК       ");
        } else {
            strings.add("**НЕОБХОДИМА ПРОВЕРКА ПОДПИСИ**");
            strings.add("");
            strings.add("");
            strings.add("Х..............................");
            strings.add("      (подпись клиента)        ");
            strings.add("Я согласен оплатить сумму, указанную в графе ИТОГО");
            strings.add("");
            strings.add("Х..............................");
            strings.add("      (подпись кассира)        ");
            strings.add("");
            strings.add("      ЧЕК ТОРГОВОЙ ТОЧКИ       ");
            strings.add("      СОХРАНЯЙТЕ ВАШ ЧЕК       ");
        }

        // The task reads strings, dates, printer and context from the fields when it runs. Another
        // goodCheck or badCheck call before it finishes would replace the data it prints.
        RequestTask task = new RequestTask();
        task.execute();

    }


    /**
     * Prints a declined-payment slip. It has the same rows 0 to 16 as goodCheck, except that the
     * result label at index 15 is ОТКАЗАНО. These are followed by an empty row, a notice about
     * contacting the issuing bank and a closing line, for 21 entries in each list.
     */
    public void badCheck(Context context, IFptr printer, boolean pin,
                         String terminal,
                         String org,
                         String check,
                         String nameOfService, String cardType, String card,
                         String sum, String commission,
                         String dateTime, String rrn, String authCode, String aid,
                         String app, String reserved, String responseCode, String note) {


        this.printer = printer;
        this.context = context;
        this.printer.Beep();

        dates = new ArrayList<>();
        dates.add("");
        dates.add(terminal);
        dates.add(org);
        dates.add(check);
        dates.add(nameOfService);
        dates.add(cardType);
        dates.add(card);
        dates.add(sum + " руб");
        dates.add(commission + " руб");
        dates.add(dateTime);
        dates.add(rrn);
        dates.add(authCode);
        dates.add(aid);
        dates.add(app);
        dates.add("");
        dates.add("");
        dates.add(responseCode);
        // Four empty values for rows 17 to 20, so row 18 prints the issuer notice with nothing
        // appended.
        dates.add("");
        dates.add("");
        dates.add("");
        dates.add("");


        strings = new ArrayList<>();
        strings.add("");
        strings.add("ID ТЕРМИНАЛА:");
        strings.add("ID ОРГАНИЗАЦИИ:");
        strings.add("ЧЕК ");
        strings.add("");
        strings.add("");
        strings.add("");
        strings.add("ИТОГО:");
        strings.add("КОМИССИЯ БАНКА-ЭКВАЙРИНГА-");
        strings.add("ДАТА, ВРЕМЯ:");
        strings.add("RRN:");
        strings.add("КОД АВТ:");
        strings.add("AID:");
        strings.add("APP:");
        strings.add("");
        strings.add("ОТКАЗАНО");
        strings.add("КОД ОТВЕТА");
        strings.add("");
        strings.add("Для получения информации о причинах отказа, держателю карты необходимо обратиться в Банк-эмитент по телефону, указанному на оборотной стороне карты");
        strings.add("");
        strings.add("      СОХРАНЯЙТЕ ВАШ ЧЕК       ");


        // As in goodCheck, the task reads the fields at run time, so they must not be replaced
        // until it has printed.
        RequestTaskBad task = new RequestTaskBad();
        task.execute();
    }

    /**
     * Prints the declined slip built by badCheck; RequestTask does the same for goodCheck, with a
     * different set of padded and styled rows.
     */
    class RequestTaskBad extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... uri) {
            // The logo is copied from the app assets into the cache directory on first use and
            // reused afterwards, because the driver is given a file path.
            String file = context.getCacheDir() + "/logo2.png";
            File dir = new File(file);
            if (!dir.exists()) {
                try {
                    InputStream ims = context.getAssets().open("logo2.png");
                    // The whole asset is read into one buffer sized by available(). Any I/O
                    // failure is rethrown as an unchecked exception and ends the task before
                    // anything is printed.
                    byte[] bArrayPic = new byte[ims.available()];
                    ims.read(bArrayPic);
                    ims.close();

                    FileOutputStream fos = new FileOutputStream(dir);
                    fos.write(bArrayPic);
                    fos.close();
                } catch (java.lang.Exception e) {
                    throw new RuntimeException(e);
                }
            }

            // The logo prints before any text row, at scale 100.0.
            printer.put_Alignment(1);
            printer.put_FileName(dir.getPath());
            printer.put_Scale(100.0);
            printer.PrintPicture();

            for (int i = 0; i < strings.size(); i++) {

                // For these rows the label and value are joined with spaces to make a 31-character
                // line. For example, "ИТОГО:" (6) plus "150 руб" (7) gives size 13, so 18 spaces
                // go between them. A null value becomes "" first; a pair already 31 or more
                // characters long is joined with no space.
                if (i == 0 || i == 1 || i == 2 || i == 7 || i == 8 || i == 9 || i == 10 || i == 11 || i == 12 || i == 13 || i == 16 || i == 19 || i == 15) {

                    // pad label and value apart to fill a 31-character line
                    int size = 0;
                    if (dates.get(i) != null) {
                        size = (strings.get(i).length() + dates.get(i).length());
                    } else {
                        dates.set(i, "");
                        size = (strings.get(i).length() + dates.get(i).length());
                    }

                    if (size < 31) {
                        int anInt = 31 - size;
                        String color = "";
                        for (int j = 0; j < anInt; j++) {
                            color += " ";
                        }
                        strings.set(i, strings.get(i) + color + dates.get(i));
                    } else {
                        strings.set(i, strings.get(i) + dates.get(i));
                    }
                } else if (i == 3 || i == 5 || i == 6 || i == 18 || i == 4) {
                    strings.set(i, strings.get(i) + dates.get(i));
                }

                // The caption is set before the style properties, but all of them are set before
                // PrintFormattedText prints the row.
                printer.put_Caption(strings.get(i));

                // Rows 4 and 15 (service name and result) use font 4, brightness 15 and height 1.
                // Rows 5, 6, 9 to 13 and 16 get alignment 0, and rows 7 and 17 use font 4 with
                // height 2. Each branch sets the same four properties, so no style carries over
                // from the previous row.
                if (i == 4 || i == 15) {
                    printer.put_ReceiptFont(4);
                    printer.put_ReceiptBrightness(15);
                    printer.put_ReceiptFontHeight(1);
                    printer.put_Alignment(1);
                } else if (i == 5 || i == 6 || i == 9 || i == 10 || i == 11 || i == 12 || i == 13 || i == 16) {
                    printer.put_ReceiptFont(2);
                    printer.put_ReceiptBrightness(9);
                    printer.put_ReceiptFontHeight(2);
                    printer.put_Alignment(0);
                } else if (i == 7 || i == 17) {
                    printer.put_ReceiptFont(4);
                    printer.put_ReceiptBrightness(15);
                    printer.put_ReceiptFontHeight(2);
                    printer.put_Alignment(1);
                } else if (i == 18) {
                    printer.put_ReceiptFont(2);
                    printer.put_ReceiptBrightness(9);
                    printer.put_ReceiptFontHeight(2);
                    printer.put_Alignment(1);
                } else {
                    printer.put_ReceiptFont(2);
                    printer.put_ReceiptBrightness(9);
                    printer.put_ReceiptFontHeight(2);
                    printer.put_Alignment(1);
                }
                // All rows use line spacing 120.
                printer.put_ReceiptLinespacing(120);


                printer.PrintFormattedText();

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }


    /**
     * Prints the approved slip. Besides the rows RequestTaskBad pads, it also pads 22, 23 and 26,
     * which fall in the signature block.
     */
    class RequestTask extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... uri) {
            String file = context.getCacheDir() + "/logo2.png";
            File dir = new File(file);
            if (!dir.exists()) {
                try {
                    InputStream ims = context.getAssets().open("logo2.png");
                    byte[] bArrayPic = new byte[ims.available()];
                    ims.read(bArrayPic);
                    ims.close();

                    FileOutputStream fos = new FileOutputStream(dir);
                    fos.write(bArrayPic);
                    fos.close();
                } catch (java.lang.Exception e) {
                    throw new RuntimeException(e);
                }
            }

            printer.put_Alignment(1);
            printer.put_FileName(dir.getPath());
            printer.put_Scale(100.0);
            printer.PrintPicture();

            for (int i = 0; i < strings.size(); i++) {

                // With an empty value, padding only appends spaces to the label up to 31
                // characters. The signature-block rows 22, 23 and 26 therefore print as labels
                // filled out to full width.
                if (i == 0 || i == 1 || i == 2 || i == 7 || i == 8 || i == 9 || i == 10 || i == 11 || i == 12 || i == 13 || i == 16 || i == 19 || i == 23 || i == 26 || i == 15 || i == 22) {

                    // pad label and value apart to fill a 31-character line
                    int size = 0;
                    if (dates.get(i) != null) {
                        size = (strings.get(i).length() + dates.get(i).length());
                    } else {
                        dates.set(i, "");
                        size = (strings.get(i).length() + dates.get(i).length());
                    }

                    if (size < 31) {
                        int anInt = 31 - size;
                        String color = "";
                        for (int j = 0; j < anInt; j++) {
                            color += " ";
                        }
                        strings.set(i, strings.get(i) + color + dates.get(i));
                    } else {
                        strings.set(i, strings.get(i) + dates.get(i));
                    }
                } else if (i == 3 || i == 5 || i == 6 || i == 18 || i == 4) {
                    strings.set(i, strings.get(i) + dates.get(i));
                }

                printer.put_Caption(strings.get(i));

                if (i == 4 || i == 15) {
                    printer.put_ReceiptFont(4);
                    printer.put_ReceiptBrightness(15);
                    printer.put_ReceiptFontHeight(1);
                    printer.put_Alignment(1);
                } else if (i == 5 || i == 6 || i == 9 || i == 10 || i == 11 || i == 12 || i == 13 || i == 16 || i == 18) {
                    printer.put_ReceiptFont(2);
                    printer.put_ReceiptBrightness(9);
                    printer.put_ReceiptFontHeight(2);
                    printer.put_Alignment(0);
                } else if (i == 7 || i == 17 || i == 23 || i == 27) {
                    printer.put_ReceiptFont(4);
                    printer.put_ReceiptBrightness(15);
                    printer.put_ReceiptFontHeight(2);
                    printer.put_Alignment(1);
                } else {
                    printer.put_ReceiptFont(2);
                    printer.put_ReceiptBrightness(9);
                    printer.put_ReceiptFontHeight(2);
                    printer.put_Alignment(1);
                }
                printer.put_ReceiptLinespacing(120);


                printer.PrintFormattedText();

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /*NOT FISCAL COPY  CHECK*/

    public void printNotFiscalCopyCheck(Printer myPrinter,
                                        String nameOrg,
                                        String innOrg,
                                        String terminalId,
                                        String idOrg,
                                        String nomber,
                                        String numberS,
                                        String dateDown,
                                        String innSS,
                                        String pdSS,
                                        String summS, Activity act) {
        // Stores the activity, the printer wrapper and the values that PrintPayment appends later,
        // since the task reads them from these fields.
        activity = act;
        this.myPrinter = myPrinter;
        summ = summS;
        dateAndTime = dateDown;
        innS = innSS;
        pdS = pdSS;


        String end = "";

        // left-pad the document number with zeros to 8 digits
        for (int i = 0; i < 8 - nomber.length(); i++) {
            end += "0";
        }
        // A number of "123" becomes "ДОК. 00000123"; a number of 8 or more characters gets no
        // zeros.
        nomber = "ДОК. " + end + nomber;
        // For example, "5" becomes "#5 K30", and PrintPayment later pads it with dateAndTime on
        // row 6.
        numberS = "#" + numberS + " K30";

        // Row indices matter here. PrintPayment pads rows 2, 3 and 4 with summ, row 6 with the
        // date and time, row 7 with the INN and row 8 with the PD; rows 0, 1, 5 and 9 to 11 print
        // unchanged.
        stringsForCopy = new ArrayList<>();
        stringsForCopy.add("   ");
        stringsForCopy.add(nameOrg);
        stringsForCopy.add(terminalId);
        stringsForCopy.add("ИТОГ");
        stringsForCopy.add(idOrg);
        stringsForCopy.add(nomber);
        stringsForCopy.add(numberS);
        stringsForCopy.add("ИНН");
        stringsForCopy.add("ПД");
        stringsForCopy.add("   ");
        stringsForCopy.add(" КОПИЯ ЧЕКА  ");
        stringsForCopy.add("   ");

        settingsPrint = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        // The dialog cannot be cancelled. The key listener consumes the first press of the search
        // key and lets every other key through.
        pd = new CustomProgressDialog(activity);
        pd.setCancelable(false);

        pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH
                        && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });

        // Only a disabled device gets its connection settings applied first (name and MAC from
        // preferences, "" if unset). The same task runs in both branches.
        if (!myPrinter.getPrinter().get_DeviceEnabled()) {
            myPrinter.putSettings(myPrinter.getPrinter(),
                    settingsPrint.getString(
                            MenuSettings.prefsPrinterName, ""),
                    settingsPrint.getString(
                            MenuSettings.prefsPrinterMac, ""));
            new PrintPayment().execute();
        } else {
            new PrintPayment().execute();
        }
    }

    class PrintPayment extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is shown only when the device still has to be enabled, but onPostExecute
            // dismisses it in every case.
            if (!myPrinter.getPrinter().get_DeviceEnabled()) {
                pd.setMessage(activity.getString(R.string.printer_init));
                pd.show();
            }
        }


        @Override
        protected Void doInBackground(Void... params) {

            // Enabling the device runs off the UI thread; the rows are printed in onPostExecute
            // once this returns.
            if (!myPrinter.getPrinter().get_DeviceEnabled()) {
                myPrinter.getPrinter().put_DeviceEnabled(true);
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            for (int i = 0; i < stringsForCopy.size(); i++) {

                // Row 6 takes the date and time, row 7 the INN and row 8 the PD; rows 2, 3 and 4
                // all take summ.
                if (i == 2 || i == 3 || i == 4 || i == 6 || i == 7 || i == 8) {

                    String test = "";
                    if (i == 6) {
                        test = dateAndTime;
                    } else if (i == 7) {
                        test = innS;
                    } else if (i == 8) {
                        test = pdS;
                    } else test = summ;

                    // pad label and value apart to fill a 31-character line
                    int size = 0;
                    // For example, "ИНН" (3) with a 10-character INN gives 13, so 18 spaces are
                    // inserted; at 31 or more the two parts are joined with no space.
                    if (stringsForCopy.get(i) != null) {

                        size = (stringsForCopy.get(i).length() + test.length());
                    } else {
                        stringsForCopy.set(i, "");
                        size = (stringsForCopy.get(i).length() + test.length());
                    }

                    if (size < 31) {
                        int anInt = 31 - size;
                        String color = "";
                        for (int j = 0; j < anInt; j++) {
                            color += " ";
                        }
                        stringsForCopy.set(i, stringsForCopy.get(i) + color
                                + test);
                    } else {
                        stringsForCopy.set(i, stringsForCopy.get(i) + test);
                    }
                }

                // Row 3, the total line, uses font 4, brightness 15 and height 1. Rows 2 and 4 to
                // 8 use alignment 0, the remaining rows alignment 1, and both of those groups use
                // height 3.
                if (i == 3) {
                    myPrinter.getPrinter().put_ReceiptFont(4);
                    myPrinter.getPrinter().put_ReceiptBrightness(15);
                    myPrinter.getPrinter().put_Alignment(1);
                    myPrinter.getPrinter().put_ReceiptFontHeight(1);
                } else if (i == 2 || i == 4 || i == 5 || i == 6 || i == 7 || i == 8) {
                    myPrinter.getPrinter().put_ReceiptFont(2);
                    myPrinter.getPrinter().put_ReceiptBrightness(9);
                    myPrinter.getPrinter().put_Alignment(0);
                    myPrinter.getPrinter().put_ReceiptFontHeight(3);
                } else {

                    myPrinter.getPrinter().put_ReceiptFont(2);
                    myPrinter.getPrinter().put_ReceiptBrightness(9);
                    myPrinter.getPrinter().put_Alignment(1);
                    myPrinter.getPrinter().put_ReceiptFontHeight(3);
                }

                myPrinter.getPrinter().put_Caption(stringsForCopy.get(i));
                myPrinter.getPrinter().put_ReceiptLinespacing(100);

                myPrinter.getPrinter().PrintFormattedText();
            }

            // The header prints after all twelve rows, then the progress dialog is closed.
            myPrinter.getPrinter().PrintHeader();

            pd.dismiss();

        }

    }
}
