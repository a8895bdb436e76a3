/*
 * Asks the server to delete one stored card by sending a DeleteCreditCard request with the card's
 * id and type. Guarantor identifiers are added when the profile is a student guarantor and a
 * guarantor record exists. Any non-empty reply goes to a namespace-aware SAX parser with this
 * object as handler; no handler methods are overridden here, so only the inherited WebServiceUtil
 * handling applies.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.classes.CreditCardAccount;
import com.evremex.systems.rentcafe.resident.firstkey.classes.GuarantorResident;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class PaymentCreditCardDeleteWs extends WebServiceUtil {
	
	public void deleteCreditCard(Activity activity, CreditCardAccount creditCardAccount) throws Exception {

        List<NameValuePair> values = new ArrayList<NameValuePair>();
	    values.add(new NameValuePair("requestType", "DeleteCreditCard"));
	    values.add(new NameValuePair("CardId", Long.toString(
                creditCardAccount.getCardId())));
	    // Any card type other than Common.PaymentType.CreditCard is sent as "db", so a DebitCard
	    // maps there too.
	    values.add(new NameValuePair("CardType",
                creditCardAccount.getCardType() == Common.PaymentType.CreditCard ? "cc" : "db"));

        ResidentProfile residentProfile = Common.getResidentProfile(activity);
        GuarantorResident guarantorResident = Common.getGuarantorResident(activity);
        if (residentProfile.isStudentGuarantor() && guarantorResident != null){

            values.add(new NameValuePair("IsGuarantor", "1"));
            values.add(new NameValuePair("FlexTenantId", Long.toString(guarantorResident.getTenantId())));
            values.add(new NameValuePair("FlexPropId", Long.toString(guarantorResident.getPropertyId())));
        }

		String response = httpPost(activity, setUsernamePassword(activity, values));
		
		// An empty reply is not parsed at all.
		if (response.length() > 0) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
        
			sp.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
