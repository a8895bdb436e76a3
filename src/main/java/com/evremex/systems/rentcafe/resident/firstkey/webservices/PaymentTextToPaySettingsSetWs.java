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

/**
 * Saves the text-to-pay PIN and account description. If either is null or empty, nothing is sent
 * and the method returns without error.
 */
public class PaymentTextToPaySettingsSetWs extends WebServiceUtil {
	/*
	 *********************
	 * p u b l i c       *
	 *********************
	 */
	/* CALL WEB SERVICE */
	public void setTextToPaySettings (Activity activity, String pin, String account) throws Exception {
		// make sure we have required parameters
		if (pin != null && pin.length() > 0 && account != null && account.length() > 0) {
			// list for parameters being sent to the web service
			List<NameValuePair> parms = new ArrayList<NameValuePair>();

			// set parameters
			parms.add(new NameValuePair("pin", pin));
			parms.add(new NameValuePair("AccountDesc", account));
			parms.add(new NameValuePair("requestType", "SaveTextToPaySettings"));
			
			// CRITICAL CASE FOR GUARANTORS LOCATED DIRECTLY HERE
			ResidentProfile residentProfile = Common.getResidentProfile(activity);
			GuarantorResident guarantorResident = Common.getGuarantorResident(activity);
			// Guarantor fields are added only when both the profile flag and a guarantor resident
			// are present.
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
				// Namespace awareness keeps localName filled in for the handler.
				factory.setNamespaceAware(true);
				SAXParser parser = factory.newSAXParser();
				// This class has no element handling of its own, so only the inherited handler
				// sees the reply.
				parser.parse(new InputSource(new StringReader(response)), this);
			}
		}
	}
}
