/*
 * Asks the server to delete one saved bank account, identified only by its account id. It adds
 * guarantor parameters when the resident is a student guarantor with a guarantor record, attaches
 * credentials, posts the request and parses any non-empty reply with this object as handler. No
 * element handlers are overridden here, so the reply is handled only by WebServiceUtil's own
 * parsing.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.classes.BankAccount;
import com.evremex.systems.rentcafe.resident.firstkey.classes.GuarantorResident;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class PaymentBankAccountDeleteWs extends WebServiceUtil {

    public void deleteBankAccount(Activity activity, BankAccount bankAccount) throws Exception {
        List<NameValuePair> nameValuePair = new ArrayList<>();
        nameValuePair.add(new NameValuePair("requestType", "DeleteBankAccount"));
        // Only the id goes to the server, so the account must carry the id it received when it was
        // fetched; an id of 0 is sent as "0".
        nameValuePair.add(new NameValuePair("AccountId", Integer.toString(bankAccount.getAccountId())));

        ResidentProfile residentProfile = Common.getResidentProfile(activity);
        GuarantorResident guarantorResident = Common.getGuarantorResident(activity);
        if (residentProfile.isStudentGuarantor() && guarantorResident != null) {
            nameValuePair.add(new NameValuePair("IsGuarantor", "1"));
            nameValuePair.add(new NameValuePair("FlexTenantId", Long.toString(guarantorResident.getTenantId())));
            nameValuePair.add(new NameValuePair("FlexPropId", Long.toString(guarantorResident.getPropertyId())));
        }

        nameValuePair = setUsernamePassword(activity, nameValuePair);
        String responseText = httpPost(activity, nameValuePair);

        // An empty reply is not parsed.
        if (responseText.length() > 0) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();

            sp.parse(new InputSource(new StringReader(responseText)), this);
        }
    }
}
