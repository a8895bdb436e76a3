/*
 * Shows the resident's smart-home devices in a two-column grid and keeps their states current by
 * polling. A SmartHomeInfoGetTask loads the lock, thermostat and generic-device lists when the
 * fragment first attaches with empty lists or on pull-to-refresh. Its success path calls
 * refreshDeviceInfo, which starts one status task per device plus a battery task per sensor. Each
 * task writes its result back into the shared lists on the main thread, rebinds the adapter and
 * forwards the new state to any open detail dialog. It then calls activateBackgroundRefresh, which
 * schedules the next silent poll once the whole batch has ended; onPause cancels the batch and
 * onResume restarts polling.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeDevice;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeThermostat;
import com.evremex.systems.rentcafe.resident.firstkey.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common.SmartHomeDeviceCallback;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common.SmartHomeDeviceStatus;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common.SmartHomeDeviceType;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common.SmartHomeLockCallback;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common.SmartHomeLockStatus;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common.SmartHomeThermostatCallback;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common.ThermostatFanStatus;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common.ThermostatHVACStatus;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common.WebServiceErrorCode;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeDeviceBatteryGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeDeviceStateGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeInfoGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeLockInfoWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeThermostatInfoWs;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The fragment implements the lock, thermostat and generic-device callback interfaces, and every
 * dialog it opens gets this fragment as its target. Those interface methods are the entry points
 * through which a one-off status fetch or another dialog can be requested from here.
 */
@SuppressWarnings({"unused", "BooleanMethodIsAlwaysInverted"})
public class SmartHomeFragment extends Fragment implements SmartHomeLockCallback, SmartHomeThermostatCallback, SmartHomeDeviceCallback {
    public static final String FRAGMENT_NAME = "smart_home";
    // The delay is in milliseconds, so 30000 means a background poll starts 30 seconds after the
    // last task of the previous batch finishes, not every 30 seconds on a fixed clock.
    private static final int STATUS_UPDATE_INTERVAL = 30000;

    private SwipeRefreshLayout mRefreshLayout;

    private SmartDeviceListAdapter mSmartDeviceListAdapter;

    // The running list-load task is kept here so that refreshSmartHomeInfo can cancel an earlier
    // load before starting a new one, and so that onStop can cancel it.
    private SmartHomeInfoGetTask mSmartHomeInfoGetTask;
    // These three lists are the single source of data for the adapter. Their order also fixes the
    // grid order: all locks first, then all thermostats, then all generic devices. They are only
    // replaced wholesale by the list-load task, and single entries are swapped in place by the
    // status tasks, always on the main thread.
    private final ArrayList<SmartHomeLock> mSmartHomeLocks = new ArrayList<>();
    private final ArrayList<SmartHomeThermostat> mThermostats = new ArrayList<>();
    private final ArrayList<SmartHomeDevice> mGenericDevices = new ArrayList<>();

    private Handler mUpdateHandler;
    private Runnable mUpdateRunnable;
    // These four lists hold the tasks of the current polling batch. activateBackgroundRefresh only
    // schedules the next poll when all four are empty, so a task that never leaves its list would
    // stop polling until deactivateBackgroundRefresh clears them.
    private final ArrayList<SmartLockInfoTask> mLockInfoTasks = new ArrayList<>();
    private final ArrayList<ThermostatInfoTask> mThermostatInfoTasks = new ArrayList<>();
    private final ArrayList<DeviceInfoTask> mGenericDeviceInfoTasks = new ArrayList<>();
    private final ArrayList<DeviceBatteryInfoTask> mBatteryInfoTasks = new ArrayList<>();

    // A reference to the currently shown detail dialog of each kind is kept so that a new one can
    // dismiss the old one first, and so that status tasks can push fresh data into whichever
    // dialog is open.
    private SmartHomeLockDialogFragment mLockDialogFragment;
    private SmartHomeThermostatDialogFragment mThermostatDialogFragment;

    private SmartHomeSensorDialogFragment mSensorDialogFragment;
    private SmartHomeDimmerDialogFragment mDimmerDialogFragment;
    private SmartHomeSwitchDialogFragment mSwitchDialogFragment;

    public static SmartHomeFragment newInstance() {
        return new SmartHomeFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smart_home, container, false);

        mRefreshLayout = view.findViewById(R.id.refresh_fragment_smart_home);
        // Pull-to-refresh reloads the whole device list from the server and not just the states.
        // The swipe layout's own spinner then stands in for the progress dialog, because
        // SmartHomeInfoGetTask only shows that dialog when no swipe refresh is in progress.
        mRefreshLayout.setOnRefreshListener(this::refreshSmartHomeInfo);

        mSmartDeviceListAdapter = new SmartDeviceListAdapter();

        RecyclerView devicesListView = view.findViewById(R.id.list_fragment_smart_home_devices);

        // A span count of 2 means the two header items at adapter positions 0 and 1 fill the first
        // row together, and device tiles start on the second row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        devicesListView.setLayoutManager(gridLayoutManager);

        devicesListView.setVerticalScrollBarEnabled(true);
        devicesListView.setAdapter(mSmartDeviceListAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Common.hideSoftKeyboard(getActivity());
        Common.logAnalyticContentView(getActivity(), getClass().getSimpleName(), Common.AnalyticsContentType.SmartHome.name());

        // The list is only loaded when all three lists are empty. If the fragment instance
        // survives while its view is recreated, the data it already has is shown without a new
        // request, and polling resumes through onResume instead.
        if (mSmartHomeLocks.size() == 0 && mThermostats.size() == 0 && mGenericDevices.size() == 0) {
            refreshSmartHomeInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Common.checkUserInactivity(getActivity());

        Common.setCustomTitle(getActivity(), getString(R.string.iot));

        // The cast assumes the host is an AppCompatActivity. Any other host would throw a
        // ClassCastException here, before the action bar is styled.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content)));
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close_light);
            actionBar.setTitle("");
        }

        // Coloring the status bar needs the FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag and the
        // Lollipop API, so older devices keep their default status bar color.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content));
        }

        if (mSmartDeviceListAdapter != null) {
            // Rebinding on every resume refreshes the header, whose greeting depends on the
            // current hour. For example, returning to the screen at 18:05 after leaving it at
            // 17:50 switches the greeting from afternoon to evening.
            mSmartDeviceListAdapter.notifyDataSetChanged();
        }

        // This flag starts false, so the first resume schedules nothing and the initial load
        // drives polling. After any pause the flag is true, and each later resume arms the
        // 30-second poll again, provided no batch tasks are still listed.
        if (mShouldRefreshInBackground) {
            activateBackgroundRefresh();
        }
    }

    @Override
    public void onPause() {
        // The flag is raised before the batch is torn down, so that the next onResume knows
        // polling was running and must be restarted.
        mShouldRefreshInBackground = true;
        deactivateBackgroundRefresh();

        super.onPause();
    }

    @Override
    public void onStop() {
        // Only the list-load task is cancelled here. The per-device tasks and the pending poll
        // were already stopped in onPause, which always runs before onStop.
        try {
            if (mSmartHomeInfoGetTask != null) {
                mSmartHomeInfoGetTask.cancel(true);
            }
        } catch (Exception ex) {
            Common.logException(ex);
        }

        super.onStop();
    }

    private void refreshSmartHomeInfo() {
        // Cancelling an earlier load that is still running makes its onCancelled run, which shows
        // the general error message if the fragment is still added. A load that already finished
        // is not affected by cancel.
        if (mSmartHomeInfoGetTask != null) {
            mSmartHomeInfoGetTask.cancel(true);
        }
        mSmartHomeInfoGetTask = new SmartHomeInfoGetTask();
        mSmartHomeInfoGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void refreshDeviceInfo(boolean isBackgroundRefresh) {
        try {
            // Any tasks left over from a previous batch are cancelled and their lists are emptied
            // first. Otherwise their completions would stay mixed with the new batch's, and the
            // next poll could be scheduled twice.
            deactivateBackgroundRefresh();

            // Example: one lock, one thermostat, a switch and a motion sensor start five tasks.
            // They are one lock task, one thermostat task, two device-state tasks and one battery
            // task for the sensor. The next poll is scheduled only after all five have left their
            // lists.
            for (SmartHomeLock lock : mSmartHomeLocks) {
                SmartLockInfoTask lockInfoTask = new SmartLockInfoTask(lock);
                lockInfoTask.setIsBackgroundRefresh(isBackgroundRefresh);
                lockInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                mLockInfoTasks.add(lockInfoTask);
            }

            for (SmartHomeThermostat thermostat : mThermostats) {
                ThermostatInfoTask thermostatInfoTask = new ThermostatInfoTask(thermostat);
                thermostatInfoTask.setIsBackgroundRefresh(isBackgroundRefresh);
                thermostatInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                mThermostatInfoTasks.add(thermostatInfoTask);
            }

            for (SmartHomeDevice device : mGenericDevices) {
                DeviceInfoTask deviceInfoTask = new DeviceInfoTask(device);
                deviceInfoTask.setIsBackgroundRefresh(isBackgroundRefresh);
                deviceInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                mGenericDeviceInfoTasks.add(deviceInfoTask);

                // Only contact, motion and water sensors get a battery request. Dimmers and
                // switches have no battery readout in the tile, so they get only the state
                // request.
                if (device.getDeviceType() == SmartHomeDeviceType.ContactSensor || device.getDeviceType() == SmartHomeDeviceType.MotionSensor || device.getDeviceType() == SmartHomeDeviceType.WaterSensor) {
                    DeviceBatteryInfoTask batteryInfoTask = new DeviceBatteryInfoTask(device);
                    batteryInfoTask.setIsBackgroundRefresh(isBackgroundRefresh);
                    batteryInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    mBatteryInfoTasks.add(batteryInfoTask);
                }
            }
        } catch (Exception ex) {
            Common.logException(ex);
        }
    }

    // This flag is raised by onPause and read by onResume. It is never cleared, so once the
    // fragment has been paused, every later resume tries to restart polling.
    private boolean mShouldRefreshInBackground = false;
    // Schedules the next device poll, but only after every task of the current batch has finished.
    // Each batch task removes itself from its list in onPostExecute (onCancelled when its request
    // failed) and then calls this method.
    // The poll therefore starts STATUS_UPDATE_INTERVAL after the last reply, not on a fixed clock.
    // Any earlier runnable is removed first, so at most one poll is ever pending.
    private void activateBackgroundRefresh() {
        if (mLockInfoTasks.size() == 0 && mThermostatInfoTasks.size() == 0 && mGenericDeviceInfoTasks.size() == 0 && mBatteryInfoTasks.size() == 0) {
            if (mUpdateHandler != null && mUpdateRunnable != null) {
                mUpdateHandler.removeCallbacks(mUpdateRunnable);
            }

            // The lambda runs a background batch, which passes true so that no tile shows a
            // spinner. A result whose status is unknown then keeps the last known state instead of
            // replacing it.
            mUpdateRunnable = () -> refreshDeviceInfo(true);

            // new Handler() binds to the looper of the calling thread. Every caller here is a
            // lifecycle or AsyncTask main-thread callback, so the poll also runs on the main
            // thread, where it can touch the shared lists and start AsyncTasks.
            mUpdateHandler = new Handler();
            mUpdateHandler.postDelayed(mUpdateRunnable, STATUS_UPDATE_INTERVAL);
        }
    }

    // Stops polling completely by cancelling every listed batch task and removing the pending poll
    // runnable. Both onPause and each new batch call this method.
    private void deactivateBackgroundRefresh() {
        try {
            for (SmartLockInfoTask task : mLockInfoTasks) {
                task.cancel(true);
            }

            for (ThermostatInfoTask task : mThermostatInfoTasks) {
                task.cancel(true);
            }

            for (DeviceInfoTask task : mGenericDeviceInfoTasks) {
                task.cancel(true);
            }

            for (DeviceBatteryInfoTask task : mBatteryInfoTasks) {
                task.cancel(true);
            }

            // The lists are emptied right after cancel is requested. The cancelled tasks'
            // onCancelled callbacks arrive later on the main thread, and by then they find
            // themselves missing from their lists.
            mLockInfoTasks.clear();
            mThermostatInfoTasks.clear();
            mGenericDeviceInfoTasks.clear();
            mBatteryInfoTasks.clear();

            if (mUpdateHandler != null && mUpdateRunnable != null) {
                mUpdateHandler.removeCallbacks(mUpdateRunnable);
            }
        } catch (Exception ex) {
            Common.logException(ex);
        }
    }

    // Reports a failed request without leaving the screen busy: the progress dialog and the swipe
    // spinner are stopped first. Nothing happens once the view has been destroyed, so late task
    // callbacks cannot touch a dead layout.
    private void onAsyncTaskFailed(String message) {
        try {
            if (getView() != null) {
                if (getActivity() instanceof BlankActivity) {
                    ((BlankActivity)getActivity()).hideProgressDialog();
                }

                mRefreshLayout.setRefreshing(false);

                TextView emptyView = getView().findViewById(R.id.lbl_fragment_smart_home_empty);
                // While the empty label is showing, there is no grid on which a snackbar would
                // make sense, so the message replaces the label text. Example: a failed first load
                // leaves the label visible with the error in it. A failed poll over a populated
                // grid shows a snackbar instead.
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setText(message);
                } else {
                    Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            Common.logException(ex);
        }
    }

    //region - Locks
    @Override
    public void updateSmartLock(SmartHomeLock smartLock) {
        // Starts a single foreground fetch for one lock, so its tile shows a spinner. The task is
        // not added to mLockInfoTasks, so its onCancelled ignores failures. Its finally block
        // still calls activateBackgroundRefresh, which can schedule a poll when no batch is
        // running.
        if (smartLock != null) {
            SmartLockInfoTask task = new SmartLockInfoTask(smartLock);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void showSmartLockDrawerView(SmartHomeLock smartLock) {
        Common.setCustomTitle(getActivity(), getString(R.string.iot));

        AppCompatActivity activity = (AppCompatActivity)getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close_light);
            actionBar.setTitle("");
        }

        if (mLockDialogFragment != null) {
            mLockDialogFragment.dismiss();
        }

        mLockDialogFragment = SmartHomeLockDialogFragment.newInstance(smartLock);
        // Setting this fragment as the target gives the dialog a way back to the lock callbacks
        // implemented here.
        mLockDialogFragment.setTargetFragment(this, 0);
        mLockDialogFragment.show(getFragmentManager(), "fragment_smart_home_lock_dialog");
    }

    // Fetches the current state of one lock on a pool thread and merges the returned lock into
    // mSmartHomeLocks by lock id. Batch instances are tracked in mLockInfoTasks, and one-off
    // instances are not.
    private class SmartLockInfoTask extends AsyncTask<Void, Void, Void> {
        private final SmartHomeLockInfoWs mWebService = new SmartHomeLockInfoWs();

        private final SmartHomeLock mLock;

        SmartLockInfoTask(SmartHomeLock lock) {
            mLock = lock;
        }

        /**
         * This flag is set by refreshDeviceInfo before execute. True hides the loading spinner and
         * keeps the old state when the server reports Unknown. A task started without the setter
         * behaves as a foreground fetch.
         */
        private boolean mIsBackgroundRefresh = false;
        public void setIsBackgroundRefresh(boolean isBackgroundRefresh) { mIsBackgroundRefresh = isBackgroundRefresh; }

        @Override
        protected void onPreExecute() {
            // A foreground fetch marks the lock as loading. Rebinding then shows the spinner and
            // "loading" text in its tile, puts "loading" into the header, and blocks taps on the
            // tile until the result arrives.
            mLock.setLoading(!mIsBackgroundRefresh);
            mSmartDeviceListAdapter.notifyDataSetChanged();

            if (mLockDialogFragment != null) {
                mLockDialogFragment.updateLockView(mLock);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each failure type is recorded on the web-service object before the task is
            // cancelled: a service error keeps its message, and a certificate error sets the
            // certificate code. Anything else is only logged, so the error message stays as the
            // service left it.
            try {
                mWebService.getLockInfo(getActivity(), mLock);
            } catch (RentCafeResidentException rex) {
                mWebService.setErrorMessage(rex.getMessage());
                // Calling cancel from inside doInBackground makes AsyncTask deliver onCancelled
                // instead of onPostExecute when this method returns, so failures are handled in
                // onCancelled.
                cancel(true);
            } catch(RentCafeCertificateException cex) {
                mWebService.setErrorCode(WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            } catch (Exception ex) {
                Common.logException(ex);
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // The progress dialog is hidden before any checks, so a finished fetch never
                // leaves it showing, even when the activity is finishing.
                if (getActivity() instanceof BlankActivity) {
                    ((BlankActivity) getActivity()).hideProgressDialog();
                }

                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (getView() != null) {
                        // A timeout error code takes priority over everything else and logs the
                        // resident out. An empty error message with no timeout counts as success.
                        if (mWebService.getErrorCode() == WebServiceErrorCode.TIMEOUT_ERROR) {
                            Common.timeoutLogout(getActivity());
                        } else if (mWebService.getErrorMessage().length() == 0) {
                            if (mWebService.getSmartLock() != null) {
                                // A background poll that reports Unknown is dropped, and the tile
                                // keeps the last known state. Example: during a poll, Locked
                                // followed by Unknown still shows Locked. A foreground fetch
                                // always applies the result, even Unknown.
                                if (mWebService.getSmartLock().getLockStatus() != SmartHomeLockStatus.Unknown || !mIsBackgroundRefresh) {
                                    // The returned lock is matched to its list entry by id and
                                    // replaces it. If the list was reloaded meanwhile and no
                                    // longer holds that id, the result is dropped, but the adapter
                                    // is still rebound.
                                    int index = -1;
                                    for (int i = 0; i < mSmartHomeLocks.size(); i++) {
                                        if (mSmartHomeLocks.get(i).getLockId().equals(mWebService.getSmartLock().getLockId())) {
                                            index = i;
                                            break;
                                        }
                                    }

                                    if (index >= 0) {
                                        mSmartHomeLocks.set(index, mWebService.getSmartLock());
                                    }
                                    mSmartDeviceListAdapter.notifyDataSetChanged();
                                }

                                // The open lock dialog receives the returned lock even when a
                                // background Unknown result was dropped from the list, so the
                                // dialog can show a state the tile does not.
                                if (mLockDialogFragment != null) {
                                    mLockDialogFragment.updateLockView(mWebService.getSmartLock());
                                }
                            }
                        } else {
                            onAsyncTaskFailed(mWebService.getErrorMessage());
                        }
                    }
                }
            } catch (Exception ex) {
                Common.logException(ex);
                onAsyncTaskFailed(getString(R.string.err_msg_general));
            } finally {
                try {
                    mLockInfoTasks.remove(this);
                    activateBackgroundRefresh();
                } catch (Exception ex) { ex.printStackTrace(); }
            }
        }

        // Only a batch request that failed is still in its list here (onPause and a new batch
        // empty the lists as they cancel): it leaves it, shows why, and lets the next poll come.
        @Override
        protected void onCancelled() {
            if (mLockInfoTasks.remove(this)) {
                onAsyncTaskFailed(mWebService.getErrorMessage().length() > 0 ? mWebService.getErrorMessage() : getString(R.string.err_msg_general));
                activateBackgroundRefresh();
            }
        }
    }

    @Override
    public void onSmartLockUpdated(SmartHomeLock smartLock) { }
    //endregion

    //region - Thermostats
    @Override
    public void updateThermostat(SmartHomeThermostat smartThermostat) {
        // Starts a single foreground fetch for one thermostat. As with locks, it is not tracked in
        // the batch list, so onCancelled stays silent on failure, while onPostExecute may still
        // schedule a poll.
        if (smartThermostat != null) {
            ThermostatInfoTask task = new ThermostatInfoTask(smartThermostat);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void showThermostatDrawerView(SmartHomeThermostat smartThermostat) {
        Common.setCustomTitle(getActivity(), getString(R.string.iot));

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close_light);
            actionBar.setTitle("");
        }

        if (mThermostatDialogFragment != null) {
            mThermostatDialogFragment.dismiss();
        }

        mThermostatDialogFragment = SmartHomeThermostatDialogFragment.newInstance(smartThermostat);
        mThermostatDialogFragment.setTargetFragment(this, 0);
        mThermostatDialogFragment.show(getFragmentManager(), "fragment_smart_home_thermostat_dialog");
    }

    // Fetches the state of one thermostat and merges the returned thermostat into mThermostats by
    // thermostat id, following the same error, timeout and batch bookkeeping as the lock task.
    private class ThermostatInfoTask extends AsyncTask<Void, Void, Void> {
        private final SmartHomeThermostatInfoWs mWebService = new SmartHomeThermostatInfoWs();

        private final SmartHomeThermostat mThermostat;

        ThermostatInfoTask(SmartHomeThermostat thermostat) {
            mThermostat = thermostat;
        }

        private boolean mIsBackgroundRefresh = false;
        public void setIsBackgroundRefresh(boolean isBackgroundRefresh) { mIsBackgroundRefresh = isBackgroundRefresh; }

        @Override
        protected void onPreExecute() {
            // A foreground fetch marks the thermostat as loading. The header shows "loading"
            // instead of a temperature until every thermostat has finished.
            mThermostat.setIsLoading(!mIsBackgroundRefresh);
            mSmartDeviceListAdapter.notifyDataSetChanged();

            if (mThermostatDialogFragment != null) {
                mThermostatDialogFragment.updateThermostat(mThermostat);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                mWebService.getThermostatInfo(getActivity(), mThermostat);
            } catch (RentCafeResidentException rex) {
                mWebService.setErrorMessage(rex.getMessage());
                cancel(true);
            } catch(RentCafeCertificateException cex) {
                mWebService.setErrorCode(WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            } catch (Exception ex) {
                Common.logException(ex);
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

                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (getView() != null) {
                        if (mWebService.getErrorCode() == WebServiceErrorCode.TIMEOUT_ERROR) {
                            Common.timeoutLogout(getActivity());
                        } else if (mWebService.getErrorMessage().length() == 0) {
                            if (mWebService.getThermostat() != null) {
                                // For thermostats the placeholder state is Error. A background
                                // poll that returns Error keeps the previous reading, and a
                                // foreground fetch shows it.
                                if (mWebService.getThermostat().getHVACState() != ThermostatHVACStatus.Error || !mIsBackgroundRefresh) {
                                    int index = -1;
                                    for (int i = 0; i < mThermostats.size(); i++) {
                                        if (mThermostats.get(i).getThermostatId().equals(mWebService.getThermostat().getThermostatId())) {
                                            index = i;
                                            break;
                                        }
                                    }

                                    if (index >= 0) {
                                        mThermostats.set(index, mWebService.getThermostat());
                                    }

                                    mSmartDeviceListAdapter.notifyDataSetChanged();

                                    // Unlike the lock task, the dialog is updated only when the
                                    // result is accepted, so a dropped background Error leaves
                                    // both the tile and the dialog unchanged.
                                    if (mThermostatDialogFragment != null) {
                                        mThermostatDialogFragment.updateThermostat(mWebService.getThermostat());
                                    }
                                }
                            }
                        } else {
                            onAsyncTaskFailed(mWebService.getErrorMessage());
                        }
                    }
                }
            } catch (Exception ex) {
                Common.logException(ex);
                onAsyncTaskFailed(getString(R.string.err_msg_general));
            } finally {
                try {
                    mThermostatInfoTasks.remove(this);
                    activateBackgroundRefresh();
                } catch (Exception ex) { ex.printStackTrace(); }
            }
        }

        // Only a batch request that failed is still in its list here (onPause and a new batch
        // empty the lists as they cancel): it leaves it, shows why, and lets the next poll come.
        @Override
        protected void onCancelled() {
            if (mThermostatInfoTasks.remove(this)) {
                onAsyncTaskFailed(mWebService.getErrorMessage().length() > 0 ? mWebService.getErrorMessage() : getString(R.string.err_msg_general));
                activateBackgroundRefresh();
            }
        }
    }
    //endregion

    //region - Generic Devices
    @Override
    public void refreshDevice(SmartHomeDevice device) {
        // Sensors get a second, battery request next to the state request, matching what
        // refreshDeviceInfo does for a batch. Neither task is added to a batch list.
        if (device != null) {
            DeviceInfoTask task = new DeviceInfoTask(device);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            if (device.getDeviceType() == SmartHomeDeviceType.ContactSensor || device.getDeviceType() == SmartHomeDeviceType.MotionSensor || device.getDeviceType() == SmartHomeDeviceType.WaterSensor) {
                DeviceBatteryInfoTask batteryInfoTask = new DeviceBatteryInfoTask(device);
                batteryInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public void showDeviceDrawerView(SmartHomeDevice device) {
        Common.setCustomTitle(getActivity(), getString(R.string.iot));

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close_light);
            actionBar.setTitle("");
        }

        showGenericDeviceDialogFragment(device);
    }

    // Fetches the state of one dimmer, switch or sensor and merges the returned device into
    // mGenericDevices by device id. It shares the error and batch handling of the other status
    // tasks.
    private class DeviceInfoTask extends AsyncTask<Void, Void, Void> {
        private final SmartHomeDeviceStateGetWs mWebService = new SmartHomeDeviceStateGetWs();

        private final SmartHomeDevice mDevice;

        DeviceInfoTask(SmartHomeDevice device) {
            mDevice = device;
        }

        private boolean mIsBackgroundRefresh = false;
        public void setIsBackgroundRefresh(boolean isBackgroundRefresh) { mIsBackgroundRefresh = isBackgroundRefresh; }

        @Override
        protected void onPreExecute() {
            mDevice.setLoading(!mIsBackgroundRefresh);
            mSmartDeviceListAdapter.notifyDataSetChanged();

            // updateDeviceView with one argument forwards the device to whichever typed dialog
            // matches its type, if that dialog is open, so the dialog can show the loading state
            // too.
            updateDeviceView(mDevice);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                mWebService.getDeviceState(getActivity(), mDevice);
            } catch (RentCafeResidentException rex) {
                mWebService.setErrorMessage(rex.getMessage());
                cancel(true);
            } catch(RentCafeCertificateException cex) {
                mWebService.setErrorCode(WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            } catch (Exception ex) {
                Common.logException(ex);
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

                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (getView() != null) {
                        if (mWebService.getErrorCode() == WebServiceErrorCode.TIMEOUT_ERROR) {
                            Common.timeoutLogout(getActivity());
                        } else if (mWebService.getErrorMessage().length() == 0) {
                            if (mWebService.getDevice() != null) {
                                // Unknown plays the role of the placeholder state. Background
                                // polls keep the previous status when it comes back, while
                                // foreground fetches apply it.
                                if (mWebService.getDevice().getDeviceStatus() != SmartHomeDeviceStatus.Unknown || !mIsBackgroundRefresh) {
                                    int index = -1;
                                    for (int i = 0; i < mGenericDevices.size(); i++) {
                                        if (mGenericDevices.get(i).getDeviceId().equals(mWebService.getDevice().getDeviceId())) {
                                            index = i;
                                            break;
                                        }
                                    }

                                    if (index >= 0) {
                                        mGenericDevices.set(index, mWebService.getDevice());
                                    }

                                    mSmartDeviceListAdapter.notifyDataSetChanged();

                                    updateDeviceView(mWebService.getDevice());
                                }
                            }
                        } else {
                            onAsyncTaskFailed(mWebService.getErrorMessage());
                        }
                    }
                }
            } catch (Exception ex) {
                Common.logException(ex);
                onAsyncTaskFailed(getString(R.string.err_msg_general));
            } finally {
                try {
                    mGenericDeviceInfoTasks.remove(this);
                    activateBackgroundRefresh();
                } catch (Exception ex) { ex.printStackTrace(); }
            }
        }

        // Only a batch request that failed is still in its list here (onPause and a new batch
        // empty the lists as they cancel): it leaves it, shows why, and lets the next poll come.
        @Override
        protected void onCancelled() {
            if (mGenericDeviceInfoTasks.remove(this)) {
                onAsyncTaskFailed(mWebService.getErrorMessage().length() > 0 ? mWebService.getErrorMessage() : getString(R.string.err_msg_general));
                activateBackgroundRefresh();
            }
        }
    }

    // Fetches the battery level of one sensor. The returned device replaces the list entry with
    // the same id, so the state and battery tasks for one sensor each swap in their own copy, and
    // whichever finishes last is what the tile shows.
    private class DeviceBatteryInfoTask extends AsyncTask<Void, Void, Void> {
        private final SmartHomeDeviceBatteryGetWs mWebService = new SmartHomeDeviceBatteryGetWs();

        private final SmartHomeDevice mDevice;

        DeviceBatteryInfoTask(SmartHomeDevice device) {
            mDevice = device;
        }

        private boolean mIsBackgroundRefresh = false;
        public void setIsBackgroundRefresh(boolean isBackgroundRefresh) { mIsBackgroundRefresh = isBackgroundRefresh; }

        @Override
        protected void onPreExecute() {
            mDevice.setLoading(!mIsBackgroundRefresh);
            mSmartDeviceListAdapter.notifyDataSetChanged();

            // A device that is not a sensor cancels itself before the request is made. That
            // cancellation runs onCancelled, which for a batch task still in its list reports the
            // general error.
            if (mDevice.getDeviceType() == SmartHomeDeviceType.ContactSensor || mDevice.getDeviceType() == SmartHomeDeviceType.MotionSensor || mDevice.getDeviceType() == SmartHomeDeviceType.WaterSensor) {
                updateDeviceView(mDevice);
            } else {
                cancel(true);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                mWebService.getBatteryStatus(getActivity(), mDevice);
            } catch (RentCafeResidentException rex) {
                mWebService.setErrorMessage(rex.getMessage());
                cancel(true);
            } catch(RentCafeCertificateException cex) {
                mWebService.setErrorCode(WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            } catch (Exception ex) {
                Common.logException(ex);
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

                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (getView() != null) {
                        if (mWebService.getErrorCode() == WebServiceErrorCode.TIMEOUT_ERROR) {
                            Common.timeoutLogout(getActivity());
                        } else if (mWebService.getErrorMessage().length() == 0) {
                            if (mWebService.getDevice() != null) {
                                // The same Unknown rule as the state task applies, using the
                                // status on the device the battery service returned.
                                if (mWebService.getDevice().getDeviceStatus() != SmartHomeDeviceStatus.Unknown || !mIsBackgroundRefresh) {
                                    int index = -1;
                                    for (int i = 0; i < mGenericDevices.size(); i++) {
                                        if (mGenericDevices.get(i).getDeviceId().equals(mWebService.getDevice().getDeviceId())) {
                                            index = i;
                                            break;
                                        }
                                    }

                                    if (index >= 0) {
                                        mGenericDevices.set(index, mWebService.getDevice());
                                    }

                                    mSmartDeviceListAdapter.notifyDataSetChanged();

                                    // The first test reads the returned device's type and the
                                    // other two read the task's own device. For a sensor, both
                                    // devices are expected to carry the same type.
                                    if (mWebService.getDevice().getDeviceType() == SmartHomeDeviceType.ContactSensor || mDevice.getDeviceType() == SmartHomeDeviceType.MotionSensor || mDevice.getDeviceType() == SmartHomeDeviceType.WaterSensor) {
                                        updateDeviceView(mWebService.getDevice());
                                    }
                                }
                            }
                        } else {
                            onAsyncTaskFailed(mWebService.getErrorMessage());
                        }
                    }
                }
            } catch (Exception ex) {
                Common.logException(ex);
                onAsyncTaskFailed(getString(R.string.err_msg_general));
            } finally {
                try {
                    mBatteryInfoTasks.remove(this);
                    activateBackgroundRefresh();
                } catch (Exception ex) { ex.printStackTrace(); }
            }
        }

        // Only a batch request that failed is still in its list here (onPause and a new batch
        // empty the lists as they cancel): it leaves it, shows why, and lets the next poll come.
        @Override
        protected void onCancelled() {
            if (mBatteryInfoTasks.remove(this)) {
                onAsyncTaskFailed(mWebService.getErrorMessage().length() > 0 ? mWebService.getErrorMessage() : getString(R.string.err_msg_general));
                activateBackgroundRefresh();
            }
        }
    }

    // Opens the dialog that matches the device type, dismissing an open dialog of the same kind
    // first. The three sensor types share one sensor dialog, and any other type opens nothing.
    private void showGenericDeviceDialogFragment(SmartHomeDevice device) {
        switch (device.getDeviceType()) {
            case ContactSensor:
            case MotionSensor:
            case WaterSensor:
                if (mSensorDialogFragment != null) {
                    mSensorDialogFragment.dismiss();
                }

                mSensorDialogFragment = SmartHomeSensorDialogFragment.newInstance(device);
                mSensorDialogFragment.setTargetFragment(this, 0);
                mSensorDialogFragment.show(getFragmentManager(), "fragment_smart_home_sensor_dialog");
                break;
            case Dimmer:
                if (mDimmerDialogFragment != null) {
                    mDimmerDialogFragment.dismiss();
                }

                mDimmerDialogFragment = SmartHomeDimmerDialogFragment.newInstance(device);
                mDimmerDialogFragment.setTargetFragment(this, 0);
                mDimmerDialogFragment.show(getFragmentManager(), "fragment_smart_home_dimmer_dialog");
                break;
            case Switch:
                if (mSwitchDialogFragment != null) {
                    mSwitchDialogFragment.dismiss();
                }

                mSwitchDialogFragment = SmartHomeSwitchDialogFragment.newInstance(device);
                mSwitchDialogFragment.setTargetFragment(this, 0);
                mSwitchDialogFragment.show(getFragmentManager(), "fragment_smart_home_switch_dialog");
                break;
            default:
                break;
        }
    }

    // Forwards a fresh device state to the open dialog for its type. If no dialog of that kind is
    // open, nothing happens, so tasks can call this unconditionally.
    private void updateDeviceView(SmartHomeDevice device) {
        switch (device.getDeviceType()) {
            case ContactSensor:
            case MotionSensor:
            case WaterSensor:
                if (mSensorDialogFragment != null) {
                    mSensorDialogFragment.updateDeviceView(device);
                }
                break;
            case Dimmer:
                if (mDimmerDialogFragment != null) {
                    mDimmerDialogFragment.updateDeviceView(device);
                }
                break;
            case Switch:
                if (mSwitchDialogFragment != null) {
                    mSwitchDialogFragment.updateDeviceView(device);
                }
                break;
            default:
                break;
        }
    }
    //endregion

    private class SmartDeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Positions 0 and 1 are header cells, and device tiles start at 2. The second header is
         * bound with empty text, so in the two-column grid it fills the rest of the first row.
         */
        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_ITEM = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header and device tiles use different layouts, and the view type decides which
            // holder class is created. The bind code casts to the matching holder by position.
            if (viewType == VIEW_TYPE_HEADER) {
                return new SmartDeviceHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_smart_home_device_header, parent, false));
            } else {
                return new SmartDeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_smart_home_device, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position 0 summarizes all devices: a greeting, the resident's first name, an overall
            // lock state and an average indoor temperature. All of these are recomputed on every
            // rebind.
            if (position == 0) {
                // The loop stops at the first loading lock, because "loading" then wins no matter
                // what the other locks report. Otherwise it checks whether every lock is Locked,
                // or every lock is Unlocked.
                boolean isAnyLoading = false;
                boolean areAllLocked = true;
                boolean areAllUnlocked = true;
                for (SmartHomeLock lock : mSmartHomeLocks) {
                    if (lock.isLoading()) {
                        isAnyLoading = true;
                        break;
                    } else {
                        if (lock.getLockStatus() != SmartHomeLockStatus.Locked) {
                            areAllLocked = false;
                        }

                        if (lock.getLockStatus() != SmartHomeLockStatus.Unlocked) {
                            areAllUnlocked = false;
                        }
                    }
                }

                // The lock line stays empty when there are no locks, or when the locks disagree.
                // Example: one Locked and one Unlocked lock clear both flags, so neither message
                // applies and nothing is shown.
                String lockStatus = "";
                if (mSmartHomeLocks.size() > 0) {
                    if (isAnyLoading) {
                        lockStatus = getString(R.string.loading_now);
                    } else if (areAllLocked) {
                        lockStatus = getString(R.string.iot_doors_locked);
                    } else if (areAllUnlocked) {
                        lockStatus = getString(R.string.iot_doors_unlocked);
                    }
                }

                String indoorTemp = "";
                // Temperatures are summed only from thermostats that are not loading. The average
                // is shown only when none is loading, so the sum then covers every thermostat.
                // Example: 20.0 and 22.0 give 42.0 / 2 = 21.0, which is then converted and
                // rounded.
                if (mThermostats.size() > 0) {
                    boolean areAllLoaded = true;
                    double temp = 0.0d;
                    for (SmartHomeThermostat thermostat : mThermostats) {
                        if (thermostat.isLoading()) {
                            areAllLoaded = false;
                        } else {
                            temp += thermostat.getTemperature();
                        }
                    }

                    if (!areAllLoaded) {
                        indoorTemp = getString(R.string.loading_now);
                    } else {
                        // The average goes through Formatter.fromCelsiusToFahrenheit and
                        // Math.round, and is printed as a whole number with Locale.US digits. The
                        // unit text is fixed as °F.
                        indoorTemp = String.format(getString(R.string.iot_indoor_temp), String.format(Locale.US, "%d", Math.round(Formatter.fromCelsiusToFahrenheit(temp / mThermostats.size()))), "°F");
                    }
                }

                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);

                String greeting;
                // The greeting follows the device clock's hour of day: before 12 is morning, 12 to
                // 17 is afternoon, and 18 onward is evening. For example, 17:59 still counts as
                // afternoon.
                if (hour < 12) {
                    greeting = getString(R.string.iot_good_morning);
                } else if (hour < 18) {
                    greeting = getString(R.string.iot_good_afternoon);
                } else {
                    greeting = getString(R.string.iot_good_evening);
                }

                SmartDeviceHeaderViewHolder headerViewHolder = (SmartDeviceHeaderViewHolder)holder;

                headerViewHolder.getGreetingTextView().setText(greeting);
                headerViewHolder.getNameTextView().setText(Common.getResidentProfile(getActivity()).getFirstName());
                headerViewHolder.getLockStatusTextView().setText(lockStatus);
                headerViewHolder.getTempTextView().setText(indoorTemp);
            } else if (position == 1) {
                // The second header cell keeps the header layout but shows no text, so it only
                // pads the first grid row.
                SmartDeviceHeaderViewHolder headerViewHolder = (SmartDeviceHeaderViewHolder) holder;

                headerViewHolder.getGreetingTextView().setText("");
                headerViewHolder.getNameTextView().setText("");
                headerViewHolder.getLockStatusTextView().setText("");
                headerViewHolder.getTempTextView().setText("");
            } else {
                // The adapter position is turned into an index in one of the three lists by
                // subtracting the two headers, then each list's size in turn. Example: with 2
                // locks and 1 thermostat, position 5 gives 3, then 1 after the locks, then 0 after
                // the thermostat, which is the first generic device.
                int trueIndex = position - 2;

                if (trueIndex >= 0 && trueIndex < mSmartHomeLocks.size()) {
                    updateLockView(mSmartHomeLocks.get(trueIndex), holder);
                    return;
                }

                trueIndex -= mSmartHomeLocks.size();

                if (trueIndex >= 0 && trueIndex < mThermostats.size()) {
                    updateThermostatView(mThermostats.get(trueIndex), holder);
                    return;
                }

                trueIndex -= mThermostats.size();

                if (trueIndex >= 0 && trueIndex < mGenericDevices.size()) {
                    updateDeviceView(mGenericDevices.get(trueIndex), holder);
                }
            }
        }

        /**
         * Binds one lock tile: a fixed name, a five-bar battery gauge, and a colored status badge.
         * A tap opens the lock dialog only when the lock is not loading.
         */
        private void updateLockView(SmartHomeLock smartLock, RecyclerView.ViewHolder holder) {
            // Recycled holders of the header type are skipped, so a position mismatch cannot crash
            // the cast below.
            if (!(holder instanceof SmartDeviceViewHolder)) { return; }

            SmartDeviceViewHolder deviceViewHolder = (SmartDeviceViewHolder)holder;

            deviceViewHolder.getDeviceNameTextView().setText(getString(R.string.iot_lock));
            deviceViewHolder.getBatterySection().setVisibility(View.VISIBLE);

            // The listener captures this bound lock object. Once a poll replaces the list entry, a
            // tap still uses the older object until the tile is rebound, which happens right after
            // each replacement.
            deviceViewHolder.getContentView().setOnClickListener((view) -> {
                if (!smartLock.isLoading()) {
                    showSmartLockDrawerView(smartLock);
                }
            });

            // The level is printed with no fraction digits and followed by a literal percent sign,
            // because %% in the format string produces one %.
            deviceViewHolder.getBatteryStatusTextView().setText(String.format(Locale.US, "%s%%", new DecimalFormat("#").format(smartLock.getBatteryStatus())));
            deviceViewHolder.getBatteryStatusTextView().setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_dark));
            // The gauge lights bars from the left. A value of 0 lights none, under 20 lights one
            // red bar, under 40 two orange, under 60 three yellow, under 80 four green, and
            // anything else all five green. Example: 45 lights three yellow bars.
            if (smartLock.getBatteryStatus() == 0) {
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus0(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus1(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus2(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus3(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus4(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
            } else if (smartLock.getBatteryStatus() < 20) {
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus0(), Common.getIntFromRGB(255, 0, 0));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus1(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus2(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus3(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus4(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
            } else if (smartLock.getBatteryStatus() < 40) {
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus0(), Common.getIntFromRGB(255, 140, 0));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus1(), Common.getIntFromRGB(255, 140, 0));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus2(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus3(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus4(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
            } else if (smartLock.getBatteryStatus() < 60) {
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus0(), Common.getIntFromRGB(255, 255, 0));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus1(), Common.getIntFromRGB(255, 255, 0));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus2(), Common.getIntFromRGB(255, 255, 0));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus3(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus4(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
            } else if (smartLock.getBatteryStatus() < 80) {
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus0(), Common.getIntFromRGB(0, 255, 0));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus1(), Common.getIntFromRGB(0, 255, 0));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus2(), Common.getIntFromRGB(0, 255, 0));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus3(), Common.getIntFromRGB(0, 255, 0));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus4(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
            } else {
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus0(), Common.getIntFromRGB(0, 255, 0));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus1(), Common.getIntFromRGB(0, 255, 0));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus2(), Common.getIntFromRGB(0, 255, 0));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus3(), Common.getIntFromRGB(0, 255, 0));
                Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus4(), Common.getIntFromRGB(0, 255, 0));
            }

            // While loading, the badge shows green with no icon and a visible spinner. Otherwise
            // the spinner is hidden and the badge follows the lock status.
            if (smartLock.isLoading()) {
                Common.updateDrawableBackgroundColor(deviceViewHolder.getDeviceStatusBackgroundView(), ContextCompat.getColor(getActivity(), R.color.green));
                deviceViewHolder.getDeviceStatusImageView().setImageDrawable(null);
                deviceViewHolder.getDeviceStatusTextView().setText(getString(R.string.loading_now));
                deviceViewHolder.getProgressBar().setVisibility(View.VISIBLE);
            } else {
                deviceViewHolder.getProgressBar().setVisibility(View.GONE);

                // Locked and Locking use a green badge, while Unlocked and Unknown use red.
                // Statuses not listed leave the badge as the recycled view had it.
                switch (smartLock.getLockStatus()) {
                    case Unknown:
                        Common.updateDrawableBackgroundColor(deviceViewHolder.getDeviceStatusBackgroundView(), ContextCompat.getColor(getActivity(), R.color.red));
                        deviceViewHolder.getDeviceStatusTextView().setText(getString(R.string.iot_lock_status_unknown));
                        deviceViewHolder.getDeviceStatusImageView().setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_unknown));
                        break;
                    case Locked:
                        Common.updateDrawableBackgroundColor(deviceViewHolder.getDeviceStatusBackgroundView(), ContextCompat.getColor(getActivity(), R.color.green));
                        deviceViewHolder.getDeviceStatusTextView().setText(getString(R.string.iot_lock_status_locked));
                        deviceViewHolder.getDeviceStatusImageView().setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_lock_locked));
                        break;
                    case Unlocked:
                        Common.updateDrawableBackgroundColor(deviceViewHolder.getDeviceStatusBackgroundView(), ContextCompat.getColor(getActivity(), R.color.red));
                        deviceViewHolder.getDeviceStatusTextView().setText(getString(R.string.iot_lock_status_unlocked));
                        deviceViewHolder.getDeviceStatusImageView().setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_lock_unlocked));
                        break;
                    case Locking:
                        Common.updateDrawableBackgroundColor(deviceViewHolder.getDeviceStatusBackgroundView(), ContextCompat.getColor(getActivity(), R.color.green));
                        deviceViewHolder.getDeviceStatusTextView().setText(getString(R.string.iot_lock_status_locking));
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Binds one thermostat tile. There is no battery gauge, and INVISIBLE keeps the space it
         * takes, so tiles stay the same size. A tap opens the thermostat dialog directly, even
         * while the thermostat is loading.
         */
        private void updateThermostatView(SmartHomeThermostat smartThermostat, RecyclerView.ViewHolder holder) {
            if (!(holder instanceof SmartDeviceViewHolder)) { return; }

            SmartDeviceViewHolder deviceViewHolder = (SmartDeviceViewHolder)holder;

            deviceViewHolder.getDeviceNameTextView().setText(getString(R.string.iot_thermostat));
            deviceViewHolder.getBatterySection().setVisibility(View.INVISIBLE);

            // SmartHomeFragment.this is needed because inside the adapter, plain this would refer
            // to the adapter rather than the fragment set as the dialog target.
            deviceViewHolder.getContentView().setOnClickListener((view) -> {
                if (mThermostatDialogFragment != null) {
                    mThermostatDialogFragment.dismiss();
                }

                mThermostatDialogFragment = SmartHomeThermostatDialogFragment.newInstance(smartThermostat);
                mThermostatDialogFragment.setTargetFragment(SmartHomeFragment.this, 0);
                mThermostatDialogFragment.show(getFragmentManager(), "fragment_smart_home_thermostat_dialog");
            });

            if (smartThermostat.isLoading()) {
                Common.updateDrawableBackgroundColor(deviceViewHolder.getDeviceStatusBackgroundView(), ContextCompat.getColor(getActivity(), R.color.green));
                deviceViewHolder.getDeviceStatusImageView().setImageDrawable(null);
                deviceViewHolder.getDeviceStatusTextView().setText(getString(R.string.loading_now));
                deviceViewHolder.getProgressBar().setVisibility(View.VISIBLE);
            } else {
                deviceViewHolder.getProgressBar().setVisibility(View.GONE);

                // With HVAC Off, the fan mode decides between "off" and "fan on". Cool, Heat and
                // Auto each get their own text and icon, and Error reuses the unknown text and
                // icon on a red badge.
                switch (smartThermostat.getHVACState()) {
                    case Off:
                        Common.updateDrawableBackgroundColor(deviceViewHolder.getDeviceStatusBackgroundView(), ContextCompat.getColor(getActivity(), R.color.green));
                        if (smartThermostat.getFanMode() != ThermostatFanStatus.On) {
                            deviceViewHolder.getDeviceStatusTextView().setText(getString(R.string.off));
                            deviceViewHolder.getDeviceStatusImageView().setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_power));
                        } else {
                            deviceViewHolder.getDeviceStatusTextView().setText(getString(R.string.iot_thermostat_status_fan_on));
                            deviceViewHolder.getDeviceStatusImageView().setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_thermostat_fan));
                        }
                        break;
                    case Cool:
                        Common.updateDrawableBackgroundColor(deviceViewHolder.getDeviceStatusBackgroundView(), ContextCompat.getColor(getActivity(), R.color.green));
                        deviceViewHolder.getDeviceStatusTextView().setText(getString(R.string.iot_thermostat_status_cooling));
                        deviceViewHolder.getDeviceStatusImageView().setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_thermostat_cool));
                        break;
                    case Heat:
                        Common.updateDrawableBackgroundColor(deviceViewHolder.getDeviceStatusBackgroundView(), ContextCompat.getColor(getActivity(), R.color.green));
                        deviceViewHolder.getDeviceStatusTextView().setText(getString(R.string.iot_thermostat_status_heating));
                        deviceViewHolder.getDeviceStatusImageView().setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_thermostat_heat));
                        break;
                    case Auto:
                        Common.updateDrawableBackgroundColor(deviceViewHolder.getDeviceStatusBackgroundView(), ContextCompat.getColor(getActivity(), R.color.green));
                        deviceViewHolder.getDeviceStatusTextView().setText(getString(R.string.iot_thermostat_status_auto));
                        deviceViewHolder.getDeviceStatusImageView().setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_thermostat_auto));
                        break;
                    case Error:
                        Common.updateDrawableBackgroundColor(deviceViewHolder.getDeviceStatusBackgroundView(), ContextCompat.getColor(getActivity(), R.color.red));
                        deviceViewHolder.getDeviceStatusTextView().setText(getString(R.string.iot_lock_status_unknown));
                        deviceViewHolder.getDeviceStatusImageView().setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_unknown));
                        break;
                }
            }
        }

        /**
         * Binds a dimmer, switch or sensor tile. The type decides the name and whether the battery
         * gauge shows, and the status decides the badge color, text and icon.
         */
        private void updateDeviceView(SmartHomeDevice smartDevice, RecyclerView.ViewHolder holder) {
            if (!(holder instanceof SmartDeviceViewHolder)) { return; }

            String deviceName = "";
            boolean showBattery = false;
            // Only the five known types set a name. Any other type leaves the name empty and hides
            // the battery gauge.
            switch (smartDevice.getDeviceType()) {
                case ContactSensor:
                    deviceName = getString(R.string.iot_contact_sensor);
                    showBattery = true;
                    break;
                case Dimmer:
                    deviceName = getString(R.string.iot_dimmer);
                    break;
                case MotionSensor:
                    deviceName = getString(R.string.iot_motion_sensor);
                    showBattery = true;
                    break;
                case Switch:
                    deviceName = getString(R.string.iot_switch);
                    break;
                case WaterSensor:
                    deviceName = getString(R.string.iot_water_sensor);
                    showBattery = true;
                    break;
            }

            SmartDeviceViewHolder deviceViewHolder = (SmartDeviceViewHolder)holder;

            deviceViewHolder.getDeviceNameTextView().setText(deviceName);
            deviceViewHolder.getBatterySection().setVisibility(showBattery ? View.VISIBLE : View.INVISIBLE);

            deviceViewHolder.getContentView().setOnClickListener((view) -> showGenericDeviceDialogFragment(smartDevice));

            // The spinner follows the loading flag directly here, while the lock and thermostat
            // tiles set it inside their loading branches.
            deviceViewHolder.getProgressBar().setVisibility(smartDevice.isLoading() ? View.VISIBLE : View.GONE);

            if (smartDevice.isLoading()) {
                Common.updateDrawableBackgroundColor(deviceViewHolder.getDeviceStatusBackgroundView(), ContextCompat.getColor(getActivity(), R.color.green));
                deviceViewHolder.getDeviceStatusImageView().setImageDrawable(null);
                deviceViewHolder.getDeviceStatusTextView().setText(getString(R.string.loading_now));
            } else {
                // Statuses that need attention (Open, Motion, Leak, Unknown) get a red badge, and
                // the others a green one.
                switch (smartDevice.getDeviceStatus()) {
                    case Off:
                        Common.updateDrawableBackgroundColor(deviceViewHolder.getDeviceStatusBackgroundView(), ContextCompat.getColor(getActivity(), R.color.green));
                        deviceViewHolder.getDeviceStatusTextView().setText(getString(R.string.iot_device_status_off));
                        deviceViewHolder.getDeviceStatusImageView().setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_lights_off));
                        break;
                    case On:
                        String statusText = getString(R.string.iot_device_status_on);
                        // A dimmer that is On shows its brightness instead of plain "on",
                        // formatted in the default locale with no fraction digits. For example, a
                        // level of 72.4 prints as 72.
                        if (smartDevice.getDeviceType() == SmartHomeDeviceType.Dimmer) {
                            NumberFormat f = NumberFormat.getNumberInstance();
                            f.setMinimumFractionDigits(0);
                            f.setMaximumFractionDigits(0);

                            statusText = getString(R.string.iot_device_status_brightness, f.format(smartDevice.getBrightnessLevel()));
                        }

                        Common.updateDrawableBackgroundColor(deviceViewHolder.getDeviceStatusBackgroundView(), ContextCompat.getColor(getActivity(), R.color.green));
                        deviceViewHolder.getDeviceStatusTextView().setText(statusText);
                        deviceViewHolder.getDeviceStatusImageView().setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_lights_on));
                        break;
                    case Open:
                        Common.updateDrawableBackgroundColor(deviceViewHolder.getDeviceStatusBackgroundView(), ContextCompat.getColor(getActivity(), R.color.red));
                        deviceViewHolder.getDeviceStatusTextView().setText(getString(R.string.iot_device_status_open));
                        deviceViewHolder.getDeviceStatusImageView().setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_closed));
                        break;
                    case Closed:
                        Common.updateDrawableBackgroundColor(deviceViewHolder.getDeviceStatusBackgroundView(), ContextCompat.getColor(getActivity(), R.color.green));
                        deviceViewHolder.getDeviceStatusTextView().setText(getString(R.string.iot_device_status_closed));
                        deviceViewHolder.getDeviceStatusImageView().setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_checkmark));
                        break;
                    case Motion:
                        Common.updateDrawableBackgroundColor(deviceViewHolder.getDeviceStatusBackgroundView(), ContextCompat.getColor(getActivity(), R.color.red));
                        deviceViewHolder.getDeviceStatusTextView().setText(getString(R.string.iot_device_status_motion));
                        deviceViewHolder.getDeviceStatusImageView().setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_warning));
                        break;
                    case NoMotion:
                        Common.updateDrawableBackgroundColor(deviceViewHolder.getDeviceStatusBackgroundView(), ContextCompat.getColor(getActivity(), R.color.green));
                        deviceViewHolder.getDeviceStatusTextView().setText(getString(R.string.iot_device_status_motion_no));
                        deviceViewHolder.getDeviceStatusImageView().setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_checkmark));
                        break;
                    case Leak:
                        Common.updateDrawableBackgroundColor(deviceViewHolder.getDeviceStatusBackgroundView(), ContextCompat.getColor(getActivity(), R.color.red));
                        deviceViewHolder.getDeviceStatusTextView().setText(getString(R.string.iot_device_status_leak));
                        deviceViewHolder.getDeviceStatusImageView().setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_warning));
                        break;
                    case NoLeak:
                        Common.updateDrawableBackgroundColor(deviceViewHolder.getDeviceStatusBackgroundView(), ContextCompat.getColor(getActivity(), R.color.green));
                        deviceViewHolder.getDeviceStatusTextView().setText(getString(R.string.iot_device_status_leak_no));
                        deviceViewHolder.getDeviceStatusImageView().setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_checkmark));
                        break;
                    case Unknown:
                        Common.updateDrawableBackgroundColor(deviceViewHolder.getDeviceStatusBackgroundView(), ContextCompat.getColor(getActivity(), R.color.red));
                        deviceViewHolder.getDeviceStatusTextView().setText(getString(R.string.iot_lock_status_unknown));
                        deviceViewHolder.getDeviceStatusImageView().setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_unknown));
                        break;
                }
            }

            // Sensors use the same five-bar battery bands as the lock tile, so a level of 15
            // lights one red bar and a level of 85 lights all five green.
            if (smartDevice.getDeviceType() == SmartHomeDeviceType.ContactSensor || smartDevice.getDeviceType() == SmartHomeDeviceType.MotionSensor || smartDevice.getDeviceType() == SmartHomeDeviceType.WaterSensor) {
                deviceViewHolder.getBatteryStatusTextView().setText(String.format(Locale.US, "%s%%", new DecimalFormat("#").format(smartDevice.getBatteryStatus())));
                deviceViewHolder.getBatteryStatusTextView().setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_dark));
                if (smartDevice.getBatteryStatus() == 0) {
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus0(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus1(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus2(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus3(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus4(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                } else if (smartDevice.getBatteryStatus() < 20) {
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus0(), Common.getIntFromRGB(255, 0, 0));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus1(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus2(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus3(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus4(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                } else if (smartDevice.getBatteryStatus() < 40) {
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus0(), Common.getIntFromRGB(255, 140, 0));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus1(), Common.getIntFromRGB(255, 140, 0));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus2(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus3(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus4(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                } else if (smartDevice.getBatteryStatus() < 60) {
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus0(), Common.getIntFromRGB(255, 255, 0));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus1(), Common.getIntFromRGB(255, 255, 0));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus2(), Common.getIntFromRGB(255, 255, 0));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus3(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus4(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                } else if (smartDevice.getBatteryStatus() < 80) {
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus0(), Common.getIntFromRGB(0, 255, 0));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus1(), Common.getIntFromRGB(0, 255, 0));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus2(), Common.getIntFromRGB(0, 255, 0));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus3(), Common.getIntFromRGB(0, 255, 0));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus4(), ContextCompat.getColor(getActivity(), R.color.gray_dark));
                } else {
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus0(), Common.getIntFromRGB(0, 255, 0));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus1(), Common.getIntFromRGB(0, 255, 0));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus2(), Common.getIntFromRGB(0, 255, 0));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus3(), Common.getIntFromRGB(0, 255, 0));
                    Common.updateDrawableBackgroundColor(deviceViewHolder.getBatteryStatus4(), Common.getIntFromRGB(0, 255, 0));
                }
            }
        }

        @Override
        public int getItemCount() {
            // When all three lists are empty the count is 0 and no header is shown either.
            // Otherwise two header cells are added, so 3 devices give 5 items.
            int itemCount = mSmartHomeLocks.size() + mThermostats.size() + mGenericDevices.size();
            if (itemCount > 0) {
                itemCount += 2;
            }

            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type depends only on position, so positions 0 and 1 always use the header
            // layout, and every later position uses a device tile.
            return position < 2 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
        }

        /**
         * Holds the four text views of a header cell. Both header positions use this holder, and
         * the second gets empty text.
         */
        class SmartDeviceHeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView mGreetingTextView;
            private TextView mNameTextView;
            private TextView mLockStatusTextView;
            private TextView mTempTextView;

            TextView getGreetingTextView() { return mGreetingTextView; }
            TextView getNameTextView() { return mNameTextView; }
            TextView getLockStatusTextView() { return mLockStatusTextView; }
            TextView getTempTextView() { return mTempTextView; }

            SmartDeviceHeaderViewHolder(@NonNull View itemView) {
                super(itemView);
                mGreetingTextView = itemView.findViewById(R.id.lbl_smart_home_device_greeting);
                mNameTextView = itemView.findViewById(R.id.lbl_smart_home_device_name);
                mLockStatusTextView = itemView.findViewById(R.id.lbl_smart_home_device_lock_status);
                mTempTextView = itemView.findViewById(R.id.lbl_smart_home_device_temp);
            }
        }

        /**
         * Caches every view of a device tile, including the five battery bars addressed by index 0
         * to 4 from left to right, so binding does not repeat findViewById on each scroll.
         */
        class SmartDeviceViewHolder extends RecyclerView.ViewHolder {
            private View mContentView;

            private TextView mDeviceNameTextView;
            private TextView mDeviceStatusTextView;
            private TextView mBatteryStatusTextView;
            private ProgressBar mProgressBar;
            private ImageView mDeviceStatusImageView;
            private View mDeviceStatusBackgroundView;

            private View mBatteryStatus0;
            private View mBatteryStatus1;
            private View mBatteryStatus2;
            private View mBatteryStatus3;
            private View mBatteryStatus4;

            private View mBatterySection;

            View getContentView() { return mContentView; }
            ProgressBar getProgressBar() { return mProgressBar; }
            TextView getDeviceNameTextView() { return mDeviceNameTextView; }
            TextView getDeviceStatusTextView() { return mDeviceStatusTextView; }
            ImageView getDeviceStatusImageView() { return mDeviceStatusImageView; }
            View getDeviceStatusBackgroundView() { return mDeviceStatusBackgroundView; }

            View getBatterySection() { return mBatterySection; }
            TextView getBatteryStatusTextView() { return mBatteryStatusTextView; }
            View getBatteryStatus0() { return mBatteryStatus0; }
            View getBatteryStatus1() { return mBatteryStatus1; }
            View getBatteryStatus2() { return mBatteryStatus2; }
            View getBatteryStatus3() { return mBatteryStatus3; }
            View getBatteryStatus4() { return mBatteryStatus4; }

            @SuppressWarnings("deprecation")
            SmartDeviceViewHolder(@NonNull View itemView) {
                super(itemView);

                // The whole tile is the click target, so each bind replaces the click listener on
                // the item view itself.
                mContentView = itemView;
                mDeviceNameTextView = itemView.findViewById(R.id.lbl_smart_home_device_name);
                mDeviceStatusTextView = itemView.findViewById(R.id.lbl_smart_home_device_status);

                mBatteryStatusTextView = itemView.findViewById(R.id.lbl_smart_home_device_battery_status);

                mProgressBar = itemView.findViewById(R.id.progressbar_smart_home_device);
                // The spinner is tinted white so it stays visible on the green loading badge
                // behind it.
                mProgressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

                mDeviceStatusImageView = itemView.findViewById(R.id.img_smart_home_device_status);
                mDeviceStatusBackgroundView = itemView.findViewById(R.id.view_smart_home_device_status_background);

                mBatteryStatus0 = itemView.findViewById(R.id.img_smart_home_device_battery_0);
                mBatteryStatus1 = itemView.findViewById(R.id.img_smart_home_device_battery_1);
                mBatteryStatus2 = itemView.findViewById(R.id.img_smart_home_device_battery_2);
                mBatteryStatus3 = itemView.findViewById(R.id.img_smart_home_device_battery_3);
                mBatteryStatus4 = itemView.findViewById(R.id.img_smart_home_device_battery_4);

                mBatterySection = itemView.findViewById(R.id.section_smart_home_device_battery);
            }
        }
    }

    //region - Get Smart Home Info
    private class SmartHomeInfoGetTask extends AsyncTask<Void, Void, Void> {
        /**
         * Loads the list of locks, thermostats and generic devices. On success it replaces all
         * three lists and starts the first status batch as a foreground refresh.
         */
        private final SmartHomeInfoGetWs mWebService = new SmartHomeInfoGetWs();

        @Override
        protected void onPreExecute() {
            if (getView() != null) {
                // The progress dialog is skipped during pull-to-refresh, so only one busy
                // indicator shows at a time.
                if (!mRefreshLayout.isRefreshing() && getActivity() instanceof BlankActivity) {
                    ((BlankActivity) getActivity()).showProgressDialog();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Failures are handled as in the status tasks: the error is recorded on the
                // service object and the task cancelled, so onCancelled runs instead of
                // onPostExecute.
                mWebService.getSmartHomeInfo(getActivity());
            } catch (RentCafeResidentException rex) {
                mWebService.setErrorMessage(rex.getMessage());
                cancel(true);
            } catch(RentCafeCertificateException cex) {
                mWebService.setErrorCode(WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            } catch (Exception ex) {
                Common.logException(ex);
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (getView() != null) {
                        if (getActivity() instanceof BlankActivity) {
                            ((BlankActivity) getActivity()).hideProgressDialog();
                        }

                        // The swipe spinner is stopped whether the load succeeded or failed,
                        // before the error checks below.
                        mRefreshLayout.setRefreshing(false);

                        if (mWebService.getErrorCode() == WebServiceErrorCode.TIMEOUT_ERROR) {
                            Common.timeoutLogout(getActivity());
                        } else if (mWebService.getErrorMessage().length() == 0) {
                            // Each list is cleared and refilled, and a null list from the service
                            // leaves that list empty. The old entries go away even if a status
                            // task is still running, so such a task finds no id to replace.
                            mSmartHomeLocks.clear();
                            if (mWebService.getLocks() != null) {
                                mSmartHomeLocks.addAll(mWebService.getLocks());
                            }

                            mThermostats.clear();
                            if (mWebService.getThermostats() != null) {
                                mThermostats.addAll(mWebService.getThermostats());
                            }

                            mGenericDevices.clear();
                            if (mWebService.getGenericDevices() != null) {
                                mGenericDevices.addAll(mWebService.getGenericDevices());
                            }

                            View listView = getView().findViewById(R.id.list_fragment_smart_home_devices);
                            TextView emptyView = getView().findViewById(R.id.lbl_fragment_smart_home_empty);

                            // With no devices at all, the grid is hidden and the empty label shows
                            // the unavailable message. onAsyncTaskFailed later writes errors into
                            // that same label instead of showing a snackbar.
                            if (mSmartHomeLocks.size() == 0 && mThermostats.size() == 0 && mGenericDevices.size() == 0) {
                                listView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                emptyView.setText(getString(R.string.iot_unavailable));
                            } else {
                                listView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            }

                            mSmartDeviceListAdapter.notifyDataSetChanged();

                            // The first status batch runs as foreground, so every tile shows a
                            // spinner until its own state arrives. Polling then continues on its
                            // own from the batch's completion callbacks.
                            refreshDeviceInfo(false);
                        } else {
                            onAsyncTaskFailed(mWebService.getErrorMessage());
                        }
                    }
                }
            } catch (Exception ex) {
                Common.logException(ex);
                onAsyncTaskFailed(getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled() {
            try {
                if (getActivity() instanceof BlankActivity) {
                    ((BlankActivity) getActivity()).hideProgressDialog();
                }

                if (isAdded()) {
                    // A certificate error opens an alert whose retry action starts a fresh load
                    // and stores it as the current task, so later refreshes can still cancel it.
                    // Every other cancellation shows the general error message.
                    if (mWebService.getErrorCode() == WebServiceErrorCode.CERTIFICATE_ERROR) {
                        Common.getInvalidCertificateAlertDialog(getActivity(),
                                () -> {
                                    mSmartHomeInfoGetTask = new SmartHomeInfoGetTask();
                                    mSmartHomeInfoGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                        ).show();
                    } else {
                        onAsyncTaskFailed(getString(R.string.err_msg_general));
                    }
                }
            } catch (Exception ex) {
                Common.logException(ex);
            }
        }
    }
    //endregion
}
