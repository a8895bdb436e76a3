/*
 * Creates dimmer dialogs; all behaviour comes from SmartHomeDeviceDialogFragment.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeDevice;

/**
 * Dialog for one dimmer: see {@link SmartHomeDeviceDialogFragment}.
 */
public class SmartHomeDimmerDialogFragment extends SmartHomeDeviceDialogFragment {

    /**
     * withDevice puts the device into the arguments, where onCreate reads it back.
     */
    public static SmartHomeDimmerDialogFragment newInstance(SmartHomeDevice device) {
        return withDevice(new SmartHomeDimmerDialogFragment(), device);
    }
}
