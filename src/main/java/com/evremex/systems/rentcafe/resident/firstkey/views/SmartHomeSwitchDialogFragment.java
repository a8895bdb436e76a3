/*
 * Creates switch dialogs; all behaviour comes from SmartHomeDeviceDialogFragment.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeDevice;

/**
 * Dialog for one switch: see {@link SmartHomeDeviceDialogFragment}.
 */
public class SmartHomeSwitchDialogFragment extends SmartHomeDeviceDialogFragment {

    /**
     * withDevice puts the device into the arguments, where onCreate reads it back.
     */
    public static SmartHomeSwitchDialogFragment newInstance(SmartHomeDevice device) {
        return withDevice(new SmartHomeSwitchDialogFragment(), device);
    }
}
