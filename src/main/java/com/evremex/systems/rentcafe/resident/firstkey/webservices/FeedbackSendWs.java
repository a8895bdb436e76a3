/*
 * Posts a SendFeedback request carrying the message text, with credentials added by the inherited
 * setUsernamePassword, and parses any non-empty XML reply with this object as the handler. This
 * class reads no result back, and a parse failure surfaces as an exception from sendFeedback.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Sends the resident's feedback on the app, via SendFeedback.
 */
public class FeedbackSendWs extends WebServiceUtil {

	public void sendFeedback(Context context, String message) throws Exception {
		List<NameValuePair> values = new ArrayList<>();
		values.add(new NameValuePair("requestType", "SendFeedback"));
		values.add(new NameValuePair("Message", message));

		String response = httpPost(context, setUsernamePassword(context, values));

		if (response.length() > 0) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
