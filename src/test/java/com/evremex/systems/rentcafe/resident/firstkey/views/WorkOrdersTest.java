/*
 * Opens CommonActivity's work orders screen (type 0) with a profile that turns on rating and
 * vendor display, against a fresh stub server for each test. The tests check the request list, a
 * completed request's details, its voice recordings and its rating. setUp waits until the second
 * pager page lists two requests, and openCompletedRequest opens the second of them and waits for
 * both recording tiles. page lays out the ViewPager and one of its pages by hand before rows are
 * read. play and the rating test read their results back from cached files and from the request
 * history service.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import static com.evremex.systems.rentcafe.resident.firstkey.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.TestServer;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.controls.FormEditText;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.RequestHistoryWs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import stub.StubServer;

/** Work orders as the Maintenance tile opens them (CommonActivity type 0) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrdersTest {
	private StubServer mServer;
	private ActivityController<CommonActivity> mController;
	private CommonActivity mActivity;
	private ViewPager mPager;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
		TestServer.signIn(RuntimeEnvironment.getApplication());
		ResidentProfile profile = new ResidentProfile();
		profile.setIsUsingWorkOrderRating(true);
		profile.setShouldShowWorkOrderVendor(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
				.putExtra("bundle_key_common_activity_type", 0).putExtra("bundle_key_selected_profile", profile);
		mController = Robolectric.buildActivity(CommonActivity.class, intent).setup();
		mActivity = mController.get();
		mPager = mActivity.findViewById(R.id.pager_activity_common_content);
		// Page 1 must hold two requests before any test runs; page 0 holds one.
		waitUntil(() -> page(1).getAdapter().getItemCount() == 2);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private RecyclerView page(int position) {
		// measure(0, 0) leaves both dimensions unspecified, and the 1080 by 1920 layout then
		// places the pages so their children and view holders exist.
		mPager.measure(0, 0);
		mPager.layout(0, 0, 1080, 1920);
		// The pager's child at this index is taken as the page at that position.
		RecyclerView page = (RecyclerView) mPager.getChildAt(position);
		page.measure(0, 0);
		page.layout(0, 0, 1080, 1920);
		return page;
	}

	private void openCompletedRequest() throws Exception {
		// Adapter position 1 on page 1 is the completed request.
		page(1).findViewHolderForAdapterPosition(1).itemView.performClick();
		// The container is null until the request screen is shown; its two children are the two
		// recording tiles.
		waitUntil(() -> ((ViewGroup) mActivity.findViewById(R.id.container_fragment_request_voice_memo)) != null
				&& ((ViewGroup) mActivity.findViewById(R.id.container_fragment_request_voice_memo)).getChildCount() == 2);
	}

	@Test
	public void listsOpenAndAllRequests() {
		assertEquals(mActivity.getString(R.string.wo_open), mPager.getAdapter().getPageTitle(0));
		assertEquals(1, page(0).getAdapter().getItemCount());
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.tabs_activity_common_header).getVisibility());
	}

	@Test
	public void opensARequestWithItsPhotosAndRecordings() throws Exception {
		openCompletedRequest();
		assertEquals("Ace Plumbing", ((FormEditText) mActivity.findViewById(R.id.txt_fragment_request_vendor)).getEditText().getText().toString());
		assertEquals(View.GONE, mActivity.findViewById(R.id.txt_fragment_request_priority).getVisibility());
		ViewGroup photos = mActivity.findViewById(R.id.container_fragment_request_photos);
		// Photos arrive after the request opens, so the test waits for both.
		waitUntil(() -> photos.getChildCount() == 2);

		assertEquals("#!AMR\n", play(1));

		photos.getChildAt(0).performClick();
		// Tapping a photo puts PhotoFragment in the content container.
		waitUntil(() -> mActivity.getSupportFragmentManager().findFragmentById(R.id.container_activity_common_content) instanceof PhotoFragment);
	}

	/** Taps the recording tile, plays it and closes its dialog; returns the bytes played. */
	private String play(int tile) throws Exception {
		// The current latest dialog is kept so that the wait below notices a new dialog instead of
		// an old one.
		Dialog shown = ShadowDialog.getLatestDialog();
		((ViewGroup) mActivity.findViewById(R.id.container_fragment_request_voice_memo)).getChildAt(tile).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().findViewById(R.id.section_dialog_record_container_recorder_view) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each tile's recording is cached as request_recording_ plus the tile index, and that file
		// is read back after playing.
		File recording = new File(mActivity.getCacheDir(), "request_recording_" + tile);
		// ShadowMediaPlayer needs media info registered for the path (1000 ms duration, no
		// preparation delay) before playback can start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		dialog.findViewById(R.id.btn_view_request_recording_play).performClick();
		// The positive button closes the recording dialog.
		dialog.findViewById(R.id.btn_dialog_record_container_positive).performClick();
		return new String(Files.readAllBytes(recording.toPath()));
	}

	@Test
	public void eachTilePlaysItsOwnRecordingAndTheTilesStayOnReturn() throws Exception {
		openCompletedRequest();
		// The stop, restart and resume cycle checks that both tiles are still there when the
		// activity returns.
		mController.pause().stop().restart().resume();
		assertEquals(2, ((ViewGroup) mActivity.findViewById(R.id.container_fragment_request_voice_memo)).getChildCount());
		assertEquals("#!AMR\n", play(1));
		// Tile 0 yields different bytes from tile 1, so each tile plays its own file.
		assertEquals("#!AMR\n0", play(0));
	}

	@Test
	public void ratesACompletedRequest() throws Exception {
		openCompletedRequest();
		mActivity.findViewById(R.id.btn_fragment_request_rate_us).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The rating bar is the first child of the dialog's custom view.
		RatingBar stars = (RatingBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		stars.setRating(4);
		// Idling lets the rating change take effect before the dialog is submitted.
		shadowOf(Looper.getMainLooper()).idle();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		RequestHistoryWs history = new RequestHistoryWs();
		// History is fetched again on each poll until request index 1 shows a rating of 4. A fetch
		// failure is rethrown as AssertionError, an Error rather than a RuntimeException.
		waitUntil(() -> {
			try {
				history.getMaintenanceRequests(mActivity, true);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return history.getRequests().get(1).getTenantRating() == 4;
		});

		mActivity.onBackPressed();
		// Back leaves the request screen: the content container empties, the last dialog closes
		// and the header tabs show again.
		waitUntil(() -> mActivity.getSupportFragmentManager().findFragmentById(R.id.container_activity_common_content) == null
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.tabs_activity_common_header).getVisibility());
	}
}
