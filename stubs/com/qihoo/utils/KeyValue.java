// Stand-in for the Qihoo utility library's KeyValue (not served by any reachable registry): only the
// members this project calls.
package com.qihoo.utils;

/**
 * 键值对，用作请求参数
 */
public class KeyValue {

	private final String key;
	private final String value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
