/*
 * Asks the server for the current state and battery level of one lock with a GetLockInformation
 * request and writes both onto the caller's lock object. getLockInfo keeps the lock in mSmartLock,
 * posts its user, gateway and lock ids, and parses the reply with this class as the SAX handler.
 * endElement fills the status from LockState and the battery from LockBatteryStatus. getSmartLock
 * clears the lock's loading flag before handing it back, so it is meant to be called after
 * getLockInfo.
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

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SmartHomeLockInfoWs extends WebServiceUtil {
	// Variables -------------------------------------------------------------
	private SmartHomeLock mSmartLock;

	// -----------------------------------------------------------------------
	// Getter Methods
	// -----------------------------------------------------------------------
	public SmartHomeLock getSmartLock() {
		// Clears the loading flag on every read; mSmartLock is null until getLockInfo has run, so
		// that call has to come first.
		mSmartLock.setLoading(false);
		return mSmartLock;
	}

	// -----------------------------------------------------------------------
	// Constructors and Initialization methods
	// -----------------------------------------------------------------------
	public SmartHomeLockInfoWs() {
		super();
	}

	// -----------------------------------------------------------------------
	// SAX Parser tags and content methods
	// -----------------------------------------------------------------------
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// No startElement override is needed: the lock comes from the caller, so only closing tags
		// carry data.
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase("LockState")) {
			if (mCurrentValue.equalsIgnoreCase("Locked")) {
				mSmartLock.setLockStatus(Common.SmartHomeLockStatus.Locked);
			} else if (mCurrentValue.equalsIgnoreCase("Unlocked")) {
				mSmartLock.setLockStatus(Common.SmartHomeLockStatus.Unlocked);
			} else {
				mSmartLock.setLockStatus(Common.SmartHomeLockStatus.Unknown);
			}
		} // end LockState end element conditional
		else if (localName.equalsIgnoreCase("LockBatteryStatus")) {
			// Battery text is read as a double, e.g. 87.5 gives 87.5; empty or non-numeric text
			// makes parseDouble throw and 0.0 is stored instead.
			try {
				this.mSmartLock.setBatteryStatus(Double
						.parseDouble(mCurrentValue));
			} catch (Exception e) {
				this.mSmartLock.setBatteryStatus(0.0);
			}
		} // end LockBatteryStatus end element conditional
	}

	// -----------------------------------------------------------------------
	// Other Public methods
	// -----------------------------------------------------------------------

	public void getLockInfo(Context context, SmartHomeLock lock)
			throws Exception {
		// initialize local variables
		this.mSmartLock = lock;

		String response = "";
		SAXParserFactory factory;
		SAXParser parser;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

		// add the request parameters to our list of NameValuePairs
		nameValuePairs
				.add(new NameValuePair("UserId", mSmartLock.getUserId()));
		// The user, gateway and lock ids come from the caller's lock, so they must already be
		// filled in, for example by SmartHomeInfoGetWs, before this call.
		nameValuePairs.add(new NameValuePair("GatewayId", mSmartLock
				.getLockGateway()));
		nameValuePairs
				.add(new NameValuePair("DeviceId", mSmartLock.getLockId()));
		nameValuePairs.add(new NameValuePair("requestType",
				"GetLockInformation"));

		// execute the WebService call
		response = httpPost(context,
				WebServiceUtil.setUsernamePassword(context, nameValuePairs));

		// parse the response if it is valid
		if (response.length() > 0) {
			// An empty reply is not parsed, leaving the lock's status and battery as they were.
			factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(response)), this);
		}

	}

}
