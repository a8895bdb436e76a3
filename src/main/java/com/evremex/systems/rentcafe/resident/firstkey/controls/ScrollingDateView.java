/*
 * Builds a horizontal strip of day cells inside one LinearLayout and tracks which cell the user
 * tapped. Callers register an OnDateSelectedListener, then pass the event days to setEventDates or
 * generateDays, and each call rebuilds the strip from scratch. Tapping a cell highlights it,
 * clears the previous highlight, stores the date for getSelectedDate and notifies the listener.
 */
package com.evremex.systems.rentcafe.resident.firstkey.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A horizontal strip of days, from today (or the first event day) through the last event day and at
 * least 30 days; days with events stand out and tapping a day selects it.
 */
public class ScrollingDateView extends HorizontalScrollView {

	public interface OnDateSelectedListener {
		void onDateSelected(Calendar date);
	}

	/**
	 * The scroll view's only child; it holds one TextView per day.
	 */
	private final LinearLayout mDays;
	private OnDateSelectedListener mListener;
	private Calendar mSelectedDate;
	private TextView mSelectedDay;

	public ScrollingDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDays = new LinearLayout(context);
		addView(mDays);
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		mListener = listener;
	}

	public Calendar getSelectedDate() {
		return mSelectedDate;
	}

	public void setEventDates(ArrayList<Calendar> eventDates) {
		generateDays(eventDates);
	}

	public void generateDays(ArrayList<Calendar> eventDates) {
		mDays.removeAllViews();
		// The old cells are gone, so the highlight reference is dropped; mSelectedDate is kept and
		// can still name a day from the previous strip.
		mSelectedDay = null;

		// Starting at today's midnight keeps the day steps and comparisons in step with whole
		// calendar days.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		Calendar last = (Calendar) day.clone();
		// With no event outside the range, the strip runs from today through today plus 29, which
		// is 30 cells.
		last.add(Calendar.DAY_OF_YEAR, 29);
		for (Calendar date : eventDates) {
			// An earlier event moves the start back; it is cloned because the loop below advances
			// day in place.
			if (date.before(day)) {
				day = (Calendar) date.clone();
			}
			if (date.after(last)) {
				last = date;
			}
		}

		final int padding = (int) getResources().getDimension(R.dimen.margin);
		for (; !day.after(last); day.add(Calendar.DAY_OF_YEAR, 1)) {
			// Cloned for each cell because day changes on every pass and the click handler needs
			// its own date.
			final Calendar date = (Calendar) day.clone();
			boolean hasEvent = false;
			for (Calendar eventDate : eventDates) {
				// Matching by year and day of year means an event's time of day plays no part.
				hasEvent |= eventDate.get(Calendar.YEAR) == date.get(Calendar.YEAR) && eventDate.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR);
			}

			final TextView dayView = new TextView(getContext());
			dayView.setGravity(Gravity.CENTER);
			dayView.setPadding(padding, padding, padding, padding);
			dayView.setText(Formatter.fromCalendarToString(date, "EEE\nd"));
			dayView.setTextColor(ContextCompat.getColor(getContext(), hasEvent ? R.color.tertiary : R.color.c_text_color_base));
			dayView.setOnClickListener(v -> {
				if (mSelectedDay != null) {
					mSelectedDay.setBackground(null);
				}
				mSelectedDay = dayView;
				mSelectedDate = date;
				dayView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.c_light_x3));
				if (mListener != null) {
					mListener.onDateSelected(date);
				}
			});
			mDays.addView(dayView);
		}
	}
}
