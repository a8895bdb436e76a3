package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One package at the concierge: an inbound delivery waiting for pickup, or an outbound drop-off.
 */
public class Package implements Serializable
{
    private static final long serialVersionUID = 1L;
    private int mPackageId = 0;
    private boolean mIsInbound = false;
    private String mSource = "";
    private String mBarcode = "";
    private String mBarcodeTrackingURL = "";
    private Calendar mPackageDate = null;
    private String mLocation = "";
    private int mQuantity = 0;
    private String mStatus = "";
    private boolean mIsAuthorizedForPickup = false;
    private String mAuthorizedForPickupBy = "";
    private Calendar mAuthorizedForPickupDate = null;

    public int getPackageId() { return mPackageId; }
    public void setPackageId( int packageId ) { this.mPackageId = packageId; }

    public boolean isInbound() { return mIsInbound; }
    public void setIsInbound( boolean isInbound ) { this.mIsInbound = isInbound; }

    public String getSource() { return mSource; }
    public void setSource( String source ) { this.mSource = source; }

    public String getBarcode() { return mBarcode; }
    public void setBarcode( String barcode ) { this.mBarcode = barcode; }

    public String getBarcodeTrackingURL() { return mBarcodeTrackingURL; }
    public void setBarcodeTrackingURL( String url ) { this.mBarcodeTrackingURL = url; }

    public Calendar getPackageDate() { return mPackageDate; }
    public void setPackageDate( Calendar packageDate ) { this.mPackageDate = packageDate; }

    public String getLocation() { return mLocation; }
    public void setLocation( String location ) { this.mLocation = location; }

    public int getQuantity() { return mQuantity; }
    public void setQuantity( int quantity ) { this.mQuantity = quantity; }

    public String getStatus() { return mStatus; }
    public void setStatus( String status ) { this.mStatus = status; }

    public boolean isAuthorizedForPickup() { return mIsAuthorizedForPickup; }
    public void setIsAuthorizedForPickup( boolean isAuthorized ) { this.mIsAuthorizedForPickup = isAuthorized; }

    public String getAuthorizedForPickupBy() { return mAuthorizedForPickupBy; }
    public void setAuthorizedForPickupBy( String by ) { this.mAuthorizedForPickupBy = by; }

    public Calendar getAuthorizedForPickupDate() { return mAuthorizedForPickupDate; }
    public void setAuthorizedForPickupDate( Calendar date ) { this.mAuthorizedForPickupDate = date; }
}
