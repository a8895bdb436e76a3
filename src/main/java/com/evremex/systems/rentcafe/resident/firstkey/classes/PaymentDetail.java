package com.evremex.systems.rentcafe.resident.firstkey.classes;

import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A payment being made: the charges it pays, any prepayment, and the account type paying.
 */
public class PaymentDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private double mPaymentAmount = 0;
	private double mExtraFeeAmount = 0;
	private double mPrepaymentAmountToPay = 0;
	private String mPrepaymentAccountId = "";
	private String mPrepaymentChargeCodeId = "";
	private Common.PaymentType mPaymentType = Common.PaymentType.NONE;
	private String mPaymentAccountType = "";
	private final ArrayList<UnpaidCharge> mUnpaidCharges = new ArrayList<>();

	public double getPaymentAmount() { return mPaymentAmount; }
	public void setPaymentAmount(double paymentAmount) { mPaymentAmount = paymentAmount; }

	/** The convenience fee on top of the payment. */
	public double getExtraFeeAmount() { return mExtraFeeAmount; }

	public double getPrepaymentAmountToPay() { return mPrepaymentAmountToPay; }

	public String getPrepaymentAccountId() { return mPrepaymentAccountId; }

	public String getPrepaymentChargeCodeId() { return mPrepaymentChargeCodeId; }

	public Common.PaymentType getPaymentType() { return mPaymentType; }
	public void setPaymentType(Common.PaymentType paymentType) { mPaymentType = paymentType; }

	/** The card network of a card payment, e.g. Visa. */
	public String getPaymentAccountType() { return mPaymentAccountType; }

	public ArrayList<UnpaidCharge> getUnpaidCharges() { return mUnpaidCharges; }
}
