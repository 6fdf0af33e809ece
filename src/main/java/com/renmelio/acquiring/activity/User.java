/*
 * Shows cashier information: the username saved in Login preferences followed by one line per
 * configured reader, built once in onCreate. A button opens the Howto help screen.
 */
package com.renmelio.acquiring.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;

/**
 * Информация о кассире
 */
public class User extends MasterForm {

    private Button btnHow;
    TextView lblUser;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.user);
        lblCaption.setText(getString(R.string.user_caption));
        imgBack.setVisibility(View.VISIBLE);

        btnHow = (Button) findViewById(R.id.btnHow);
        new OnClick(btnHow, onHow, false);

        lblUser = (TextView) findViewById(R.id.lblUserInfo);
        SharedPreferences settings;
        settings = getSharedPreferences(Login.PREFS, 0);
        // A missing username prints as an empty value after the label.
        String userInfo = getString(R.string.login_) + settings.getString("username", "") + "\n\n";
        userInfo = userInfo + getString(R.string.readers_) + "\n";
        userInfo = userInfo + getReadersData() + "\n";

        // The text is set only if the layout contains lblUserInfo.
        if (lblUser != null) {
            lblUser.setText(userInfo);
        }
    }

    /**
     * Appends the reader label and number for each reader in Config.readers, which must not be
     * null; an empty list yields "".
     */
    public String getReadersData() {
        StringBuilder sb = new StringBuilder();
        for (com.renmelio.acquiring.network.response.objects.Reader readerInfo : Config.readers) {
            sb.append(getString(R.string.reader_));
            sb.append(readerInfo.getReaderNumber());
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Howto is started plainly, not for result, so nothing is returned to this screen.
     */
    private Runnable onHow = new Runnable() {
        public void run() {
            Intent i = new Intent(context, Howto.class);
            startActivity(i);
        }
    };

    @Override
    public String getNamePathError() {
        return null;
    }
}
