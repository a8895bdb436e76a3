/*
 * The options step of a reservation. mReservation is built in onCreate with the amenity, today and
 * 60 minutes. The date callback, the duration and reason drop-downs, and onStart each change it or
 * reload through loadAvailableTimes. That method cancels any running AvailableTimeGetTask and
 * starts a new one, which sends mReservation to the web service. On success, the task copies cost,
 * deposit and their flags into mReservation and the slots into mTimes. Tapping a slot sets start
 * and end and shows the summary. The title of step one is read when the view is created and
 * restored when the view is destroyed.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Reservation;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ReservationAmenity;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ReservationAvailableTime;
import com.evremex.systems.rentcafe.resident.firstkey.controls.IconActionDropDown;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.ConciergeReservationAvailableTimeGetWs;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The options step of a reservation, opened by step one with the chosen amenity and the overbook
 * reasons. The resident picks a date, a duration and, where reasons are given, an overbook reason;
 * the amenity's available times for them are listed with cost and deposit, and picking one shows
 * the reservation's start and end, cost and deposit.
 */
public class ConciergeReservationOptionsFragment extends Fragment implements DatePickerFragment.DatePickerCaller
{
	private static final String BUNDLE_KEY_AMENITY = "reservation_amenity";
	private static final String BUNDLE_KEY_OVERBOOK_REASONS = "overbook_reasons";
	/** The durations offered, in minutes; the second is picked at first. */
	private static final int[] DURATIONS = {30, 60, 90, 120, 180, 240};

	/**
	 * This one object is shared by every control and sent with each load, so its fields must
	 * reflect the current date, duration and reason.
	 */
	private final Reservation mReservation = new Reservation();
	private final ArrayList<ReservationAvailableTime> mTimes = new ArrayList<>();
	private Button mDateButton;
	private RecyclerView mRecyclerView;
	private TextView mEmptyLabel;
	private TextView mSummaryLabel;
	/** Step one's title, shown again when this step is left. */
	private String mStepOneTitle;
	/**
	 * onCancelled compares itself with this field, so only the newest load reports.
	 */
	private AvailableTimeGetTask mAvailableTimeTask;

	public static Fragment newInstance(ReservationAmenity amenity, ArrayList<String> overbookReasons)
	{
		Fragment fragment = new ConciergeReservationOptionsFragment();
		Bundle args = new Bundle();
		args.putSerializable(BUNDLE_KEY_AMENITY, amenity);
		args.putStringArrayList(BUNDLE_KEY_OVERBOOK_REASONS, overbookReasons);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ReservationAmenity amenity = (ReservationAmenity) requireArguments().getSerializable(BUNDLE_KEY_AMENITY);
		mReservation.setAmenity(amenity);
		mReservation.setAmenityId(amenity.getResourceId());
		mReservation.setReservationStartDate(Calendar.getInstance());
		// Index 1 must match selectOption(1) below, or the label shown and the duration sent would
		// differ.
		mReservation.setDuration(DURATIONS[1]);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_concierge_reservation_options, container, false);
		ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
		// Reads the title of step one from the custom TextView when the action bar uses one, and
		// otherwise from the plain title. The host must provide a support action bar.
		mStepOneTitle = String.valueOf((actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0 && actionBar.getCustomView() instanceof TextView
				? ((TextView) actionBar.getCustomView()).getText() : actionBar.getTitle());
		((TextView) view.findViewById(R.id.lbl_fragment_concierge_reservation_options_amenity)).setText(mReservation.getAmenity().getAmenityName());

		mDateButton = view.findViewById(R.id.btn_fragment_concierge_reservation_options_date);
		mDateButton.setText(Formatter.fromCalendarToString(mReservation.getReservationStartDate(), Formatter.getLocalizedDatePattern(getActivity())));
		mDateButton.setOnClickListener(v -> {
			// The picker is required and not time-specific, so it has no Clear button and returns
			// midnight of the chosen day.
			DatePickerFragment picker = DatePickerFragment.newInstance(DatePickerFragment.DatePickerCallerContext.RESERVATION_DATE,
					mReservation.getReservationStartDate(), null, getString(R.string.concierge_reservation_date), true, false, false);
			// With this target, the picker's OK reaches onDateSelected.
			picker.setTargetFragment(this, 0);
			picker.show(getParentFragmentManager(), "date_picker");
		});

		IconActionDropDown durationDropDown = view.findViewById(R.id.dd_fragment_concierge_reservation_options_duration);
		durationDropDown.setTitle(getString(R.string.concierge_reservation_duration));
		ArrayList<String> durations = new ArrayList<>();
		// Labels follow the order of DURATIONS, so a picked position maps straight to minutes. For
		// example, position 3 gives 120.
		for (int minutes : DURATIONS) {
			durations.add(getString(R.string.concierge_reservation_minutes, minutes));
		}
		durationDropDown.setOptions(durations);
		durationDropDown.selectOption(1);
		durationDropDown.setText(durationDropDown.getSelectedOption());
		durationDropDown.setOnOptionSelectedListener((dropDown, value, position) -> {
			mReservation.setDuration(DURATIONS[position]);
			loadAvailableTimes();
		});

		ArrayList<String> overbookReasons = requireArguments().getStringArrayList(BUNDLE_KEY_OVERBOOK_REASONS);
		// The reason drop-down is made visible only when reasons were passed. Otherwise the
		// reservation's overbook reason is never set here.
		if (overbookReasons != null && !overbookReasons.isEmpty()) {
			IconActionDropDown reasonDropDown = view.findViewById(R.id.dd_fragment_concierge_reservation_options_overbook_reason);
			reasonDropDown.setVisibility(View.VISIBLE);
			reasonDropDown.setTitle(getString(R.string.concierge_reservation_overbook_reason));
			reasonDropDown.setOptions(overbookReasons);
			reasonDropDown.setOnOptionSelectedListener((dropDown, value, position) -> {
				mReservation.setOverbookReason(value);
				loadAvailableTimes();
			});
		}

		mRecyclerView = view.findViewById(R.id.recycler_fragment_concierge_reservation_options_times);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mRecyclerView.setAdapter(new ViewAdapter());
		mEmptyLabel = view.findViewById(R.id.lbl_fragment_concierge_reservation_options_empty);
		mSummaryLabel = view.findViewById(R.id.lbl_fragment_concierge_reservation_options_summary);
		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Loading here covers the first load and a return after onStop cancelled a load.
		loadAvailableTimes();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Common.setCustomTitle(getActivity(), getString(R.string.concierge_reservation_options));
	}

	@Override
	public void onStop()
	{
		if (mAvailableTimeTask != null) mAvailableTimeTask.cancel(true);
		// Clearing the field makes the cancelled task's onCancelled see that it is not the newest,
		// so a stop shows no error.
		mAvailableTimeTask = null;
		super.onStop();
	}

	@Override
	public void onDestroyView()
	{
		// Puts step one's title back, because onResume replaced it.
		Common.setCustomTitle(getActivity(), mStepOneTitle);
		super.onDestroyView();
	}

	@Override
	public void onDateSelected(DatePickerFragment.DatePickerCallerContext context, Calendar date, boolean timeSpecific)
	{
		mReservation.setReservationStartDate(date);
		mDateButton.setText(Formatter.fromCalendarToString(date, Formatter.getLocalizedDatePattern(getActivity())));
		loadAvailableTimes();
	}

	/** The date is required, so the picker offers no clear. */
	@Override
	public void onDateCleared(DatePickerFragment.DatePickerCallerContext context)
	{
	}

	private void loadAvailableTimes()
	{
		// The replaced task's onCancelled runs later on the main thread. By then this field names
		// the new task, so the replaced task stays quiet.
		if (mAvailableTimeTask != null) mAvailableTimeTask.cancel(true);
		mAvailableTimeTask = new AvailableTimeGetTask();
		mAvailableTimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** The time becomes the reservation's start, and its end is the duration later. */
	private void onTimeSelected(ReservationAvailableTime time)
	{
		// A slot whose time could not be read is listed blank and can't be picked.
		if (time.getTime() == null) return;
		// The clone keeps the slot's own time from moving. A 14:30 slot with 90 minutes ends at
		// 16:00.
		Calendar end = (Calendar) time.getTime().clone();
		end.add(Calendar.MINUTE, mReservation.getDuration());
		mReservation.setStartDate(time.getTime());
		mReservation.setEndDate(end);

		// Day-month-year locales get a 24-hour clock. Others get month first and a 12-hour clock
		// with AM or PM.
		String dateFormat = Formatter.useDMYForDateFormat(getActivity()) ? "d MMM yyyy H:mm" : "MMM d, yyyy h:mm a";
		mSummaryLabel.setText(getString(R.string.concierge_reservation_summary, Formatter.fromCalendarToString(mReservation.getStartDate(), dateFormat),
				Formatter.fromCalendarToString(mReservation.getEndDate(), dateFormat), getCostAndDeposit()));
		mSummaryLabel.setVisibility(View.VISIBLE);
	}

	/**
	 * Formats the cost and deposit from the last load in the resident's currency. The same text
	 * applies to every slot.
	 */
	private String getCostAndDeposit()
	{
		java.text.NumberFormat currency = Formatter.getCurrencyFormatter(Common.getResidentProfile(getActivity()).getCurrencyCode());
		return getString(R.string.concierge_reservation_cost_deposit, currency.format(mReservation.getCost()), currency.format(mReservation.getDeposit()));
	}

	// ---------------------------------------------------------------------------------------------
	// Available times
	// ---------------------------------------------------------------------------------------------

	private class ViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
		{
			return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false)) {};
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
		{
			ReservationAvailableTime time = mTimes.get(position);
			// Each row shows only the slot's time. The second line is the same cost and deposit
			// for all rows.
			String timeFormat = Formatter.useDMYForDateFormat(getActivity()) ? "H:mm" : "h:mm a";
			((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(Formatter.fromCalendarToString(time.getTime(), timeFormat));
			((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(getCostAndDeposit());
			holder.itemView.setOnClickListener(v -> onTimeSelected(time));
		}

		@Override
		public int getItemCount()
		{
			return mTimes.size();
		}
	}

	private class AvailableTimeGetTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Each task gets its own web service, so errors from an earlier load do not carry over.
		 */
		private final ConciergeReservationAvailableTimeGetWs mWebService = new ConciergeReservationAvailableTimeGetWs();

		@Override
		protected void onPreExecute()
		{
			// A picked time belongs to the date and duration it was listed for.
			mSummaryLabel.setVisibility(View.GONE);
			if (getActivity() instanceof BlankActivity) ((BlankActivity) getActivity()).showProgressDialog();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// The current mReservation goes with the request, so the slots match the date,
				// duration and reason chosen when the load began.
				mWebService.setReservation(mReservation);
				mWebService.getReservationAvailableTimeList(getActivity(), false);
			}
			catch (RentCafeResidentException e)
			{
				mWebService.setErrorMessage(e.getMessage());
				cancel(true);
			}
			catch (RentCafeCertificateException e)
			{
				mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
				cancel(true);
			}
			catch (Exception e)
			{
				Common.logException(e);
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (getView() == null) return;
			if (getActivity() instanceof BlankActivity) ((BlankActivity) getActivity()).hideProgressDialog();

			if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
			{
				Common.timeoutLogout(getActivity());
			}
			else if (mWebService.getErrorMessage().length() > 0)
			{
				Snackbar.make(getView(), mWebService.getErrorMessage(), Snackbar.LENGTH_LONG).show();
			}
			else
			{
				// Cost and deposit come with the list and are stored on the reservation, where the
				// rows and the summary read them.
				mReservation.setCost(mWebService.getCost());
				mReservation.setDeposit(mWebService.getDeposit());
				mReservation.setIsCostRequired(mWebService.isCostRequired());
				mReservation.setIsDepositRequired(mWebService.isDepositRequired());
				mReservation.setIsDepositHeld(mWebService.isDepositHeld());
				mTimes.clear();
				mTimes.addAll(mWebService.getAvailableTime());
				mRecyclerView.getAdapter().notifyDataSetChanged();
				mEmptyLabel.setVisibility(mTimes.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}

		/** Only the newest load reports; one replaced by a newer load or stopped with the screen says nothing. */
		@Override
		protected void onCancelled()
		{
			if (!isAdded() || this != mAvailableTimeTask) return;
			if (getActivity() instanceof BlankActivity) ((BlankActivity) getActivity()).hideProgressDialog();

			if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR)
			{
				// The retry goes through loadAvailableTimes, which starts a new task that becomes
				// the newest.
				Common.getInvalidCertificateAlertDialog(getActivity(), () -> loadAvailableTimes()).show();
			}
			else if (getView() != null)
			{
				Snackbar.make(getView(), getString(R.string.err_msg_general), Snackbar.LENGTH_LONG).show();
			}
		}
	}
}
