/*
 * Drives the resident home screen end to end under Robolectric. Each test signs in through
 * SignInActivity, picks a profile through HomeFlow, then taps tiles, drawer entries and dialogs,
 * and checks the intents HomeActivity starts and the text it shows. HomeFlow supplies the shared
 * steps: signing in, choosing a profile, polling the main looper and tapping by text. A server
 * from TestServer.start() answers the web-service calls for each test. Started activities are only
 * recorded, so tests pop each intent in start order and build the target activity themselves.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views.redesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.TestServer;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.data.ProfilePhotoTable;
import com.evremex.systems.rentcafe.resident.firstkey.utils.WidgetProvider;
import com.evremex.systems.rentcafe.resident.firstkey.views.BlankActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.CommonActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.ConciergeAuthorizedGuestsFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.ConciergePackagesFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.ConciergeReservationsFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.PaymentAccountsFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.ProfileFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.PropertyAnnouncementFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.PropertyEventsFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.PushNotificationSettingsFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.SmartHomeFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.FingerprintActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.PropertyContactUsEmailComposeFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.SignInActivity;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.RequestRatingGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.WebServiceUtil;

import com.google.firebase.iid.FirebaseInstanceId;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import stub.StubServer;

/**
 * The Robolectric runner provides the shadows, the paused main looper and activity controllers, so
 * activities can be built and driven inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Created in setUp and stopped in tearDown for each test; serverUnreachableShowsAnError also
	 * stops it partway through so the home screen's loads cannot reach it.
	 */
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
	public void homeShowsTheChosenProfilesCardTilesAndDrawer() {
		// home() returns only after profile 0's payment info task completes, which is why the name
		// card's balance can be read without waiting.
		final HomeActivity home = HomeFlow.home(0);

		assertEquals("Jane Resident", ((TextView) home.findViewById(R.id.lbl_fragment_home_name_card_name)).getText().toString());
		assertEquals("Balance: $1,360.40", ((TextView) home.findViewById(R.id.lbl_fragment_home_name_card_balance)).getText().toString());
		final View tiles = home.findViewById(R.id.grid_fragment_re_home_tile_grid);
		// Tiles fill in after a load, so the test waits for one tile before checking the rest
		// without waiting. hasText uses findViewsWithText, which matches a case-insensitive
		// substring of the text or content description.
		HomeFlow.waitFor(() -> HomeFlow.hasText(tiles, "Pool rules"));
		for (String tile : new String[] { "Maintenance", "Reservations", "Smart home", "Events", "Announcements", "Review your property", "Contact us" }) {
			assertTrue(tile, HomeFlow.hasText(tiles, tile));
		}
		// Profile 1 shows a Bulletin board tile, as the next test shows, so its absence here means
		// the tiles follow the chosen profile.
		assertFalse(HomeFlow.hasText(tiles, "Bulletin board"));
		// The session cookie for the US web-service URL is set asynchronously. String.valueOf
		// turns a missing cookie into "null", so startsWith returns false instead of throwing, and
		// waitFor keeps polling.
		HomeFlow.waitFor(() -> String.valueOf(CookieManager.getInstance().getCookie(WebServiceUtil.getUSUrl())).startsWith("SessionId=1001-"));
		// Drawer groups start collapsed; tapping the "+ Payments" header makes its child entries,
		// such as Payment accounts, findable.
		HomeFlow.tap(home, R.id.cnv_activity_home_nav_view, "+ Payments");
		assertTrue(HomeFlow.hasText(home.findViewById(R.id.cnv_activity_home_nav_view), "Payment accounts"));
	}

	@Test
	public void theOtherProfilesBulletinBoardPhotoOpensTheImageViewer() {
		// Profile 1 has a Bulletin board tile but no Smart home tile, the reverse of profile 0.
		final HomeActivity home = HomeFlow.home(1);

		HomeFlow.tap(home, R.id.grid_fragment_re_home_tile_grid, "Bulletin board");
		final Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(CommonActivity.class.getName(), intent.getComponent().getClassName());
		// The default of -1 makes a missing extra fail the check, so the intent must carry the
		// type value 2 explicitly.
		assertEquals(2, intent.getIntExtra("bundle_key_common_activity_type", -1));
		assertFalse(HomeFlow.hasText(home.findViewById(R.id.grid_fragment_re_home_tile_grid), "Smart home"));

		// The board tile's intent is only recorded, so the test launches CommonActivity from it.
		final CommonActivity board = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
		final RecyclerView posts = board.findViewById(R.id.container_fragment_bulletin_board_content);
		// Posts load asynchronously; the wait ends once the adapter exists and holds all 4 posts.
		HomeFlow.waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 4);
		posts.measure(0, 0);
		// RecyclerView binds view holders only during layout. Measuring it and laying it out 10000
		// pixels tall gives room for holders down to position 3, so the click on the fourth post's
		// first image page finds a view.
		posts.layout(0, 0, 1080, 10000);
		((ViewPager) posts.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.pager_view_bullet_board_post_images)).getChildAt(0).performClick();

		// The image click started the viewer from the board activity, so the intent is taken from
		// the board's shadow, not from home's.
		final BlankActivity viewer = Robolectric.buildActivity(BlankActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
		final ViewPager pager = viewer.findViewById(R.id.pager_fragment_image_view_content);
		// The clicked post has two photos, so the viewer pager has 2 pages. Moving to page 1
		// checks that paging works and that the photo label string is present.
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(HomeFlow.hasText(pager, home.getString(R.string.property_bb_photo)));
	}

	@Test
	public void tilesAndDrawerOpenTheirScreens() {
		final HomeActivity home = HomeFlow.home(0);
		// nextStarted waits for, and removes, the pop-up that HomeActivity starts after its loads.
		// Without this, the pops below would return that pop-up instead of the tapped screen.
		HomeFlow.nextStarted(home);

		HomeFlow.tap(home, R.id.grid_fragment_re_home_tile_grid, "Maintenance");
		// Maintenance is started for a result with the work-order request code, and it carries the
		// selected profile; 1001 is the id that profile 0 returns.
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(CommonActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(HomeActivity.INTENT_REQUEST_CODE_REQUEST_WORK_ORDER, started.requestCode);
		assertEquals("1001", ((ResidentProfile) started.intent.getSerializableExtra("bundle_key_selected_profile")).getPmUserExResXRefId());

		HomeFlow.tap(home, R.id.grid_fragment_re_home_tile_grid, "Pool rules");
		final Intent page = shadowOf(home).getNextStartedActivity();
		// Link tiles open WebViewFragment through the fragment-name extra and pass the page URL
		// under "url" in the args bundle.
		assertEquals(home.getPackageName() + ".views.WebViewFragment", page.getStringExtra("bundle_key_start_with_fragment_name"));
		assertEquals("https://example.com/pool-rules", page.getBundleExtra("bundle_key_start_fragment_with_args").getString("url"));

		// A deep link to an app that isn't installed opens its store page, as from the drawer.
		HomeFlow.tap(home, R.id.grid_fragment_re_home_tile_grid, "Parking");
		// The data string is the store URI built from the deep-linked app's package id.
		assertEquals("market://details?id=com.example.parking", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void announcementsTileListsThePropertysAnnouncements() {
		final HomeActivity home = HomeFlow.home(0);
		HomeFlow.nextStarted(home);

		HomeFlow.tap(home, R.id.grid_fragment_re_home_tile_grid, "Announcements");
		// The screen is built from the recorded intent and searched from its decor view. Waiting
		// for "Summer party" covers the asynchronous load, after which the other title and both
		// bodies must already be present.
		final View root = Robolectric.buildActivity(BlankActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get().getWindow().getDecorView();
		HomeFlow.waitFor(() -> HomeFlow.hasText(root, "Summer party"));
		for (String text : new String[] { "Water shut-off", "Water is off on Friday from 9 to 11.", "Join us on the roof deck." }) {
			assertTrue(text, HomeFlow.hasText(root, text));
		}
	}

	@Test
	public void drawerOpensEveryScreen() {
		final HomeActivity home = HomeFlow.home(0);
		HomeFlow.nextStarted(home);
		for (String group : new String[] { "+ Payments", "+ Concierge", "+ Community", "+ Settings" }) {
			// All four groups are expanded first so that every entry in the table below can be
			// found by text; tap waits until each text appears.
			HomeFlow.tap(home, R.id.cnv_activity_home_nav_view, group);
		}
		// Each row pairs a drawer entry's text with the fragment class that BlankActivity must
		// host; the push-notification label is read from a string resource.
		final Object[][] screens = { { "Profile", ProfileFragment.class }, { "Payment accounts", PaymentAccountsFragment.class },
				{ "Reservations", ConciergeReservationsFragment.class }, { "Packages", ConciergePackagesFragment.class },
				{ "Authorized guests", ConciergeAuthorizedGuestsFragment.class }, { "Smart home", SmartHomeFragment.class },
				{ "Events", PropertyEventsFragment.class }, { "Announcements", PropertyAnnouncementFragment.class },
				{ home.getString(R.string.menu_push_notification), PushNotificationSettingsFragment.class } };
		for (Object[] screen : screens) {
			HomeFlow.tap(home, R.id.cnv_activity_home_nav_view, (String) screen[0]);
			final ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
			// Each screen is built from its recorded intent, checked, then paused, stopped and
			// destroyed before the next one, so only one BlankActivity is alive at a time.
			final ActivityController<BlankActivity> controller = Robolectric.buildActivity(BlankActivity.class, started.intent).setup();
			assertTrue((String) screen[0], ((Class<?>) screen[1]).isInstance(controller.get().getSupportFragmentManager().findFragmentById(R.id.container_activity_blank_content)));
			controller.pause().stop().destroy();
			// Only the Profile screen is checked for the settings request code and for the list of
			// all profiles passed as an extra.
			if (screen[1] == ProfileFragment.class) {
				assertEquals(HomeActivity.INTENT_REQUEST_CODE_SETTINGS, started.requestCode);
				assertNotNull(started.intent.getSerializableExtra("bundle_key_profiles"));
			}
		}

		HomeFlow.tap(home, R.id.cnv_activity_home_nav_view, "Review your property");
		// Review your property opens a dialog rather than a screen, so the check reads the title
		// of the latest AlertDialog.
		assertEquals(home.getString(R.string.property_review_category_title), shadowOf(HomeFlow.latestDialog()).getTitle().toString());
	}

	@Test
	public void contactUsCallsAContactWithAPhoneAndWritesToOneWithout() {
		final HomeActivity home = HomeFlow.home(0);
		HomeFlow.nextStarted(home);
		// CALL_PHONE is granted before the tap so that the call choice can start ACTION_CALL
		// straight away.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);

		HomeFlow.tap(home, R.id.grid_fragment_re_home_tile_grid, "Contact us");
		// Item 0 of the contact dialog is a contact with a phone number, so choosing it places a
		// call to tel:5550100.
		shadowOf(HomeFlow.latestDialog()).clickOnItem(0);
		final Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100", call.getDataString());

		HomeFlow.tap(home, R.id.grid_fragment_re_home_tile_grid, "Contact us");
		// Item 1 has no phone number, so choosing it opens the e-mail compose screen with the
		// contact's address shown.
		shadowOf(HomeFlow.latestDialog()).clickOnItem(1);
		final Intent compose = shadowOf(home).getNextStartedActivity();
		assertEquals(PropertyContactUsEmailComposeFragment.class.getCanonicalName(), compose.getStringExtra("bundle_key_start_with_fragment_name"));
		final BlankActivity screen = Robolectric.buildActivity(BlankActivity.class, compose).setup().get();
		assertTrue(HomeFlow.hasText(screen.getWindow().getDecorView(), "manager@example.com"));
		((TextView) screen.findViewById(R.id.txt_fragment_contact_us_email_subject)).setText("Parking");
		((TextView) screen.findViewById(R.id.txt_fragment_contact_us_email_message)).setText("Is there a spare space?");
		// Send does not deliver mail itself. It starts an ACTION_SENDTO mailto intent that carries
		// the typed subject and message as extras.
		screen.findViewById(R.id.btn_fragment_contact_us_email_send).performClick();
		final Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:manager@example.com", mail.getDataString());
		assertEquals("Parking", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Is there a spare space?", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void announcementPopupLeadsToTheWorkOrderRating() throws Exception {
		final HomeActivity home = HomeFlow.home(0);

		// startAnnouncement pops the announcement pop-up, taps the action of the work-order rating
		// announcement and returns the pop-up's result to home, which then shows the rating
		// dialog.
		HomeFlow.startAnnouncement(home, home.getString(R.string.wo_rating_title));
		final AlertDialog dialog = HomeFlow.latestDialog();
		// The RatingBar is found by type inside the dialog's view tree. Four stars and the
		// positive button submit the rating and must close the dialog.
		HomeFlow.find(dialog.getWindow().getDecorView(), RatingBar.class).setRating(4);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(dialog.isShowing());

		// Submission is asynchronous, so the test polls a fresh rating service until no requests
		// await a rating. A service exception becomes an AssertionError, which ends the wait at
		// once instead of being retried.
		HomeFlow.waitFor(() -> {
			final RequestRatingGetWs unrated = new RequestRatingGetWs();
			try {
				unrated.getMaintenanceForRating(home);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return unrated.getRequests().isEmpty();
		});
	}

	@Test
	public void inspectionPopUpDoesNotCallAMoveOutFormMoveIn() {
		final HomeActivity home = HomeFlow.home(0);

		// The first start after home() is the announcement pop-up. Once the inspection title
		// shows, no text may contain "move-in" in any letter case.
		final View root = Robolectric.buildActivity(BlankActivity.class, HomeFlow.nextStarted(home).intent).setup().get().getWindow().getDecorView();
		HomeFlow.waitFor(() -> HomeFlow.hasText(root, home.getString(R.string.inspection_announcement_title)));
		assertFalse(HomeFlow.hasText(root, "move-in"));
	}

	@Test
	public void timeOutBringsTheSignInBack() {
		final SignInActivity signIn = HomeFlow.signIn(TestServer.USERNAME, TestServer.PASSWORD);
		final ShadowActivity.IntentForResult homeIntent = HomeFlow.nextStarted(signIn);
		// The home intent is held aside while the same SignInActivity signs in again with the
		// password "expired", before HomeActivity is built. After this, the chosen profile's loads
		// end in a time-out, as the assertions below check.
		TestServer.signIn(signIn, TestServer.USERNAME, "expired");
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent.intent).setup().get();
		final ShadowActivity.IntentForResult selection = HomeFlow.nextStarted(home);
		// The profile choice is delivered by hand as an OK result with profile 0, skipping the
		// ProfileSelectionActivity UI that home() drives.
		shadowOf(home).receiveResult(selection.intent, Activity.RESULT_OK, new Intent().putExtra("bundle_key_selected_profile", home.mResidentProfiles.get(0)));

		// A time-out finishes HomeActivity with flag_key_time_out set and starts SignInActivity.
		// Handing that result back to the original sign-in screen makes it show the timed-out
		// error.
		HomeFlow.waitFor(home::isFinishing);
		assertTrue(shadowOf(home).getResultIntent().getBooleanExtra("flag_key_time_out", false));
		assertEquals(SignInActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		HomeFlow.returnResult(signIn, homeIntent, home);
		assertEquals(signIn.getString(R.string.sign_in_err_timed_out), ((TextView) signIn.findViewById(R.id.lbl_activity_sign_in_error)).getText().toString());
	}

	@Test
	public void longInactivityEndsTheSession() {
		final SignInActivity signIn = HomeFlow.signIn(TestServer.USERNAME, TestServer.PASSWORD);
		final ShadowActivity.IntentForResult homeIntent = HomeFlow.nextStarted(signIn);
		// The last-activity time is set to 60 * 60 * 1000 ms, one hour, before now, and then
		// HomeActivity is built. Its setup alone must finish it with the time-out flag, so no
		// waiting is needed.
		signIn.getSharedPreferences(signIn.getString(R.string.pref_key), Context.MODE_PRIVATE).edit()
				.putLong(signIn.getString(R.string.pref_key_last_activity), System.currentTimeMillis() - 60 * 60 * 1000).commit();

		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent.intent).setup().get();

		assertTrue(home.isFinishing());
		assertTrue(shadowOf(home).getResultIntent().getBooleanExtra("flag_key_time_out", false));
	}

	@Test
	public void fingerprintSetUpIsOfferedOncePerUser() {
		((ShadowFingerprintManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
		// Fingerprint hardware is reported as present before sign-in, so HomeActivity's first
		// start for a result is FingerprintActivity with the fingerprint request code.
		final SignInActivity signIn = HomeFlow.signIn(TestServer.USERNAME, TestServer.PASSWORD);
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeFlow.nextStarted(signIn).intent).setup().get();

		final ShadowActivity.IntentForResult started = HomeFlow.nextStarted(home);
		assertEquals(FingerprintActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(HomeActivity.INTENT_REQUEST_CODE_FINGERPRINT_SIGN_IN, started.requestCode);
		// Offering the setup records the username in the string set of users already asked; a
		// missing set returns null and the check throws.
		assertTrue(home.getSharedPreferences(home.getString(R.string.pref_key), Context.MODE_PRIVATE)
				.getStringSet(home.getString(R.string.pref_key_has_asked_fingerprint_setup_users), null).contains(TestServer.USERNAME));
	}

	@Test
	public void backPressAsksAndSignsOut() {
		final HomeActivity home = HomeFlow.home(0);

		// Back press shows a confirmation dialog. Its positive button signs out, and idling the
		// looper runs any work queued by the click before the checks.
		home.onBackPressed();
		HomeFlow.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(home.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
		// With true as the default, a missing extra would fail, so the result must carry
		// flag_key_time_out set to false.
		assertFalse(shadowOf(home).getResultIntent().getBooleanExtra("flag_key_time_out", true));
		// Signing out must also store the push-notification signed-in flag as false; the default
		// of true catches a missing key.
		assertFalse(home.getSharedPreferences(home.getString(R.string.pref_key), Context.MODE_PRIVATE).getBoolean(home.getString(R.string.pref_key_push_notification_is_user_signed_in), true));
	}

	@Test
	public void serverUnreachableShowsAnError() {
		final SignInActivity signIn = HomeFlow.signIn(TestServer.USERNAME, TestServer.PASSWORD);
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeFlow.nextStarted(signIn).intent).setup().get();
		final ShadowActivity.IntentForResult selection = HomeFlow.nextStarted(home);
		// The server is stopped after the selection intent is taken but before the result is
		// delivered, so only the profile's loads meet a dead server.
		mServer.stop();
		shadowOf(home).receiveResult(selection.intent, Activity.RESULT_OK, new Intent().putExtra("bundle_key_selected_profile", home.mResidentProfiles.get(0)));

		HomeFlow.waitFor(() -> {
			// Each poll also advances the main looper's clock by 2 seconds, so delayed main-thread
			// work can run before the general error text is looked for.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return HomeFlow.hasText(home.getWindow().getDecorView(), home.getString(R.string.err_msg_general));
		});
	}

	@Test
	public void paymentLoadsReplacedByNewerOnesNeitherRetryNorFail() {
		final HomeActivity home = HomeFlow.home(0);
		for (int i = 0; i < 4; i++) {
			// Four back-to-back one-time-payment results start overlapping payment reloads, each
			// newer than the last; the result data is null.
			home.onActivityResult(HomeActivity.INTENT_REQUEST_CODE_MAKE_ONE_TIME_PAYMENT, Activity.RESULT_OK, null);
		}

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After 2 seconds of looper time, no general error may show, so a load replaced by a newer
		// one must not surface as an error.
		assertFalse(HomeFlow.hasText(home.getWindow().getDecorView(), home.getString(R.string.err_msg_general)));
	}

	@Test
	public void pushTokenIsRegisteredForTheUser() {
		final HomeActivity home = HomeFlow.home(0);
		final SharedPreferences prefs = home.getSharedPreferences(home.getString(R.string.pref_key), Context.MODE_PRIVATE);

		// Token registration runs in the background. Once the resend flag is true, the stored
		// token must equal Firebase's current token and be tied to the signed-in username.
		HomeFlow.waitFor(() -> prefs.getBoolean(home.getString(R.string.pref_key_push_notification_has_resend_token), false));
		assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString(home.getString(R.string.pref_key_push_notification_token), ""));
		assertEquals(TestServer.USERNAME, prefs.getString(home.getString(R.string.pref_key_push_notification_token_user), ""));
	}

	@Test
	public void cloudMessageShowsInTheOpenScreen() {
		final HomeActivity home = HomeFlow.home(0);

		// LocalBroadcastManager.sendBroadcast only queues delivery on the main thread, so the
		// looper is idled before the open screen's dialog can show the message.
		LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("current_activity_intent_filter").putExtra("title", "Package").putExtra("message", "A package is at the desk."));
		ShadowLooper.idleMainLooper();

		assertEquals("A package is at the desk.", shadowOf(HomeFlow.latestDialog()).getMessage().toString());
	}

	@Test
	public void albumPhotoIsStoredAndShownOnTheNameCard() {
		final HomeActivity home = HomeFlow.home(0);
		final Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40x30 red bitmap is encoded as PNG and registered as the content stream for the URI,
		// so reading that URI through the content resolver yields a decodable image.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		final Uri uri = Uri.parse("content://media/photo/1");
		shadowOf(home.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

		// The picked photo arrives as the result's data URI under request code 100.
		home.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(uri));

		final ImageView photo = home.findViewById(R.id.img_fragment_home_name_card_photo);
		// The name card shows the photo as a RoundedBitmapDrawable once it is processed; the table
		// is then opened, queried under the username and closed.
		HomeFlow.waitFor(() -> photo.getDrawable() instanceof RoundedBitmapDrawable);
		final ProfilePhotoTable table = new ProfilePhotoTable(home);
		table.open();
		assertNotNull(table.getProfilePhoto(TestServer.USERNAME));
		table.close();
	}

	@Test
	public void widgetShowsBalanceAnnouncementAndEventAfterARefresh() {
		// The widget is created before the home flow runs; its id is used to read the widget's
		// current views through the shadow AppWidgetManager.
		final int widgetId = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).createWidget(WidgetProvider.class, R.layout.widget_layout);
		final HomeActivity home = HomeFlow.home(0);
		HomeFlow.nextStarted(home);
		HomeFlow.tap(home, R.id.grid_fragment_re_home_tile_grid, "Events");
		// The Events screen is opened and built. The test then waits for the widget's event label
		// to become non-empty before reading all three labels.
		Robolectric.buildActivity(BlankActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup();

		final AppWidgetManager widgets = AppWidgetManager.getInstance(home);
		HomeFlow.waitFor(() -> ((TextView) shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.lbl_widget_event)).getText().length() > 0);
		final View widget = shadowOf(widgets).getViewFor(widgetId);
		assertEquals("Balance: $1,360.40", ((TextView) widget.findViewById(R.id.lbl_widget_balance)).getText().toString());
		assertEquals("Water shut-off", ((TextView) widget.findViewById(R.id.lbl_widget_announcement)).getText().toString());
		// endsWith lets the event label carry leading text before the event description.
		assertTrue(((TextView) widget.findViewById(R.id.lbl_widget_event)).getText().toString().endsWith("Movie night in the lounge. Vote for the film."));
	}
}
