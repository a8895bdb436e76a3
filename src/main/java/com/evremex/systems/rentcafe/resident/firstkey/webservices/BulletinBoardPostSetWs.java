/*
 * Sends a new or edited bulletin board post and its photos as one SaveBulletinBoardPost form
 * request, then parses any reply with this object as the SAX handler; this class adds no element
 * handling of its own.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.BulletinBoardPost;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Photo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class BulletinBoardPostSetWs extends WebServiceUtil
{
	public BulletinBoardPostSetWs()
	{
		super();
	}

	public void setBulletinBoardPost(Context context, BulletinBoardPost post) throws Exception
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new NameValuePair("requestType", "SaveBulletinBoardPost"));
		nameValuePairs.add(new NameValuePair("PostId", Integer.toString(post.getPostId())));
		nameValuePairs.add(new NameValuePair("PostMessage", post.getMessage()));
		nameValuePairs.add(new NameValuePair("PostImageCount", Integer.toString(post.getPhotos().size())));
		// The category is sent only when set; a null or empty id leaves the field out of the
		// request.
		if ((post.getCategoryId() != null) && (post.getCategoryId().length() > 0))
		{
			nameValuePairs.add(new NameValuePair("PostCategoryId", post.getCategoryId()));
		}

		// Photos are numbered from 1. The pre-increment in the first add both advances the loop
		// and supplies the suffix the next two fields reuse, so two photos give
		// PostImageFileName1, PostImageFileData1 and PostImageFileExtension1, then the same three
		// names ending in 2. Every photo is sent with the extension .jpg.
		int photoIndex = 0;
		while (photoIndex < post.getPhotos().size())
		{
			Photo photo = post.getPhotos().get(photoIndex);
			nameValuePairs.add(new NameValuePair("PostImageFileName" + Integer.toString(++photoIndex), photo.getPhotoFileName()));
			nameValuePairs.add(new NameValuePair("PostImageFileData" + Integer.toString(photoIndex), photo.getEncodedPhotoString()));
			nameValuePairs.add(new NameValuePair("PostImageFileExtension" + Integer.toString(photoIndex), ".jpg"));
		}

		String responseString = httpPost(context, WebServiceUtil.setUsernamePassword(context, nameValuePairs));
		if (responseString.length() > 0)
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);

			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(responseString)), this);
		}
	}
}
