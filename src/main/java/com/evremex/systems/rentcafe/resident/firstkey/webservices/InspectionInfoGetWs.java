/*
 * Requests GetInspectionInfo and reads a flat XML reply into one form type and five flags. Only
 * endElement is overridden: each recognised tag name, matched without regard to case, overwrites
 * its field, so if a tag repeats, the last value wins. Any field whose tag the reply omits keeps
 * its default, Unknown or false. The getters return these fields once getInspectionFormInfo has
 * returned.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Loads the state of the resident's unit inspection form via GetInspectionInfo: which form is due,
 * whether the property or company has set it up, whether it was submitted, and whether to announce
 * it.
 */
public class InspectionInfoGetWs extends WebServiceUtil {

	/**
	 * Stays Unknown, and the flags below stay false, until the reply sets them.
	 */
	private Common.InspectionType mFormType = Common.InspectionType.Unknown;
	private boolean mHasPropertySetup = false;
	private boolean mHasCompanySetup = false;
	private boolean mHasSubmittedProperty = false;
	private boolean mHasSubmittedCompany = false;
	private boolean mShowAnnouncement = false;

	public Common.InspectionType getFormType() {
		return mFormType;
	}

	public boolean hasPropertySetup() {
		return mHasPropertySetup;
	}

	public boolean hasCompanySetup() {
		return mHasCompanySetup;
	}

	public boolean hasSubmittedProperty() {
		return mHasSubmittedProperty;
	}

	public boolean hasSubmittedCompany() {
		return mHasSubmittedCompany;
	}

	public boolean showAnnouncement() {
		return mShowAnnouncement;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase("FormType")) {
			try {
				// Enum.valueOf needs an exact, case-sensitive constant name, so a value that
				// differs only in case or has surrounding spaces falls into the catch.
				mFormType = Common.InspectionType.valueOf(mCurrentValue);
			} catch (IllegalArgumentException e) {
				// Any name the enum does not declare, including an empty value, maps to Unknown.
				mFormType = Common.InspectionType.Unknown;
			}
		} else if (localName.equalsIgnoreCase("HasPropertySetup")) {
			mHasPropertySetup = Formatter.fromStringToBoolean(mCurrentValue);
		} else if (localName.equalsIgnoreCase("HasCompanySetup")) {
			mHasCompanySetup = Formatter.fromStringToBoolean(mCurrentValue);
		} else if (localName.equalsIgnoreCase("HasSubmittedProperty")) {
			mHasSubmittedProperty = Formatter.fromStringToBoolean(mCurrentValue);
		} else if (localName.equalsIgnoreCase("HasSubmittedCompany")) {
			mHasSubmittedCompany = Formatter.fromStringToBoolean(mCurrentValue);
		} else if (localName.equalsIgnoreCase("ShowAnnouncement")) {
			mShowAnnouncement = Formatter.fromStringToBoolean(mCurrentValue);
		}
	}

	public void getInspectionFormInfo(Activity activity) throws Exception {
		List<NameValuePair> values = new ArrayList<>();
		values.add(new NameValuePair("requestType", "GetInspectionInfo"));

		String response = httpPost(activity, setUsernamePassword(activity, values));

		// With an empty reply no parsing happens, and every getter keeps its default.
		if (response.length() > 0) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
