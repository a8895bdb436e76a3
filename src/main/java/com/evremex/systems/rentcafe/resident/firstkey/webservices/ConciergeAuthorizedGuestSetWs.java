/*
 * Flattens one AuthorizedGuest into the form fields of a SaveResidentGuest request, adds
 * credentials, posts them, and parses any non-empty reply with this object as the SAX handler.
 * Yes/no values use two encodings: the guest flags are sent as "1" or "0", while the seven weekday
 * fields are sent as "true" or "false". Dates are fixed-format strings, and the recurrence type is
 * sent as an enum ordinal.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.classes.AuthorizedGuest;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Saves one authorized guest (SaveResidentGuest): id 0 adds it, another id replaces that guest.
 * The fields mirror the elements that GetResidentGuest answers. The reply carries only errors.
 */
public class ConciergeAuthorizedGuestSetWs extends WebServiceUtil
{
	public void setAuthorizedGuest(Activity activity, AuthorizedGuest guest) throws Exception
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new NameValuePair("GuestId", Integer.toString(guest.getGuestId())));
		nameValuePairs.add(new NameValuePair("Code", guest.getCode()));
		nameValuePairs.add(new NameValuePair("FirstName", guest.getFirstName()));
		nameValuePairs.add(new NameValuePair("LastName", guest.getLastName()));
		nameValuePairs.add(new NameValuePair("RelationOrFunction", guest.getRelation()));
		// These six guest flags are encoded as "1" or "0", unlike the weekday fields further down.
		nameValuePairs.add(new NameValuePair("AnnounceFlag", guest.shouldAnnounceGuest() ? "1" : "0"));
		nameValuePairs.add(new NameValuePair("AuthorizedForKeyFlag", guest.isAuthorizedForKey() ? "1" : "0"));
		nameValuePairs.add(new NameValuePair("LockoutAssistanceFlag", guest.isAuthorizedForLockoutAssist() ? "1" : "0"));
		nameValuePairs.add(new NameValuePair("HasKeyFlag", guest.hasKey() ? "1" : "0"));
		nameValuePairs.add(new NameValuePair("InactiveFlag", guest.isInactive() ? "1" : "0"));
		nameValuePairs.add(new NameValuePair("AccessBlockedFlag", guest.isBlocked() ? "1" : "0"));
		nameValuePairs.add(new NameValuePair("Notes", guest.getNotes()));
		nameValuePairs.add(new NameValuePair("RecurSchedId", Integer.toString(guest.getRecurringScheduledId())));
		// Dates are written month first, then day, then a four-digit year, using the US locale so
		// the output does not change with the device locale.
		nameValuePairs.add(new NameValuePair("DateStart", Formatter.fromCalendarToString(guest.getStartDate(), "MM/dd/yyyy", Locale.US)));
		nameValuePairs.add(new NameValuePair("DateEnd", Formatter.fromCalendarToString(guest.getEndDate(), "MM/dd/yyyy", Locale.US)));
		// The enum's ordinal is what is sent, so reordering that enum's constants changes the
		// number the server receives.
		nameValuePairs.add(new NameValuePair("RecurType", Integer.toString(guest.getRecurType().ordinal())));
		nameValuePairs.add(new NameValuePair("Frequency", Integer.toString(guest.getFrequency())));
		nameValuePairs.add(new NameValuePair("Occurence", Integer.toString(guest.getOccurrence())));
		nameValuePairs.add(new NameValuePair("DayOfMonth", Integer.toString(guest.getDayOfMonth())));
		nameValuePairs.add(new NameValuePair("WeekDayOfMonth", Integer.toString(guest.getWeekDayOfMonth())));
		nameValuePairs.add(new NameValuePair("WeekDay", guest.getWeekDay()));
		// Weekday choices use Boolean.toString, giving "true" or "false" rather than the "1"/"0"
		// of the flags above.
		nameValuePairs.add(new NameValuePair("Monday", Boolean.toString(guest.isMondaySelected())));
		nameValuePairs.add(new NameValuePair("Tuesday", Boolean.toString(guest.isTuesdaySelected())));
		nameValuePairs.add(new NameValuePair("Wednesday", Boolean.toString(guest.isWednesdaySelected())));
		nameValuePairs.add(new NameValuePair("Thursday", Boolean.toString(guest.isThursdaySelected())));
		nameValuePairs.add(new NameValuePair("Friday", Boolean.toString(guest.isFridaySelected())));
		nameValuePairs.add(new NameValuePair("Saturday", Boolean.toString(guest.isSaturdaySelected())));
		nameValuePairs.add(new NameValuePair("Sunday", Boolean.toString(guest.isSundaySelected())));
		nameValuePairs.add(new NameValuePair("YearPattern", Integer.toString(guest.getYearPattern())));
		nameValuePairs.add(new NameValuePair("YearDayOfMonth", Integer.toString(guest.getYearDayOfMonth())));
		nameValuePairs.add(new NameValuePair("YearWeekOfMonth", Integer.toString(guest.getYearWeekOfMonth())));
		nameValuePairs.add(new NameValuePair("YearDayOfWeek", guest.getYearDayOfWeek()));
		nameValuePairs.add(new NameValuePair("MonthOfYear", Integer.toString(guest.getMonthOfYear())));
		// The guest's image goes in the b64String field exactly as the guest object holds it.
		nameValuePairs.add(new NameValuePair("b64String", guest.getImage()));
		nameValuePairs.add(new NameValuePair("requestType", "SaveResidentGuest"));

		String responseString = httpPost(activity, WebServiceUtil.setUsernamePassword(activity, nameValuePairs));
		if (responseString.length() > 0)
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.newSAXParser().parse(new InputSource(new StringReader(responseString)), this);
		}
	}
}
