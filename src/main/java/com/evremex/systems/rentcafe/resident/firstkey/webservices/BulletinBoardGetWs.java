/*
 * Downloads the bulletin board and turns the XML reply into post objects and a category map,
 * acting as its own SAX handler. getBulletinBoard clears all state, posts a GetBulletinBoard
 * request and parses the reply with this object, so startElement and endElement run in document
 * order. startElement creates or clears the post, comment, image and category holders as each
 * block opens. endElement copies the text in mCurrentValue into the object being filled, and
 * appends each finished object to its list when its closing tag arrives. Results are read
 * afterwards through getPosts and getCategories.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.BulletinBoardComment;
import com.evremex.systems.rentcafe.resident.firstkey.classes.BulletinBoardPost;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Photo;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BulletinBoardGetWs extends WebServiceUtil
{
	/**
	 * Objects being filled for the currently open Post, Comment and Image elements; each is
	 * replaced with a fresh one when its start tag is seen.
	 */
	private BulletinBoardPost mPost = new BulletinBoardPost();
	private BulletinBoardComment mComment = new BulletinBoardComment();
	private Photo mImage = new Photo();
	/**
	 * Id and name of the open Category element, gathered from its child tags and stored in
	 * mCategories only when the Category closes.
	 */
	private String mCategoryId = "";
	private String mCategoryName = "";

	/**
	 * mComments and mImages are working lists for the current post and are cleared at the start of
	 * each Comments or Images block.
	 */
	private final ArrayList<BulletinBoardPost> mPosts = new ArrayList<BulletinBoardPost>();
	private final ArrayList<BulletinBoardComment> mComments = new ArrayList<BulletinBoardComment>();
	private final ArrayList<Photo> mImages = new ArrayList<Photo>();
	private final HashMap<String, String> mCategories = new HashMap<String, String>();


	public BulletinBoardGetWs()
	{
		super();
	}

	/**
	 * Returns the live list filled by the last getBulletinBoard call; the next call clears it
	 * again.
	 */
	public ArrayList<BulletinBoardPost> getPosts()
	{
		return mPosts;
	}

	/**
	 * Maps category id to name and holds only categories whose id and name were both non-empty; a
	 * repeated id keeps the last name parsed.
	 */
	public HashMap<String, String> getCategories()
	{
		return mCategories;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException
	{
		// Tags are matched by local name ignoring case, which relies on the namespace-aware parser
		// set up in getBulletinBoard.
		if (localName.equalsIgnoreCase("BulletinBoard"))
		{
			mPosts.clear();
		}
		else if (localName.equalsIgnoreCase("Post"))
		{
			mPost = new BulletinBoardPost();
		}
		else if (localName.equalsIgnoreCase("Comments"))
		{
			mComments.clear();
		}
		else if (localName.equalsIgnoreCase("Comment"))
		{
			mComment = new BulletinBoardComment();
		}
		else if (localName.equalsIgnoreCase("Image"))
		{
			mImage = new Photo();
		}
		else if (localName.equalsIgnoreCase("Images"))
		{
			mImages.clear();
		}
		else if (localName.equalsIgnoreCase("Category"))
		{
			mCategoryId = "";
			mCategoryName = "";
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);

		if (localName.equalsIgnoreCase("Post"))
		{
			if (mPost != null)
			{
				mPosts.add(mPost);
			}
		}
		else if (localName.equalsIgnoreCase("PostId"))
		{
			try
			{
				// An empty or non-numeric id becomes 0 instead of aborting the parse.
				mPost.setPostId(Integer.parseInt(mCurrentValue));
			}
			catch (Exception e)
			{
				mPost.setPostId(0);
			}
		}
		else if (localName.equalsIgnoreCase("PostStatus"))
		{
			try
			{
				Common.BulletinBoardStatus status = Common.BulletinBoardStatus.APPROVED;

				// Maps 1 to APPROVED, 2 to DELETED_BY_MODERATOR and 3 to PENDING_APPROVAL; any
				// other number keeps the APPROVED default, and text that is not a number lands in
				// the catch, which also gives APPROVED. For example "2" gives
				// DELETED_BY_MODERATOR, while "7" or "" give APPROVED.
				int statusValue = Integer.parseInt(mCurrentValue);
				switch (statusValue)
				{
					case 1:
						status = Common.BulletinBoardStatus.APPROVED;
						break;

					case 2:
						status = Common.BulletinBoardStatus.DELETED_BY_MODERATOR;
						break;

					case 3:
						status = Common.BulletinBoardStatus.PENDING_APPROVAL;
						break;
				}

				mPost.setStatus(status);
			}
			catch (Exception e)
			{
				mPost.setStatus(Common.BulletinBoardStatus.APPROVED);
			}
		}
		else if (localName.equalsIgnoreCase("PostMessage"))
		{
			String message = Common.decodeXmlString(mCurrentValue);
			// After decoding, each doubled apostrophe collapses to one, so "it''s" becomes "it's".
			message = message.replaceAll("''", "'");

			mPost.setMessage(message);
		}
		else if (localName.equalsIgnoreCase("PosterPmUserExId"))
		{
			try
			{
				mPost.setPosterPmUserExId(Long.parseLong(mCurrentValue));
			}
			catch (Exception e)
			{
				mPost.setPosterPmUserExId(0);
			}
		}
		else if (localName.equalsIgnoreCase("PosterFirstName"))
		{
			mPost.setPosterFirstName(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("PosterLastName"))
		{
			mPost.setPosterLastName(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("PostCreatedDate"))
		{
			// Dates arrive as month/day/year and are read with the pattern M/d/y.
			mPost.setCreatedDate(Formatter.fromStringToCalendar(mCurrentValue, "M/d/y", null));
		}
		else if (localName.equalsIgnoreCase("PostCategoryId"))
		{
			mPost.setCategoryId(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("PostCategoryName"))
		{
			mPost.setCategoryName(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("Image"))
		{
			mImages.add(mImage);
		}
		else if (localName.equalsIgnoreCase("ImageCaption"))
		{
			mImage.setCaption(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("ImageData"))
		{
			if (!mCurrentValue.startsWith("http://") && !mCurrentValue.startsWith("https://"))
			{
				if (WebServiceUtil.getUSUrl().contains("10.1."))
				{
					mCurrentValue = String.format("http://%s", mCurrentValue);
				}
				else
				{
					mCurrentValue = String.format("https://%s", mCurrentValue);
				}
			}

			mImage.setPhotoUrl(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("Images"))
		{
			// Attaches the images collected since the Images block opened.
			mPost.setPhotos(mImages);
		}
		else if (localName.equalsIgnoreCase("Comment"))
		{
			// The comment takes the id of the enclosing post as parsed so far, so it is only
			// correct when PostId comes before the Comments block in that post.
			mComment.setPostId(mPost.getPostId());
			mComments.add(mComment);
		}
		else if (localName.equalsIgnoreCase("CommentStatus"))
		{
			try
			{
				Common.BulletinBoardStatus status = Common.BulletinBoardStatus.APPROVED;

				int statusValue = Integer.parseInt(mCurrentValue);
				switch (statusValue)
				{
					case 1:
						status = Common.BulletinBoardStatus.APPROVED;
						break;

					case 2:
						status = Common.BulletinBoardStatus.DELETED_BY_MODERATOR;
						break;

					case 3:
						status = Common.BulletinBoardStatus.PENDING_APPROVAL;
						break;
				}

				mComment.setStatus(status);
			}
			catch (Exception e)
			{
				mComment.setStatus(Common.BulletinBoardStatus.APPROVED);
			}
		}
		else if (localName.equalsIgnoreCase("CommentMessage"))
		{
			try
			{
				String message = Common.decodeXmlString(mCurrentValue);
				message = message.replaceAll("''", "'");

				mComment.setMessage(message);
			}
			catch (Exception e)
			{
				mComment.setMessage("");
			}
		}
		else if (localName.equalsIgnoreCase("CommenterPmUserExId"))
		{
			try
			{
				mComment.setCommenterPmUserExId(Long.parseLong(mCurrentValue));
			}
			catch (Exception e)
			{
				mComment.setCommenterPmUserExId(0);
			}
		}
		else if (localName.equalsIgnoreCase("CommenterFirstName"))
		{
			mComment.setCommenterFirstName(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("CommenterLastName"))
		{
			mComment.setCommenterLastName(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("CommentCreatedDate"))
		{
			mComment.setCreatedDate(Formatter.fromStringToCalendar(mCurrentValue, "M/d/y", null));
		}
		else if (localName.equalsIgnoreCase("Comments"))
		{
			mPost.setComments(mComments);
		}
		else if (localName.equalsIgnoreCase("CategoryId"))
		{
			mCategoryId = mCurrentValue;
		}
		else if (localName.equalsIgnoreCase("CategoryName"))
		{
			mCategoryName = mCurrentValue;
		}
		else if (localName.equalsIgnoreCase("Category"))
		{
			// A category is kept only if both its id and name are non-empty. Either way the
			// holders are reset, so a following Category that lacks one of the tags can't reuse
			// the old value.
			if ((mCategoryId != null) && (mCategoryId.length() > 0))
			{
				if ((mCategoryName != null) && (mCategoryName.length() > 0))
				{
					mCategories.put(mCategoryId, mCategoryName);
				}
			}

			mCategoryId = "";
			mCategoryName = "";
		}
	}

	public void getBulletinBoard(Context context) throws Exception
	{
		// Clears all results and holders so a reused instance does not mix replies from earlier
		// calls.
		mPosts.clear();
		mComments.clear();
		mImages.clear();
		mCategories.clear();
		mCategoryId = "";
		mCategoryName = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new NameValuePair("requestType", "GetBulletinBoard"));

		String responseString = httpPost(context, WebServiceUtil.setUsernamePassword(context, nameValuePairs));
		// An empty reply skips parsing and leaves the lists empty.
		if (responseString.length() > 0)
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser report the localName that the handlers compare
			// against.
			spf.setNamespaceAware(true);

			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(responseString)), this);
		}
	}
}
