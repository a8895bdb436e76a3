/*
 * Requests GetPropertyAnnouncements with two flags and parses the XML reply into
 * PropertyAnnouncement objects, with this object as the SAX handler. The pop-up flag is read when
 * the request is built, so setIsForPopUps must be called before getPropertyAnnouncements to have
 * any effect. Each Announcement element opens a new object in startElement. endElement fills it
 * from child tags and appends it when the element closes.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.classes.PropertyAnnouncement;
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
 * Loads the property's announcements via GetPropertyAnnouncements; for pop-ups, only those meant
 * to pop up on the home screen and not yet seen.
 */
public class PropertyAnnouncementsGetWs extends WebServiceUtil {

	/**
	 * Sent as the IsForPopUps field; false unless set.
	 */
	private boolean mIsForPopUps = false;
	private final ArrayList<PropertyAnnouncement> mAnnouncements = new ArrayList<>();
	private PropertyAnnouncement mAnnouncement;

	public void setIsForPopUps(boolean isForPopUps) {
		mIsForPopUps = isForPopUps;
	}

	public ArrayList<PropertyAnnouncement> getAnnouncements() {
		return mAnnouncements;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equalsIgnoreCase("Announcement")) {
			mAnnouncement = new PropertyAnnouncement();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Title and other child tags outside an Announcement are ignored.
		if (mAnnouncement == null) {
			return;
		}

		if (localName.equalsIgnoreCase("Title")) {
			mAnnouncement.setTitle(mCurrentValue);
		} else if (localName.equalsIgnoreCase("Description")) {
			mAnnouncement.setDescription(mCurrentValue);
		} else if (localName.equalsIgnoreCase("IsOptOutDisabled")) {
			mAnnouncement.setIsOptOutDisabled(Formatter.fromStringToBoolean(mCurrentValue));
		} else if (localName.equalsIgnoreCase("EventType")) {
			try {
				mAnnouncement.setEventType(PropertyAnnouncement.AnnouncementEventType.valueOf(mCurrentValue));
			} catch (IllegalArgumentException e) {
				// A name the enum does not declare, or an empty one, makes the announcement
				// General.
				mAnnouncement.setEventType(PropertyAnnouncement.AnnouncementEventType.General);
			}
		} else if (localName.equalsIgnoreCase("Announcement")) {
			// Appended only at its own end tag, after all of its child tags have been applied.
			mAnnouncements.add(mAnnouncement);
			mAnnouncement = null;
		}
	}

	/**
	 * @param markAsSeen true when the announcements are shown now, so that they pop up only once
	 */
	public void getPropertyAnnouncements(Activity activity, boolean markAsSeen) throws Exception {
		List<NameValuePair> values = new ArrayList<>();
		values.add(new NameValuePair("requestType", "GetPropertyAnnouncements"));
		// Boolean.toString sends the words "true" or "false", not the "1"/"0" form used by
		// ProfileSetWs.
		values.add(new NameValuePair("IsForPopUps", Boolean.toString(mIsForPopUps)));
		values.add(new NameValuePair("MarkAsSeen", Boolean.toString(markAsSeen)));

		String response = httpPost(activity, setUsernamePassword(activity, values));

		// With an empty reply no announcements are added.
		if (response.length() > 0) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
