/*
 * Lists the profiles passed in the intent as name and tenant code. A tap returns the chosen
 * profile as the result and closes the screen. The list is built in code with no layout file.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;

import java.util.ArrayList;

/**
 * Lets a resident of several units choose one ("bundle_key_profiles"); returns it as
 * "bundle_key_selected_profile".
 */
public class ProfileSelectionActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.profile_selection_title);

		@SuppressWarnings("unchecked")
		final ArrayList<ResidentProfile> profiles = (ArrayList<ResidentProfile>) getIntent().getSerializableExtra("bundle_key_profiles");
		final ArrayList<String> labels = new ArrayList<>();
		for (ResidentProfile profile : profiles) {
			// Two lines per row: full name, then tenant code.
			labels.add(profile.getFullName() + "\n" + profile.getTenantCode());
		}

		final ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
		listView.setOnItemClickListener((parent, view, position, id) -> {
			// Row position indexes profiles directly, because labels were built in the same order.
			setResult(RESULT_OK, new Intent().putExtra("bundle_key_selected_profile", profiles.get(position)));
			finish();
		});
		setContentView(listView);
	}
}
