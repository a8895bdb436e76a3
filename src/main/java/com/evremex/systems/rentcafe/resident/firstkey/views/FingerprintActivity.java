package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

/**
 * Fingerprint sign-in set-up, offered once per user by the home screen. A navigation target: it
 * opens under its title and has no content of its own.
 */
public class FingerprintActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.setCustomTitle(this, getString(R.string.fingerprint_title));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
