package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;

/**
 * A voice memo of a request, as a base64 string.
 */
public class RequestRecording implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mEncodedRecordingString = "";
	private boolean mIsNew = false;

	public String getEncodedRecordingString() { return mEncodedRecordingString; }
	public void setEncodedRecordingString(String encodedRecordingString) { mEncodedRecordingString = encodedRecordingString; }

	/** True for a memo recorded on the device and not sent yet. */
	public boolean isNew() { return mIsNew; }
	public void setIsNew(boolean isNew) { mIsNew = isNew; }
}
