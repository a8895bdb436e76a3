/*
 * Shows the settings menu for one smart lock and keeps that lock's access, activity and
 * notification logs for the screens it opens. The lock comes from the fragment arguments, or is a
 * new default lock when the arguments have none. When the activity is created, a background task
 * loads the logs and refills four lists that the getters and child screens read. Each menu row
 * adds a child fragment above this one in the same container, with this fragment set as its
 * target. The reset row asks for confirmation, then runs a second task that stores the new code on
 * the lock.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockActivity;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockGuest;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockNotification;
import com.evremex.systems.rentcafe.resident.firstkey.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeLockCodeResetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeLockLogGetWs;

import java.util.ArrayList;

/**
 * Implements three callback interfaces, so child fragments that name it as their target can read
 * its log lists and report guest changes back to it.
 */
public class SmartHomeLockSettingsFragment extends DialogFragment implements Common.OnBackClickListener, Common.SmartHomeLockSettingsCallback, Common.SmartHomeLockGuestCallback
{
	//region Fields
	public static final String FRAGMENT_NAME = "fragment_smart_home_lock_settings";

	/**
	 * The only argument key: newInstance writes the lock under it and onCreate reads it back.
	 */
	private static final String BUNDLE_KEY_SMART_LOCK = "bundle_key_smart_lock";

	/**
	 * Set in onCreate and never null afterwards, because a default SmartHomeLock is created when
	 * the arguments carry none.
	 */
	private SmartHomeLock mLock;

	/**
	 * These four lists are created once and never reassigned, only cleared and refilled, so
	 * references handed out earlier keep showing the current contents.
	 */
	private ArrayList<SmartHomeLockGuest> mActiveAccessLog = new ArrayList<SmartHomeLockGuest>();
	private ArrayList<SmartHomeLockGuest> mInactiveAccessLog = new ArrayList<SmartHomeLockGuest>();
	private ArrayList<SmartHomeLockActivity> mActivities = new ArrayList<SmartHomeLockActivity>();
	private ArrayList<SmartHomeLockNotification> mNotifications = new ArrayList<SmartHomeLockNotification>();

	/**
	 * A new run can cancel the previous task through these fields, and onStop also cancels the log
	 * task.
	 */
	private ResetCodeTask mResetCodeTask;
	private GetLockLogTask mGetLogTask;
	//endregion

	//region Constructor
	public static SmartHomeLockSettingsFragment newInstance(SmartHomeLock lock)
	{
		// The lock goes into the argument Bundle, so it can be read back in onCreate when the
		// fragment is recreated.
		SmartHomeLockSettingsFragment smartHomeLockSettingsFragment = new SmartHomeLockSettingsFragment();
		Bundle args = new Bundle();
		args.putSerializable(BUNDLE_KEY_SMART_LOCK, lock);
		smartHomeLockSettingsFragment.setArguments(args);

		return smartHomeLockSettingsFragment;
	}
	//endregion

	//region Callback Overrides
	@Override
	public void onSmartLockUpdated(SmartHomeLock smartLock) { }

	/**
	 * Children are added to the same container, so findFragmentById returns this fragment only
	 * when nothing is stacked above it.
	 */
	@Override
	public boolean onBackClicked()
	{
		boolean showCallback = getFragmentManager().findFragmentById(R.id.container_activity_blank_content) instanceof SmartHomeLockSettingsFragment;

		// The target is told to show its lock drawer only when this screen is on top and the
		// target implements SmartHomeLockCallback.
		if (getTargetFragment() != null && getTargetFragment() instanceof Common.SmartHomeLockCallback && showCallback)
		{
			((Common.SmartHomeLockCallback)getTargetFragment()).showSmartLockDrawerView(mLock);
		}

		// The back stack is popped and true is returned in every case, whether or not the target
		// was notified.
		getFragmentManager().popBackStack();

		return true;
	}

	/**
	 * Returns the live list, not a copy, so the caller sees later refreshes, and changes the
	 * caller makes reach this fragment.
	 */
	@Override
	public ArrayList<SmartHomeLockGuest> getActiveAccessLog()
	{
		return mActiveAccessLog;
	}

	@Override
	public ArrayList<SmartHomeLockGuest> getInactiveAccessLog()
	{
		return mInactiveAccessLog;
	}

	@Override
	public ArrayList<SmartHomeLockActivity> getActivityLog()
	{
		return mActivities;
	}

	@Override
	public void refreshAccessLog() { }

	/**
	 * A null argument is ignored and the old contents stay. Any other list, even an empty one,
	 * replaces the contents in place.
	 */
	@Override
	public void onActiveAccessLogUpdated(ArrayList<SmartHomeLockGuest> activeAccessLog)
	{
		if (activeAccessLog != null)
		{
			mActiveAccessLog.clear();
			mActiveAccessLog.addAll(activeAccessLog);
		}
	}

	@Override
	public void onInactiveAccessLogUpdated(ArrayList<SmartHomeLockGuest> inactiveAccessLog)
	{
		if (inactiveAccessLog != null)
		{
			mInactiveAccessLog.clear();
			mInactiveAccessLog.addAll(inactiveAccessLog);
		}
	}

	@Override
	public void onActivityLogUpdated(ArrayList<SmartHomeLockActivity> activityLog)
	{
		if (activityLog != null)
		{
			mActivities.clear();
			mActivities.addAll(activityLog);
		}
	}

	@Override
	public void onNotificationLogUpdated(ArrayList<SmartHomeLockNotification> notificationLog)
	{
		if (notificationLog != null)
		{
			mNotifications.clear();
			mNotifications.addAll(notificationLog);
		}
	}

	/**
	 * Each guest callback pops the back stack once, which closes the topmost screen in the
	 * container.
	 */
	@Override
	public void onGuestCreated()
	{
		getFragmentManager().popBackStack();
	}

	@Override
	public void onGuestUpdated()
	{
		getFragmentManager().popBackStack();
	}

	@Override
	public void onGuestRevoked()
	{
		getFragmentManager().popBackStack();
	}
	//endregion

	//region Fragment Life Cycle
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The arguments may be missing or may lack the lock key. Both cases fall through to the
		// default lock below.
		if (getArguments() != null && getArguments().getSerializable(BUNDLE_KEY_SMART_LOCK) != null)
		{
			mLock = (SmartHomeLock)getArguments().getSerializable(BUNDLE_KEY_SMART_LOCK);
		}

		if (mLock == null)
		{
			mLock = new SmartHomeLock();
		}

		// The instance is retained across configuration changes, so the lists and task fields
		// survive recreation of the activity.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// All five rows reuse one list-item layout, and each row's title is set through its
		// lbl_list_item_simple_title label.
		View view = inflater.inflate(R.layout.fragment_smart_home_lock_settings, container, false);

		View accessPermissionView = view.findViewById(R.id.btn_fragment_smart_home_settings_access_permission);
		((TextView)accessPermissionView.findViewById(R.id.lbl_list_item_simple_title)).setText(getString(R.string.iot_lock_access_permissions));
		accessPermissionView.setOnClickListener(v ->
		{
			// The guest list gets the lock and both access lists. Setting this fragment as the
			// target lets it call back into the callback methods here.
			SmartHomeLockGuestsFragment smartHomeLockGuestListFragment = SmartHomeLockGuestsFragment.newInstance(mLock, mActiveAccessLog, mInactiveAccessLog);
			smartHomeLockGuestListFragment.setTargetFragment(this, 0);

			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			// add is used, not replace, so this fragment stays underneath and becomes visible
			// again when the child is popped.
			fragmentTransaction.add(R.id.container_activity_blank_content, smartHomeLockGuestListFragment, "fragment_smart_home_lock_guest");
			fragmentTransaction.addToBackStack(SmartHomeLockGuestsFragment.FRAGMENT_NAME);
			fragmentTransaction.commit();
		});

		View accessNewView = view.findViewById(R.id.btn_fragment_smart_home_settings_access_new);
		((TextView)accessNewView.findViewById(R.id.lbl_list_item_simple_title)).setText(getString(R.string.iot_lock_access_add));
		accessNewView.setOnClickListener(v ->
		{
			SmartHomeLockGuestFragment smartHomeLockGuestFragment = SmartHomeLockGuestFragment.newInstance(mLock, null);
			smartHomeLockGuestFragment.setTargetFragment(this, 0);

			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.container_activity_blank_content, smartHomeLockGuestFragment, "fragment_smart_home_lock_guest");
			fragmentTransaction.addToBackStack("fragment_smart_home_lock_guest");
			fragmentTransaction.commit();
		});

		View activityLogView = view.findViewById(R.id.btn_fragment_smart_home_settings_activity_log);
		((TextView)activityLogView.findViewById(R.id.lbl_list_item_simple_title)).setText(getString(R.string.iot_lock_activity_log));
		activityLogView.setOnClickListener(v ->
		{
			// Both log rows build the same log fragment with both lists; only the LockLogType
			// argument differs.
			SmartHomeLockLogFragment smartHomeLockLogFragment = SmartHomeLockLogFragment.newInstance(mLock, mActivities, mNotifications, SmartHomeLockLogFragment.LockLogType.Activity);
			smartHomeLockLogFragment.setTargetFragment(this, 0);

			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.container_activity_blank_content, smartHomeLockLogFragment, "fragment_smart_home_lock_dialog");
			fragmentTransaction.addToBackStack("fragment_smart_home_lock_dialog");
			fragmentTransaction.commit();
		});

		View notificationLogView = view.findViewById(R.id.btn_fragment_smart_home_settings_notification_log);
		((TextView)notificationLogView.findViewById(R.id.lbl_list_item_simple_title)).setText(getString(R.string.iot_lock_notification_log));
		notificationLogView.setOnClickListener(v ->
		{
			SmartHomeLockLogFragment smartHomeLockLogFragment = SmartHomeLockLogFragment.newInstance(mLock, mActivities, mNotifications, SmartHomeLockLogFragment.LockLogType.Notification);
			smartHomeLockLogFragment.setTargetFragment(this, 0);

			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.container_activity_blank_content, smartHomeLockLogFragment, "fragment_smart_home_lock_dialog");
			fragmentTransaction.addToBackStack("fragment_smart_home_lock_dialog");
			fragmentTransaction.commit();
		});

		View resetCodeView = view.findViewById(R.id.btn_fragment_smart_home_settings_reset_code);
		((TextView)resetCodeView.findViewById(R.id.lbl_list_item_simple_title)).setText(getString(R.string.iot_lock_reset_code));
		// The reset happens only after the warning dialog's positive button, and the negative
		// button just dismisses the dialog.
		resetCodeView.setOnClickListener(v -> Common.createWarningDialog(
				getActivity(),
				getString(R.string.iot_lock_reset_title),
				getString(R.string.iot_lock_reset_message),
				getString(R.string.iot_lock_reset),
				getString(android.R.string.cancel),
				(dialog, which) ->
				{
					// A reset still in progress is cancelled before a new one starts, so only the
					// latest task field is kept.
					if (mResetCodeTask != null)
					{
						mResetCodeTask.cancel(true);
					}

					mResetCodeTask = new ResetCodeTask();
					// Runs on the thread pool executor, so it does not wait behind the log task.
					mResetCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				},
				(dialog, which) -> dialog.dismiss()));

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Because the instance is retained, this can run again after the activity is recreated,
		// and any earlier log load is cancelled first.
		if (mGetLogTask != null)
		{
			mGetLogTask.cancel(true);
		}

		mGetLogTask = new GetLockLogTask();
		mGetLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on each resume, before the title and bar colours are set.
		Common.checkUserInactivity(getActivity());
		Common.setCustomTitle(getActivity(), getString(R.string.iot_device_settings));

		ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

		if (actionBar != null)
		{
			actionBar.setBackgroundDrawable(new ColorDrawable(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content)));
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setHomeAsUpIndicator(null);
			actionBar.setTitle("");
		}

		// setStatusBarColor exists only from API 21, hence the version check.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content));
		}
	}

	@Override
	public void onStop()
	{
		// Only the log task is cancelled here, and the reset task keeps running. Exceptions are
		// logged and not rethrown, so super.onStop is always reached.
		try
		{
			if (mGetLogTask != null)
			{
				mGetLogTask.cancel(true);
			}
		}
		catch (Exception ex)
		{
			Common.logException(ex);
		}

		super.onStop();
	}
	//endregion

	//region Utils
	private void onAsyncTaskFailed(String msg)
	{
		// Snackbar.make needs a view, so nothing is shown once the view is gone. The progress
		// dialog opened by ResetCodeTask is closed before the message is shown.
		try
		{
			if (getView() != null)
			{
				if (getActivity() instanceof BlankActivity)
				{
					BlankActivity activity = (BlankActivity)getActivity();
					activity.hideProgressDialog();
				}

				Snackbar snackbar = Snackbar.make(getView(), msg, Snackbar.LENGTH_LONG);
				snackbar.show();
			}
		}
		catch (Exception ex)
		{
			Common.logException(ex);
		}
	}
	//endregion

	//region AsyncTask
	private class ResetCodeTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * One web service object per task run. After the call it holds the result code or the
		 * error code and message that onPostExecute and onCancelled read.
		 */
		private final SmartHomeLockCodeResetWs mWebService = new SmartHomeLockCodeResetWs();

		@Override
		protected void onPreExecute()
		{
			// The progress dialog appears only when the view exists and the host is a
			// BlankActivity, the same condition under which it is later hidden.
			if (getView() != null)
			{
				if (getActivity() instanceof BlankActivity)
				{
					BlankActivity activity = (BlankActivity)getActivity();
					activity.showProgressDialog();
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				mWebService.resetLockCode(getActivity(), mLock);
			}
			catch (RentCafeResidentException ex)
			{
				mWebService.setErrorMessage(ex.getMessage());
				// After cancel(true), AsyncTask runs onCancelled instead of onPostExecute, which
				// shows the message stored just above.
				cancel(true);
			}
			catch (RentCafeCertificateException ex)
			{
				// No message is stored for a certificate failure, only the error code.
				mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
				cancel(true);
			}
			catch (Exception ex)
			{
				// Any other failure is logged and then cancelled, so it is reported through
				// onCancelled like the cases above.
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
				// The dialog is hidden before the attachment check, so it closes even when the
				// result is then dropped.
				if (getActivity() instanceof BlankActivity)
				{
					BlankActivity activity = (BlankActivity)getActivity();
					activity.hideProgressDialog();
				}

				if (getActivity() == null || getActivity().isFinishing() || getView() == null)
				{
					return;
				}

				// A timeout logs the user out. An empty error message means success, and the new
				// code is stored on the lock and marked as showing. Any other message goes to the
				// snackbar.
				if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
				{
					Common.timeoutLogout(getActivity());
				}
				else if (mWebService.getErrorMessage().length() == 0)
				{
					mLock.setLockCode(mWebService.getLockCode());
					mLock.setShowingCode(true);
				}
				else
				{
					onAsyncTaskFailed(mWebService.getErrorMessage());
				}
			}
			catch (Exception ex)
			{
				Common.logException(ex);
				// Any exception while applying the result falls back to the general error message.
				onAsyncTaskFailed(getString(R.string.err_msg_general));
			}
		}

		/**
		 * Also runs when a second reset press cancels this task, not only after a failure in
		 * doInBackground.
		 */
		@Override
		protected void onCancelled()
		{
			try
			{
				if (getActivity() instanceof BlankActivity)
				{
					BlankActivity activity = (BlankActivity)getActivity();
					activity.hideProgressDialog();
				}

				// getString needs an attached context, so the message is skipped once the fragment
				// is detached. The stored message goes first, else the general error.
				if (isAdded())
				{
					onAsyncTaskFailed(mWebService.getErrorMessage().length() > 0 ? mWebService.getErrorMessage() : getString(R.string.err_msg_general));
				}
			}
			catch (Exception ex)
			{
				Common.logException(ex);
			}
		}
	}

	/**
	 * Loads the lock's logs with no progress dialog and no onCancelled override. Its failures only
	 * reach the log, and a resident exception's message is not stored.
	 */
	private class GetLockLogTask extends AsyncTask<Void, Void, Void>
	{
		private final SmartHomeLockLogGetWs mWebService = new SmartHomeLockLogGetWs();

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				mWebService.getLockLog(getActivity(), mLock);
			}
			catch (RentCafeResidentException ex)
			{
				cancel(true);
			}
			catch (RentCafeCertificateException ex)
			{
				mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
				cancel(true);
			}
			catch (Exception ex)
			{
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
				// Results that arrive after the fragment has lost its activity or view are
				// dropped.
				if (getActivity() == null || getActivity().isFinishing() || getView() == null)
				{
					return;
				}

				if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
				{
					Common.timeoutLogout(getActivity());
				}
				else if (mWebService.getErrorMessage().length() == 0)
				{
					// All four lists are cleared and then refilled in place. If the error message
					// is non-empty and there is no timeout, the lists keep their earlier contents.
					mActiveAccessLog.clear();
					mInactiveAccessLog.clear();
					mActivities.clear();
					mNotifications.clear();

					mActiveAccessLog.addAll(mWebService.getActiveAccessLog());
					mInactiveAccessLog.addAll(mWebService.getInactiveAccessLog());
					mActivities.addAll(mWebService.getActivities());
					mNotifications.addAll(mWebService.getNotifications());
				}
			}
			catch (Exception ex)
			{
				// Exceptions here are only logged, and no message is shown to the user.
				Common.logException(ex);
			}
		}
	}
	//endregion
}
