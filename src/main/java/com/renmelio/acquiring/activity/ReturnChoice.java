/*
 * Lets the user choose how money is returned: by card or in cash. A card return goes straight to
 * the Reader screen when exactly one reader is configured, and otherwise to SelectReader with the
 * full list. A cash return opens DateReturnCash. All three screens are started with request code
 * 1, and both reader paths pass type 2.
 */
package com.renmelio.acquiring.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.interfaces.Printer;

public class ReturnChoice extends MasterForm {

	private SharedPreferences settings;
	private String PREFS = "PREFS";
	private RelativeLayout typeCard;
	private RelativeLayout typeCash;
	public static String prefsPrinterName = "prefsPrinterName";
	public static String prefsPrinterMac = "prefsPrinterMac";
	private Printer printer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.return_choise);
		imgBack.setVisibility(View.VISIBLE);
		lblCaption.setText(getString(R.string.tr_moneyback));
		typeCard = (RelativeLayout) findViewById(R.id.layType0);
		typeCash = (RelativeLayout) findViewById(R.id.layType1);
		settings = getSharedPreferences(PREFS, MODE_PRIVATE);

		typeCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				returnByCard();
			}
		});
		typeCash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ReturnChoice.context, BaseAppUtils.getExtendedClass(DateReturnCash.class));
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * With a single reader, its name and type code are copied into Config first, so that code must
	 * parse as a decimal int. A null list, an empty list or several readers all take the
	 * SelectReader path.
	 */
	public void returnByCard() {

		if (Config.readers != null && Config.readers.size() == 1) {
			Config.readerNumber = Config.readers.get(0).getReaderName();
			Config.readerType = Integer.parseInt(Config.readers.get(0).getReaderType().getCode());

			Intent form = new Intent(this, BaseAppUtils.getExtendedClass(Reader.class));
			form.putExtra("com.renmelio.acquiring.activity.Reader.type", 2);
			startActivityForResult(form, 1);
		} else {
			Intent form = new Intent(ReturnChoice.context, BaseAppUtils.getExtendedClass(SelectReader.class));
			form.putExtra("com.renmelio.acquiring.activity.SelectReader.type", 2);
			form.putExtra("com.renmelio.acquiring.activity.SelectReader.readers", Config.readers);
			startActivityForResult(form, 1);
		}

	}

	@Override
	public String getNamePathError() {
		return null;
	}
}
