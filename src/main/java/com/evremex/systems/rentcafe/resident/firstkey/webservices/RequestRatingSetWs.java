/*
 * Posts SaveWorkOrderRating with the stored credentials. The WOId is the Request's code, which
 * RequestRatingGetWs fills from the WOId element, and the reply is checked only by the base
 * handler for error elements.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.Request;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Saves the resident's rating (1 to 5) of a completed work order, via SaveWorkOrderRating.
 */
public class RequestRatingSetWs extends WebServiceUtil {

	public void setRating(Context context, Request request, int rating, String comments) throws Exception {
		List<NameValuePair> values = new ArrayList<>();
		values.add(new NameValuePair("requestType", "SaveWorkOrderRating"));
		values.add(new NameValuePair("WOId", request.getCode()));
		// No range check happens here: the int is sent as given, so 4 becomes "4". A null comments
		// value is sent as an empty field by httpPost.
		values.add(new NameValuePair("Rating", String.valueOf(rating)));
		values.add(new NameValuePair("Comments", comments));

		String response = httpPost(context, setUsernamePassword(context, values));

		if (response.length() > 0) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
