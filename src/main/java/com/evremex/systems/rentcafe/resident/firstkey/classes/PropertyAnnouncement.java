package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;

/**
 * An announcement shown to the resident. The event type tells the home screen what to open when
 * the announcement popup returns it (by name).
 */
public class PropertyAnnouncement implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum AnnouncementEventType { General, WoRating, PropertyReview }

	private String mTitle = "";
	private String mDescription = "";
	private boolean mIsOptOutDisabled = false;
	private AnnouncementEventType mEventType = AnnouncementEventType.General;

	public String getTitle() { return mTitle; }
	public void setTitle(String title) { mTitle = title; }

	public String getDescription() { return mDescription; }
	public void setDescription(String description) { mDescription = description; }

	/** Set when the resident cannot turn the announcement off. */
	public void setIsOptOutDisabled(boolean isOptOutDisabled) { mIsOptOutDisabled = isOptOutDisabled; }

	public AnnouncementEventType getEventType() { return mEventType; }
	public void setEventType(AnnouncementEventType eventType) { mEventType = eventType; }
}
