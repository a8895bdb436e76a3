package com.evremex.systems.rentcafe.resident.firstkey;

import android.view.View;
import android.widget.TextView;

import com.evremex.systems.rentcafe.resident.firstkey.views.redesign.HomeActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.redesign.HomeFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Runs the app in Robolectric from the launcher against a running stand-in (not part of the test
 * run): {@code mvn -o -q test -Dtest=LauncherRun -Dws.url=http://127.0.0.1:8080/resident}. Signs
 * in with the stand-in's resident, picks the first profile and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherRun {

	@Test
	public void run() {
		final HomeActivity home = HomeFlow.home(0);
		HomeFlow.nextStarted(home);
		HomeFlow.waitFor(() -> home.getResidentProfile().isCustomPageTaskCompleted());
		System.out.println(((TextView) home.findViewById(R.id.lbl_fragment_home_name_card_name)).getText());
		System.out.println(((TextView) home.findViewById(R.id.lbl_fragment_home_name_card_balance)).getText());
		for (int id : new int[] { R.id.grid_fragment_re_home_tile_grid, R.id.cnv_activity_home_nav_view }) {
			final ArrayList<TextView> texts = new ArrayList<>();
			collect(home.findViewById(id), texts);
			for (TextView text : texts) {
				System.out.println("  " + text.getText());
			}
		}
	}

	private static void collect(View view, ArrayList<TextView> texts) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add((TextView) view);
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			collect(((android.view.ViewGroup) view).getChildAt(i), texts);
		}
	}
}
