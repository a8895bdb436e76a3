/*
 * Exercises the bulletin board shown in CommonActivity as type 2, under Robolectric, against a
 * stub server signed in to before each test. open builds the activity for a profile and waits
 * until four posts are listed. The helpers then lay the RecyclerView out so view holders exist,
 * and read cards, texts and the fragment in the content container. Tests cover post status on
 * load, the category filter, a reload cut short, opening and replying to a post, new and edited
 * posts, the home screen's newest-three list, a server message, and a time-out that goes back to
 * sign-in. Web-service calls made straight from a test check what the server kept.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evremex.systems.rentcafe.resident.firstkey.TestServer.waitUntil;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.TestServer;
import com.evremex.systems.rentcafe.resident.firstkey.classes.BulletinBoardPost;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.views.redesign.HomeActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.redesign.HomeFlow;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.BulletinBoardGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.BulletinBoardPostSetWs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/** The bulletin board in its own screen (CommonActivity type 2) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BulletinBoardTest {
	private StubServer mServer;
	/**
	 * Kept so the pause, stop, start and resume test can drive the lifecycle after setup.
	 */
	private ActivityController<CommonActivity> mController;
	private CommonActivity mActivity;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
		// Signs in before any activity is built, so the screens and the tests' own service calls
		// have a session.
		TestServer.signIn(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private void open() throws Exception {
		ResidentProfile profile = new ResidentProfile();
		// The profile with user id 501 goes in the intent under bundle_key_selected_profile, and
		// type 2 selects the bulletin board.
		profile.setPmUserExId(501);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
				.putExtra("bundle_key_common_activity_type", 2).putExtra("bundle_key_selected_profile", profile);
		mController = Robolectric.buildActivity(CommonActivity.class, intent).setup();
		mActivity = mController.get();
		// The server is expected to hold four posts at the start.
		waitUntil(() -> postCount() == 4);
	}

	private RecyclerView list() {
		return mActivity.findViewById(R.id.container_fragment_bulletin_board_content);
	}

	private int postCount() {
		// Returns -1 until both the list and its adapter exist, so a wait on the count gets a
		// number instead of an exception.
		return list() == null || list().getAdapter() == null ? -1 : list().getAdapter().getItemCount();
	}

	private View card(int position) {
		// Measures and lays the list out 1080 wide by 10000 tall so view holders are bound.
		// Without a layout, findViewHolderForAdapterPosition gives null and itemView would throw.
		list().measure(0, 0);
		list().layout(0, 0, 1080, 10000);
		return list().findViewHolderForAdapterPosition(position).itemView;
	}

	private String content(int position) {
		return ((TextView) card(position).findViewById(R.id.lbl_view_bulletin_board_post_content)).getText().toString();
	}

	private Fragment shown() {
		// The fragment in the content container: the board, one post, or the new-post form.
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.container_activity_common_content);
	}

	private void sendPost(String message) throws Exception {
		// Waits for the form fragment and its view before typing. The message may be empty so the
		// server can refuse it.
		waitUntil(() -> shown() instanceof PropertyBulletinBoardPostNewFragment && shown().getView() != null);
		((EditText) mActivity.findViewById(R.id.txt_fragment_bulletin_board_post_new_message)).setText(message);
		mActivity.findViewById(R.id.btn_fragment_bulletin_board_post_new_send).performClick();
	}

	@Test
	public void loadsThePostsWithTheirStatus() throws Exception {
		open();
		assertEquals("Sam Lee", ((TextView) card(0).findViewById(R.id.lbl_view_bullet_board_post_name)).getText().toString());
		// The reply count is read as text. Card 1 is the denied post that editsADeniedPost edits:
		// its edit control shows and its bottom bar is gone.
		assertEquals("1", ((TextView) card(0).findViewById(R.id.lbl_view_bullet_board_post_reply_count)).getText().toString());
		assertEquals(View.VISIBLE, card(1).findViewById(R.id.container_view_bulletin_board_post_edit).getVisibility());
		assertEquals(View.GONE, card(1).findViewById(R.id.container_view_bulletin_board_post_bottom_bar).getVisibility());
		// The bottom bar's action button, which opens the new-post form, shows on the board.
		assertEquals(View.VISIBLE, mActivity.getBottomMenuBar().getActionButton().getVisibility());
	}

	@Test
	public void filtersByCategory() throws Exception {
		open();
		// Opens the sort menu, whose dialog lists the categories.
		shadowOf(mActivity).clickMenuItem(R.id.action_sort);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		int community = -1;
		// Keeps the last index whose label reads Community, so the pick does not rest on a fixed
		// position.
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			community = "Community".equals(dialog.getListView().getAdapter().getItem(i).toString()) ? i : community;
		}
		shadowOf(dialog).clickOnItem(community);
		// Only one post, by Pat Kim, is in the Community category.
		assertEquals(1, postCount());
		assertEquals("Pat Kim", ((TextView) card(0).findViewById(R.id.lbl_view_bullet_board_post_name)).getText().toString());
	}

	@Test
	public void aLoadCutShortByARefreshOrAStopIsNoErrorAndRunsAgainOnReturn() throws Exception {
		open();
		((PropertyBulletinBoardFragment) shown()).refreshWebData();
		((PropertyBulletinBoardFragment) shown()).refreshWebData();
		mController.pause().stop();
		// Once the activity is stopped, no receiver for bulletin_board_broadcast remains
		// registered.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("bulletin_board_broadcast")).isEmpty());
		// A post is added on the server while the screen is stopped, so only a reload on resume
		// can bring the count to five.
		BulletinBoardPost post = new BulletinBoardPost();
		post.setMessage("Found a bike lock.");
		new BulletinBoardPostSetWs().setBulletinBoardPost(mActivity, post);
		mController.start().resume();
		waitUntil(() -> postCount() == 5);
		// The activity is still open, so the cut-short loads were not treated as a failure.
		assertFalse(mActivity.isFinishing());
	}

	@Test
	public void opensAPostWithItsReplies() throws Exception {
		open();
		// Card 2 is the pool-party post, which is expected to carry two replies.
		card(2).performClick();
		waitUntil(() -> shown() instanceof PropertyBulletinBoardPostFragment && shown().getView() != null);
		assertEquals("Pool party on Saturday, everyone welcome.", ((TextView) mActivity.findViewById(R.id.lbl_fragment_bulletin_board_post_message)).getText().toString());
		assertEquals(2, ((LinearLayout) mActivity.findViewById(R.id.container_fragment_bulletin_board_post_comments)).getChildCount());
	}

	@Test
	public void repliesToAPost() throws Exception {
		open();
		// The reply control opens the post with the reply box already focused.
		card(2).findViewById(R.id.container_view_bulletin_board_post_reply).performClick();
		waitUntil(() -> shown() instanceof PropertyBulletinBoardPostFragment && shown().getView() != null);
		assertTrue(mActivity.findViewById(R.id.txt_fragment_bulletin_board_post_reply).hasFocus());
		((EditText) mActivity.findViewById(R.id.txt_fragment_bulletin_board_post_reply)).setText("Bringing snacks.");
		mActivity.findViewById(R.id.btn_fragment_bulletin_board_post_send).performClick();
		LinearLayout comments = mActivity.findViewById(R.id.container_fragment_bulletin_board_post_comments);
		// The new reply becomes the third comment, under the signed-in resident's name.
		waitUntil(() -> comments.getChildCount() == 3);
		assertEquals("Bringing snacks.", ((TextView) comments.getChildAt(2).findViewById(R.id.lbl_list_item_bulletin_board_comment_message)).getText().toString());
		assertTrue(((TextView) comments.getChildAt(2).findViewById(R.id.lbl_list_item_bulletin_board_comment_name)).getText().toString().startsWith("Alex Morgan"));
	}

	@Test
	public void writesANewPostListedPendingApproval() throws Exception {
		open();
		// The bottom bar's action button opens the new-post form.
		mActivity.getBottomMenuBar().getActionButton().performClick();
		sendPost("Lost a blue umbrella.");
		// The new post is listed first and marked as pending approval.
		waitUntil(() -> postCount() == 5);
		assertEquals("Lost a blue umbrella.", content(0));
		assertEquals(mActivity.getString(R.string.property_bb_pending_approval), ((TextView) card(0).findViewById(R.id.lbl_view_bulletin_board_post_status)).getText().toString());
	}

	@Test
	public void homeScreenShowsTheThreeNewestPostsSeeAllAndANewPost() throws Exception {
		// The home screen for profile 1, whose small board lists the three newest posts.
		HomeActivity home = HomeFlow.home(1);
		RecyclerView newest = home.findViewById(R.id.container_fragment_bulletin_board_content_small);
		HomeFlow.waitFor(() -> newest.getAdapter().getItemCount() == 3);
		home.findViewById(R.id.container_fragment_bulletin_board_see_all).performClick();
		// See all starts CommonActivity as type 2. started skips any other activity launched
		// before it.
		assertEquals(2, started(home).getIntExtra("bundle_key_common_activity_type", -1));

		home.findViewById(R.id.img_fragment_bulletin_board_view_new_post).performClick();
		// The new-post button starts a CommonActivity that opens straight on the form. It becomes
		// mActivity so sendPost can reach the form.
		mActivity = Robolectric.buildActivity(CommonActivity.class, started(home)).setup().get();
		sendPost("Yard sale tips?");
		// Sent from this screen, the activity finishes instead of returning to a board.
		waitUntil(() -> mActivity.isFinishing());
		BulletinBoardGetWs board = new BulletinBoardGetWs();
		board.getBulletinBoard(mActivity);
		// Read back from the server, the new post comes first.
		assertEquals("Yard sale tips?", board.getPosts().get(0).getMessage());
	}

	/** The next CommonActivity the home screen started (the announcements pop-up may come first). */
	private static Intent started(HomeActivity home) {
		Intent next;
		do {
			// Pulls started intents off the queue until one targets CommonActivity by class name.
			next = shadowOf(home).getNextStartedActivity();
		} while (!CommonActivity.class.getName().equals(next.getComponent().getClassName()));
		return next;
	}

	@Test
	public void editsADeniedPost() throws Exception {
		open();
		// Card 1's edit control opens the form filled with the post's current text.
		card(1).findViewById(R.id.container_view_bulletin_board_post_edit).performClick();
		waitUntil(() -> shown() instanceof PropertyBulletinBoardPostNewFragment && shown().getView() != null);
		assertEquals("Selling my couch, cash only!!!", ((EditText) mActivity.findViewById(R.id.txt_fragment_bulletin_board_post_new_message)).getText().toString());
		sendPost("Selling my couch.");
		// the board shows the edited copy at once; the post's new status comes with its reload
		waitUntil(() -> shown() instanceof PropertyBulletinBoardFragment && postCount() == 4 && content(1).equals("Selling my couch.")
				&& card(1).findViewById(R.id.container_view_bulletin_board_post_edit).getVisibility() == View.GONE);
	}

	@Test
	public void showsTheServersMessage() throws Exception {
		open();
		mActivity.getBottomMenuBar().getActionButton().performClick();
		sendPost("");
		// Posting an empty message should bring up the server's refusal text as the dialog's
		// message. String.valueOf keeps a null message from throwing.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Please enter a message.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void timeOutGoesBackToSignIn() throws Exception {
		// The expired password makes the board's load come back as a time-out.
		TestServer.signIn(RuntimeEnvironment.getApplication(), TestServer.USERNAME, "expired");
		// No profile is put in this intent, unlike open's.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("bundle_key_common_activity_type", 2);
		mActivity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
		// The board finishes and starts SignInActivity with flag_key_time_out set to true.
		waitUntil(() -> mActivity.isFinishing());
		Intent next = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("flag_key_time_out", false));
	}
}
