/*
 * Runs the settings screen, which offers password change, Bluetooth printer registration and
 * removal, language choice and a hidden firmware row. Tapping the register row opens the printer's
 * device list. onActivityResult then matches the returned "device_name" against bonded Bluetooth
 * devices and saves the name and MAC in the PREFS file. PrintGetNumber then checks that the
 * printer answers before the register row is swapped for the printer row. The Password and
 * LanguageChange screens also use request code 1, and a Restart=1 result from them is forwarded to
 * this screen's caller. The static context and pd are reset on every onCreate so that the static
 * finishDialog can reach the current screen.
 */
package com.renmelio.acquiring.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.network.response.objects.SupportLangs;
import com.renmelio.gui.BasicDialog;
import com.renmelio.gui.BasicDialogTwoButton;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.interfaces.ControllerEmvRoam750;
import com.renmelio.interfaces.Printer;
import com.roam.roamreaderunifiedapi.DeviceManager;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Экран настроек
 */
public class MenuSettings extends MasterForm implements Printer.PrinterCallBack {
    /**
     * Holds the latest created instance, so the static finishDialog and the delete dialog can show
     * dialogs on it.
     */
    public static Context context;
    /**
     * Shared progress dialog, shown while the firmware connection starts and while PrintGetNumber
     * runs.
     */
    public static CustomProgressDialog pd = null;
    private RelativeLayout passwordChange;
    private RelativeLayout register;
    private RelativeLayout printerLayout;
    private RelativeLayout firmware;
    private RelativeLayout language;
    /**
     * The PREFS file holds the registered printer; an empty name there means no printer is
     * registered.
     */
    private SharedPreferences settings;

    private String PREFS = "PREFS";
    /**
     * Public keys for the saved printer MAC and name in the PREFS file.
     */
    public static String prefsPrinterMac = "prefsPrinterMac";
    public static String prefsPrinterName = "prefsPrinterName";
    private boolean registerPrinter = false;
    private TextView lblprinter;
    private String printerMac;
    private String printerName;
    public DeviceManager mRP350xReader = null;
    public DeviceResponseHandler mRP350xReaderResponseHandler = null;
    private BluetoothDevice device;
    private Button buttonDelete;
    public static boolean firmw = false;

    private Printer printer;
    /**
     * Keeps the activity itself, because inside the delete Runnable "this" is the Runnable.
     */
    private Activity activityPrinter = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityPrinter = this;

        setContentLayout(R.layout.settings);

        lblCaption.setText(getString(R.string.menu_change_password));
        settings = getSharedPreferences(PREFS, MODE_PRIVATE);
        imgBack.setVisibility(View.VISIBLE);

        context = this;

        passwordChange = (RelativeLayout) findViewById(R.id.passwordChange);
        register = (RelativeLayout) findViewById(R.id.register);
        printerLayout = (RelativeLayout) findViewById(R.id.printer);
        firmware = (RelativeLayout) findViewById(R.id.firmware);
        language = (RelativeLayout) findViewById(R.id.language);
        lblprinter = (TextView) findViewById(R.id.lblprinter);
        buttonDelete = (Button) findViewById(R.id.buttonDelete);

        // With no saved printer name only the register row shows; otherwise the printer row shows
        // the saved name.
        if (settings.getString(prefsPrinterName, "").equals("")) {
            register.setVisibility(View.VISIBLE);
            printerLayout.setVisibility(View.GONE);
        } else {
            register.setVisibility(View.GONE);
            printerLayout.setVisibility(View.VISIBLE);
            lblprinter.setText(settings.getString(prefsPrinterName, ""));
        }

        // When the addPrinter process flag is anything but 1, both printer rows are hidden
        // whatever is saved.
        if (Config.processes.addPrinter != 1) {
            register.setVisibility(View.GONE);
            printerLayout.setVisibility(View.GONE);
        }

        // The printer is created and initialised before any listener below can use it.
        printer = new Printer();
        printer.init(this);

        pd = new CustomProgressDialog(this);
        pd.setCancelable(false);
        // Consumes only the first press of the search key (repeat count 0), so that key cannot act
        // while the non-cancelable dialog is up; every other key returns false and passes through.
        pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH
                        && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });


        passwordChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(MenuSettings.this, BaseAppUtils.getExtendedClass(Password.class));
                // Request code 1 routes the result to onActivityResult, where a Restart result
                // closes this screen too.
                startActivityForResult(in, 1);
            }
        });

        printerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                registerPrinter = true;
                // The chosen device comes back through onActivityResult as the "device_name"
                // extra.
                printer.openDeviseList(MenuSettings.this);
            }
        });

        // The row is hidden here, so this listener only runs if something else makes the row
        // visible.
        firmware.setVisibility(View.GONE);
        firmware.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                firmw = true;
                pd.setMessage("Соединение...");
                pd.show();
                // The firmware flag and the progress dialog are set before the controller is
                // created with this screen.
                new ControllerEmvRoam750(MenuSettings.this, true);
            }
        });

        // Stays null when the dictionary has no info object.
        List<SupportLangs> supportLangs = (AcquiringApplication.app.getDictionaryFullAppCycle().getDictionaryInfo() != null) ?
                AcquiringApplication.app.getDictionaryFullAppCycle().getDictionaryInfo().getSupportLangs() : null;

        boolean enableLang = false;
        // A choice is offered only when more than one language is supported.
        if (supportLangs != null && supportLangs.size() > 1) {
            enableLang = true;
        }

        // Both the "selectLanguage" app setting and more than one language are needed; otherwise
        // the row keeps its layout visibility.
        if (BaseAppUtils.getBoolValue("selectLanguage") && enableLang) {
            language.setVisibility(View.VISIBLE);
        }

        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(MenuSettings.this, BaseAppUtils.getExtendedClass(LanguageChange.class));
                // Passed as an ArrayList so the list travels as a Serializable extra.
                in.putExtra("com.renmelio.acquiring.activity.LanguageChange.supportLangs", (ArrayList<SupportLangs>) supportLangs);
                startActivityForResult(in, 1);
            }
        });

        buttonDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final BasicDialogTwoButton dialog = new BasicDialogTwoButton(context);
                // The question ends with the saved printer's name.
                dialog.setMessage(context.getString(R.string.print_del) + " " + settings.getString(prefsPrinterName, "") + "?");
                Runnable done = new Runnable() {
                    @Override
                    public void run() {

                        // Blanking both keys makes the next onCreate treat the printer as
                        // unregistered, the same as a fresh install.
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(prefsPrinterName, "");
                        editor.putString(prefsPrinterMac, "");
                        editor.commit();

                        register.setVisibility(View.VISIBLE);
                        printerLayout.setVisibility(View.GONE);

                        // The printer is re-initialised once the saved settings are cleared.
                        printer.init(activityPrinter);

                    }
                };
                Runnable cancel = new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                };
                dialog.setCancelButton(cancel);
                dialog.setButton(done);
                dialog.show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for other request codes, or with no intent or no extras, are ignored; a child
        // screen closed with Back usually returns no intent.
        if (requestCode != 1 || intent == null || intent.getExtras() == null) {
            return;
        }

        String devise = intent.getExtras().getString("device_name");

        // A child that asks for a restart gets it passed on: this screen returns Restart=1 with
        // result -1 (RESULT_OK) and closes.
        if (intent.getIntExtra("Restart", 0) == 1) {
            Intent in = new Intent();
            in.putExtra("Restart", 1);
            this.setResult(-1, in);
            this.finish();
            return;
        }

        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        // Matching is by name only, so if two bonded devices share a name, each in turn overwrites
        // the saved settings and starts its own check.
        for (BluetoothDevice bt : pairedDevices) {
            if (devise.equals(bt.getName())) {
                try {
                    device = bt;
                    printerName = bt.getName();
                    printerMac = bt.getAddress();
                    // The printer object gets the name and MAC before they are saved, so the check
                    // below uses the new device.
                    printer.putSettings(printer.getPrinter(), printerName, printerMac);

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(prefsPrinterName, printerName);
                    editor.putString(prefsPrinterMac, printerMac);
                    editor.commit();

                    new PrintGetNumber().execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks that the new printer works. The device is enabled off the UI thread, then on the UI
     * thread the password and mode are set and a check is opened. A check number of at least 1
     * counts as success.
     */
    class PrintGetNumber extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage(getString(R.string.printer_init));
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Enabling runs only when the device is not already enabled.
            if (!printer.getPrinter().get_DeviceEnabled()) {
                printer.getPrinter().put_DeviceEnabled(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            printer.getPrinter().put_UserPassword("30");
            printer.getPrinter().put_Mode(1);
            printer.getPrinter().SetMode();
            printer.getPrinter().OpenCheck();

            // A check number below 1 means the printer did not answer as expected. The name and
            // MAC stay saved in PREFS, but the register row keeps showing.
            if (printer.getPrinter().get_CheckNumber() < 1) {
                BasicDialog dialog = new BasicDialog(context);
                dialog.setMessage(getString(R.string.printer_init_failed));
                Runnable done = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                dialog.setButtonText("OK");
                dialog.setButton(done);
                dialog.show();
            } else {
                register.setVisibility(View.GONE);
                printerLayout.setVisibility(View.VISIBLE);
                lblprinter.setText(settings.getString(prefsPrinterName, ""));
            }
            // Dismissed on both branches, after the result is shown.
            pd.dismiss();
        }
    }

    @Override
    public void complited() {

    }

    @Override
    public void complitedOk() {

    }

    @Override
    public String getNamePathError() {
        return null;
    }

    public void onDestroy() {
        super.onDestroy();
        // The printer object is destroyed only if one was created.
        if (printer.getPrinter() != null) {
            printer.getPrinter().destroy();
        }
    }

    @Override
    public void complitedCancel(String err) {
    };

    /**
     * Shows the firmware termination message on the last created settings screen; pressing OK
     * closes that screen.
     */
    public static void finishDialog()
    {
        BasicDialog dialog = new BasicDialog(context);
        dialog.setMessage(context.getString(R.string.firmware_rp750_term));

        Runnable done = new Runnable() {
            @Override
            public void run() {
                ((Activity) context).finish();
            }
        };
        dialog.setButtonText("OK");
        dialog.setButton(done);
        dialog.show();
    }

}
