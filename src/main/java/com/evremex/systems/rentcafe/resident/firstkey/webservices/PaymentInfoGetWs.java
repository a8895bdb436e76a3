/*
 * Loads the resident's account summary and the payment options the server allows, storing each
 * value in a field for the getters. accountInfoGet sends a GetAccountInfo request, adding
 * guarantor identifiers for a student guarantor, and passes a non-empty reply to a namespace-aware
 * SAX parser with this object as handler. endElement maps each recognised closing tag to one field
 * using the inherited mCurrentValue. Unknown tags are ignored, and fields whose tags are absent
 * keep their previous values.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.classes.GuarantorResident;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PaymentInfoGetWs extends WebServiceUtil {
	
	/**
	 * Both amounts fall back to 0 when their tag's text is not a number.
	 */
	private double mAccountBalance = 0;
	private double mMonthlyAutoPayAmount = 0;
	
	/**
	 * One-time and recurring flags for each payment method, each set from its own tag. Nothing in
	 * this class combines them with the separate IsACH, IsCC or IsDB PaymentAllowed flags below.
	 */
	private boolean mIsOneTimeAchEnabled = false;
	private boolean mIsOneTimeCreditCardEnabled = false;
	private boolean mIsOneTimeDebitCardEnabled = false;
	private boolean mIsRecurringAchEnabled = false;
	private boolean mIsRecurringCreditCardEnabled = false;
	private boolean mIsRecurringDebitCardEnabled = false;	
    /**
     * Gateway flags, one for each Allow...Payment tag. All default to false, so a first reply that
     * omits a tag leaves that gateway off.
     */
    private boolean mIsThirdPartyPaymentEnabled = false;
    private boolean mIsWorldPayEnabled = false;
    private boolean mIsSagePayEnabled = false;
    private boolean mIsPayPalEnabled = false;
    private boolean mIsCCAvenueEnabled = false;
    private boolean mIsEMSPAYEnabled = false;
    private boolean mIsUAEPGSEnabled = false;
    private boolean mIsMPGSEnabled = false;

    /**
     * Set from the IsResLedgerAllowed tag.
     */
    private boolean mShouldShowRecentActivity = false;
    private boolean mIsAchPaymentEnabled = false;
    private boolean mIsCreditCardPaymentEnabled = false;
    private boolean mIsDebitCardPaymentEnabled = false;

    /**
     * Whether new accounts of each kind may be added, taken from the CanAddNew...Account tags.
     */
    private boolean mCanAddBankAccount = false;
    private boolean mCanAddCreditCardAccount = false;
    private boolean mCanAddDebitCardAccount = false;

    private String mCustomNarrative = "";
    private String mCurrencyCode = "";

    public PaymentInfoGetWs(){
        super();

    }

	public double getAccountBalance() {
		return mAccountBalance;
	}
	
	public double getMonthlyAutoPayAmount() {
		return mMonthlyAutoPayAmount;
	}
	
	public boolean isOneTimeAchEnabled() {
		return mIsOneTimeAchEnabled;
	}
	
	public boolean isOneTimeCreditCardEnabled() {
		return mIsOneTimeCreditCardEnabled;
	}
	
	public boolean isOneTimeDebitCardEnabled() {
		return mIsOneTimeDebitCardEnabled;
	}
	
	public boolean isRecurringAchEnabled() {
		return mIsRecurringAchEnabled;
	}
	
	public boolean isRecurringCreditCardEnabled() {
		return mIsRecurringCreditCardEnabled;
	}
	
	public boolean isRecurringDebitCardEnabled() {
		return mIsRecurringDebitCardEnabled;
	}

    public boolean isThirdPartyPaymentEnabled() {
        return mIsThirdPartyPaymentEnabled;
    }

    public boolean isWorldPayEnabled() {
        return mIsWorldPayEnabled;
    }

    public boolean isSagePayEnabled() {
        return mIsSagePayEnabled;
    }

    public boolean isPayPalEnabled() {
        return mIsPayPalEnabled;
    }

    public boolean isCCAvenueEnabled() {
        return mIsCCAvenueEnabled;
    }

    public boolean isEMSPayEnabled() {
        return mIsEMSPAYEnabled;
    }

    public boolean isUAEPGSEnabled() {
        return mIsUAEPGSEnabled;
    }

    public boolean isMPGSEnabled(){ return mIsMPGSEnabled; }

    public boolean isAchPaymentEnabled() { return mIsAchPaymentEnabled; }

    public boolean isCreditCardPaymentEnabled() { return mIsCreditCardPaymentEnabled; }

    public boolean isDebitCardPaymentEnabled() { return mIsDebitCardPaymentEnabled; }

	public boolean shouldShowPaymentRecentActivity() {
		return mShouldShowRecentActivity;
	}

    public boolean canAddBankAccount(){
        return mCanAddBankAccount;
    }

    public boolean canAddCreditCardAccount(){
        return mCanAddCreditCardAccount;
    }

    public boolean canAddDebitCardAccount(){
        return mCanAddDebitCardAccount;
    }

    public String getCustomNarrative(){
        return mCustomNarrative;
    }

    public String getCurrencyCode(){
        return mCurrencyCode;
    }

    /**
     * Tag names are compared case-insensitively, and each boolean uses Boolean.parseBoolean. Only
     * "true", in any letter case, turns a flag on; "1", "yes" or an empty value leave it false.
     */
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.equalsIgnoreCase("AccountBalance")) {
            try {
                // "1250.75" becomes 1250.75, while "" throws NumberFormatException, which is
                // caught so the balance reads 0.
                mAccountBalance = Double.parseDouble(mCurrentValue);
            }
            catch (NumberFormatException e) {
                mAccountBalance = 0;
            }
        }
        else if (localName.equalsIgnoreCase("MonthlyAutoPays")) {
            try {
                mMonthlyAutoPayAmount = Double.parseDouble(mCurrentValue);
            }
            catch (NumberFormatException e) {
                mMonthlyAutoPayAmount = 0;
            }
        }
        else if (localName.equalsIgnoreCase("IsACHOneTimeAllowed")) {
            // Each tag writes exactly one field, so a tag repeated in the reply overwrites the
            // earlier value.
            mIsOneTimeAchEnabled = Boolean.parseBoolean(mCurrentValue);
        }
        else if (localName.equalsIgnoreCase("IsACHRecurringAllowed")) {
            mIsRecurringAchEnabled = Boolean.parseBoolean(mCurrentValue);
        }
        else if (localName.equalsIgnoreCase("IsCCOneTimeAllowed")) {
            mIsOneTimeCreditCardEnabled = Boolean.parseBoolean(mCurrentValue);
        }
        else if (localName.equalsIgnoreCase("IsCCRecurringAllowed")) {
            mIsRecurringCreditCardEnabled = Boolean.parseBoolean(mCurrentValue);
        }
        else if (localName.equalsIgnoreCase("IsDBOneTimeAllowed")) {
            mIsOneTimeDebitCardEnabled = Boolean.parseBoolean(mCurrentValue);
        }
        else if (localName.equalsIgnoreCase("IsDBRecurringAllowed")) {
            mIsRecurringDebitCardEnabled = Boolean.parseBoolean(mCurrentValue);
        }
        else if (localName.equalsIgnoreCase("IsACHPaymentAllowed")) {
            mIsAchPaymentEnabled = Boolean.parseBoolean(mCurrentValue);
        }
        else if (localName.equalsIgnoreCase("IsCCPaymentAllowed")) {
            mIsCreditCardPaymentEnabled = Boolean.parseBoolean(mCurrentValue);
        }
        else if (localName.equalsIgnoreCase("IsDBPaymentAllowed")) {
            mIsDebitCardPaymentEnabled = Boolean.parseBoolean(mCurrentValue);
        }
        else if (localName.equalsIgnoreCase("IsResLedgerAllowed")) {
            mShouldShowRecentActivity = Boolean.parseBoolean(mCurrentValue);
        }
        else if (localName.equalsIgnoreCase("AllowThirdPartyPayment")) {
            mIsThirdPartyPaymentEnabled = Boolean.parseBoolean(mCurrentValue);
        }
        else if (localName.equalsIgnoreCase("AllowWorldPayPayment")) {
            mIsWorldPayEnabled = Boolean.parseBoolean(mCurrentValue);
        }
        else if (localName.equalsIgnoreCase("AllowSagePayPayment")) {
            mIsSagePayEnabled = Boolean.parseBoolean(mCurrentValue);
        }
        else if (localName.equalsIgnoreCase("AllowPayPalPayment")) {
            mIsPayPalEnabled = Boolean.parseBoolean(mCurrentValue);
        }
        else if (localName.equalsIgnoreCase("AllowCCAvenuePayment")) {
            mIsCCAvenueEnabled = Boolean.parseBoolean(mCurrentValue);
        }
        else if (localName.equalsIgnoreCase("AllowEMSPayment")) {
            // AllowEMSPayment feeds the field that isEMSPayEnabled returns.
            mIsEMSPAYEnabled = Boolean.parseBoolean(mCurrentValue);
        }
        else if (localName.equalsIgnoreCase("AllowUAEPGSPayment")) {
            mIsUAEPGSEnabled = Boolean.parseBoolean(mCurrentValue);
        }
        else if (localName.equalsIgnoreCase("AllowMPGSPayment")) {
            mIsMPGSEnabled = Boolean.parseBoolean(mCurrentValue);
        }
        else if(localName.equalsIgnoreCase("CanAddNewACHAccount")){
            mCanAddBankAccount = Boolean.parseBoolean(mCurrentValue);
        }
        else if(localName.equalsIgnoreCase("CanAddNewCreditCardAccount")){
            mCanAddCreditCardAccount = Boolean.parseBoolean(mCurrentValue);
        }
        else if(localName.equalsIgnoreCase("CanAddNewDebitCardAccount")){
            mCanAddDebitCardAccount = Boolean.parseBoolean(mCurrentValue);
        }
        else if(localName.equalsIgnoreCase("CustomNarrative")){
            try {
                // The narrative is URL-decoded as UTF-8, so "%20" and "+" become spaces, and is
                // then passed through Common.fromHtml. On failure it is reset to "".
                mCustomNarrative = Common.fromHtml(URLDecoder.decode(mCurrentValue, "UTF-8")).toString();
            }
            catch (Exception e){
                mCustomNarrative = "";
            }
        }
        else if(localName.equalsIgnoreCase("CurrencyCode")){
            try {
                // Decoded the same way as the narrative, but a failure only prints the stack trace
                // and leaves the previous currency code in place.
                mCurrencyCode = Common.fromHtml(URLDecoder.decode(mCurrentValue, "UTF-8")).toString();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

	/**
	 * The getters reflect server data only after this call completes. Exceptions from the request
	 * or from parsing are not caught here and propagate to the caller.
	 */
	public void accountInfoGet(Activity activity)
	throws Exception {

        List<NameValuePair> values = new ArrayList<NameValuePair>();
	    values.add(new NameValuePair("requestType", "GetAccountInfo"));

        ResidentProfile residentProfile = Common.getResidentProfile(activity);
        GuarantorResident guarantorResident = Common.getGuarantorResident(activity);
        // Guarantor identifiers are added only when the profile is a student guarantor and a
        // guarantor record is stored. The tenant and property ids are sent as decimal strings.
        if (residentProfile.isStudentGuarantor() && guarantorResident != null){

            values.add(new NameValuePair("IsGuarantor", "1"));
            values.add(new NameValuePair("FlexTenantId", Long.toString(guarantorResident.getTenantId())));
            values.add(new NameValuePair("FlexPropId", Long.toString(guarantorResident.getPropertyId())));
        }

        // The request is posted with the list returned by setUsernamePassword, not the bare list
        // built above.
        String response = httpPost(activity, setUsernamePassword(activity, values));

		// An empty reply is skipped, so the fields keep whatever they held before. Namespace
		// awareness is enabled because SAX parsers may leave localName empty without it, and every
		// check in endElement reads localName.
		if (response.length() > 0) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
    
			sp.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
