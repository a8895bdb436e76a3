package com.evremex.systems.rentcafe.resident.firstkey.views;

import androidx.fragment.app.Fragment;

/**
 * Push-notification settings, opened from the drawer. A navigation target: BlankActivity shows it under its title with the profile it is given;
 * no file of the app shows its content.
 */
public class PushNotificationSettingsFragment extends Fragment {
}
