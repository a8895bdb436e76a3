/*
 * Builds the SavePropertyReview form and posts it with the stored credentials. The form holds one
 * fixed block of resident and review fields, then a numbered category/rating pair for each map
 * entry, then a count. The reply goes only through the base handler, so the outcome is read
 * afterwards from getErrorMessage and getErrorCode.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Saves the resident's review of the property, its star rating per category and the written
 * review, for the activity's profile, via SavePropertyReview. Categories go as numbered pairs
 * (Category1, Rating1, ...).
 */
public class PropertyReviewSaveWs extends WebServiceUtil {

	public void savePropertyReview(Activity activity, String title, String name, String email, String message, HashMap<String, Integer> categoryRatings) throws Exception {
		List<NameValuePair> values = new ArrayList<>();
		values.add(new NameValuePair("requestType", "SavePropertyReview"));
		values.add(new NameValuePair("PmUserExResXRefId", Common.getResidentProfile(activity).getPmUserExResXRefId()));
		values.add(new NameValuePair("Title", title));
		values.add(new NameValuePair("Name", name));
		values.add(new NameValuePair("Email", email));
		values.add(new NameValuePair("Message", message));
		// index counts the pairs written, and the numbering follows the HashMap's iteration order,
		// which need not match insertion order. Two entries give Category1/Rating1,
		// Category2/Rating2 and RatingCount 2; an empty map sends no pairs and RatingCount 0.
		int index = 0;
		for (Map.Entry<String, Integer> rating : categoryRatings.entrySet()) {
			index++;
			values.add(new NameValuePair("Category" + index, rating.getKey()));
			values.add(new NameValuePair("Rating" + index, String.valueOf(rating.getValue())));
		}
		values.add(new NameValuePair("RatingCount", String.valueOf(index)));

		String response = httpPost(activity, setUsernamePassword(activity, values));

		if (response.length() > 0) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
