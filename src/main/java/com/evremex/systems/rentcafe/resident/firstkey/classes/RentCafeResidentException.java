package com.evremex.systems.rentcafe.resident.firstkey.classes;

/**
 * An error the server or the connection reports; the message is shown to the user.
 */
public class RentCafeResidentException extends Exception {

	private static final long serialVersionUID = 1L;

	public RentCafeResidentException(String message) {
		super(message);
	}
}
