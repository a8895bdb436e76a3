/*
 * Holds one saved card as mutable fields plus a billing Address that is created with the object.
 * The card id, type, masked number and network have getters and setters. The holder name, expiry
 * month and year, and CVV2 code are written through setters only.
 */
package com.evremex.systems.rentcafe.resident.firstkey.classes;

import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.Serializable;

/**
 * A credit or debit card the resident pays with.
 */
public class CreditCardAccount implements Serializable {

	private static final long serialVersionUID = 1L;

	private long mCardId = 0;
	/**
	 * Defaults to CreditCard, so a card whose type is never set counts as a credit card.
	 */
	private Common.PaymentType mCardType = Common.PaymentType.CreditCard;
	private String mCardNumber = "";
	private String mCardAssociation = "";
	private String mCardHolderName = "";
	/**
	 * Expiry month and year are kept as strings exactly as given; nothing here checks their format
	 * or range.
	 */
	private String mExpirationMonth = "";
	private String mExpirationYear = "";
	private String mCardCVV2Code = "";
	/**
	 * The field is final with no setter, so callers fill the address by editing the object
	 * getBillingAddress returns.
	 */
	private final Address mBillingAddress = new Address();

	public long getCardId() { return mCardId; }
	public void setCardId(long cardId) { mCardId = cardId; }

	/** CreditCard or DebitCard. */
	public Common.PaymentType getCardType() { return mCardType; }
	public void setCardType(Common.PaymentType cardType) { mCardType = cardType; }

	/** The number as shown, masked. */
	public String getCardNumber() { return mCardNumber; }
	public void setCardNumber(String cardNumber) { mCardNumber = cardNumber; }

	/** The card network, e.g. Visa. */
	public String getCardAssociation() { return mCardAssociation; }
	public void setCardAssociation(String cardAssociation) { mCardAssociation = cardAssociation; }

	public void setCardHolderName(String cardHolderName) { mCardHolderName = cardHolderName; }

	public void setExpirationMonth(String expirationMonth) { mExpirationMonth = expirationMonth; }

	public void setExpirationYear(String expirationYear) { mExpirationYear = expirationYear; }

	public void setCardCVV2Code(String cardCVV2Code) { mCardCVV2Code = cardCVV2Code; }

	public Address getBillingAddress() { return mBillingAddress; }
}
