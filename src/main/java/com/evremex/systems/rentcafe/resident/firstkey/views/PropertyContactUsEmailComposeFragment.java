package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentContact;

/**
 * Writing to a contact of the property who has no phone number (Contact Us on the home screen).
 * A navigation target: it shows the contact it is given ("bundle_key_contact"); no file of the app
 * shows the rest of its content.
 */
public class PropertyContactUsEmailComposeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ResidentContact contact = (ResidentContact) requireArguments().getSerializable("bundle_key_contact");
		final TextView view = new TextView(getContext());
		final int margin = getResources().getDimensionPixelSize(R.dimen.margin_extra);
		view.setPadding(margin, margin, margin, margin);
		view.setText(getString(R.string.contact_us_email, contact.getName()) + "\n" + contact.getEmail());
		return view;
	}
}
