package com.evremex.systems.rentcafe.resident.firstkey.classes;

/**
 * The server's certificate could not be trusted; callers offer to retry.
 */
public class RentCafeCertificateException extends Exception {

	private static final long serialVersionUID = 1L;

	public RentCafeCertificateException(String message) {
		super(message);
	}
}
