package com.evremex.systems.rentcafe.resident.firstkey.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Patterns;

import com.evremex.systems.rentcafe.resident.firstkey.R;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

/**
 * Conversions between the server's and the screen's text and values.
 */
public class Formatter {

	/** Parses the text with the pattern (US when locale is null); null when empty or unparsable. */
	public static Calendar fromStringToCalendar(String value, String pattern, Locale locale) {
		if (value == null || value.length() == 0) {
			return null;
		}
		try {
			final SimpleDateFormat format = new SimpleDateFormat(pattern, locale == null ? Locale.US : locale);
			format.setLenient(false);
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(format.parse(value));
			return calendar;
		} catch (ParseException | IllegalArgumentException e) {
			return null;
		}
	}

	/** Formats the calendar in the default locale; "" for null. */
	public static String fromCalendarToString(Calendar calendar, String pattern) {
		return fromCalendarToString(calendar, pattern, null);
	}

	public static String fromCalendarToString(Calendar calendar, String pattern, Locale locale) {
		if (calendar == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale).format(calendar.getTime());
	}

	/** True when the device orders dates day first. */
	public static boolean useDMYForDateFormat(Context context) {
		return DateFormat.getDateFormatOrder(context)[0] == 'd';
	}

	public static String getLocalizedDatePattern(Context context) {
		return useDMYForDateFormat(context) ? "d/M/yyyy" : "M/d/yyyy";
	}

	/** True for "true" (any case), "1", "-1", "y" and "yes". */
	public static boolean fromStringToBoolean(String value) {
		if (value == null) {
			return false;
		}
		final String text = value.trim();
		return text.equalsIgnoreCase("true") || text.equals("1") || text.equals("-1")
				|| text.equalsIgnoreCase("y") || text.equalsIgnoreCase("yes");
	}

	/** "City, ST 12345", leaving out the empty parts; "" when all are empty. */
	public static String buildAddressCityLine(String city, String state, String zipCode) {
		final String stateZip = (nonNull(state) + " " + nonNull(zipCode)).trim();
		if (nonNull(city).length() == 0 || stateZip.length() == 0) {
			return (nonNull(city) + stateZip).trim();
		}
		return city.trim() + ", " + stateZip;
	}

	private static String nonNull(String text) {
		return text == null ? "" : text.trim();
	}

	/** The day with its English ordinal suffix: 1st, 2nd, 3rd, 4th, 11th, 22nd... */
	public static String getOrdinalNumberForDateOfMonth(Context context, int day) {
		String suffix = "th";
		if (day % 100 < 11 || day % 100 > 13) {
			switch (day % 10) {
				case 1:
					suffix = "st";
					break;
				case 2:
					suffix = "nd";
					break;
				case 3:
					suffix = "rd";
					break;
				default:
					break;
			}
		}
		return day + suffix;
	}

	/** A currency format of the device's locale in the given ISO 4217 currency (the locale's own when unknown). */
	public static NumberFormat getCurrencyFormatter(String currencyCode) {
		final NumberFormat format = NumberFormat.getCurrencyInstance();
		try {
			format.setCurrency(Currency.getInstance(currencyCode));
		} catch (IllegalArgumentException | NullPointerException e) {
			// the locale's currency stays
		}
		return format;
	}

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** The entry of R.array.profile_preferred_method_of_contact: none selected, text, e-mail, call. */
	public static String fromMethodOfContactToString(Context context, Common.ProfilePreferredMethodOfContact methodOfContact) {
		final String[] entries = context.getResources().getStringArray(R.array.profile_preferred_method_of_contact);
		switch (methodOfContact) {
			case Text:
				return entries[1];
			case Email:
				return entries[2];
			case Call:
				return entries[3];
			default:
				return entries[0];
		}
	}

	public static Common.ProfilePreferredMethodOfContact fromStringToMethodOfContact(Context context, String text) {
		switch (Arrays.asList(context.getResources().getStringArray(R.array.profile_preferred_method_of_contact)).indexOf(text)) {
			case 1:
				return Common.ProfilePreferredMethodOfContact.Text;
			case 2:
				return Common.ProfilePreferredMethodOfContact.Email;
			case 3:
				return Common.ProfilePreferredMethodOfContact.Call;
			default:
				return Common.ProfilePreferredMethodOfContact.Undefine;
		}
	}

	/** The entry of R.array.profile_utility_billing_statement_type; "" for Unknown. */
	public static String fromUBStatementTypeToString(Context context, Common.ProfileUBStatementType type) {
		if (type == null || type == Common.ProfileUBStatementType.Unknown) {
			return "";
		}
		return context.getResources().getStringArray(R.array.profile_utility_billing_statement_type)[type.ordinal() - 1];
	}

	public static Common.ProfileUBStatementType fromStringToUBStatementType(Context context, String text) {
		final int index = Arrays.asList(context.getResources().getStringArray(R.array.profile_utility_billing_statement_type)).indexOf(text);
		return Common.ProfileUBStatementType.values()[index + 1];
	}

	public static double fromCelsiusToFahrenheit(double celsius) {
		return celsius * 9 / 5 + 32;
	}

	/** The month's name, 1 = January; "" outside 1..12. */
	public static String getMonthString(Context context, int month) {
		return month >= 1 && month <= 12 ? new DateFormatSymbols().getMonths()[month - 1] : "";
	}

	/** The server's narrative (HTML) as plain text. */
	public static String formatCustomNarrative(String narrative) {
		return Common.fromHtml(narrative).toString().trim();
	}
}
