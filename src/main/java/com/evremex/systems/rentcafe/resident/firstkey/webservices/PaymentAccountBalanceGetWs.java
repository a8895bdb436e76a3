/*
 * Fetches the resident's unpaid charges and payment options from the web service and turns the XML
 * reply into state held on this object. getAccountBalance resets that state, posts the request and
 * passes the reply to a SAX parser with this object as the handler. startElement and endElement
 * then fill UnpaidCharge objects, totals and flags as tags close. The getters read the parsed
 * result, so they are meaningful only after getAccountBalance returns.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.classes.GuarantorResident;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.classes.UnpaidCharge;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PaymentAccountBalanceGetWs extends WebServiceUtil {

	/**
	 * Charge being filled between an opening and a closing UnpaidCharge tag; each field setter in
	 * endElement writes into it.
	 */
	private UnpaidCharge mUnpaidCharge;
	private final ArrayList<UnpaidCharge> mUnpaidCharges = new ArrayList<UnpaidCharge>();
	/**
	 * Sum of the kept charges' unpaid amounts plus the available prepayment.
	 */
	private double mUnpaidAmountTotal = 0;
	private double mPrepaymentAmount = 0;
	private double mMaxPrepaymentAmount = 0;
	private boolean mIsFIFOReceipts = false;
	private boolean mIsPayNewestCharges = false;
	private boolean mIsOregonRents = false;
	private String mCustomNarrative = "";

	public PaymentAccountBalanceGetWs() {
	}

	public ArrayList<UnpaidCharge> getUnpaidCharges() {
		return mUnpaidCharges;
	}

	public ArrayList<ArrayList<UnpaidCharge>> getUnpaidChargesByDate() {
		// Sorts the shared list in place, so getUnpaidCharges also returns charges in date order
		// after this call.
		Collections.sort(mUnpaidCharges, (lhs, rhs) -> lhs.getDate().compareTo(rhs.getDate()));

		ArrayList<UnpaidCharge> unpaidCharges = new ArrayList<UnpaidCharge>();
		ArrayList<ArrayList<UnpaidCharge>> sortedCharges = new ArrayList<ArrayList<UnpaidCharge>>();
		// Groups runs of equal dates from the sorted list. For dates 3/1, 3/1, 3/5 the result is
		// [[a, b], [c]]. An empty list gives an empty result.
		Calendar previousDate = null;
		for (UnpaidCharge charge : mUnpaidCharges) {
			if (previousDate == null)
				previousDate = charge.getDate();
			if (previousDate.compareTo(charge.getDate()) == 0)
				unpaidCharges.add(charge);
			else {
				// A group is stored only when the date changes; the last open group is added after
				// the loop.
				if (unpaidCharges.size() > 0)
					sortedCharges.add(unpaidCharges);
				unpaidCharges = new ArrayList<UnpaidCharge>();
				unpaidCharges.add(charge);
				previousDate = charge.getDate();
			}
		}
		if (unpaidCharges.size() > 0)
			sortedCharges.add(unpaidCharges);

		return sortedCharges;
	}

	public double getUnpaidAmountTotal() {
		return mUnpaidAmountTotal;
	}

	public double getPrepaymentAmount() {
		return mPrepaymentAmount;
	}

	public double getMaxPrepaymentAmount() {
		return mMaxPrepaymentAmount;
	}

	public boolean isFIFOReceipts() {
		return mIsFIFOReceipts;
	}

	public boolean isPayNewestCharges() {
		return mIsPayNewestCharges;
	}

	public boolean isOregonRents() {
		return mIsOregonRents;
	}

	public String getCustomNarrative() {
		return mCustomNarrative;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (localName.equalsIgnoreCase("UnpaidCharge"))
			mUnpaidCharge = new UnpaidCharge();
	}

	/**
	 * When an end tag is reached, this will be called
	 * 
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// Base-class handling runs first, before mCurrentValue is read below.
		super.endElement(namespaceURI, localName, qName);
		if (localName.equalsIgnoreCase("Id"))
			try {
				// Numeric fields that fail to parse fall back to zero instead of stopping the
				// parse.
				mUnpaidCharge.setChargeId(Integer.parseInt(mCurrentValue));
			} catch (NumberFormatException e) {
				mUnpaidCharge.setChargeId(0);
			}
		else if (localName.equalsIgnoreCase("Desc"))
			mUnpaidCharge.setNotes(mCurrentValue);
		else if (localName.equalsIgnoreCase("Amount"))
			try {
				mUnpaidCharge.setTotalAmount(Double.parseDouble(mCurrentValue));
			} catch (NumberFormatException e) {
				mUnpaidCharge.setTotalAmount(0.0);
			}
		else if (localName.equalsIgnoreCase("Paid"))
			try {
				mUnpaidCharge.setPaidAmount(Double.parseDouble(mCurrentValue));
			} catch (NumberFormatException e) {
				mUnpaidCharge.setPaidAmount(0.0);
			}
		else if (localName.equalsIgnoreCase("Unpaid"))
			try {
				mUnpaidCharge.setUnpaidAmount(Double.parseDouble(mCurrentValue));
			} catch (NumberFormatException e) {
				mUnpaidCharge.setUnpaidAmount(0.0);
			}
		else if (localName.equalsIgnoreCase("Date"))

			mUnpaidCharge.setDate(Formatter.fromStringToCalendar(mCurrentValue, "M/d/y", null));

		else if (localName.equalsIgnoreCase("ChargeSequenceWeight"))
			try {
				mUnpaidCharge.setSequence(Integer.parseInt(mCurrentValue));
			} catch (NumberFormatException e) {
				mUnpaidCharge.setSequence(0);
			}

		else if (localName.equalsIgnoreCase("CamChargeId"))
			try {
				mUnpaidCharge.setCamChargeId(Integer.parseInt(mCurrentValue));
			} catch (NumberFormatException e) {
				mUnpaidCharge.setCamChargeId(0);
			}
		else if (localName.equalsIgnoreCase("ChargeTypeId"))
			mUnpaidCharge.setTypeId(mCurrentValue);
		else if (localName.equalsIgnoreCase("CashAcctId"))
			mUnpaidCharge.setCashAccountId(mCurrentValue);
		else if (localName.equalsIgnoreCase("OregonChargeSequenceWeight"))
			try {
				mUnpaidCharge.setOregonChargeSequenceWeight(Long.parseLong(mCurrentValue));
			} catch (NumberFormatException e) {
				mUnpaidCharge.setOregonChargeSequenceWeight(0);
			}
		else if (localName.equalsIgnoreCase("UnpaidCharge")) {
			// Only charges with a nonzero unpaid amount are kept and preselected for payment. With
			// Unpaid values 120.50 and 0, one charge is kept and the total becomes 120.50.
			if (mUnpaidCharge.getUnpaidAmount() != 0) {

				mUnpaidCharge.setSelectedToPay(true);
				mUnpaidAmountTotal += mUnpaidCharge.getUnpaidAmount();
				mUnpaidCharges.add(mUnpaidCharge);
				mUnpaidCharge = null;
			}
		} else if (localName.equalsIgnoreCase("AvailablePrepay")) {
			try {
				mPrepaymentAmount = Double.parseDouble(mCurrentValue);
			} catch (NumberFormatException e) {
				mPrepaymentAmount = 0;
			}
			// The prepayment is added to the same total, so an AvailablePrepay of 50 after the
			// charges above makes it 170.50.
			mUnpaidAmountTotal += mPrepaymentAmount;
		} else if (localName.equalsIgnoreCase("MaxPrepaymentAmount")) {
			try {
				mMaxPrepaymentAmount = Double.parseDouble(mCurrentValue);
			} catch (NumberFormatException e) {
				mMaxPrepaymentAmount = 0;
			}
		} else if (localName.equalsIgnoreCase("IsPayNewestCharges"))
			mIsPayNewestCharges = Formatter.fromStringToBoolean(mCurrentValue);
		else if (localName.equalsIgnoreCase("IsFIFOReceipts"))
			mIsFIFOReceipts = Formatter.fromStringToBoolean(mCurrentValue);
		else if (localName.equalsIgnoreCase("IsOregonRents"))
			mIsOregonRents = Formatter.fromStringToBoolean(mCurrentValue);
		else if (localName.equalsIgnoreCase("CustomNarrative")) {
			try {
				// The value is URL-decoded as UTF-8, then its HTML is turned into plain text; any
				// failure leaves an empty narrative.
				mCustomNarrative = Common.fromHtml(URLDecoder.decode(mCurrentValue, "UTF-8")).toString();
			} catch (Exception e) {
				mCustomNarrative = "";
			}
		}
	}

	// Connects to the web service and downloads Unpaid Charges
	public void getAccountBalance(final Activity context) throws Exception {

		// Clears earlier results so a repeated call does not add charges or amounts twice.
		mUnpaidCharges.clear();
		mUnpaidAmountTotal = 0;
		mPrepaymentAmount = 0;
		mIsFIFOReceipts = false;
		mIsPayNewestCharges = false;
		mIsOregonRents = false;

		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new NameValuePair("requestType", "GetUnpaidCharges"));

		ResidentProfile residentProfile = Common.getResidentProfile(context);
		GuarantorResident guarantorResident = Common.getGuarantorResident(context);
		// Guarantor requests carry the guarantor's tenant and property ids as extra parameters.
		if (residentProfile.isStudentGuarantor() && guarantorResident != null) {
			postData.add(new NameValuePair("IsGuarantor", "1"));
			postData.add(new NameValuePair("FlexTenantId", Long.toString(guarantorResident.getTenantId())));
			postData.add(new NameValuePair("FlexPropId", Long.toString(guarantorResident.getPropertyId())));
		}

		String response = httpPost(context, setUsernamePassword(context, postData));

		// If we have response data
		if (response.length() > 0) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill localName, which every tag check in
			// endElement compares against.
			factory.setNamespaceAware(true);

			SAXParser xmlParser = factory.newSAXParser();
			// An empty response skips parsing and leaves the cleared state in place.
			xmlParser.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
