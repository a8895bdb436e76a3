/*
 * Posts SetThermostatSettings with the thermostat's user, gateway and device ids, its HVAC and fan
 * modes as enum constant names, both set points and the stored credentials. The reply is checked
 * only by the base handler for error elements, and the thermostat object is not changed.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeThermostat;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Sends SetThermostatSettings with the thermostat's mode, fan mode and both set points (Celsius).
 */
public class SmartHomeThermostatUpdateWs extends WebServiceUtil {

	public void updateThermostatInfo(Context context, SmartHomeThermostat thermostat)
			throws Exception {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new NameValuePair("UserId", thermostat.getUserId()));
		nameValuePairs.add(new NameValuePair("GatewayId", thermostat.getThermostatGateway()));
		nameValuePairs.add(new NameValuePair("DeviceId", thermostat.getThermostatId()));
		nameValuePairs.add(new NameValuePair("HVACMode", thermostat.getHVACMode().name()));
		nameValuePairs.add(new NameValuePair("FanMode", thermostat.getFanMode().name()));
		// Locale.US keeps a dot as the decimal separator whatever the device locale, and %.1f
		// rounds to one decimal: 21.46 is sent as "21.5" and 22 as "22.0".
		nameValuePairs.add(new NameValuePair("CoolSetPoint", String.format(Locale.US, "%.1f", thermostat.getCoolSetPointC())));
		nameValuePairs.add(new NameValuePair("HeatSetPoint", String.format(Locale.US, "%.1f", thermostat.getHeatSetPointC())));
		nameValuePairs.add(new NameValuePair("requestType", "SetThermostatSettings"));

		String response = httpPost(context, setUsernamePassword(context, nameValuePairs));

		// An empty reply is not parsed, so success is judged from the error fields alone.
		if (response.length() > 0) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
