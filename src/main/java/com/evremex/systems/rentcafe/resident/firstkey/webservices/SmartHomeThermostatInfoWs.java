package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeThermostat;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Sends GetThermostatInformation for one thermostat and updates that thermostat in place: room
 * temperature and set points in Celsius, mode, state and fan.
 */
public class SmartHomeThermostatInfoWs extends WebServiceUtil {
	// Variables -------------------------------------------------------------
	private SmartHomeThermostat mThermostat;

	// -----------------------------------------------------------------------
	// Getter Methods
	// -----------------------------------------------------------------------
	public SmartHomeThermostat getThermostat() {
		mThermostat.setIsLoading(false);
		return mThermostat;
	}

	// -----------------------------------------------------------------------
	// SAX Parser tags and content methods
	// -----------------------------------------------------------------------
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// Elements not listed here leave the thermostat's other fields untouched, so values
		// missing from the reply keep what the object held before.
		if (localName.equalsIgnoreCase("Temperature")) {
			// Non-numeric or empty text gives 0, which then replaces the previous reading.
			mThermostat.setTemperature(toDouble(mCurrentValue));
		} else if (localName.equalsIgnoreCase("CoolSetPoint")) {
			mThermostat.setCoolSetPointC(toDouble(mCurrentValue));
		} else if (localName.equalsIgnoreCase("HeatSetPoint")) {
			mThermostat.setHeatSetPointC(toDouble(mCurrentValue));
		} else if (localName.equalsIgnoreCase("HVACMode")) {
			// Mode and state share one lookup, so an unrecognised state falls back exactly as an
			// unrecognised mode does.
			mThermostat.setHVACMode(parseHVACStatus(mCurrentValue));
		} else if (localName.equalsIgnoreCase("HVACState")) {
			mThermostat.setHVACState(parseHVACStatus(mCurrentValue));
		} else if (localName.equalsIgnoreCase("FanMode")) {
			mThermostat.setFanMode(parseFanStatus(mCurrentValue));
		} else if (localName.equalsIgnoreCase("FanState")) {
			mThermostat.setFanState(parseFanStatus(mCurrentValue));
		}
	}

	// Anything other than Off, Heat, Cool or Auto is an Error.
	private static Common.ThermostatHVACStatus parseHVACStatus(String value) {
		// Compares the text with each constant's name ignoring case, so "heat" and "HEAT" both
		// match a constant named Heat; a null value matches nothing and falls through.
		for (Common.ThermostatHVACStatus status : Common.ThermostatHVACStatus.values()) {
			if (status.name().equalsIgnoreCase(value)) {
				return status;
			}
		}
		return Common.ThermostatHVACStatus.Error;
	}

	private static Common.ThermostatFanStatus parseFanStatus(String value) {
		for (Common.ThermostatFanStatus status : Common.ThermostatFanStatus.values()) {
			if (status.name().equalsIgnoreCase(value)) {
				return status;
			}
		}
		// Unmatched fan text, including an empty element, becomes Unknown.
		return Common.ThermostatFanStatus.Unknown;
	}

	// -----------------------------------------------------------------------
	// Other Public methods
	// -----------------------------------------------------------------------
	public void getThermostatInfo(Context context, SmartHomeThermostat thermostat)
			throws Exception {
		// Set before the request because endElement runs during the parse and writes to this
		// field.
		this.mThermostat = thermostat;

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new NameValuePair("UserId", thermostat.getUserId()));
		nameValuePairs.add(new NameValuePair("GatewayId", thermostat.getThermostatGateway()));
		nameValuePairs.add(new NameValuePair("DeviceId", thermostat.getThermostatId()));
		nameValuePairs.add(new NameValuePair("requestType", "GetThermostatInformation"));

		String response = httpPost(context, setUsernamePassword(context, nameValuePairs));

		if (response.length() > 0) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
