/*
 * Contacts screen whose first phone button opens the dialer with the number from the phone_line_1
 * string. sessionFlag is set to false before super.onCreate, so MasterForm's onCreate already sees
 * it.
 */
package com.renmelio.acquiring.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.log.terminal.CustomLog;

public class Contacts extends MasterForm {

    private Button btnPhone1;
    private Button btnPhone2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sessionFlag = false;
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.contacts);
        lblCaption.setText(getString(R.string.contacts_caption));
        imgBack.setVisibility(View.VISIBLE);
        btnPhone1 = (Button) this.findViewById(R.id.btnPhone1);
        new OnClick(btnPhone1, new CallPhone(getString(R.string.phone_line_1)), false);

    }



    /**
     * ACTION_DIAL opens the dialer with tel: and the number filled in; it does not place the call
     * itself.
     */
    private void callPhone(String phone) {
        String uri = "tel:" + phone;
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));

        CustomLog.d("TAG", "Call to: " + Uri.parse(uri).toString());
        startActivity(intent);
    }



    /**
     * Captures the number so OnClick can run a no-argument Runnable that dials it through the
     * outer activity.
     */
    public class CallPhone implements Runnable {
        private String phone;

        public CallPhone(String phone) {
            this.phone = phone;
        }

        public void run() {
            callPhone(phone);
        }
    }

    /**
     * Calls deleteAll between openDatabase and closeDatabase on the shared DatabaseManager
     * instance, and does nothing when MasterForm.context is null.
     */
    private Runnable onClearBase = new Runnable() {
        @Override
        public void run() {
            if (MasterForm.context != null) {
                DatabaseManager.getInstance(MasterForm.context).openDatabase();
                DatabaseManager.getInstance(MasterForm.context).deleteAll();
                DatabaseManager.getInstance(MasterForm.context).closeDatabase();
            }
        }
    };
    @Override
    public String getNamePathError() {
        return null;
    }
}
