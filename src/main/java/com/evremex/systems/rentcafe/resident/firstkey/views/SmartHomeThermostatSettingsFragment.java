/*
 * Lets the user choose Celsius or Fahrenheit for smart-home temperatures and saves the choice to
 * the app's private shared preferences as soon as a radio button is tapped. The thermostat passed
 * to newInstance is only carried along, so that Back can hand it to the target's
 * showThermostatDrawerView before this screen is popped.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeThermostat;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

/**
 * Thermostat settings: the unit temperatures are shown in (pref
 * pref_key_smart_home_display_unit). Back re-opens the thermostat through the target, a
 * SmartHomeThermostatCallback.
 */
public class SmartHomeThermostatSettingsFragment extends Fragment implements Common.OnBackClickListener {
    /**
     * Argument key under which newInstance stores the thermostat.
     */
    private static final String BUNDLE_KEY_THERMOSTAT = "bundle_key_thermostat";

    /**
     * Stays null when there are no arguments, and Back then skips the callback.
     */
    private SmartHomeThermostat mThermostat;

    public static SmartHomeThermostatSettingsFragment newInstance(SmartHomeThermostat thermostat) {
        SmartHomeThermostatSettingsFragment fragment = new SmartHomeThermostatSettingsFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_THERMOSTAT, thermostat);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mThermostat = (SmartHomeThermostat) getArguments().getSerializable(BUNDLE_KEY_THERMOSTAT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smart_home_thermostat_settings, container, false);

        final SharedPreferences preferences = getActivity().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
        final String unitKey = getString(R.string.pref_key_smart_home_display_unit);
        // A missing or unrecognised value counts as Fahrenheit, and the comparison ignores case.
        boolean isCelsius = preferences.getString(unitKey, getString(R.string.fahrenheit)).equalsIgnoreCase(getString(R.string.celsius));

        RadioButton celsius = view.findViewById(R.id.rb_smart_home_thermostat_settings_celsius);
        RadioButton fahrenheit = view.findViewById(R.id.rb_smart_home_thermostat_settings_fahrenheit);
        celsius.setChecked(isCelsius);
        fahrenheit.setChecked(!isCelsius);
        // apply writes in the background. No other view is redrawn here, so screens pick up the
        // unit when they next read the preference.
        celsius.setOnClickListener(v -> preferences.edit().putString(unitKey, getString(R.string.celsius)).apply());
        fahrenheit.setOnClickListener(v -> preferences.edit().putString(unitKey, getString(R.string.fahrenheit)).apply());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks for user inactivity and sets the screen title on every resume.
        Common.checkUserInactivity(getActivity());
        Common.setCustomTitle(getActivity(), getString(R.string.iot_device_settings));
    }

    @Override
    public boolean onBackClicked() {
        // The thermostat reopens only when the target implements the callback and a thermostat was
        // passed. The pop runs either way, and returning true marks Back as handled.
        if (getTargetFragment() instanceof Common.SmartHomeThermostatCallback && mThermostat != null) {
            ((Common.SmartHomeThermostatCallback) getTargetFragment()).showThermostatDrawerView(mThermostat);
        }
        getFragmentManager().popBackStack();
        return true;
    }
}
