package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.File;
import java.io.Serializable;

/**
 * A photo given by URL or as a base64 string. While a screen is stopped the base64 data may be
 * parked in a temp file (photo file path) and the string emptied.
 */
public class Photo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mCaption = "";
	private String mPhotoUrl = "";
	private String mEncodedPhotoString = "";
	private String mPhotoFilePath = "";
	private boolean mIsNew = false;

	public void setCaption(String caption) { mCaption = caption; }

	public String getPhotoUrl() { return mPhotoUrl; }
	public void setPhotoUrl(String photoUrl) { mPhotoUrl = photoUrl; }

	public String getEncodedPhotoString() { return mEncodedPhotoString; }
	public void setEncodedPhotoString(String encodedPhotoString) { mEncodedPhotoString = encodedPhotoString; }

	public String getPhotoFilePath() { return mPhotoFilePath; }
	public void setPhotoFilePath(String photoFilePath) { mPhotoFilePath = photoFilePath; }

	/** The name of the photo's file, "" when it has none. */
	public String getPhotoFileName() {
		return mPhotoFilePath != null && mPhotoFilePath.length() > 0 ? new File(mPhotoFilePath).getName() : "";
	}

	/** True for a photo taken on the device and not sent yet. */
	public boolean isNew() { return mIsNew; }
	public void setIsNew(boolean isNew) { mIsNew = isNew; }
}
