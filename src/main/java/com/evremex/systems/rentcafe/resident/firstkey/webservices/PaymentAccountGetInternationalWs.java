/*
 * Loads the details of one international bank account from the web service into a BankAccount
 * object that the caller supplies. getInternationalPaymentAccount stores that object, posts a
 * request for its account id and parses the XML reply with this object as the SAX handler.
 * endElement copies each closing tag's text into the stored account, and the account's country
 * comes from the resident profile. The caller reads the filled object back through getBankAccount
 * or its own reference.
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

public class PaymentAccountGetInternationalWs extends WebServiceUtil {

	private BankAccount mBankAccount;
	/**
	 * Activity used to load the resident and guarantor profiles and to send the request.
	 */
	private final Activity mActivity;


	public BankAccount getBankAccount() {
		return mBankAccount;
	}

	public PaymentAccountGetInternationalWs(final Activity context) {
		mActivity = context;
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);

		if (localName.equalsIgnoreCase("hMy"))
			try {
				// An id that fails to parse is stored as zero.
				mBankAccount.setAccountId(Integer.parseInt(mCurrentValue));
			} catch (NumberFormatException e) {
				mBankAccount.setAccountId(0);
			}
		else if (localName.equalsIgnoreCase("sName"))
			mBankAccount.setAccountHolderName(mCurrentValue);
		else if (localName.equalsIgnoreCase("sTransit"))
			mBankAccount.setTransitNumber(mCurrentValue);
		else if (localName.equalsIgnoreCase("sAcct")) {
			// The same received value is stored in both the unmasked and the plain account number
			// fields.
			mBankAccount.setAccountNumberUnmasked(mCurrentValue);
			mBankAccount.setAccountNumber(mCurrentValue);
		} else if (localName.equalsIgnoreCase("bSavings")) {
			// Only the text "0" means checking; any other value, even an empty one, sets the type
			// to savings.
			if(mCurrentValue.equals("0"))			
				mBankAccount.setAccountType(Common.PaymentBankAccountType.Checking);
			else
				mBankAccount.setAccountType(Common.PaymentBankAccountType.Saving);
		} else if (localName.equalsIgnoreCase("sBankName"))
			mBankAccount.setBankName(mCurrentValue);
		else if (localName.equalsIgnoreCase("sNotes"))
			mBankAccount.setNotes(mCurrentValue);
		else if (localName.equalsIgnoreCase("sInstitution"))
			mBankAccount.setInstitutionNumber(mCurrentValue);
		else if (localName.equalsIgnoreCase("BankAccount")) {
			// On the closing BankAccount tag, the country code is taken from the resident profile,
			// not from the XML.
			ResidentProfile residentProfile = Common.getResidentProfile(mActivity);
			mBankAccount.setCountryCode(residentProfile.getCountryCode());
		}
	}

	public void getInternationalPaymentAccount(BankAccount bankAccount) throws Exception {

		// The account must be set before parsing, because endElement writes every field into it.
		mBankAccount = bankAccount;

		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new NameValuePair("requestType", "GetPayAccountInternational"));
		postData.add(new NameValuePair("AccountId", Integer.toString(mBankAccount.getAccountId())));

		ResidentProfile residentProfile = Common.getResidentProfile(mActivity);
		GuarantorResident guarantorResident = Common.getGuarantorResident(mActivity);
		if (residentProfile.isStudentGuarantor() && guarantorResident != null) {
			postData.add(new NameValuePair("IsGuarantor", "1"));
			postData.add(new NameValuePair("FlexTenantId", Long.toString(guarantorResident.getTenantId())));
			postData.add(new NameValuePair("FlexPropId", Long.toString(guarantorResident.getPropertyId())));
		}

		String response = httpPost(mActivity, setUsernamePassword(mActivity, postData));

		// If we have response data
		if (response.length() > 0) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill localName, which the tag checks in
			// endElement compare against.
			factory.setNamespaceAware(true);

			SAXParser xmlParser = factory.newSAXParser();
			xmlParser.parse(new InputSource(new StringReader(response)), this);
		}

	}

}
