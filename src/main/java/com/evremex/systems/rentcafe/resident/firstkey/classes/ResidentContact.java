package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;

/**
 * A person or office at the property the resident can call or write to.
 */
public class ResidentContact implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mPhoneNumber = "";
	private String mEmail = "";

	public String getName() { return mName; }
	public void setName(String name) { mName = name; }

	/** Empty for a contact reached by email only. */
	public String getPhoneNumber() { return mPhoneNumber; }
	public void setPhoneNumber(String phoneNumber) { mPhoneNumber = phoneNumber; }

	public String getEmail() { return mEmail; }
	public void setEmail(String email) { mEmail = email; }
}
