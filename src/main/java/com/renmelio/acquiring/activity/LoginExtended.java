/*
 * Extends Login with a way to choose the payment server address. After Login's setup, the server
 * URL is taken from the saved "server" preference. If none is saved, it falls back to a fixed
 * debug address or the configured bankUrl. In unpublished builds the options menu offers address
 * selection. Debug builds also get a settings screen and a view of the last server response.
 * Choosing a preset passes the same address to setServerUrl and saveServerUrl.
 */
package com.renmelio.acquiring.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.core.ConfigExtended;

import ru.bpc.mpos.R;

/**
 * Реализована возможность смены адреса платежного сервера.
 *
 */
public class LoginExtended extends Login {

	/**
	 * Request code for the Settings activity started from menu item 0.
	 */
	protected static final int RESULT_SETTINGS = 2;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		// A saved "server" preference takes priority in both modes, and only the fallback differs;
		// settings is the preferences field inherited from Login.
		if(ConfigExtended.isDebug) {
			setServerUrl(settings.getString("server", "https://10.31.0.1:21498"));
		} else {
			setServerUrl(settings.getString("server", BaseAppUtils.getStringValue("bankUrl")));
		}


	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids are 0 for settings, 1 for address choice and 2 for the last response; published
        // builds add no items, but the method still returns true.
        if(!ConfigExtended.isPublish) {
            if(ConfigExtended.isDebug) {
                menu.add(1, 0, 0, "Настройки");
                menu.add(1, 2, 0, "Последний ответ сервера");
                menu.add(1, 1, 0, "Выбор адреса");
            } else {
                menu.add(1, 1, 0, "Выбор адреса");
            }
        }
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The ids match those added in onCreateOptionsMenu, and any other id is passed on to
        // Login.
        switch (item.getItemId()) {
        case 0:
            Intent i = new Intent(this, Settings.class);
            startActivityForResult(i, RESULT_SETTINGS);
            break;
        case 1:
            if(ConfigExtended.isDebug) {
                // The index of the tapped entry selects the case below: 0 to 2 are preset
                // addresses and 3 opens manual entry.
                CharSequence[] items = { "DEMO", "DEV1", "DEV2" ,"Change server" };
                 
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Select server address");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                        // Each preset applies the address with setServerUrl, passes the same
                        // address to saveServerUrl, and then closes the list.
                        case 0:
                            setServerUrl("https://vs.payserver.example:21003");
                            saveServerUrl("https://vs.payserver.example:21003");
                            dialog.dismiss();
                            break;
                        case 1:
                            setServerUrl("https://dev.payserver.example:21006");
                            saveServerUrl("https://dev.payserver.example:21006");
                            dialog.dismiss();
                            break;
                        case 2:
                            setServerUrl("https://vs.payserver.example:21001");
                            saveServerUrl("https://vs.payserver.example:21001");
                            dialog.dismiss();
                            break;
                        case 3:
                            showInputAddressDialog();

                        default:break;

                        }
                    }
                });
                builder.create().show();
            } else {
                // The non-debug list has two entries: index 0 restores the configured bankUrl, and
                // index 1 opens manual entry.
                CharSequence[] items = { "Тестовый сервер", "Указать сервер" };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Выберите адрес");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                setServerUrl(BaseAppUtils.getStringValue("bankUrl"));
                                saveServerUrl(BaseAppUtils.getStringValue("bankUrl"));
                                dialog.dismiss();
                                break;
                            case 1:
                                showInputAddressDialog();

                            default:break;

                        }
                    }
                });
                builder.create().show();

            }
            break;
        case 2:
            // Shows ConfigExtended.response in a dialog; the OK listener does nothing, so pressing
            // it only closes the dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setMessage(ConfigExtended.response);
            alertDialog.setButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { return; } });
            alertDialog.show();
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        // Returning true marks items 0 to 2 as handled here.
        return true;
    }
}
