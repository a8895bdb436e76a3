/*
 * Sends a bank account's details to the server to add it or, when it already has a positive id, to
 * update it. setBankAccount builds the parameters and omits optional fields that are null or
 * empty, adds guarantor and credential parameters, posts them and parses the reply with this
 * object as handler. endElement picks up one flag from the reply, which callers read through
 * isUsingAchVerification after the call returns.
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
import org.xml.sax.SAXException;

public class PaymentBankAccountSetWs extends WebServiceUtil {

    /**
     * Stays false unless the reply has an isBankAccountVerificationEnabled element whose text is
     * "true" in any letter case.
     */
    private boolean mIsUsingAchVerification = false;

    public boolean isUsingAchVerification() {
        return mIsUsingAchVerification ;
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        super.endElement(namespaceURI, localName, qName);

        if (localName.equalsIgnoreCase("isBankAccountVerificationEnabled")) {
            mIsUsingAchVerification  = Boolean.parseBoolean(mCurrentValue);
        }
    }

    public void setBankAccount(Activity activity, BankAccount bankAccount) throws Exception {
        List<NameValuePair> nameValuePair = new ArrayList<>();
        nameValuePair.add(new NameValuePair("requestType", "AddBankAccount"));
        // A positive id is sent both as AccountId and as ACHDataId; an id of 0 or less sends empty
        // strings for both, which marks the account as new.
        nameValuePair.add(new NameValuePair("AccountId", bankAccount.getAccountId() > 0 ? Integer.toString(bankAccount.getAccountId()) : ""));
        nameValuePair.add(new NameValuePair("ACHDataId", bankAccount.getAccountId() > 0 ? Integer.toString(bankAccount.getAccountId()) : ""));
        nameValuePair.add(new NameValuePair("AccountName", bankAccount.getAccountHolderName()));
        // The unmasked number is sent because the masked form from a fetch cannot identify the
        // account.
        nameValuePair.add(new NameValuePair("AccountNumber", bankAccount.getAccountNumberUnmasked()));
        nameValuePair.add(new NameValuePair("IsDefault", bankAccount.isDefault() ? "1" : "0"));
        // Optional fields are added only when they hold text, so the server never receives an
        // empty routing number, institution number, transit number, bank name or notes.
        if (bankAccount.getRoutingNumber() != null && bankAccount.getRoutingNumber().length() > 0) {
            nameValuePair.add(new NameValuePair("RoutingNumber", bankAccount.getRoutingNumber()));
        }
        // With no account type, the parameter is left out; any type other than Checking is sent as
        // savings.
        if (bankAccount.getAccountType() != null) {
            if (bankAccount.getAccountType() == Common.PaymentBankAccountType.Checking) {
                nameValuePair.add(new NameValuePair("AccountType", "0"));   // 0 = Checking
            } else {
                nameValuePair.add(new NameValuePair("AccountType", "1"));   // 1 = Savings
            }
        }
        if (bankAccount.getInstitutionNumber() != null && bankAccount.getInstitutionNumber().length() > 0) {
            nameValuePair.add(new NameValuePair("InstitutionNumber", bankAccount.getInstitutionNumber()));
        }
        if (bankAccount.getTransitNumber() != null && bankAccount.getTransitNumber().length() > 0) {
            nameValuePair.add(new NameValuePair("TransitNumber", bankAccount.getTransitNumber()));
        }
        if (bankAccount.getBankName() != null && bankAccount.getBankName().length() > 0) {
            nameValuePair.add(new NameValuePair("BankName", bankAccount.getBankName()));
        }
        if (bankAccount.getNotes() != null && bankAccount.getNotes().length() > 0) {
            nameValuePair.add(new NameValuePair("Notes", bankAccount.getNotes()));
        }

        ResidentProfile residentProfile = Common.getResidentProfile(activity);
        GuarantorResident guarantorResident = Common.getGuarantorResident(activity);
        // Guarantor parameters make the change apply to the guarantor's tenant and property
        // instead of the resident's own.
        if (residentProfile.isStudentGuarantor() && guarantorResident != null) {
            nameValuePair.add(new NameValuePair("IsGuarantor", "1"));
            nameValuePair.add(new NameValuePair("FlexTenantId", Long.toString(guarantorResident.getTenantId())));
            nameValuePair.add(new NameValuePair("FlexPropId", Long.toString(guarantorResident.getPropertyId())));
        }

        nameValuePair = setUsernamePassword(activity, nameValuePair);
        String responseText = httpPost(activity, nameValuePair);

        // With an empty reply nothing is parsed, so the verification flag keeps its earlier value.
        if (responseText.length() > 0) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();

            sp.parse(new InputSource(new StringReader(responseText)), this);
        }
    }
}
