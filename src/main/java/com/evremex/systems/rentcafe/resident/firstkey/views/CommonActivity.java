package com.evremex.systems.rentcafe.resident.firstkey.views;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts the lists of type "bundle_key_common_activity_type": 0 work orders, 2 bulletin board.
 */
public class CommonActivity extends AppCompatActivity {

	/** A fragment that loads web data, reloaded when the data changes. */
	public interface WebserviceActor {
		void refreshWebData();

		void onCancelWebData();
	}

	public interface ActionButtonListener {
		void onActionButtonPressed();
	}
}
