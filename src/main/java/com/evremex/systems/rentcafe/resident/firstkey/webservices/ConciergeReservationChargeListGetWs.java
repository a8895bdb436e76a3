/*
 * Downloads the charge lines for one reservation and sorts them into ordinary charges and
 * deposits. After setReservation, getReservationChargesList posts the reservation id and parses
 * the XML reply with this class as the SAX handler. Each Charge element opens a ReservationCharge.
 * The end tags of its children fill in its fields, and the Charge end tag files it into one of two
 * lists, which callers read through the getters.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.Reservation;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ReservationCharge;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

//*****************************************************************************
// ConciergeReservationChargeListGetWs class
//*****************************************************************************
public class ConciergeReservationChargeListGetWs extends WebServiceUtil {
    //**************************************************************************
    // Private consts and vars
    //**************************************************************************
    private ReservationCharge mReservationCharge = null;

    /**
     * A charge goes into the second list when its IsDeposit value is true, and into the first
     * otherwise.
     */
    private final ArrayList<ReservationCharge> mReservationCharges = new ArrayList<>();
    private final ArrayList<ReservationCharge> mReservationDeposits = new ArrayList<>();

    private Reservation mReservation = null;

    /**
     * Must be set before requesting, because the request reads the reservation's id.
     */
    public void setReservation(Reservation reservation) {
        mReservation = reservation;
    }

    /**
     * The getters return the internal list objects, not copies. A later request clears the lists a
     * caller is still holding.
     */
    public ArrayList<ReservationCharge> getReservationCharges() {
        return mReservationCharges;
    }

    public ArrayList<ReservationCharge> getReservationDeposits() {
        return mReservationDeposits;
    }

    //**************************************************************************
    // Overriden methods
    //**************************************************************************
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        // A Reservations element empties both lists, and each Charge starts a new object. Child
        // tags are filled in only while that object exists.
        if (localName.equalsIgnoreCase("Reservations")) {
            mReservationCharges.clear();
            mReservationDeposits.clear();
        } else if (localName.equalsIgnoreCase("Charge")) {
            mReservationCharge = new ReservationCharge();
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // The base handler runs before the checks below, which read mCurrentValue.
        super.endElement(namespaceURI, localName, qName);

        if (localName.equalsIgnoreCase("ReservationId")) {
            try {
                // Integer fields that are missing or non-numeric fall back to 0.
                mReservationCharge.setReservationId(Integer.parseInt(mCurrentValue));
            } catch (NumberFormatException ex) {
                mReservationCharge.setReservationId(0);
            }
        } else if (localName.equalsIgnoreCase("PricingId")) {
            try {
                mReservationCharge.setPricingId(Integer.parseInt(mCurrentValue));
            } catch (NumberFormatException ex) {
                mReservationCharge.setPricingId(0);
            }
        } else if (localName.equalsIgnoreCase("ChargeId")) {
            try {
                mReservationCharge.setChargeId(Integer.parseInt(mCurrentValue));
            } catch (NumberFormatException ex) {
                mReservationCharge.setChargeId(0);
            }
        } else if (localName.equalsIgnoreCase("ChargeCode")) {
            mReservationCharge.setChargeCode(mCurrentValue);
        } else if (localName.equalsIgnoreCase("ChargeDesc")) {
            mReservationCharge.setChargeDescription(mCurrentValue);
        } else if (localName.equalsIgnoreCase("Amount")) {
            try {
                mReservationCharge.setAmount(Double.parseDouble(mCurrentValue));
            } catch (NumberFormatException ex) {
                mReservationCharge.setAmount(0.0D);
            }
        } else if (localName.equalsIgnoreCase("Tax1")) {
            try {
                mReservationCharge.setTax1(Double.parseDouble(mCurrentValue));
            } catch (NumberFormatException ex) {
                mReservationCharge.setTax1(0.0D);
            }
        } else if (localName.equalsIgnoreCase("Tax2")) {
            try {
                mReservationCharge.setTax2(Double.parseDouble(mCurrentValue));
            } catch (NumberFormatException ex) {
                mReservationCharge.setTax2(0.0D);
            }
        } else if (localName.equalsIgnoreCase("IsDeposit")) {
            mReservationCharge.setIsDeposit(Formatter.fromStringToBoolean(mCurrentValue));
        } else if (localName.equalsIgnoreCase("IsDepositHeld")) {
            mReservationCharge.setIsDepositHeld(Formatter.fromStringToBoolean(mCurrentValue));
        } else if (localName.equalsIgnoreCase("Duration")) {
            try {
                mReservationCharge.setDuration(Double.parseDouble(mCurrentValue));
            } catch (NumberFormatException ex) {
                mReservationCharge.setDuration(0.0D);
            }
        } else if (localName.equalsIgnoreCase("ChargeDate")) {
            // Both dates use a 12-hour month/day/year pattern with minutes and AM/PM.
            mReservationCharge.setChargeDate(Formatter.fromStringToCalendar(mCurrentValue, "MM/dd/yyyy hh:mm aa", null));
        } else if (localName.equalsIgnoreCase("PaidDate")) {
            mReservationCharge.setPaidDate(Formatter.fromStringToCalendar(mCurrentValue, "MM/dd/yyyy hh:mm aa", null));
        } else if (localName.equalsIgnoreCase("TranId")) {
            try {
                // The transaction id is parsed as a long, so values above the int range are kept.
                mReservationCharge.setTransactionId(Long.parseLong(mCurrentValue));
            } catch (NumberFormatException ex) {
                mReservationCharge.setTransactionId(0L);
            }
        } else if (localName.equalsIgnoreCase("ControlNum")) {
            mReservationCharge.setControlNumber(mCurrentValue);
        } else if (localName.equalsIgnoreCase("Charge")) {

            // A charge whose ChargeDate did not parse to a value is discarded, whatever its other
            // fields hold.
            if ((mReservationCharge != null) && (mReservationCharge.getChargeDate() != null)) {
                if (mReservationCharge.isDeposit())
                    mReservationDeposits.add(mReservationCharge);
                else
                    mReservationCharges.add(mReservationCharge);
            }

            // Cleared so the next Charge element starts with a new object.
            mReservationCharge = null;
        }
    }

    //**************************************************************************
    // Requests the web service
    //**************************************************************************
    public void getReservationChargesList(Context context) throws Exception {
        // Clearing current list
        mReservationCharges.clear();
        // The lists are cleared before the request too, so an empty reply leaves them empty.
        mReservationDeposits.clear();

        // Preparing parameters
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("requestType", "GetReservationCharges"));
        // The reservation id is the only parameter besides the request type.
        params.add(new NameValuePair("ReservationId", Integer.toString(mReservation.getReservationId())));

        // Opening the stream and downloading the contents
        String response = httpPost(context, setUsernamePassword(context, params));

        // Parsing the information (in case of a non-empty response)
        if (response.length() > 0) {
            // Parsing is synchronous, so both lists are filled when this method returns.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            spf.newSAXParser().parse(new InputSource(new StringReader(response)), this);
        }
    }
}
