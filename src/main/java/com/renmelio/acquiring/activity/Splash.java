/*
 * Runs the start-up screen of the acquiring app. onCreate resets the "demopref" values, marks a
 * new user when "initOTP" is not "yes", reads the IMEI and asks for fine location through Dexter.
 * Once every permission is granted, KeyStoreTask prepares the network block and keys off the UI
 * thread, then calls PostBlockFunc on the UI thread. PostBlockFunc applies the license gate,
 * starts loading saved transactions, reads the intent extras and branches on the token: with a
 * token it opens a session, without one it sends a test request. The ResponseConfiguration
 * callbacks let the test response handler change the scheme and try again.
 */
package com.renmelio.acquiring.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.runnable.RunnableFirstApp;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.enums.EnumVitrina;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.core.ssl.KeyStoreInit;
import com.renmelio.acquiring.core.ssl.ResponseConfiguration;
import com.renmelio.acquiring.data.Model;
import com.renmelio.acquiring.firmware.ManagerFwHandler;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.network.request.OpenSessionRequest;
import com.renmelio.acquiring.network.request.TestRequest;
import com.renmelio.acquiring.network.response.OpenSessionResponse;
import com.renmelio.acquiring.network.response.TestResponse;
import com.renmelio.acquiring.network.response.callback.handler.OpenSessionResponseHandler;
import com.renmelio.acquiring.network.response.callback.handler.TestResponseHandler;
import com.renmelio.acquiring.network.util.DeviceInfo;
import com.renmelio.log.terminal.CustomLog;
import com.renmelio.util.ClungeBankUtils;
import com.renmelio.util.Util;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

import ru.fenvavo.utils.network.conf.HttpClientConfiguration;
import ru.fenvavo.utils.network.serialization.SerializationException;

public class Splash extends MasterForm implements ResponseConfiguration {
    /**
     * Intent extra keys read by PostBlockFunc; whether PARAMETER_TOKEN is present decides between
     * the session path and the test-request path.
     */
    public static final String PARAMETER_TOKEN = "com.renmelio.acquiring.activity.Splash.token";
    public static final String PARAMETER_DESC = "com.renmelio.acquiring.activity.Splash.desc";
    public static final String PARAMETER_SUMM = "com.renmelio.acquiring.activity.Splash.summ";
    public static final String PARAMETER_TYPE = "com.renmelio.acquiring.activity.Splash.type";
    public static final String PARAMETER_ITEMS = "com.renmelio.acquiring.activity.Splash.items";
    private static final int STARTUP_DELAY = 2000;
    /**
     * Static value passed to Vitrina as the "closeDay" extra in returnData.
     */
    public static int closeOperDayVitrina = 0;
    public String items;
    private TextView lblVer;
    private String token = null;
    private String desc = null;
    private String summ = null;
    /**
     * Stays -1 only when the intent has no extras; Bundle.getInt returns 0 for a missing key, so
     * extras without a type set it to 0.
     */
    private int type = -1;
    private String IMEI = null;
    public static String PREFS = "PREFS";
    /**
     * Static and assigned in onCreate; PostBlockFunc, returnData and createRequestTest all read
     * it, so they depend on onCreate having run first.
     */
    protected static SharedPreferences settings;
    /**
     * The HTTP configuration always gets this value; the attempt count given to
     * TestResponseHandler is this value (1) on the first test and 2 from
     * startTestNewConfiguration.
     */
    public static final int TEST_REQUEST_NUMBER_OF_ATTEMPTS = 1;
    /**
     * Passed as the timeout argument of HttpClientConfiguration.createConfiguration in
     * createRequestTest.
     */
    public static final int TEST_REQUEST_TIMEOUT = 30;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        sessionFlag = false;
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.splash);
        CustomLog.d("ekv", "AppVersion : 2.2.13.353");
        CustomLog.d("ekv", "PhoneModel : " + getDeviceName());
        CustomLog.d("ekv", "Android : " + Build.VERSION.RELEASE);

        // Must be assigned before the permission callback can reach PostBlockFunc, which reads it
        // straight away.
        settings = Splash.this.getSharedPreferences(Splash.PREFS, 0);
        Config.isAlive = true;
        // Rewritten on every launch: "demostring" becomes "nopay", the version is stored and the
        // four result fields are emptied; commit writes synchronously.
        SharedPreferences prefs = getSharedPreferences("demopref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("demostring", "nopay");
        editor.putString("application_version", "2.2.13.353");
        editor.putString("result_code", "");
        editor.putString("result_str", "");
        editor.putString("host_result_code", "");
        editor.putString("host_result_desc", "");
        editor.commit();
        // A missing "initOTP" counts as "no", so a fresh install is marked as a new user.
        if (!settings.getString("initOTP", "no").equals("yes")) {
            Config.NEW_USER = true;
        }
        IMEI = DeviceInfo.getInstance().initImei(this);
        layCaption.setVisibility(View.GONE);
        lblVer = (TextView) findViewById(R.id.lblVer);
        lblVer.setText(getString(R.string.version_) + "2.2.13.353");
        Config.managerFwHandler = new ManagerFwHandler(this);

        // KeyStoreTask starts only when all permissions are granted. A permanent denial opens the
        // settings dialog. A plain denial does neither, so start-up stops there.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            KeyStoreTask task = new KeyStoreTask();
                            task.execute();
                        }
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Skips any rationale UI and goes straight on to the system permission
                        // prompt.
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                Toast.makeText(getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
            }
        })
                .onSameThread()
                .check();

    }

    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.need_permissions));
        builder.setMessage(getResources().getString(R.string.need_permissions_settings));
        // Both buttons close the dialog; only the positive one also opens the app's system
        // settings page.
        builder.setPositiveButton(getResources().getString(R.string.go_settings), (dialog, which) -> {
            dialog.cancel();
            openSettings();
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        builder.show();
    }

    // navigating user to app settings
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    /**
     * If the model already starts with the manufacturer, only the model is returned; otherwise the
     * manufacturer is prefixed. Example: manufacturer "samsung" and model "SM-G900" give "Samsung
     * SM-G900". The startsWith check is case sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Null or empty input gives ""; only the first character is uppercased, so "xiaomi" becomes
     * "Xiaomi" and "LGE" is returned unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Always calls startOperation and then finishes. Only when the showcase mode is PAYMENT does
     * it forward desc, summ, type and items to Vitrina and save desc and type as "orderNum" and
     * "typeOper".
     */
    public void returnData() {
        Config.managerVitrina.startOperation(context);
        if (Config.managerVitrina.getEnumVitrina() == EnumVitrina.PAYMENT) {
            Intent intent = new Intent(context, BaseAppUtils.getExtendedClass(Vitrina.class));
            intent.putExtra("com.renmelio.acquiring.activity.Vitrina.desc", desc);
            intent.putExtra("com.renmelio.acquiring.activity.Vitrina.summ", summ);
            intent.putExtra("com.renmelio.acquiring.activity.Vitrina.type", type);
            intent.putExtra("com.renmelio.acquiring.activity.Vitrina.items", items);
            intent.putExtra("closeDay", closeOperDayVitrina);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("orderNum", desc);
            editor.putInt("typeOper", type);
            editor.commit();
            startActivity(intent);
        }
        finish();
    }

    /**
     * Runs on the UI thread after KeyStoreTask. With the license flag on: not passed and never
     * completed opens License and stops; passed but rejected finishes; passed and accepted stores
     * "isLicenseCompleted" and continues. Completed and not passed also continues.
     */
    void PostBlockFunc() {
        if (BaseAppUtils.getBoolValue("isLicenseMondatory")) {
            /*Первый запуск программы*/
            boolean result = getIntent().getBooleanExtra("LicenseAgreementResult", false);
            boolean isPassLicenseCheck = getIntent().getBooleanExtra("IsPassLicenseCheck", false);
            boolean isLicenseCompleted = settings.getBoolean("isLicenseCompleted", false);
            if (!isPassLicenseCheck && !isLicenseCompleted) {
                startActivity(new Intent(context, BaseAppUtils.getExtendedClass(License.class)));
                finish();
                return;
            } else if (isPassLicenseCheck) {
                if (!result) {
                    finish();
                    return;
                } else {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("isLicenseCompleted", true);
                    editor.commit();
                }
            }
        }
        // Loads transactions in the background; nothing below waits for it, so
        // AcquiringApplication.model may still be unset while the requests start.
        LoadData save = new LoadData();
        save.execute();
        Login.getMsgNum();
        // Replaces the value set in onCreate with the one held by ImeiHolder.
        IMEI = ImeiHolder.getImei();
        String deviceManufacturer = getDeviceName();
        String androidVersion = "Android " + Build.VERSION.RELEASE;
        String deviceApp = getString(R.string.app_name);
        // getDefaultAdapter returns null on devices without Bluetooth. The flag is only ever set
        // to true here, never cleared.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Проверяем включен ли Bluetooth
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {
                Config.btIsStartedonAppStart = true;
            }
        }
        // Every extra is read when any extras exist. Missing string keys give null, and the
        // items.opday value is passed to createData for two of its arguments.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            token = extras.getString(PARAMETER_TOKEN);
            desc = extras.getString(PARAMETER_DESC);
            summ = extras.getString(PARAMETER_SUMM);
            type = extras.getInt(PARAMETER_TYPE);
            items = extras.getString(PARAMETER_ITEMS);
            String last4pan = extras.getString("com.renmelio.acquiring.activity.Splash.last4pan");
            String number = extras.getString("com.renmelio.acquiring.activity.Splash.numberOp");
            String items_opday = extras.getString("com.renmelio.acquiring.activity.Splash.items.opday");
            String mail = extras.getString("com.renmelio.acquiring.activity.Splash.mail");
            Config.managerVitrina.createData(last4pan, number, items_opday, items_opday, type, mail);
        }
        // The token itself is never logged, only whether it is present.
        if (token != null) {
            CustomLog.d("TOKEN", "Token = ***");
            CustomLog.d("TOKEN", "Desc  = " + desc);
            CustomLog.d("TOKEN", "Summ  = " + summ);
            CustomLog.d("TOKEN", "Type  = " + type);
        } else
            CustomLog.d("TOKEN", "Token = null");
        // Token path: this needs a connection and a stored "username". If pd is null, no session
        // request is sent and no error is shown. A SerializationException is only printed.
        if (token != null) {
            CustomLog.d("TOKEN", "Token OK");
            vitrinaPay = true;
            if (InternetReader.checkConnection(this)) {
                String user_mod = settings.getString("username", null);
                if (user_mod != null) {
                    Login.OpLogin = user_mod;
                    OpenSessionRequest request = null;
                    if (pd != null) {
                        pd.setMessage(getString(R.string.open_session_request));
                        pd.show();
                        request = new OpenSessionRequest(user_mod, null, token);
                        try {
                            executePostRequest(request, OpenSessionResponse.class, new OpenSessionResponseHandler(this, pd, false), ClungeBankUtils.getOpenSessionHttpConfiguration(this));
                        } catch (SerializationException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    InternetReader.showBasicError(this, getString(R.string.reg_first), new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            } else
                InternetReader.showBasicError(this, getString(R.string.error_no_internet_connection), new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });

        } else {
            // No-token path: this sends the first test request. Without a connection, closing the
            // error dialog runs the first-start flow instead.
            vitrinaPay = false;
            if (InternetReader.checkConnection(this)) {
                createRequestTest(TEST_REQUEST_NUMBER_OF_ATTEMPTS);
            } else {
                InternetReader.showBasicError(Splash.this, getString(R.string.error_no_internet_connection), new Runnable() {
                    @Override
                    public void run() {
                        // Reads "initOTP" again when the dialog is closed, so this sees the stored
                        // value at that moment.
                        boolean isInit = settings.getString("initOTP", "no").equals("yes");
                        RunnableFirstApp runnableFirstApp = new RunnableFirstApp(Splash.this);
                        runnableFirstApp.getRunnable(isInit, null).run();
                    }
                });
            }
        }
    }

    /**
     * Runs initNetworkBlock and then the key check, so both are ready before any request. An
     * exception is printed and swallowed, and PostBlockFunc still runs.
     */
    class KeyStoreTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                getAcquiringApplication().initNetworkBlock();
                KeyStoreInit keyStoreInit = new KeyStoreInit();
                keyStoreInit.getTestAllKey(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            PostBlockFunc();
        }
    }

    /**
     * After doInBackground finishes, AcquiringApplication.model is never null: a failed read or a
     * null result from "transactions.dat" is replaced with a new Model. It uses the activity's
     * context field, not its parameter.
     */
    private class LoadData extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... contexts) {
            try {
                AcquiringApplication.model = (Model) Util.readObjectFromFile(context, "transactions.dat");
            } catch (Exception exeption) {
                AcquiringApplication.model = new Model();
            }
            if (AcquiringApplication.model == null) {
                AcquiringApplication.model = new Model();
            }
            return null;
        }

    }

    /**
     * This builds a new configuration on each call from the current server URL and addScheme(), so
     * a scheme switched by replaceNewConfiguration is picked up. The handler receives whether
     * "initOTP" is "yes", this activity as its ResponseConfiguration and the attempt count.
     */
    private void createRequestTest(int numberOfAttempts) {
        TestRequest testRequest = new TestRequest();
        final HttpClientConfiguration configuration =
                HttpClientConfiguration.createConfiguration(getServerUrl(), getAcquiringApplication().addScheme(),
                        Config.gZipEnabled, TEST_REQUEST_TIMEOUT, TEST_REQUEST_NUMBER_OF_ATTEMPTS);
        try {
            executePostRequest(testRequest, TestResponse.class,
                    new TestResponseHandler(this, settings.getString("initOTP", "no").equals("yes"), this, numberOfAttempts),
                    configuration);
        } catch (SerializationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an intent for the GetReader class, or the extended subclass that BaseAppUtils
     * resolves for it.
     */
    public Intent getIntentLanguage() {
        return new Intent(context, BaseAppUtils.getExtendedClass(GetReader.class));
    }

    @Override
    public void startTestNewConfiguration() {
        // Repeats the test with an attempt count of 2, so the handler can tell this request apart
        // from the first one.
        createRequestTest(TEST_REQUEST_NUMBER_OF_ATTEMPTS + 1);
    }

    @Override
    public void replaceNewConfiguration() {
        // Delegates the scheme change to the application; the next createRequestTest reads the
        // scheme again through addScheme().
        getAcquiringApplication().replaceRequestManagerConfigurationScheme();
    }

    @Override
    public String getNamePathError() {
        return null;
    }
}
