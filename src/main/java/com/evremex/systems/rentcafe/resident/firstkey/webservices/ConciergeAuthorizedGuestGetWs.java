/*
 * Fetches one resident guest record by id and builds an AuthorizedGuest from the XML reply, acting
 * as its own SAX handler. Callers set the id with setGuestId, call getAuthorizedGuest(Context) to
 * post a GetResidentGuest request and parse the reply, then read the result with
 * getAuthorizedGuest(). A ResidentGuest start tag creates the guest object, and each closing child
 * tag copies the text in mCurrentValue into one of its fields.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.AuthorizedGuest;
import com.evremex.systems.rentcafe.resident.firstkey.classes.AuthorizedGuest.RecurringType;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ConciergeAuthorizedGuestGetWs extends WebServiceUtil
{
	/**
	 * Sent as GuestId; stays 0 unless setGuestId is called before the fetch.
	 */
	private int mGuestId = 0;

	/**
	 * Guest built from the last reply; null before any fetch and after a fetch whose reply was
	 * empty. If a reply holds several ResidentGuest elements, the last one is kept.
	 */
	private AuthorizedGuest mGuest;

	public void setGuestId(int guestId)
	{
		mGuestId = guestId;
	}

	/**
	 * Returns the parsed guest without contacting the service, so the Context overload must run
	 * first.
	 */
	public AuthorizedGuest getAuthorizedGuest()
	{
		return mGuest;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException
	{
		// The guest object exists only after this tag, so the field handlers in endElement expect
		// every field tag to sit inside a ResidentGuest element.
		if (localName.equalsIgnoreCase("ResidentGuest"))
		{
			mGuest = new AuthorizedGuest();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);

		// Tags are matched by whole local name ignoring case, so Id matches only an element named
		// Id, not PropertyId or UnitId. The numeric fields here and below all read empty or
		// non-numeric text as 0.
		if (localName.equalsIgnoreCase("Id"))
		{
			try
			{
				mGuest.setGuestId(Integer.parseInt(mCurrentValue));
			}
			catch (NumberFormatException e)
			{
				mGuest.setGuestId(0);
			}
		}
		else if (localName.equalsIgnoreCase("PropertyId"))
		{
			mGuest.setPropertyId(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("UnitId"))
		{
			mGuest.setUnitId(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("PersonId"))
		{
			// The PersonId tag fills the tenant id.
			mGuest.setTenantId(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("TenantName"))
		{
			mGuest.setTenantName(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("Code"))
		{
			mGuest.setCode(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("FirstName"))
		{
			mGuest.setFirstName(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("LastName"))
		{
			mGuest.setLastName(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("RelationOrFunction"))
		{
			mGuest.setRelation(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("RelationOrFunctionSource"))
		{
			// The source list arrives as one string with items separated by ^. The ^ is escaped
			// because split takes a regular expression, so "A^B" gives the two items A and B.
			mGuest.setRelationList(mCurrentValue.split("\\^"));
		}
		else if (localName.equalsIgnoreCase("AnnounceFlag"))
		{
			// The flag fields go through Formatter.fromStringToBoolean, while the weekday fields
			// below use Boolean.parseBoolean instead.
			mGuest.setShouldAnnounceGuest(Formatter.fromStringToBoolean(mCurrentValue));
		}
		else if (localName.equalsIgnoreCase("AuthorizedForKeyFlag"))
		{
			mGuest.setIsAuthorizedForKey(Formatter.fromStringToBoolean(mCurrentValue));
		}
		else if (localName.equalsIgnoreCase("LockoutAssistanceFlag"))
		{
			mGuest.setIsAuthorizedForLockoutAssist(Formatter.fromStringToBoolean(mCurrentValue));
		}
		else if (localName.equalsIgnoreCase("HasKeyFlag"))
		{
			mGuest.setHasKey(Formatter.fromStringToBoolean(mCurrentValue));
		}
		else if (localName.equalsIgnoreCase("InactiveFlag"))
		{
			mGuest.setIsInactive(Formatter.fromStringToBoolean(mCurrentValue));
		}
		else if (localName.equalsIgnoreCase("AccessBlockedFlag"))
		{
			mGuest.setIsBlocked(Formatter.fromStringToBoolean(mCurrentValue));
		}
		else if (localName.equalsIgnoreCase("Notes"))
		{
			mGuest.setNotes(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("RecurSchedId"))
		{
			try
			{
				mGuest.setRecurringScheduledId(Integer.parseInt(mCurrentValue));
			}
			catch (NumberFormatException e)
			{
				mGuest.setRecurringScheduledId(0);
			}
		}
		else if (localName.equalsIgnoreCase("DateStart"))
		{
			// Start and end dates use the fixed pattern MM/dd/yyyy, unlike the M/d/y pattern used
			// for bulletin board dates.
			mGuest.setStartDate(Formatter.fromStringToCalendar(mCurrentValue, "MM/dd/yyyy", null));
		}
		else if (localName.equalsIgnoreCase("DateEnd"))
		{
			mGuest.setEndDate(Formatter.fromStringToCalendar(mCurrentValue, "MM/dd/yyyy", null));
		}
		else if (localName.equalsIgnoreCase("RecurType"))
		{
			// An empty or non-numeric RecurType reads as 0, like the numeric fields around it.
			// Numbers outside 0 to 3 fall back to Daily.
			RecurringType recurringType = RecurringType.Daily;
			int typeVal;
			try
			{
				typeVal = Integer.parseInt(mCurrentValue);
			}
			catch (NumberFormatException e)
			{
				typeVal = 0;
			}

			switch (typeVal)
			{
				case 0:
					recurringType = RecurringType.Daily;
					break;

				case 1:
					recurringType = RecurringType.Weekly;
					break;

				case 2:
					recurringType = RecurringType.Monthly;
					break;

				case 3:
					recurringType = RecurringType.Yearly;
					break;
			}

			mGuest.setRecurType(recurringType);
		}
		else if (localName.equalsIgnoreCase("Frequency"))
		{
			try
			{
				mGuest.setFrequency(Integer.parseInt(mCurrentValue));
			}
			catch (NumberFormatException e)
			{
				mGuest.setFrequency(0);
			}
		}
		else if (localName.equalsIgnoreCase("Occurence"))
		{
			try
			{
				mGuest.setOccurrence(Integer.parseInt(mCurrentValue));
			}
			catch (NumberFormatException e)
			{
				mGuest.setOccurrence(0);
			}
		}
		else if (localName.equalsIgnoreCase("DayOfMonth"))
		{
			try
			{
				mGuest.setDayOfMonth(Integer.parseInt(mCurrentValue));
			}
			catch (NumberFormatException e)
			{
				mGuest.setDayOfMonth(0);
			}
		}
		else if (localName.equalsIgnoreCase("WeekDayOfMonth"))
		{
			try
			{
				mGuest.setWeekDayOfMonth(Integer.parseInt(mCurrentValue));
			}
			catch (NumberFormatException e)
			{
				mGuest.setWeekDayOfMonth(0);
			}
		}
		else if (localName.equalsIgnoreCase("WeekDay"))
		{
			mGuest.setWeekDay(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("Monday"))
		{
			// Boolean.parseBoolean returns true only for "true" in any letter case, so "1", "yes"
			// or an empty value all give false.
			mGuest.setMondaySelected(Boolean.parseBoolean(mCurrentValue));
		}
		else if (localName.equalsIgnoreCase("Tuesday"))
		{
			mGuest.setTuesdaySelected(Boolean.parseBoolean(mCurrentValue));
		}
		else if (localName.equalsIgnoreCase("Wednesday"))
		{
			mGuest.setWednesdaySelected(Boolean.parseBoolean(mCurrentValue));
		}
		else if (localName.equalsIgnoreCase("Thursday"))
		{
			mGuest.setThursdaySelected(Boolean.parseBoolean(mCurrentValue));
		}
		else if (localName.equalsIgnoreCase("Friday"))
		{
			mGuest.setFridaySelected(Boolean.parseBoolean(mCurrentValue));
		}
		else if (localName.equalsIgnoreCase("Saturday"))
		{
			mGuest.setSaturdaySelected(Boolean.parseBoolean(mCurrentValue));
		}
		else if (localName.equalsIgnoreCase("Sunday"))
		{
			mGuest.setSundaySelected(Boolean.parseBoolean(mCurrentValue));
		}
		else if (localName.equalsIgnoreCase("YearPattern"))
		{
			try
			{
				mGuest.setYearPattern(Integer.parseInt(mCurrentValue));
			}
			catch (NumberFormatException e)
			{
				mGuest.setYearPattern(0);
			}
		}
		else if (localName.equalsIgnoreCase("YearDayOfMonth"))
		{
			try
			{
				mGuest.setYearDayOfMonth(Integer.parseInt(mCurrentValue));
			}
			catch (NumberFormatException e)
			{
				mGuest.setYearDayOfMonth(0);
			}
		}
		else if (localName.equalsIgnoreCase("YearWeekOfMonth"))
		{
			try
			{
				mGuest.setYearWeekOfMonth(Integer.parseInt(mCurrentValue));
			}
			catch (NumberFormatException e)
			{
				mGuest.setYearWeekOfMonth(0);
			}
		}
		else if (localName.equalsIgnoreCase("YearDayOfWeek"))
		{
			mGuest.setYearDayOfWeek(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("MonthOfYear"))
		{
			try
			{
				mGuest.setMonthOfYear(Integer.parseInt(mCurrentValue));
			}
			catch (NumberFormatException e)
			{
				mGuest.setMonthOfYear(0);
			}
		}
		else if (localName.equalsIgnoreCase("b64String"))
		{
			// The image arrives as text in the b64String element and is stored unchanged.
			mGuest.setImage(mCurrentValue);
		}
	}

	public void getAuthorizedGuest(Context context) throws Exception
	{
		// Cleared first so that an empty reply leaves null instead of the previous guest.
		mGuest = null;

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new NameValuePair("GuestId", Integer.toString(mGuestId)));
		nameValuePairs.add(new NameValuePair("requestType", "GetResidentGuest"));

		String responseString = httpPost(context, WebServiceUtil.setUsernamePassword(context, nameValuePairs));
		// Parsing is skipped for an empty reply.
		if (responseString.length() > 0)
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill in the localName that endElement compares.
			spf.setNamespaceAware(true);

			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(responseString)), this);
		}
	}
}
