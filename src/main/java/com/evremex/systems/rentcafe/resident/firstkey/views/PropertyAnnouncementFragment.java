package com.evremex.systems.rentcafe.resident.firstkey.views;

import androidx.fragment.app.Fragment;

/**
 * The property's announcements, opened from a home tile or the drawer. A navigation target: BlankActivity shows it under its title with the profile it is given;
 * no file of the app shows its content.
 */
public class PropertyAnnouncementFragment extends Fragment {
}
