/*
 * Registration screen variant that replaces GetReader's options menu with one driven by
 * ConfigExtended flags, and chooses the default server URL again with ConfigExtended.isDebug. Menu
 * id 0 opens Settings for a result, id 1 opens a server chooser, id 2 shows
 * ConfigExtended.response, and other ids go to GetReader's handler. The stored "server" preference
 * still takes priority over either default.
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

public class GetReaderExtended extends GetReader {


	/**
	 * Request code passed to startActivityForResult when Settings is opened.
	 */
	protected static final int RESULT_SETTINGS = 2;


	// Initialize options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// When ConfigExtended.isPublish is true, no items are added.
		if (!ConfigExtended.isPublish) {

			if (ConfigExtended.isDebug) {

				menu.add(Menu.FIRST, 0, 0, "Настройки");
				menu.add(Menu.FIRST, 2, 0, "Последний ответ сервера");
				menu.add(Menu.FIRST, 1, 0, "Выбор адреса");
			} else {
				menu.add(Menu.FIRST, 1, 0, "Выбор адреса");
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case 0:
				Intent i = new Intent(GetReaderExtended.this, Settings.class);
				startActivityForResult(i, RESULT_SETTINGS);
				return true;

			case 1:

				// Debug builds get fixed addresses. Otherwise the choices are the configured
				// bankUrl or manual entry, and each fixed choice is also saved to preferences.
				if (ConfigExtended.isDebug) {

					final CharSequence[] items = {"DEMO", "DEV1", "DEV2", "Change server"};

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Выбор сервера");

					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {

							switch (item) {

								case 0:
									setServerUrl("https://alpha.example:21003");
									saveServerUrl("https://alpha.example:21003");
									dialog.dismiss();
									break;

								case 1:
									setServerUrl("https://beta.example:21006");
									saveServerUrl("https://beta.example:21006");
									dialog.dismiss();
									break;

								case 2:
									setServerUrl("https://alpha.example:21001");
									saveServerUrl("https://alpha.example:21001");
									dialog.dismiss();
									break;

								case 3:
									showInputAddressDialog();
									break;
							}
						}
					});

					AlertDialog alert = builder.create();
					alert.show();

				} else {

					final CharSequence[] items = {"Банк Тестовый", "Указать сервер"};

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
									break;
							}
						}
					});

					AlertDialog alert = builder.create();
					alert.show();

				}
				return true;

			case 2:

				AlertDialog dialog;
				// Built on the static context. The OK listener does nothing, so pressing it just
				// closes the dialog through AlertDialog's default dismissal.
				dialog = new AlertDialog.Builder(GetReaderExtended.context).create();
				dialog.setMessage(ConfigExtended.response);
				dialog.setButton(GetReaderExtended.context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				dialog.show();
				return true;

			default:

				// Ids 0 to 2 are handled above, so GetReader's own id-1 chooser is never reached
				// from this menu.
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Write URL server
		if (ConfigExtended.isDebug) {
			setServerUrl(settings.getString("server", "https://10.31.0.1:21498"));
		} else {
			setServerUrl(settings.getString("server", BaseAppUtils.getStringValue("bankUrl")));
		}
	}
}
