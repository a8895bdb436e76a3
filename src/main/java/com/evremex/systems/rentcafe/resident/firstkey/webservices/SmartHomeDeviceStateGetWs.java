/*
 * Reads a smart-home device's current state from the server and writes it into the device object
 * the caller passes in. getDeviceState keeps a reference to that device, posts its type code and
 * ids with requestType GetDeviceState, and parses a non-empty reply with this object as the SAX
 * handler. endElement maps the State element's text to a status value and the Brightness element's
 * text to a brightness level, setting both directly on that same object. getDevice then returns
 * the object after clearing its loading flag.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeDevice;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SmartHomeDeviceStateGetWs extends WebServiceUtil {

    /**
     * Device passed to getDeviceState; the parse updates this object in place rather than building
     * a new one.
     */
    private SmartHomeDevice mDevice;

    /**
     * Expects getDeviceState to have run first, since mDevice is set only there; every call also
     * marks the device as no longer loading.
     */
    public SmartHomeDevice getDevice() {
        mDevice.setLoading(false);
        return mDevice;
    }

    public SmartHomeDeviceStateGetWs() {

    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        // State and Brightness are handled wherever they appear in the reply, with no check on an
        // enclosing element.
        if (localName.equalsIgnoreCase("State")) {
            // Comparisons ignore case, so "closed" or "CLOSED" map to Closed; the two-word values
            // need their single space, and any unmatched text, including empty text, gives
            // Unknown.
            if (mCurrentValue.equalsIgnoreCase("Closed")) {
                mDevice.setDeviceStatus(Common.SmartHomeDeviceStatus.Closed);
            } else if (mCurrentValue.equalsIgnoreCase("Open")) {
                mDevice.setDeviceStatus(Common.SmartHomeDeviceStatus.Open);
            } else if (mCurrentValue.equalsIgnoreCase("On")) {
                mDevice.setDeviceStatus(Common.SmartHomeDeviceStatus.On);
            } else if (mCurrentValue.equalsIgnoreCase("Off")) {
                mDevice.setDeviceStatus(Common.SmartHomeDeviceStatus.Off);
            } else if (mCurrentValue.equalsIgnoreCase("Motion")) {
                mDevice.setDeviceStatus(Common.SmartHomeDeviceStatus.Motion);
            } else if (mCurrentValue.equalsIgnoreCase("No Motion")) {
                mDevice.setDeviceStatus(Common.SmartHomeDeviceStatus.NoMotion);
            } else if (mCurrentValue.equalsIgnoreCase("Leak")) {
                mDevice.setDeviceStatus(Common.SmartHomeDeviceStatus.Leak);
            } else if (mCurrentValue.equalsIgnoreCase("No Leak")) {
                mDevice.setDeviceStatus(Common.SmartHomeDeviceStatus.NoLeak);
            } else {
                mDevice.setDeviceStatus(Common.SmartHomeDeviceStatus.Unknown);
            }
        } else if (localName.equalsIgnoreCase("Brightness")) {
            try {
                // A value such as "62.5" is stored as 62.5; text that fails to parse stores 0
                // instead.
                mDevice.setBrightnessLevel(Double.parseDouble(mCurrentValue));
            } catch (Exception e) {
                mDevice.setBrightnessLevel(0);
            }
        }
    }

    public void getDeviceState(Context context, SmartHomeDevice device)
            throws Exception {
        // Stored before the request so that endElement, which runs during parsing, writes into
        // this device.
        mDevice = device;
		/*
         * The device type code is a 1-digit code to refer to a device type.
		 * Contact Sensor: 3, Dimmer : 4, Switch: 5, Outlet: 6
		 * Motion Sensor: 7, Water Sensor: 8, other types: empty
		 */
        String typeCode = "";
        // Device types outside the six listed cases send an empty DeviceType.
        switch (mDevice.getDeviceType()) {
            case Dimmer:
                typeCode = "4";
                break;
            case Switch:
                typeCode = "5";
                break;
            case Outlet:
                typeCode = "6";
                break;
            case MotionSensor:
                typeCode = "7";
                break;
            case WaterSensor:
                typeCode = "8";
                break;
            case ContactSensor:
                typeCode = "3";
                break;
            default:
                break;
        }

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new NameValuePair("DeviceType", typeCode));
        nameValuePairs.add(new NameValuePair("GatewayId", mDevice.getGatewayId()));
        nameValuePairs.add(new NameValuePair("DeviceId", mDevice.getDeviceId()));
        nameValuePairs.add(new NameValuePair("UserId", mDevice.getUserId()));
        nameValuePairs.add(new NameValuePair("requestType", "GetDeviceState"));

        nameValuePairs = setUsernamePassword(context, nameValuePairs);
        String response = httpPost(context, nameValuePairs);

        // On an empty reply the device keeps its previous status and brightness.
        if (response.length() > 0) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            parser.parse(new InputSource(new StringReader(response)), this);
        }
    }
}
