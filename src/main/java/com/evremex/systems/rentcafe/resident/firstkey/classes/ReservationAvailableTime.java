package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A start time that can be booked, or put on the waitlist.
 */
public class ReservationAvailableTime implements Serializable {

	private static final long serialVersionUID = 1L;

	private Calendar mTime = null;
	private boolean mIsWaitlist = false;

	public Calendar getTime() { return mTime; }
	public void setTime(Calendar time) { mTime = time; }

	public void setIsWaitlist(boolean isWaitlist) { mIsWaitlist = isWaitlist; }
}
