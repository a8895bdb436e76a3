/*
 * Builds the form fields for a SaveBulletinBoardComment request, adds credentials through
 * setUsernamePassword and posts them. A non-empty reply is parsed with this object as the SAX
 * handler, so the inherited handler methods receive its elements.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.BulletinBoardComment;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Sends one reply to a bulletin board post; errors come back through the base class.
 */
public class BulletinBoardCommentSetWs extends WebServiceUtil {

	public void setBulletinBoardComment(final Context context, final BulletinBoardComment comment) throws Exception {
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new NameValuePair("requestType", "SaveBulletinBoardComment"));
		nameValuePairs.add(new NameValuePair("PostId", Integer.toString(comment.getPostId())));
		nameValuePairs.add(new NameValuePair("CommentMessage", comment.getMessage()));

		final String response = httpPost(context, setUsernamePassword(context, nameValuePairs));
		// An empty reply skips parsing entirely, so there is nothing for the base class to read.
		if (response.length() > 0) {
			final SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			final SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
