/*
 * Carries one reply's data in mutable fields. It builds a display name from the commenter's first
 * and last name through the helper in BulletinBoardPost. It is Serializable, so it can travel
 * inside a post's comment list.
 */
package com.evremex.systems.rentcafe.resident.firstkey.classes;

import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A reply to a bulletin board post.
 */
public class BulletinBoardComment implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mPostId = 0;
	/**
	 * Defaults to APPROVED, so a comment whose status was never set reads as approved.
	 */
	private Common.BulletinBoardStatus mStatus = Common.BulletinBoardStatus.APPROVED;
	private String mMessage = "";
	private long mCommenterPmUserExId = 0;
	private String mCommenterFirstName = "";
	private String mCommenterLastName = "";
	private Calendar mCreatedDate = null;

	public int getPostId() { return mPostId; }
	public void setPostId(int postId) { mPostId = postId; }

	public Common.BulletinBoardStatus getStatus() { return mStatus; }
	public void setStatus(Common.BulletinBoardStatus status) { mStatus = status; }

	public String getMessage() { return mMessage; }
	public void setMessage(String message) { mMessage = message; }

	public void setCommenterPmUserExId(long commenterPmUserExId) { mCommenterPmUserExId = commenterPmUserExId; }

	public void setCommenterFirstName(String commenterFirstName) { mCommenterFirstName = commenterFirstName; }

	public void setCommenterLastName(String commenterLastName) { mCommenterLastName = commenterLastName; }

	/** First and last name, "" when neither is known. */
	public String getCommenterName() {
		// Shares BulletinBoardPost.joinName so posts and comments format names the same way. For
		// example, first "Ann" and last null gives "Ann" once the trim drops the trailing space.
		return BulletinBoardPost.joinName(mCommenterFirstName, mCommenterLastName);
	}

	public Calendar getCreatedDate() { return mCreatedDate; }
	public void setCreatedDate(Calendar createdDate) { mCreatedDate = createdDate; }
}
