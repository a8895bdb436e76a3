/*
 * Holds one request field's name and value, both fixed at construction and stored as given.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

/**
 * One form field of a web-service request.
 */
public class NameValuePair {

	private final String mName;
	private final String mValue;

	public NameValuePair(String name, String value) {
		mName = name;
		mValue = value;
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}
}
