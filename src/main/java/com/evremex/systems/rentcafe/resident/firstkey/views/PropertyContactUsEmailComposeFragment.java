package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentContact;

/**
 * Writing to a contact of the property who has no phone number (Contact Us on the home screen):
 * the contact it is given ("bundle_key_contact"), a subject and a message, which Send hands with
 * the contact's address to the device's mail app.
 */
public class PropertyContactUsEmailComposeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ResidentContact contact = (ResidentContact) requireArguments().getSerializable("bundle_key_contact");
		final View view = inflater.inflate(R.layout.fragment_property_contact_us_email_compose, container, false);
		((TextView) view.findViewById(R.id.lbl_fragment_contact_us_email_contact)).setText(getString(R.string.contact_us_email, contact.getName()) + "\n" + contact.getEmail());
		final TextView subject = view.findViewById(R.id.txt_fragment_contact_us_email_subject);
		final TextView message = view.findViewById(R.id.txt_fragment_contact_us_email_message);
		view.findViewById(R.id.btn_fragment_contact_us_email_send).setOnClickListener(button -> startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + contact.getEmail()))
				.putExtra(Intent.EXTRA_SUBJECT, subject.getText().toString())
				.putExtra(Intent.EXTRA_TEXT, message.getText().toString())));
		return view;
	}
}
