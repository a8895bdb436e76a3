/*
 * Creates a guest with timed access to a lock. The request posts the guest's name, email, phone,
 * access window and the lock's gateway and device ids with requestType CreateGuest, after
 * credentials are added. A non-empty reply is parsed with this object as the SAX handler.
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

public class SmartHomeGuestAddWs extends WebServiceUtil {

    public void addNewGuest(Context context, SmartHomeLock lock, SmartHomeLockGuest guest)
            throws Exception {
        // If any argument is null, the method returns without sending a request.
        if (context == null || lock == null || guest == null) {
            return;
        }
        // Twelve-hour format with an AM/PM marker; removing periods turns a marker written as
        // "p.m." into "pm" before it is sent.
        String fromDate = Formatter.fromCalendarToString(guest.getStartDate(), "M/d/yyyy h:mm:ss aa");
        fromDate = fromDate.replace(".", "");

        String toDate = Formatter.fromCalendarToString(guest.getEndDate(), "M/d/yyyy h:mm:ss aa");
        toDate = toDate.replace(".", "");

        String phoneNumber = "";
        if (guest.getPhone() != null) {
            // Keeps only digits and periods, so "(12) 345-67.8" becomes "1234567.8"; a null phone
            // is sent as an empty string.
            phoneNumber = guest.getPhone().replaceAll("[^\\d.]", "");
        }


        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // No guest UserId is sent here, unlike the update, regenerate and revoke requests.
        nameValuePairs.add(new NameValuePair("GuestName", guest.getName()));
        nameValuePairs.add(new NameValuePair("GuestEmail", guest.getEmail()));
        nameValuePairs.add(new NameValuePair("GuestPhone", phoneNumber));
        nameValuePairs.add(new NameValuePair("AccessFromDate", fromDate));
        nameValuePairs.add(new NameValuePair("AccessToDate", toDate));
        nameValuePairs.add(new NameValuePair("GatewayId", lock.getLockGateway()));
        nameValuePairs.add(new NameValuePair("DeviceId", lock.getLockId()));
        nameValuePairs.add(new NameValuePair("requestType", "CreateGuest"));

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
