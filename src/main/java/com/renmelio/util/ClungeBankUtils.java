/*
 * Picks the HTTP client configuration for opening a session, based on the bank name stored in app
 * settings.
 */
package com.renmelio.util;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.core.Config;

import ru.fenvavo.utils.network.conf.HttpClientConfiguration;

public class ClungeBankUtils {
	public static HttpClientConfiguration getOpenSessionHttpConfiguration(MasterForm instance) {
		BankName bankName = BankName.getByCode(BaseAppUtils.getStringValue("bankName"));
		HttpClientConfiguration conf = null;
		// Only one bank constant gets a configuration, built from the form's server URL and scheme
		// plus the gzip flag; every other bank, including UNKNOWN, yields null.
		switch (bankName) {
			case RFI:
				conf = HttpClientConfiguration.createConfiguration(instance.getServerUrl(), instance.getAcquiringApplication().addScheme(), Config.gZipEnabled,20,1);
				break;
		}
		return  conf;
	}
}
