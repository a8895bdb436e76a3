package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;
import java.util.Calendar;

/**
 * The time taken by an existing reservation of the amenity.
 */
public class ReservationReservedTime implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mReservationId = 0;
	private Calendar mStartTime = null;
	private Calendar mEndTime = null;
	private int mStartTimeInMinutes = 0;
	private int mEndTimeInMinutes = 0;

	public int getReservationId() { return mReservationId; }
	public void setReservationId(int reservationId) { mReservationId = reservationId; }

	public Calendar getStartTime() { return mStartTime; }
	public void setStartTime(Calendar startTime) { mStartTime = startTime; }

	public Calendar getEndTime() { return mEndTime; }
	public void setEndTime(Calendar endTime) { mEndTime = endTime; }

	/** Minutes after midnight. */
	public void setStartTimeInMinutes(int startTimeInMinutes) { mStartTimeInMinutes = startTimeInMinutes; }
	public void setEndTimeInMinutes(int endTimeInMinutes) { mEndTimeInMinutes = endTimeInMinutes; }
}
