package com.evremex.systems.rentcafe.resident.firstkey.views;

import androidx.fragment.app.Fragment;

/**
 * Push-notification settings, opened from the drawer. A navigation target: BlankActivity shows it under its title with the profile it is given;
 * it has no content of its own.
 */
public class PushNotificationSettingsFragment extends Fragment {
}
