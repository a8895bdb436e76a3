/*
 * Submits the amount that the user entered to verify a bank account, along with the account id. It
 * formats the amount, adds guarantor parameters for a student guarantor who has a guarantor
 * record, attaches credentials and posts the request. Any non-empty reply is parsed with this
 * object as handler, which relies on WebServiceUtil's element handling alone.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.classes.BankAccount;
import com.evremex.systems.rentcafe.resident.firstkey.classes.GuarantorResident;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class PaymentBankAccountVerifyWs extends WebServiceUtil {

    public void verifyBankAccount(Activity activity,
                                  BankAccount bankAccount,
                                  double amount) throws Exception {
        // The US locale keeps "." as the decimal separator on any device locale. The pattern keeps
        // at most two decimals and drops trailing zeros: 1.0 becomes "1", 0.1 becomes "0.1", and
        // 0.125 becomes "0.12" under DecimalFormat's default half-even rounding.
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        df.applyPattern("#.##");

        List<NameValuePair> nameValuePair = new ArrayList<>();
        nameValuePair.add(new NameValuePair("requestType", "VerifyBankAccount"));
        // The account is identified only by its id, so it must hold the server's account id.
        nameValuePair.add(new NameValuePair("AccountId", Integer.toString(bankAccount.getAccountId())));
        nameValuePair.add(new NameValuePair("Amount", df.format(amount)));

        ResidentProfile residentProfile = Common.getResidentProfile(activity);
        GuarantorResident guarantorResident = Common.getGuarantorResident(activity);
        if (residentProfile.isStudentGuarantor() && guarantorResident != null) {
            nameValuePair.add(new NameValuePair("IsGuarantor", "1"));
            nameValuePair.add(new NameValuePair("FlexTenantId", Long.toString(guarantorResident.getTenantId())));
            nameValuePair.add(new NameValuePair("FlexPropId", Long.toString(guarantorResident.getPropertyId())));
        }

        nameValuePair = setUsernamePassword(activity, nameValuePair);
        String responseText = httpPost(activity, nameValuePair);

        if (responseText.length() > 0) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();

            sp.parse(new InputSource(new StringReader(responseText)), this);
        }
    }
}
