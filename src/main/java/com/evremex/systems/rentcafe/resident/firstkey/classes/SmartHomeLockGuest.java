/*
 * Holds one guest's access to a lock as a serializable bean that an edit screen can copy and
 * compare. clone makes an edit copy with its own Calendar objects, and equals compares every one
 * of the nine fields. So clone followed by equals gives true until the copy is changed, which
 * shows whether anything was edited.
 */
package com.evremex.systems.rentcafe.resident.firstkey.classes;

import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Objects;

/**
 * A person with access to a smart lock, for the dates given. Guest id 0 is a guest not yet saved.
 */
public class SmartHomeLockGuest implements Serializable {

	/**
	 * Fixed so that serialized copies still deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private int mGuestId = 0;
	private String mUserId = "";
	private String mName = "";
	private String mEmail = "";
	private String mPhone = "";
	private Calendar mStartDate = null;
	private Calendar mEndDate = null;
	private boolean mHasAccess = false;
	/**
	 * Unlike the other fields, the type starts as null; equals compares it with ==, so two guests
	 * with no type still match.
	 */
	private Common.SmartHomeLockGuestType mType = null;

	public int getGuestId() { return mGuestId; }
	public void setGuestId(int guestId) { mGuestId = guestId; }

	public String getUserId() { return mUserId; }
	public void setUserId(String userId) { mUserId = userId; }

	public String getName() { return mName; }
	public void setName(String name) { mName = name; }

	public String getEmail() { return mEmail; }
	public void setEmail(String email) { mEmail = email; }

	public String getPhone() { return mPhone; }
	public void setPhone(String phone) { mPhone = phone; }

	public Calendar getStartDate() { return mStartDate; }
	public void setStartDate(Calendar startDate) { mStartDate = startDate; }

	public Calendar getEndDate() { return mEndDate; }
	public void setEndDate(Calendar endDate) { mEndDate = endDate; }

	public boolean hasAccess() { return mHasAccess; }
	public void setHasAccess(boolean hasAccess) { mHasAccess = hasAccess; }

	public Common.SmartHomeLockGuestType getType() { return mType; }
	public void setType(Common.SmartHomeLockGuestType type) { mType = type; }

	/**
	 * The edit copy: the dates are copied too, so changing the copy's dates leaves this guest as
	 * it was.
	 */
	@Override
	public SmartHomeLockGuest clone() {
		SmartHomeLockGuest clonedObj = new SmartHomeLockGuest();
		clonedObj.setGuestId(mGuestId);
		clonedObj.setUserId(mUserId);
		clonedObj.setName(mName);
		clonedObj.setEmail(mEmail);
		clonedObj.setPhone(mPhone);
		// Calendar is mutable, so sharing the original would let a date picker on the copy change
		// this guest's dates too; a null date stays null.
		clonedObj.setStartDate(mStartDate != null ? (Calendar) mStartDate.clone() : null);
		clonedObj.setEndDate(mEndDate != null ? (Calendar) mEndDate.clone() : null);
		clonedObj.setHasAccess(mHasAccess);
		// Enum constants are shared singletons, so copying the reference is enough.
		clonedObj.setType(mType);
		return clonedObj;
	}

	/** Tells an edited copy from the guest it was cloned from. */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		// instanceof is false for null, so equals(null) returns false here.
		if (!(obj instanceof SmartHomeLockGuest)) {
			return false;
		}

		SmartHomeLockGuest guest = (SmartHomeLockGuest) obj;
		// Calendar.equals compares the instant and the calendar settings (time zone, leniency,
		// first day of week), so a clone's dates match, but a date rebuilt in another zone does
		// not.
		return guest.getGuestId() == mGuestId
				&& guest.hasAccess() == mHasAccess
				&& guest.getType() == mType
				&& Objects.equals(guest.getUserId(), mUserId)
				&& Objects.equals(guest.getName(), mName)
				&& Objects.equals(guest.getEmail(), mEmail)
				&& Objects.equals(guest.getPhone(), mPhone)
				&& Objects.equals(guest.getStartDate(), mStartDate)
				&& Objects.equals(guest.getEndDate(), mEndDate);
	}
}
