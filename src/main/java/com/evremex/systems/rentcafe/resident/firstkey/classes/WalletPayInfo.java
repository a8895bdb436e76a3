/*
 * Holds what a wallet payment returned as a serializable bean, kept so that the payment can be
 * cancelled later. The pay type can only be Masterpass, and the tokens are kept in a map that
 * callers fill through getTokenList.
 */
package com.evremex.systems.rentcafe.resident.firstkey.classes;

import java.io.Serializable;
import java.util.HashMap;

/**
 * What a wallet payment (e.g. Masterpass) returned, needed to cancel it.
 */
public class WalletPayInfo implements Serializable {

	/**
	 * Fixed so that serialized copies still deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Masterpass is the only constant, and it is also the default below.
	 */
	public enum WalletPayType { Masterpass }

	private WalletPayType mWalletPayType = WalletPayType.Masterpass;
	private String mResPayLogId = "";
	private String mTrackingId = "";
	private String mPpResponse = "";
	/**
	 * Final and created with the object, so the map is never null. getTokenList returns this same
	 * map, and callers add tokens by putting them into it.
	 */
	private final HashMap<String, String> mTokenList = new HashMap<>();

	public WalletPayType getWalletPayType() { return mWalletPayType; }

	public String getResPayLogId() { return mResPayLogId; }
	public void setResPayLogId(String resPayLogId) { mResPayLogId = resPayLogId; }

	public String getTrackingId() { return mTrackingId; }
	public void setTrackingId(String trackingId) { mTrackingId = trackingId; }

	public String getPpResponse() { return mPpResponse; }

	/** The wallet's tokens by name, e.g. CompanyCode, KeyVersion, RequestToken. */
	public HashMap<String, String> getTokenList() { return mTokenList; }
}
