/*
 * Lists the code of every BankName except UNKNOWN, in enum order. On a tap it writes that code
 * into the static field bankName of the class BaseAppUtils.getExtendedClass returns for Config. It
 * then starts the class returned for GetReader with SessionControl false and finishes.
 */
package com.renmelio.acquiring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.util.BankName;

import java.util.ArrayList;

/**
 * Bank choice at first start. The chosen bank becomes the "bankName" setting, then the
 * registration screen opens.
 */
public class SelectBank extends MasterForm {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sessionFlag = false;
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.select_bank);
        lblCaption.setText(getString(R.string.select_bank_caption));
        imgBack.setVisibility(View.INVISIBLE);

        // The list is final so the click listener can index the same items the adapter shows.
        final ArrayList<String> banks = new ArrayList<String>();
        for (BankName bankName : BankName.values()) {
            if (bankName != BankName.UNKNOWN) {
                banks.add(bankName.getCode());
            }
        }

        ListView lstBanks = (ListView) findViewById(R.id.lstBanks);
        lstBanks.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, banks));
        lstBanks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Reflection with a null target sets a static field; any failure is only
                    // printed, and the screen still moves on.
                    BaseAppUtils.getExtendedClass(Config.class).getField("bankName").set(null, banks.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(SelectBank.this, BaseAppUtils.getExtendedClass(GetReader.class));
                intent.putExtra("SessionControl", false);
                startActivity(intent);
                // Finishing keeps this screen out of the back stack.
                finish();
            }
        });
    }

    @Override
    public String getNamePathError() {
        return null;
    }
}
