/*
 * Holds a post's fields plus two lists, its photos and its comments. It formats the poster's name
 * with joinName, which BulletinBoardComment also calls. The list setters store copies and turn
 * null into an empty list, so the list getters return a list after construction or any set call.
 * The getters hand out the stored list itself, so a caller that adds to it changes the post.
 */
package com.evremex.systems.rentcafe.resident.firstkey.classes;

import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A bulletin board post with its photos and replies. The lists are copied when set, because the
 * parser reuses and clears its own lists for the next post.
 */
public class BulletinBoardPost implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mPostId = 0;
	/**
	 * Defaults to APPROVED, so a post whose status was never set reads as approved.
	 */
	private Common.BulletinBoardStatus mStatus = Common.BulletinBoardStatus.APPROVED;
	private String mMessage = "";
	private long mPosterPmUserExId = 0;
	private String mPosterFirstName = "";
	private String mPosterLastName = "";
	private Calendar mCreatedDate = null;
	private String mCategoryId = "";
	private String mCategoryName = "";
	/**
	 * Both lists start empty rather than null, so callers can iterate them before any setter runs.
	 */
	private ArrayList<Photo> mPhotos = new ArrayList<>();
	private ArrayList<BulletinBoardComment> mComments = new ArrayList<>();

	public int getPostId() { return mPostId; }
	public void setPostId(int postId) { mPostId = postId; }

	public Common.BulletinBoardStatus getStatus() { return mStatus; }
	public void setStatus(Common.BulletinBoardStatus status) { mStatus = status; }

	public String getMessage() { return mMessage; }
	public void setMessage(String message) { mMessage = message; }

	public long getPosterPmUserExId() { return mPosterPmUserExId; }
	public void setPosterPmUserExId(long posterPmUserExId) { mPosterPmUserExId = posterPmUserExId; }

	public void setPosterFirstName(String posterFirstName) { mPosterFirstName = posterFirstName; }

	public void setPosterLastName(String posterLastName) { mPosterLastName = posterLastName; }

	/** First and last name, "" when neither is known. */
	public String getPosterName() {
		return joinName(mPosterFirstName, mPosterLastName);
	}

	public Calendar getCreatedDate() { return mCreatedDate; }
	public void setCreatedDate(Calendar createdDate) { mCreatedDate = createdDate; }

	public String getCategoryId() { return mCategoryId; }
	public void setCategoryId(String categoryId) { mCategoryId = categoryId; }

	public String getCategoryName() { return mCategoryName; }
	public void setCategoryName(String categoryName) { mCategoryName = categoryName; }

	public ArrayList<Photo> getPhotos() { return mPhotos; }

	public void setPhotos(ArrayList<Photo> photos) {
		// The copy is shallow: the list is new but the Photo objects are shared, so editing a
		// Photo still affects the caller's object.
		mPhotos = photos != null ? new ArrayList<>(photos) : new ArrayList<>();
	}

	public ArrayList<BulletinBoardComment> getComments() { return mComments; }

	public void setComments(ArrayList<BulletinBoardComment> comments) {
		mComments = comments != null ? new ArrayList<>(comments) : new ArrayList<>();
	}

	static String joinName(String firstName, String lastName) {
		// Each null becomes "" before the two names are joined with a space, and trim then drops
		// edge spaces. For example, "Ann" and "Lee" gives "Ann Lee", null and "Lee" gives "Lee",
		// and null and null gives "". The method is package-private, so only classes in this
		// package, such as BulletinBoardComment, can call it.
		return ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
	}
}
