/*
 * Holds one smart lock's identity and last known state as a serializable bean, with non-null
 * defaults for every field. The lock code and whether it is shown are kept as two separate values,
 * so storing a code never shows it by itself.
 */
package com.evremex.systems.rentcafe.resident.firstkey.classes;

import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.Serializable;

/**
 * A smart lock of the resident's unit, with its last known state.
 */
public class SmartHomeLock implements Serializable {

	/**
	 * Fixed so that serialized copies still deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String mUserId = "";
	private String mLockId = "";
	private String mLockGateway = "";
	private String mLockVoyagerId = "";
	/**
	 * Unknown until a status is set, so a new lock reads neither locked nor unlocked.
	 */
	private Common.SmartHomeLockStatus mLockStatus = Common.SmartHomeLockStatus.Unknown;
	private double mBatteryStatus = 0;
	private boolean mIsLoading = false;
	/**
	 * Empty until set; empty can mean either no code or a code not yet fetched.
	 */
	private String mLockCode = "";
	/**
	 * Starts false, so a code appears only after setShowingCode(true) is called, even if mLockCode
	 * is already filled.
	 */
	private boolean mIsShowingCode = false;

	public String getUserId() { return mUserId; }
	public void setUserId(String userId) { mUserId = userId; }

	public String getLockId() { return mLockId; }
	public void setLockId(String lockId) { mLockId = lockId; }

	public String getLockGateway() { return mLockGateway; }
	public void setLockGateway(String lockGateway) { mLockGateway = lockGateway; }

	public void setLockVoyagerId(String lockVoyagerId) { mLockVoyagerId = lockVoyagerId; }

	public Common.SmartHomeLockStatus getLockStatus() { return mLockStatus; }
	public void setLockStatus(Common.SmartHomeLockStatus lockStatus) { mLockStatus = lockStatus; }

	/** Battery level in percent. */
	public double getBatteryStatus() { return mBatteryStatus; }
	public void setBatteryStatus(double batteryStatus) { mBatteryStatus = batteryStatus; }

	public boolean isLoading() { return mIsLoading; }
	public void setLoading(boolean isLoading) { mIsLoading = isLoading; }

	public String getLockCode() { return mLockCode; }
	public void setLockCode(String lockCode) { mLockCode = lockCode; }

	public boolean isShowingCode() { return mIsShowingCode; }
	public void setShowingCode(boolean isShowingCode) { mIsShowingCode = isShowingCode; }
}
