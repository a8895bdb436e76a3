/*
 * Requests the processing fee for a pending payment and stores the fee details from the reply. The
 * payment should be supplied through setPaymentDetail before getPaymentFee is called; otherwise
 * the PaymentDetail built with the object is used. getPaymentFee reads the amount, payment type,
 * prepayment and unpaid charges from that PaymentDetail and sends them as a GetFeeByChargeId
 * request. From the reply, the raw text between the TRANSACTIONS tags is captured by string
 * search, and then the whole reply is SAX-parsed so that endElement fills the fee fields.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.classes.GuarantorResident;
import com.evremex.systems.rentcafe.resident.firstkey.classes.PaymentDetail;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.classes.UnpaidCharge;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.StringReader;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PaymentFeeGetWs extends WebServiceUtil {
	
	private PaymentDetail mPaymentDetail = new PaymentDetail();
	
	private String mFeeDescription = "";
	private double mFeeAmount = 0;
	private String mFeeText = "";
	private boolean mIsPP2Fee = false;
	/**
	 * Reset at the start of every getPaymentFee call, so it stays "" when a reply lacks a complete
	 * TRANSACTIONS block.
	 */
	private String mTransactionDetails = "";
    private String mCustomNarrative = "";
	
	public void setPaymentDetail(PaymentDetail paymentDetail) {
		mPaymentDetail = paymentDetail;
	}
	
	public String getFeeDescription() {
		return mFeeDescription;
	}
	
	public double getFeeAmount() {
		return mFeeAmount;
	}
	
	public String getFeeText() {
		return mFeeText;
	}
	
	public boolean isPP2Fee() {
		return mIsPP2Fee;
	}
	
	public String getTransactionDetails() {
		return mTransactionDetails;
	}

    public String getCustomNarrative() {
        return mCustomNarrative;
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        if (localName.equalsIgnoreCase("FeeDesc")) {
            mFeeDescription = mCurrentValue;
        }
        else if (localName.equalsIgnoreCase("FeeAmnt")) {
            try {
                // An unparseable amount, such as "" or "n/a", becomes 0.
                mFeeAmount = Double.parseDouble(mCurrentValue);
            }
            catch (NumberFormatException e) {
                mFeeAmount = 0;
            }
        }
        else if (localName.equalsIgnoreCase("FeeText")) {
            mFeeText = mCurrentValue;
        }
        else if (localName.equalsIgnoreCase("PPBasedFee")) {
            // Any non-empty value other than "0" counts as true: "1" gives true, while "0" and ""
            // give false.
            mIsPP2Fee = mCurrentValue.length() > 0 && !mCurrentValue.equals("0");
        }
        else if (localName.equalsIgnoreCase("CustomNarrative")){
            try {
                // The narrative is URL-decoded as UTF-8 and then run through Common.fromHtml. If
                // either step throws, the narrative becomes "" rather than keeping an older value.
                mCustomNarrative = Common.fromHtml(
                        URLDecoder.decode(mCurrentValue, "UTF-8")).toString();
            } catch (Exception e) {
                mCustomNarrative = "";
            }
        }

    }

	public void getPaymentFee(Activity activity) throws Exception {
		
		mTransactionDetails = "";

		List<NameValuePair> values = new ArrayList<NameValuePair>();
	    values.add(new NameValuePair("requestType", "GetFeeByChargeId"));
	    
	    // amounts are always sent with US number formatting
	    Locale currentLocale = Locale.getDefault();
	    Locale.setDefault(new Locale("en", "US"));
	    
	    // The DecimalFormat takes its symbols from the default locale when it is built, so it
	    // keeps the US decimal point for every later format call here, even after the default is
	    // restored. The pattern "#.##" gives at most two fraction digits and no grouping: 1234.567
	    // becomes "1234.57" and 50.0 becomes "50".
	    DecimalFormat df = new DecimalFormat("#.##");
	    values.add(new NameValuePair("Amount", df.format(mPaymentDetail.getPaymentAmount())));
	    
	    Locale.setDefault(currentLocale);
	    
	    // Every non-ACH type, debit cards included, is flagged as a card.
	    values.add(new NameValuePair("IsCC", mPaymentDetail.getPaymentType() != Common.PaymentType.ACH ? "1" : "0"));
	    values.add(new NameValuePair("IsRecur", "0"));
	    
	    values.add(new NameValuePair("prePayAmount", df.format(mPaymentDetail.getPrepaymentAmountToPay())));
	    values.add(new NameValuePair("prePayAccountId", mPaymentDetail.getPrepaymentAccountId()));
	    values.add(new NameValuePair("prePayChargeCodeId", mPaymentDetail.getPrepaymentChargeCodeId()));

	    StringBuilder payAmounts = new StringBuilder();
	    StringBuilder payCharges = new StringBuilder();
	    StringBuilder payChargeTypeIds = new StringBuilder();
	    
	    // The three values are joined with "^" in the same order, so the n-th entry of each
	    // describes the same charge. For example, charges 11 and 12 paying 100 and 25.5 give
	    // payAmounts "100^25.5" and payCharges "11^12". With no unpaid charges, all three are sent
	    // as empty strings.
	    for (UnpaidCharge unpaidCharge : mPaymentDetail.getUnpaidCharges()) {
	    
	    	if (payAmounts.length() > 0) {
	    		payAmounts.append("^");
	    	}
	    	payAmounts.append(df.format(unpaidCharge.getAmountToPay()));
	    
	    	if (payCharges.length() > 0) {
	    		payCharges.append("^");
	    	}
	    	payCharges.append(Long.toString(unpaidCharge.getChargeId()));
	    
	    	if (payChargeTypeIds.length() > 0) {
	    		payChargeTypeIds.append("^");
	    	}
	    	payChargeTypeIds.append(unpaidCharge.getTypeId());
	    }
	    
	    values.add(new NameValuePair("payAmounts", payAmounts.toString()));
	    values.add(new NameValuePair("payCharges", payCharges.toString()));
	    values.add(new NameValuePair("payChargeTypeIds", payChargeTypeIds.toString()));
	    
	    String payType = "";
	    switch (mPaymentDetail.getPaymentType()) {
	        case ACH:
	        	payType = "ach";
	        	break;
	        case CreditCard:
	        	payType = "cc";
	        	break;
	        case DebitCard:
	        	payType = "db";
	        	break;
	        // Any other payment type is sent with an empty payType.
	        default:
	        	break;
	    }
	    values.add(new NameValuePair("payType", payType));
	    values.add(new NameValuePair("cardType", mPaymentDetail.getPaymentAccountType()));
	    
	    ResidentProfile residentProfile = Common.getResidentProfile(activity);
	    GuarantorResident guarantorResident = Common.getGuarantorResident(activity);
	    if (residentProfile.isStudentGuarantor() && guarantorResident != null){
	    	
	    	values.add(new NameValuePair("IsGuarantor", "1"));
	    	values.add(new NameValuePair("FlexTenantId", Long.toString(guarantorResident.getTenantId())));
	    	values.add(new NameValuePair("FlexPropId", Long.toString(guarantorResident.getPropertyId())));
	    }
	        
		String response = httpPost(activity, setUsernamePassword(activity, values));

		if (response.length() > 0) {
		        
			// The block is located in the raw reply text before SAX parsing, so any markup inside
			// it is kept as unparsed text.
			int startIndex = response.indexOf("<TRANSACTIONS>");
			int endIndex = response.indexOf("</TRANSACTIONS>");
	        
			// The block is taken only when both the opening and the closing tag are found.
			if (startIndex >= 0 && startIndex < response.length() && endIndex >= 0 && endIndex < response.length()) {
	        	
				startIndex += 14;  // length of "<TRANSACTIONS>"
	        	mTransactionDetails = response.substring(startIndex, endIndex);
			}
	        	
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
		       
			sp.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
