package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;
import java.util.Calendar;

/**
 * An event at the property. The description is HTML and may hold images.
 */
public class PropertyEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private Calendar mEventDate = Calendar.getInstance();
	private String mDescription = "";
	private Calendar mStartTime = null;
	private Calendar mEndTime = null;

	/** The day of the event; the events screen zeroes its time of day in place. */
	public Calendar getEventDate() { return mEventDate; }
	public void setEventDate(Calendar eventDate) { mEventDate = eventDate; }

	public String getDescription() { return mDescription; }
	public void setDescription(String description) { mDescription = description; }

	public Calendar getStartTime() { return mStartTime; }
	public void setStartTime(Calendar startTime) { mStartTime = startTime; }

	public Calendar getEndTime() { return mEndTime; }
	public void setEndTime(Calendar endTime) { mEndTime = endTime; }
}
