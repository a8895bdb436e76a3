/*
 * Keeps the board's posts, categories and events in memory, seeded once in the constructor, and
 * answers the four request names that register adds; saved posts and comments change only this
 * in-memory state.
 */
package stub;

import org.w3c.dom.Element;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in server: the bulletin board (posts with images and comments, categories; a saved post
 * waits for approval) and the property events, answered from state seeded from seed.xml's
 * <bulletinboard> section. Event days are offsets from today.
 */
public class BulletinBoard {

	private static final int APPROVED = 1, DENIED = 2, PENDING = 3;

	private final Session mSession;
	private final String[] mResident;
	private final Map<String, String> mCategories = new LinkedHashMap<>();
	private final List<Post> mPosts = new ArrayList<>();
	private final List<Element> mEvents;
	private int mNextId;

	private static class Post {
		int mId, mStatus;
		String[] mPoster;
		String mDate, mMessage, mCategoryId;
		final List<String[]> mImages = new ArrayList<>();
		final List<String[]> mComments = new ArrayList<>();
	}

	public BulletinBoard(Element seed, Session session) {
		mSession = session;
		final Element board = Seed.child(seed, "bulletinboard");
		mResident = poster(board);
		for (Element category : Seed.children(board, "category")) {
			mCategories.put(category.getAttribute("id"), category.getAttribute("name"));
		}
		for (Element e : Seed.children(board, "post")) {
			final Post post = new Post();
			post.mId = Integer.parseInt(e.getAttribute("id"));
			post.mStatus = Integer.parseInt(e.getAttribute("status"));
			post.mPoster = poster(e);
			post.mDate = e.getAttribute("date");
			post.mCategoryId = e.getAttribute("category");
			post.mMessage = Seed.child(e, "message").getTextContent();
			for (Element image : Seed.children(e, "image")) {
				post.mImages.add(new String[] {image.getAttribute("caption"), image.getTextContent()});
			}
			for (Element comment : Seed.children(e, "comment")) {
				final String[] poster = poster(comment);
				post.mComments.add(new String[] {poster[0], poster[1], poster[2], comment.getAttribute("date"), comment.getTextContent()});
			}
			mPosts.add(post);
			mNextId = Math.max(mNextId, post.mId + 1);
		}
		mEvents = Seed.children(board, "event");
	}

	private static String[] poster(Element e) {
		return new String[] {e.getAttribute("poster"), e.getAttribute("first"), e.getAttribute("last")};
	}

	public void register(Map<String, StubServer.Handler> handlers) {
		handlers.put("GetBulletinBoard", this::board);
		handlers.put("SaveBulletinBoardPost", this::savePost);
		handlers.put("SaveBulletinBoardComment", this::saveComment);
		handlers.put("GetPropertyEvents", this::events);
	}

	/** Approved posts, and the resident's own posts whatever their status. */
	private void board(Request request, Xml reply) {
		// The request's fields are not read, so each call gets the whole board and every category.
		reply.open("BulletinBoard");
		for (Post post : mPosts) {
			if (post.mStatus != APPROVED && !post.mPoster[0].equals(mResident[0])) {
				continue;
			}
			reply.open("Post").leaf("PostId", post.mId).leaf("PostStatus", post.mStatus).leaf("PostMessage", post.mMessage)
					.leaf("PosterPmUserExId", post.mPoster[0]).leaf("PosterFirstName", post.mPoster[1])
					.leaf("PosterLastName", post.mPoster[2]).leaf("PostCreatedDate", post.mDate)
					.leaf("PostCategoryId", post.mCategoryId).leaf("PostCategoryName", mCategories.get(post.mCategoryId));
			reply.open("Images");
			for (String[] image : post.mImages) {
				reply.open("Image").leaf("ImageCaption", image[0]).leaf("ImageData", image[1]).close();
			}
			reply.close().open("Comments");
			for (String[] c : post.mComments) {
				// Every comment goes out with CommentStatus fixed at approved; stored comments
				// keep no status of their own.
				reply.open("Comment").leaf("CommentStatus", APPROVED).leaf("CommentMessage", c[4]).leaf("CommenterPmUserExId", c[0])
						.leaf("CommenterFirstName", c[1]).leaf("CommenterLastName", c[2]).leaf("CommentCreatedDate", c[3]).close();
			}
			reply.close().close();
		}
		reply.close().open("Categories");
		for (Map.Entry<String, String> category : mCategories.entrySet()) {
			reply.open("Category").leaf("CategoryId", category.getKey()).leaf("CategoryName", category.getValue()).close();
		}
		reply.close();
	}

	private Post find(int id) {
		for (Post post : mPosts) {
			if (post.mId == id) {
				return post;
			}
		}
		return null;
	}

	/** A new post (PostId 0) or an edit of the resident's denied post; either waits for approval. */
	private void savePost(Request request, Xml reply) {
		if (request.get("PostMessage").trim().isEmpty()) {
			reply.leaf("ErrorMessage", "Please enter a message.");
			return;
		}
		Post post = find(request.getInt("PostId"));
		if (request.getInt("PostId") == 0) {
			post = new Post();
			post.mId = mNextId++;
			post.mPoster = mResident;
			post.mDate = Xml.today();
			mPosts.add(0, post);
		} else if (post == null || post.mStatus != DENIED || !post.mPoster[0].equals(mResident[0])) {
			reply.leaf("ErrorMessage", "This post can't be edited.");
			return;
		}
		post.mStatus = PENDING;
		post.mMessage = request.get("PostMessage");
		post.mCategoryId = request.get("PostCategoryId");
	}

	private void saveComment(Request request, Xml reply) {
		final Post post = find(request.getInt("PostId"));
		if (post == null || post.mStatus != APPROVED || request.get("CommentMessage").trim().isEmpty()) {
			reply.leaf("ErrorMessage", "This reply can't be sent.");
			return;
		}
		post.mComments.add(new String[] {mResident[0], mResident[1], mResident[2], Xml.today(), request.get("CommentMessage")});
	}

	private void events(Request request, Xml reply) {
		// The request is not read here either, so every seeded event is sent, each dated its day
		// offset from the current date; day 2 read on a Monday gives Wednesday.
		reply.open("Events");
		for (Element event : mEvents) {
			final Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_YEAR, Integer.parseInt(event.getAttribute("day")));
			final String date = new SimpleDateFormat("M/d/yyyy", Locale.US).format(day.getTime());
			reply.open("Event").leaf("EventDate", date)
					.leaf("EventStartTime", date + " " + event.getAttribute("start"))
					.leaf("EventEndTime", date + " " + event.getAttribute("end"))
					.leaf("EventDescription", event.getTextContent().trim()).close();
		}
		reply.close();
	}
}
