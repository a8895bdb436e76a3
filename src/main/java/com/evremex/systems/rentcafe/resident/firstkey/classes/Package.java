/*
 * Records one concierge parcel as mutable fields. These cover its direction, shipper, tracking
 * data, date, location, quantity and status, plus the pick-up authorization flag, who gave it and
 * when. No field is derived from another. A caller that sets the authorization flag must set the
 * "by" and date fields as well.
 */
package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A parcel held by the concierge: inbound for the resident to pick up, or left by the resident to
 * be sent out.
 */
public class Package implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mPackageId = 0;
	/**
	 * False by default, so a package whose direction is never set reads as one left to be sent
	 * out.
	 */
	private boolean mIsInbound = false;
	private String mSource = "";
	private String mBarcode = "";
	private String mBarcodeTrackingURL = "";
	/**
	 * Null until setPackageDate runs, and the getter returns it unchanged.
	 */
	private Calendar mPackageDate = null;
	private String mLocation = "";
	/**
	 * Starts at 0; nothing here enforces a positive count.
	 */
	private int mQuantity = 0;
	/**
	 * The status is free text; no set of allowed values is checked here.
	 */
	private String mStatus = "";
	private boolean mIsAuthorizedForPickup = false;
	private String mAuthorizedForPickupBy = "";
	/**
	 * Null until an authorization date is set, even if the flag is true.
	 */
	private Calendar mAuthorizedForPickupDate = null;

	public int getPackageId() { return mPackageId; }
	public void setPackageId(int packageId) { mPackageId = packageId; }

	public boolean isInbound() { return mIsInbound; }
	public void setIsInbound(boolean isInbound) { mIsInbound = isInbound; }

	/** The shipper. */
	public String getSource() { return mSource; }
	public void setSource(String source) { mSource = source; }

	/** The tracking number. */
	public String getBarcode() { return mBarcode; }
	public void setBarcode(String barcode) { mBarcode = barcode; }

	public String getBarcodeTrackingURL() { return mBarcodeTrackingURL; }
	public void setBarcodeTrackingURL(String barcodeTrackingURL) { mBarcodeTrackingURL = barcodeTrackingURL; }

	/** When it was delivered or dropped off. */
	public Calendar getPackageDate() { return mPackageDate; }
	public void setPackageDate(Calendar packageDate) { mPackageDate = packageDate; }

	public String getLocation() { return mLocation; }
	public void setLocation(String location) { mLocation = location; }

	public int getQuantity() { return mQuantity; }
	public void setQuantity(int quantity) { mQuantity = quantity; }

	public String getStatus() { return mStatus; }
	public void setStatus(String status) { mStatus = status; }

	/** True once the resident allowed a contactless pick-up. */
	public boolean isAuthorizedForPickup() { return mIsAuthorizedForPickup; }
	public void setIsAuthorizedForPickup(boolean isAuthorizedForPickup) { mIsAuthorizedForPickup = isAuthorizedForPickup; }

	public String getAuthorizedForPickupBy() { return mAuthorizedForPickupBy; }
	public void setAuthorizedForPickupBy(String authorizedForPickupBy) { mAuthorizedForPickupBy = authorizedForPickupBy; }

	public Calendar getAuthorizedForPickupDate() { return mAuthorizedForPickupDate; }
	public void setAuthorizedForPickupDate(Calendar authorizedForPickupDate) { mAuthorizedForPickupDate = authorizedForPickupDate; }
}
