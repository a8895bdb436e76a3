/*
 * Drives the profile screens and resident registration through Robolectric against a StubServer
 * started fresh for each test. Each test first starts the server and stores the seeded resident's
 * credentials in setUp. Profile tests then open BlankActivity on ProfileFragment through
 * openProfile, which runs the main looper until loading ends, and openEdit brings up the edit
 * fragment by its tag. Request replies arrive on the main looper, so every check after a save or a
 * network step goes through waitUntil or an explicit idle. The expected strings are the server's
 * seed data, so a test that changes state depends on setUp recreating the server.
 */
package com.evremex.systems.rentcafe.resident.firstkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evremex.systems.rentcafe.resident.firstkey.TestServer.waitUntil;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.views.BlankActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.ProfileFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.RegistrationActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.RegistrationEmailFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.redesign.HomeFlow;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.ProfileGetWs;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.StubServer;

/** The profile screens (from the drawer's link) and registration (from the sign-in link) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * The application context. signIn writes the credentials into its shared preferences, and
	 * changedSmsNumberWithVerificationSignsOut sets the verification flag and reads the stored
	 * phone number there.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();
	private StubServer mServer;
	/**
	 * Kept from openProfile so editsSurviveRecreation can recreate the same activity.
	 */
	private ActivityController<BlankActivity> mController;

	@Before
	public void setUp() throws Exception {
		// Must run before anything requests data: start() points ws.url at the new server's port
		// and clears any snackbar queued by an earlier test.
		mServer = TestServer.start();
		// Stores the default resident's credentials; a test that needs other credentials calls
		// signIn again and overwrites them.
		TestServer.signIn(mContext);
	}

	@After
	public void tearDown() {
		// Stops the server this test started, so the next setUp begins from the seed state again.
		mServer.stop();
	}

	/** Opens the profile as the drawer does and waits for it to load. */
	private BlankActivity openProfile() throws InterruptedException {
		// The primary-resident and preferred-MoC flags are set on the profile sent in the intent,
		// as the drawer sends its selected profile.
		final ResidentProfile profile = new ResidentProfile();
		profile.setShouldShowPreferredMoC(true);
		profile.setIsPrimaryResident(true);
		final Intent intent = new Intent(mContext, BlankActivity.class)
				.putExtra("bundle_key_start_with_fragment_name", ProfileFragment.class.getCanonicalName())
				.putExtra("bundle_key_selected_profile", profile);
		// setup() takes the activity through create, start and resume, so the hosted fragment's
		// view exists when this returns.
		mController = Robolectric.buildActivity(BlankActivity.class, intent).setup();
		final BlankActivity activity = mController.get();
		// Loading ends with the progress bar gone and one of three outcomes: the name filled in,
		// the error label shown, or the activity finishing, which is how a timed-out session ends
		// (timeOutSignsOut). Without the finishing case that test would wait out the full 5 s and
		// fail.
		waitUntil(() -> activity.findViewById(R.id.section_fragment_profile_progress_bar).getVisibility() == View.GONE
				&& (text(activity, R.id.section_fragment_profile_name).length() > 0
				|| activity.findViewById(R.id.lbl_fragment_profile_error).getVisibility() == View.VISIBLE
				|| activity.isFinishing()));
		return activity;
	}

	/**
	 * Each section is a list-item layout whose value lives in its txt_list_item_edit_text, so the
	 * section id alone is not enough to read the value.
	 */
	private static String text(View root, int sectionId) {
		return ((TextView) root.findViewById(sectionId).findViewById(R.id.txt_list_item_edit_text)).getText().toString();
	}

	/**
	 * Looks the section up only inside the blank activity's content container rather than the
	 * whole window.
	 */
	private static String text(BlankActivity activity, int sectionId) {
		return text(activity.findViewById(R.id.container_activity_blank_content), sectionId);
	}

	private static void setText(View root, int sectionId, String text) {
		((TextView) root.findViewById(sectionId).findViewById(R.id.txt_list_item_edit_text)).setText(text);
	}

	/** Opens the edit screen from the Edit menu item. */
	private static View openEdit(BlankActivity activity) {
		// The fragment transaction commits on the main looper, so the idle is needed before the
		// tag lookup can find the edit fragment.
		shadowOf(activity).clickMenuItem(R.id.action_edit);
		ShadowLooper.idleMainLooper();
		final Fragment edit = activity.getSupportFragmentManager().findFragmentByTag("profile_edit_fragment");
		assertNotNull(edit);
		return edit.getView();
	}

	private static String dialogMessage() {
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns "" rather than null when no dialog has been shown, so the result can be compared
		// inside waitUntil conditions; the latest dialog may already be dismissed.
		return dialog == null ? "" : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void loadsTheProfile() throws Exception {
		final BlankActivity activity = openProfile();

		// The expected values are the server's seed profile; the email matches the username that
		// signIn stored.
		assertEquals("Jane Resident", text(activity, R.id.section_fragment_profile_name));
		assertEquals(TestServer.USERNAME, text(activity, R.id.section_fragment_profile_email));
		assertEquals("1st of the month", text(activity, R.id.section_fragment_profile_rent_due));
		assertEquals("Honda", text(activity, R.id.section_fragment_profile_vehicle_1_make));
		// With a single seeded vehicle the second vehicle section stays hidden, and so does the
		// no-vehicles label.
		assertEquals(View.GONE, activity.findViewById(R.id.section_fragment_profile_vehicle_2).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.lbl_fragment_profile_no_vehicles).getVisibility());
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_edit).isVisible());
		// Opening the profile shows this lease-details notice as a dialog.
		assertEquals("Changes to your lease details must be made with the leasing office. Unit transfers are not available in the app.", dialogMessage());
		assertTrue(HomeFlow.hasText(activity.findViewById(R.id.action_bar), "Profile"));
		openEdit(activity);
		// The title stays "Profile" after the edit fragment opens.
		assertTrue(HomeFlow.hasText(activity.findViewById(R.id.action_bar), "Profile"));
	}

	@Test
	public void moreOpensTheProfilePageAndRunsItsScript() throws Exception {
		final BlankActivity activity = openProfile();
		// action_more opens a list dialog; its first item opens the profile web page in a fragment
		// tagged "lease_renewal_signing".
		shadowOf(activity).clickMenuItem(R.id.action_more);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();

		final WebView page = (WebView) activity.getSupportFragmentManager().findFragmentByTag("lease_renewal_signing").getView();
		assertEquals("http://127.0.0.1/resident/profile", shadowOf(page).getLastLoadedUrl());
		// Robolectric's WebView loads nothing and fires no callbacks, so the page-finished
		// callback is invoked by hand to run the script the fragment evaluates on that page.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertEquals("document.getElementById('AddRoommates').click();", shadowOf(page).getLastEvaluatedJavascript());
	}

	@Test
	public void editSaveAndReloadShowsTheNewValues() throws Exception {
		final BlankActivity activity = openProfile();
		final View edit = openEdit(activity);
		setText(edit, R.id.section_fragment_profile_edit_email, "jane@example.com");
		setText(edit, R.id.section_fragment_profile_edit_vehicle_2_make, "Ford");
		setText(edit, R.id.section_fragment_profile_edit_vehicle_2_year, "2020");

		shadowOf(activity).clickMenuItem(R.id.action_save);
		// Saving removes the edit fragment and reloads the profile. The wait needs both
		// conditions, because the old email stays on screen until the reload arrives.
		waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("profile_edit_fragment") == null
				&& text(activity, R.id.section_fragment_profile_email).equals("jane@example.com"));

		// The second vehicle section, hidden with the seed data, becomes visible once it has a
		// make and a year.
		assertEquals("Ford", text(activity, R.id.section_fragment_profile_vehicle_2_make));
		assertEquals("2020", text(activity, R.id.section_fragment_profile_vehicle_2_year));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.section_fragment_profile_vehicle_2).getVisibility());
	}

	@Test
	public void editsSurviveRecreation() throws Exception {
		// Changes the display name before recreating, so the checks below show the edit is
		// restored from saved state rather than reloaded.
		setText(openEdit(openProfile()), R.id.section_fragment_profile_edit_wall_display_name, "Janie");

		// recreate() destroys the activity and creates a new one from the saved instance state;
		// the idle lets the restored fragments attach.
		final BlankActivity activity = mController.recreate().get();
		ShadowLooper.idleMainLooper();
		final View edit = activity.getSupportFragmentManager().findFragmentByTag("profile_edit_fragment").getView();
		assertEquals("Janie", text(edit, R.id.section_fragment_profile_edit_wall_display_name));
		// Fields left untouched keep their loaded values, the plate-state spinner included.
		assertEquals(TestServer.USERNAME, text(edit, R.id.section_fragment_profile_edit_email));
		assertEquals("IL", ((Spinner) edit.findViewById(R.id.section_fragment_profile_edit_vehicle_1_license_plate_state)
				.findViewById(R.id.spinner_list_item_spinner)).getSelectedItem());
	}

	@Test
	public void invalidEmailIsRefusedAndNothingSent() throws Exception {
		final BlankActivity activity = openProfile();
		final View edit = openEdit(activity);
		// "jane@" fails the app's email check, so save stops before any request, and the display
		// name change must not reach the server either.
		setText(edit, R.id.section_fragment_profile_edit_email, "jane@");
		setText(edit, R.id.section_fragment_profile_edit_wall_display_name, "Janie");

		shadowOf(activity).clickMenuItem(R.id.action_save);
		ShadowLooper.idleMainLooper();

		final TextInputLayout input = edit.findViewById(R.id.section_fragment_profile_edit_email).findViewById(R.id.input_list_item_edit_text);
		assertEquals(mContext.getString(R.string.invalid_email), input.getError().toString());
		// No progress dialog shows that no save request was started.
		assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
		// Reads the profile straight from the server to show it still holds the seed display name.
		final ProfileGetWs ws = new ProfileGetWs();
		ws.getProfile(activity);
		assertEquals("Jane R.", ws.getResident().getWallDisplayName());
		// as a hash key the address finds its copy
		assertTrue(new java.util.HashSet<>(java.util.Collections.singleton(ws.getResident().getAddress())).contains(ws.getResident().getAddress().clone()));
	}

	@Test
	public void backWithChangesAsksToDiscard() throws Exception {
		final BlankActivity activity = openProfile();
		final View edit = openEdit(activity);
		setText(edit, R.id.section_fragment_profile_edit_wall_display_name, "Janie");

		// With unsaved changes, back does not pop the edit fragment but asks first.
		activity.onBackPressed();
		assertEquals(mContext.getString(R.string.discard_your_changes), dialogMessage());
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("profile_edit_fragment"));

		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Confirming discards the edits, and the edit fragment is removed once the looper runs.
		ShadowLooper.idleMainLooper();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("profile_edit_fragment"));
	}

	@Test
	public void serverErrorIsShown() throws Exception {
		final BlankActivity activity = openProfile();
		final View edit = openEdit(activity);
		// "12345" passes the app's own checks and reaches the server, which refuses it with the
		// message waited for below.
		setText(edit, R.id.section_fragment_profile_edit_phone_sms, "12345");

		shadowOf(activity).clickMenuItem(R.id.action_save);
		waitUntil(() -> dialogMessage().equals("The SMS phone number must have 10 digits."));
		// After a server refusal the edit fragment stays open.
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("profile_edit_fragment"));
	}

	@Test
	public void changedSmsNumberWithVerificationSignsOut() throws Exception {
		// With the verification-code flag set in preferences, a changed SMS number ends the
		// session once the user confirms the notice.
		mContext.getSharedPreferences(mContext.getString(R.string.pref_key), Context.MODE_PRIVATE).edit()
				.putBoolean(mContext.getString(R.string.pref_key_is_using_verification_code), true).commit();
		final BlankActivity activity = openProfile();
		setText(openEdit(activity), R.id.section_fragment_profile_edit_phone_sms, "5550001111");

		shadowOf(activity).clickMenuItem(R.id.action_save);
		waitUntil(() -> dialogMessage().equals(mContext.getString(R.string.profile_edit_updated_phone_message)));
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(activity.isFinishing());
		// The activity finishes with a result carrying bundle_key_log_out set to true, and the new
		// number is stored in preferences.
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("bundle_key_log_out", false));
		assertEquals("5550001111", mContext.getSharedPreferences(mContext.getString(R.string.pref_key), Context.MODE_PRIVATE)
				.getString(mContext.getString(R.string.pref_key_phone_number), ""));
	}

	@Test
	public void timeOutSignsOut() throws Exception {
		// Overwrites setUp's credentials with the password "expired"; loading then ends with the
		// activity finishing instead of a filled-in profile, and openProfile returns through its
		// finishing case.
		TestServer.signIn(mContext, TestServer.USERNAME, "expired");
		final BlankActivity activity = openProfile();

		assertTrue(activity.isFinishing());
	}

	@Test
	public void registrationSearchPickAndEmailStep() throws Exception {
		// Registration opens on its property search list.
		final RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		final RecyclerView list = activity.findViewById(R.id.list_fragment_registration_property_list);

		// A query with no match empties the list, hides it and shows the hint label in its place.
		activity.getSearchView().setQuery("nowhere", true);
		waitUntil(() -> list.getAdapter().getItemCount() == 0 && list.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lbl_fragment_registration_property_list_hint).getVisibility());

		activity.getSearchView().setQuery("maple", true);
		// "maple" matches two seeded properties.
		waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.getVisibility() == View.VISIBLE);
		// RecyclerView creates view holders only after measure and layout, so
		// findViewHolderForAdapterPosition would return null without these two calls.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 1000);
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		ShadowLooper.idleMainLooper();

		// Picking a property moves to the email step tagged "registration_email", which carries
		// the chosen property, and the search item is hidden there.
		final Fragment step = activity.getSupportFragmentManager().findFragmentByTag("registration_email");
		assertTrue(step instanceof RegistrationEmailFragment);
		assertEquals("Maple Court", ((RegistrationEmailFragment) step).getUserRegistration().getProperty().getName());
		assertFalse(activity.getSearchMenuItem().isVisible());

		// Back returns to the search step with the earlier results still listed and the hint
		// hidden.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.list_fragment_registration_property_list).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.lbl_fragment_registration_property_list_hint).getVisibility());
	}
}
