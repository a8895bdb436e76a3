package com.evremex.systems.rentcafe.resident.firstkey.views;

import androidx.fragment.app.Fragment;

/**
 * Auto pay set-up, opened after a one-time payment (HomeActivity, request 9). A navigation target: BlankActivity shows it under its title with the profile it is given;
 * no file of the app shows its content.
 */
public class PaymentAutopayStartFragment extends Fragment {
}
