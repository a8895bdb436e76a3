/*
 * Sends a LockDoor request for one lock and writes the lock state found in the reply back onto
 * that same lock object. lockDoor keeps the caller's lock in mLock, posts its user, gateway and
 * lock ids, and parses the reply with this object as the SAX handler. endElement reacts only to
 * LockState. Because the caller's object is updated in place, getLock returns the very instance
 * that was passed in.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SmartHomeLockDoorWs extends WebServiceUtil {
	// Variables -------------------------------------------------------------
	private SmartHomeLock mLock;

	// -----------------------------------------------------------------------
	// Getter Methods
	// -----------------------------------------------------------------------
	public SmartHomeLock getLock() {
		// Returns the lock stored by the last lockDoor call that got past its null check; null
		// until then.
		return mLock;
	}

	// -----------------------------------------------------------------------
	// Constructors and Initialization methods
	// -----------------------------------------------------------------------
	public SmartHomeLockDoorWs() {
		super();
	}

	// -----------------------------------------------------------------------
	// SAX Parser tags and content methods
	// -----------------------------------------------------------------------
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Nothing is created on opening tags because the lock being updated is the one the caller
		// supplied.
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// Locked and Unlocked match ignoring case; any other text, including an empty value, sets
		// Unknown, e.g. LOCKED gives Locked.
		if (localName.equalsIgnoreCase("LockState")) {
			if (mCurrentValue.equalsIgnoreCase("Locked")) {
				mLock.setLockStatus(Common.SmartHomeLockStatus.Locked);
			} else if (mCurrentValue.equalsIgnoreCase("Unlocked")) {
				mLock.setLockStatus(Common.SmartHomeLockStatus.Unlocked);
			} else {
				mLock.setLockStatus(Common.SmartHomeLockStatus.Unknown);
			}

		}// end LockState end element conditional
	}

	// -----------------------------------------------------------------------
	// Other Public methods
	// -----------------------------------------------------------------------

	public void lockDoor(Context context, SmartHomeLock smartLock)
			throws Exception {
		// Returns before any request is sent, leaving mLock as it was from an earlier call.
		if (context == null || smartLock == null) {
			return;
		}
		// Must be set before parsing because endElement writes the new status straight into this
		// object.
		this.mLock = smartLock;

		String response = "";
		SAXParserFactory factory;
		SAXParser parser;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

		// add the request parameters to our list of NameValuePairs
		nameValuePairs.add(new NameValuePair("UserId", smartLock.getUserId()));
		nameValuePairs.add(new NameValuePair("GatewayId", smartLock
				.getLockGateway()));
		nameValuePairs.add(new NameValuePair("DeviceId", smartLock.getLockId()));
		nameValuePairs.add(new NameValuePair("requestType", "LockDoor"));

		// execute the WebService call
		response = httpPost(context,
				WebServiceUtil.setUsernamePassword(context, nameValuePairs));

		// parse the response if it is valid
		if (response.length() > 0) {
			// With an empty reply nothing is parsed and the lock's status is left unchanged.
			factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(response)), this);
		}

	}

}
