package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.firstkey.classes.UserRegistration;

/**
 * The e-mail step of registration, for the property chosen in the previous step.
 */
public class RegistrationEmailFragment extends Fragment {

	public static final String FRAGMENT_NAME = "registration_email";
	private static final String BUNDLE_KEY_USER_REGISTRATION = "bundle_key_user_registration";

	public static RegistrationEmailFragment newInstance(UserRegistration userRegistration) {
		final RegistrationEmailFragment fragment = new RegistrationEmailFragment();
		final Bundle args = new Bundle();
		args.putSerializable(BUNDLE_KEY_USER_REGISTRATION, userRegistration);
		fragment.setArguments(args);
		return fragment;
	}

	public UserRegistration getUserRegistration() {
		return (UserRegistration) requireArguments().getSerializable(BUNDLE_KEY_USER_REGISTRATION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final TextView result = new TextView(getContext());
		result.setPadding(32, 32, 32, 32);
		result.setText(getUserRegistration().getProperty().getName());
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof RegistrationActivity) {
			((RegistrationActivity) getActivity()).disableSearch();
			((RegistrationActivity) getActivity()).getStepView().setSelectedIndex(1);
		}
	}
}
