/*
 * Holds one request's header (code, dates, status, priority, category, location, people, property
 * and unit), its text fields, the entry and pet flags, and a rating. It also holds three lists:
 * photos, voice memos and extra fields. The lists are final, created empty and returned directly
 * by their getters, so callers fill them by adding to the returned list. The occupant, property
 * and unit ids, the location and the pet flag are read through getters only.
 */
package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A maintenance (work order) or leasing office request with its photos and voice memos.
 */
public class Request implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mCode = "";
	/**
	 * Both dates stay null until set, so getCompletionDate returns null for a request that has not
	 * been given one.
	 */
	private Calendar mCallDate = null;
	private Calendar mCompletionDate = null;
	private String mStatus = "";
	private String mPriority = "";
	private String mCategory = "";
	private String mSubcategory = "";
	private String mLocation = "";
	private String mAccessNotes = "";
	private String mFullDescription = "";
	private String mProblemDescription = "";
	private String mTechnicianNotes = "";
	private String mVendor = "";
	/**
	 * Ids are kept as Strings. Occupant, property and unit each have an id field and a name field
	 * stored separately.
	 */
	private String mOccupantId = "";
	private String mOccupantName = "";
	private String mPropertyId = "";
	private String mPropertyName = "";
	private String mUnitId = "";
	private String mUnitName = "";
	/**
	 * False unless setIsOkToEnter is called.
	 */
	private boolean mIsOkToEnter = false;
	private boolean mHasPet = false;
	private int mTenantRating = 0;
	/**
	 * The three lists are final and created empty. Each getter returns the same non-null list on
	 * every call.
	 */
	private final ArrayList<Photo> mPhotos = new ArrayList<>();
	private final ArrayList<RequestRecording> mRecordings = new ArrayList<>();
	private final ArrayList<RequestUserDefinedField> mUserDefinedFields = new ArrayList<>();

	/** The request number, e.g. "WO-1001". */
	public String getCode() { return mCode; }
	public void setCode(String code) { mCode = code; }

	public Calendar getCallDate() { return mCallDate; }
	public void setCallDate(Calendar callDate) { mCallDate = callDate; }

	public Calendar getCompletionDate() { return mCompletionDate; }
	public void setCompletionDate(Calendar completionDate) { mCompletionDate = completionDate; }

	public String getStatus() { return mStatus; }
	public void setStatus(String status) { mStatus = status; }

	public String getPriority() { return mPriority; }
	public void setPriority(String priority) { mPriority = priority; }

	public String getCategory() { return mCategory; }
	public void setCategory(String category) { mCategory = category; }

	public String getSubcategory() { return mSubcategory; }
	public void setSubcategory(String subcategory) { mSubcategory = subcategory; }

	public String getLocation() { return mLocation; }

	public String getAccessNotes() { return mAccessNotes; }
	public void setAccessNotes(String accessNotes) { mAccessNotes = accessNotes; }

	/** The office's notes on the request. */
	public String getFullDescription() { return mFullDescription; }
	public void setFullDescription(String fullDescription) { mFullDescription = fullDescription; }

	/** The resident's description of the problem. */
	public String getProblemDescription() { return mProblemDescription; }
	public void setProblemDescription(String problemDescription) { mProblemDescription = problemDescription; }

	public String getTechnicianNotes() { return mTechnicianNotes; }
	public void setTechnicianNotes(String technicianNotes) { mTechnicianNotes = technicianNotes; }

	public String getVendor() { return mVendor; }
	public void setVendor(String vendor) { mVendor = vendor; }

	public String getOccupantId() { return mOccupantId; }

	public void setOccupantName(String occupantName) { mOccupantName = occupantName; }

	public String getPropertyId() { return mPropertyId; }

	/** The property the request is for, by name. */
	public String getProperty() { return mPropertyName; }
	public void setPropertyName(String propertyName) { mPropertyName = propertyName; }

	public String getUnitId() { return mUnitId; }

	/** The unit the request is for, by name. */
	public String getUnit() { return mUnitName; }
	public void setUnitName(String unitName) { mUnitName = unitName; }

	public boolean isOkToEnter() { return mIsOkToEnter; }
	public void setIsOkToEnter(boolean isOkToEnter) { mIsOkToEnter = isOkToEnter; }

	public boolean hasPet() { return mHasPet; }

	/** The resident's rating of the finished work, 0 when not rated. */
	public int getTenantRating() { return mTenantRating; }
	/**
	 * Stored as given; no range check is applied here.
	 */
	public void setTenantRating(int tenantRating) { mTenantRating = tenantRating; }

	public ArrayList<Photo> getPhotos() { return mPhotos; }

	public ArrayList<RequestRecording> getRecordings() { return mRecordings; }

	public ArrayList<RequestUserDefinedField> getUserDefinedFields() { return mUserDefinedFields; }
}
