/*
 * Holds guests, packages, amenities, reservations and fee settings in memory, all read from the
 * seed's concierge element in the constructor, and answers the nine request names that register
 * adds; only SaveResidentGuest and AuthorizeContactlessPickup change that state.
 */
package stub;

import org.w3c.dom.Element;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in server: the Concierge requests (authorized guests, packages, amenity reservations),
 * answered from state seeded from seed.xml's <concierge> section.
 */
public class Concierge {

	/** A guest's fields, in the order the app's GetResidentGuest handler reads them. */
	private static final String[] GUEST_FIELDS = {"Id", "PropertyId", "UnitId", "PersonId", "TenantName", "Code", "FirstName",
			"LastName", "RelationOrFunction", "RelationOrFunctionSource", "AnnounceFlag", "AuthorizedForKeyFlag", "LockoutAssistanceFlag",
			"HasKeyFlag", "InactiveFlag", "AccessBlockedFlag", "Notes", "RecurSchedId", "DateStart", "DateEnd", "RecurType", "Frequency",
			"Occurence", "DayOfMonth", "WeekDayOfMonth", "WeekDay", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday",
			"Sunday", "YearPattern", "YearDayOfMonth", "YearWeekOfMonth", "YearDayOfWeek", "MonthOfYear", "b64String"};
	private static final String[] PACKAGE_FIELDS = {"PackageId", "Inbound", "Source", "Barcode", "BarcodeTrackingURL", "PackageDate",
			"Location", "Quantity", "Status", "AuthorizedForPickup", "AuthorizedForPickupBy", "AuthorizedForPickupDate"};

	private final Map<String, String> mGuestTemplate = new LinkedHashMap<>();
	/** The resident's fields (unit, tenant, relation choices) that the server fills in itself. */
	private final Map<String, String> mResidentFields;
	private final List<Map<String, String>> mGuests = new ArrayList<>();
	private int mNextGuestId = 1;
	private final List<Map<String, String>> mPackages = new ArrayList<>();
	private final String mResidentName;
	private final List<Map<String, String>> mAmenities = new ArrayList<>();
	private final List<String> mOverbookReasons = new ArrayList<>();
	private final String mNarrative;
	private final List<Map<String, String>> mReservations = new ArrayList<>();
	private final Map<String, String> mFees;

	public Concierge(Element seed, Session session) {
		final Element concierge = Seed.child(seed, "concierge");
		final Element guests = Seed.child(concierge, "guests");
		for (String field : GUEST_FIELDS) {
			// Defaults for a blank guest: the seven weekday flags (only they end in lowercase
			// "day") start false, Frequency starts at 1, RecurType and Id at 0, and the rest
			// empty; the guests element's attributes then override these.
			mGuestTemplate.put(field, field.endsWith("day") ? "false" : field.equals("Frequency") ? "1" : field.equals("RecurType") || field.equals("Id") ? "0" : "");
		}
		mResidentFields = Seed.attributes(guests);
		mGuestTemplate.putAll(mResidentFields);
		for (Element guest : Seed.children(guests, "guest")) {
			final Map<String, String> fields = new LinkedHashMap<>(mGuestTemplate);
			fields.putAll(Seed.attributes(guest));
			mGuests.add(fields);
			mNextGuestId = Math.max(mNextGuestId, Integer.parseInt(fields.get("Id")) + 1);
		}
		final Element packages = Seed.child(concierge, "packages");
		mResidentName = packages.getAttribute("residentName");
		for (Element item : Seed.children(packages, "package")) {
			final Map<String, String> fields = new LinkedHashMap<>();
			for (String field : PACKAGE_FIELDS) {
				fields.put(field, item.getAttribute(field));
			}
			mPackages.add(fields);
		}
		final Element amenities = Seed.child(concierge, "amenities");
		mNarrative = amenities.getAttribute("narrative");
		for (Element reason : Seed.children(amenities, "overbookReason")) {
			mOverbookReasons.add(reason.getTextContent());
		}
		for (Element amenity : Seed.children(amenities, "amenity")) {
			mAmenities.add(Seed.attributes(amenity));
		}
		for (Element reservation : Seed.children(concierge, "reservation")) {
			mReservations.add(Seed.attributes(reservation));
		}
		mFees = Seed.attributes(Seed.child(concierge, "fees"));
	}

	public void register(Map<String, StubServer.Handler> handlers) {
		handlers.put("GetResidentGuest", this::getGuest);
		handlers.put("GetResidentGuests", this::getGuests);
		handlers.put("SaveResidentGuest", this::saveGuest);
		handlers.put("GetPackages", this::getPackages);
		handlers.put("AuthorizeContactlessPickup", this::authorizePickup);
		handlers.put("GetReservationAmenities", this::getAmenities);
		handlers.put("GetAvailableTimesByStartDate", this::getAvailableTimes);
		handlers.put("GetReservationCharges", this::getCharges);
		handlers.put("GetReservationConvenienceFee", this::getConvenienceFee);
	}

	// ---------------------------------------------------------------------------------------------
	// Authorized guests
	// ---------------------------------------------------------------------------------------------

	/** Id 0 answers the blank guest that carries the relation list. */
	private void getGuest(Request request, Xml reply) {
		final Map<String, String> guest = request.getInt("GuestId") == 0 ? mGuestTemplate : find(mGuests, "Id", request.get("GuestId").trim());
		if (guest == null) {
			reply.leaf("ErrorMessage", "The guest was not found.");
		} else {
			writeFields(reply, "ResidentGuest", guest);
		}
	}

	private void getGuests(Request request, Xml reply) {
		reply.open("ResidentGuests");
		for (Map<String, String> guest : mGuests) {
			writeFields(reply, "ResidentGuest", guest);
		}
		reply.close();
	}

	/** GuestId 0 adds a guest; another id replaces that guest's fields. */
	private void saveGuest(Request request, Xml reply) {
		if (request.get("FirstName").trim().isEmpty() || request.get("LastName").trim().isEmpty()) {
			reply.leaf("ErrorMessage", "First and last name are required.");
			return;
		}
		if (parse(request.get("DateStart"), "MM/dd/yyyy") == null) {
			reply.leaf("ErrorMessage", "A valid start date is required.");
			return;
		}
		Map<String, String> guest = new LinkedHashMap<>(mGuestTemplate);
		if (request.getInt("GuestId") == 0) {
			guest.put("Id", String.valueOf(mNextGuestId++));
			mGuests.add(guest);
		} else {
			guest = find(mGuests, "Id", request.get("GuestId").trim());
			if (guest == null) {
				reply.leaf("ErrorMessage", "The guest was not found.");
				return;
			}
		}
		for (String field : GUEST_FIELDS) {
			// Id and every field that the seed's guests element sets stay as they were, so a
			// request cannot change them; each other field is taken from the request as sent.
			if (!field.equals("Id") && !mResidentFields.containsKey(field)) {
				guest.put(field, request.get(field));
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Packages
	// ---------------------------------------------------------------------------------------------

	private void getPackages(Request request, Xml reply) {
		reply.open("Packages");
		for (Map<String, String> item : mPackages) {
			writeFields(reply, "Package", item);
		}
		reply.close();
	}

	/** Only an inbound package not yet authorized can be released. */
	private void authorizePickup(Request request, Xml reply) {
		final Map<String, String> item = find(mPackages, "PackageId", request.get("PackageId"));
		if (item == null) {
			reply.leaf("ErrorMessage", "The package was not found.");
		} else if (!"1".equals(item.get("Inbound")) || "1".equals(item.get("AuthorizedForPickup"))) {
			reply.leaf("ErrorMessage", "This package can't be released.");
		} else {
			item.put("AuthorizedForPickup", "1");
			item.put("AuthorizedForPickupBy", mResidentName);
			item.put("AuthorizedForPickupDate", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(Calendar.getInstance().getTime()));
			item.put("Status", "Authorized for pickup");
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Reservations
	// ---------------------------------------------------------------------------------------------

	private void getAmenities(Request request, Xml reply) {
		if (mAmenities.isEmpty()) {
			reply.leaf("ErrorMessage", "No Resources exist for given input values.");
			return;
		}
		reply.open("Amenities");
		for (Map<String, String> amenity : mAmenities) {
			reply.open("Amenity").leaf("ResourceId", amenity.get("ResourceId")).leaf("AmenityName", amenity.get("AmenityName")).close();
		}
		reply.close().open("OverbookReasons");
		for (String reason : mOverbookReasons) {
			reply.leaf("OverbookReason", reason);
		}
		reply.close().leaf("CustomNarrative", mNarrative);
	}

	/**
	 * Every slot from opening to closing that fits the duration, the reservations of that amenity on
	 * that day (the app drops the slots they clash with) and the amenity's price for the duration.
	 */
	private void getAvailableTimes(Request request, Xml reply) {
		final Map<String, String> amenity = find(mAmenities, "ResourceId", request.get("ResourceId"));
		final Calendar day = parse(request.get("StartDate"), "M/d/yyyy");
		if (amenity == null || day == null) {
			reply.leaf("ErrorMessage", "No Resources exist for given input values.");
			return;
		}
		final int duration = request.getInt("Duration");
		final int close = Integer.parseInt(amenity.get("close"));
		// Slots start at open and step by interval while a slot still ends by close, in minutes of
		// the day; open 480, close 600, interval 30 and duration 60 give 480, 510 and 540,
		// labelled 08:00 AM, 08:30 AM and 09:00 AM.
		for (int minutes = Integer.parseInt(amenity.get("open")); minutes + duration <= close; minutes += Integer.parseInt(amenity.get("interval"))) {
			reply.open("AvailableTime", "Time", String.format(Locale.US, "%02d:%02d %s", (minutes / 60 + 11) % 12 + 1, minutes % 60, minutes < 720 ? "AM" : "PM"),
					"Minutes", String.valueOf(minutes)).close();
		}
		final SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy hh:mm:ss aa", Locale.US);
		for (Map<String, String> reservation : mReservations) {
			final Calendar start = parse(reservation.get("start"), "M/d/yyyy HH:mm");
			final Calendar end = parse(reservation.get("end"), "M/d/yyyy HH:mm");
			if (reservation.get("ResourceId").equals(amenity.get("ResourceId")) && start.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
					&& start.get(Calendar.YEAR) == day.get(Calendar.YEAR)) {
				reply.open("ReservationTimes", "Id", reservation.get("Id"))
						.open("StartDate", "Time", format.format(start.getTime()), "Minutes", String.valueOf(minutesOfDay(start))).close()
						.open("EndDate", "Time", format.format(end.getTime()), "Minutes", String.valueOf(minutesOfDay(end))).close()
						.close();
			}
		}
		reply.leaf("Cost", Xml.money(Double.parseDouble(amenity.get("rate")) * duration / 60))
				.leaf("Deposit", amenity.get("deposit"))
				.leaf("DepositHeld", amenity.get("depositHeld"))
				.leaf("RequireCost", Double.parseDouble(amenity.get("rate")) > 0 ? "1" : "0")
				.leaf("RequireDeposit", Double.parseDouble(amenity.get("deposit")) > 0 ? "1" : "0")
				.leaf("CustomStatus", amenity.get("status"));
	}

	/**
	 * The reservation's rent (its hours at the amenity's rate, taxed at the amenity's two rates) and
	 * the amenity's deposit (held as the amenity holds it), both paid when the reservation was.
	 */
	private void getCharges(Request request, Xml reply) {
		final Map<String, String> reservation = find(mReservations, "Id", request.get("ReservationId"));
		if (reservation == null) {
			reply.leaf("ErrorMessage", "The reservation was not found.");
			return;
		}
		final Map<String, String> amenity = find(mAmenities, "ResourceId", reservation.get("ResourceId"));
		final Calendar start = parse(reservation.get("start"), "M/d/yyyy HH:mm");
		final double hours = (parse(reservation.get("end"), "M/d/yyyy HH:mm").getTimeInMillis() - start.getTimeInMillis()) / 3600000.0;
		final String date = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.US).format(parse(reservation.get("created"), "M/d/yyyy HH:mm").getTime());
		reply.open("Reservations");
		charge(reply, reservation, amenity, 1, "RENT", amenity.get("AmenityName") + " rent", Double.parseDouble(amenity.get("rate")) * hours, false, hours, date);
		if (Double.parseDouble(amenity.get("deposit")) > 0) {
			charge(reply, reservation, amenity, 2, "DEP", amenity.get("AmenityName") + " deposit", Double.parseDouble(amenity.get("deposit")), true, hours, date);
		}
		reply.close();
	}

	private static void charge(Xml reply, Map<String, String> reservation, Map<String, String> amenity, int id, String code,
			String description, double amount, boolean deposit, double hours, String date) {
		// Rent is taxed at tax1 and tax2, read as percentages (the amount divided by 100, times
		// each rate); 40.00 at a tax1 of 5 gives 2.00. A deposit line always gets zero tax.
		final double taxed = deposit ? 0 : amount / 100;
		final Calendar paid = parse(reservation.getOrDefault("paid", ""), "M/d/yyyy HH:mm");
		reply.open("Charge").leaf("ReservationId", reservation.get("Id")).leaf("PricingId", reservation.get("ResourceId"))
				.leaf("ChargeId", Integer.parseInt(reservation.get("Id")) * 10 + id).leaf("ChargeCode", code).leaf("ChargeDesc", description)
				.leaf("Amount", Xml.money(amount)).leaf("Tax1", Xml.money(taxed * Double.parseDouble(amenity.get("tax1"))))
				.leaf("Tax2", Xml.money(taxed * Double.parseDouble(amenity.get("tax2")))).leaf("IsDeposit", deposit ? "1" : "0")
				.leaf("IsDepositHeld", deposit ? amenity.get("depositHeld") : "0").leaf("Duration", hours).leaf("ChargeDate", date)
				.leaf("PaidDate", paid == null ? "" : new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.US).format(paid.getTime()))
				.leaf("TranId", reservation.getOrDefault("TranId", "0")).leaf("ControlNum", "").close();
	}

	/** A flat fee for bank payments, a percentage of the amount due for cards. */
	private void getConvenienceFee(Request request, Xml reply) {
		final double cost = "1".equals(request.get("IsCostRequired")) ? Double.parseDouble(request.get("Cost")) : 0;
		final double deposit = "1".equals(request.get("IsDepositRequired")) && !"1".equals(request.get("IsDepositHeld"))
				? Double.parseDouble(request.get("Deposit")) : 0;
		final String type = request.get("PaymentType");
		// A PaymentType of "ach" gives the flat ach fee. Any type ending in "card" gives
		// cardPercent of the cost plus the deposit that is not held, so 100 at 3 gives a fee of 3.
		// Any other type pays no fee.
		final double fee = type.equals("ach") ? Double.parseDouble(mFees.get("ach"))
				: type.endsWith("card") ? (cost + deposit) * Double.parseDouble(mFees.get("cardPercent")) / 100 : 0;
		reply.leaf("ConvFeeAmt", Xml.money(fee)).leaf("ConvFeeDesc", fee > 0 ? mFees.get("description") : "")
				.leaf("IsPP2Fee", mFees.get("pp2")).leaf("Cost", Xml.money(cost)).leaf("Deposit", Xml.money(deposit))
				.leaf("TotalPayAmt", Xml.money(cost + deposit + fee));
	}

	// ---------------------------------------------------------------------------------------------
	// Helpers
	// ---------------------------------------------------------------------------------------------

	/** The row whose field has that value, or null. */
	private static Map<String, String> find(List<Map<String, String>> rows, String field, String value) {
		for (Map<String, String> row : rows) {
			if (row.get(field).equals(value)) {
				return row;
			}
		}
		return null;
	}

	private static void writeFields(Xml reply, String name, Map<String, String> fields) {
		reply.open(name);
		for (Map.Entry<String, String> field : fields.entrySet()) {
			reply.leaf(field.getKey(), field.getValue());
		}
		reply.close();
	}

	private static Calendar parse(String text, String pattern) {
		try {
			final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(format.parse(text));
			return calendar;
		} catch (ParseException e) {
			return null;
		}
	}

	private static int minutesOfDay(Calendar calendar) {
		return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
	}
}
