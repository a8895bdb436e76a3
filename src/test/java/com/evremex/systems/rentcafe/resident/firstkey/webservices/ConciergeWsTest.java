/*
 * Tests the Concierge web service classes against the stub server that TestServer starts. Most
 * tests fill in a request object (a Reservation or a guest id), call the service with the
 * Robolectric application context, then read the parsed result through the service's getters. One
 * test skips the server and feeds XML straight into the services' SAX handlers through parse.
 * Another subclasses a service to record the raw text of every element it reads. setUp starts the
 * server and signs in before each test, and tearDown stops the server afterwards.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.TestServer;
import com.evremex.systems.rentcafe.resident.firstkey.classes.AuthorizedGuest;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Reservation;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ReservationAmenity;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ReservationAvailableTime;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.StringReader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConciergeWsTest {

	private StubServer mServer;
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
		mContext = RuntimeEnvironment.getApplication();
		TestServer.signIn(mContext);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Builds a Reservation whose amenity carries only a resource id, and callers set any other
	 * fields they need. The stub server picks the amenity by matching ResourceId, so 7 selects the
	 * same seeded amenity in every test that uses it.
	 */
	private static Reservation reservation(int resourceId) {
		final ReservationAmenity amenity = new ReservationAmenity();
		amenity.setResourceId(resourceId);
		final Reservation reservation = new Reservation();
		reservation.setAmenity(amenity);
		return reservation;
	}

	/**
	 * The overload that takes a Context asks the server for guest 1, and the overload with no
	 * arguments then returns the guest it parsed. The stub server finds the guest by matching its
	 * Id field as text.
	 */
	@Test
	public void readsOneAuthorizedGuest() throws Exception {
		final ConciergeAuthorizedGuestGetWs ws = new ConciergeAuthorizedGuestGetWs();
		ws.setGuestId(1);
		ws.getAuthorizedGuest(mContext);

		final AuthorizedGuest guest = ws.getAuthorizedGuest();
		assertEquals("Maria", guest.getFirstName());
		assertEquals(5, guest.getRelationList().length);
		assertEquals(AuthorizedGuest.RecurringType.Weekly, guest.getRecurType());
		assertTrue(guest.isMondaySelected() && guest.isThursdaySelected() && guest.shouldAnnounceGuest());
		assertEquals(15, guest.getStartDate().get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void availableTimesLeaveOutOtherReservations() throws Exception {
		final ConciergeReservationAvailableTimeGetWs ws = new ConciergeReservationAvailableTimeGetWs();
		ws.setReservation(hourOnMarch7());
		ws.getReservationAvailableTimeList(mContext, false);

		// 8:00 to 21:00 hourly, less 12:00 to 15:00 that touch reservation 55 (13:00 - 15:00)
		final ArrayList<ReservationAvailableTime> times = ws.getAvailableTime();
		assertEquals(10, times.size());
		// Hourly slots run 8, 9, 10, 11 and then 16. Index 3 is the last slot before the dropped
		// block and index 4 is the first slot after it, so these two asserts pin both edges of the
		// gap.
		assertEquals(11, times.get(3).getTime().get(Calendar.HOUR_OF_DAY));
		assertEquals(16, times.get(4).getTime().get(Calendar.HOUR_OF_DAY));
		// The stub server prices the request at rate × Duration / 60. With Duration 60 the cost
		// equals the amenity's hourly rate, so a cost of 25 means a rate of 25 an hour.
		assertEquals(25.0, ws.getCost(), 0.001);
		// The stub server sends RequireCost and RequireDeposit as "1" only when the amenity's rate
		// and deposit are above zero.
		assertTrue(ws.isCostRequired() && ws.isDepositRequired());
	}

	/** Reservation 7's amenity for an hour on 7 March 2025. */
	private static Reservation hourOnMarch7() {
		final Reservation reservation = reservation(7);
		// Calendar.getInstance keeps the current time of day, and set(year, month, day) changes
		// only the date.
		final Calendar day = Calendar.getInstance();
		day.set(2025, Calendar.MARCH, 7);
		reservation.setReservationStartDate(day);
		reservation.setDuration(60);
		return reservation;
	}

	/**
	 * Runs a SAX parse of the given XML with the service itself as the handler, so the service's
	 * own element callbacks fill its results exactly as a server reply would.
	 */
	private static void parse(WebServiceUtil ws, String xml) throws Exception {
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		// Without namespace awareness a SAX parser may pass an empty localName, and handlers that
		// switch on localName would then match nothing.
		spf.setNamespaceAware(true);
		spf.newSAXParser().parse(new InputSource(new StringReader(xml)), ws);
	}

	@Test
	public void guestWithoutRecurrenceAndSlotWithoutTimeStillLoad() throws Exception {
		final ConciergeAuthorizedGuestGetWs guest = new ConciergeAuthorizedGuestGetWs();
		// An empty RecurType element, together with Frequency 1, still yields a guest, and that
		// guest reads as Daily.
		parse(guest, "<ResidentGuest><Id>3</Id><FirstName>Lee</FirstName><RecurType/><Frequency>1</Frequency></ResidentGuest>");
		assertEquals("Lee", guest.getAuthorizedGuest().getFirstName());
		assertEquals(AuthorizedGuest.RecurringType.Daily, guest.getAuthorizedGuest().getRecurType());

		final ConciergeReservationAvailableTimeGetWs times = new ConciergeReservationAvailableTimeGetWs();
		times.setReservation(hourOnMarch7());
		// a Time that does not read as "hh:mm aa", and one that does
		parse(times, "<Times><AvailableTime Time=\"21:00\" Minutes=\"1260\"/><AvailableTime Time=\"09:00 AM\" Minutes=\"540\"/>"
				+ "<ReservationTimes Id=\"55\"><StartDate Time=\"3/7/2025 01:00:00 PM\"/><EndDate Time=\"3/7/2025 03:00:00 PM\"/></ReservationTimes></Times>");
		// Both slots are kept, even the one whose Time text does not parse. Minutes 1260 is 21 ×
		// 60 and 540 is 9 × 60. Neither falls inside reservation 55, which runs from minute 780
		// (13:00) to minute 900 (15:00), so neither slot is dropped for a clash.
		assertEquals(2, times.getAvailableTime().size());
	}

	@Test
	public void reservationChargesAndDeposits() throws Exception {
		final Reservation reservation = reservation(7);
		reservation.setReservationId(55);
		// the rent's and the deposit's fields as the parser reads them
		final Map<String, String> read = new HashMap<>();
		// Wraps the real handler so each element's text is captured after the base class has
		// handled that element.
		final ConciergeReservationChargeListGetWs ws = new ConciergeReservationChargeListGetWs() {
			@Override
			public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
				super.endElement(namespaceURI, localName, qName);
				// Keys are element names. When a name repeats, merge appends the new value after a
				// space. Since the rent charge comes before the deposit in the reply, each value
				// reads "rent deposit".
				read.merge(localName, mCurrentValue, (rent, deposit) -> rent + " " + deposit);
			}
		};
		ws.setReservation(reservation);
		ws.getReservationChargesList(mContext);

		// The rent goes to the charges list and the deposit to the separate deposits list, so the
		// charges list holds one item.
		assertEquals(1, ws.getReservationCharges().size());
		// Reservation 55 runs from 13:00 to 15:00, which is 2 hours. At the hourly rate of 25 seen
		// in the available-times test, the rent comes to 2 × 25 = 50.
		assertEquals(50.0, ws.getReservationCharges().get(0).getAmount(), 0.001);
		assertEquals(100.0, ws.getReservationDeposits().get(0).getAmount(), 0.001);
		assertEquals("0 1", read.get("IsDepositHeld"));
		// The stub server taxes only the rent: amount / 100 × each tax rate. A deposit's two taxes
		// are always 0.00.
		assertEquals("4.00 0.00", read.get("Tax1"));
		assertEquals("0.75 0.00", read.get("Tax2"));
		// The stub server takes PaidDate and TranId from the reservation, not from the charge, so
		// both charges carry the same values.
		assertEquals("03/01/2025 09:35 AM 03/01/2025 09:35 AM", read.get("PaidDate"));
		assertEquals("770055 770055", read.get("TranId"));
	}

	@Test
	public void convenienceFeeOfCardPayment() throws Exception {
		final Reservation reservation = reservation(7);
		reservation.setReservationMode(Reservation.ReservationMode.ReserveAndPay);
		reservation.setPaymentType(Common.PaymentType.CreditCard);
		reservation.setCardType("MC");
		reservation.setIsCostRequired(true);
		reservation.setIsDepositRequired(true);
		reservation.setCost(50);
		reservation.setDeposit(100);
		reservation.setIsDepositHeld(true);
		final ConciergeReservationConvenienceFeesGetWs ws = new ConciergeReservationConvenienceFeesGetWs();
		ws.setReservation(reservation);
		ws.getReservationConvenienceFees(mContext);

		// a held deposit is not paid now: 3 % of the cost alone
		assertEquals(1.5, ws.getConvenienceFee(), 0.001);
		// The total is the cost of 50, plus a deposit of 0 because it is held, plus the fee of
		// 1.5, giving 51.5.
		assertEquals(51.5, ws.getTotalPaymentAmount(), 0.001);
		assertEquals("Convenience fee", ws.getConvenienceFeeDescription());
	}
}
