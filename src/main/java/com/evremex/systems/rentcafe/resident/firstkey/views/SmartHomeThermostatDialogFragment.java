/*
 * Shows one thermostat in a full-screen dialog and lets the user change its mode, fan and
 * setpoints, which are all held in Celsius. The mode, fan and setpoint controls edit the shared
 * mThermostat in place. They then predict the running state (HVAC state and fan state) from the
 * setpoints and the room temperature, redraw, and call updateThermostatSettings. That call
 * restarts a 2-second timer, so a burst of taps ends in one UpdateSettingsTask, which sends the
 * model and redraws on success. The target fragment, when it implements
 * Common.SmartHomeThermostatCallback, handles refresh and can push a new model back through
 * updateThermostat(SmartHomeThermostat).
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeThermostat;
import com.evremex.systems.rentcafe.resident.firstkey.controls.IconActionDropDown;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeThermostatUpdateWs;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps a single thermostat model and a pending-send timer. setRetainInstance in onCreate lets
 * both survive configuration changes along with the fragment.
 */
public class SmartHomeThermostatDialogFragment extends DialogFragment {
    public static final String FRAGMENT_NAME = "fragment_smart_home_thermostat_dialog";

    /**
     * Argument key under which newInstance stores the thermostat and from which onCreate reads it
     * back.
     */
    private static final String BUNDLE_KEY_THERMOSTAT = "bundle_key_thermostat";
    /**
     * Lowest setpoint in Celsius that the plus, minus and double minus buttons will produce; a
     * step that would go below it is dropped rather than clamped.
     */
    private static final double COMFORT_TEMP_MIN = 10.0;
    /**
     * Highest setpoint in Celsius that the plus and double plus buttons will produce; a step past
     * it is dropped, so 32.0 plus 0.5 leaves the value at 32.0.
     */
    private static final double COMFORT_TEMP_MAX = 32.0;
    /**
     * Smallest distance in Celsius that the double cool-minus and heat-plus buttons keep between
     * the cool and heat setpoints, by pushing the other setpoint along by one step.
     */
    private static final double COMFORT_TEMP_GAP_C = 2.5;
    /**
     * Change in Celsius applied by one tap of any plus or minus button.
     */
    private static final double COMFORT_TEMP_INCREMENT_C = 0.5;
    /**
     * Quiet period after the last change before the model is sent; each new change restarts it.
     */
    private static final int UPDATE_SETTINGS_DELAY_MILLI_SEC = 2 * 1000; // 2 seconds update wait

    /**
     * Handler and runnable from the latest updateThermostatSettings call, kept so the next call
     * can remove the pending runnable before posting a new one.
     */
    private Handler mUpdateHandler;
    private Runnable mUpdateRunnable;
    /**
     * Model that the controls edit and the send task reads. onCreate sets it to a non-null value,
     * and updateThermostat(SmartHomeThermostat) replaces the reference outright.
     */
    private SmartHomeThermostat mThermostat;
    /**
     * Setpoint shown as the big single number: the cool or heat setpoint, or the midpoint in Auto.
     * It is 0 when none is usable, and updateComfortNumber recomputes it before each use.
     */
    private double mComfortNumber;
    /**
     * Most recent send task. A newer send cancels it, and onCancelled compares itself against this
     * field to tell whether it has been replaced.
     */
    private UpdateSettingsTask mUpdateSettingsTask;

    /**
     * Passes the thermostat through the arguments Bundle, so onCreate reads it from there instead
     * of from a field set by the caller.
     */
    public static SmartHomeThermostatDialogFragment newInstance(SmartHomeThermostat thermostat) {
        SmartHomeThermostatDialogFragment fragment = new SmartHomeThermostatDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_THERMOSTAT, thermostat);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to an empty SmartHomeThermostat when there are no arguments or no stored
        // model, so later getters on mThermostat have an object to run on.
        if (getArguments() != null) {
            if (getArguments().getSerializable(BUNDLE_KEY_THERMOSTAT) != null) {
                mThermostat = (SmartHomeThermostat) getArguments().getSerializable(BUNDLE_KEY_THERMOSTAT);
            }
        }
        if (mThermostat == null) {
            mThermostat = new SmartHomeThermostat();
        }

        // Keeps this instance, its model, the handler and the running task across configuration
        // changes instead of rebuilding them.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Drops the title and makes the window background transparent, so the inflated layout
        // draws the whole dialog; onStart then stretches the window to full screen.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(0));

        // The back key can cancel, but a touch outside does not. The layout's blur section has its
        // own dismiss listener instead.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smart_home_thermostat, container, false);

        // Both the dimmed blur area and the hide icon close the dialog.
        view.findViewById(R.id.section_smart_home_thermostat_blur).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.img_smart_home_thermostat_hide).setOnClickListener(v -> dismiss());
        // Refresh sends nothing from here. It hands the current model to the target fragment,
        // which may reload it and call updateThermostat(SmartHomeThermostat) on this dialog.
        view.findViewById(R.id.btn_smart_home_thermostat_refresh).setOnClickListener(v -> {
            if ((getTargetFragment() != null) && (getTargetFragment() instanceof Common.SmartHomeThermostatCallback)) {
                ((Common.SmartHomeThermostatCallback) getTargetFragment()).updateThermostat(mThermostat);
            }
        });

        ImageView imgMode = view.findViewById(R.id.img_smart_home_thermostat_mode);
        ImageView imgFan = view.findViewById(R.id.img_smart_home_thermostat_fan);
        ImageView imgSettings = view.findViewById(R.id.img_smart_home_thermostat_settings);
        // Tints the mode, fan and settings icons with the tertiary color;
        // updateThermostatStatusView later swaps the mode icon's drawable depending on mode.
        int colorTertiary = ContextCompat.getColor(getActivity(), R.color.tertiary);
        imgMode.setColorFilter(colorTertiary, PorterDuff.Mode.SRC_IN);
        imgFan.setColorFilter(colorTertiary, PorterDuff.Mode.SRC_IN);
        imgSettings.setColorFilter(colorTertiary, PorterDuff.Mode.SRC_IN);

        view.findViewById(R.id.btn_smart_home_thermostat_settings).setOnClickListener(v -> {
            SmartHomeThermostatSettingsFragment fragment;
            FragmentTransaction transaction;

            // Opens the settings screen in the activity's content container on the back stack. It
            // passes on this dialog's target fragment so its callbacks reach the same place, then
            // dismisses this dialog.
            fragment = SmartHomeThermostatSettingsFragment.newInstance(mThermostat);
            fragment.setTargetFragment(getTargetFragment(), 0);
            transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.container_activity_blank_content, fragment,
                    "fragment_smart_home_thermostat_settings");
            transaction.addToBackStack("fragment_smart_home_thermostat_settings");
            transaction.commit();

            dismiss();
        });
        view.findViewById(R.id.btn_smart_home_thermostat_mode).setOnClickListener(v -> {
            // Option order is Cool, Heat, Auto, Off, giving indexes 0 to 3, which the listener's
            // range check below relies on.
            ArrayList<String> options = new ArrayList<>();
            options.add(getString(R.string.iot_thermostat_status_cool));
            options.add(getString(R.string.iot_thermostat_status_heat));
            options.add(getString(R.string.iot_thermostat_status_auto));
            options.add(getString(R.string.iot_thermostat_status_off));

            IconActionDropDown dropDown;
            // Preselects the label of the current mode; Error or any other mode yields an empty
            // string, which matches none of the four options.
            String selectedText = mThermostat.getHVACMode() == Common.ThermostatHVACStatus.Cool ?
                    getString(R.string.iot_thermostat_status_cool) :
                    mThermostat.getHVACMode() == Common.ThermostatHVACStatus.Heat ?
                    getString(R.string.iot_thermostat_status_heat) :
                    mThermostat.getHVACMode() == Common.ThermostatHVACStatus.Auto ?
                    getString(R.string.iot_thermostat_status_auto) :
                    mThermostat.getHVACMode() == Common.ThermostatHVACStatus.Off ?
                    getString(R.string.iot_thermostat_status_off) : "";
            dropDown = new IconActionDropDown(getActivity());
            dropDown.setOptions(options);
            dropDown.setTitle(getString(R.string.iot_thermostat_mode));
            dropDown.selectOption(selectedText);
            dropDown.setOnOptionSelectedListener((anchorView, text, index) -> {
                // Ignores a selection with an index outside the four options or with no text.
                if ((index < 0) || (index > 3) || (text == null)) {
                    return;
                }

                // Maps the chosen label back to a mode by case-insensitive comparison with the
                // same strings. If none matches, Error remains, and the switch below has no Error
                // case, so nothing changes or is sent.
                Common.ThermostatHVACStatus status = Common.ThermostatHVACStatus.Error;
                if (text.compareToIgnoreCase(getString(R.string.iot_thermostat_status_cool)) == 0) {
                    status = Common.ThermostatHVACStatus.Cool;
                } else if (text.compareToIgnoreCase(getString(R.string.iot_thermostat_status_heat)) == 0) {
                    status = Common.ThermostatHVACStatus.Heat;
                } else if (text.compareToIgnoreCase(getString(R.string.iot_thermostat_status_auto)) == 0) {
                    status = Common.ThermostatHVACStatus.Auto;
                } else if (text.compareToIgnoreCase(getString(R.string.iot_thermostat_status_off)) == 0) {
                    status = Common.ThermostatHVACStatus.Off;
                }

                // Picking the mode already set does nothing, so no redraw and no send.
                if (mThermostat.getHVACMode() == status) {
                    return;
                }

                // Each branch sets the mode and predicts the running state locally. For example,
                // in Cool with a cool setpoint of 22 and a room at 24, the state becomes Cool and
                // the fan On. Otherwise the state is Off and the fan state follows the fan mode.
                switch (status) {
                    case Off:
                        mThermostat.setHVACMode(Common.ThermostatHVACStatus.Off);
                        // The mode was just set to Off, so copying it makes the HVAC state Off
                        // too.
                        mThermostat.setHVACState(mThermostat.getHVACMode());
                        mThermostat.setFanState(mThermostat.getFanMode());
                        // A full redraw is needed here, not just the numbers, because the mode
                        // decides which comfort section is visible and what the mode icon and
                        // label show.
                        updateThermostat();
                        updateThermostatSettings();
                        break;
                    case Cool:
                        mThermostat.setHVACMode(Common.ThermostatHVACStatus.Cool);
                        if ((mThermostat.getCoolSetPointC() < mThermostat.getTemperature())) {
                            mThermostat.setFanState(Common.ThermostatFanStatus.On);
                            mThermostat.setHVACState(Common.ThermostatHVACStatus.Cool);
                        } else {
                            mThermostat.setFanState(mThermostat.getFanMode());
                            mThermostat.setHVACState(Common.ThermostatHVACStatus.Off);
                        }
                        updateThermostat();
                        updateThermostatSettings();
                        break;
                    case Heat:
                        mThermostat.setHVACMode(Common.ThermostatHVACStatus.Heat);
                        if ((mThermostat.getHeatSetPointC() > mThermostat.getTemperature())) {
                            mThermostat.setFanState(Common.ThermostatFanStatus.On);
                            mThermostat.setHVACState(Common.ThermostatHVACStatus.Heat);
                        } else {
                            mThermostat.setFanState(mThermostat.getFanMode());
                            mThermostat.setHVACState(Common.ThermostatHVACStatus.Off);
                        }
                        updateThermostat();
                        updateThermostatSettings();
                        break;
                    case Auto:
                        mThermostat.setHVACMode(Common.ThermostatHVACStatus.Auto);
                        // Auto checks heat before cool. With heat 20 and cool 24, a room at 18
                        // gives Heat, at 26 gives Cool, and at 22 gives Off with the fan following
                        // its mode.
                        if ((mThermostat.getHeatSetPointC() > mThermostat.getTemperature())) {
                            mThermostat.setFanState(Common.ThermostatFanStatus.On);
                            mThermostat.setHVACState(Common.ThermostatHVACStatus.Heat);
                        } else if ((mThermostat.getCoolSetPointC() < mThermostat.getTemperature())) {
                            mThermostat.setFanState(Common.ThermostatFanStatus.On);
                            mThermostat.setHVACState(Common.ThermostatHVACStatus.Cool);
                        } else {
                            mThermostat.setFanState(mThermostat.getFanMode());
                            mThermostat.setHVACState(Common.ThermostatHVACStatus.Off);
                        }
                        updateThermostat();
                        updateThermostatSettings();
                        break;
                }

            });
            dropDown.showOptionsDialog();
        });
        view.findViewById(R.id.btn_smart_home_thermostat_fan).setOnClickListener(v -> {
            // Option order is On, Auto, Circulate, giving indexes 0 to 2, which matches the range
            // check in the listener.
            ArrayList<String> options = new ArrayList<>();
            options.add(getString(R.string.iot_thermostat_status_fan_on));
            options.add(getString(R.string.iot_thermostat_status_fan_auto));
            options.add(getString(R.string.iot_thermostat_status_fan_circulate));

            IconActionDropDown dropDown;
            String selectedText = mThermostat.getFanMode() == Common.ThermostatFanStatus.On ?
                    getString(R.string.iot_thermostat_status_fan_on) :
                    mThermostat.getFanMode() == Common.ThermostatFanStatus.Auto ?
                    getString(R.string.iot_thermostat_status_fan_auto) :
                    mThermostat.getFanMode() == Common.ThermostatFanStatus.Circulate ?
                    getString(R.string.iot_thermostat_status_fan_circulate) : "";
            dropDown = new IconActionDropDown(getActivity());
            dropDown.setOptions(options);
            dropDown.setTitle(getString(R.string.iot_thermostat_status_fan_mode));
            dropDown.selectOption(selectedText);
            dropDown.setOnOptionSelectedListener((anchorView, text, index) -> {
                if (index < 0 || (index > 2) || (text == null)) {
                    return;
                }

                // When no label matches, Unknown stays, and unlike the mode picker it is stored
                // and sent.
                Common.ThermostatFanStatus status = Common.ThermostatFanStatus.Unknown;
                if (text.compareToIgnoreCase(getString(R.string.iot_thermostat_status_fan_on)) == 0) {
                    status = Common.ThermostatFanStatus.On;
                } else if (text.compareToIgnoreCase(getString(R.string.iot_thermostat_status_fan_auto)) == 0) {
                    status = Common.ThermostatFanStatus.Auto;
                } else if (text.compareToIgnoreCase(getString(R.string.iot_thermostat_status_fan_circulate)) == 0) {
                    status = Common.ThermostatFanStatus.Circulate;
                }

                // Mode and state are both set to the choice with no same-value check, so picking
                // the current fan mode still triggers a send.
                mThermostat.setFanMode(status);
                mThermostat.setFanState(status);
                updateThermostat();
                updateThermostatSettings();
            });
            dropDown.showOptionsDialog();
        });

        Common.updateDrawableBackgroundColor(view.findViewById(R.id.background_smart_home_thermostat_minus), ContextCompat.getColor(getActivity(), R.color.background_dark_content));
        view.findViewById(R.id.btn_smart_home_thermostat_minus).setOnClickListener(v -> {
            // Refreshes the comfort number from the current mode and setpoints before stepping it,
            // since the mode or setpoints may have changed since the last redraw.
            updateComfortNumber();
            //1. Reduce temperature
            //2. Determine fan and HVACState
            if ((mThermostat == null) || (mComfortNumber <= 0)) {
                return;
            } else {
                // For example, a cool setpoint of 10.0 steps to 9.5, which is below the minimum,
                // so the tap is dropped and the setpoint stays at 10.0.
                mComfortNumber -= COMFORT_TEMP_INCREMENT_C;
                if (mComfortNumber < COMFORT_TEMP_MIN) {
                    return;
                }
                // Only Cool, Heat and Auto can reach here, because any other mode gives a comfort
                // number of 0. Cool and Heat take the stepped comfort number as their setpoint.
                switch (mThermostat.getHVACMode()) {
                    case Cool:
                        mThermostat.setCoolSetPointC(mComfortNumber);
                        break;
                    case Auto:
                        // In Auto both setpoints move by the same step, so their gap is kept and
                        // the midpoint moves by 0.5. The lower one, heat, must stay within
                        // COMFORT_TEMP_MIN as well, or the press is dropped.
                        if (mThermostat.getHeatSetPointC() - COMFORT_TEMP_INCREMENT_C < COMFORT_TEMP_MIN) {
                            return;
                        }
                        mThermostat.setCoolSetPointC(mThermostat.getCoolSetPointC() - COMFORT_TEMP_INCREMENT_C);
                        mThermostat.setHeatSetPointC(mThermostat.getHeatSetPointC() - COMFORT_TEMP_INCREMENT_C);
                        break;
                    case Heat:
                        mThermostat.setHeatSetPointC(mComfortNumber);
                        break;
                }

                // Recomputes the running state after the change. Auto checks cool before heat
                // here, the reverse of the mode picker; the two differ only when heat is above the
                // room and cool is below it. When idle, the fan state is set to Auto rather than
                // copied from the fan mode.
                if ((mThermostat.getHVACMode() == Common.ThermostatHVACStatus.Heat) &&
                        (mThermostat.getHeatSetPointC() > mThermostat.getTemperature())) {
                    mThermostat.setFanState(Common.ThermostatFanStatus.On);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Heat);
                } else if ((mThermostat.getHVACMode() == Common.ThermostatHVACStatus.Cool) &&
                        (mThermostat.getCoolSetPointC() < mThermostat.getTemperature())) {
                    mThermostat.setFanState(Common.ThermostatFanStatus.On);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Cool);
                } else if ((mThermostat.getHVACMode() == Common.ThermostatHVACStatus.Auto) &&
                        (mThermostat.getCoolSetPointC() < mThermostat.getTemperature())) {
                    mThermostat.setFanState(Common.ThermostatFanStatus.On);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Cool);
                } else if ((mThermostat.getHVACMode() == Common.ThermostatHVACStatus.Auto) &&
                        (mThermostat.getHeatSetPointC() > mThermostat.getTemperature())) {
                    mThermostat.setFanState(Common.ThermostatFanStatus.On);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Heat);
                } else {
                    mThermostat.setFanState(Common.ThermostatFanStatus.Auto);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Off);
                }

                // Only the numbers are redrawn. The status labels update when a successful send
                // calls updateThermostat.
                updateTemperatureView();
                updateThermostatSettings();
            }
        });
        Common.updateDrawableBackgroundColor(view.findViewById(R.id.background_smart_home_thermostat_plus), ContextCompat.getColor(getActivity(), R.color.background_dark_content));
        view.findViewById(R.id.btn_smart_home_thermostat_plus).setOnClickListener(v -> {
            // Same flow as minus, with the step going up and capped by the maximum instead.
            updateComfortNumber();
            //1. Raise temperature
            //2. Determine fan and HVACState
            if ((mThermostat == null) || (mComfortNumber <= 0)) {
                return;
            } else {
                // For example, a heat setpoint of 21.5 becomes 22.0, which is within the maximum,
                // and in Heat mode is stored as the new heat setpoint.
                mComfortNumber += COMFORT_TEMP_INCREMENT_C;
                if (mComfortNumber > COMFORT_TEMP_MAX) {
                    return;
                }
                switch (mThermostat.getHVACMode()) {
                    case Cool:
                        mThermostat.setCoolSetPointC(mComfortNumber);
                        break;
                    case Auto:
                        // In Auto both setpoints move by the same step, so their gap is kept and
                        // the midpoint moves by 0.5. The higher one, cool, must stay within
                        // COMFORT_TEMP_MAX as well, or the press is dropped.
                        if (mThermostat.getCoolSetPointC() + COMFORT_TEMP_INCREMENT_C > COMFORT_TEMP_MAX) {
                            return;
                        }
                        mThermostat.setCoolSetPointC(mThermostat.getCoolSetPointC() + COMFORT_TEMP_INCREMENT_C);
                        mThermostat.setHeatSetPointC(mThermostat.getHeatSetPointC() + COMFORT_TEMP_INCREMENT_C);
                        break;
                    case Heat:
                        mThermostat.setHeatSetPointC(mComfortNumber);
                        break;
                }

                if ((mThermostat.getHVACMode() == Common.ThermostatHVACStatus.Heat) &&
                        (mThermostat.getHeatSetPointC() > mThermostat.getTemperature())) {
                    mThermostat.setFanState(Common.ThermostatFanStatus.On);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Heat);
                } else if ((mThermostat.getHVACMode() == Common.ThermostatHVACStatus.Cool) &&
                        (mThermostat.getCoolSetPointC() < mThermostat.getTemperature())) {
                    mThermostat.setFanState(Common.ThermostatFanStatus.On);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Cool);
                } else if ((mThermostat.getHVACMode() == Common.ThermostatHVACStatus.Auto) &&
                        (mThermostat.getCoolSetPointC() < mThermostat.getTemperature())) {
                    mThermostat.setFanState(Common.ThermostatFanStatus.On);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Cool);
                } else if ((mThermostat.getHVACMode() == Common.ThermostatHVACStatus.Auto) &&
                        (mThermostat.getHeatSetPointC() > mThermostat.getTemperature())) {
                    mThermostat.setFanState(Common.ThermostatFanStatus.On);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Heat);
                } else {
                    mThermostat.setFanState(Common.ThermostatFanStatus.Auto);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Off);
                }

                updateTemperatureView();
                updateThermostatSettings();
            }
        });
        Common.updateDrawableBackgroundColor(view.findViewById(R.id.background_smart_home_thermostat_double_cool_plus), ContextCompat.getColor(getActivity(), R.color.background_dark_content));
        // Raising cool in Auto only widens the gap to heat, so just the maximum is checked. In
        // other modes the setpoints and states are left alone, but the redraw and the send still
        // happen.
        view.findViewById(R.id.btn_smart_home_thermostat_double_cool_plus).setOnClickListener(v -> {
            //1. Raise Cool
            switch (mThermostat.getHVACMode()) {
                case Auto:
                    if (mThermostat.getCoolSetPointC() + COMFORT_TEMP_INCREMENT_C <= COMFORT_TEMP_MAX) {
                        mThermostat.setCoolSetPointC(mThermostat.getCoolSetPointC() + COMFORT_TEMP_INCREMENT_C);
                    }
                    break;
            }

            //2. Determine fan and HVACState
            if ((mThermostat.getHVACMode() == Common.ThermostatHVACStatus.Auto)) {
                // Decides the running state from the setpoints, checking cool before heat, the
                // same as the single plus and minus buttons do.
                if (mThermostat.getCoolSetPointC() < mThermostat.getTemperature()) {
                    mThermostat.setFanState(Common.ThermostatFanStatus.On);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Cool);
                } else if (mThermostat.getHeatSetPointC() > mThermostat.getTemperature()) {
                    mThermostat.setFanState(Common.ThermostatFanStatus.On);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Heat);
                } else {
                    mThermostat.setFanState(Common.ThermostatFanStatus.Auto);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Off);
                }
            }

            updateTemperatureView();
            updateThermostatSettings();
        });
        Common.updateDrawableBackgroundColor(view.findViewById(R.id.background_smart_home_thermostat_double_cool_minus), ContextCompat.getColor(getActivity(), R.color.background_dark_content));
        view.findViewById(R.id.btn_smart_home_thermostat_double_cool_minus).setOnClickListener(v -> {
            //1. Reduce Cool
            double coolTemp, heatTemp = 0;
            switch (mThermostat.getHVACMode()) {
                case Auto:
                    coolTemp = mThermostat.getCoolSetPointC() - COMFORT_TEMP_INCREMENT_C;
                    // Heat moves down with cool only when the lowered cool would come closer than
                    // the gap to heat. With heat 20, cool 23 gives 22.5, which is not below 22.5,
                    // so heat stays. The next tap gives 22.0 and moves heat to 19.5, keeping the
                    // gap at 2.5.
                    heatTemp = (coolTemp < mThermostat.getHeatSetPointC() + COMFORT_TEMP_GAP_C) ?
                            mThermostat.getHeatSetPointC() - COMFORT_TEMP_INCREMENT_C : -1;
                    // All or nothing: cool, and heat when it has to move, must both stay at or
                    // above the minimum. With heat at 10.0 and cool at 12.5, heat would need to go
                    // to 9.5, so neither changes.
                    if (((heatTemp < 0) || (heatTemp >= COMFORT_TEMP_MIN)) && (coolTemp >= COMFORT_TEMP_MIN)) {
                        // Tells a lowered heat value apart from the -1 marker; any real value
                        // reaching here is at least the minimum and so positive.
                        if (heatTemp > 0) {
                            mThermostat.setHeatSetPointC(heatTemp);
                        }
                        mThermostat.setCoolSetPointC(coolTemp);
                    }
                    break;
            }

            //2. Determine fan and HVACState
            if ((mThermostat.getHVACMode() == Common.ThermostatHVACStatus.Auto)) {
                if (mThermostat.getCoolSetPointC() < mThermostat.getTemperature()) {
                    mThermostat.setFanState(Common.ThermostatFanStatus.On);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Cool);
                } else if (mThermostat.getHeatSetPointC() > mThermostat.getTemperature()) {
                    mThermostat.setFanState(Common.ThermostatFanStatus.On);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Heat);
                } else {
                    mThermostat.setFanState(Common.ThermostatFanStatus.Auto);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Off);
                }
            }

            updateTemperatureView();
            updateThermostatSettings();
        });
        Common.updateDrawableBackgroundColor(view.findViewById(R.id.background_smart_home_thermostat_double_heat_plus), ContextCompat.getColor(getActivity(), R.color.background_dark_content));
        view.findViewById(R.id.btn_smart_home_thermostat_double_heat_plus).setOnClickListener(v -> {
            //1. Raise Heat and cool
            double coolTemp, heatTemp = 0;
            switch (mThermostat.getHVACMode()) {
                case Auto:
                    // Mirror of cool minus: cool moves up with heat only when the raised heat
                    // would come closer than the gap. With heat 20 and cool 22.5, heat goes to
                    // 20.5 and cool to 23.
                    heatTemp = mThermostat.getHeatSetPointC() + COMFORT_TEMP_INCREMENT_C;
                    coolTemp = (heatTemp > mThermostat.getCoolSetPointC() - COMFORT_TEMP_GAP_C) ?
                            mThermostat.getCoolSetPointC() + COMFORT_TEMP_INCREMENT_C : -1;
                    // All or nothing: heat, and cool when it has to move, must both stay at or
                    // below COMFORT_TEMP_MAX, or neither setpoint changes. The -1
                    // marker passes this check.
                    if (((coolTemp < 0) || (coolTemp <= COMFORT_TEMP_MAX)) && (heatTemp <= COMFORT_TEMP_MAX)) {
                        if (coolTemp > 0) {
                            mThermostat.setCoolSetPointC(coolTemp);
                        }
                        mThermostat.setHeatSetPointC(heatTemp);
                    }
                    break;
            }

            //2. Determine fan and HVACState
            if ((mThermostat.getHVACMode() == Common.ThermostatHVACStatus.Auto)) {
                if (mThermostat.getCoolSetPointC() < mThermostat.getTemperature()) {
                    mThermostat.setFanState(Common.ThermostatFanStatus.On);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Cool);
                } else if (mThermostat.getHeatSetPointC() > mThermostat.getTemperature()) {
                    mThermostat.setFanState(Common.ThermostatFanStatus.On);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Heat);
                } else {
                    mThermostat.setFanState(Common.ThermostatFanStatus.Auto);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Off);
                }
            }

            updateTemperatureView();
            updateThermostatSettings();
        });
        Common.updateDrawableBackgroundColor(view.findViewById(R.id.background_smart_home_thermostat_double_heat_minus), ContextCompat.getColor(getActivity(), R.color.background_dark_content));
        // Lowering heat in Auto only widens the gap to cool, so just the minimum is checked; other
        // modes still redraw and send.
        view.findViewById(R.id.btn_smart_home_thermostat_double_heat_minus).setOnClickListener(v -> {
            //1. Reduce Heat
            switch (mThermostat.getHVACMode()) {
                case Auto:
                    if (mThermostat.getHeatSetPointC() - COMFORT_TEMP_INCREMENT_C >= COMFORT_TEMP_MIN) {
                        mThermostat.setHeatSetPointC(mThermostat.getHeatSetPointC() - COMFORT_TEMP_INCREMENT_C);
                    }
                    break;
            }

            //2. Determine fan and HVACState
            if ((mThermostat.getHVACMode() == Common.ThermostatHVACStatus.Auto)) {
                if (mThermostat.getCoolSetPointC() < mThermostat.getTemperature()) {
                    mThermostat.setFanState(Common.ThermostatFanStatus.On);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Cool);
                } else if (mThermostat.getHeatSetPointC() > mThermostat.getTemperature()) {
                    mThermostat.setFanState(Common.ThermostatFanStatus.On);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Heat);
                } else {
                    mThermostat.setFanState(Common.ThermostatFanStatus.Auto);
                    mThermostat.setHVACState(Common.ThermostatHVACStatus.Off);
                }
            }

            updateTemperatureView();
            updateThermostatSettings();
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Make the dialog fill the screen
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Defers the first full redraw until the view has been laid out. The listener removes
        // itself first, so each onStart draws once and later layout passes do not redraw.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                updateThermostat();
            }
        });
    }

    /**
     * Debounces sends. For taps at 0 s, 1 s and 1.5 s, the first two runnables are removed, and
     * only the one posted at 1.5 s runs, at 3.5 s. The runnable reads the model when it fires, so
     * it sends the latest values.
     */
    private void updateThermostatSettings() {
        if (mUpdateHandler != null && mUpdateRunnable != null) {
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
        }

        mUpdateRunnable = () -> {
            //Stop previous task if running
            if (mUpdateSettingsTask != null) {
                mUpdateSettingsTask.cancel(true);
            }
            mUpdateSettingsTask = new UpdateSettingsTask();
            mUpdateSettingsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        };

        // The Handler posts to the looper of the calling thread. The click listeners and task
        // callbacks that call this method run on the main thread.
        mUpdateHandler = new Handler();
        mUpdateHandler.postDelayed(mUpdateRunnable, UPDATE_SETTINGS_DELAY_MILLI_SEC);
    }

    /**
     * Sends mThermostat through SmartHomeThermostatUpdateWs on the thread pool. Failures are
     * recorded on the web service object and end in onCancelled rather than onPostExecute.
     */
    private class UpdateSettingsTask extends AsyncTask<Void, Void, Void> {
        /**
         * A web service object per task, so the error code and message read after a send belong to
         * that send alone.
         */
        private final SmartHomeThermostatUpdateWs mWebService = new SmartHomeThermostatUpdateWs();

        @Override
        protected void onPreExecute() {
            // Shows the activity's progress dialog only when this fragment still has a view and is
            // hosted by BlankActivity.
            if ((getView() != null) && (getActivity() instanceof BlankActivity)) {
                ((BlankActivity) getActivity()).showProgressDialog();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs off the main thread and reads mThermostat as it is at that moment; the main
                // thread can still edit it during the call.
                mWebService.updateThermostatInfo(getActivity(), mThermostat);
            } catch (RentCafeResidentException e) {
                mWebService.setErrorMessage(e.getMessage());
                cancel(true);
            } catch (RentCafeCertificateException e) {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            } catch (Exception e) {
                Common.logException(e);
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Hides the progress dialog before the activity and view checks, so it is cleared
                // even when the result is then dropped.
                if (getActivity() instanceof BlankActivity) {
                    ((BlankActivity) getActivity()).hideProgressDialog();
                }

                //Exit if activity is gone
                if ((getActivity() == null) || (getActivity().isFinishing())) {
                    return;
                }
                //Exit if view is gone
                if (getView() == null) {
                    return;
                }
                // A timeout logs the user out. An empty error message means success and redraws
                // the whole view, and any other message is shown in a Snackbar.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
                    Common.timeoutLogout(getActivity());
                } else if (mWebService.getErrorMessage().length() == 0) {
                    updateThermostat();
                } else {
                    onAsyncTaskFailed(mWebService.getErrorMessage());
                }
            } catch (Exception e) {
                // Any failure while handling the result is logged and replaced by the general
                // error message.
                Common.logException(e);
                onAsyncTaskFailed(getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled() {
            // A send replaced by a newer one leaves the progress and the word to that one.
            if (this != mUpdateSettingsTask) {
                return;
            }
            // Reached for a current task that failed, since one that was replaced returned above.
            try {
                if (getActivity() instanceof BlankActivity) {
                    ((BlankActivity) getActivity()).hideProgressDialog();
                }

                // Display error message
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
                    //Invalid certificate dialog
                    Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
                        mUpdateSettingsTask = new UpdateSettingsTask();
                        mUpdateSettingsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }).show();
                } else {
                    // Every other cause, including a resident error with its own message, shows
                    // the general error text here.
                    onAsyncTaskFailed(getString(R.string.err_msg_general));
                }
            } catch (Exception e) {
                Common.logException(e);
            }
        }
    }// asyncTask

    /**
     * Hides progress and shows the message only while the fragment has a view; any exception while
     * doing so is logged instead of thrown.
     */
    private void onAsyncTaskFailed(String errorMessage) {
        try {
            if (getView() != null) {
                if (getActivity() instanceof BlankActivity) {
                    ((BlankActivity) getActivity()).hideProgressDialog();
                }

                Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Common.logException(e);
        }
    }

    /**
     * Replaces the model and redraws everything without scheduling a send. Later edits from the
     * controls apply to the object passed in.
     */
    void updateThermostat(SmartHomeThermostat thermostat) {
        mThermostat = thermostat;
        updateThermostat();
    }

    /**
     * Redraws the setpoint numbers first, then the temperature, status, mode, fan and section
     * visibility.
     */
    private void updateThermostat() {
        updateTemperatureView();
        updateThermostatStatusView();
    }

    /**
     * Fills the single comfort number and the Auto cool and heat numbers in the unit chosen in
     * shared preferences, which defaults to Fahrenheit when unset.
     */
    private void updateTemperatureView() {

        // The view is gone before onCreateView or after it is destroyed; a pending send or
        // callback can still call here then.
        if ((getView() == null) || (mThermostat == null)) {
            return;
        }

        // Recomputes the comfort number from the current mode and setpoints before showing it.
        updateComfortNumber();

        TextView lblComfortNumber = getView().findViewById(R.id.lbl_smart_home_thermostat_comfort_number);
        TextView lblDoubleCoolNumber = getView().findViewById(R.id.lbl_smart_home_thermostat_double_cool_number);
        TextView lblDoubleHeatNumber = getView().findViewById(R.id.lbl_smart_home_thermostat_double_heat_number);
        // A comfort number of 0 shows "--" on all three labels, even when the cool or heat
        // setpoint on its own is known.
        if (mComfortNumber > 0) {
            String displayUnit = getActivity().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE)
                    .getString(getString(R.string.pref_key_smart_home_display_unit),
                            getString(R.string.fahrenheit));
            if (displayUnit.equalsIgnoreCase(getString(R.string.celsius))) {
                // Celsius shows one decimal with a period whatever the device locale, because
                // Locale.US is used.
                lblComfortNumber.setText(String.format(Locale.US, "%.1f", mComfortNumber));
                lblDoubleCoolNumber.setText(String.format(Locale.US, "%.1f",
                        mThermostat.getCoolSetPointC()));
                lblDoubleHeatNumber.setText(String.format(Locale.US, "%.1f",
                        mThermostat.getHeatSetPointC()));
            } else {
                // Fahrenheit shows whole degrees; Math.round rounds halves up, so a converted
                // value of 72.5 shows as 73.
                lblComfortNumber.setText(String.format(Locale.US, "%d",
                        Math.round(Formatter.fromCelsiusToFahrenheit(mComfortNumber))));
                lblDoubleCoolNumber.setText(String.format(Locale.US, "%d",
                        Math.round(Formatter.fromCelsiusToFahrenheit(mThermostat.getCoolSetPointC()))));
                lblDoubleHeatNumber.setText(String.format(Locale.US, "%d",
                        Math.round(Formatter.fromCelsiusToFahrenheit(mThermostat.getHeatSetPointC()))));
            }
        } else {
            lblComfortNumber.setText("--");
            lblDoubleCoolNumber.setText("--");
            lblDoubleHeatNumber.setText("--");
        }
    }

    /**
     * Fills the room temperature, status line, mode and fan labels, and chooses which comfort
     * section to show.
     */
    private void updateThermostatStatusView() {
        if (getView() == null) {
            return;
        }

        TextView lblName = getView().findViewById(R.id.lbl_smart_home_thermostat_name);
        lblName.setText(getString(R.string.iot_thermostat));

        boolean hideComfortZone;
        String displayUnit = getActivity().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE)
                .getString(getString(R.string.pref_key_smart_home_display_unit),
                        getString(R.string.fahrenheit));
        TextView lblHubTemperature = getView().findViewById(R.id.lbl_smart_home_thermostat_temperature);
        lblHubTemperature.setTextColor(ContextCompat.getColor(getActivity(), R.color.c_light_x2));
        // Room temperature uses the same unit preference: one decimal with a degree sign for
        // Celsius, or the rounded Fahrenheit value with no decimals.
        if (displayUnit.equalsIgnoreCase(getString(R.string.celsius))) {
            lblHubTemperature.setText(String.format(Locale.US, "%.1f\u00B0C", mThermostat.getTemperature()));
        } else {
            lblHubTemperature.setText(String.format(Locale.US, "%s\u00B0F",
                    new DecimalFormat("#").format(Math.round(Formatter.fromCelsiusToFahrenheit(mThermostat.getTemperature())))));
        }

        ImageView imgMode = getView().findViewById(R.id.img_smart_home_thermostat_mode);
        TextView lblMode = getView().findViewById(R.id.lbl_smart_home_thermostat_mode);
        TextView lblFan = getView().findViewById(R.id.lbl_smart_home_thermostat_fan);
        TextView lblStatus = getView().findViewById(R.id.lbl_smart_home_thermostat_status);
        ProgressBar thermostatProgress = getView().findViewById(R.id.progressbar_smart_home_thermostat);
        // While loading, the activity progress dialog and inline progress bar show and the comfort
        // sections are hidden. The mode and fan labels keep their previous text.
        if (mThermostat.isLoading()) {
            if (getActivity() instanceof BlankActivity) {
                ((BlankActivity) getActivity()).showProgressDialog();
            }
            hideComfortZone = true;
            lblStatus.setText(getString(R.string.loading_now));
            thermostatProgress.setVisibility(View.VISIBLE);
        } else {
            if (getActivity() instanceof BlankActivity) {
                ((BlankActivity) getActivity()).hideProgressDialog();
            }
            // Comfort sections stay hidden when the mode is Off or Error, since neither has a
            // setpoint to adjust.
            hideComfortZone = (mThermostat.getHVACMode() == Common.ThermostatHVACStatus.Off) ||
                    (mThermostat.getHVACMode() == Common.ThermostatHVACStatus.Error);
            thermostatProgress.setVisibility(View.GONE);
            StringBuilder stringBuilder = new StringBuilder();
            // The first part of the status comes from the running state. An Auto running state is
            // resolved against the setpoints: room above cool reads as cool, below heat as heat,
            // and anything else as hold.
            switch (mThermostat.getHVACState()) {
                case Error:
                    stringBuilder.append(getString(R.string.iot_thermostat_status_error));
                    break;
                case Off:
                    stringBuilder.append(getString(R.string.iot_thermostat_status_system_off));
                    break;
                case Heat:
                    stringBuilder.append(getString(R.string.iot_thermostat_status_system_heat));
                    break;
                case Cool:
                    stringBuilder.append(getString(R.string.iot_thermostat_status_system_cool));
                    break;
                case Auto:
                    if (mThermostat.getTemperature() > mThermostat.getCoolSetPointC()) {
                        stringBuilder.append(getString(R.string.iot_thermostat_status_system_cool));
                    } else if (mThermostat.getTemperature() < mThermostat.getHeatSetPointC()) {
                        stringBuilder.append(getString(R.string.iot_thermostat_status_system_heat));
                    } else {
                        stringBuilder.append(getString(R.string.iot_thermostat_status_system_hold));
                    }
                    break;
            }
            // Only fan On and Circulate add text, with a comma only when a state part came first;
            // for example, Cool with fan On reads as the cool text, a comma, then the fan-on text.
            switch (mThermostat.getFanState()) {
                case On:
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(", ");
                    }
                    stringBuilder.append(getString(R.string.iot_thermostat_status_fan_status_on));
                    break;
                case Circulate:
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(", ");
                    }
                    stringBuilder.append(getString(R.string.iot_thermostat_status_fan_status_circulating));
                    break;
            }
            lblStatus.setText(stringBuilder.toString());

            // Error and Off share the generic mode icon and label.
            switch (mThermostat.getHVACMode()) {
                case Error:
                case Off:
                    imgMode.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_thermostat_mode));
                    lblMode.setText(getString(R.string.iot_thermostat_status_mode));
                    break;
                case Cool:
                    imgMode.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_thermostat_cool));
                    lblMode.setText(getString(R.string.iot_thermostat_status_cool));
                    break;
                case Heat:
                    imgMode.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_thermostat_heat));
                    lblMode.setText(getString(R.string.iot_thermostat_status_heat));
                    break;
                case Auto:
                    imgMode.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_thermostat_auto));
                    lblMode.setText(getString(R.string.iot_thermostat_status_auto_mode));
                    break;
            }
            // An Unknown fan mode is labelled as off.
            switch (mThermostat.getFanMode()) {
                case On:
                    lblFan.setText(getString(R.string.iot_thermostat_status_fan_mode_on));
                    break;
                case Circulate:
                    lblFan.setText(getString(R.string.iot_thermostat_status_fan_circulate));
                    break;
                case Auto:
                    lblFan.setText(getString(R.string.iot_thermostat_status_fan_mode_auto));
                    break;
                case Unknown:
                    lblFan.setText(getString(R.string.iot_thermostat_status_fan_mode_off));
                    break;
            }
        }

        // Auto shows the double section with separate cool and heat controls. Cool and Heat show
        // the single section, and hidden cases show neither.
        if (hideComfortZone) {
            getView().findViewById(R.id.section_smart_home_thermostat_comfort_zone_single).setVisibility(View.GONE);
            getView().findViewById(R.id.section_smart_home_thermostat_comfort_zone_double).setVisibility(View.GONE);
        } else if (mThermostat.getHVACMode() == Common.ThermostatHVACStatus.Auto) {
            getView().findViewById(R.id.section_smart_home_thermostat_comfort_zone_single).setVisibility(View.GONE);
            getView().findViewById(R.id.section_smart_home_thermostat_comfort_zone_double).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.section_smart_home_thermostat_comfort_zone_single).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.section_smart_home_thermostat_comfort_zone_double).setVisibility(View.GONE);
        }
    }

    /**
     * Resets to 0 first, so a value from an earlier mode never carries over. Non-positive
     * setpoints count as unknown. In Auto, heat 20 and cool 24 give 22; with only one setpoint
     * positive, that one is used.
     */
    private void updateComfortNumber() {
        mComfortNumber = 0;
        if (mThermostat == null) {
            return;
        }
        switch (mThermostat.getHVACMode()) {
            case Cool:
                if (mThermostat.getCoolSetPointC() > 0) {
                    mComfortNumber = mThermostat.getCoolSetPointC();
                }
                break;
            case Heat:
                if (mThermostat.getHeatSetPointC() > 0) {
                    mComfortNumber = mThermostat.getHeatSetPointC();
                }
                break;
            case Auto:
                if ((mThermostat.getCoolSetPointC() > 0) && (mThermostat.getHeatSetPointC() > 0)) {
                    mComfortNumber = (mThermostat.getCoolSetPointC() + mThermostat.getHeatSetPointC()) / 2.0;
                } else if (mThermostat.getCoolSetPointC() > 0) {
                    mComfortNumber = mThermostat.getCoolSetPointC();
                } else if (mThermostat.getHeatSetPointC() > 0) {
                    mComfortNumber = mThermostat.getHeatSetPointC();
                }
                break;
        }
    }

}
