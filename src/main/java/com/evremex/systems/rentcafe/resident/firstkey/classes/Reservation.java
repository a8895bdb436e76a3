/*
 * Holds one amenity booking: the amenity as an object and as an id, the requested day, start and
 * end, duration and guest count. It also holds the overbook reason, the payment type and account,
 * and the cost and deposit flags and amounts. Every field is set and read on its own. Nothing
 * keeps start, end and duration consistent, so callers must set them together. The mode field
 * starts null, so a reservation whose mode was never set is not ReserveAndPay.
 */
package com.evremex.systems.rentcafe.resident.firstkey.classes;

import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.Serializable;
import java.util.Calendar;

/**
 * An amenity reservation: when, for how long and how many guests, and how it is paid.
 */
public class Reservation implements Serializable {

	private static final long serialVersionUID = 1L;

	/** ReserveAndPay books and pays a new reservation in one step. */
	public enum ReservationMode { ReserveAndPay }

	private int mReservationId = 0;
	/**
	 * Null until setReservationMode runs; the enum's only value is ReserveAndPay.
	 */
	private ReservationMode mReservationMode = null;
	/**
	 * The amenity object and mAmenityId are separate. setAmenity does not update the id, so both
	 * must be set.
	 */
	private ReservationAmenity mAmenity = null;
	private int mAmenityId = 0;
	/**
	 * Kept apart from mStartDate, and the two setters are independent of each other.
	 */
	private Calendar mReservationStartDate = null;
	private Calendar mStartDate = null;
	private Calendar mEndDate = null;
	/**
	 * For example, a start of 10:00 and an end of 11:30 match a duration of 90. The class neither
	 * computes nor checks this.
	 */
	private int mDuration = 0;
	private int mGuestCount = 0;
	/**
	 * Unlike the other strings this one starts as null, so getOverbookReason returns null until a
	 * reason is set.
	 */
	private String mOverbookReason = null;
	/**
	 * Stays NONE until a payment type is set.
	 */
	private Common.PaymentType mPaymentType = Common.PaymentType.NONE;
	private String mCardType = "";
	private String mPaymentAccountId = "";
	private String mPaymentAccount = "";
	/**
	 * All three flags start false. The cost and deposit amounts are stored whether or not these
	 * flags are set.
	 */
	private boolean mIsCostRequired = false;
	private boolean mIsDepositRequired = false;
	private boolean mIsDepositHeld = false;
	/**
	 * Both amounts are doubles that stay 0 until their setters run.
	 */
	private double mCost = 0;
	private double mDeposit = 0;

	public int getReservationId() { return mReservationId; }

	public ReservationMode getReservationMode() { return mReservationMode; }

	public ReservationAmenity getAmenity() { return mAmenity; }

	public int getAmenityId() { return mAmenityId; }

	/** The day asked for; only its date is used. */
	public Calendar getReservationStartDate() { return mReservationStartDate; }

	public Calendar getStartDate() { return mStartDate; }

	public Calendar getEndDate() { return mEndDate; }

	/** Length in minutes. */
	public int getDuration() { return mDuration; }

	public int getGuestCount() { return mGuestCount; }

	public String getOverbookReason() { return mOverbookReason; }

	public Common.PaymentType getPaymentType() { return mPaymentType; }

	public String getCardType() { return mCardType; }

	public String getPaymentAccountId() { return mPaymentAccountId; }

	public String getPaymentAccount() { return mPaymentAccount; }

	public boolean isCostRequired() { return mIsCostRequired; }

	public boolean isDepositRequired() { return mIsDepositRequired; }

	public boolean isDepositHeld() { return mIsDepositHeld; }

	public double getCost() { return mCost; }

	public double getDeposit() { return mDeposit; }

	public void setReservationId(int reservationId) { mReservationId = reservationId; }

	public void setReservationMode(ReservationMode reservationMode) { mReservationMode = reservationMode; }

	public void setAmenity(ReservationAmenity amenity) { mAmenity = amenity; }

	public void setAmenityId(int amenityId) { mAmenityId = amenityId; }

	public void setReservationStartDate(Calendar reservationStartDate) { mReservationStartDate = reservationStartDate; }

	public void setStartDate(Calendar startDate) { mStartDate = startDate; }

	public void setEndDate(Calendar endDate) { mEndDate = endDate; }

	public void setDuration(int duration) { mDuration = duration; }

	public void setGuestCount(int guestCount) { mGuestCount = guestCount; }

	public void setOverbookReason(String overbookReason) { mOverbookReason = overbookReason; }

	public void setPaymentType(Common.PaymentType paymentType) { mPaymentType = paymentType; }

	public void setCardType(String cardType) { mCardType = cardType; }

	public void setPaymentAccountId(String paymentAccountId) { mPaymentAccountId = paymentAccountId; }

	public void setPaymentAccount(String paymentAccount) { mPaymentAccount = paymentAccount; }

	public void setIsCostRequired(boolean isCostRequired) { mIsCostRequired = isCostRequired; }

	public void setIsDepositRequired(boolean isDepositRequired) { mIsDepositRequired = isDepositRequired; }

	public void setIsDepositHeld(boolean isDepositHeld) { mIsDepositHeld = isDepositHeld; }

	public void setCost(double cost) { mCost = cost; }

	public void setDeposit(double deposit) { mDeposit = deposit; }
}
