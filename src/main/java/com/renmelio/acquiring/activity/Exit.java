/*
 * Closes the user's session on the server and ends the application process. onCreate turns
 * Bluetooth off when it is on and Config.btIsStartedonAppStart is false. onResume then posts a
 * close-session request for Login.Session with its own timeout and attempt count, finishes the
 * activity and calls System.exit(0).
 */
package com.renmelio.acquiring.activity;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;

import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.network.request.CloseSessionRequest;
import com.renmelio.acquiring.network.response.CloseSessionResponse;
import com.renmelio.acquiring.network.response.callback.handler.CloseSessionResponseHandler;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import ru.fenvavo.utils.network.conf.HttpClientConfiguration;
import ru.fenvavo.utils.network.serialization.SerializationException;

public class Exit extends MasterForm {

    /**
     * Timeout and attempt count passed to HttpClientConfiguration for the close-session request; a
     * single attempt means no retry.
     */
    public static final int TEST_REQUEST_TIMEOUT = 30;
    public static final int TEST_REQUEST_NUMBER_OF_ATTEMPTS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null) {
            if(btAdapter.isEnabled() && !Config.btIsStartedonAppStart){
                btAdapter.disable();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        CloseSessionRequest closeSessRq = new CloseSessionRequest(Login.Session);
        HttpClientConfiguration conf  = HttpClientConfiguration.createConfiguration(getServerUrl(), getAcquiringApplication().addScheme(), Config.gZipEnabled, TEST_REQUEST_TIMEOUT, TEST_REQUEST_NUMBER_OF_ATTEMPTS);

        try {
            executePostRequest(closeSessRq, CloseSessionResponse.class, new CloseSessionResponseHandler(this), conf);
        } catch (SerializationException e) {
            ThrowableExtension.printStackTrace(e);
        }
        finish();
        // System.exit(0) ends the whole process, not just this activity.
        System.exit(0);
    }

    @Override
    public String getNamePathError() {
        return null;
    }
}
