package com.evremex.systems.rentcafe.resident.firstkey.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.TestServer;
import com.evremex.systems.rentcafe.resident.firstkey.controls.FormEditText;
import com.evremex.systems.rentcafe.resident.firstkey.views.redesign.HomeActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.redesign.HomeFlow;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SignInWs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PropertyRatingReviewTest {

	private StubServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void giveFeedbackFromTheDrawer(HomeActivity home) {
		HomeFlow.tap(home, R.id.cnv_activity_home_nav_view, "+ Settings");
		HomeFlow.tap(home, R.id.cnv_activity_home_nav_view, home.getString(R.string.acc_id_menu_give_feedback));
	}

	/** The pop-up's property review: one category rated four stars, then the written review's dialog. */
	private static AlertDialog reviewDialog(HomeActivity home) {
		HomeFlow.startAnnouncement(home, home.getString(R.string.property_review_title));
		final AlertDialog categories = HomeFlow.latestDialog();
		final View star = HomeFlow.findByText(categories.getWindow().getDecorView(), home.getString(R.string.property_review_four_star));
		star.performClick();
		assertTrue(star.isSelected());
		click(categories, AlertDialog.BUTTON_POSITIVE);
		assertFalse(categories.isShowing());
		return HomeFlow.latestDialog();
	}

	private static ArrayList<FormEditText> fields(View root, ArrayList<FormEditText> found) {
		if (root instanceof FormEditText) {
			found.add((FormEditText) root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			fields(((ViewGroup) root).getChildAt(i), found);
		}
		return found;
	}

	@Test
	public void propertyReviewIsSavedForTheProfile() throws Exception {
		final HomeActivity home = HomeFlow.home(0);
		final AlertDialog review = reviewDialog(home);
		final ArrayList<FormEditText> fields = fields(review.getWindow().getDecorView(), new ArrayList<>());
		assertEquals("Jane Resident", fields.get(1).getValue());
		assertEquals(TestServer.USERNAME, fields.get(2).getValue());
		fields.get(0).setValue("Great place");
		fields.get(3).setValue("Quiet and clean.");

		click(review, AlertDialog.BUTTON_POSITIVE);
		HomeFlow.waitFor(() -> home.getString(R.string.feedback_rate_us_confirm).equals(ShadowToast.getTextOfLatestToast()));

		final SignInWs signIn = new SignInWs();
		signIn.signIn(home);
		assertTrue(signIn.getProfiles().get(0).hasSubmittedPropertyReview());
		assertFalse(signIn.getProfiles().get(1).hasSubmittedPropertyReview());
	}

	@Test
	public void reviewWithoutTitleIsRefused() {
		final HomeActivity home = HomeFlow.home(0);
		final AlertDialog review = reviewDialog(home);
		final ArrayList<FormEditText> fields = fields(review.getWindow().getDecorView(), new ArrayList<>());
		fields.get(3).setValue("Quiet and clean.");

		click(review, AlertDialog.BUTTON_POSITIVE);

		assertTrue(review.isShowing());
		assertEquals(home.getString(R.string.property_review_message_title_invalid), fields.get(0).getTextLayout().getError().toString());
	}

	@Test
	public void rateUsYesOpensTheStoreListing() {
		final HomeActivity home = HomeFlow.home(0);
		HomeFlow.nextStarted(home);

		giveFeedbackFromTheDrawer(home);
		click(HomeFlow.latestDialog(), AlertDialog.BUTTON_POSITIVE);
		click(HomeFlow.latestDialog(), AlertDialog.BUTTON_POSITIVE);

		final Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
		assertTrue(home.getSharedPreferences(home.getPackageName(), Context.MODE_PRIVATE).getBoolean(home.getString(R.string.pref_key_has_rated), false));
	}

	@Test
	public void rateUsNoSendsFeedback() {
		final HomeActivity home = HomeFlow.home(0);
		HomeFlow.nextStarted(home);

		giveFeedbackFromTheDrawer(home);
		click(HomeFlow.latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		final AlertDialog feedback = HomeFlow.latestDialog();
		HomeFlow.find(feedback.getWindow().getDecorView(), EditText.class).setText("More parking, please.");
		click(feedback, AlertDialog.BUTTON_POSITIVE);

		HomeFlow.waitFor(() -> home.getString(R.string.feedback_thank_you).equals(ShadowToast.getTextOfLatestToast()));
	}
}
