/*
 * Fetches a device's activity log from the server and turns the XML reply into a list of lock
 * activities. getDeviceLog resets the handler's state, posts the device's type code and ids with
 * requestType GetDeviceActivityLog, and parses a non-empty reply with this object as the SAX
 * handler. startElement opens a new activity at each ActivityLog element, and endElement fills it
 * from the State, PersonName, Method and ActivityTime elements and files it when the ActivityLog
 * closes. The list and the activity under construction are instance state shared by these
 * callbacks, and callers read the result through getActivities once the call returns.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeDevice;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockActivity;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SmartHomeDeviceLogGetWs extends WebServiceUtil {

    /**
     * Result list, cleared at the start of getDeviceLog and again whenever an ActivityLogs element
     * opens, so it holds only entries from the latest reply.
     */
    private final ArrayList<SmartHomeLockActivity> mActivities = new ArrayList<>();
    /**
     * Activity under construction; it is non-null only between an ActivityLog start tag and its
     * end tag, which is how endElement ignores matching elements found outside an entry.
     */
    private SmartHomeLockActivity mActivity;

    /**
     * Returns the field itself, so a later getDeviceLog call clears and refills the list the
     * caller already holds.
     */
    public ArrayList<SmartHomeLockActivity> getActivities() {
        return mActivities;
    }

    public SmartHomeDeviceLogGetWs() {

    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (localName.equalsIgnoreCase("ActivityLogs")) {
            mActivities.clear();
        } else if (localName.equalsIgnoreCase("ActivityLog")) {
            mActivity = new SmartHomeLockActivity();
        }
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        // The base class runs first; the branches below then read the inherited mCurrentValue as
        // the closing element's text.
        super.endElement(uri, localName, name);
        if (localName.equalsIgnoreCase("ActivityLog")) {
            if (mActivity != null) {
                // Entries whose method is Cloud are dropped rather than added to the list.
                if (mActivity.getMethod() != Common.SmartHomeLockActivityMethod.Cloud) {
                    mActivities.add(mActivity);
                }
            }
            // Cleared after every ActivityLog end, even a dropped one, so fields that appear later
            // outside an entry are not written onto it.
            mActivity = null;
        } else if (localName.equalsIgnoreCase("State")) {
            if (mActivity != null) {
                try {
                    // A numeric state is read as a percentage: "75" becomes "75%", while text such
                    // as "Locked" fails the parse, its stack trace is printed, and the value is
                    // stored unchanged.
                    Double.parseDouble(mCurrentValue);
                    mCurrentValue += "%";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mActivity.setState(mCurrentValue);
            }
        } else if (localName.equalsIgnoreCase("PersonName")) {
            if (mActivity != null) {
                mActivity.setPerson(mCurrentValue);
            }
        } else if (localName.equalsIgnoreCase("Method")) {
            if (mActivity != null) {
                // Matching ignores case; any other method text leaves the activity's method as it
                // was.
                if (mCurrentValue.equalsIgnoreCase("Cloud")) {
                    mActivity.setMethod(Common.SmartHomeLockActivityMethod.Cloud);
                } else if (mCurrentValue.equalsIgnoreCase("Manual")) {
                    mActivity.setMethod(Common.SmartHomeLockActivityMethod.Manual);
                } else if (mCurrentValue.equalsIgnoreCase("Keypad")) {
                    mActivity.setMethod(Common.SmartHomeLockActivityMethod.Keypad);
                }
            }
        } else if (localName.equalsIgnoreCase("ActivityTime")) {
            if (mActivity != null) {
                // The time text must follow MM/dd/yyyy HH:mm:ss, which uses a 24-hour clock.
                mActivity.setTime(Formatter.fromStringToCalendar(mCurrentValue, "MM/dd/yyyy HH:mm:ss", null));
            }
        }
    }

    public void getDeviceLog(Context context, SmartHomeDevice device)
            throws Exception {
        // Resets state so that a reused instance does not carry entries or a half-built activity
        // over from an earlier call.
        mActivity = null;
        mActivities.clear();

		/*
         * The device type code is a 1-digit code to refer to a device type.
		 * Contact Sensor: 3, Dimmer : 4, Switch: 5, Outlet: 6
		 * Motion Sensor: 7, Water Sensor: 8, other types: empty
		 */
        String typeCode = "";
        // Device types outside the six listed cases send an empty DeviceType.
        switch (device.getDeviceType()) {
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
        nameValuePairs.add(new NameValuePair("UserId", device.getUserId()));
        nameValuePairs.add(new NameValuePair("GatewayId", device.getGatewayId()));
        nameValuePairs.add(new NameValuePair("DeviceId", device.getDeviceId()));
        nameValuePairs.add(new NameValuePair("requestType", "GetDeviceActivityLog"));

        // Credentials are added to the parameter list before the POST, and the returned list
        // replaces the local one.
        nameValuePairs = setUsernamePassword(context, nameValuePairs);
        String response = httpPost(context, nameValuePairs);

        // An empty reply skips parsing and leaves the list empty.
        if (response.length() > 0) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            parser.parse(new InputSource(new StringReader(response)), this);
        }
    }
}
