/*
 * Calls the bulletin-board and work-order web-service classes directly, with no activity, after
 * setUp signs the application context in through TestServer. Each service object is filled by one
 * call and read through getters, so an object can be reloaded and read again. The create test
 * reads back what it wrote through RequestHistoryWs and RequestAttachmentWs.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.evremex.systems.rentcafe.resident.firstkey.TestServer;
import com.evremex.systems.rentcafe.resident.firstkey.classes.BulletinBoardPost;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Photo;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Request;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RequestRecording;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stub.StubServer;

/** The bulletin board and work-order web services against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BulletinBoardRequestsWsTest {
	private StubServer mServer;
	/**
	 * The Robolectric application context serves both the sign-in in setUp and every web-service
	 * call.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
		TestServer.signIn(mContext);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Each call builds a fresh RequestHistoryWs, so nothing carries over between loads. With all
	 * false, only open work orders return: 1 here against 2 with all true.
	 */
	private ArrayList<Request> history(boolean all) throws Exception {
		RequestHistoryWs ws = new RequestHistoryWs();
		ws.getMaintenanceRequests(mContext, all);
		return ws.getRequests();
	}

	@Test
	public void readsTheBoardAndSavesAPostPendingApproval() throws Exception {
		BulletinBoardGetWs board = new BulletinBoardGetWs();
		board.getBulletinBoard(mContext);
		assertEquals(4, board.getPosts().size());
		for (BulletinBoardPost listed : board.getPosts()) {
			// Any post that is not approved must come from user 501, the signed-in user whose new
			// post below has that id. The moderator-deleted post 1 therefore passes only as one of
			// that user's posts.
			assertTrue(listed.getStatus() == Common.BulletinBoardStatus.APPROVED || listed.getPosterPmUserExId() == 501);
		}
		assertEquals(3, board.getCategories().size());
		BulletinBoardPost party = board.getPosts().get(2);
		assertEquals("Pat Kim", party.getPosterName());
		assertEquals("Community", party.getCategoryName());
		assertEquals(1, party.getPhotos().size());
		assertEquals(2, party.getComments().size());
		assertEquals(1, board.getPosts().get(0).getComments().size());
		assertEquals(Common.BulletinBoardStatus.DELETED_BY_MODERATOR, board.getPosts().get(1).getStatus());

		BulletinBoardPost post = new BulletinBoardPost();
		post.setMessage("Free plant, it's yours");
		post.setCategoryId("3");
		// After saving, the same board object is reloaded. The new post comes first, pending
		// approval and owned by 501, which makes 5 posts.
		new BulletinBoardPostSetWs().setBulletinBoardPost(mContext, post);

		board.getBulletinBoard(mContext);
		assertEquals(5, board.getPosts().size());
		assertEquals("Free plant, it's yours", board.getPosts().get(0).getMessage());
		assertEquals(Common.BulletinBoardStatus.PENDING_APPROVAL, board.getPosts().get(0).getStatus());
		assertEquals(501, board.getPosts().get(0).getPosterPmUserExId());
	}

	@Test
	public void createsAWorkOrderAndALeasingOfficeRequest() throws Exception {
		Request request = new Request();
		request.setCategory("Electrical");
		request.setFullDescription("The hall light flickers.");
		Photo photo = new Photo();
		photo.setIsNew(true);
		photo.setEncodedPhotoString("AAAA");
		// The photo and the recording are marked new before creation; the later recording count of
		// 1 for WO-1004 shows the recording was stored with it.
		request.getPhotos().add(photo);
		RequestRecording recording = new RequestRecording();
		recording.setIsNew(true);
		recording.setEncodedRecordingString("IyFBTVIK");
		request.getRecordings().add(recording);
		RequestCreateWs create = new RequestCreateWs();
		create.createRequest(mContext, request, Common.RequestType.Maintenance);
		// Codes number upward across both request types: WO-1004 follows the listed WO-1002 and
		// LO-1003, and the leasing-office request then gets LO-1005.
		assertEquals("WO-1004", create.getCode());
		assertEquals("WO-1004", history(false).get(0).getCode());
		assertEquals("The hall light flickers.", history(false).get(0).getFullDescription());

		RequestAttachmentWs attachments = new RequestAttachmentWs();
		attachments.getAttachment(mContext, "WO-1004", RequestAttachmentWs.RequestAttachmentRequestType.RECORDING_COUNT);
		assertEquals(1, attachments.getRecordingCount());

		Request office = new Request();
		office.setFullDescription("Please renew my parking permit.");
		RequestCreateWs officeCreate = new RequestCreateWs();
		officeCreate.createRequest(mContext, office, Common.RequestType.LeasingOffice);
		assertEquals("LO-1005", officeCreate.getCode());
	}

	@Test
	public void listsOpenAndAllWorkOrdersAndLeasingOfficeRequests() throws Exception {
		assertEquals(1, history(false).size());
		assertEquals("WO-1002", history(false).get(0).getCode());
		RequestHistoryWs all = new RequestHistoryWs();
		all.getMaintenanceRequests(mContext, true);
		assertEquals(2, all.getRequests().size());
		Request completed = all.getRequests().get(1);
		assertEquals("Work Completed", completed.getStatus());
		assertTrue(completed.isOkToEnter());
		// getCompletionDate returns a Calendar, and only its year is compared.
		assertEquals(2024, completed.getCompletionDate().get(java.util.Calendar.YEAR));
		// The full history load also returns display settings: whether to show priority, the
		// default permission-to-enter choice and a custom narrative.
		assertTrue(all.shouldShowPriority());
		assertEquals(Common.WorkOrderPermissionToEnter.UserSelect, all.getWorkOrderPermissionToEnterDefault());
		assertEquals("For emergencies call 555-0100.", all.getCustomNarrative());

		RequestHistoryWs office = new RequestHistoryWs();
		office.getLeasingOfficeRequests(mContext);
		assertEquals(1, office.getRequests().size());
		assertEquals("LO-1003", office.getRequests().get(0).getCode());
	}

	@Test
	public void readsPhotosRecordingCountAndARecording() throws Exception {
		RequestAttachmentWs photos = new RequestAttachmentWs();
		photos.getAttachment(mContext, "WO-1001", RequestAttachmentWs.RequestAttachmentRequestType.PHOTOS);
		assertEquals(2, photos.getPhotos().size());
		// The first photo comes back as inline encoded data and the second only as a URL, so both
		// forms occur in one result.
		assertTrue(photos.getPhotos().get(0).getEncodedPhotoString().startsWith("iVBOR"));
		assertEquals("http://127.0.0.1/wo/sink.jpg", photos.getPhotos().get(1).getPhotoUrl());

		RequestAttachmentWs count = new RequestAttachmentWs();
		count.getAttachment(mContext, "WO-1001", RequestAttachmentWs.RequestAttachmentRequestType.RECORDING_COUNT);
		assertEquals(2, count.getRecordingCount());

		RequestAttachmentWs recording = new RequestAttachmentWs();
		// setRecordingId picks which recording RECORDING_BY_ID fetches. Reusing the object with id
		// 5 on WO-1001, which has 2 recordings, sets an error message instead of a recording.
		recording.setRecordingId(1);
		recording.getAttachment(mContext, "WO-1001", RequestAttachmentWs.RequestAttachmentRequestType.RECORDING_BY_ID);
		assertEquals("IyFBTVIK", recording.getRecordings().get(0).getEncodedRecordingString());

		recording.setRecordingId(5);
		recording.getAttachment(mContext, "WO-1001", RequestAttachmentWs.RequestAttachmentRequestType.RECORDING_BY_ID);
		assertEquals("Recording not found.", recording.getErrorMessage());
	}
}
