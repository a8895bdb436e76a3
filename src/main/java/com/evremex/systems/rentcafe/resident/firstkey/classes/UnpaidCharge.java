/*
 * Holds one unpaid ledger charge as a serializable bean, plus whether the resident has picked it
 * to pay. The total, paid and unpaid amounts are each stored as given and are not computed from
 * one another. getAmountToPay turns the selection into the amount this charge adds to a payment.
 */
package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A charge on the resident's ledger not yet paid in full.
 */
public class UnpaidCharge implements Serializable {

	/**
	 * Fixed so that serialized copies still deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private int mChargeId = 0;
	private String mNotes = "";
	private double mTotalAmount = 0;
	private double mPaidAmount = 0;
	/**
	 * Stored as set, not derived: a total of 100 with 40 paid reads 0 here until
	 * setUnpaidAmount(60) is called.
	 */
	private double mUnpaidAmount = 0;
	private Calendar mDate = null;
	private int mSequence = 0;
	private int mCamChargeId = 0;
	private String mTypeId = "";
	private String mCashAccountId = "";
	private long mOregonChargeSequenceWeight = 0;
	/**
	 * Starts false, so a new charge adds nothing to a payment until it is selected.
	 */
	private boolean mIsSelectedToPay = false;

	public int getChargeId() { return mChargeId; }
	public void setChargeId(int chargeId) { mChargeId = chargeId; }

	public void setNotes(String notes) { mNotes = notes; }

	public void setTotalAmount(double totalAmount) { mTotalAmount = totalAmount; }

	public void setPaidAmount(double paidAmount) { mPaidAmount = paidAmount; }

	public double getUnpaidAmount() { return mUnpaidAmount; }
	public void setUnpaidAmount(double unpaidAmount) { mUnpaidAmount = unpaidAmount; }

	public Calendar getDate() { return mDate; }
	public void setDate(Calendar date) { mDate = date; }

	public void setSequence(int sequence) { mSequence = sequence; }

	public void setCamChargeId(int camChargeId) { mCamChargeId = camChargeId; }

	public String getTypeId() { return mTypeId; }
	public void setTypeId(String typeId) { mTypeId = typeId; }

	public void setCashAccountId(String cashAccountId) { mCashAccountId = cashAccountId; }

	public void setOregonChargeSequenceWeight(long oregonChargeSequenceWeight) { mOregonChargeSequenceWeight = oregonChargeSequenceWeight; }

	public void setSelectedToPay(boolean isSelectedToPay) { mIsSelectedToPay = isSelectedToPay; }

	/** A charge selected to pay is paid in full; one not selected pays nothing. */
	public double getAmountToPay() {
		// For example, an unpaid amount of 120.50 gives 120.50 when selected and 0 when not; a
		// part payment is not possible here.
		return mIsSelectedToPay ? mUnpaidAmount : 0;
	}
}
