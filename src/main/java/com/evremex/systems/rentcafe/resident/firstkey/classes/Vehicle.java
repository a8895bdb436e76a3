/*
 * Holds one vehicle on the resident's profile as a serializable bean that an edit screen can copy
 * and compare. clone copies all six fields, and equals compares the same six, so a copy equals its
 * source until it is edited.
 */
package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;
import java.util.Objects;

/**
 * A vehicle on the resident's profile. Year 0 means no year given.
 */
public class Vehicle implements Serializable {

	/**
	 * Fixed so that serialized copies still deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String mMake = "";
	private String mModel = "";
	/**
	 * 0 is the no-year value, so it must not be shown or sent as a real year.
	 */
	private int mYear = 0;
	private String mColor = "";
	private String mLicensePlateNumber = "";
	/**
	 * Starts empty, which matches no entry of the state list until one is chosen.
	 */
	private String mLicensePlateState = "";

	public String getMake() { return mMake; }
	public void setMake(String make) { mMake = make; }

	public String getModel() { return mModel; }
	public void setModel(String model) { mModel = model; }

	public int getYear() { return mYear; }
	public void setYear(int year) { mYear = year; }

	public String getColor() { return mColor; }
	public void setColor(String color) { mColor = color; }

	public String getLicensePlateNumber() { return mLicensePlateNumber; }
	public void setLicensePlateNumber(String licensePlateNumber) { mLicensePlateNumber = licensePlateNumber; }

	/** An entry of R.array.state_province. */
	public String getLicensePlateState() { return mLicensePlateState; }
	public void setLicensePlateState(String licensePlateState) { mLicensePlateState = licensePlateState; }

	@Override
	public Vehicle clone() {
		// A field-by-field copy is enough, since the strings are immutable and the year is a
		// primitive.
		Vehicle clonedObj = new Vehicle();
		clonedObj.setMake(mMake);
		clonedObj.setModel(mModel);
		clonedObj.setYear(mYear);
		clonedObj.setColor(mColor);
		clonedObj.setLicensePlateNumber(mLicensePlateNumber);
		clonedObj.setLicensePlateState(mLicensePlateState);
		return clonedObj;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof Vehicle)) {
			return false;
		}

		Vehicle vehicle = (Vehicle) obj;
		// The year is compared first as a cheap int check; the strings go through Objects.equals,
		// so two null makes count as equal. Text is compared case-sensitively, so "Red" and "red"
		// differ.
		return vehicle.getYear() == mYear
				&& Objects.equals(vehicle.getMake(), mMake)
				&& Objects.equals(vehicle.getModel(), mModel)
				&& Objects.equals(vehicle.getColor(), mColor)
				&& Objects.equals(vehicle.getLicensePlateNumber(), mLicensePlateNumber)
				&& Objects.equals(vehicle.getLicensePlateState(), mLicensePlateState);
	}
}
