/*
 * Builds a SetProfile request from a Resident and up to four vehicles, then posts it with
 * credentials and parses any non-empty reply with this object as the handler. Callers set the
 * resident and vehicles through the setters and then call profileSet; anything not set keeps its
 * default, a new Resident or an empty slot. Booleans are sent as "1" or "0" and enums by constant
 * name, and every vehicle slot always yields six fields.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.classes.Resident;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Vehicle;

import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Saves the fields of the profile that the resident can edit, with the four vehicles.
 */
public class ProfileSetWs extends WebServiceUtil {

	/**
	 * setResident stores the reference itself, so the caller's object is read when profileSet
	 * runs, and any change made to it before that call is sent.
	 */
	private Resident mResident = new Resident();
	/**
	 * Indexes 0 to 3 map to Vehicle1 to Vehicle4 in the request; null marks an unset slot.
	 */
	private final Vehicle[] mVehicles = new Vehicle[4];

	public void setResident(Resident resident) {
		mResident = resident;
	}

	public void setVehicle1(Vehicle vehicle) {
		mVehicles[0] = vehicle;
	}

	public void setVehicle2(Vehicle vehicle) {
		mVehicles[1] = vehicle;
	}

	public void setVehicle3(Vehicle vehicle) {
		mVehicles[2] = vehicle;
	}

	public void setVehicle4(Vehicle vehicle) {
		mVehicles[3] = vehicle;
	}

	/**
	 * Encodes a boolean as "1" or "0", e.g. an opt-out of SMS is sent as OptOutOfSMS=1.
	 */
	private static String flag(boolean value) {
		return value ? "1" : "0";
	}

	public void profileSet(Activity activity) throws Exception {
		List<NameValuePair> values = new ArrayList<>();
		values.add(new NameValuePair("requestType", "SetProfile"));
		values.add(new NameValuePair("Email", mResident.getEmail()));
		values.add(new NameValuePair("Phone1", mResident.getPhone1()));
		values.add(new NameValuePair("Phone2", mResident.getPhone2()));
		values.add(new NameValuePair("Phone3", mResident.getPhone3()));
		values.add(new NameValuePair("SMSPhone", mResident.getSMSPhoneNumber()));
		values.add(new NameValuePair("OptOutOfSMS", flag(mResident.isOptOutOfSMS())));
		// name() gives the exact constant name, the same form ProfileGetWs reads back with
		// Enum.valueOf.
		values.add(new NameValuePair("PreferredMoC", mResident.getPreferredMoC().name()));
		values.add(new NameValuePair("WallDisplayName", mResident.getWallDisplayName()));
		values.add(new NameValuePair("PMEmailDigest", mResident.getPMEmailDigest().name()));
		values.add(new NameValuePair("AllowPMsFromWall", flag(mResident.allowPMsFromWall())));
		values.add(new NameValuePair("SubscribeVoice", flag(mResident.isSubscribeToVoiceCalls())));
		values.add(new NameValuePair("SubscribeEmail", flag(mResident.isSubscribeToEmails())));
		values.add(new NameValuePair("UpdateConciergeEmail", flag(mResident.shouldUpdateConciergePreferenceEmail())));
		values.add(new NameValuePair("UBStatementType", mResident.getUBStatementType().name()));

		// Vehicle1Make ... Vehicle4PlateState; a missing vehicle is sent empty.
		for (int i = 0; i < mVehicles.length; i++) {
			final Vehicle vehicle = mVehicles[i] != null ? mVehicles[i] : new Vehicle();
			// Example: index 2 gives the prefix Vehicle3, so its fields run from Vehicle3Make to
			// Vehicle3PlateState.
			final String prefix = "Vehicle" + (i + 1);
			values.add(new NameValuePair(prefix + "Make", vehicle.getMake()));
			values.add(new NameValuePair(prefix + "Model", vehicle.getModel()));
			// Only a positive year is sent as digits: 2019 is sent as "2019", while 0 is sent as
			// an empty string.
			values.add(new NameValuePair(prefix + "Year", vehicle.getYear() > 0 ? Integer.toString(vehicle.getYear()) : ""));
			values.add(new NameValuePair(prefix + "Color", vehicle.getColor()));
			values.add(new NameValuePair(prefix + "Plate", vehicle.getLicensePlateNumber()));
			values.add(new NameValuePair(prefix + "PlateState", vehicle.getLicensePlateState()));
		}

		String response = httpPost(activity, setUsernamePassword(activity, values));
		// No override here reads the reply, so whatever parsing does comes from the inherited
		// handler callbacks.
		if (response.length() > 0) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
