package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A charge or a deposit billed for a reservation.
 */
public class ReservationCharge implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mReservationId = 0;
	private int mPricingId = 0;
	private int mChargeId = 0;
	private String mChargeCode = "";
	private String mChargeDescription = "";
	private String mControlNumber = "";
	private double mAmount = 0;
	private double mTax1 = 0;
	private double mTax2 = 0;
	private double mDuration = 0;
	private boolean mIsDeposit = false;
	private boolean mIsDepositHeld = false;
	private Calendar mChargeDate = null;
	private Calendar mPaidDate = null;
	private long mTransactionId = 0;

	public void setReservationId(int reservationId) { mReservationId = reservationId; }

	public void setPricingId(int pricingId) { mPricingId = pricingId; }

	public void setChargeId(int chargeId) { mChargeId = chargeId; }

	public void setChargeCode(String chargeCode) { mChargeCode = chargeCode; }

	public void setChargeDescription(String chargeDescription) { mChargeDescription = chargeDescription; }

	public void setControlNumber(String controlNumber) { mControlNumber = controlNumber; }

	public double getAmount() { return mAmount; }
	public void setAmount(double amount) { mAmount = amount; }

	public void setTax1(double tax1) { mTax1 = tax1; }

	public void setTax2(double tax2) { mTax2 = tax2; }

	public void setDuration(double duration) { mDuration = duration; }

	public boolean isDeposit() { return mIsDeposit; }
	public void setIsDeposit(boolean isDeposit) { mIsDeposit = isDeposit; }

	public void setIsDepositHeld(boolean isDepositHeld) { mIsDepositHeld = isDepositHeld; }

	public Calendar getChargeDate() { return mChargeDate; }
	public void setChargeDate(Calendar chargeDate) { mChargeDate = chargeDate; }

	public void setPaidDate(Calendar paidDate) { mPaidDate = paidDate; }

	public void setTransactionId(long transactionId) { mTransactionId = transactionId; }
}
