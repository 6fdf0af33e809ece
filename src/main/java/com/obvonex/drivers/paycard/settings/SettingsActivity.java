/*
 * Settings screen that receives the device settings as XML in an intent extra and shows protocol,
 * terminal ID, modem mode and slip header and footer as editable rows. Pressing back returns the
 * edited XML as the activity result. The same XML goes into the saved instance state and is parsed
 * again when the activity is recreated, so edits survive. The rows are built from the settings map
 * in onCreate, and getResultData writes them back into that map.
 */
package com.obvonex.drivers.paycard.settings;

import static com.obvonex.drivers.paycard.settings.DeviceSettings.SETTING_MODEMMODE;
import static com.obvonex.drivers.paycard.settings.DeviceSettings.SETTING_PATHAC;
import static com.obvonex.drivers.paycard.settings.DeviceSettings.SETTING_PROTOCOL;
import static com.obvonex.drivers.paycard.settings.DeviceSettings.SETTING_SLIP;
import static com.obvonex.drivers.paycard.settings.DeviceSettings.SETTING_SLIP_FOOTER;
import static com.obvonex.drivers.paycard.settings.DeviceSettings.SETTING_SLIP_HEADER;
import static com.obvonex.drivers.paycard.settings.DeviceSettings.SETTING_TERMINALID;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends ListActivity{

	public static final String DEVICE_SETTINGS = "PAYCARD_DEVICE_SETTINGS";

	private DeviceSettings settings = new DeviceSettings();
	private List<OptionItem> options = null;
	private OptionItemArrayAdapter optionsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(res.get(this, "paycard_pull_in_from_right", "anim"), res.get(this, "paycard_hold", "anim"));
		setContentView(res.get(this, "paycard_settings_layout", "layout"));
		
		// Saved state takes precedence over the intent because it holds the edits made before
		// recreation.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				settings.fromXML(extras.getString(DEVICE_SETTINGS));
			}
		} else
			settings.fromXML(savedInstanceState.getString(DEVICE_SETTINGS));

		createOptionsAdapter();
		optionsAdapter = new OptionItemArrayAdapter(this, options);
		setListAdapter(optionsAdapter);
	}


	@Override 
	public void onBackPressed() { 
		Intent resultIntent = new Intent(); 
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		resultIntent.putExtra(DEVICE_SETTINGS, getResultData()); 
		this.setResult(RESULT_OK, resultIntent); 
		super.onBackPressed(); 
	} 

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(DEVICE_SETTINGS, getResultData());
	}

	private void createOptionsAdapter() {
		options = new ArrayList<OptionItem>();

		// Names and codes pair by index, and codes 8 and 9 also choose the PathAC directory in
		// getResultData.
		String strings[] = {"Inpas", "Arcus2"};
		int intValues[] = {8, 9};
		OptionItemSpinner spinnerItem = new OptionItemSpinner(SETTING_PROTOCOL, "Протокол АС", "");
		spinnerItem.setValues(strings, intValues);
		spinnerItem.setPrompt("Выберите протокол АС");
		spinnerItem.setValueAsString(settings.get(SETTING_PROTOCOL));
		options.add(spinnerItem);

		OptionItemNumericEdit numericItem = new OptionItemNumericEdit(SETTING_TERMINALID, "ID терминала", "Уникальный номер терминала");
		numericItem.setValueAsString(settings.get(SETTING_TERMINALID));
		options.add(numericItem);

		String strings1[] = {"TCP/IP", "Модем ККМ"};
		int intValues1[] = {0, 1};
		OptionItemSpinner spinnerItem1 = new OptionItemSpinner(SETTING_MODEMMODE, "Сервер авторизации", "Способ связи с сервером авторизации");
		spinnerItem1.setValues(strings1, intValues1);
		spinnerItem1.setValueAsString(settings.get(SETTING_MODEMMODE));
		options.add(spinnerItem1);
		
		// The slip value is itself an XML document, parsed separately to read Header and Footer.
		DeviceSettings slip = loadXml(settings.get(SETTING_SLIP));		
		OptionItemMultilineTextEdit multilineItem1 = new OptionItemMultilineTextEdit(SETTING_SLIP_HEADER, "Заголовок слипа", "Текст верхней части банковского слипа");
		multilineItem1.setValueAsString(slip.get(SETTING_SLIP_HEADER));
		options.add(multilineItem1);

		OptionItemMultilineTextEdit multilineItem2 = new OptionItemMultilineTextEdit(SETTING_SLIP_FOOTER, "Подвал слипа", "Текст нижней части банковского слипа");
		multilineItem2.setValueAsString(slip.get(SETTING_SLIP_FOOTER));
		options.add(multilineItem2);
	}

	private String getResultData() {
		if (options == null) return null;
		String footer = "";
		String header = "";
		String terminalID = "";
		// These defaults apply when the list has no row for the key, so modem mode then falls back
		// to 1.
		String modemMode = "1";

		// The protocol spinner, the only row not matched by name, is stored under its own key, and
		// the other values are collected to be composed below.
		for (int i=0; i<options.size(); i++) {
			OptionItem oi = options.get(i);
			if (oi.getName().equals(SETTING_SLIP_FOOTER)) {
				footer = oi.getValueAsString();
			} else if (oi.getName().equals(SETTING_SLIP_HEADER)) {
				header = oi.getValueAsString();
			} else if (oi.getName().equals(SETTING_TERMINALID)) {
				terminalID = oi.getValueAsString();
			} else if (oi.getName().equals(SETTING_MODEMMODE)) {
				modemMode = oi.getValueAsString();
			} else
				settings.add(oi.getName(), oi.getValueAsString());
		}

		// Header and footer are passed through escapeXml, so characters such as < and & in the
		// user's text become entities in the nested document. HideCard is written as true every
		// time.
		String pathTemplate = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
				  "<settings>" +
				  "<value name=\"Footer\">%s</value>" +
				  "<value name=\"Header\">%s</value>" +
				  "<value name=\"HideCard\">true</value>" +
				  "</settings>";

		// The whole slip document is stored as one value, and toXML escapes it again as element
		// text.
		settings.add(SETTING_SLIP, String.format(pathTemplate, escapeXml(footer), escapeXml(header)));
		settings.add(SETTING_MODEMMODE, modemMode);
		settings.add(SETTING_TERMINALID, terminalID);
		
		// The spinner's code string, for example 8, sets PathAC to the app-private inpas
		// directory, which getDir creates if needed. Any other code leaves PathAC as it was.
		int protocol = Integer.parseInt(settings.get(SETTING_PROTOCOL));
		switch (protocol)
		{
			case 8:
				settings.add(SETTING_PATHAC, getDir("inpas", MODE_PRIVATE).getPath());
				break;
			case 9:
				settings.add(SETTING_PATHAC, getDir("arcus2", MODE_PRIVATE).getPath());
				break;
		}

		// The settings map still holds every key loaded in onCreate, so entries this screen does
		// not edit are returned unchanged.
		return settings.toXML();
	}

	// экранирует пользовательский текст для вставки в xml слипа
	private static String escapeXml(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}
	
	/**
	 * A null string leaves the result empty, so both slip rows receive null.
	 */
	DeviceSettings loadXml(String xml) {
		DeviceSettings settings = new DeviceSettings();
		settings.fromXML(xml);
		return settings;
	}

}
