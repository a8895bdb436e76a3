/*
 * Shows one smart lock in a dialog. The lock arrives serialized in the arguments, is read in
 * onCreate, and is drawn by updateLockView on each start and whenever the host or LockDoorTask
 * supplies a newer copy. The toggle runs LockDoorTask after cancelling any earlier one. That task
 * marks the lock as locking, calls the lock web service, and on success redraws and passes the
 * returned lock to the target's updateSmartLock. Refresh only asks the target to reload. Settings
 * opens SmartHomeLockSettingsFragment, wired to the same target, and dismisses this dialog.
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
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeLockDoorWs;

import java.text.DecimalFormat;

/**
 * Dialog for one smart lock: shows its status, battery and (after a reset) its code, locks or
 * unlocks it, refreshes it through the target (a SmartHomeLockCallback) and opens its settings.
 */
public class SmartHomeLockDialogFragment extends DialogFragment {
    /**
     * Argument key under which newInstance stores the lock and onCreate reads it back.
     */
    private static final String BUNDLE_KEY_SMART_LOCK = "bundle_key_smart_lock";

    /**
     * Lock being shown. updateLockView replaces it, and LockDoorTask sets it to Locking in place
     * before each request.
     */
    private SmartHomeLock mLock;
    /**
     * Kept so that a new toggle press can cancel a request that is still running.
     */
    private LockDoorTask mLockDoorTask;

    /**
     * The lock travels in the arguments so that it survives re-creation of the fragment.
     */
    public static SmartHomeLockDialogFragment newInstance(SmartHomeLock lock) {
        SmartHomeLockDialogFragment fragment = new SmartHomeLockDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_SMART_LOCK, lock);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mLock = (SmartHomeLock) getArguments().getSerializable(BUNDLE_KEY_SMART_LOCK);
        }
        // Falls back to an empty lock so that later code can use mLock without null checks.
        if (mLock == null) {
            mLock = new SmartHomeLock();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smart_home_lock_dialog, container, false);

        // Each press cancels any unfinished request. The cancelled task then ends in onCancelled
        // rather than onPostExecute.
        view.findViewById(R.id.btn_smart_home_lock_toggle).setOnClickListener(v -> {
            if (mLockDoorTask != null) {
                mLockDoorTask.cancel(true);
            }
            mLockDoorTask = new LockDoorTask();
            mLockDoorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });
        // New data reaches this dialog only when the target reloads the lock and calls
        // updateLockView.
        view.findViewById(R.id.btn_smart_home_lock_refresh).setOnClickListener(v -> {
            if (getTargetFragment() instanceof Common.SmartHomeLockCallback) {
                ((Common.SmartHomeLockCallback) getTargetFragment()).updateSmartLock(mLock);
            }
        });
        view.findViewById(R.id.btn_smart_home_lock_settings).setOnClickListener(v -> {
            // The settings screen reports to this dialog's target, whose showSmartLockDrawerView
            // brings the dialog back when the settings close.
            SmartHomeLockSettingsFragment fragment = SmartHomeLockSettingsFragment.newInstance(mLock);
            // The settings screen gets this dialog's target because this dialog is dismissed right
            // after and cannot receive results.
            fragment.setTargetFragment(getTargetFragment(), 0);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The settings screen is added into the activity's content container.
            transaction.add(R.id.container_activity_blank_content, fragment, SmartHomeLockSettingsFragment.FRAGMENT_NAME);
            // Recorded on the back stack, so popping it removes the settings screen.
            transaction.addToBackStack(SmartHomeLockSettingsFragment.FRAGMENT_NAME);
            transaction.commit();

            // Dismissed only after the commit is queued.
            dismiss();
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView sets only listeners, so every label is drawn here.
        updateLockView(mLock);
    }

    /**
     * Replaces the lock and redraws; the host keeps calling this after the dialog is gone.
     */
    void updateLockView(SmartHomeLock lock) {
        // Ignores a null lock and calls made with no view, so the host may call this at any time.
        if (lock == null || getView() == null) {
            return;
        }
        mLock = lock;

        TextView lblStatus = getView().findViewById(R.id.lbl_smart_home_lock_status);
        TextView lblBattery = getView().findViewById(R.id.lbl_smart_home_lock_battery);
        TextView lblCode = getView().findViewById(R.id.lbl_smart_home_lock_code);
        Button btnToggle = getView().findViewById(R.id.btn_smart_home_lock_toggle);

        // Loading overrides the status text. Statuses other than the three listed show the unknown
        // text.
        if (mLock.isLoading()) {
            lblStatus.setText(getString(R.string.loading_now));
        } else {
            switch (mLock.getLockStatus()) {
                case Locked:
                    lblStatus.setText(getString(R.string.iot_lock_status_locked));
                    break;
                case Unlocked:
                    lblStatus.setText(getString(R.string.iot_lock_status_unlocked));
                    break;
                case Locking:
                    lblStatus.setText(getString(R.string.iot_lock_status_locking));
                    break;
                default:
                    lblStatus.setText(getString(R.string.iot_lock_status_unknown));
                    break;
            }
        }
        // The "#" pattern drops decimals with half-even rounding, so 92.3 prints "92".
        lblBattery.setText(getString(R.string.iot_device_battery, new DecimalFormat("#").format(mLock.getBatteryStatus())));
        // The code label is visible only when isShowingCode is true, though its text is always
        // set.
        lblCode.setVisibility(mLock.isShowingCode() ? View.VISIBLE : View.GONE);
        lblCode.setText(getString(R.string.iot_lock_code, mLock.getLockCode()));
        // The button offers the opposite action: unlock when Locked, and lock for every other
        // status, including Locking and unknown.
        btnToggle.setText(getString(mLock.getLockStatus() == Common.SmartHomeLockStatus.Locked ? R.string.iot_lock_unlock : R.string.iot_lock_lock));
        // Disabled while the lock is loading so that no toggle starts during a reload.
        btnToggle.setEnabled(!mLock.isLoading());
    }

    /**
     * Closes the progress dialog and shows the message as a long snackbar. Nothing is shown once
     * the view is gone, and an error while reporting is only logged.
     */
    private void onAsyncTaskFailed(String message) {
        try {
            if (getView() != null) {
                if (getActivity() instanceof BlankActivity) {
                    ((BlankActivity) getActivity()).hideProgressDialog();
                }
                Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Common.logException(ex);
        }
    }

    /**
     * Turns the lock to its other state; on success the target reloads the lock, which redraws
     * its card and this dialog.
     */
    private class LockDoorTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the returned lock and any error. Each task has its own, so a retry starts with a
         * clean state.
         */
        private final SmartHomeLockDoorWs mWebService = new SmartHomeLockDoorWs();

        @Override
        protected void onPreExecute() {
            if (getActivity() instanceof BlankActivity) {
                ((BlankActivity) getActivity()).showProgressDialog();
            }
            // Set before the request, so during it the status reads locking and the button offers
            // lock.
            mLock.setLockStatus(Common.SmartHomeLockStatus.Locking);
            updateLockView(mLock);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                mWebService.lockDoor(getActivity(), mLock);
            } catch (RentCafeResidentException rex) {
                mWebService.setErrorMessage(rex.getMessage());
                // A service message is kept, but onCancelled shows the general error text instead.
                cancel(true);
            } catch (RentCafeCertificateException cex) {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                // onCancelled turns this code into the certificate dialog with a retry.
                cancel(true);
            } catch (Exception ex) {
                Common.logException(ex);
                // Any other failure is logged and shown as the general error through onCancelled.
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (getActivity() instanceof BlankActivity) {
                    ((BlankActivity) getActivity()).hideProgressDialog();
                }
                // The progress is hidden before this check, so it closes even when the activity is
                // leaving.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // A timeout code logs the user out. Otherwise an empty error message means
                // success.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
                    Common.timeoutLogout(getActivity());
                } else if (mWebService.getErrorMessage().length() == 0) {
                    // Redraws from the returned lock before telling the target, so the dialog
                    // updates even without a callback target. updateLockView ignores a null lock.
                    updateLockView(mWebService.getLock());
                    if (getTargetFragment() instanceof Common.SmartHomeLockCallback) {
                        ((Common.SmartHomeLockCallback) getTargetFragment()).updateSmartLock(mWebService.getLock());
                    }
                } else {
                    // A non-empty service message is shown as it stands.
                    onAsyncTaskFailed(mWebService.getErrorMessage());
                }
            } catch (Exception ex) {
                Common.logException(ex);
                // Any exception while applying the result is logged and shown as the general
                // error.
                onAsyncTaskFailed(getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled() {
            try {
                if (getActivity() instanceof BlankActivity) {
                    ((BlankActivity) getActivity()).hideProgressDialog();
                }
                // After hiding the progress, stops here when the fragment is detached.
                if (!isAdded()) {
                    return;
                }

                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
                    // The retry stores the new task so that a later toggle press can cancel it.
                    Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
                        mLockDoorTask = new LockDoorTask();
                        mLockDoorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }).show();
                } else {
                    // Every other cancellation, including one from a newer toggle press, shows the
                    // general error.
                    onAsyncTaskFailed(getString(R.string.err_msg_general));
                }
            } catch (Exception ex) {
                Common.logException(ex);
            }
        }
    }
}
