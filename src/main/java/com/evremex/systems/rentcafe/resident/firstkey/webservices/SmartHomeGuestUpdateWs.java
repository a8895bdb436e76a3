/*
 * Changes an existing guest's name, email, phone and access window on a lock. These are posted
 * with the lock's gateway and device ids, the guest's UserId and requestType
 * UpdateGuestAccessSchedule. Dates and the phone number are prepared the same way as in guest
 * creation, and a non-empty reply is parsed with this object as the SAX handler.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockGuest;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class SmartHomeGuestUpdateWs extends WebServiceUtil {

    public void updateGuest(Context context, SmartHomeLock lock, SmartHomeLockGuest guest)
            throws Exception {
        // If any argument is null, the method returns without sending a request.
        if (context == null || lock == null || guest == null) {
            return;
        }

        String phoneNumber = "";
        if (guest.getPhone() != null) {
            // Keeps only digits and periods, so "(12) 345-67.8" becomes "1234567.8"; a null phone
            // is sent as an empty string.
            phoneNumber = guest.getPhone().replaceAll("[^\\d.]", "");
        }

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new NameValuePair("GuestName", guest.getName()));
        // Uses the same 12-hour format as guest creation, and like it removes periods, so a marker
        // written as "p.m." is sent as "pm".
        nameValuePairs.add(new NameValuePair("AccessFromDate", Formatter.fromCalendarToString(guest.getStartDate(), "M/d/yyyy h:mm:ss aa").replace(".", "")));
        nameValuePairs.add(new NameValuePair("AccessToDate", Formatter.fromCalendarToString(guest.getEndDate(), "M/d/yyyy h:mm:ss aa").replace(".", "")));
        nameValuePairs.add(new NameValuePair("GatewayId", lock.getLockGateway()));
        nameValuePairs.add(new NameValuePair("DeviceId", lock.getLockId()));
        // The guest's UserId identifies which guest to change; guest creation sends no UserId.
        nameValuePairs.add(new NameValuePair("UserId", guest.getUserId()));
        nameValuePairs.add(new NameValuePair("GuestEmail", guest.getEmail()));
        nameValuePairs.add(new NameValuePair("GuestPhone", phoneNumber));
        nameValuePairs.add(new NameValuePair("requestType", "UpdateGuestAccessSchedule"));

        // Credentials are added after the request parameters, and the returned list replaces the
        // local one.
        nameValuePairs = setUsernamePassword(context, nameValuePairs);
        String response = httpPost(context, nameValuePairs);

        // An empty reply is not parsed.
        if (response.length() > 0) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            parser.parse(new InputSource(new StringReader(response)), this);
        }

    }

}
