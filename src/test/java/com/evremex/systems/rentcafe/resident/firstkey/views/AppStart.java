package com.evremex.systems.rentcafe.resident.firstkey.views;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.firstkey.views.redesign.HomeActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.redesign.HomeFlow;

import org.robolectric.Robolectric;

/** A screen reached as the app reaches it: sign in, pick the profile, tap a home tile or drawer entries. */
final class AppStart {

	private AppStart() {
	}

	/** Taps the texts in the view with that id (the tile grid or the drawer) and starts the screen the last tap opens. */
	static BlankActivity open(Class<? extends Fragment> fragment, int profileIndex, int rootId, String... taps) {
		final HomeActivity home = HomeFlow.home(profileIndex);
		for (String text : taps) {
			HomeFlow.tap(home, rootId, text);
		}
		Intent intent;
		do {
			intent = HomeFlow.nextStarted(home).intent;
		} while (PropertyAnnouncementPopupFragment.class.getCanonicalName().equals(intent.getStringExtra("bundle_key_start_with_fragment_name")));
		assertEquals(fragment.getCanonicalName(), intent.getStringExtra("bundle_key_start_with_fragment_name"));
		return Robolectric.buildActivity(BlankActivity.class, intent).setup().get();
	}
}
