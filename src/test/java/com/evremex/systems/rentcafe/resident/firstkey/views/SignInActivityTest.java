/*
 * Robolectric tests of SignInActivity, driven through the HomeFlow helpers against a StubServer
 * that is started before each test and stopped after it. A correct password must start
 * HomeActivity for a result, with the resident profiles from the server serialized in its extras.
 * A wrong or empty password must show an error label and start nothing. The register button opens
 * RegistrationActivity. A result from home that carries the time-out flag must bring the form back
 * with the timed-out message.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.TestServer;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.views.redesign.HomeActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.redesign.HomeFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

	private StubServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void signInOpensHomeWithTheResidentsProfiles() {
		final SignInActivity activity = HomeFlow.signIn(TestServer.USERNAME, TestServer.PASSWORD);
		// The intent HomeFlow.nextStarted returns is the one under test; its target class and its
		// extras are checked below.
		final ShadowActivity.IntentForResult home = HomeFlow.nextStarted(activity);

		assertEquals(HomeActivity.class.getName(), home.intent.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		final ArrayList<ResidentProfile> profiles = (ArrayList<ResidentProfile>) home.intent.getSerializableExtra("bundle_key_profiles");
		// The server's reply holds two profiles, and the first one's id and first review category
		// prove its fields reached ResidentProfile.
		assertEquals(2, profiles.size());
		assertEquals("1001", profiles.get(0).getPmUserExResXRefId());
		assertEquals("Staff", profiles.get(0).getPropertyReviewCategories().get(0));
	}

	@Test
	public void wrongPasswordIsRefused() {
		final SignInActivity activity = HomeFlow.signIn(TestServer.USERNAME, "wrong");
		final TextView error = activity.findViewById(R.id.lbl_activity_sign_in_error);

		// A refusal arrives only after the server replies, so the label is polled until it is set.
		HomeFlow.waitFor(() -> error.getText().length() > 0);
		assertEquals(activity.getString(R.string.sign_in_err_refused), error.getText().toString());
		// A null here means no activity was started for a result, so home did not open.
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());
	}

	@Test
	public void emptyFieldsShowAnError() {
		final SignInActivity activity = HomeFlow.signIn(TestServer.USERNAME, "");

		// The empty-field error is checked without a wait, so it has to be set before signIn
		// returns.
		assertEquals(activity.getString(R.string.sign_in_err_empty), ((TextView) activity.findViewById(R.id.lbl_activity_sign_in_error)).getText().toString());
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());
	}

	@Test
	public void registerLinkOpensRegistration() {
		// Blank credentials are enough, because only the register button is used.
		final SignInActivity activity = HomeFlow.signIn("", "");
		activity.findViewById(R.id.btn_activity_sign_in_register).performClick();

		assertEquals(activity.getPackageName() + ".views.RegistrationActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void timeOutOnHomeBringsTheFormBackSayingSo() {
		final SignInActivity activity = HomeFlow.signIn(TestServer.USERNAME, TestServer.PASSWORD);
		final ShadowActivity.IntentForResult home = HomeFlow.nextStarted(activity);

		// The result reaches the activity as if home had finished; flag_key_time_out is the same
		// extra the smart home expiry test expects to be set.
		shadowOf(activity).receiveResult(home.intent, Activity.RESULT_OK, new Intent().putExtra("flag_key_time_out", true));

		assertEquals(activity.getString(R.string.sign_in_err_timed_out), ((TextView) activity.findViewById(R.id.lbl_activity_sign_in_error)).getText().toString());
		// The password field must be emptied, so the user has to type it again.
		assertEquals("", ((TextView) activity.findViewById(R.id.txt_activity_sign_in_password)).getText().toString());
	}
}
