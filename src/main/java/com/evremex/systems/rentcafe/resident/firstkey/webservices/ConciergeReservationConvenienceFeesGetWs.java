/*
 * Asks the server for the convenience fee and totals of paying for a reservation with a chosen
 * payment method. getReservationConvenienceFees builds the request from the reservation set
 * earlier. It sends the payment type, card type, dates, cost and deposit, and posts it. The XML
 * reply is then parsed with this class as the SAX handler. endElement copies the fee, its
 * description, the IsPP2Fee flag, the cost, the deposit and the total into fields, which the
 * getters expose afterward.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.Reservation;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

//*****************************************************************************
// ConciergeReservationConvenienceFeesGetWs class
//*****************************************************************************
public class ConciergeReservationConvenienceFeesGetWs extends WebServiceUtil {
    //**************************************************************************
    // Private consts and vars
    //**************************************************************************
    private Reservation mReservation = null;

    /**
     * Each field is set only when its element appears in the reply.
     */
    private double mConvenienceFee = 0.0D;
    private String mConvenienceFeeDescription = "";
    private boolean mIsPP2Fee = false;
    private double mCost = 0.0D;
    private double mDeposit = 0.0D;
    private double mTotalPaymentAmount = 0.0D;

    /**
     * Must be set before the request. Most of the request reads this reservation with no null
     * check.
     */
    public void setReservation(Reservation reservation) {
        mReservation = reservation;
    }

    public double getConvenienceFee() {
        return mConvenienceFee;
    }

    public String getConvenienceFeeDescription() {
        return mConvenienceFeeDescription;
    }

    public boolean isPP2Fee() {
        return mIsPP2Fee;
    }

    public double getCost() {
        return mCost;
    }

    public double getDeposit() {
        return mDeposit;
    }

    public double getTotalPaymentAmount() {
        return mTotalPaymentAmount;
    }

    //**************************************************************************
    // Overridden methods
    //**************************************************************************
    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // The base handler runs first, and the branches below read mCurrentValue.
        super.endElement(namespaceURI, localName, qName);

        // Amounts that are missing or malformed become 0.0. Text and boolean values are taken as
        // given.
        if (localName.equalsIgnoreCase("ConvFeeAmt")) {
            try {
                mConvenienceFee = Double.parseDouble(mCurrentValue);
            } catch (NumberFormatException ex) {
                mConvenienceFee = 0.0D;
            }
        } else if (localName.equalsIgnoreCase("ConvFeeDesc")) {
            mConvenienceFeeDescription = mCurrentValue;
        } else if (localName.equalsIgnoreCase("IsPP2Fee")) {
            mIsPP2Fee = Formatter.fromStringToBoolean(mCurrentValue);
        } else if (localName.equalsIgnoreCase("Cost")) {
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
        } else if (localName.equalsIgnoreCase("TotalPayAmt")) {
            try {
                mTotalPaymentAmount = Double.parseDouble(mCurrentValue);
            } catch (NumberFormatException ex) {
                mTotalPaymentAmount = 0.0D;
            }
        }
    }

    //**************************************************************************
    // Requests the web service
    //**************************************************************************
    public void getReservationConvenienceFees(Context context) throws Exception {
        // Preparing parameters
        List<NameValuePair> keyValuePairs = new ArrayList<>();

        // Building the request
        String paymentType = "";

        // Maps the payment type to its server name. A value not listed here leaves the string
        // empty.
        if (mReservation != null) {
            switch (mReservation.getPaymentType()) {
                case ACH:
                    paymentType = "ACH";
                    break;

                case CreditCard:
                    paymentType = "CreditCard";
                    break;

                case DebitCard:
                    paymentType = "DebitCard";
                    break;
            }
        }

        // Card types are sent in lower case, and "mc" in any case is sent as "mastercard".
        String cardType = mReservation.getCardType().toLowerCase(Locale.US);
        if (cardType.compareToIgnoreCase("mc") == 0) {
            cardType = "mastercard";
        }

        // Sent as "true" or "false". The same mode also decides which identifiers follow.
        keyValuePairs.add(new NameValuePair("IsReserveAndPay", Boolean.toString(mReservation.getReservationMode() == Reservation.ReservationMode.ReserveAndPay)));
        // In reserve-and-pay mode the amenity's resource id is sent. Otherwise the amenity id is
        // sent together with the existing reservation id.
        if (mReservation.getReservationMode() == Reservation.ReservationMode.ReserveAndPay)
            keyValuePairs.add(new NameValuePair("ResourceId", Integer.toString(mReservation.getAmenity().getResourceId())));
        else {
            keyValuePairs.add(new NameValuePair("ResourceId", Integer.toString(mReservation.getAmenityId())));
            keyValuePairs.add(new NameValuePair("ReservationId", Integer.toString(mReservation.getReservationId())));
        }

        // Start and end use a 12-hour pattern with seconds and AM/PM.
        keyValuePairs.add(new NameValuePair("StartDateAndTime", Formatter.fromCalendarToString(mReservation.getStartDate(), "M/d/yyyy hh:mm:ss aa")));
        keyValuePairs.add(new NameValuePair("EndDateAndTime", Formatter.fromCalendarToString(mReservation.getEndDate(), "M/d/yyyy hh:mm:ss aa")));
        keyValuePairs.add(new NameValuePair("PaymentAccountId", mReservation.getPaymentAccountId()));
        keyValuePairs.add(new NameValuePair("PaymentAccount", mReservation.getPaymentAccount()));
        // The mapped name is lower-cased here, so CreditCard is sent as "creditcard".
        keyValuePairs.add(new NameValuePair("PaymentType", paymentType.toLowerCase(Locale.US)));
        keyValuePairs.add(new NameValuePair("PaymentCardType", cardType));
        keyValuePairs.add(new NameValuePair("IsCostRequired", mReservation.isCostRequired() ? "1" : "0"));
        keyValuePairs.add(new NameValuePair("IsDepositRequired", mReservation.isDepositRequired() ? "1" : "0"));
        // The held flag is sent as "1" or "0", the same as the two required flags.
        keyValuePairs.add(new NameValuePair("IsDepositHeld", !mReservation.isDepositHeld() ? "0" : "1"));
        // Amounts are fixed to two decimals with a US locale, so 12.5 is sent as "12.50", always
        // with a dot separator.
        keyValuePairs.add(new NameValuePair("Cost", String.format(Locale.US, "%.2f", mReservation.getCost())));
        keyValuePairs.add(new NameValuePair("Deposit", String.format(Locale.US, "%.2f", mReservation.getDeposit())));
        keyValuePairs.add(new NameValuePair("GuestCount", Integer.toString(mReservation.getGuestCount())));

        // Appending command
        keyValuePairs.add(new NameValuePair("requestType", "GetReservationConvenienceFee"));

        // Opening the stream and downloading the contents
        String response = httpPost(context, setUsernamePassword(context, keyValuePairs));

        // Parsing the information (in case of a non-empty response)
        if (response.length() > 0) {
            // Parsing runs on the calling thread. An empty reply leaves every field as it was.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            spf.newSAXParser().parse(new InputSource(new StringReader(response)), this);
        }
    }
}
