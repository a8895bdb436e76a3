/*
 * Posts GetWorkOrdersForRating with the stored credentials and turns the XML reply into Request
 * objects. startElement opens one per WO element, endElement copies the child elements' text into
 * it, and the WO end tag appends it to the list. The code kept from WOId is what
 * RequestRatingSetWs later sends back as its WOId field.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.classes.Request;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Loads the resident's completed work orders that still wait for a rating, via
 * GetWorkOrdersForRating.
 */
public class RequestRatingGetWs extends WebServiceUtil {

	private final ArrayList<Request> mRequests = new ArrayList<>();
	private Request mRequest;

	public ArrayList<Request> getRequests() {
		return mRequests;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equalsIgnoreCase("WO")) {
			mRequest = new Request();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Child elements seen outside a WO element are ignored; the base call has already recorded
		// any error element among them.
		if (mRequest == null) {
			return;
		}

		if (localName.equalsIgnoreCase("WOId")) {
			mRequest.setCode(mCurrentValue);
		} else if (localName.equalsIgnoreCase("DtReq")) {
			// The two dates use different patterns: DtReq is month/day/year with single-letter
			// fields, while DtCompleted is year-month-day with a literal T before the time.
			mRequest.setCallDate(Formatter.fromStringToCalendar(mCurrentValue, "M/d/y", null));
		} else if (localName.equalsIgnoreCase("DtCompleted")) {
			mRequest.setCompletionDate(Formatter.fromStringToCalendar(mCurrentValue, "yyyy-MM-dd'T'HH:mm:ss", null));
		} else if (localName.equalsIgnoreCase("Status")) {
			mRequest.setStatus(mCurrentValue);
		} else if (localName.equalsIgnoreCase("Category")) {
			mRequest.setCategory(mCurrentValue);
		} else if (localName.equalsIgnoreCase("ProblemDesc")) {
			mRequest.setProblemDescription(mCurrentValue);
		} else if (localName.equalsIgnoreCase("WO")) {
			mRequests.add(mRequest);
			mRequest = null;
		}
	}

	public void getMaintenanceForRating(Activity activity) throws Exception {
		// mRequests is not cleared here, so calling this twice on one instance appends the second
		// reply's work orders after the first.
		List<NameValuePair> values = new ArrayList<>();
		values.add(new NameValuePair("requestType", "GetWorkOrdersForRating"));

		String response = httpPost(activity, setUsernamePassword(activity, values));

		if (response.length() > 0) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
