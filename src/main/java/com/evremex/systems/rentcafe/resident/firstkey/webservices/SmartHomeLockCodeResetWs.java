/*
 * Posts ResetLockCode for one lock with its user, gateway and lock ids plus the stored
 * credentials. The text of the reply's LockCode element is kept for getLockCode. The lock object
 * is only read, never changed, so the new code lives only in this instance.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLock;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Sends ResetLockCode for one lock; the server sets a new lock code and returns it.
 */
public class SmartHomeLockCodeResetWs extends WebServiceUtil {
	// Variables -------------------------------------------------------------
	private String mLockCode = "";

	// -----------------------------------------------------------------------
	// Getter Methods
	// -----------------------------------------------------------------------
	public String getLockCode() {
		// Empty until a reply with a LockCode element has been parsed; it also stays empty when
		// the reply has none or the body was empty.
		return mLockCode;
	}

	// -----------------------------------------------------------------------
	// SAX Parser tags and content methods
	// -----------------------------------------------------------------------
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase("LockCode")) {
			// Matching on the local name ignores case, and if several LockCode elements arrive,
			// the last one wins.
			mLockCode = mCurrentValue;
		}
	}

	// -----------------------------------------------------------------------
	// Other Public methods
	// -----------------------------------------------------------------------
	public void resetLockCode(Context context, SmartHomeLock lock)
			throws Exception {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new NameValuePair("UserId", lock.getUserId()));
		// The lock's gateway and lock id fill the generic GatewayId and DeviceId fields also used
		// by the thermostat requests.
		nameValuePairs.add(new NameValuePair("GatewayId", lock.getLockGateway()));
		nameValuePairs.add(new NameValuePair("DeviceId", lock.getLockId()));
		nameValuePairs.add(new NameValuePair("requestType", "ResetLockCode"));

		String response = httpPost(context, setUsernamePassword(context, nameValuePairs));

		if (response.length() > 0) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
