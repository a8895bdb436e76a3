package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.classes.GuarantorResident;
import com.evremex.systems.rentcafe.resident.firstkey.classes.PaymentDetail;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.classes.WalletPayInfo;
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

/**
 * Sends a wallet-pay cancel with the amount, fee and tracking values, and forwards selected token
 * entries.
 */
public class PaymentWalletPayCancelWs extends WebServiceUtil {

	/*
	 *********************
	 * p u b l i c       *
	 *********************
	 */
	
	/* CALL WEB SERVICE */
	public void cancelWalletPay (Activity activity, PaymentDetail payment, WalletPayInfo walletPayInfo) throws Exception {
		// list for parameters being sent to the web service
		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		
		// number format used for amounts
		DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
		// Locale.US keeps '.' as the decimal separator on any device. "#.##" rounds to at most two
		// places, drops trailing zeros and adds no grouping, e.g. 12.50 becomes "12.5", 100.0
		// becomes "100" and 1234.567 becomes "1234.57".
		df.applyPattern("#.##");
		
		// set request parms
		String walletPayTypeString = "";
		// Only Masterpass has a name here; every other wallet type sends an empty walletPayType.
		switch (walletPayInfo.getWalletPayType()){
			case Masterpass:
				walletPayTypeString = "masterpass";
				break;
			default:
				break;
		}
		parms.add(new NameValuePair("requestType", "CancelApplePay"));
		parms.add(new NameValuePair("paymentAmount", df.format(payment.getPaymentAmount())));
		parms.add(new NameValuePair("convenienceFee", df.format(payment.getExtraFeeAmount())));
		// A null id is sent as an empty string, so each of these parameters is always present.
		parms.add(new NameValuePair("resPayLogId", (walletPayInfo.getResPayLogId() != null) ? walletPayInfo.getResPayLogId() : ""));
		parms.add(new NameValuePair("trackingId", (walletPayInfo.getTrackingId() != null) ? walletPayInfo.getTrackingId() : ""));
		parms.add(new NameValuePair("ppResponse", (walletPayInfo.getPpResponse() != null) ? walletPayInfo.getPpResponse() : ""));
		parms.add(new NameValuePair("walletPayType", walletPayTypeString));
		
		// adding key values from list
		// e.g. : "CompanyCode","KeyVersion", "RequestToken"
		
		for (String key:walletPayInfo.getTokenList().keySet()){
			// Entries with an empty key or empty value are skipped. Only CompanyCode, KeyVersion
			// and RequestToken are forwarded; they match in any case but are sent with the key
			// exactly as stored.
			if (key == null || key.length() <= 0){
				continue;
			}
			
			String value = walletPayInfo.getTokenList().get(key);
			if (value == null || value.length() <= 0) {
				continue;
			}
			
			// if we need to add the key and value to the call we need to deal with it sending it
			if (key.equalsIgnoreCase("CompanyCode") ||
					key.equalsIgnoreCase("KeyVersion") ||
					key.equalsIgnoreCase("RequestToken")) {
				parms.add(new NameValuePair(key,value));

			}

		}				
		
		// CRITICAL CASE FOR GUARANTORS LOCATED DIRECTLY HERE
		ResidentProfile residentProfile = Common.getResidentProfile(activity);
		GuarantorResident guarantorResident = Common.getGuarantorResident(activity);
		// Guarantor fields are added only for a student guarantor who has a guarantor resident.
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
			// Namespace awareness makes localName available to the inherited handler.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
