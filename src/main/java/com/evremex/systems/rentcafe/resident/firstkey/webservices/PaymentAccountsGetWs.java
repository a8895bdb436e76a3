/*
 * Fetches the resident's saved bank, credit and debit card accounts from the server and parses the
 * XML reply, with this object as its own SAX handler. getPaymentAccounts builds and posts the
 * request, then feeds any non-empty reply back into startElement and endElement. startElement
 * opens a fresh account object or clears a list when a container tag begins; endElement writes
 * each closing field into whichever account was opened last and files that account on its closing
 * tag. Callers read the results from the getters after the call, and the lists belong to this
 * instance and keep their contents between calls until a container tag clears them.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.classes.BankAccount;
import com.evremex.systems.rentcafe.resident.firstkey.classes.CreditCardAccount;
import com.evremex.systems.rentcafe.resident.firstkey.classes.GuarantorResident;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PaymentAccountsGetWs extends WebServiceUtil {

    /**
     * Parsed results, filled as each account's closing tag is reached; debit cards are kept apart
     * from credit cards by their PaymentType value.
     */
    private final ArrayList<BankAccount> mBankAccounts = new ArrayList<>();
    private final ArrayList<CreditCardAccount> mCreditCardAccounts = new ArrayList<>();
    private final ArrayList<CreditCardAccount> mDebitCardAccounts = new ArrayList<>();

    /**
     * The account currently being filled; each field element in endElement writes into the object
     * last created here, so field tags must sit inside an account element.
     */
    private BankAccount mBankAccount;
    private CreditCardAccount mCreditCardAccount;
    private String mWIPSNumber;
    private String mWIPSProvider;
    /**
     * WIPSUrl and CustomNarrative start as empty strings, while WIPSNumber and WIPSProvider stay
     * null when the reply lacks them.
     */
    private String mWIPSUrl = "";
    private String mCustomNarrative = "";
    private boolean mIsUsingVerification = false;

    private Activity mActivity;

    /**
     * The activity is used to look up the resident and guarantor profiles and is passed to the
     * HTTP call.
     */
    public PaymentAccountsGetWs(Activity activity) {
        this.mActivity = activity;
    }

    public ArrayList<BankAccount> getBankAccounts() {
        return mBankAccounts;
    }

    public ArrayList<CreditCardAccount> getCreditCardAccounts() {
        return mCreditCardAccounts;
    }

    public ArrayList<CreditCardAccount> getDebitCardAccounts() {
        return mDebitCardAccounts;
    }

    public String getWIPSNumber() {
        return mWIPSNumber;
    }


    public String getWIPSProvider() {
        return mWIPSProvider;
    }

    public String getWIPSUrl() {
        return mWIPSUrl;
    }

    public String getCustomNarrative() { return mCustomNarrative; }

    public boolean isUsingVerification() { return mIsUsingVerification ; }

    /**
     * Container tags empty their lists so that a new reply replaces earlier results; if a reply
     * has no BankAccounts or CreditCards element, that list keeps what an earlier call left in it.
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName,
                             Attributes attr) throws SAXException {
        super.startElement(namespaceURI, localName, qName, attr);

        if (localName.equalsIgnoreCase("BankAccounts")) {
            mBankAccounts.clear();
        } else if (localName.equalsIgnoreCase("BankAccount")) {
            // Verified accounts default to NA so that they have a status even without a
            // VerificationStatus element; unverified ones get a status only from that element.
            mBankAccount = new BankAccount();
            mBankAccount.setVerificationStatus(Common.PaymentBankVerificationStatus.NA);
        }else if (localName.equalsIgnoreCase("UnverifiedBankAccount")) {
            mBankAccount = new BankAccount();
        }else if (localName.equalsIgnoreCase("CreditCards")) {
            mCreditCardAccounts.clear();
            mDebitCardAccounts.clear();
        } else if (localName.equalsIgnoreCase("CreditCard")) {
            mCreditCardAccount = new CreditCardAccount();
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        super.endElement(namespaceURI, localName, qName);

        if (localName.equalsIgnoreCase("IsUsingAchVerification")) {
            // Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
            // such as "1", gives false.
            mIsUsingVerification  = Boolean.parseBoolean(mCurrentValue);
        } else if (localName.equalsIgnoreCase("Id")) {
            // Text that is not an integer stores an id of 0 instead of stopping the parse.
            try {
                mBankAccount.setAccountId(Integer.parseInt(mCurrentValue));
            }catch (Exception e) {
                mBankAccount.setAccountId(0);
            }
        } else if (localName.equalsIgnoreCase("UnverifiedId")) {
            // The raw id string is kept even if it is not numeric; for example "A7" is stored as
            // the unverified id while the numeric account id becomes 0.
            try {
                mBankAccount.setUnverifiedId(mCurrentValue);
                mBankAccount.setAccountId(Integer.parseInt(mCurrentValue));
            }catch (Exception e) {
                mBankAccount.setAccountId(0);
            }
        } else if (localName.equalsIgnoreCase("NameOnAcct")) {
            mBankAccount.setAccountHolderName(mCurrentValue);
        } else if (localName.equalsIgnoreCase("TransitNumber")) {
            // The single TransitNumber value fills both the routing number and the transit number.
            mBankAccount.setRoutingNumber(mCurrentValue);
            mBankAccount.setTransitNumber(mCurrentValue);
        } else if (localName.equalsIgnoreCase("AccNumber")) {
            mBankAccount.setAccountNumberUnmasked(mCurrentValue);
        } else if (localName.equalsIgnoreCase("AccountNumber")) {
            mBankAccount.setAccountNumber(mCurrentValue);
        } else if (localName.equalsIgnoreCase("IsSavings")) {
            // Only "-1" marks a savings account; any other value, such as "0" or "1", is treated
            // as checking.
            if (mCurrentValue.equals("-1")) {
                mBankAccount.setAccountType(Common.PaymentBankAccountType.Saving);
            } else {
                mBankAccount.setAccountType(Common.PaymentBankAccountType.Checking);
            }
        } else if (localName.equalsIgnoreCase("BankName")) {
            mBankAccount.setBankName(mCurrentValue);
        } else if (localName.equalsIgnoreCase("Notes")) {
            mBankAccount.setNotes(mCurrentValue);
        } else if (localName.equalsIgnoreCase("InstitutionNumber")) {
            mBankAccount.setInstitutionNumber(mCurrentValue);
        } else if (localName.equalsIgnoreCase("VerificationStatus")) {
            // Codes 0 to 3 map to a status; any other number leaves the earlier status in place,
            // which is NA for a verified account.
            int status = Integer.parseInt(mCurrentValue);
            if (status==0) {
                mBankAccount.setVerificationStatus(Common.PaymentBankVerificationStatus.NA);
            }else if (status== 1) {
                mBankAccount.setVerificationStatus(Common.PaymentBankVerificationStatus.InProgress);
            }else if (status== 2) {
                mBankAccount.setVerificationStatus(Common.PaymentBankVerificationStatus.NeedsVerify);
            }  else if (status== 3) {
                mBankAccount.setVerificationStatus(Common.PaymentBankVerificationStatus.Failed);
            }
        } else if (localName.equalsIgnoreCase("RejectReason")) {
            mBankAccount.setRejectReason(mCurrentValue);
        } else if (localName.equalsIgnoreCase("RejectReasonDetail")) {
            mBankAccount.setRejectReasonDetail(mCurrentValue);
        } else if (localName.equalsIgnoreCase("CreationDate")) {
            // Dates are read with a month/day/year pattern.
            mBankAccount.setCreationDate(
                    Formatter.fromStringToCalendar(mCurrentValue, "M/d/y", null));
        } else if (localName.equalsIgnoreCase("VerificationDate")) {
            mBankAccount.setVerificationDate(
                    Formatter.fromStringToCalendar(mCurrentValue, "M/d/y", null));
        } else if (localName.equalsIgnoreCase("BankAccount") || localName.equalsIgnoreCase("UnverifiedBankAccount")) {
            // When the account closes, it takes the resident's country code and is added to the
            // bank list; verified and unverified accounts share this one list.
            ResidentProfile residentProfile = Common.getResidentProfile(mActivity);
            mBankAccount.setCountryCode(residentProfile.getCountryCode());
            mBankAccounts.add(mBankAccount);
        } else if (localName.equalsIgnoreCase("PayerId")) {
            try {
                mCreditCardAccount.setCardId(Long.parseLong(mCurrentValue));
            }catch (Exception e) {
                mCreditCardAccount.setCardId(0L);
            }
        } else if (localName.equalsIgnoreCase("Card_Num")) {
            mCreditCardAccount.setCardNumber(mCurrentValue);
        } else if (localName.equalsIgnoreCase("Card_Type")) {
            mCreditCardAccount.setCardAssociation(mCurrentValue);
        } else if (localName.equalsIgnoreCase("PaymentType")) {
            // Only "Debit" (any case) makes a debit card; every other value makes a credit card.
            if (mCurrentValue.equalsIgnoreCase("Debit")) {
                mCreditCardAccount.setCardType(Common.PaymentType.DebitCard);
            } else {
                mCreditCardAccount.setCardType(Common.PaymentType.CreditCard);
            }
        } else if (localName.equalsIgnoreCase("Payer_Name")) {
            mCreditCardAccount.setCardHolderName(mCurrentValue);
        } else if (localName.equalsIgnoreCase("Exp_Month")) {
            mCreditCardAccount.setExpirationMonth(mCurrentValue);
        } else if (localName.equalsIgnoreCase("Exp_Year")) {
            mCreditCardAccount.setExpirationYear(mCurrentValue);
        } else if (localName.equalsIgnoreCase("CVV2_Code")) {
            mCreditCardAccount.setCardCVV2Code(mCurrentValue);
        } else if (localName.equalsIgnoreCase("Payer_Addr1")) {
            mCreditCardAccount.getBillingAddress().setAddressLine1(mCurrentValue);
        } else if (localName.equalsIgnoreCase("Payer_Addr2")) {
            mCreditCardAccount.getBillingAddress().setAddressLine2(mCurrentValue);
        } else if (localName.equalsIgnoreCase("Payer_City")) {
            mCreditCardAccount.getBillingAddress().setCity(mCurrentValue);
        } else if (localName.equalsIgnoreCase("Payer_State")) {
            mCreditCardAccount.getBillingAddress().setState(mCurrentValue);
        } else if (localName.equalsIgnoreCase("Payer_Zip")) {
            mCreditCardAccount.getBillingAddress().setZipCode(mCurrentValue);
        } else if (localName.equalsIgnoreCase("CreditCard")) {
            // The card is filed by its type; a card whose type is neither of the two goes into no
            // list.
            if (mCreditCardAccount.getCardType() == Common.PaymentType.DebitCard) {
                mDebitCardAccounts.add(mCreditCardAccount);
            } else if (mCreditCardAccount.getCardType() == Common.PaymentType.CreditCard) {
                mCreditCardAccounts.add(mCreditCardAccount);
            }
        } else if (localName.equalsIgnoreCase("WIPSNumber")) {
            // The number is stored only when the profile's version value is at least 10.8;
            // otherwise it stays null.
            ResidentProfile residentProfile = Common.getResidentProfile(mActivity);
            if (residentProfile.getVoyagerConnectVersion() >= 10.8) {
                mWIPSNumber = mCurrentValue;
            }
        } else if (localName.equalsIgnoreCase("WIPSProvider")) {
            mWIPSProvider = mCurrentValue;
        } else if (localName.equalsIgnoreCase("WIPSUrl")) {
            // The value is URL-decoded as UTF-8, then HTML entities are resolved; on failure the
            // previous value, initially "", is kept.
            try {
                mWIPSUrl = Common.fromHtml(URLDecoder.decode(mCurrentValue,
                        "UTF-8")).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (localName.equalsIgnoreCase("CustomNarrative")) {
            // Unlike the URL, a failed decode resets the narrative to an empty string.
            try {
                mCustomNarrative = Common.fromHtml(URLDecoder.decode(mCurrentValue,
                        "UTF-8")).toString();
            } catch (Exception e) {
                mCustomNarrative = "";
            }
        }
    }

    /**
     * A student guarantor with a guarantor record sends extra guarantor parameters so the server
     * returns that tenant's accounts; an empty reply skips parsing and leaves the earlier results
     * in place.
     */
    public void getPaymentAccounts() throws Exception {
        List<NameValuePair> nameValuePair = new ArrayList<>();
        nameValuePair.add(new NameValuePair("requestType", "GetPayAccount"));

        ResidentProfile residentProfile = Common.getResidentProfile(mActivity);
        GuarantorResident guarantorResident = Common.getGuarantorResident(mActivity);
        if (residentProfile.isStudentGuarantor() && guarantorResident != null) {
            nameValuePair.add(new NameValuePair("IsGuarantor", "1"));
            nameValuePair.add(new NameValuePair("FlexTenantId", Long.toString(guarantorResident.getTenantId())));
            nameValuePair.add(new NameValuePair("FlexPropId", Long.toString(guarantorResident.getPropertyId())));
        }

        // setUsernamePassword returns the list that is posted, so its result replaces the local
        // list.
        nameValuePair = setUsernamePassword(mActivity, nameValuePair);
        String responseText = httpPost(mActivity, nameValuePair);

        if (responseText.length() > 0) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser supply localName, which every tag check in the
            // handlers compares against.
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();

            sp.parse(new InputSource(new StringReader(responseText)), this);
        }
    }
}
