/*
 * Requests GetProfile and fills one Resident from the XML reply, with this object as the SAX
 * handler, along with the edit permission and a narrative. startElement opens a Vehicle when a
 * Vehicle tag starts. While a vehicle is open, endElement hands every closing tag to
 * endVehicleElement; otherwise it matches the tag against the resident's fields. Vehicles go into
 * up to four slots on the resident, in the order their elements close. Enumerated values go
 * through the generic valueOf helper, which falls back to a given constant for names the enum
 * lacks.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.classes.Resident;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Vehicle;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Loads the signed-in resident's profile: contact details, preferences, lease, up to four
 * vehicles, whether the resident may edit it and the screen's narrative.
 */
public class ProfileGetWs extends WebServiceUtil {

	/**
	 * Pattern for LeaseFrom and LeaseTo: month, day and a four-digit year, separated by slashes.
	 */
	private static final String DATE_PATTERN = "MM/dd/yyyy";

	private final Resident mResident = new Resident();
	private boolean mCanEditProfile = false;
	private String mCustomNarrative = "";
	/**
	 * Vehicle being built; non-null only between a Vehicle's start and end tags.
	 */
	private Vehicle mVehicle;
	/**
	 * Number of Vehicle elements that have closed; it picks the resident slot for the next one.
	 */
	private int mVehicleCount = 0;

	public Resident getResident() {
		return mResident;
	}

	public boolean canEditProfile() {
		return mCanEditProfile;
	}

	public String getCustomNarrative() {
		return mCustomNarrative;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equalsIgnoreCase("Vehicle")) {
			mVehicle = new Vehicle();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// While a vehicle is open, tags such as Color or Year belong to it and are kept away from
		// the resident's fields. The return also skips the resident branch for the Vehicle end tag
		// itself.
		if (mVehicle != null) {
			endVehicleElement(localName);
			return;
		}
		// Computed once for every tag, even text tags, so each boolean branch below can share it;
		// for a text tag the result goes unused.
		final boolean flag = Formatter.fromStringToBoolean(mCurrentValue);
		if (localName.equalsIgnoreCase("FirstName")) {
			mResident.setFirstName(mCurrentValue);
		} else if (localName.equalsIgnoreCase("LastName")) {
			mResident.setLastName(mCurrentValue);
		} else if (localName.equalsIgnoreCase("Email")) {
			mResident.setEmail(mCurrentValue);
		} else if (localName.equalsIgnoreCase("Phone1")) {
			mResident.setPhone1(mCurrentValue);
		} else if (localName.equalsIgnoreCase("Phone2")) {
			mResident.setPhone2(mCurrentValue);
		} else if (localName.equalsIgnoreCase("Phone3")) {
			mResident.setPhone3(mCurrentValue);
		} else if (localName.equalsIgnoreCase("PhoneLabel1")) {
			mResident.setPhoneLabel1(mCurrentValue);
		} else if (localName.equalsIgnoreCase("PhoneLabel2")) {
			mResident.setPhoneLabel2(mCurrentValue);
		} else if (localName.equalsIgnoreCase("PhoneLabel3")) {
			mResident.setPhoneLabel3(mCurrentValue);
		} else if (localName.equalsIgnoreCase("SMSPhone")) {
			mResident.setSMSPhoneNumber(mCurrentValue);
		} else if (localName.equalsIgnoreCase("HideSMSOption")) {
			mResident.setHideSMSOption(flag);
		} else if (localName.equalsIgnoreCase("OptOutOfSMS")) {
			mResident.setIsOptOutOfSMS(flag);
		} else if (localName.equalsIgnoreCase("PreferredMoC")) {
			// The helper reads mCurrentValue, so a name the enum lacks, such as an empty value,
			// gives Undefine.
			mResident.setPreferredMoC(valueOf(Common.ProfilePreferredMethodOfContact.class, Common.ProfilePreferredMethodOfContact.Undefine));
		} else if (localName.equalsIgnoreCase("AddressLine1")) {
			mResident.getAddress().setAddressLine1(mCurrentValue);
		} else if (localName.equalsIgnoreCase("City")) {
			mResident.getAddress().setCity(mCurrentValue);
		} else if (localName.equalsIgnoreCase("State")) {
			mResident.getAddress().setState(mCurrentValue);
		} else if (localName.equalsIgnoreCase("ZipCode")) {
			mResident.getAddress().setZipCode(mCurrentValue);
		} else if (localName.equalsIgnoreCase("LeaseFrom")) {
			mResident.setLeaseFromDate(Formatter.fromStringToCalendar(mCurrentValue, DATE_PATTERN, null));
		} else if (localName.equalsIgnoreCase("LeaseTo")) {
			mResident.setLeaseToDate(Formatter.fromStringToCalendar(mCurrentValue, DATE_PATTERN, null));
		} else if (localName.equalsIgnoreCase("DueDay")) {
			mResident.setDueDay(toInt(mCurrentValue));
		} else if (localName.equalsIgnoreCase("HideLeaseInfo")) {
			mResident.setHideLeaseInfo(flag);
		} else if (localName.equalsIgnoreCase("AllowPMsFromWall")) {
			mResident.setAllowPMsFromWall(flag);
		} else if (localName.equalsIgnoreCase("WallDisplayName")) {
			mResident.setWallDisplayName(mCurrentValue);
		} else if (localName.equalsIgnoreCase("PMEmailDigest")) {
			mResident.setPMEmailDigest(valueOf(Common.ProfilePMEmailDigest.class, Common.ProfilePMEmailDigest.None));
		} else if (localName.equalsIgnoreCase("SubscribeVoice")) {
			mResident.setSubscribeToVoiceCalls(flag);
		} else if (localName.equalsIgnoreCase("SubscribeEmail")) {
			mResident.setSubscribeToEmails(flag);
		} else if (localName.equalsIgnoreCase("IsUBProperty")) {
			mResident.setIsUBProperty(flag);
		} else if (localName.equalsIgnoreCase("UBStatementType")) {
			mResident.setUBStatementType(valueOf(Common.ProfileUBStatementType.class, Common.ProfileUBStatementType.Unknown));
		} else if (localName.equalsIgnoreCase("UBStatementTypeDefault")) {
			mResident.setUBStatementTypeDefault(valueOf(Common.ProfileUBStatementType.class, Common.ProfileUBStatementType.Unknown));
		} else if (localName.equalsIgnoreCase("HasChangedUBStatementType")) {
			mResident.setHasChangedUBStatementType(flag);
		} else if (localName.equalsIgnoreCase("HideVehicleInfo")) {
			mResident.setHideVehicleInfo(flag);
		} else if (localName.equalsIgnoreCase("ProfileUrl")) {
			mResident.setProfileUrl(mCurrentValue);
		} else if (localName.equalsIgnoreCase("UnitTransfer")) {
			mResident.setIsUnitTransferEnabled(flag);
		} else if (localName.equalsIgnoreCase("EarlyMoveOut")) {
			mResident.setIsEarlyMoveOutEnabled(flag);
		} else if (localName.equalsIgnoreCase("WaitlistOffer")) {
			mResident.setIsWaitlistOfferEnabled(flag);
		} else if (localName.equalsIgnoreCase("ManageOccupants")) {
			mResident.setIsManageOccupantsEnabled(flag);
		} else if (localName.equalsIgnoreCase("CanEdit")) {
			mCanEditProfile = flag;
		} else if (localName.equalsIgnoreCase("CustomNarrative")) {
			try {
				// The narrative arrives URL-encoded. It is decoded as UTF-8, so "+" becomes a
				// space and %XX escapes become bytes, then passed through Common.fromHtml, and the
				// result is turned into a string.
				mCustomNarrative = Common.fromHtml(URLDecoder.decode(mCurrentValue, "UTF-8")).toString();
			} catch (Exception e) {
				// A malformed escape such as a lone "%" makes decode throw
				// IllegalArgumentException. Any such failure leaves the narrative empty instead of
				// stopping the parse.
				mCustomNarrative = "";
			}
		}
	}

	private void endVehicleElement(String localName) {
		if (localName.equalsIgnoreCase("Vehicle")) {
			// Counts every closed vehicle, so the first goes to slot 1 and the third Vehicle
			// element becomes vehicle 3. From the fifth on the count still rises, but no slot is
			// set, so those vehicles are dropped.
			mVehicleCount++;
			if (mVehicleCount == 1) {
				mResident.setVehicle1(mVehicle);
			} else if (mVehicleCount == 2) {
				mResident.setVehicle2(mVehicle);
			} else if (mVehicleCount == 3) {
				mResident.setVehicle3(mVehicle);
			} else if (mVehicleCount == 4) {
				mResident.setVehicle4(mVehicle);
			}
			// Clearing the open vehicle sends later tags back to the resident branch of
			// endElement.
			mVehicle = null;
		} else if (localName.equalsIgnoreCase("Make")) {
			mVehicle.setMake(mCurrentValue);
		} else if (localName.equalsIgnoreCase("Model")) {
			mVehicle.setModel(mCurrentValue);
		} else if (localName.equalsIgnoreCase("Year")) {
			mVehicle.setYear(toInt(mCurrentValue));
		} else if (localName.equalsIgnoreCase("Color")) {
			mVehicle.setColor(mCurrentValue);
		} else if (localName.equalsIgnoreCase("Plate")) {
			mVehicle.setLicensePlateNumber(mCurrentValue);
		} else if (localName.equalsIgnoreCase("PlateState")) {
			mVehicle.setLicensePlateState(mCurrentValue);
		}
	}

	/** The constant named by the current value, or the fallback. */
	private <T extends Enum<T>> T valueOf(Class<T> type, T fallback) {
		// Reads mCurrentValue instead of taking the text as an argument, so it is only meaningful
		// inside endElement, for the tag just closed. Enum.valueOf matches exact, case-sensitive
		// constant names.
		try {
			return Enum.valueOf(type, mCurrentValue);
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}

	public void getProfile(Activity activity) throws Exception {
		List<NameValuePair> values = new ArrayList<>();
		values.add(new NameValuePair("requestType", "GetProfile"));

		String response = httpPost(activity, setUsernamePassword(activity, values));
		// On an empty reply the resident stays as constructed and canEditProfile stays false.
		if (response.length() > 0) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
