/*
 * Posts GetResidentContacts with the stored credentials and parses the reply into ResidentContact
 * objects. A Contact start tag opens a new one, and its Name, Phone and Email children fill it.
 * The Contact end tag appends it to the list that getContacts returns.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentContact;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Loads the people and offices of the property the resident can call or write to, via
 * GetResidentContacts.
 */
public class ResidentContactListWs extends WebServiceUtil {

	private final ArrayList<ResidentContact> mContacts = new ArrayList<>();
	private ResidentContact mContact;

	public ArrayList<ResidentContact> getContacts() {
		return mContacts;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equalsIgnoreCase("Contact")) {
			mContact = new ResidentContact();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Name, Phone and Email elements outside a Contact are skipped, so same-named elements
		// elsewhere in the reply cannot overwrite a finished contact.
		if (mContact == null) {
			return;
		}

		if (localName.equalsIgnoreCase("Name")) {
			mContact.setName(mCurrentValue);
		} else if (localName.equalsIgnoreCase("Phone")) {
			mContact.setPhoneNumber(mCurrentValue);
		} else if (localName.equalsIgnoreCase("Email")) {
			mContact.setEmail(mCurrentValue);
		} else if (localName.equalsIgnoreCase("Contact")) {
			mContacts.add(mContact);
			mContact = null;
		}
	}

	public void getResidentContacts(Activity activity) throws Exception {
		// The list is not cleared before the request, so a second call on the same instance adds
		// to the earlier contacts.
		List<NameValuePair> values = new ArrayList<>();
		values.add(new NameValuePair("requestType", "GetResidentContacts"));

		String response = httpPost(activity, setUsernamePassword(activity, values));

		if (response.length() > 0) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
