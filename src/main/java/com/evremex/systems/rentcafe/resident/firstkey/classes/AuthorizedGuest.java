/*
 * Holds one authorized guest record: identity and names, permission and status flags, property,
 * unit and tenant identifiers, a start and end date, recurrence settings and an image string.
 * Callers fill it through the setters, and nothing ties the fields to one another. clone copies
 * the values into a fresh instance through those same setters. equals compares primitives and the
 * enum with == and compares strings and Calendars with a null-aware equals. hashCode hashes a
 * subset of the fields that equals compares, so equal guests always produce equal hashes.
 */
package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Objects;

public class AuthorizedGuest implements Serializable
{
    /**
     * The serial version is fixed, so Java serialization uses this value instead of computing one
     * from the fields declared below.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Numbers default to 0 and strings to "", but every string setter accepts null, so equals
     * handles null on each string field.
     */
    private int mGuestId = 0;
    private String mCode = "";
    private String mFirstName = "";
    private String mLastName = "";
    private String mFullName = "";
    private String mRelation = "";
    /**
     * This field is left null until setRelationList is called, because no default array is
     * created. Callers of getRelationList must allow for null.
     */
    private String[] mRelationList;
    private boolean mShouldAnnounceGuest = false;
    private boolean mIsAuthorizedForKey = false;
    private boolean mIsAuthorizedForLockoutAssist = false;
    private boolean mHasKey = false;
    private boolean mIsBlocked = false;
    private boolean mIsInactive = false;
    private int mRecurringScheduledId = 0;
    /**
     * Both dates are null until set. equals treats two null dates as matching, and a null date as
     * different from any set date.
     */
    private Calendar mStartDate = null;
    private Calendar mEndDate = null;
    private String mNotes = "";
    private String mPropertyCode = "";
    private String mPropertyId = "";
    private String mUnitCode = "";
    private String mUnitId = "";
    private String mTenantId = "";
    private String mTenantName = "";

    /**
     * Recurrence kind. Enum constants are single instances, so equals can compare them safely with
     * ==.
     */
    public enum RecurringType
    {
        Daily,
        Weekly,
        Monthly,
        Yearly
    }

    /**
     * A fresh guest has a recurrence of Daily with a frequency of 1. The other recurrence integers
     * start at 0.
     */
    private RecurringType mRecurType = RecurringType.Daily;
    private int mFrequency = 1;
    private int mOccurrence = 0;
    private int mDayOfMonth = 0;
    private int mWeekDayOfMonth = 0;
    /**
     * Weekday names are plain strings compared with String.equals, so "Monday" and "monday" make
     * two guests unequal.
     */
    private String mWeekDay = "";
    /**
     * The seven day flags are independent booleans. No code here requires any of them to be set,
     * or links them to mRecurType.
     */
    private boolean mIsMondaySelected = false;
    private boolean mIsTuesdaySelected = false;
    private boolean mIsWednesdaySelected = false;
    private boolean mIsThursdaySelected = false;
    private boolean mIsFridaySelected = false;
    private boolean mIsSaturdaySelected = false;
    private boolean mIsSundaySelected = false;
    /**
     * The yearly settings are stored as given. No setter checks ranges, so any int, including the
     * default 0, is kept.
     */
    private int mYearPattern = 0;
    private int mYearDayOfMonth = 0;
    private int mYearWeekOfMonth = 0;
    private String mYearDayOfWeek = "";
    private int mMonthOfYear = 0;
    private String mImage = "";
    /**
     * This flag defaults to false and changes only through setDidUpdateImage. setImage leaves it
     * untouched.
     */
    private boolean mDidUpdateImage = false;

    // Guest Id
    public int getGuestId() { return mGuestId; }
    public void setGuestId( int guestId ) { this.mGuestId = guestId; }

    // Code
    public String getCode() { return mCode; }
    public void setCode( String code ) { this.mCode = code; }

    // First Name
    public String getFirstName() { return mFirstName; }
    public void setFirstName( String firstName ) { this.mFirstName = firstName; }

    // Last Name
    public String getLastName() { return mLastName; }
    public void setLastName( String lastName ) { this.mLastName = lastName; }

    // Full Name
    public String getFullName() { return mFullName; }
    public void setFullName( String fullName ) { this.mFullName = fullName; }

    // Relation
    public String getRelation() { return mRelation; }
    public void setRelation( String relation ) { this.mRelation = relation; }

    /**
     * Returns the stored array itself, so writing to its elements through the returned reference
     * changes this guest's list.
     */
    public String[] getRelationList() { return mRelationList; }
    /**
     * Keeps the caller's array without copying it, so later changes the caller makes to that array
     * show up here.
     */
    public void setRelationList( String[] relationList ) { this.mRelationList = relationList; }

    // Should Announce Guest
    public boolean shouldAnnounceGuest() { return mShouldAnnounceGuest; }
    public void setShouldAnnounceGuest( boolean shouldAnnounceGuest ) { this.mShouldAnnounceGuest = shouldAnnounceGuest; }

    // Is Authorized for Key
    public boolean isAuthorizedForKey() { return mIsAuthorizedForKey; }
    public void setIsAuthorizedForKey( boolean isAuthorizedForKey ) { this.mIsAuthorizedForKey = isAuthorizedForKey; }

    // Is Authorized for LockoutAssist
    public boolean isAuthorizedForLockoutAssist() { return mIsAuthorizedForLockoutAssist; }
    public void setIsAuthorizedForLockoutAssist( boolean isAuthorizedForLockoutAssist ) { this.mIsAuthorizedForLockoutAssist = isAuthorizedForLockoutAssist; }

    // Has Key
    public boolean hasKey() { return mHasKey; }
    public void setHasKey( boolean hasKey ) { this.mHasKey = hasKey; }

    // Is Blocked
    public boolean isBlocked() { return mIsBlocked; }
    public void setIsBlocked( boolean isBlocked ) { this.mIsBlocked = isBlocked; }

    // Is Inactive
    public boolean isInactive() { return mIsInactive; }
    public void setIsInactive( boolean isInactive ) { this.mIsInactive = isInactive; }

    // Recurring Scheduled Id
    public int getRecurringScheduledId() { return mRecurringScheduledId; }
    public void setRecurringScheduledId( int recurringScheduledId ) { this.mRecurringScheduledId = recurringScheduledId; }

    // Start Date
    public Calendar getStartDate() { return mStartDate; }
    /**
     * Stores the given Calendar reference. If the caller later moves that Calendar in place, this
     * guest's start date moves with it.
     */
    public void setStartDate( Calendar startDate ) { this.mStartDate = startDate; }

    // End Date
    public Calendar getEndDate() { return mEndDate; }
    /**
     * Like the start date, this stores the caller's Calendar object rather than a snapshot of its
     * time.
     */
    public void setEndDate( Calendar endDate ) { this.mEndDate = endDate; }

    // Notes
    public String getNotes() { return mNotes; }
    public void setNotes( String notes ) { this.mNotes = notes; }

    // Property Code
    public String getPropertyCode() { return mPropertyCode; }
    public void setPropertyCode( String code ) { this.mPropertyCode = code; }

    // Property Id
    public String getPropertyId() { return mPropertyId; }
    public void setPropertyId( String Id ) { this.mPropertyId = Id; }

    // Unit Code
    public String getUnitCode() { return mUnitCode; }
    public void setUnitCode( String code ) { this.mUnitCode = code; }

    // Unit Id
    public String getUnitId() { return mUnitId; }
    public void setUnitId( String Id ) { this.mUnitId = Id; }

    // Tenant Id
    public String getTenantId() { return mTenantId; }
    public void setTenantId( String Id ) { this.mTenantId = Id; }

    // TenantName
    public String getTenantName() { return mTenantName; }
    public void setTenantName( String name ) { this.mTenantName = name; }

    // Recurring Type
    public RecurringType getRecurType() { return mRecurType; }
    /**
     * Accepts null. equals still works with ==, and Objects.hash in hashCode accepts a null
     * element.
     */
    public void setRecurType( RecurringType recurType ) { this.mRecurType = recurType; }

    // Frequency
    public int getFrequency() { return mFrequency; }
    /**
     * Stored without checks, so zero or negative values are kept as given.
     */
    public void setFrequency( int frequency ) { this.mFrequency = frequency; }

    // Occurrence
    public int getOccurrence() { return mOccurrence; }
    public void setOccurrence( int occurrence ) { this.mOccurrence = occurrence; }

    // Day of Month
    public int getDayOfMonth() { return mDayOfMonth; }
    public void setDayOfMonth( int dayOfMonth ) { this.mDayOfMonth = dayOfMonth; }

    // Week Day of Month
    public int getWeekDayOfMonth() { return mWeekDayOfMonth; }
    public void setWeekDayOfMonth( int weekDayOfMonth ) { this.mWeekDayOfMonth = weekDayOfMonth; }

    // Week Day
    public String getWeekDay() { return mWeekDay; }
    public void setWeekDay( String weekDay ) { this.mWeekDay = weekDay; }

    // Monday Selected
    public boolean isMondaySelected() { return mIsMondaySelected; }
    public void setMondaySelected( boolean isMondaySelected ) { this.mIsMondaySelected = isMondaySelected; }

    // Tuesday Selected
    public boolean isTuesdaySelected() { return mIsTuesdaySelected; }
    public void setTuesdaySelected( boolean isTuesdaySelected ) { this.mIsTuesdaySelected = isTuesdaySelected; }

    // Wednesday Selected
    public boolean isWednesdaySelected() { return mIsWednesdaySelected; }
    public void setWednesdaySelected( boolean isWednesdaySelected ) { this.mIsWednesdaySelected = isWednesdaySelected; }

    // Thursday Selected
    public boolean isThursdaySelected() { return mIsThursdaySelected; }
    public void setThursdaySelected( boolean isThursdaySelected ) { this.mIsThursdaySelected = isThursdaySelected; }

    // Friday Selected
    public boolean isFridaySelected() { return mIsFridaySelected; }
    public void setFridaySelected( boolean isFridaySelected ) { this.mIsFridaySelected = isFridaySelected; }

    // Saturday Selected
    public boolean isSaturdaySelected() { return mIsSaturdaySelected; }
    public void setSaturdaySelected( boolean isSaturdaySelected ) { this.mIsSaturdaySelected = isSaturdaySelected; }

    // Sunday Selected
    public boolean isSundaySelected() { return mIsSundaySelected; }
    public void setSundaySelected( boolean isSundaySelected ) { this.mIsSundaySelected = isSundaySelected; }

    // Year Pattern
    public int getYearPattern() { return mYearPattern; }
    public void setYearPattern( int yearPattern ) { this.mYearPattern = yearPattern; }

    // Year Day of Month
    public int getYearDayOfMonth() { return mYearDayOfMonth; }
    public void setYearDayOfMonth( int yearDayOfMonth ) { this.mYearDayOfMonth = yearDayOfMonth; }

    // Year Week of Month
    public int getYearWeekOfMonth() { return mYearWeekOfMonth; }
    public void setYearWeekOfMonth( int yearWeekOfMonth ) { this.mYearWeekOfMonth = yearWeekOfMonth; }

    // Year Day of Week
    public String getYearDayOfWeek() { return mYearDayOfWeek; }
    public void setYearDayOfWeek( String yearDayOfWeek ) { this.mYearDayOfWeek = yearDayOfWeek; }

    // Month of Year
    public int getMonthOfYear() { return mMonthOfYear; }
    public void setMonthOfYear( int monthOfYear ) { this.mMonthOfYear = monthOfYear; }

    // Image
    public String getImage() { return mImage; }
    /**
     * Only the string is replaced here. The update flag must be set separately with
     * setDidUpdateImage.
     */
    public void setImage( String image ) { this.mImage = image; }

    // Did Update Image
    public boolean didUpdateImage() { return mDidUpdateImage; }
    public void setDidUpdateImage( boolean didUpdateImage ) { this.mDidUpdateImage = didUpdateImage; }

    /**
     * Builds a new guest and passes each listed value to the matching setter. Strings and the enum
     * are immutable, so sharing them is harmless. The relation array and both Calendars are
     * mutable, and the copy holds the same objects, so changing one of them in place affects both
     * guests.
     */
    @Override
    public AuthorizedGuest clone()
    {
        // Starts from the defaults of a new instance. Any field not set below keeps its default
        // value.
        AuthorizedGuest clonedObj = new AuthorizedGuest();
        clonedObj.setGuestId( mGuestId );
        clonedObj.setCode( mCode );
        clonedObj.setFirstName( mFirstName );
        clonedObj.setLastName( mLastName );
        clonedObj.setFullName( mFullName );
        clonedObj.setRelation( mRelation );
        // Only the array reference is copied, so both guests then point at the same array.
        clonedObj.setRelationList( mRelationList );
        clonedObj.setShouldAnnounceGuest( mShouldAnnounceGuest );
        clonedObj.setIsAuthorizedForKey( mIsAuthorizedForKey );
        clonedObj.setIsAuthorizedForLockoutAssist( mIsAuthorizedForLockoutAssist );
        clonedObj.setHasKey( mHasKey );
        clonedObj.setIsBlocked( mIsBlocked );
        clonedObj.setIsInactive( mIsInactive );
        clonedObj.setRecurringScheduledId( mRecurringScheduledId );
        // The copy shares these Calendar objects. To change the copy's dates without touching the
        // original, call setStartDate or setEndDate with a new Calendar instead of editing the
        // shared one.
        clonedObj.setStartDate( mStartDate );
        clonedObj.setEndDate( mEndDate );
        clonedObj.setNotes( mNotes );
        clonedObj.setPropertyCode( mPropertyCode );
        clonedObj.setPropertyId( mPropertyId );
        clonedObj.setUnitCode( mUnitCode );
        clonedObj.setUnitId( mUnitId );
        clonedObj.setTenantId( mTenantId );
        clonedObj.setTenantName( mTenantName );
        // The enum value is copied as is, so the copy keeps the same recurrence kind, frequency
        // and pattern integers that follow.
        clonedObj.setRecurType( mRecurType );
        clonedObj.setFrequency( mFrequency );
        clonedObj.setOccurrence( mOccurrence );
        clonedObj.setDayOfMonth( mDayOfMonth );
        clonedObj.setWeekDayOfMonth( mWeekDayOfMonth );
        clonedObj.setWeekDay( mWeekDay );
        clonedObj.setMondaySelected( mIsMondaySelected );
        clonedObj.setTuesdaySelected( mIsTuesdaySelected );
        clonedObj.setWednesdaySelected( mIsWednesdaySelected );
        clonedObj.setThursdaySelected( mIsThursdaySelected );
        clonedObj.setFridaySelected( mIsFridaySelected );
        clonedObj.setSaturdaySelected( mIsSaturdaySelected );
        clonedObj.setSundaySelected( mIsSundaySelected );
        clonedObj.setYearPattern( mYearPattern );
        clonedObj.setYearDayOfMonth( mYearDayOfMonth );
        clonedObj.setYearWeekOfMonth( mYearWeekOfMonth );
        clonedObj.setYearDayOfWeek( mYearDayOfWeek );
        clonedObj.setMonthOfYear( mMonthOfYear );
        // The image string is shared by reference, which is safe because strings cannot change.
        clonedObj.setImage( mImage );

        // The returned guest is equal to this one under equals, since every field that equals
        // compares has been copied.
        return clonedObj;
    }

    @Override
    public boolean equals( Object obj )
    {
        // When both references point to the same object, the result is true without any field
        // comparison.
        if ( this == obj ) {
            return true;
        }

        // instanceof is false for null, so equals(null) returns false without a separate null
        // check. Subclass instances also pass this test.
        if ( obj instanceof AuthorizedGuest )
        {
            AuthorizedGuest compAuthorizedGuest = (AuthorizedGuest) obj;

            // The ids, flags, pattern integers and enum are compared first with ==, and && stops
            // at the first mismatch. For example, two guests with identical names but guest ids 5
            // and 6 are unequal before any string is read. Each string and Calendar then matches
            // only when both are null or both are equal. Calendar.equals also compares calendar
            // settings such as time zone, not just the instant, so the same moment in two zones
            // does not match.
            return ( compAuthorizedGuest.getGuestId() == mGuestId &&
                     compAuthorizedGuest.shouldAnnounceGuest() == mShouldAnnounceGuest &&
                     compAuthorizedGuest.isAuthorizedForKey() == mIsAuthorizedForKey &&
                     compAuthorizedGuest.isAuthorizedForLockoutAssist() == mIsAuthorizedForLockoutAssist &&
                     compAuthorizedGuest.hasKey() == mHasKey &&
                     compAuthorizedGuest.isBlocked() == mIsBlocked &&
                     compAuthorizedGuest.isInactive() == mIsInactive &&
                     compAuthorizedGuest.getRecurringScheduledId() == mRecurringScheduledId &&
                     compAuthorizedGuest.getRecurType() == mRecurType &&
                     compAuthorizedGuest.getFrequency() == mFrequency &&
                     compAuthorizedGuest.getOccurrence() == mOccurrence &&
                     compAuthorizedGuest.getDayOfMonth() == mDayOfMonth &&
                     compAuthorizedGuest.getWeekDayOfMonth() == mWeekDayOfMonth &&
                     compAuthorizedGuest.isMondaySelected() == mIsMondaySelected &&
                     compAuthorizedGuest.isTuesdaySelected() == mIsTuesdaySelected &&
                     compAuthorizedGuest.isWednesdaySelected() == mIsWednesdaySelected &&
                     compAuthorizedGuest.isThursdaySelected() == mIsThursdaySelected &&
                     compAuthorizedGuest.isFridaySelected() == mIsFridaySelected &&
                     compAuthorizedGuest.isSaturdaySelected() == mIsSaturdaySelected &&
                     compAuthorizedGuest.isSundaySelected() == mIsSundaySelected &&
                     compAuthorizedGuest.getYearPattern() == mYearPattern &&
                     compAuthorizedGuest.getYearDayOfMonth() == mYearDayOfMonth &&
                     compAuthorizedGuest.getYearWeekOfMonth() == mYearWeekOfMonth &&
                     compAuthorizedGuest.getMonthOfYear() == mMonthOfYear &&
                     ( ( compAuthorizedGuest.getCode() == null && mCode == null ) || ( compAuthorizedGuest.getCode() != null && compAuthorizedGuest.getCode().equals( mCode ) ) ) &&
                     ( ( compAuthorizedGuest.getFirstName() == null && mFirstName == null ) || ( compAuthorizedGuest.getFirstName() != null && compAuthorizedGuest.getFirstName().equals( mFirstName ) ) ) &&
                     ( ( compAuthorizedGuest.getLastName() == null && mLastName == null ) || ( compAuthorizedGuest.getLastName() != null && compAuthorizedGuest.getLastName().equals( mLastName ) ) ) &&
                     ( ( compAuthorizedGuest.getFullName() == null && mFullName == null ) || ( compAuthorizedGuest.getFullName() != null && compAuthorizedGuest.getFullName().equals( mFullName ) ) ) &&
                     ( ( compAuthorizedGuest.getRelation() == null && mRelation == null ) || ( compAuthorizedGuest.getRelation() != null && compAuthorizedGuest.getRelation().equals( mRelation ) ) ) &&
                     ( ( compAuthorizedGuest.getNotes() == null && mNotes == null ) || ( compAuthorizedGuest.getNotes() != null && compAuthorizedGuest.getNotes().equals( mNotes ) ) ) &&
                     ( ( compAuthorizedGuest.getPropertyCode() == null && mPropertyCode == null ) || ( compAuthorizedGuest.getPropertyCode() != null && compAuthorizedGuest.getPropertyCode().equals( mPropertyCode ) ) ) &&
                     ( ( compAuthorizedGuest.getPropertyId() == null && mPropertyId == null ) || ( compAuthorizedGuest.getPropertyId() != null && compAuthorizedGuest.getPropertyId().equals( mPropertyId ) ) ) &&
                     ( ( compAuthorizedGuest.getUnitCode() == null && mUnitCode == null ) || ( compAuthorizedGuest.getUnitCode() != null && compAuthorizedGuest.getUnitCode().equals( mUnitCode ) ) ) &&
                     ( ( compAuthorizedGuest.getUnitId() == null && mUnitId == null ) || ( compAuthorizedGuest.getUnitId() != null && compAuthorizedGuest.getUnitId().equals( mUnitId ) ) ) &&
                     ( ( compAuthorizedGuest.getTenantId() == null && mTenantId == null ) || ( compAuthorizedGuest.getTenantId() != null && compAuthorizedGuest.getTenantId().equals( mTenantId ) ) ) &&
                     ( ( compAuthorizedGuest.getTenantName() == null && mTenantName == null ) || ( compAuthorizedGuest.getTenantName() != null && compAuthorizedGuest.getTenantName().equals( mTenantName ) ) ) &&
                     ( ( compAuthorizedGuest.getWeekDay() == null && mWeekDay == null ) || ( compAuthorizedGuest.getWeekDay() != null && compAuthorizedGuest.getWeekDay().equals( mWeekDay ) ) ) &&
                     ( ( compAuthorizedGuest.getYearDayOfWeek() == null && mYearDayOfWeek == null ) || ( compAuthorizedGuest.getYearDayOfWeek() != null && compAuthorizedGuest.getYearDayOfWeek().equals( mYearDayOfWeek ) ) ) &&
                     ( ( compAuthorizedGuest.getStartDate() == null && mStartDate == null ) || ( compAuthorizedGuest.getStartDate() != null && compAuthorizedGuest.getStartDate().equals( mStartDate ) ) ) &&
                     ( ( compAuthorizedGuest.getEndDate() == null && mEndDate == null ) || ( compAuthorizedGuest.getEndDate() != null && compAuthorizedGuest.getEndDate().equals( mEndDate ) ) ) &&
                     ( ( compAuthorizedGuest.getImage() == null && mImage == null ) || ( compAuthorizedGuest.getImage() != null && compAuthorizedGuest.getImage().equals( mImage ) ) ) );
        }

        // Any object that is not an AuthorizedGuest is never equal to this guest.
        return false;
    }

    @Override
    public int hashCode()
    {
        // Hashes twelve fields, each of which equals also compares, so two equal guests always
        // hash alike. Guests that differ only in fields outside this list, such as the day flags,
        // get the same hash, which hashCode permits. Objects.hash boxes mGuestId and accepts null
        // strings and dates. Calendar.hashCode also depends on calendar settings such as time
        // zone, which is consistent with Calendar.equals.
        return Objects.hash( mGuestId, mCode, mFirstName, mLastName, mFullName, mRelation, mStartDate, mEndDate, mNotes, mUnitId, mTenantId, mRecurType );
    }
}
