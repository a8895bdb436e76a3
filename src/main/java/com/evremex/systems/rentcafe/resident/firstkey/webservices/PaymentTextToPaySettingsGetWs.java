package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.classes.GuarantorResident;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the text-to-pay settings: the default payment account id, the account type and the PIN.
 * The fields are reset at the start of every call.
 */
public class PaymentTextToPaySettingsGetWs extends WebServiceUtil {
	/* RETURN VALUES FROM PARSING */
	private long mDefaultPaymentAccountId = 0L;				// resident payment account id
	private Common.PaymentType mDefaultPaymentAccountType = Common.PaymentType.NONE;	// payment account type
	private String mPin = "";								// resident pin
		
	/* ACCESSOR METHODS */
	public long getDefaultPaymentAccountId() { return mDefaultPaymentAccountId; }
	public Common.PaymentType getDefaultPaymentAccountType() { return mDefaultPaymentAccountType; }
	public String getPin() { return mPin; }
	
	/*
	 *********************
	 * i n h e r i t e d *
	 *********************
	 */
	/* END ELEMENT */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		// Only the PIN is trimmed; the other values are used as received.
		if (localName.equalsIgnoreCase("DefaultPaymentAccountId")) {
			// payment account id
			try {
				// An empty or non-numeric value, e.g. "abc", falls back to 0, the same as the
				// unset default.
				mDefaultPaymentAccountId = Long.parseLong(mCurrentValue);
			} catch (Exception e) {
				mDefaultPaymentAccountId = 0;
			}
		} else if (localName.equalsIgnoreCase("DefaultPaymentAccountType")) {
			// payment account type
			if (mCurrentValue.equalsIgnoreCase("ACH")) {
				// Only "ACH" in any case maps to ACH. Any other non-empty text, e.g. "Visa",
				// counts as a card, and empty text means NONE.
				mDefaultPaymentAccountType = Common.PaymentType.ACH;
			} else if (mCurrentValue.length() > 0) {
				mDefaultPaymentAccountType = Common.PaymentType.CreditCard;
			} else {
				mDefaultPaymentAccountType = Common.PaymentType.NONE;
			}
		} else if (localName.equalsIgnoreCase("PIN")) {
			// pin
			mPin = mCurrentValue.trim();
		}
	}
	
	/*
	 *********************
	 * p u b l i c       *
	 *********************
	 */
	/* CALL WEB SERVICE */
	public void getTextToPaySettings (Activity activity) throws Exception {
		// init variables
		mDefaultPaymentAccountId = 0;
		// Resetting here means an empty reply or missing elements give the defaults rather than
		// values left from an earlier call on this object.
		mDefaultPaymentAccountType = Common.PaymentType.NONE;
		mPin = "";
		
		// list for parameters being sent to the web service
		List<NameValuePair> parms = new ArrayList<NameValuePair>();

		// set required parameters
		parms.add(new NameValuePair("requestType", "GetTextToPaySettings"));
		
		// CRITICAL CASE FOR GUARANTORS LOCATED DIRECTLY HERE
		ResidentProfile residentProfile = Common.getResidentProfile(activity);
		GuarantorResident guarantorResident = Common.getGuarantorResident(activity);
		// Guarantor fields are added only for a student guarantor with a guarantor resident on
		// record.
		if (residentProfile.isStudentGuarantor() && guarantorResident != null) {
			// set guarantor parameters
			parms.add(new NameValuePair("IsGuarantor", "1"));
			parms.add(new NameValuePair("FlexTenantId", Long.toString(guarantorResident.getTenantId())));
			parms.add(new NameValuePair("FlexPropId", Long.toString(guarantorResident.getPropertyId())));
		}
		
		// send to web service
		String response = httpPost(activity, setUsernamePassword(activity, parms));
		
		// valid response?
		if (response.length() > 0) {
			// parse xml and set return parms
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness is needed so that endElement receives a non-empty localName to
			// compare.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
