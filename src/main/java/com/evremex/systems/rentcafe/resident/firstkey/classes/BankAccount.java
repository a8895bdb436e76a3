/*
 * Holds one payment bank account as mutable fields that callers fill through setters and read back
 * through getters. The class does no parsing, checking or formatting of its own. Every String
 * field starts as "" and every enum and Calendar field starts as null. A reader must therefore
 * null-check the account type, verification status and dates, but can use the strings directly
 * unless a setter stored null.
 */
package com.evremex.systems.rentcafe.resident.firstkey.classes;

import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A bank account the resident pays from. An account still being verified also carries its
 * verification state.
 */
public class BankAccount implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable across compatible changes to the
	 * field set.
	 */
	private static final long serialVersionUID = 1L;

	private int mAccountId = 0;
	private String mUnverifiedId = "";
	private String mAccountHolderName = "";
	private String mRoutingNumber = "";
	private String mTransitNumber = "";
	private String mInstitutionNumber = "";
	/**
	 * mAccountNumber and mAccountNumberUnmasked are two independent fields. Neither setter derives
	 * one from the other, so a caller must set both.
	 */
	private String mAccountNumber = "";
	private String mAccountNumberUnmasked = "";
	private String mBankName = "";
	private String mNotes = "";
	private String mCountryCode = "";
	/**
	 * Null until setAccountType runs, and getAccountType returns it unchanged, so callers must
	 * handle null.
	 */
	private Common.PaymentBankAccountType mAccountType = null;
	private boolean mIsDefault = false;
	/**
	 * Null until set, so getVerificationStatus returns null for an account whose status was never
	 * given.
	 */
	private Common.PaymentBankVerificationStatus mVerificationStatus = null;
	private String mRejectReason = "";
	private String mRejectReasonDetail = "";
	/**
	 * Both dates stay null until their setters run.
	 */
	private Calendar mCreationDate = null;
	private Calendar mVerificationDate = null;

	public int getAccountId() { return mAccountId; }
	public void setAccountId(int accountId) { mAccountId = accountId; }

	public void setUnverifiedId(String unverifiedId) { mUnverifiedId = unverifiedId; }

	public String getAccountHolderName() { return mAccountHolderName; }
	public void setAccountHolderName(String accountHolderName) { mAccountHolderName = accountHolderName; }

	public String getRoutingNumber() { return mRoutingNumber; }
	public void setRoutingNumber(String routingNumber) { mRoutingNumber = routingNumber; }

	public String getTransitNumber() { return mTransitNumber; }
	public void setTransitNumber(String transitNumber) { mTransitNumber = transitNumber; }

	public String getInstitutionNumber() { return mInstitutionNumber; }
	public void setInstitutionNumber(String institutionNumber) { mInstitutionNumber = institutionNumber; }

	/** The number as shown, masked. */
	public String getAccountNumber() { return mAccountNumber; }
	/**
	 * Stores the string as given. No masking happens here, so the caller must pass an already
	 * masked number.
	 */
	public void setAccountNumber(String accountNumber) { mAccountNumber = accountNumber; }

	public String getAccountNumberUnmasked() { return mAccountNumberUnmasked; }
	/**
	 * Holds the full number beside the masked one. It is not transient, so it is serialized along
	 * with the rest of the object.
	 */
	public void setAccountNumberUnmasked(String accountNumberUnmasked) { mAccountNumberUnmasked = accountNumberUnmasked; }

	public String getBankName() { return mBankName; }
	public void setBankName(String bankName) { mBankName = bankName; }

	public String getNotes() { return mNotes; }
	public void setNotes(String notes) { mNotes = notes; }

	public void setCountryCode(String countryCode) { mCountryCode = countryCode; }

	public Common.PaymentBankAccountType getAccountType() { return mAccountType; }
	public void setAccountType(Common.PaymentBankAccountType accountType) { mAccountType = accountType; }

	public boolean isDefault() { return mIsDefault; }

	public Common.PaymentBankVerificationStatus getVerificationStatus() { return mVerificationStatus; }

	public void setVerificationStatus(Common.PaymentBankVerificationStatus verificationStatus) { mVerificationStatus = verificationStatus; }

	public void setRejectReason(String rejectReason) { mRejectReason = rejectReason; }

	public void setRejectReasonDetail(String rejectReasonDetail) { mRejectReasonDetail = rejectReasonDetail; }

	public void setCreationDate(Calendar creationDate) { mCreationDate = creationDate; }

	public void setVerificationDate(Calendar verificationDate) { mVerificationDate = verificationDate; }
}
