package com.evremex.systems.rentcafe.resident.firstkey.views.redesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.TestServer;
import com.evremex.systems.rentcafe.resident.firstkey.views.BlankActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.ProfileSelectionActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.PropertyAnnouncementPopupFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.SignInActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The app's start as the tests drive it: the launcher, the sign-in, the profile choice, the home screen. */
public final class HomeFlow {

	private HomeFlow() {
	}

	/**
	 * Runs the main looper, its clock moving on (layout passes wait for frames), until the condition
	 * holds; background tasks run on their own threads.
	 */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** The launcher with the credentials typed in and Sign in tapped. */
	public static SignInActivity signIn(String username, String password) {
		final SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.txt_activity_sign_in_username)).setText(username);
		((EditText) activity.findViewById(R.id.txt_activity_sign_in_password)).setText(password);
		activity.findViewById(R.id.btn_activity_sign_in).performClick();
		return activity;
	}

	/** The next activity the activity started for a result, once it has started one. */
	public static ShadowActivity.IntentForResult nextStarted(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Signs in from the launcher, opens the home screen and picks the profile at that index. */
	public static HomeActivity home(int profileIndex) {
		final SignInActivity signIn = signIn(TestServer.USERNAME, TestServer.PASSWORD);
		final ShadowActivity.IntentForResult homeIntent = nextStarted(signIn);
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent.intent).setup().get();

		final ShadowActivity.IntentForResult selection = nextStarted(home);
		assertEquals(ProfileSelectionActivity.class.getName(), selection.intent.getComponent().getClassName());
		final ProfileSelectionActivity selectionActivity = Robolectric.buildActivity(ProfileSelectionActivity.class, selection.intent).setup().get();
		final ListView list = (ListView) ((ViewGroup) selectionActivity.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(list).performItemClick(profileIndex);
		// The loads start once the result's turn of the main thread is over (its fragments added), as
		// on a device, where no reply comes back sooner; the in-process stand-in could beat it.
		final ArrayList<Runnable> loads = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		returnResult(home, selection, selectionActivity);
		ShadowPausedAsyncTask.overrideExecutor(null);
		ShadowLooper.idleMainLooper();
		loads.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		waitFor(() -> home.getResidentProfile().isPaymentInfoTaskCompleted());
		return home;
	}

	/** Gives the started activity's result back to the activity that started it. */
	public static void returnResult(Activity caller, ShadowActivity.IntentForResult started, Activity activity) {
		shadowOf(caller).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
	}

	/** The view in the tree whose text or content description is that text. */
	public static View findByText(View root, String text) {
		final ArrayList<View> views = new ArrayList<>();
		root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertNotNull(text, views.isEmpty() ? null : views.get(0));
		return views.get(0);
	}

	public static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	public static boolean hasText(View root, String text) {
		final ArrayList<View> views = new ArrayList<>();
		root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return !views.isEmpty();
	}

	/** Taps the drawer entry or tile with that text (a tile's frame takes the tap). */
	public static void tap(HomeActivity home, int id, String text) {
		final View root = home.findViewById(id);
		waitFor(() -> hasText(root, text));
		final View view = findByText(root, text);
		(view.hasOnClickListeners() ? view : (View) view.getParent()).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Opens the announcement pop-up the home screen starts after its loads and taps the action of the announcement with that title. */
	public static void startAnnouncement(HomeActivity home, String title) {
		final ShadowActivity.IntentForResult started = nextStarted(home);
		assertEquals(PropertyAnnouncementPopupFragment.class.getCanonicalName(), started.intent.getStringExtra("bundle_key_start_with_fragment_name"));
		assertEquals(HomeActivity.INTENT_REQUEST_CODE_ANNOUNCEMENT, started.requestCode);
		final BlankActivity popup = Robolectric.buildActivity(BlankActivity.class, started.intent).setup().get();
		final View root = popup.getWindow().getDecorView();
		waitFor(() -> hasText(root, title));
		final ViewGroup list = (ViewGroup) findByText(root, title).getParent();
		list.getChildAt(list.indexOfChild(findByText(list, title)) + 2).performClick();
		returnResult(home, started, popup);
		ShadowLooper.idleMainLooper();
	}

	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			final T view = find(((ViewGroup) root).getChildAt(i), type);
			if (view != null) {
				return view;
			}
		}
		return null;
	}
}
