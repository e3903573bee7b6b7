/* Stand-in for the game SDK (sign-in, pay and data service; not rebuilt): named string parameters. */
package com.lanvelor.fnsdk.core;

import java.util.HashMap;
import java.util.Map;

public class SsjjFNParams {
	private final Map<String, String> values = new HashMap<>();

	public void add(String key, String value) {
		values.put(key, value);
	}

	public String get(String key) {
		return values.get(key);
	}
}
