/*
 * Asks the server to issue a new access PIN for one guest on one lock. The guest and lock are
 * identified by the lock's gateway and device ids and the guest's UserId, sent with requestType
 * RegenerateGuestAccessPin. A non-empty reply is parsed with this object as the SAX handler.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockGuest;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class SmartHomeGuestRegeneratePinWs extends WebServiceUtil {

    public void regeneratePin(Context context, SmartHomeLock lock, SmartHomeLockGuest guest)
            throws Exception {

        // If any argument is null, the method returns without sending a request.
        if (context == null || lock == null || guest == null) {
            return;
        }

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new NameValuePair("GatewayId", lock.getLockGateway()));
        nameValuePairs.add(new NameValuePair("DeviceId", lock.getLockId()));
        // The guest's UserId selects which guest's PIN is regenerated on this lock.
        nameValuePairs.add(new NameValuePair("UserId", guest.getUserId()));
        nameValuePairs.add(new NameValuePair("requestType", "RegenerateGuestAccessPin"));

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
