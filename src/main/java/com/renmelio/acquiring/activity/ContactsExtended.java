/*
 * Contacts screen built from ru.bpc.mpos resources: its first button opens the dialer with
 * contact_phone_1 through the two-argument OnClick, and sessionFlag is cleared before
 * super.onCreate runs.
 */
package com.renmelio.acquiring.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ru.bpc.mpos.R;

public class ContactsExtended extends MasterForm {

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
        new OnClick(btnPhone1, new CallPhone(getString(R.string.contact_phone_1)));

    }



    private void callPhone(String phone) {
        String uri = "tel:" + phone;
        // The tel: URI goes straight into the intent constructor, so the dialer opens with the
        // number filled in and places no call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
        startActivity(intent);
    }




    public class CallPhone implements Runnable {
        private String phone;

        public CallPhone(String phone) {
            this.phone = phone;
        }

        public void run() {
            callPhone(phone);
        }
    }

    @Override
    public String getNamePathError() {
        return null;
    }
}
