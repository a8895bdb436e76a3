/*
 * Sends a device's desired on/off state to the server, and for dimmers its brightness as well.
 * updateDeviceInfo keeps the device and maps its type to the same one-digit codes used by the
 * state and log requests. It then builds the parameters with requestType SetDeviceState, adds
 * credentials and posts them. A non-empty reply is parsed with this object as the handler, which
 * adds no element handling of its own, and getDevice returns the device that was sent.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeDevice;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.StringReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class SmartHomeDeviceStateSetWs extends WebServiceUtil {

    private SmartHomeDevice mDevice;

    public SmartHomeDevice getDevice() {
        return mDevice;
    }

    public SmartHomeDeviceStateSetWs() {

    }

    public void updateDeviceInfo(Context context, SmartHomeDevice device)
            throws Exception {
        mDevice = device;
        // Left empty for device types outside the six cases below.
        String typeCode = "";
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

        // Only the On status sends "On"; Off, Open, Unknown and every other status send "Off".
        String state = mDevice.getDeviceStatus() == Common.SmartHomeDeviceStatus.On ? "On" : "Off";

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // Only dimmers get a DeviceBrightness parameter, and it is placed first in the list.
        if (mDevice.getDeviceType() == Common.SmartHomeDeviceType.Dimmer) {
            // Brightness is sent as a whole number in the default locale, using NumberFormat's
            // default half-even rounding: 42.6 becomes "43" and 2.5 becomes "2".
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMinimumFractionDigits(0);
            nf.setMaximumFractionDigits(0);
            nameValuePairs.add(new NameValuePair("DeviceBrightness", nf.format(mDevice.getBrightnessLevel())));
        }

        nameValuePairs.add(new NameValuePair("DeviceType", typeCode));
        nameValuePairs.add(new NameValuePair("DeviceState", state));
        nameValuePairs.add(new NameValuePair("GatewayId", mDevice.getGatewayId()));
        nameValuePairs.add(new NameValuePair("DeviceId", mDevice.getDeviceId()));
        nameValuePairs.add(new NameValuePair("UserId", mDevice.getUserId()));
        nameValuePairs.add(new NameValuePair("requestType", "SetDeviceState"));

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
