package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;

/**
 * A property-specific extra field of a request and the value given for it.
 */
public class RequestUserDefinedField implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mFieldId = "";
	private String mFieldValue = "";

	public String getFieldId() { return mFieldId; }

	public String getFieldValue() { return mFieldValue; }
}
