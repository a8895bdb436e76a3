/*
 * Edits when an authorized guest recurs, working on the result of clone() of the guest from the
 * arguments so that the caller's object is untouched until Done. onCreateView builds one of two
 * layouts from mRecurringType. Type 1 shows seven checkboxes. Any other value shows the pattern
 * radio group and the day, week and week-day spinners, plus the month spinner when yearly. Done
 * reads the widgets back into mGuest by position, passes it to the target fragment and dismisses.
 * Before the dialog is shown, the caller must set a ConciergeAuthorizedGuestEditFragment as its
 * target fragment.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.AuthorizedGuest;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks when a guest recurs: the week days (1, weekly), a day or a week day of the month
 * (2, monthly), or a day or a week day of a month of the year (3, yearly). Done hands a copy of
 * the guest back to ConciergeAuthorizedGuestEditFragment through updateEditedGuest.
 */
public class ConciergeAuthorizedGuestOccurrencePickerFragment extends DialogFragment
{
	private static final String BUNDLE_KEY_GUEST = "authorized_guest";
	private static final String BUNDLE_KEY_RECURRING_TYPE = "recurring_type";

	private AuthorizedGuest mGuest;
	private int mRecurringType;

	public static ConciergeAuthorizedGuestOccurrencePickerFragment newInstance(AuthorizedGuest guest, int recurringType)
	{
		ConciergeAuthorizedGuestOccurrencePickerFragment fragment = new ConciergeAuthorizedGuestOccurrencePickerFragment();
		Bundle args = new Bundle();
		args.putSerializable(BUNDLE_KEY_GUEST, guest);
		args.putInt(BUNDLE_KEY_RECURRING_TYPE, recurringType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Each onCreate starts again from the guest in the arguments, so edits made before Done
		// are never read back from saved state.
		mGuest = ((AuthorizedGuest) requireArguments().getSerializable(BUNDLE_KEY_GUEST)).clone();
		mRecurringType = requireArguments().getInt(BUNDLE_KEY_RECURRING_TYPE);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_concierge_authorized_guest_occurrence_picker, container, false);
		LinearLayout weeklySection = view.findViewById(R.id.section_fragment_concierge_occurrence_picker_weekly);
		RadioGroup patternGroup = view.findViewById(R.id.group_fragment_concierge_occurrence_picker_pattern);
		Spinner daySpinner = view.findViewById(R.id.spinner_fragment_concierge_occurrence_picker_day);
		Spinner weekSpinner = view.findViewById(R.id.spinner_fragment_concierge_occurrence_picker_week);
		Spinner weekDaySpinner = view.findViewById(R.id.spinner_fragment_concierge_occurrence_picker_weekday);
		Spinner monthSpinner = view.findViewById(R.id.spinner_fragment_concierge_occurrence_picker_month);
		List<String> weekDays = Arrays.asList(getResources().getStringArray(R.array.day_of_week));

		if (mRecurringType == 1)
		{
			// The array runs Monday to Sunday, and the day_of_week labels are paired with it by
			// index. Index 0 of that array must therefore be Monday.
			boolean[] selected = {mGuest.isMondaySelected(), mGuest.isTuesdaySelected(), mGuest.isWednesdaySelected(), mGuest.isThursdaySelected(),
					mGuest.isFridaySelected(), mGuest.isSaturdaySelected(), mGuest.isSundaySelected()};
			for (int i = 0; i < 7; ++i)
			{
				CheckBox dayBox = new CheckBox(getContext());
				dayBox.setText(weekDays.get(i));
				dayBox.setChecked(selected[i]);
				// Done reads these boxes by child index 0 to 6, so they must be the section's
				// first seven children, in this order.
				weeklySection.addView(dayBox);
			}
			patternGroup.setVisibility(View.GONE);
			daySpinner.setVisibility(View.GONE);
			weekSpinner.setVisibility(View.GONE);
			weekDaySpinner.setVisibility(View.GONE);
			monthSpinner.setVisibility(View.GONE);
		}
		else
		{
			boolean isMonthly = mRecurringType == 2;
			ArrayList<String> days = new ArrayList<>();
			// There are 31 ordinal labels, one for each possible day. Position p stands for day p
			// + 1.
			for (int i = 1; i < 32; ++i)
			{
				days.add(Formatter.getOrdinalNumberForDateOfMonth(getActivity(), i));
			}
			ArrayList<String> months = new ArrayList<>();
			for (int i = 1; i < 13; ++i)
			{
				months.add(Formatter.getMonthString(getActivity(), i));
			}
			// Stored days are 1-based and spinner positions are 0-based. A stored 15 selects
			// position 14, and Done writes 14 + 1 = 15 back. An unset 0 becomes -1, which
			// setOptions clamps to the first entry.
			setOptions(daySpinner, days, isMonthly ? mGuest.getDayOfMonth() - 1 : mGuest.getYearDayOfMonth() - 1);
			setOptions(weekSpinner, Arrays.asList(getResources().getStringArray(R.array.concierge_guest_recurring_week_of_month)),
					isMonthly ? mGuest.getWeekDayOfMonth() - 1 : mGuest.getYearWeekOfMonth() - 1);
			// The week day is stored as its display label. A label missing from the list gives
			// indexOf -1, which falls back to the first day.
			setOptions(weekDaySpinner, weekDays, weekDays.indexOf(isMonthly ? mGuest.getWeekDay() : mGuest.getYearDayOfWeek()));
			setOptions(monthSpinner, months, mGuest.getMonthOfYear() - 1);
			// The month spinner is filled in both modes but shown only for yearly, and only the
			// yearly branch of Done reads it.
			monthSpinner.setVisibility(isMonthly ? View.GONE : View.VISIBLE);
			// A stored pattern of 0 selects the day radio button, and any other value selects the
			// week button. Done maps them back to 0 and 1.
			patternGroup.check((isMonthly ? mGuest.getOccurrence() : mGuest.getYearPattern()) == 0
					? R.id.rb_fragment_concierge_occurrence_picker_day : R.id.rb_fragment_concierge_occurrence_picker_week);
		}

		view.findViewById(R.id.btn_fragment_concierge_occurrence_picker_done).setOnClickListener(v -> {
			// This is computed in every mode, but only the monthly and yearly branches use it.
			int pattern = patternGroup.getCheckedRadioButtonId() == R.id.rb_fragment_concierge_occurrence_picker_week ? 1 : 0;
			if (mRecurringType == 1)
			{
				mGuest.setMondaySelected(((CheckBox) weeklySection.getChildAt(0)).isChecked());
				mGuest.setTuesdaySelected(((CheckBox) weeklySection.getChildAt(1)).isChecked());
				mGuest.setWednesdaySelected(((CheckBox) weeklySection.getChildAt(2)).isChecked());
				mGuest.setThursdaySelected(((CheckBox) weeklySection.getChildAt(3)).isChecked());
				mGuest.setFridaySelected(((CheckBox) weeklySection.getChildAt(4)).isChecked());
				mGuest.setSaturdaySelected(((CheckBox) weeklySection.getChildAt(5)).isChecked());
				mGuest.setSundaySelected(((CheckBox) weeklySection.getChildAt(6)).isChecked());
			}
			else if (mRecurringType == 2)
			{
				mGuest.setOccurrence(pattern);
				mGuest.setDayOfMonth(daySpinner.getSelectedItemPosition() + 1);
				mGuest.setWeekDayOfMonth(weekSpinner.getSelectedItemPosition() + 1);
				mGuest.setWeekDay((String) weekDaySpinner.getSelectedItem());
			}
			else
			{
				mGuest.setYearPattern(pattern);
				mGuest.setYearDayOfMonth(daySpinner.getSelectedItemPosition() + 1);
				mGuest.setYearWeekOfMonth(weekSpinner.getSelectedItemPosition() + 1);
				mGuest.setYearDayOfWeek((String) weekDaySpinner.getSelectedItem());
				mGuest.setMonthOfYear(monthSpinner.getSelectedItemPosition() + 1);
			}
			((ConciergeAuthorizedGuestEditFragment) getTargetFragment()).updateEditedGuest(mGuest);
			dismiss();
		});
		return view;
	}

	/**
	 * Fills the spinner with the options and selects the given position, using 0 for any negative
	 * value.
	 */
	private void setOptions(Spinner spinner, List<String> options, int selected)
	{
		spinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, options));
		spinner.setSelection(Math.max(selected, 0));
	}
}
