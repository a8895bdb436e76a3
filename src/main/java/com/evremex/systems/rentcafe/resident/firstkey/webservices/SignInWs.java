/*
 * Posts SignIn with the stored credentials and builds one ResidentProfile per Profile element of
 * the reply. startElement opens a profile, and endElement maps each known child element onto it as
 * text, number or flag. The Profile end tag appends the profile to the list that getProfiles
 * returns. The base class records error and time-out elements, so a caller checks getErrorMessage
 * and getErrorCode alongside that list.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Signs in with the stored credentials via SignIn; the reply holds one profile per unit the user
 * is a resident of. Refused credentials come back as the time-out error.
 */
public class SignInWs extends WebServiceUtil {

	private final ArrayList<ResidentProfile> mProfiles = new ArrayList<>();
	private ResidentProfile mProfile;

	public ArrayList<ResidentProfile> getProfiles() {
		return mProfiles;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equalsIgnoreCase("Profile")) {
			mProfile = new ResidentProfile();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Child elements outside a Profile element are ignored, and this guard also keeps the flag
		// below from being computed for them.
		if (mProfile == null) {
			return;
		}

		// Converted once for every element that closes inside a profile, whatever its name, so
		// each boolean branch below reads the same value; for text and number elements it is
		// computed and not used.
		final boolean flag = Formatter.fromStringToBoolean(mCurrentValue);

		if (localName.equalsIgnoreCase("Profile")) {
			mProfiles.add(mProfile);
			mProfile = null;
		} else if (localName.equalsIgnoreCase("FullName")) {
			mProfile.setFullName(mCurrentValue);
		} else if (localName.equalsIgnoreCase("FirstName")) {
			mProfile.setFirstName(mCurrentValue);
		} else if (localName.equalsIgnoreCase("PmUserExResXRefId")) {
			mProfile.setPmUserExResXRefId(mCurrentValue);
		} else if (localName.equalsIgnoreCase("PmUserExId")) {
			mProfile.setPmUserExId((long) toDouble(mCurrentValue));
		} else if (localName.equalsIgnoreCase("TenantCode")) {
			mProfile.setTenantCode(mCurrentValue);
		} else if (localName.equalsIgnoreCase("ShowTenantCode")) {
			mProfile.setShowTenantCode(flag);
		} else if (localName.equalsIgnoreCase("IsPrimaryResident")) {
			mProfile.setIsPrimaryResident(flag);
		} else if (localName.equalsIgnoreCase("IsStudentGuarantor")) {
			mProfile.setIsStudentGuarantor(flag);
		} else if (localName.equalsIgnoreCase("Country")) {
			mProfile.setCountry(mCurrentValue);
		} else if (localName.equalsIgnoreCase("CountryCode")) {
			mProfile.setCountryCode(mCurrentValue);
		} else if (localName.equalsIgnoreCase("CurrencyCode")) {
			mProfile.setCurrencyCode(mCurrentValue);
		} else if (localName.equalsIgnoreCase("Rent")) {
			// Rent and the two connect versions fall back to 0 when the text is not a number,
			// while VoyagerVersion is kept as text.
			mProfile.setRent(toDouble(mCurrentValue));
		} else if (localName.equalsIgnoreCase("RentPeriod")) {
			mProfile.setRentPeriod(mCurrentValue);
		} else if (localName.equalsIgnoreCase("PropertyPhone")) {
			mProfile.setPropertyPhoneNumber(mCurrentValue);
		} else if (localName.equalsIgnoreCase("VoyagerConnectVersion")) {
			mProfile.setVoyagerConnectVersion(toDouble(mCurrentValue));
		} else if (localName.equalsIgnoreCase("VoyagerVersion")) {
			mProfile.setVoyagerVersion(mCurrentValue);
		} else if (localName.equalsIgnoreCase("ConciergeConnectVersion")) {
			mProfile.setConciergeConnectVersion(toDouble(mCurrentValue));
		} else if (localName.equalsIgnoreCase("IsMaintenanceOnlyPortal")) {
			mProfile.setIsMaintenanceOnlyPortal(flag);
		} else if (localName.equalsIgnoreCase("HideMaintenanceRequest")) {
			mProfile.setShouldHideMaintenanceRequest(flag);
		} else if (localName.equalsIgnoreCase("HideConcierge")) {
			mProfile.setShouldHideConcierge(flag);
		} else if (localName.equalsIgnoreCase("HideConciergePreferences")) {
			mProfile.setShouldHideConciergePreferences(flag);
		} else if (localName.equalsIgnoreCase("ShowSmartHome")) {
			mProfile.setShouldShowSmartHome(flag);
		} else if (localName.equalsIgnoreCase("ShowBulletinBoard")) {
			mProfile.setShowBulletinBoard(flag);
		} else if (localName.equalsIgnoreCase("ShowPropertyReview")) {
			mProfile.setShowPropertyReview(flag);
		} else if (localName.equalsIgnoreCase("HasSubmittedPropertyReview")) {
			mProfile.setHasSubmittedPropertyReview(flag);
		} else if (localName.equalsIgnoreCase("ReviewCategory")) {
			// Each ReviewCategory element appends another entry, so three such elements in one
			// profile give three categories, duplicates included.
			mProfile.getPropertyReviewCategories().add(mCurrentValue);
		} else if (localName.equalsIgnoreCase("ShowPreferredMoC")) {
			mProfile.setShouldShowPreferredMoC(flag);
		} else if (localName.equalsIgnoreCase("IsUsingPaymentManager")) {
			mProfile.setIsUsingPaymentManager(flag);
		} else if (localName.equalsIgnoreCase("IsUsingPWIO")) {
			mProfile.setIsUsingPWIO(flag);
		} else if (localName.equalsIgnoreCase("IsUsingWorkOrderRating")) {
			mProfile.setIsUsingWorkOrderRating(flag);
		} else if (localName.equalsIgnoreCase("ShowWorkOrderVendor")) {
			mProfile.setShouldShowWorkOrderVendor(flag);
		} else if (localName.equalsIgnoreCase("ShowPriority")) {
			mProfile.setShouldShowPriority(flag);
		} else if (localName.equalsIgnoreCase("ShowFullDescription")) {
			mProfile.setShouldShowWorkOrderFullDescription(flag);
		} else if (localName.equalsIgnoreCase("ShowTechnicianNotes")) {
			mProfile.setShouldShowWorkOrderTechnicianNotes(flag);
		} else if (localName.equalsIgnoreCase("PermissionToEnter")) {
			try {
				// valueOf needs the exact constant name, case included. Any other text, an empty
				// element among them, throws IllegalArgumentException, and the default becomes
				// UserSelect.
				mProfile.setWorkOrderPermissionToEnterDefault(Common.WorkOrderPermissionToEnter.valueOf(mCurrentValue));
			} catch (IllegalArgumentException e) {
				mProfile.setWorkOrderPermissionToEnterDefault(Common.WorkOrderPermissionToEnter.UserSelect);
			}
		}
	}

	public void signIn(Context context) throws Exception {
		// The profile list is not cleared before the request, so a repeat call on the same
		// instance appends the new profiles after the old ones.
		List<NameValuePair> values = new ArrayList<>();
		values.add(new NameValuePair("requestType", "SignIn"));

		String response = httpPost(context, setUsernamePassword(context, values));

		// An empty reply leaves the list and the error fields unchanged. The caller therefore
		// cannot tell it apart from a reply with no profiles by looking at the list alone.
		if (response.length() > 0) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
