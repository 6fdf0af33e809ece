/*
 * Holds runtime settings such as the server URL in memory, in a thread-safe map keyed by the
 * constants below.
 */
package com.renmelio.acquiring;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsRegistry {

	public static final String SERVER_URL_KEY = "serverUrl";
	public static final String RANDOM_UUID_KEY = "randomUUID";


	/**
	 * ConcurrentHashMap rejects null keys and values, so setProperty with null throws
	 * NullPointerException.
	 */
	private final Map<String, String> registry = new ConcurrentHashMap<>();

	public String getProperty(String key) {
		return registry.get(key);
	}

	public void setProperty(String key, String value) {
		registry.put(key, value);
	}
}
