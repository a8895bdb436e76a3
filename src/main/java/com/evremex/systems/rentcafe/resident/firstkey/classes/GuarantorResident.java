package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;

/**
 * The resident a student guarantor acts for; payment calls send its ids.
 */
public class GuarantorResident implements Serializable {

	private static final long serialVersionUID = 1L;

	private long mTenantId = 0;
	private long mPropertyId = 0;

	public long getTenantId() { return mTenantId; }

	public long getPropertyId() { return mPropertyId; }
}
