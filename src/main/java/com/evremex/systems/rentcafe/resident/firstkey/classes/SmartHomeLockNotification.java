/*
 * Holds one entry of a lock's notification log as a serializable bean. The name, person type and
 * agent code start as empty strings, the type as Unknown, and the three dates as null until they
 * are set.
 */
package com.evremex.systems.rentcafe.resident.firstkey.classes;

import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One entry of a smart lock's notification log: access granted, revoked or a PIN sent to someone.
 */
public class SmartHomeLockNotification implements Serializable {

	/**
	 * Fixed so that serialized copies still deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String mPersonName = "";
	private String mPersonType = "";
	private String mAgentCode = "";
	/**
	 * Unknown until set, so an entry the server gave no type still has a non-null type to test.
	 */
	private Common.SmartHomeLockNotificationType mNotificationType = Common.SmartHomeLockNotificationType.Unknown;
	/**
	 * The three dates stay null until set; each is stored as passed in, not copied.
	 */
	private Calendar mSendDate = null;
	private Calendar mAccessStartDate = null;
	private Calendar mAccessEndDate = null;

	public String getPersonName() { return mPersonName; }
	public void setPersonName(String personName) { mPersonName = personName; }

	public String getPersonType() { return mPersonType; }
	public void setPersonType(String personType) { mPersonType = personType; }

	public String getAgentCode() { return mAgentCode; }
	public void setAgentCode(String agentCode) { mAgentCode = agentCode; }

	public Common.SmartHomeLockNotificationType getNotificationType() { return mNotificationType; }
	public void setNotificationType(Common.SmartHomeLockNotificationType notificationType) { mNotificationType = notificationType; }

	public void setSendDate(Calendar sendDate) { mSendDate = sendDate; }

	public void setAccessStartDate(Calendar accessStartDate) { mAccessStartDate = accessStartDate; }

	public void setAccessEndDate(Calendar accessEndDate) { mAccessEndDate = accessEndDate; }
}
