/*
 * Holds a postal address as five strings. clone builds a new instance field by field through the
 * setters. equals compares the same five fields with null-aware matching, and hashCode hashes
 * exactly those five, so equal addresses always hash alike.
 */
package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;
import java.util.Objects;

public class Address implements Serializable
{
    /**
     * The serial version is fixed, so Java serialization uses this value instead of deriving one
     * from the class shape.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Every field starts as an empty string, not null, but the setters accept null, which is why
     * equals checks for null on both sides.
     */
    private String mAddressLine1 = "";
    private String mAddressLine2 = "";
    private String mCity = "";
    private String mState = "";
    private String mZipCode = "";

    // Address Line1
    public String getAddressLine1() { return mAddressLine1; }
    public void setAddressLine1(String addressLine1) { this.mAddressLine1 = addressLine1; }

    // Address Line2
    public String getAddressLine2() { return mAddressLine2; }
    public void setAddressLine2(String addressLine2) { this.mAddressLine2 = addressLine2; }

    // City
    public String getCity() { return mCity; }
    public void setCity(String city) { this.mCity = city; }

    // State
    public String getState() { return mState; }
    public void setState(String state) { this.mState = state; }

    // Zip Code
    public String getZipCode() { return mZipCode; }
    public void setZipCode(String zipCode) { this.mZipCode = zipCode; }
    
    @Override
    public Address clone()
    {
    	// Strings are immutable, so copying references gives an independent copy: a later set on
    	// either object leaves the other unchanged.
    	Address clonedObj = new Address();
    	clonedObj.setAddressLine1(mAddressLine1);
    	clonedObj.setAddressLine2(mAddressLine2);
    	clonedObj.setCity(mCity);
    	clonedObj.setState(mState);
    	clonedObj.setZipCode(mZipCode);

    	return clonedObj;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }

        if (obj instanceof Address)
        {
            Address compAddress = (Address)obj;

            return (((compAddress.getAddressLine1() == null && mAddressLine1 == null) || (compAddress.getAddressLine1() != null && compAddress.getAddressLine1().equals(mAddressLine1)))
                    && ((compAddress.getAddressLine2() == null && mAddressLine2 == null) || (compAddress.getAddressLine2() != null && compAddress.getAddressLine2().equals(mAddressLine2)))
                    && ((compAddress.getCity() == null && mCity == null) || (compAddress.getCity() != null && compAddress.getCity().equals(mCity)))
                    && ((compAddress.getState() == null && mState == null) || (compAddress.getState() != null && compAddress.getState().equals(mState)))
                    && ((compAddress.getZipCode() == null && mZipCode == null) || (compAddress.getZipCode() != null && compAddress.getZipCode().equals(mZipCode))));
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Objects.hash accepts null elements, so nulls stored through the setters do not throw
        // here.
        return Objects.hash(mAddressLine1, mAddressLine2, mCity, mState, mZipCode);
    }
}
