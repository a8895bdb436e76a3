package com.evremex.systems.rentcafe.resident.firstkey.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Conversions between the server's and the screen's text and values.
 */
public class Formatter {

	// ---------------------------------------------------------------------------------------------
	// Dates
	// ---------------------------------------------------------------------------------------------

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
		return android.text.format.DateFormat.getDateFormatOrder(context)[0] == 'd';
	}

	public static String getLocalizedDatePattern(Context context) {
		return useDMYForDateFormat(context) ? "d/M/yyyy" : "M/d/yyyy";
	}

	// ---------------------------------------------------------------------------------------------
	// Values
	// ---------------------------------------------------------------------------------------------

	/** True for "true" (any case), "1", "-1", "y" and "yes". */
	public static boolean fromStringToBoolean(String value) {
		if (value == null) {
			return false;
		}
		final String text = value.trim();
		return text.equalsIgnoreCase("true") || text.equals("1") || text.equals("-1")
				|| text.equalsIgnoreCase("y") || text.equalsIgnoreCase("yes");
	}

	// ---------------------------------------------------------------------------------------------
	// Home, start and navigation
	// ---------------------------------------------------------------------------------------------

	// ---------------------------------------------------------------------------------------------
	// Profile and registration
	// ---------------------------------------------------------------------------------------------

	// ---------------------------------------------------------------------------------------------
	// Smart home
	// ---------------------------------------------------------------------------------------------

	public static double fromCelsiusToFahrenheit(double celsius) {
		return celsius * 9 / 5 + 32;
	}

	// ---------------------------------------------------------------------------------------------
	// Concierge
	// ---------------------------------------------------------------------------------------------

	/** The month's name, 1 = January; "" outside 1..12. */
	public static String getMonthString(Context context, int month) {
		return month >= 1 && month <= 12 ? new java.text.DateFormatSymbols().getMonths()[month - 1] : "";
	}

	/** The server's narrative (HTML) as plain text. */
	public static String formatCustomNarrative(String narrative) {
		return Common.fromHtml(narrative).toString().trim();
	}

	// ---------------------------------------------------------------------------------------------
	// Bulletin board, events, requests, payments
	// ---------------------------------------------------------------------------------------------
}
