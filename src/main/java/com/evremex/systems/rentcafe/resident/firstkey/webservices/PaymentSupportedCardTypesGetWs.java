package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.classes.GuarantorResident;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Sends a GetSupportedCardTypes request and, as the SAX handler for the reply, sets one flag per
 * card brand and kind. A flag stays false unless the reply contains its element.
 */
public class PaymentSupportedCardTypesGetWs extends WebServiceUtil {
	/* RETURN VALUES FROM PARSING */
	private boolean mIsVisaCreditSupported = false;						// true if visa credit cards are supported
	private boolean mIsVisaDebitSupported = false;						// true if visa debit cards are supported
	private boolean mIsMasterCardCreditSupported = false;				// true if master card credit cards are supported
	private boolean mIsMasterCardDebitSupported = false;				// true if master card debit cards are supported
	private boolean mIsAmexCreditSupported = false;						// true if amex credit cards are supported
	private boolean mIsAmexDebitSupported = false;						// true if amex debit cards are supported
	private boolean mIsDiscoverCreditSupported = false;					// true if discover credit cards are supported
	private boolean mIsDiscoverDebitSupported = false;					// true if discover debit cards are supported
	private boolean mIsDinerCreditSupported = false;					// true if diner credit cards are supported
	private boolean mIsDinerDebitSupported = false;						// true if diner debit cards are supported
	
	/* ACCESSOR METHODS */
	public boolean isVisaCreditSupported() { return mIsVisaCreditSupported; }
	public boolean isVisaDebitSupported() { return mIsVisaDebitSupported; }
	public boolean isMasterCardCreditSupported() { return mIsMasterCardCreditSupported; }
	public boolean isMasterCardDebitSupported() { return mIsMasterCardDebitSupported; }
	public boolean isAmexCreditSupported() { return mIsAmexCreditSupported; }
	public boolean isAmexDebitSupported() { return mIsAmexDebitSupported; }
	public boolean isDiscoverCreditSupported() { return mIsDiscoverCreditSupported; }
	public boolean isDiscoverDebitSupported() { return mIsDiscoverDebitSupported; }
	public boolean isDinerCreditSupported() { return mIsDinerCreditSupported; }
	public boolean isDinerDebitSupported() { return mIsDinerDebitSupported; }
	
	/*
	 *********************
	 * i n h e r i t e d *
	 *********************
	 */
	/* END ELEMENT */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		// Element names are matched ignoring case. Elements not listed here are ignored, and a
		// repeated element overwrites the earlier value.
		if (localName.equalsIgnoreCase("IsVisaCCSupported")) {
			// Is Visa Credit Card Supported
			mIsVisaCreditSupported = Formatter.fromStringToBoolean(mCurrentValue);
		} else if (localName.equalsIgnoreCase("IsVisaDBSupported")) {
			// Is Visa Debit Card Supported
			mIsVisaDebitSupported = Formatter.fromStringToBoolean(mCurrentValue);
		} else if (localName.equalsIgnoreCase("IsMcCCSupported")) {
			// Is MasterCard Credit Card Supported
			mIsMasterCardCreditSupported = Formatter.fromStringToBoolean(mCurrentValue);
		} else if (localName.equalsIgnoreCase("IsMcDBSupported")) {
			// Is MasterCard Debit Card Supported
			mIsMasterCardDebitSupported = Formatter.fromStringToBoolean(mCurrentValue);
		} else if (localName.equalsIgnoreCase("IsAmexCCSupported")) {
			// Is Amex Credit Card Supported
			mIsAmexCreditSupported = Formatter.fromStringToBoolean(mCurrentValue);
		} else if (localName.equalsIgnoreCase("IsAmexDBSupported")) {
			// Is Amex Debit Card Supported
			mIsAmexDebitSupported = Formatter.fromStringToBoolean(mCurrentValue);
		} else if (localName.equalsIgnoreCase("IsDisocverCCSupported")) {
			// Is Discover Credit Card Supported
			mIsDiscoverCreditSupported = Formatter.fromStringToBoolean(mCurrentValue);
		} else if (localName.equalsIgnoreCase("IsDiscoverDBSupported")) {
			// Is Discover Debit Card Supported
			mIsDiscoverDebitSupported = Formatter.fromStringToBoolean(mCurrentValue);			
		} else if (localName.equalsIgnoreCase("IsDinersCCSupported")) {
			// Is Diner Credit Card Supported
			mIsDinerCreditSupported = Formatter.fromStringToBoolean(mCurrentValue);
		} else if (localName.equalsIgnoreCase("IsDinersDBSupported")) {
			// Is Diner Debit Card Supported
			mIsDinerDebitSupported = Formatter.fromStringToBoolean(mCurrentValue);
		}
	}
	
	/*
	 *********************
	 * p u b l i c       *
	 *********************
	 */
	/* CALL WEB SERVICE */
	public void getSupportedCardTypes (Activity activity) throws Exception {
		// list for parameters being sent to the web service
		List<NameValuePair> parms = new ArrayList<NameValuePair>();

		// set required parameters
		parms.add(new NameValuePair("requestType", "GetSupportedCardTypes"));
		
		// CRITICAL CASE FOR GUARANTORS LOCATED DIRECTLY HERE
		ResidentProfile residentProfile = Common.getResidentProfile(activity);
		GuarantorResident guarantorResident = Common.getGuarantorResident(activity);
		// Guarantor parameters are sent only when the profile is a student guarantor and a
		// guarantor resident exists. Otherwise the request carries no guarantor fields.
		if (residentProfile.isStudentGuarantor() && guarantorResident != null) {
			// set guarantor parameters
			parms.add(new NameValuePair("IsGuarantor", "1"));
			// Ids are sent as plain decimal text, e.g. 4021 becomes "4021".
			parms.add(new NameValuePair("FlexTenantId", Long.toString(guarantorResident.getTenantId())));
			parms.add(new NameValuePair("FlexPropId", Long.toString(guarantorResident.getPropertyId())));
		}
		
		// send to web service
		String response = httpPost(activity, setUsernamePassword(activity, parms));
		
		// valid response?
		if (response.length() > 0) {
			// parse xml and set return parms
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// localName is only filled in by a namespace-aware parser. Without this, every name
			// comparison in endElement would fail and no flag would be set.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			// Parsing calls back into endElement on this object, so the flags are set before this
			// call returns. An empty reply skips parsing and leaves every flag at its previous
			// value.
			parser.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
