/*
 * Lazily creates one shared Settings that holds a SettingsModel loaded from settings.dat. If
 * reading fails or yields nothing, it builds a model with dbVersion and dbIdv at 0 and writes it
 * back at once. save rewrites the file and silently ignores write errors.
 */
package com.renmelio.acquiring.core;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.data.SettingsModel;
import com.renmelio.util.Util;

public class Settings {

	private static Settings instance;

	public SettingsModel settingsModel = null;

	private Settings() {
		try {
			settingsModel = (SettingsModel) Util
					.readObjectFromFile(AcquiringApplication.app,
							"settings.dat");
		} catch (final Exception e) {
		}

		if (null == settingsModel) {
			settingsModel = new SettingsModel();
			settingsModel.dbVersion = 0;
			settingsModel.dbIdv = 0;
			save();
		}
	}

	public static Settings getInstance() {
		if (null == instance) {
			instance = new Settings();
		}

		return instance;
	}

	public void save() {
		if (null != settingsModel) {

			try {
				Util.writeObjectToFile(AcquiringApplication.app,
						this.settingsModel, "settings.dat");
			} catch (final Exception e) {
			}
		}
	}
}
