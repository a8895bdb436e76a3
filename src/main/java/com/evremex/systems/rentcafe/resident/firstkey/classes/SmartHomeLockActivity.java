package com.evremex.systems.rentcafe.resident.firstkey.classes;

import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One entry of a smart lock's activity log: the state the lock went to, who did it, how and when.
 */
public class SmartHomeLockActivity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mState = "";
	private String mPerson = "";
	private Common.SmartHomeLockActivityMethod mMethod = Common.SmartHomeLockActivityMethod.Unknown;
	private Calendar mTime = null;

	public String getState() { return mState; }
	public void setState(String state) { mState = state; }

	public String getPerson() { return mPerson; }
	public void setPerson(String person) { mPerson = person; }

	public Common.SmartHomeLockActivityMethod getMethod() { return mMethod; }
	public void setMethod(Common.SmartHomeLockActivityMethod method) { mMethod = method; }

	public Calendar getTime() { return mTime; }
	public void setTime(Calendar time) { mTime = time; }
}
