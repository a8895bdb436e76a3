/*
 * Sends a GetSmartHomeInfo request and turns the XML reply into three lists: locks, thermostats
 * and generic devices. getSmartHomeInfo empties the lists, posts the request and parses the reply
 * with this object as the SAX handler. startElement creates a fresh object when a Lock, Thermostat
 * or GenericDevice element opens. endElement copies each closing child tag's text into that object
 * and appends it to its list when the container closes. The in-progress fields are shared by both
 * callbacks, and the getters hand out the live lists, so they are meant to be read after
 * getSmartHomeInfo returns.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeDevice;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeThermostat;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SmartHomeInfoGetWs extends WebServiceUtil {
	// Variables -------------------------------------------------------------
	private SmartHomeLock mLock;
	/**
	 * Like mLock, each of these is non-null only between its container's opening and closing tags,
	 * which is how endElement decides which object a shared child tag such as UserId belongs to.
	 */
	private SmartHomeThermostat mThermostat;
	private SmartHomeDevice mGenericDevice;

	/**
	 * The three lists are only cleared, never replaced, so a list obtained from a getter keeps
	 * pointing at the current results after the next call.
	 */
	private ArrayList<SmartHomeLock> mLocks = new ArrayList<SmartHomeLock>();
	private ArrayList<SmartHomeThermostat> mThermostats = new ArrayList<SmartHomeThermostat>();
	private ArrayList<SmartHomeDevice> mGenericDevices = new ArrayList<SmartHomeDevice>();

	// -----------------------------------------------------------------------
	// Getter Methods
	// -----------------------------------------------------------------------
	public ArrayList<SmartHomeLock> getLocks() {
		// Returns the internal list itself, not a copy, so changes the caller makes show up here
		// too.
		return mLocks;
	}

	public ArrayList<SmartHomeThermostat> getThermostats() {
		return mThermostats;
	}

	public ArrayList<SmartHomeDevice> getGenericDevices() {
		return mGenericDevices;
	}

	// -----------------------------------------------------------------------
	// Constructors and Initialization methods
	// -----------------------------------------------------------------------
	public SmartHomeInfoGetWs() {
		super();
	}

	// -----------------------------------------------------------------------
	// SAX Parser tags and content methods
	// -----------------------------------------------------------------------
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// Names are matched ignoring case, so LOCK and lock both start a lock; a second opening
		// before the close replaces the object in progress.
		if (localName.equalsIgnoreCase("Lock")) {
			mLock = new SmartHomeLock();
		} else if (localName.equalsIgnoreCase("Thermostat")) {
			mThermostat = new SmartHomeThermostat();
		} else if (localName.equalsIgnoreCase("GenericDevice")) {
			mGenericDevice = new SmartHomeDevice();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// UserId is written to every object whose container is open; with one container open at a
		// time it lands only on that device.
		if (localName.equalsIgnoreCase("UserId")) {
			if (mLock != null) {
				mLock.setUserId(mCurrentValue);
			}
			if (mThermostat != null) {
				mThermostat.setUserId(mCurrentValue);
			}
			if (mGenericDevice != null) {
				mGenericDevice.setUserId(mCurrentValue);
			}
		} // end UserId conditional
		else if (localName.equalsIgnoreCase("LockId")) {
			// LockId, LockGateway and LockVoyagerId are only expected inside a Lock element, where
			// mLock has been set by startElement.
			mLock.setLockId(mCurrentValue);
		} // end LockId conditional
		else if (localName.equalsIgnoreCase("LockGateway")) {
			mLock.setLockGateway(mCurrentValue);
		} // end LockGateway conditional
		else if (localName.equalsIgnoreCase("LockVoyagerId")) {
			mLock.setLockVoyagerId(mCurrentValue);
		} // end LockVoyagerId conditional
		else if (localName.equalsIgnoreCase("Lock")) {
			// A closing Lock without a matching opening adds nothing, and clearing mLock
			// afterwards stops a later UserId from landing on a lock already in the list.
			if (mLock != null) {
				mLocks.add(mLock);
			}
			mLock = null;
		} // end Lock conditional
		else if (localName.equalsIgnoreCase("ThermostatId")) {
			mThermostat.setThermostatId(mCurrentValue);
		} // end ThermostatId end element conditional
		else if (localName.equalsIgnoreCase("ThermostatGateway")) {
			mThermostat.setThermostatGateway(mCurrentValue);
		} // end ThermostatGateway end element conditional
		else if (localName.equalsIgnoreCase("ThermostatVoyagerId")) {
			mThermostat.setThermostatVoyagerId(mCurrentValue);
		} // end ThermostatVoyagerId end element conditional
		else if (localName.equalsIgnoreCase("Thermostat")) {
			if (mThermostat != null) {
				mThermostats.add(mThermostat);
			}
			mThermostat = null;
		} // end Thermostat end element conditional
		else if (localName.equalsIgnoreCase("DeviceType")) {
			// Device type text is matched ignoring case, e.g. dimmer gives Dimmer; any other value
			// leaves the type as it was.
			if (mCurrentValue.equalsIgnoreCase("ContactSensor")) {
				mGenericDevice
						.setDeviceType(Common.SmartHomeDeviceType.ContactSensor);
			} else if (mCurrentValue.equalsIgnoreCase("Dimmer")) {
				mGenericDevice.setDeviceType(Common.SmartHomeDeviceType.Dimmer);
			} else if (mCurrentValue.equalsIgnoreCase("Switch")) {
				mGenericDevice.setDeviceType(Common.SmartHomeDeviceType.Switch);
			} else if (mCurrentValue.equalsIgnoreCase("MotionSensor")) {
				mGenericDevice.setDeviceType(Common.SmartHomeDeviceType.MotionSensor);
			} else if (mCurrentValue.equalsIgnoreCase("WaterSensor")) {
				mGenericDevice.setDeviceType(Common.SmartHomeDeviceType.WaterSensor);
			}

		} // end DeviceType end element conditional
		else if (localName.equalsIgnoreCase("DeviceId")) {
			mGenericDevice.setDeviceId(mCurrentValue);
		} // end DeviceId end element conditional
		else if (localName.equalsIgnoreCase("DeviceName")) {
			mGenericDevice.setDeviceName(mCurrentValue);
		} // end DeviceName end element conditional
		else if (localName.equalsIgnoreCase("DeviceGateway")) {
			mGenericDevice.setGatewayId(mCurrentValue);
		} // end DeviceGateway end element conditional
		else if (localName.equalsIgnoreCase("DeviceVoyagerId")) {
			mGenericDevice.setDeviceVoyagerId(mCurrentValue);
		} // end DeviceVoyagerId end element conditional
		else if (localName.equalsIgnoreCase("GenericDevice")) {
			if (mGenericDevice != null) {
				mGenericDevices.add(mGenericDevice);
			}
			mGenericDevice = null;
		}

	}

	// -----------------------------------------------------------------------
	// Other Public methods
	// -----------------------------------------------------------------------
	public void getSmartHomeInfo(Context context) throws Exception {
		// initialize local variables
		this.mLocks.clear();
		// Clearing before the request means a failed call or an empty reply leaves empty lists
		// instead of the previous results.
		this.mThermostats.clear();
		this.mGenericDevices.clear();

		String response = "";
		SAXParserFactory factory;
		SAXParser parser;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

		// add the request parameters to our list of NameValuePairs
		nameValuePairs.add(new NameValuePair("requestType", "GetSmartHomeInfo"));

		// execute the WebService call
		response = httpPost(context,
				WebServiceUtil.setUsernamePassword(context, nameValuePairs));

		// parse the response if it is valid
		if (response.length() > 0) {
			// Only a non-empty reply is parsed; an empty one leaves all three lists empty.
			factory = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill localName, which every tag check in the
			// handler compares against.
			factory.setNamespaceAware(true);
			parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(response)), this);
		}

	}

}
