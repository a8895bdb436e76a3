/*
 * Fetches the open booking slots for one amenity on one day and keeps only the slots that do not
 * overlap other reservations. Call setReservation first, then getReservationAvailableTimeList,
 * which posts the request and feeds the XML reply to this class's SAX callbacks. startElement and
 * endElement build slots from two reply shapes. One is AvailableTime elements with attributes; the
 * other is ReservableTimes elements with child values. The reply also lists reserved intervals
 * (ReservationTimes) and cost and deposit settings. getAvailableTime then removes clashing slots
 * and sorts the rest by start.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.Reservation;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ReservationAvailableTime;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ReservationReservedTime;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

//*****************************************************************************
// ConciergeReservationAvailableTimeGetWs class
//*****************************************************************************
public class ConciergeReservationAvailableTimeGetWs extends WebServiceUtil {
    //**************************************************************************
    // Private consts and vars
    //**************************************************************************
    private Reservation mReservation = null;

    // Available time (the parent one)
    private String mAvailableTimeString = "";
    /**
     * A value of -1 means no usable minute count was read. endElement accepts only 0 to 1439, so
     * -1 stops the slot from being added.
     */
    private int mAvailableTimeInMinutes = -1;

    // Reserved time (the child ones)
    private ReservationReservedTime mReservedTime = null;

    /**
     * Holds raw slots from both reply shapes, and reserved intervals from other bookings. Both
     * lists are emptied at the start of each request.
     */
    private final ArrayList<ReservationAvailableTime> mAvailableTimeSlots = new ArrayList<>();
    private final ArrayList<ReservationReservedTime> mReservedTimes = new ArrayList<>();
    /**
     * The cost, deposit, held flag and custom status are set from the matching end tags and read
     * through the getters once parsing returns.
     */
    private double mCost = 0.0D;
    private double mDeposit = 0.0D;
    private boolean mIsCostRequired = false;
    private boolean mIsDepositRequired = false;
    private boolean mIsDepositHeld = false;
    private String mCustomStatus = "";
    /**
     * Hold the ReservableTimes entry being parsed until its end tag decides whether to keep it.
     */
    private Calendar mTime = null;
    private boolean mIsReservable = false;
    private boolean mIsWaitlist = false;

    /**
     * Must be called before the request and before getAvailableTime, since both read this
     * reservation with no null check.
     */
    public void setReservation(Reservation reservation) {
        mReservation = reservation;
    }

    public double getCost() {
        return mCost;
    }

    public double getDeposit() {
        return mDeposit;
    }

    public boolean isCostRequired() {
        return mIsCostRequired;
    }

    public boolean isDepositRequired() {
        return mIsDepositRequired;
    }

    public boolean isDepositHeld() {
        return mIsDepositHeld;
    }

    public String getCustomStatus() {
        return mCustomStatus;
    }

    //**************************************************************************
    // Return: Prepared list of the available timeslots, removing all that are
    // not really available — time clashes with other reservations...
    //**************************************************************************
    public ArrayList<ReservationAvailableTime> getAvailableTime() {
        // Builds a new list on each call and leaves mAvailableTimeSlots as it is. Slots with no
        // time skip the overlap test and are kept.
        ArrayList<ReservationAvailableTime> preparedAvailableTimeSlots = new ArrayList<>();

        // Removing all clashes to the other reservations
        for (ReservationAvailableTime availableTimeSlot : mAvailableTimeSlots) {
            boolean availableTimeValid = true;
            Calendar availableTimeStart = availableTimeSlot.getTime();

            for (ReservationReservedTime reservedTime : mReservedTimes) {
                // Are we speaking about this reservation? If yes — it's always allowed
                if (reservedTime.getReservationId() == mReservation.getReservationId())
                    continue;

                // Each slot is treated as lasting the reservation's duration. A 10:00 slot with a
                // 60-minute duration runs to 11:00.
                Calendar availableTimeEnd = (availableTimeStart != null) ? (Calendar) availableTimeStart.clone() : null;
                if (availableTimeEnd != null)
                    availableTimeEnd.add(Calendar.MINUTE, mReservation.getDuration());

                if ((availableTimeStart != null) && (reservedTime.getEndTime() != null) && (availableTimeEnd != null) && (reservedTime.getStartTime() != null)) {
                    // The overlap test is inclusive at both ends. A 10:00–11:00 slot against a
                    // reservation from 11:00 to 12:00 gives 10:00 <= 12:00 and 11:00 >= 11:00.
                    // That counts as a clash, so the slot is dropped.
                    if ((availableTimeStart.getTimeInMillis() <= reservedTime.getEndTime().getTimeInMillis()) && (availableTimeEnd.getTimeInMillis() >= reservedTime.getStartTime().getTimeInMillis())) {
                        availableTimeValid = false;
                        break;
                    }
                }
            }

            // Adding if it's valid
            if (availableTimeValid)
                preparedAvailableTimeSlots.add(availableTimeSlot);
        }

        // Orders slots by start time. If either time is null, compareTo throws, and the catch
        // below logs it.
        Collections.sort(preparedAvailableTimeSlots, (time1, time2) -> {
            try {
                return time1.getTime().compareTo(time2.getTime());
            } catch (Exception ex) {
                Common.logException(ex);
            }

            // The pair is then treated as equal, so the sort still completes.
            return 0;
        });

        return preparedAvailableTimeSlots;
    }

    //**************************************************************************
    // Overriden methods
    //**************************************************************************
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        // The base handler runs first on every start tag, before this class's branches.
        super.startElement(namespaceURI, localName, qName, atts);

        if (localName.equalsIgnoreCase("AvailableTime")) {
            // This is only a time of day. endElement later puts the reservation's date in front of
            // it.
            mAvailableTimeString = atts.getValue("", "Time");

            try {
                // A missing Minutes attribute gives null, and Integer.parseInt(null) throws
                // NumberFormatException. Both that case and non-numeric text fall back to -1,
                // which rejects the slot.
                mAvailableTimeInMinutes = Integer.parseInt(atts.getValue("", "Minutes"));
            } catch (NumberFormatException ex) {
                mAvailableTimeInMinutes = -1;
            }
        } else if (localName.equalsIgnoreCase("ReservationTimes")) {
            // StartDate and EndDate write into this object without a null check, so they must
            // appear inside a ReservationTimes element.
            mReservedTime = new ReservationReservedTime();

            try {
                // A missing or non-numeric Id becomes 0, so such an interval never matches the
                // current reservation's id.
                mReservedTime.setReservationId(Integer.parseInt(atts.getValue("", "Id")));
            } catch (NumberFormatException ex) {
                mReservedTime.setReservationId(0);
            }
        } else if (localName.equalsIgnoreCase("StartDate")) {
            // Reserved bounds use a 12-hour pattern with seconds, unlike the slot pattern in
            // endElement.
            mReservedTime.setStartTime(Formatter.fromStringToCalendar(atts.getValue("", "Time"), "M/d/yyyy hh:mm:ss aa", null));

            try {
                mReservedTime.setStartTimeInMinutes(Integer.parseInt(atts.getValue("", "Minutes")));
            } catch (NumberFormatException ex) {
                mReservedTime.setStartTimeInMinutes(0);
            }
        } else if (localName.equalsIgnoreCase("EndDate")) {
            mReservedTime.setEndTime(Formatter.fromStringToCalendar(atts.getValue("", "Time"), "M/d/yyyy hh:mm:ss aa", null));

            try {
                mReservedTime.setEndTimeInMinutes(Integer.parseInt(atts.getValue("", "Minutes")));
            } catch (NumberFormatException ex) {
                mReservedTime.setEndTimeInMinutes(0);
            }
        } else if (localName.equalsIgnoreCase("ReservableTimes")) {
            // Clears the values left by the previous entry, so an entry without a Time or flags
            // cannot inherit them.
            mAvailableTimeString = "";
            mTime = null;
            mIsReservable = false;
            mIsWaitlist = false;
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        super.endElement(namespaceURI, localName, qName);

        if (localName.equalsIgnoreCase("AvailableTime")) {
            // 1440 = minutes per day
            if ((mAvailableTimeInMinutes >= 0) && (mAvailableTimeString.length() > 0) && (mAvailableTimeInMinutes < 1440)) {
                // Joins the reservation's day and the slot time into one string, for example
                // "<M/d/yyyy> 09:30 AM", then parses it.
                StringBuilder dateBuilder = new StringBuilder(Formatter.fromCalendarToString(mReservation.getReservationStartDate(), "M/d/yyyy"));

                // The space is added only when the date part is not empty.
                if (dateBuilder.length() > 0)
                    dateBuilder.append(" ");

                dateBuilder.append(mAvailableTimeString);

                ReservationAvailableTime availableTime = new ReservationAvailableTime();
                availableTime.setTime(Formatter.fromStringToCalendar(dateBuilder.toString(), "M/d/yyyy hh:mm aa", null));
                // Slots from AvailableTime are never waitlist slots.
                availableTime.setIsWaitlist(false);
                mAvailableTimeSlots.add(availableTime);
            }
        } else if (localName.equalsIgnoreCase("ReservationTimes")) {
            // Stores the finished interval and clears the reference. A later StartDate outside a
            // new ReservationTimes element has nothing to write into.
            mReservedTimes.add(mReservedTime);
            mReservedTime = null;
        } else if (localName.equalsIgnoreCase("Time")) {
            // Reads the element's text after the base endElement has run. The pattern is 24-hour
            // with a literal T, for example 2-digit hours such as 14:30:00.
            mTime = Formatter.fromStringToCalendar(mCurrentValue, "yyyy-MM-dd'T'HH:mm:ss", null);
        } else if (localName.equalsIgnoreCase("IsReservable")) {
            mIsReservable = Boolean.parseBoolean(mCurrentValue);
        } else if (localName.equalsIgnoreCase("IsWaitlist")) {
            mIsWaitlist = Boolean.parseBoolean(mCurrentValue);
        } else if (localName.equalsIgnoreCase("ReservableTimes")) {
            // An entry is kept if it has a parsed time and is either reservable or waitlisted. An
            // entry that is only waitlisted is kept and marked, so callers can tell it apart.
            if ((mTime != null) && (mIsReservable || mIsWaitlist)) {
                ReservationAvailableTime availableTime = new ReservationAvailableTime();
                availableTime.setTime(mTime);
                availableTime.setIsWaitlist(mIsWaitlist);
                mAvailableTimeSlots.add(availableTime);
            }

            mTime = null;
            mIsReservable = false;
            mIsWaitlist = false;
        } else if (localName.equalsIgnoreCase("DurationMinutes")) {
            // Ignore
        } else if (localName.equalsIgnoreCase("Cost")) {
            // Any numeric value that is missing or malformed in this block becomes 0.0, not an
            // exception.
            try {
                mCost = Double.parseDouble(mCurrentValue);
            } catch (NumberFormatException ex) {
                mCost = 0.0D;
            }
        } else if (localName.equalsIgnoreCase("Deposit")) {
            try {
                mDeposit = Double.parseDouble(mCurrentValue);
            } catch (NumberFormatException ex) {
                mDeposit = 0.0D;
            }
        } else if (localName.equalsIgnoreCase("DepositHeld")) {
            mIsDepositHeld = Formatter.fromStringToBoolean(mCurrentValue);
        } else if (localName.equalsIgnoreCase("ShowOnPortal")) {
            // Ignore
        } else if (localName.equalsIgnoreCase("CustomStatus")) {
            mCustomStatus = mCurrentValue;
        } else if (localName.equalsIgnoreCase("RequireDeposit")) {
            mIsDepositRequired = Formatter.fromStringToBoolean(mCurrentValue);
        } else if (localName.equalsIgnoreCase("RequireCost")) {
            mIsCostRequired = Formatter.fromStringToBoolean(mCurrentValue);
        }
    }

    //**************************************************************************
    // Requests the web service
    //**************************************************************************
    public void getReservationAvailableTimeList(Context context, boolean showWaitlistItems) throws Exception {
        // Clearing current list
        mAvailableTimeSlots.clear();
        // Both lists are cleared before the request, so repeated calls replace the results and do
        // not add to them.
        mReservedTimes.clear();

        // Preparing parameters
        List<NameValuePair> params = new ArrayList<>();
        // The server picks the operation from requestType. The other parameters describe the
        // amenity, day, duration and party size.
        params.add(new NameValuePair("requestType", "GetAvailableTimesByStartDate"));
        params.add(new NameValuePair("ResourceId", Integer.toString(mReservation.getAmenity().getResourceId())));
        params.add(new NameValuePair("StartDate", Formatter.fromCalendarToString(mReservation.getReservationStartDate(), "M/d/yyyy")));
        params.add(new NameValuePair("Duration", Integer.toString(mReservation.getDuration())));
        // The waitlist choice is sent as "1" or "0".
        params.add(new NameValuePair("ShowWaitlist", showWaitlistItems ? "1" : "0"));
        // A null overbook reason is sent as an empty string.
        params.add(new NameValuePair("OverbookReason", mReservation.getOverbookReason() != null ? mReservation.getOverbookReason() : ""));
        params.add(new NameValuePair("GuestCount", Integer.toString(mReservation.getGuestCount())));

        // Opening the stream and downloading the contents
        String response = httpPost(context, setUsernamePassword(context, params));

        // Parsing the information (in case of a non-empty response)
        if (response.length() > 0) {
            // The reply is parsed on the calling thread, and results are ready when this method
            // returns. An empty reply skips parsing and leaves both lists empty.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Namespace awareness is needed because SAX leaves localName empty without it, and
            // every branch above matches on localName.
            spf.setNamespaceAware(true);
            spf.newSAXParser().parse(new InputSource(new StringReader(response)), this);
        }
    }
}
