package com.evremex.systems.rentcafe.resident.firstkey.views;

import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeDevice;

/**
 * Dialog for one sensor (contact, motion or water): see {@link SmartHomeDeviceDialogFragment}.
 */
public class SmartHomeSensorDialogFragment extends SmartHomeDeviceDialogFragment {

    public static SmartHomeSensorDialogFragment newInstance(SmartHomeDevice device) {
        return withDevice(new SmartHomeSensorDialogFragment(), device);
    }
}
