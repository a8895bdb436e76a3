/*
 * Dialog fragment that asks for a date, and a time when time-specific. newInstance packs every
 * option into the arguments, and onCreateDialog reads them back. It opens on the given date, else
 * on openOn, else on now, and limits the picker to today onward when future-only. OK builds a
 * Calendar from the pickers and passes it with the caller context to the target. Clear exists only
 * when the date is not required. The caller must call setTargetFragment before show. A target that
 * is not a DatePickerCaller gets no callback.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evremex.systems.rentcafe.resident.firstkey.R;

import java.util.Calendar;

/**
 * Asks for a date, and a time when the date is time-specific, and reports it to the target
 * fragment (a {@link DatePickerCaller}): OK selects it, Clear (offered unless the date is
 * required) clears it, Cancel leaves it as it was.
 */
public class DatePickerFragment extends DialogFragment {

	private static final String BUNDLE_KEY_CALLER_CONTEXT = "bundle_key_caller_context";
	private static final String BUNDLE_KEY_DATE = "bundle_key_date";
	private static final String BUNDLE_KEY_OPEN_ON = "bundle_key_open_on";
	private static final String BUNDLE_KEY_TITLE = "bundle_key_title";
	private static final String BUNDLE_KEY_REQUIRED = "bundle_key_required";
	private static final String BUNDLE_KEY_FUTURE_ONLY = "bundle_key_future_only";
	private static final String BUNDLE_KEY_TIME_SPECIFIC = "bundle_key_time_specific";

	/** Which date of its caller the picker sets. */
	public enum DatePickerCallerContext {
		/**
		 * The context is passed back with each result, so a caller with several dates knows which
		 * one to set.
		 */
		SMART_HOME_GUEST_START_DATE, SMART_HOME_GUEST_END_DATE, AUTHORIZED_GUEST_START_DATE, AUTHORIZED_GUEST_END_DATE, RESERVATION_DATE
	}

	public interface DatePickerCaller {
		void onDateSelected(DatePickerCallerContext context, Calendar date, boolean timeSpecific);

		void onDateCleared(DatePickerCallerContext context);
	}

	/**
	 * The picker opens on the date, or on openOn when there is none, or on now. A required date
	 * can't be cleared; a future-only date can't be before today.
	 */
	public static DatePickerFragment newInstance(DatePickerCallerContext callerContext, Calendar date, Calendar openOn, String title,
			boolean required, boolean futureOnly, boolean timeSpecific) {
		DatePickerFragment fragment = new DatePickerFragment();
		Bundle args = new Bundle();
		args.putSerializable(BUNDLE_KEY_CALLER_CONTEXT, callerContext);
		args.putSerializable(BUNDLE_KEY_DATE, date);
		args.putSerializable(BUNDLE_KEY_OPEN_ON, openOn);
		args.putString(BUNDLE_KEY_TITLE, title);
		args.putBoolean(BUNDLE_KEY_REQUIRED, required);
		args.putBoolean(BUNDLE_KEY_FUTURE_ONLY, futureOnly);
		args.putBoolean(BUNDLE_KEY_TIME_SPECIFIC, timeSpecific);
		fragment.setArguments(args);
		return fragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = requireArguments();
		final DatePickerCallerContext callerContext = (DatePickerCallerContext) args.getSerializable(BUNDLE_KEY_CALLER_CONTEXT);
		final boolean timeSpecific = args.getBoolean(BUNDLE_KEY_TIME_SPECIFIC);
		Calendar date = (Calendar) args.getSerializable(BUNDLE_KEY_DATE);
		if (date == null) {
			date = (Calendar) args.getSerializable(BUNDLE_KEY_OPEN_ON);
		}
		if (date == null) {
			date = Calendar.getInstance();
		}

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_date_picker, null);
		final DatePicker datePicker = view.findViewById(R.id.picker_date_picker_date);
		final TimePicker timePicker = view.findViewById(R.id.picker_date_picker_time);
		datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		if (args.getBoolean(BUNDLE_KEY_FUTURE_ONLY)) {
			// The minimum is one second before now, which blocks days before today.
			datePicker.setMinDate(System.currentTimeMillis() - 1000);
		}
		// The time picker is always set from the date but is read only when time-specific.
		timePicker.setVisibility(timeSpecific ? View.VISIBLE : View.GONE);
		timePicker.setHour(date.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(date.get(Calendar.MINUTE));

		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
				.setTitle(args.getString(BUNDLE_KEY_TITLE))
				.setView(view)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					Calendar picked = Calendar.getInstance();
					// clear() zeroes every field, so seconds and milliseconds end at 0.
					picked.clear();
					// DatePicker months are 0-based like Calendar's. When not time-specific, the
					// time is midnight.
					picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
							timeSpecific ? timePicker.getHour() : 0, timeSpecific ? timePicker.getMinute() : 0, 0);
					// With no target or another type of target, OK only closes the dialog.
					if (getTargetFragment() instanceof DatePickerCaller) {
						((DatePickerCaller) getTargetFragment()).onDateSelected(callerContext, picked, timeSpecific);
					}
				})
				.setNegativeButton(android.R.string.cancel, null);
		if (!args.getBoolean(BUNDLE_KEY_REQUIRED)) {
			// Clear reports no date. Cancel, having no listener, reports nothing.
			builder.setNeutralButton(R.string.date_picker_clear, (dialog, which) -> {
				if (getTargetFragment() instanceof DatePickerCaller) {
					((DatePickerCaller) getTargetFragment()).onDateCleared(callerContext);
				}
			});
		}
		return builder.create();
	}
}
