package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;

/**
 * What a new user has entered so far while registering, passed from step to step.
 */
public class UserRegistration implements Serializable {

	private static final long serialVersionUID = 1L;

	private Property mProperty = null;

	public Property getProperty() { return mProperty; }
	public void setProperty(Property property) { mProperty = property; }
}
