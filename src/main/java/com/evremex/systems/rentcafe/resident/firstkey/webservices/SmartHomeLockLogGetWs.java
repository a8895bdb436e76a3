/*
 * Downloads a lock's logs with a GetSmartLockLog request and parses the XML reply into three
 * lists: guest access permissions, lock activity and notifications. getLockLog resets the
 * in-progress objects and the lists, posts the lock's device id, and parses the reply with this
 * class as the SAX handler. startElement creates an object when AccessPermissionLog, ActivityLog
 * or NotificationLog opens, and endElement fills it from child tags and adds it to its list when
 * the container closes. Guests are read through two filtered views that sort mGuests in place by
 * name initial and split it by access flag and end date.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockActivity;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockGuest;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockNotification;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Web Service utility class for getting the access, activity and notification
 * logs of a smart lock.
 */
public class SmartHomeLockLogGetWs extends WebServiceUtil {
	// Variables -------------------------------------------------------------
	private SmartHomeLockGuest mGuest;
	/**
	 * Like mGuest, these hold the log entry being built and are non-null only while its container
	 * element is open.
	 */
	private SmartHomeLockActivity mActivity;
	private SmartHomeLockNotification mNotification;

	/**
	 * Final and only cleared, so references handed out by the getters stay tied to the latest
	 * results.
	 */
	private final ArrayList<SmartHomeLockGuest> mGuests = new ArrayList<SmartHomeLockGuest>();
	private final ArrayList<SmartHomeLockActivity> mActivities = new ArrayList<SmartHomeLockActivity>();
	private final ArrayList<SmartHomeLockNotification> mNotifications = new ArrayList<SmartHomeLockNotification>();

	// -----------------------------------------------------------------------
	// Getter Methods
	// -----------------------------------------------------------------------
	public ArrayList<SmartHomeLockGuest> getActiveAccessLog() {
		// Sorts mGuests in place by the first character of the name only, upper-cased in the US
		// locale; Collections.sort is stable, so names with the same initial keep their parsed
		// order, e.g. bob, Alice, ann becomes Alice, ann, bob. A missing or empty name compares as
		// an empty string and sorts first.
		Collections.sort(mGuests, new Comparator<SmartHomeLockGuest>() {

			@Override
			public int compare(SmartHomeLockGuest lhs, SmartHomeLockGuest rhs) {
				String left = "";
				String right = "";
				left = (lhs != null && lhs.getName() != null && lhs.getName()
						.length() > 0) ? lhs.getName().substring(0, 1) : "";
				right = (rhs != null && rhs.getName() != null && rhs.getName()
						.length() > 0) ? rhs.getName().substring(0, 1) : "";
				return left.toUpperCase(Locale.US).compareTo(
						right.toUpperCase(Locale.US));
			}
		});
		ArrayList<SmartHomeLockGuest> tmpList = new ArrayList<SmartHomeLockGuest>();
		// A guest is active only if it has access and an end date strictly later than now; a guest
		// with access but no end date is not active.
		for (SmartHomeLockGuest guest : mGuests) {
			if (guest.hasAccess()
					&& guest.getEndDate() != null
					&& guest.getEndDate().getTimeInMillis() > Calendar
							.getInstance().getTimeInMillis()) {
				tmpList.add(guest);
			}
		}
		return tmpList;
	}
	
	public ArrayList<SmartHomeLockGuest> getInactiveAccessLog() {
		// Same first-letter sort as the active view, so both views list guests in one order.
		Collections.sort(mGuests, new Comparator<SmartHomeLockGuest>() {

			@Override
			public int compare(SmartHomeLockGuest lhs, SmartHomeLockGuest rhs) {
				String left = "";
				String right = "";
				left = (lhs != null && lhs.getName() != null && lhs.getName()
						.length() > 0) ? lhs.getName().substring(0, 1) : "";
				right = (rhs != null && rhs.getName() != null && rhs.getName()
						.length() > 0) ? rhs.getName().substring(0, 1) : "";
				return left.toUpperCase(Locale.US).compareTo(
						right.toUpperCase(Locale.US));
			}
		});
		ArrayList<SmartHomeLockGuest> tmpList = new ArrayList<SmartHomeLockGuest>();
		for (SmartHomeLockGuest guest : mGuests) {
			// This test is the exact negation of the active one, so at any single moment each
			// guest falls in exactly one of the two views.
			if (!guest.hasAccess()
					|| (guest.getEndDate() == null || guest.getEndDate()
								.getTimeInMillis() <= Calendar
								.getInstance().getTimeInMillis())) {
				tmpList.add(guest);
			}
		}
		return tmpList;
	}

	public ArrayList<SmartHomeLockActivity> getActivities() {
		// Returns the internal list, holding only non-Cloud activities in reply order.
		return mActivities;
	}

	public ArrayList<SmartHomeLockNotification> getNotifications() {
		return mNotifications;
	}

	// -----------------------------------------------------------------------
	// Constructors and Initialization methods
	// -----------------------------------------------------------------------
	public SmartHomeLockLogGetWs() {
		super();
	}

	// -----------------------------------------------------------------------
	// SAX Parser tags and content methods
	// -----------------------------------------------------------------------
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// Each container tag starts a fresh object; a repeated opening before the close replaces
		// the one in progress.
		if (localName.equalsIgnoreCase("AccessPermissionLog")) {
			mGuest = new SmartHomeLockGuest();
		} else if (localName.equalsIgnoreCase("ActivityLog")) {
			mActivity = new SmartHomeLockActivity();
		} else if (localName.equalsIgnoreCase("NotificationLog")) {
			mNotification = new SmartHomeLockNotification();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// Name belongs to both guests and notifications and is written to whichever is open;
		// activities take their person from PersonName instead.
		if (localName.equalsIgnoreCase("Name")) {
			if (mGuest != null) {
				mGuest.setName(mCurrentValue);
			}
			if (mNotification != null) {
				mNotification.setPersonName(mCurrentValue);
			}
		} // end Name conditional
		else if (localName.equalsIgnoreCase("AccessPermissionLog")) {
			// Adding only a non-null guest ignores a stray closing tag, and nulling afterwards
			// stops later shared tags from reaching a guest already in the list.
			if (mGuest != null) {
				this.mGuests.add(mGuest);
			}
			mGuest = null;
		} // end AccessPermissionLog conditional
		else if (localName.equalsIgnoreCase("hMy")) {
			if (mGuest != null) {
				try {
					// hMy text is parsed as an int, e.g. 42; empty or non-numeric text stores 0.
					mGuest.setGuestId(Integer.parseInt(mCurrentValue));
				} catch (Exception e) {
					mGuest.setGuestId(0);
				}
			}
		} // end Guest Id conditional
		else if (localName.equalsIgnoreCase("Type")) {
			if (mGuest != null) {
				// Guest types match ignoring case; an unlisted value leaves the type as it was.
				if (mCurrentValue.equalsIgnoreCase("Tenant")) {
					mGuest.setType(Common.SmartHomeLockGuestType.Tenant);
				} else if (mCurrentValue.equalsIgnoreCase("Prospect")) {
					mGuest.setType(Common.SmartHomeLockGuestType.Prospect);
				} else if (mCurrentValue.equalsIgnoreCase("Vendor")) {
					mGuest.setType(Common.SmartHomeLockGuestType.Vendor);
				} else if (mCurrentValue.equalsIgnoreCase("Employee")) {
					mGuest.setType(Common.SmartHomeLockGuestType.Employee);
				} else if (mCurrentValue.equalsIgnoreCase("Visitor")) {
					mGuest.setType(Common.SmartHomeLockGuestType.Visitor);
				} else if (mCurrentValue.equalsIgnoreCase("Contractor")) {
					mGuest.setType(Common.SmartHomeLockGuestType.Contractor);
				} else if (mCurrentValue.equalsIgnoreCase("Roommate")) {
					mGuest.setType(Common.SmartHomeLockGuestType.Roommate);
				}
			}
		} // end Type conditional
		else if (localName.equalsIgnoreCase("Access")) {
			if (mGuest != null) {
				// parseBoolean yields true only for the text true in any case; 1, yes or empty all
				// give false.
				mGuest.setHasAccess(Boolean.parseBoolean(mCurrentValue));
			}
		} // end Access conditional
		else if (localName.equalsIgnoreCase("PhoneNumber")) {
			if (mGuest != null) {
				mGuest.setPhone(mCurrentValue);
			}
		} // end PhoneNumber conditional
		else if (localName.equalsIgnoreCase("Email")) {
			if (mGuest != null) {
				mGuest.setEmail(mCurrentValue);
			}
		} // end Email conditional
		else if (localName.equalsIgnoreCase("dtAccessStart")) {
			if (mGuest != null) {
				// Guest and activity times use a month-first pattern with a 24-hour clock, unlike
				// the notification dates further down.
				mGuest.setStartDate(Formatter.fromStringToCalendar(
						mCurrentValue, "MM/dd/yyyy HH:mm:ss", null));
			}
		} // end dtAccessStart conditional
		else if (localName.equalsIgnoreCase("dtAccessEnd")) {
			if (mGuest != null) {
				mGuest.setEndDate(Formatter.fromStringToCalendar(mCurrentValue,
						"MM/dd/yyyy HH:mm:ss", null));
			}
		} // end dtAccessEnd conditional
		else if (localName.equalsIgnoreCase("IoTUserID")) {
			if (mGuest != null) {
				mGuest.setUserId(mCurrentValue);
			}
		} // end IoTUserID conditional
		else if (localName.equalsIgnoreCase("ActivityLog")) {
			// Activities are kept only when their method is not Cloud, so cloud-triggered entries
			// never reach getActivities; one without a recognised sKey is kept unless its default
			// method is Cloud.
			if (mActivity != null
					&& mActivity.getMethod() != Common.SmartHomeLockActivityMethod.Cloud) {
				this.mActivities.add(mActivity);
			}
			mActivity = null;
		} // end ActivityLog conditional
		else if (localName.equalsIgnoreCase("sFieldState")) {
			if (mActivity != null) {
				mActivity.setState(mCurrentValue);
			}
		} // end sFieldState conditional
		else if (localName.equalsIgnoreCase("PersonName")) {
			if (mActivity != null) {
				mActivity.setPerson(mCurrentValue);
			}
		} // end PersonName conditional
		else if (localName.equalsIgnoreCase("sKey")) {
			if (mActivity != null) {
				// Only Cloud, Manual and Keypad are recognised, ignoring case; any other key
				// leaves the method as it was.
				if (mCurrentValue.equalsIgnoreCase("Cloud")) {
					mActivity.setMethod(Common.SmartHomeLockActivityMethod.Cloud);
				} else if (mCurrentValue.equalsIgnoreCase("Manual")) {
					mActivity.setMethod(Common.SmartHomeLockActivityMethod.Manual);
				} else if (mCurrentValue.equalsIgnoreCase("Keypad")) {
					mActivity.setMethod(Common.SmartHomeLockActivityMethod.Keypad);
				}
			}
		} // end sKey conditional
		else if (localName.equalsIgnoreCase("sTime")) {
			if (mActivity != null) {
				mActivity.setTime(Formatter.fromStringToCalendar(mCurrentValue,
						"MM/dd/yyyy HH:mm:ss", null));
			}
		} // end sTime conditional
		else if (localName.equalsIgnoreCase("NotificationLog")) {
			if (mNotification != null) {
				this.mNotifications.add(mNotification);
			}
			mNotification = null;
		} // end NotificationLog conditional
		else if (localName.equalsIgnoreCase("SentDate")) {
			if (mNotification != null) {
				// Notification dates use a year-first pattern with a T separator and a zone
				// suffix, unlike the guest and activity dates.
				mNotification.setSendDate(Formatter.fromStringToCalendar(
						mCurrentValue, "yyyy-MM-dd'T'HH:mm:ssZ", null));
			}
		} else if (localName.equalsIgnoreCase("IoTAccessType")) {
			if (mNotification != null) {
				// Codes 0 to 4 map to Unknown, GrantAccess, RevokeAccess, RegeneratePin and
				// ResendPin, e.g. 2 gives RevokeAccess; other integers leave the type unchanged,
				// and non-numeric text throws NumberFormatException, which is not caught here and
				// ends the parse.
				if (Integer.parseInt(mCurrentValue) == 0) {
					mNotification
							.setNotificationType(Common.SmartHomeLockNotificationType.Unknown);
				} else if (Integer.parseInt(mCurrentValue) == 1) {
					mNotification
							.setNotificationType(Common.SmartHomeLockNotificationType.GrantAccess);
				} else if (Integer.parseInt(mCurrentValue) == 2) {
					mNotification
							.setNotificationType(Common.SmartHomeLockNotificationType.RevokeAccess);
				} else if (Integer.parseInt(mCurrentValue) == 3) {
					mNotification
							.setNotificationType(Common.SmartHomeLockNotificationType.RegeneratePin);
				} else if (Integer.parseInt(mCurrentValue) == 4) {
					mNotification
							.setNotificationType(Common.SmartHomeLockNotificationType.ResendPin);
				}
			}
		} else if (localName.equalsIgnoreCase("PersonType")) {
			if (mNotification != null) {
				mNotification.setPersonType(mCurrentValue);
			}
		} else if (localName.equalsIgnoreCase("StartDate")) {
			if (mNotification != null) {
				// StartDate and EndDate give the notification's access window and use the same
				// pattern as SentDate.
				mNotification.setAccessStartDate(Formatter
						.fromStringToCalendar(mCurrentValue,
								"yyyy-MM-dd'T'HH:mm:ssZ", null));
			}
		} else if (localName.equalsIgnoreCase("EndDate")) {
			if (mNotification != null) {
				mNotification.setAccessEndDate(Formatter.fromStringToCalendar(
						mCurrentValue, "yyyy-MM-dd'T'HH:mm:ssZ", null));
			}
		} else if (localName.equalsIgnoreCase("AgentName")) {
			if (mNotification != null) {
				mNotification.setAgentCode(mCurrentValue);
			}
		}
	}

	// -----------------------------------------------------------------------
	// Other Public methods
	// -----------------------------------------------------------------------
	public void getLockLog(Context context, SmartHomeLock smartLock)
			throws Exception {
		// initialize local variables
		this.mGuest = null;
		// Resetting the in-progress objects keeps an entry left open by an earlier, interrupted
		// parse from collecting tags of the new reply.
		this.mActivity = null;
		this.mNotification = null;
		// Cleared before the request, so a failed call or an empty reply leaves empty lists.
		this.mGuests.clear();
		this.mActivities.clear();
		this.mNotifications.clear();

		String response = "";
		SAXParserFactory factory;
		SAXParser parser;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

		// add the request parameters to our list of NameValuePairs
		nameValuePairs.add(new NameValuePair("DeviceId", smartLock.getLockId()));
		// Only the lock's device id is posted here, not its user or gateway id.
		nameValuePairs.add(new NameValuePair("requestType", "GetSmartLockLog"));

		// execute the WebService call
		response = httpPost(context,
				WebServiceUtil.setUsernamePassword(context, nameValuePairs));

		// parse the response if it is valid
		if (response.length() > 0) {
			// An empty reply is not parsed and the lists stay empty.
			factory = SAXParserFactory.newInstance();
			// Namespace awareness is needed for localName to be filled, which every tag check
			// above compares against.
			factory.setNamespaceAware(true);
			parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(response)), this);
		}

	}

}
