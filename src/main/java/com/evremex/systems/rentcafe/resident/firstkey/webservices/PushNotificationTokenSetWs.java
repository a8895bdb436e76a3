/*
 * Posts the token with a fixed Platform value of Android and the stored username and password. Any
 * reply goes through the base handler only, so a server error surfaces in getErrorMessage or
 * getErrorCode and nothing else is read.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Registers the device's push-notification token for the signed-in user, via
 * SetPushNotificationToken.
 */
public class PushNotificationTokenSetWs extends WebServiceUtil {

	public void setPushNotificationToken(Activity activity, String token) throws Exception {
		List<NameValuePair> values = new ArrayList<>();
		values.add(new NameValuePair("requestType", "SetPushNotificationToken"));
		values.add(new NameValuePair("Token", token));
		values.add(new NameValuePair("Platform", "Android"));

		String response = httpPost(activity, setUsernamePassword(activity, values));

		// An empty body skips parsing, which leaves the error fields as they were.
		if (response.length() > 0) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
