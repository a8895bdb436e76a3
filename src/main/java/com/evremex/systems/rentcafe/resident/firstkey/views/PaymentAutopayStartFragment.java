package com.evremex.systems.rentcafe.resident.firstkey.views;

import androidx.fragment.app.Fragment;

/**
 * Auto pay set-up, opened after a one-time payment (HomeActivity, INTENT_REQUEST_CODE_PAYMENT). A navigation target: BlankActivity shows it under its title with the profile it is given.
 */
public class PaymentAutopayStartFragment extends Fragment {
}
