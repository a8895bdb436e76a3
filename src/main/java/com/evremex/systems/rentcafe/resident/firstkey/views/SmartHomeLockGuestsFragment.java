/*
 * Shows a smart lock's guest access list in two tabs, active and inactive, and lets the user open
 * a guest or add a new one. Lists passed in through newInstance are shown at once; when both are
 * empty, a LogGetTask fetches the lock log on a pool thread and its result replaces both lists.
 * onTabSelectionChanged copies the selected tab's list into mGuests, which backs the
 * GuestListAdapter, and switches between the list, the empty label and the error label. Changes
 * made in the guest detail fragment come back through the guest callbacks, which pop that fragment
 * and reload the log. Fresh logs are also passed on to the target fragment when it implements the
 * lock settings callback.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockGuest;
import com.evremex.systems.rentcafe.resident.firstkey.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeLockLogGetWs;

import java.util.ArrayList;

public class SmartHomeLockGuestsFragment extends Fragment implements Common.SmartHomeLockGuestCallback
{
	// Fragment name
	public static final String FRAGMENT_NAME = "fragment_smart_home_lock_guests";
	
	// Keys and bundle used to persist fragment
	private static final String BUNDLE_KEY_SMART_LOCK = "bundle_key_smart_lock";
	/**
	 * Keys are written only when a list has at least one entry, so an empty list reaches onCreate
	 * the same way as a missing one.
	 */
	private static final String BUNDLE_KEY_ACTIVE_LOG = "bundle_key_active_log";
	private static final String BUNDLE_KEY_INACTIVE_LOG = "bundle_key_inactive_log";
	
	// Layout and adapter items
	private TextView mEmptyTextView;
	private SwipeRefreshLayout mRefreshLayout;
	private RecyclerView mRecyclerView;
	private GuestListAdapter mGuestAdapter;
	private TabLayout mTabLayout;
	private SpinKitView mProgressBar;
	private TextView mErrorTextView;
	
	// Async tasks
	private LogGetTask mGetLogTask;
	
	// Internal objects
	private SmartHomeLock mLock;	
	/**
	 * Both logs are non-null from onCreate on; onPostExecute clears and refills these same
	 * instances rather than replacing them.
	 */
	private ArrayList<SmartHomeLockGuest> mActiveLog;
	private ArrayList<SmartHomeLockGuest> mInactiveLog;
	/**
	 * Index 0 is the active tab and 1 the inactive tab. onCreateView and onResume read it to
	 * reselect the tab, and onPostExecute reads it to choose the empty label. It lives on the
	 * fragment instance, so it outlasts a view rebuilt when the fragment returns from the back
	 * stack.
	 */
	private int mLastSelectedTabIndex = 0;

	/**
	 * Backs the adapter and is cleared and refilled from one of the two logs on each tab change,
	 * so it never holds both at once.
	 */
	private final ArrayList<SmartHomeLockGuest> mGuests = new ArrayList<>();


	public SmartHomeLockGuestsFragment() { }

	
	/**
	 * Puts the lock and any non-empty prefetched logs into the arguments. Example: an empty
	 * activeLog and an inactiveLog of 2 guests store only the inactive key.
	 */
	public static SmartHomeLockGuestsFragment newInstance(
			SmartHomeLock lock,
			ArrayList<SmartHomeLockGuest> activeLog, ArrayList<SmartHomeLockGuest> inactiveLog)
	{
		SmartHomeLockGuestsFragment fragment = new SmartHomeLockGuestsFragment();

		Bundle args = new Bundle();
		args.putSerializable(BUNDLE_KEY_SMART_LOCK, lock);

		if (activeLog != null && activeLog.size() > 0)
			args.putSerializable(BUNDLE_KEY_ACTIVE_LOG, activeLog);

		if (inactiveLog != null && inactiveLog.size() > 0)
			args.putSerializable(BUNDLE_KEY_INACTIVE_LOG, inactiveLog);

		fragment.setArguments(args);

		return fragment;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null)
		{
			if (getArguments().getSerializable(BUNDLE_KEY_SMART_LOCK) != null)
				mLock = (SmartHomeLock) getArguments().getSerializable(BUNDLE_KEY_SMART_LOCK);

			if (getArguments().getSerializable(BUNDLE_KEY_ACTIVE_LOG) != null)
				mActiveLog = (ArrayList<SmartHomeLockGuest>) getArguments().getSerializable(BUNDLE_KEY_ACTIVE_LOG);

			if (getArguments().getSerializable(BUNDLE_KEY_INACTIVE_LOG) != null)
				mInactiveLog = (ArrayList<SmartHomeLockGuest>) getArguments().getSerializable(BUNDLE_KEY_INACTIVE_LOG);
		}

		// These defaults give every later method a non-null lock and non-null logs, so none of
		// them checks for null.
		if (mLock == null)
			mLock = new SmartHomeLock();

		if (mActiveLog == null)
			mActiveLog = new ArrayList<>();

		if (mInactiveLog == null)
			mInactiveLog = new ArrayList<>();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mainContainer = inflater.inflate(R.layout.fragment_smart_home_lock_guests, container, false);
		
		// Initialize layout items
		mRefreshLayout = mainContainer.findViewById(R.id.refresh_fragment_smart_home_lock_guests);
		mProgressBar = mainContainer.findViewById(R.id.progressbar_fragment_smart_home_lock_guests);
		mRecyclerView = mainContainer.findViewById(R.id.list_fragment_smart_home_lock_guests);
		mEmptyTextView = mainContainer.findViewById(R.id.lbl_fragment_smart_home_lock_guests_empty);
		mErrorTextView = mainContainer.findViewById(R.id.lbl_fragment_smart_home_lock_guests_error);
		mTabLayout = mainContainer.findViewById(R.id.section_fragment_smart_home_lock_guests_tab);

		// Setup swipe refresh layout
		mRefreshLayout.setOnRefreshListener(this::updateLog);
		
		// Unselected tabs use the base text color at alpha 125 of 255, about half opacity, and the
		// selected tab uses the full color.
		mTabLayout.setTabTextColors(
				ColorUtils.setAlphaComponent(
						ContextCompat.getColor(getActivity(), R.color.c_text_color_base), 125),
				ContextCompat.getColor(getActivity(), R.color.c_text_color_base));
		mTabLayout.setSelectedTabIndicatorColor(ColorManager.getInstance().getColor(getActivity(), R.color.tertiary));

		// Add the active and inactive tabs
		mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.iot_lock_guest_active)));
		mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.iot_lock_guest_inactive)));
		
		// The listener is added after both tabs, so the automatic selection of the first added tab
		// raises no callback.
		mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				onTabSelectionChanged();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{

			}
		});

		// Selecting index 0 again only reselects it, while index 1 fires onTabSelected. That call
		// returns at once because getView is still null until onCreateView returns, so the list is
		// filled later, in onActivityCreated.
		if (mLastSelectedTabIndex >= 0 && mLastSelectedTabIndex < 2)
			mTabLayout.getTabAt(mLastSelectedTabIndex).select();
		
		// Configure the recycler view
		mGuestAdapter = new GuestListAdapter();
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setSmoothScrollbarEnabled(true);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mRecyclerView.setVerticalScrollBarEnabled(true);
		mRecyclerView.setAdapter(mGuestAdapter);
		
		View button = mainContainer.findViewById(R.id.btn_fragment_smart_home_lock_guests_add);
		// Opens the guest detail fragment with no guest and with this fragment as its target. It
		// is added to the back stack, so the guest callbacks can pop it.
		button.setOnClickListener(v ->
		{
			SmartHomeLockGuestFragment fragment = SmartHomeLockGuestFragment.newInstance(mLock, null);
			fragment.setTargetFragment(this, 0);

			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(R.id.container_activity_blank_content, fragment, "fragment_smart_home_lock_guest");
			transaction.addToBackStack("fragment_smart_home_lock_guest");
			transaction.commit();
		});
		// Tints the button background with the secondary color; this is skipped when the view has
		// no background drawable.
		if (button.getBackground() != null)
			button.getBackground().setColorFilter(ColorManager.getInstance().getColor(getContext(), R.color.secondary), PorterDuff.Mode.SRC_IN);
		
		return mainContainer;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		Common.hideSoftKeyboard(getActivity());
		Common.logAnalyticContentView(getActivity(), this.getClass().getSimpleName(), Common.AnalyticsContentType.SmartHome.name());


		// Fetches only when neither log has data; otherwise the passed-in lists are shown without
		// a request. Example: 3 active and 0 inactive guests show the active tab with no network
		// call.
		if (mActiveLog.size() == 0 && mInactiveLog.size() == 0)
			updateLog();
		else
			onTabSelectionChanged();
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Make sure the user does not become inactive
		Common.checkUserInactivity(getActivity());

		// Update title bar and status bar colors on Lollipop
		Common.setCustomTitle(getActivity(), getString(R.string.iot_lock_access_permissions));

		// Setting the status bar color needs API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content));
		}
		
		// Restores the tab chosen before the fragment went to the background. getView is null once
		// the view is destroyed, and nothing is selected then.
		if (mLastSelectedTabIndex >= 0 && mLastSelectedTabIndex < 2)
		{
			if (getView() == null)
				return;

			TabLayout tabLayout = getView().findViewById(R.id.section_fragment_smart_home_lock_guests_tab);
			if (tabLayout != null)
				tabLayout.getTabAt(mLastSelectedTabIndex).select();
		}
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Inflate the menu to add items to the action bar if it is present
		inflater.inflate(R.menu.info, menu);
	}


	/**
	 * Only one load is tracked at a time. The old task is cancelled before the field is
	 * overwritten; its onCancelled runs later on the main thread, finds it is no longer
	 * mGetLogTask and shows nothing.
	 */
	private void updateLog()
	{
		if (mGetLogTask != null)
		{
			mGetLogTask.cancel(true);
		}

		mGetLogTask = new LogGetTask();
		mGetLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	/**
	 * popBackStack removes the detail fragment that the add button or a row tap put on the back
	 * stack; the reload then shows the change.
	 */
	@Override
	public void onGuestCreated()
	{
		// Pop the guest fragment off the back stack
		getFragmentManager().popBackStack();
		// Get the updated access log
		updateLog();
	}
	
	
	@Override
	public void onGuestUpdated()
	{
		// Pop the guest fragment off the back stack
		getFragmentManager().popBackStack();
		// Get the updated access log
		updateLog();
	}
	
	
	@Override
	public void onGuestRevoked()
	{
		// Pop the guest fragment off the back stack
		getFragmentManager().popBackStack();
		// Get the updated access log
		updateLog();
	}
	
	
	/**
	 * Returns early while no view exists, which is the case during onCreateView and after the view
	 * is destroyed.
	 */
	private void onTabSelectionChanged()
	{
		if (getView() == null)
			return;

		// Kept so onResume selects this tab again.
		mLastSelectedTabIndex = mTabLayout.getSelectedTabPosition();

		// Clearing before refilling keeps mGuests equal to exactly one tab's list. With an empty
		// log it stays empty, and the empty label replaces the list.
		mGuests.clear();
		
		// Update layout to reflect data change
		if (mTabLayout.getSelectedTabPosition() == 0)
		{
			if (mActiveLog.size() > 0)
			{
				mRecyclerView.setVisibility(View.VISIBLE);
				mErrorTextView.setVisibility(View.GONE);
				mEmptyTextView.setVisibility(View.GONE);

				mGuests.addAll(mActiveLog);
			}
			else
			{
				mRecyclerView.setVisibility(View.GONE);
				mErrorTextView.setVisibility(View.GONE);
				mEmptyTextView.setVisibility(View.VISIBLE);
			}
		}
		else if (mTabLayout.getSelectedTabPosition() == 1)
		{
			if (mInactiveLog.size() > 0)
			{
				mRecyclerView.setVisibility(View.VISIBLE);
				mErrorTextView.setVisibility(View.GONE);
				mEmptyTextView.setVisibility(View.GONE);

				mGuests.addAll(mInactiveLog);
			}
			else
			{
				mRecyclerView.setVisibility(View.GONE);
				mErrorTextView.setVisibility(View.GONE);
				mEmptyTextView.setVisibility(View.VISIBLE);
			}
		}
		
		// The adapter is null only before onCreateView has created it.
		if (mGuestAdapter != null)
			mGuestAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * A custom implementation for the recycler view adapter that is used to populate the lock
	 * guest list
	 */
	private class GuestListAdapter extends RecyclerView.Adapter<GuestListAdapter.GuestViewHolder>
	{
		/**
		 * View holder class to easily access the list item's layout items
		 */
		class GuestViewHolder extends RecyclerView.ViewHolder
		{
			View getItemView() { return mItemView; }
			TextView getHeader() { return mHeader; }
			TextView getTitle() { return mTitle; }
			TextView getDetail() { return mDetail; }
			

			private View mItemView;
			private TextView mHeader;
			private TextView mTitle;
			private TextView mDetail;

			GuestViewHolder(View itemView)
			{
				super(itemView);
				
				mItemView = itemView;
				mHeader = itemView.findViewById(R.id.lbl_list_item_simple_header);
				mTitle = itemView.findViewById(R.id.lbl_list_item_simple_title);
				mDetail = itemView.findViewById(R.id.lbl_list_item_simple_detail);
			}
		}


		@Override
		public int getItemCount()
		{
			return mGuests.size();
		}


		@Override
		public GuestViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_simple, parent, false);
			return new GuestViewHolder(view);
		}


		@Override
		public void onBindViewHolder(GuestViewHolder holder, int position)
		{
			// Rows are grouped by the first letter of the name, ignoring case, and a letter header
			// shows only on the first row of each group.
			final SmartHomeLockGuest currentGuest = mGuests.get(position);
			final SmartHomeLockGuest previousGuest = position > 0 ? mGuests.get(position - 1) : null;
			
			boolean sameGroup;
			// Because && binds tighter than ||, the last test reads as: both names empty, or both
			// non-empty with the same initial ignoring case. Example: "alex" after "Anna" compares
			// 'A' with 'A', so the header is hidden; "Ben" after "Anna" shows header "B"; a guest
			// at row 0 has no previous guest and shows its header.
			if (currentGuest == null && previousGuest == null)
				sameGroup = true;
			else if (currentGuest == null && previousGuest != null)
				sameGroup = false;
			else if (currentGuest != null && previousGuest == null)
				sameGroup = false;
			else if ((currentGuest.getName().length() == 0 && previousGuest.getName().length() == 0) 
					|| (currentGuest.getName().length() != 0 && previousGuest.getName().length() != 0)
					&& (currentGuest.getName().length() > 0 && previousGuest.getName().length() > 0)
					&& Character.toUpperCase(currentGuest.getName().charAt(0)) == Character.toUpperCase(previousGuest.getName().charAt(0)))
				sameGroup = true;
			else
				sameGroup = false;
			
			StringBuilder dateLabel = new StringBuilder();
			// Day-month order uses a 24-hour clock; otherwise the month comes first and the clock
			// is 12-hour with a marker.
			String dateFormat = Formatter.useDMYForDateFormat(getActivity())
					? "d MMM H:mm"
					: "MMM d, h:mma";
			
			if (currentGuest.getStartDate() != null)
				dateLabel.append(String.format("From: %s", Formatter.fromCalendarToString(currentGuest.getStartDate(), dateFormat)));

			// The newline is added only when a start line exists, so a guest with only an end date
			// gets a single "To:" line and no blank line before it.
			if (currentGuest.getEndDate() != null)
			{
				if (dateLabel.length() > 0)
					dateLabel.append("\n");

				dateLabel.append(String.format("To: %s", Formatter.fromCalendarToString(currentGuest.getEndDate(), dateFormat)));
			}

			holder.getHeader().setVisibility(sameGroup ? View.GONE : View.VISIBLE);
			// The header shows the first character as stored, not upper-cased, so a group that
			// begins with "alex" is labelled "a".
			holder.getHeader().setText(currentGuest.getName().length() > 0 ? Character.toString(currentGuest.getName().charAt(0)) : "");
			holder.getTitle().setText(currentGuest.getName());
			holder.getDetail().setText(dateLabel.toString());
			// Same navigation as the add button, but with this row's guest, which the final local
			// lets the listener capture.
			holder.getItemView().setOnClickListener(v ->
			{
				SmartHomeLockGuestFragment fragment = SmartHomeLockGuestFragment.newInstance(mLock, currentGuest);
				fragment.setTargetFragment(SmartHomeLockGuestsFragment.this, 0);

				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.add(R.id.container_activity_blank_content, fragment, "fragment_smart_home_lock_guest");
				transaction.addToBackStack("fragment_smart_home_lock_guest");
				transaction.commit();
			});

			// QA builds give the title and detail content descriptions that include the row
			// position.
			if (Common.IS_QA)
			{
				holder.getTitle().setContentDescription(getString(R.string.acc_id_general_list_cell_title, position));
				holder.getDetail().setContentDescription(getString(R.string.acc_id_general_list_cell_detail, position));
			}
		}
	}

	
	/**
	 * Async task to get the smart lock log data
	 */
	private class LogGetTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Each task creates its own service object, so the error code and message of an earlier
		 * load do not carry into this one.
		 */
		private final SmartHomeLockLogGetWs mWebService = new SmartHomeLockLogGetWs();


		@Override
		protected void onPreExecute()
		{
			try
			{
				if (getView() == null)
					return;

				// During a pull-to-refresh the refresh layout already shows its own spinner, so
				// the list is swapped for the progress bar only on other loads.
				if (!mRefreshLayout.isRefreshing())
				{
					mRecyclerView.setVisibility(View.GONE);
					mEmptyTextView.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}


		@Override
		protected Void doInBackground(Void... params)
		{
			// Every failure ends in cancel(true), so onPostExecute is skipped and onCancelled
			// reports the error. A resident error keeps its message, a certificate error sets the
			// code that brings up the retry dialog, and any other exception leaves no message, so
			// the generic text is used.
			try
			{
				mWebService.getLockLog(getActivity(), mLock);
			}
			catch (RentCafeResidentException ex)
			{
				mWebService.setErrorMessage(ex.getMessage());
				cancel(true);
			}
			catch (RentCafeCertificateException ex)
			{
				mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
				cancel(true);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				Common.logException(ex);
				cancel(true);
			}

			return null;
		}


		@Override
		protected void onPostExecute(Void result)
		{
			try
			{
				if (getView() == null)
					return;

				// Both loading indicators are stopped whatever the outcome below.
				mRefreshLayout.setRefreshing(false);
				mProgressBar.setVisibility(View.GONE);
				mErrorTextView.setVisibility(View.GONE);
				// Only a result replaces the lists. On a timeout or error the rows shown stay.

				if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
				{
					// A timeout is checked first and logs the user out instead of showing an
					// error.
					Common.timeoutLogout(getActivity());
				}
				else if (mWebService.getErrorMessage().length() > 0)
				{
					// A message the service set without throwing is reported here rather than in
					// onCancelled.
					onAsyncTaskFailed(mWebService.getErrorMessage());
				}
				else
				{
					mActiveLog.clear();
					mInactiveLog.clear();
					// Refilling the existing instances keeps the field references unchanged.
					mActiveLog.addAll(mWebService.getActiveAccessLog());
					mInactiveLog.addAll(mWebService.getInactiveAccessLog());


					// Passes the fresh active, inactive, activity and notification logs to the
					// target fragment, so it holds the same data without another request.
					if (getTargetFragment() != null
							&& getTargetFragment() instanceof Common.SmartHomeLockSettingsCallback)
					{
						Common.SmartHomeLockSettingsCallback callback = (Common.SmartHomeLockSettingsCallback) getTargetFragment();
						callback.onActiveAccessLogUpdated(mWebService.getActiveAccessLog());
						callback.onInactiveAccessLogUpdated(mWebService.getInactiveAccessLog());
						callback.onActivityLogUpdated(mWebService.getActivities());
						callback.onNotificationLogUpdated(mWebService.getNotifications());
					}

					// Uses the remembered index; onTabSelectionChanged below then works out the
					// same visibility from the live tab and refills the adapter.
					if ((mLastSelectedTabIndex == 0 && mActiveLog.size() == 0)
							|| (mLastSelectedTabIndex == 1 && mInactiveLog.size() == 0))
					{
						mRecyclerView.setVisibility(View.GONE);
						mErrorTextView.setVisibility(View.GONE);
						mEmptyTextView.setVisibility(View.VISIBLE);
					}
					else
					{
						mRecyclerView.setVisibility(View.VISIBLE);
						mEmptyTextView.setVisibility(View.GONE);
					}
				}
				
				// Runs after each of the three branches, so the adapter is refreshed from whatever
				// the lists now hold.
				onTabSelectionChanged();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				Common.logException(ex);
				onAsyncTaskFailed(getString(R.string.err_msg_general));
			}
		}
		
		
		@Override
		protected void onCancelled()
		{
			try
			{
				// getActivity can be null once the fragment is detached, so nothing is shown then;
				// a task replaced by a newer load says nothing either.
				if (!isAdded() || this != mGetLogTask)
					return;

				// A certificate error offers a retry through the dialog. Every other failure shows
				// the stored message, else the generic error message.
				if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR)
				{
					// The retry starts a new task directly; this task is already cancelled and
					// needs no cancel call.
					Common.getInvalidCertificateAlertDialog(getActivity(), () ->
					{
						mGetLogTask = new LogGetTask();
						mGetLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}).show();
				}
				else
				{
					onAsyncTaskFailed(mWebService.getErrorMessage().length() > 0 ? mWebService.getErrorMessage() : getString(R.string.err_msg_general));
				}
			}
			catch (Exception ex)
			{
				Common.logException(ex);
			}
		}
		
		
		/**
		 * Where a failure is shown depends on the list. With the list hidden, the message goes to
		 * the error label; with rows on screen, a snackbar reports it and the rows stay in place.
		 */
		private void onAsyncTaskFailed(String message)
		{
			try
			{
				// Nothing is shown once the view is gone.
				if (getView() != null)
				{
					mRefreshLayout.setRefreshing(false);
					mProgressBar.setVisibility(View.GONE);

					if (mRecyclerView.getVisibility() == View.GONE)
					{
						mErrorTextView.setVisibility(View.VISIBLE);
						mErrorTextView.setText(message);
					}
					else
					{
						Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
					}
				}
			}
			catch (Exception ex)
			{
				Common.logException(ex);
			}
		}
	}
}
