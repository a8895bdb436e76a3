/*
 * Shared helpers for the Smart home UI tests. They start BlankActivity on the Smart home fragment
 * after signing in through TestServer, then find, lay out, read and click views, fragments and
 * dialogs. waitFor is the point where the tests synchronise: it idles the main looper and polls
 * until a condition holds, so each step is written as a condition on the screen. row lays a
 * RecyclerView out at a fixed size before asking it for a holder, and the dialog helpers search
 * the latest dialog's view tree.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.TestServer;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Starts Smart home as its home tile does and drives its screens. */
final class SmartHomeTesting {

	private SmartHomeTesting() {
	}

	static BlankActivity startSmartHome() {
		// Signs in first; startSmartHomeSignedIn alone serves a caller that has already signed in.
		TestServer.signIn(RuntimeEnvironment.getApplication());
		return startSmartHomeSignedIn();
	}

	static BlankActivity startSmartHomeSignedIn() {
		// The profile carries only a first name, and the extras tell BlankActivity which fragment
		// to open.
		ResidentProfile profile = new ResidentProfile();
		profile.setFirstName("Riley");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlankActivity.class)
				.putExtra("bundle_key_start_with_fragment_name", SmartHomeFragment.class.getCanonicalName())
				.putExtra("bundle_key_selected_profile", profile);
		return Robolectric.buildActivity(BlankActivity.class, intent).setup().get();
	}

	/** Runs the main looper (and the tasks' replies) until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		// The limit is 15 seconds of real time, polled every 20 ms.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper();
			// A RuntimeException, such as a missing view or a failed cast before the screen
			// exists, counts as not yet true rather than as a failure.
			try {
				if (condition.getAsBoolean()) {
					return;
				}
			} catch (RuntimeException e) {
				// not there yet
			}
			if (System.currentTimeMillis() > end) {
				// fail throws an AssertionError, which ends the loop because only RuntimeException
				// is caught.
				fail("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A laid-out row of the list with that id. */
	static View row(View root, int listId, int position) {
		RecyclerView list = root.findViewById(listId);
		// An exact 1080 by 20000 size gives room to bind every row. A position beyond that gets no
		// holder, so .itemView throws NullPointerException, which waitFor retries.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	static int rowCount(View root, int listId) {
		// The count comes from the adapter, so it includes rows that are not laid out.
		return ((RecyclerView) root.findViewById(listId)).getAdapter().getItemCount();
	}

	/** A card of the Smart home grid: 2 the lock, 3 the thermostat, 4 switch, 5 dimmer, 6-8 sensors. */
	static View card(Activity activity, int position) {
		return row(activity.findViewById(android.R.id.content), R.id.list_fragment_smart_home_devices, position);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static Fragment fragment(BlankActivity activity, String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static Fragment top(BlankActivity activity) {
		// The fragment in the content container is the screen currently on top.
		return activity.getSupportFragmentManager().findFragmentById(R.id.container_activity_blank_content);
	}

	static View dialogView(BlankActivity activity, String tag) {
		return ((DialogFragment) fragment(activity, tag)).getView();
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Idling runs the work the click posted before the caller checks anything.
		ShadowLooper.idleMainLooper();
	}

	/** The view showing exactly that text, or null. */
	static View findText(View view, String text) {
		// Matching ignores case, so "DONE" finds a button shown as "Done". Only shown views count,
		// and the first match in depth-first order wins.
		if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the button of the latest dialog that shows that text. */
	static void clickInDialog(String text) {
		View view = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		// List dialog items are found by climbing parents until one sits in an AdapterView and are
		// clicked through that list; any other view is clicked directly. If no text matched, view
		// is null and this loop throws.
		for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	static String latestDialogText() {
		return allText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** The texts shown under the view, one a line. */
	static String allText(View view) {
		StringBuilder text = new StringBuilder();
		// Hidden views add nothing, but their children are still visited; isShown drops those too.
		if (view instanceof TextView && view.isShown()) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(allText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}
}
