/*
 * Posts GetResidentSession with the profile index and credentials, then parses the reply with this
 * object as the SAX handler. endElement copies the text of a SessionId element into mSessionId,
 * and getSessionId returns it afterwards.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Opens a web session for one of the user's resident profiles (by its index), via
 * GetResidentSession; web pages of the portal use it as a cookie.
 */
public class CafeSessionGetWs extends WebServiceUtil {

	/**
	 * Starts empty and keeps its value when a reply is empty or has no SessionId element;
	 * getSession never resets it, so a later call can leave an earlier id in place.
	 */
	private String mSessionId = "";

	public String getSessionId() {
		return mSessionId;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The base class handles each closing tag first; the SessionId match ignores case on the
		// local name.
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase("SessionId")) {
			mSessionId = mCurrentValue;
		}
	}

	public void getSession(Context context, int residentIndex) throws Exception {
		List<NameValuePair> values = new ArrayList<>();
		values.add(new NameValuePair("requestType", "GetResidentSession"));
		values.add(new NameValuePair("ResidentIndex", String.valueOf(residentIndex)));

		String response = httpPost(context, setUsernamePassword(context, values));

		if (response.length() > 0) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
