/*
 * Requests GetPropertyEvents and parses the XML reply into PropertyEvent objects, with this object
 * as the SAX handler. getPropertyEvents empties the list, posts the request with credentials and
 * parses a non-empty reply. startElement starts a fresh event at each Event tag, and endElement
 * fills its date, times and description. Dates and times are read through Formatter with fixed
 * patterns, and getEvents exposes the list as a Collection.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.PropertyEvent;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses the property's events: date, start and end time and an HTML description each.
 */
public class PropertyEventsGetWs extends WebServiceUtil {
	// response values
	private PropertyEvent mEvent = new PropertyEvent();
	/**
	 * Holds only events whose date was parsed, in reply order.
	 */
	private final ArrayList<PropertyEvent> mEvents = new ArrayList<PropertyEvent>();

	public Collection<PropertyEvent> getEvents() {
		return mEvents;
	}

	@Override
	public void startElement(final String nsUri, final String lName, final String qName, final Attributes attrs) throws SAXException {
		super.startElement(nsUri, lName, qName, attrs);

		// A fresh object for each Event stops one event's child tags from overwriting an earlier
		// event already in the list.
		if (lName.equalsIgnoreCase("Event")) {
			mEvent = new PropertyEvent();
		}
	}

	@Override
	public void endElement(final String nsUri, final String lName, final String qName) throws SAXException {
		super.endElement(nsUri, lName, qName);

		// events without a date are dropped
		if (lName.equalsIgnoreCase("Event")) {
			// The date is checked at the event's own end tag, so it counts wherever it sits among
			// the child tags.
			if (mEvent.getEventDate() != null) {
				mEvents.add(mEvent);
			}
		} else if (lName.equalsIgnoreCase("EventDate")) {
			// Date-only pattern that accepts a month and day without leading zeros. The times
			// below use a fuller pattern: the date, a 12-hour hour and an AM/PM marker.
			mEvent.setEventDate(Formatter.fromStringToCalendar(mCurrentValue, "M/d/yyyy", null));
		} else if (lName.equalsIgnoreCase("EventStartTime")) {
			mEvent.setStartTime(Formatter.fromStringToCalendar(mCurrentValue, "M/d/yyyy h:mm aa", null));
		} else if (lName.equalsIgnoreCase("EventEndTime")) {
			mEvent.setEndTime(Formatter.fromStringToCalendar(mCurrentValue, "M/d/yyyy h:mm aa", null));
		} else if (lName.equalsIgnoreCase("EventDescription")) {
			mEvent.setDescription(mCurrentValue);
		}
	}

	public void getPropertyEvents(final Context context) throws Exception {
		// clear existing events
		mEvents.clear();

		// setup name value pairs
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The request carries only the request type and, once setUsernamePassword has run, the
		// credentials.
		nameValuePairs.add(new NameValuePair("requestType", "GetPropertyEvents"));

		// get response
		final String response = httpPost(context, setUsernamePassword(context, nameValuePairs));

		// check length of response
		if (response.length() > 0) {
			// parse response
			final SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			final SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
