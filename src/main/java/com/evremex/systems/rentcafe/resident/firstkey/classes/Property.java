/*
 * Holds one property's id, name, street line, city, state, zip code and image URL, each with its
 * own getter and setter. Every String starts as "" and the id as 0, so an unfilled property yields
 * empty text rather than null.
 */
package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;

/**
 * A property a user can register with.
 */
public class Property implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mId = 0;
	private String mName = "";
	private String mAddress = "";
	private String mCity = "";
	private String mState = "";
	private String mZipCode = "";
	/**
	 * Stored as given; nothing here loads or checks the URL.
	 */
	private String mImageUrl = "";

	public int getId() { return mId; }
	public void setId(int id) { mId = id; }

	public String getName() { return mName; }
	public void setName(String name) { mName = name; }

	/** The street line. */
	public String getAddress() { return mAddress; }
	public void setAddress(String address) { mAddress = address; }

	public String getCity() { return mCity; }
	public void setCity(String city) { mCity = city; }

	public String getState() { return mState; }
	public void setState(String state) { mState = state; }

	public String getZipCode() { return mZipCode; }
	public void setZipCode(String zipCode) { mZipCode = zipCode; }

	public String getImageUrl() { return mImageUrl; }
	public void setImageUrl(String imageUrl) { mImageUrl = imageUrl; }
}
