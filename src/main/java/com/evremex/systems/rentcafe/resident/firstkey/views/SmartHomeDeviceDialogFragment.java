/*
 * Shows one smart-home device in a dialog and lets the user control it. The device arrives
 * serialized in the arguments and is read in onCreate. updateDeviceView draws it each time the
 * dialog starts and whenever the host passes a newer copy. Flipping the switch or releasing the
 * brightness bar edits the held device and sends it through DeviceStateSetTask, which on success
 * hands the server's copy to the target's refreshDevice. DeviceLogTask fills the activity log once
 * per view creation, and onStop cancels it. Both tasks end in onPostExecute on success and in
 * onCancelled on failure, where a certificate error offers a retry.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeDevice;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockActivity;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeDeviceLogGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeDeviceStateSetWs;

import java.text.DecimalFormat;

/**
 * Dialog for one generic device: its name, status, battery (sensors) and activity log. A switch
 * or dimmer is turned on or off here, a dimmer's brightness set; the target (a
 * SmartHomeDeviceCallback) then reloads the device, which redraws its card and this dialog.
 */
abstract class SmartHomeDeviceDialogFragment extends DialogFragment {
    /**
     * Argument key under which withDevice stores the device and onCreate reads it back.
     */
    private static final String BUNDLE_KEY_DEVICE = "bundle_key_smart_home_device";

    /**
     * Device being shown and edited. updateDeviceView replaces it, and the switch and brightness
     * bar change it in place before each send.
     */
    private SmartHomeDevice mDevice;
    /**
     * Kept so onStop can stop a log load that is still running.
     */
    private DeviceLogTask mDeviceLogTask;
    /**
     * Kept so sendDeviceState can cancel a send that is still running before it starts the next
     * one.
     */
    private DeviceStateSetTask mDeviceStateSetTask;

    /**
     * Generic so each subclass's newInstance gets its own type back without a cast. The device
     * goes into fresh arguments, so it survives re-creation of the fragment.
     */
    static <T extends SmartHomeDeviceDialogFragment> T withDevice(T fragment, SmartHomeDevice device) {
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_DEVICE, device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mDevice = (SmartHomeDevice) getArguments().getSerializable(BUNDLE_KEY_DEVICE);
        }
        // Falls back to an empty device when there are no arguments or the stored value is null,
        // so later code can use mDevice without null checks.
        if (mDevice == null) {
            mDevice = new SmartHomeDevice();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smart_home_device_dialog, container, false);

        // The power switch is shown only for switches and dimmers and is gone for every other
        // type.
        boolean isSwitchable = mDevice.getDeviceType() == Common.SmartHomeDeviceType.Switch || mDevice.getDeviceType() == Common.SmartHomeDeviceType.Dimmer;
        CompoundButton powerSwitch = view.findViewById(R.id.switch_smart_home_device_dialog);
        powerSwitch.setVisibility(isSwitchable ? View.VISIBLE : View.GONE);
        // This is a click listener, not a checked-change listener, so setChecked in
        // updateDeviceView redraws the switch without sending a request.
        powerSwitch.setOnClickListener(v -> {
            // The switch has already toggled when the click arrives, so isChecked gives the state
            // the user wants.
            mDevice.setDeviceStatus(powerSwitch.isChecked() ? Common.SmartHomeDeviceStatus.On : Common.SmartHomeDeviceStatus.Off);
            sendDeviceState();
        });

        SeekBar brightness = view.findViewById(R.id.seekbar_smart_home_device_dialog);
        brightness.setVisibility(mDevice.getDeviceType() == Common.SmartHomeDeviceType.Dimmer ? View.VISIBLE : View.GONE);
        // Only the release of the bar acts. A drag therefore sends one request rather than one per
        // step, and setProgress in updateDeviceView sends nothing.
        brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Setting a brightness turns the dimmer on; 0 turns it off.
                mDevice.setBrightnessLevel(seekBar.getProgress());
                // Releasing at 40 stores brightness 40 with status On. Releasing at 0 stores 0
                // with status Off.
                mDevice.setDeviceStatus(seekBar.getProgress() > 0 ? Common.SmartHomeDeviceStatus.On : Common.SmartHomeDeviceStatus.Off);
                sendDeviceState();
            }
        });

        // The dialog fetches nothing itself. New data arrives only when the target reloads the
        // device and calls updateDeviceView. With no target, or a target of another type, nothing
        // happens.
        view.findViewById(R.id.btn_smart_home_device_dialog_refresh).setOnClickListener(v -> {
            if (getTargetFragment() instanceof Common.SmartHomeDeviceCallback) {
                ((Common.SmartHomeDeviceCallback) getTargetFragment()).refreshDevice(mDevice);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The task passes getActivity() to the web service, so it starts once the activity exists.
        mDeviceLogTask = new DeviceLogTask();
        mDeviceLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView sets only visibility and listeners, so all texts and values are drawn here
        // from the stored device.
        updateDeviceView(mDevice);
    }

    @Override
    public void onStop() {
        // cancel(true) makes the log task end in onCancelled, which stays silent when there is no
        // error message.
        if (mDeviceLogTask != null) {
            mDeviceLogTask.cancel(true);
        }
        super.onStop();
    }

    /**
     * A send that is still running is cancelled first, so only the newest send's result reaches
     * refreshDevice. The cancelled task ends in onCancelled instead of onPostExecute.
     */
    private void sendDeviceState() {
        if (mDeviceStateSetTask != null) {
            mDeviceStateSetTask.cancel(true);
        }
        mDeviceStateSetTask = new DeviceStateSetTask();
        mDeviceStateSetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Replaces the device and redraws; the host keeps calling this after the dialog is gone.
     */
    void updateDeviceView(SmartHomeDevice device) {
        // Does nothing before onCreateView or after the view is gone, and keeps the old device
        // when given null, so the host may call it at any time.
        if (device == null || getView() == null) {
            return;
        }
        // Stored so that later sends and refreshes use this newest copy.
        mDevice = device;

        ((TextView) getView().findViewById(R.id.lbl_smart_home_device_dialog_name)).setText(mDevice.getDeviceName());
        ((TextView) getView().findViewById(R.id.lbl_smart_home_device_dialog_status)).setText(mDevice.isLoading() ? getString(R.string.loading_now) : getStatusText());

        // The battery line is visible only for contact, motion and water sensors. Its text is
        // still set for other types while hidden.
        boolean isSensor = mDevice.getDeviceType() == Common.SmartHomeDeviceType.ContactSensor || mDevice.getDeviceType() == Common.SmartHomeDeviceType.MotionSensor || mDevice.getDeviceType() == Common.SmartHomeDeviceType.WaterSensor;
        TextView lblBattery = getView().findViewById(R.id.lbl_smart_home_device_dialog_battery);
        lblBattery.setVisibility(isSensor ? View.VISIBLE : View.GONE);
        // The "#" pattern prints no decimals and rounds half-even: 87.6 prints "88" and 86.5
        // prints "86".
        lblBattery.setText(getString(R.string.iot_device_battery, new DecimalFormat("#").format(mDevice.getBatteryStatus())));

        ((CompoundButton) getView().findViewById(R.id.switch_smart_home_device_dialog)).setChecked(mDevice.getDeviceStatus() == Common.SmartHomeDeviceStatus.On);
        ((SeekBar) getView().findViewById(R.id.seekbar_smart_home_device_dialog)).setProgress((int) Math.round(mDevice.getBrightnessLevel()));
    }

    /**
     * For a dimmer that is On, the label shows its brightness, so 62.4 becomes the brightness text
     * with "62", rather than the plain on text.
     */
    private String getStatusText() {
        switch (mDevice.getDeviceStatus()) {
            case On:
                return mDevice.getDeviceType() == Common.SmartHomeDeviceType.Dimmer
                        ? getString(R.string.iot_device_status_brightness, new DecimalFormat("#").format(mDevice.getBrightnessLevel()))
                        : getString(R.string.iot_device_status_on);
            case Off:
                return getString(R.string.iot_device_status_off);
            case Open:
                return getString(R.string.iot_device_status_open);
            case Closed:
                return getString(R.string.iot_device_status_closed);
            case Motion:
                return getString(R.string.iot_device_status_motion);
            case NoMotion:
                return getString(R.string.iot_device_status_motion_no);
            case Leak:
                return getString(R.string.iot_device_status_leak);
            case NoLeak:
                return getString(R.string.iot_device_status_leak_no);
            default:
                // Any status not listed above shows the lock's unknown text.
                return getString(R.string.iot_lock_status_unknown);
        }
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
     * Sends mDevice, as edited, off the main thread. Each failure calls cancel(true), so it ends
     * in onCancelled with either a message or a certificate code stored on the web service.
     */
    private class DeviceStateSetTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the result and error state between doInBackground and the callbacks. A retry makes
         * a new task, so it starts with a clean state.
         */
        private final SmartHomeDeviceStateSetWs mWebService = new SmartHomeDeviceStateSetWs();

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown only inside BlankActivity. Every exit path hides it
            // again.
            if (getActivity() instanceof BlankActivity) {
                ((BlankActivity) getActivity()).showProgressDialog();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                mWebService.updateDeviceInfo(getActivity(), mDevice);
            } catch (RentCafeResidentException rex) {
                // The service message is kept, but onCancelled shows the general error text rather
                // than this message.
                mWebService.setErrorMessage(rex.getMessage());
                cancel(true);
            } catch (RentCafeCertificateException cex) {
                // onCancelled turns this code into the certificate dialog with a retry.
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            } catch (Exception ex) {
                // Any other failure is logged and cancelled with neither a message nor a code, so
                // it ends as the general error.
                Common.logException(ex);
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // The progress is hidden before the finishing check, so it also closes when the
                // activity is leaving.
                if (getActivity() instanceof BlankActivity) {
                    ((BlankActivity) getActivity()).hideProgressDialog();
                }
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // A timeout code logs the user out. Otherwise an empty error message means
                // success.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
                    Common.timeoutLogout(getActivity());
                } else if (mWebService.getErrorMessage().length() == 0) {
                    // The server's returned device goes to the target. This dialog redraws only
                    // when the target calls updateDeviceView.
                    if (getTargetFragment() instanceof Common.SmartHomeDeviceCallback) {
                        ((Common.SmartHomeDeviceCallback) getTargetFragment()).refreshDevice(mWebService.getDevice());
                    }
                } else {
                    onAsyncTaskFailed(mWebService.getErrorMessage());
                }
            } catch (Exception ex) {
                // Any exception while applying the result is logged and shown as the general
                // error.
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
                // After hiding the progress, stops here when the fragment is detached, because the
                // strings and the snackbar need a host.
                if (!isAdded()) {
                    return;
                }

                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
                    // The retry calls sendDeviceState, which sends the current mDevice through a
                    // fresh task.
                    Common.getInvalidCertificateAlertDialog(getActivity(), () -> sendDeviceState()).show();
                } else {
                    // Every other cancellation shows the general error.
                    onAsyncTaskFailed(getString(R.string.err_msg_general));
                }
            } catch (Exception ex) {
                Common.logException(ex);
            }
        }
    }

    /**
     * Loads the device's activity entries and lists them in the log section. Each entry becomes
     * one row, with its state as the title and its person and time as the detail.
     */
    private class DeviceLogTask extends AsyncTask<Void, Void, Void> {
        private final SmartHomeDeviceLogGetWs mWebService = new SmartHomeDeviceLogGetWs();

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                mWebService.getDeviceLog(getActivity(), mDevice);
            } catch (RentCafeResidentException rex) {
                mWebService.setErrorMessage(rex.getMessage());
                cancel(true);
            } catch (RentCafeCertificateException cex) {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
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
                // Drops the result if the view is gone, for example when the dialog was dismissed
                // during the request.
                if (getView() == null) {
                    return;
                }

                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
                    Common.timeoutLogout(getActivity());
                } else if (mWebService.getErrorMessage().length() == 0) {
                    LinearLayout logSection = getView().findViewById(R.id.section_smart_home_device_dialog_log);
                    // Clears rows from an earlier load so that a reload does not duplicate
                    // entries.
                    logSection.removeAllViews();
                    // Follows the user's date-order setting. One pattern puts the day before the
                    // month with 24-hour time. The other puts the month first with 12-hour time
                    // and an AM/PM marker.
                    String datePattern = Formatter.useDMYForDateFormat(getActivity()) ? "d MMM yy H:mm" : "MMM d, yy h:mma";
                    for (SmartHomeLockActivity activity : mWebService.getActivities()) {
                        // Inflated against logSection for its layout params but not attached;
                        // addView below attaches it. In the detail, trim removes the leading line
                        // break when the person is empty.
                        View row = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_simple, logSection, false);
                        row.findViewById(R.id.lbl_list_item_simple_header).setVisibility(View.GONE);
                        ((TextView) row.findViewById(R.id.lbl_list_item_simple_title)).setText(activity.getState());
                        ((TextView) row.findViewById(R.id.lbl_list_item_simple_detail)).setText(String.format("%s\n%s",
                                activity.getPerson(), Formatter.fromCalendarToString(activity.getTime(), datePattern)).trim());
                        logSection.addView(row);
                    }
                    // The empty label appears only when the list has no entries. It is hidden
                    // otherwise, including after a reload that finds entries.
                    getView().findViewById(R.id.lbl_smart_home_device_dialog_log_empty).setVisibility(mWebService.getActivities().size() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    onAsyncTaskFailed(mWebService.getErrorMessage());
                }
            } catch (Exception ex) {
                Common.logException(ex);
                onAsyncTaskFailed(getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled() {
            try {
                // Detached fragments report nothing.
                if (!isAdded()) {
                    return;
                }

                // The retry stores the new task in mDeviceLogTask so that onStop can still cancel
                // it.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
                    Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
                        mDeviceLogTask = new DeviceLogTask();
                        mDeviceLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }).show();
                } else if (mWebService.getErrorMessage().length() > 0) {
                    // Only a cancel that carries a service message is reported, and then as the
                    // general error. Cancels from onStop and from unexpected exceptions end
                    // silently.
                    onAsyncTaskFailed(getString(R.string.err_msg_general));
                }
            } catch (Exception ex) {
                Common.logException(ex);
            }
        }
    }
}
