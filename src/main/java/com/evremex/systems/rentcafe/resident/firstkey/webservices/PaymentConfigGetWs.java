/*
 * Fetches the resident's payment configuration from the server and keeps the parsed settings in
 * fields for callers to read afterward. getPaymentConfig builds a GetPayConfig request, adding
 * guarantor identifiers when the profile is a student guarantor, posts it, and feeds a non-empty
 * reply to a SAX parser with this object as handler. As each matching tag opens and closes,
 * startElement and endElement fill the fields, reading the tag's text from the inherited
 * mCurrentValue. Fields whose tags are absent keep their current values, so the getters reflect
 * server data only after a call has completed.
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

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PaymentConfigGetWs extends WebServiceUtil {

    private boolean mIsPartialPaymentAllowed = false;
    private boolean mIsPrepayAllowed = false;
    private boolean mIsMasterpassEnabled = false;
    private String mPrepayAccountId = "";
    private String mPrepayChargeCodeId = "";
    private int mRoommateCount = 0;
    private String mMasterpassCheckoutId = "";
    /**
     * Gets one entry per CustomNarrative tag. getCustomNarratives returns this same list object,
     * so callers see any later changes made to it.
     */
    private ArrayList<String> mCustomNarratives = new ArrayList<String>();

    public PaymentConfigGetWs(){
        super();

    }

    public boolean isPartialPaymentAllowed() {
        return mIsPartialPaymentAllowed;
    }

    public boolean isPrepayAllowed() {
        return mIsPrepayAllowed;
    }

    public boolean isMasterpassEnabled() {
        return mIsMasterpassEnabled;
    }

    public String getPrepayAccountId() {
        return mPrepayAccountId;
    }

    public String getPrepayChargeCodeId() {
        return mPrepayChargeCodeId;
    }

    public int getRoommateCount(){
        return mRoommateCount;
    }

    public String getMasterpassCheckoutId(){
        return mMasterpassCheckoutId;
    }

    public ArrayList<String> getCustomNarratives(){ return mCustomNarratives; }

    @Override
    public void startElement(String uri,
                             String localName,
                             String qName,
                             Attributes attributes) throws SAXException {

        // The name must match exactly, though case is ignored. So the plural wrapper clears the
        // list, while each singular CustomNarrative child appends to it. A reply that contains a
        // new wrapper drops the narratives gathered by an earlier parse.
        if(localName.equalsIgnoreCase("CustomNarratives")){
            mCustomNarratives.clear();
        }
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        // Boolean.parseBoolean yields true only for "true" in any letter case, so a value such as
        // "1" or "yes" leaves the flag false.
        if (localName.equalsIgnoreCase("PrepayAllowed")) {
            mIsPrepayAllowed = Boolean.parseBoolean(mCurrentValue);
        }
        else if(localName.equalsIgnoreCase("PrepayAccountId")){
            mPrepayAccountId = mCurrentValue;
        }
        else if(localName.equalsIgnoreCase("PrepayChargeCodeId")){
            mPrepayChargeCodeId = mCurrentValue;
        }
        else if (localName.equalsIgnoreCase("PartialAllowed")) {
            mIsPartialPaymentAllowed = Boolean.parseBoolean(mCurrentValue);
        }
        else if (localName.equalsIgnoreCase("IsMasterpassSupported")) {
            // Masterpass is only offered outside white-label builds
            mIsMasterpassEnabled = (Common.getWhiteLabelCompany() <= 0 && Common.getWhiteLabelProperty() <= 0) && Boolean.parseBoolean(mCurrentValue);
        }
        else if(localName.equalsIgnoreCase("RoommateCount")){
            // A missing or non-numeric count, such as "" or "2.5", falls back to 0 instead of
            // aborting the parse.
            try{
                mRoommateCount = Integer.parseInt(mCurrentValue);
            }
            catch(NumberFormatException exception){
                mRoommateCount = 0;
            }
        }
        else if(localName.equalsIgnoreCase("MasterpassCheckoutIdAndroid")){
            mMasterpassCheckoutId = mCurrentValue;
        }
        else if(localName.equalsIgnoreCase("CustomNarrative")){
            try {
                // Each narrative is URL-decoded as UTF-8, so "a%20b" becomes "a b". It is then
                // passed through Common.fromHtml and flattened to plain text. If any step fails,
                // the stack trace is printed and that entry is skipped while parsing continues
                // with the next tag.
                mCustomNarratives.add(Common.fromHtml(URLDecoder.decode(mCurrentValue, "UTF-8")).toString());
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void getPaymentConfig(Activity activity)
            throws Exception {

        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new NameValuePair("requestType", "GetPayConfig"));

        ResidentProfile residentProfile = Common.getResidentProfile(activity);
        GuarantorResident guarantorResident = Common.getGuarantorResident(activity);
        // Guarantor parameters are sent only when the profile is flagged as a student guarantor
        // and a guarantor record exists. Otherwise the request carries just the request type plus
        // whatever setUsernamePassword adds.
        if (residentProfile.isStudentGuarantor() && guarantorResident != null) {

            values.add(new NameValuePair("IsGuarantor", "1"));
            values.add(new NameValuePair("FlexTenantId", Long.toString(guarantorResident.getTenantId())));
            values.add(new NameValuePair("FlexPropId", Long.toString(guarantorResident.getPropertyId())));
        }

        String response = httpPost(activity, setUsernamePassword(activity, values));

        // An empty reply skips parsing, leaving every field at its previous value. Namespace
        // awareness is switched on because, with it off, SAX parsers may report an empty
        // localName, and every tag check in this class relies on localName.
        if (response.length() > 0) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();

            sp.parse(new InputSource(new StringReader(response)), this);
        }
    }
}
