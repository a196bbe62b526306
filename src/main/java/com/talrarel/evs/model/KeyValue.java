/*
 * Mutable pair of a string key and value with an int position; the constructor sets only key and
 * value, so position is 0 until setPosition runs.
 */
package com.talrarel.evs.model;

public class KeyValue {

	private String key;
	private String value;
	private int position;

	public KeyValue(String k, String v) {
		key = k;
		value = v;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
