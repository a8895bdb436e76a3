package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;

/**
 * A bookable amenity (room, court, grill...). The resource id names it to the server.
 */
public class ReservationAmenity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mResourceId = 0;
	private String mAmenityName = "";

	public int getResourceId() { return mResourceId; }
	public void setResourceId(int resourceId) { mResourceId = resourceId; }

	public String getAmenityName() { return mAmenityName; }
	public void setAmenityName(String amenityName) { mAmenityName = amenityName; }
}
