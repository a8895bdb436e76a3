/*
 * Stores the device it is given and posts GetDeviceBatteryStatus with that device's type code,
 * user, gateway and device ids and the stored credentials. endElement then writes the
 * BatteryStatus element's value onto that same object during the parse. getDevice must be called
 * after getBatteryStatus, which sets mDevice; it clears the device's loading flag and returns the
 * object that was passed in.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeDevice;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Calls GetDeviceBatteryStatus and writes the battery level (%) onto the device passed in; its
 * status is left as it was.
 */
public class SmartHomeDeviceBatteryGetWs extends WebServiceUtil {

    private SmartHomeDevice mDevice;

    public SmartHomeDevice getDevice() {
        mDevice.setLoading(false);
        return mDevice;
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        if (localName.equalsIgnoreCase("BatteryStatus")) {
            // Any parse failure, such as empty or non-numeric text, sets 0; "85" sets 85.0.
            try {
                mDevice.setBatteryStatus(Double.parseDouble(mCurrentValue));
            } catch (Exception e) {
                mDevice.setBatteryStatus(0);
            }
        }
    }

    public void getBatteryStatus(Context context, SmartHomeDevice device)
            throws Exception {
        // Assigned before the request because endElement, which runs during the parse, needs the
        // device to write to.
        mDevice = device;
        // Same 1-digit type codes as the device state request.
        String typeCode = "";
        switch (mDevice.getDeviceType()) {
            case ContactSensor:
                typeCode = "3";
                break;
            case MotionSensor:
                typeCode = "7";
                break;
            case WaterSensor:
                typeCode = "8";
                break;
            // Every other device type sends an empty DeviceType value.
            default:
                break;
        }

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new NameValuePair("DeviceType", typeCode));
        nameValuePairs.add(new NameValuePair("UserId", mDevice.getUserId()));
        nameValuePairs.add(new NameValuePair("GatewayId", mDevice.getGatewayId()));
        nameValuePairs.add(new NameValuePair("DeviceId", mDevice.getDeviceId()));
        nameValuePairs.add(new NameValuePair("requestType", "GetDeviceBatteryStatus"));

        // setUsernamePassword adds the username and password to this list in place and returns it,
        // so the credentials come after requestType in the body.
        nameValuePairs = setUsernamePassword(context, nameValuePairs);
        String response = httpPost(context, nameValuePairs);

        if (response.length() > 0) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            parser.parse(new InputSource(new StringReader(response)), this);
        }
    }
}
