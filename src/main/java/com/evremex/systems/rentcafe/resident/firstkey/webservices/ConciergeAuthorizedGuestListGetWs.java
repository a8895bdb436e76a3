/*
 * Reuses the single-guest parsing of its superclass. At the close of each ResidentGuest element it
 * appends whatever getAuthorizedGuest returns to mGuests. getAuthorizedGuestList clears that list,
 * posts GetResidentGuests with credentials and parses the reply with this object.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.AuthorizedGuest;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Loads the resident's authorized guests (GetResidentGuests): one ResidentGuest element each, read
 * as ConciergeAuthorizedGuestGetWs reads a single one.
 */
public class ConciergeAuthorizedGuestListGetWs extends ConciergeAuthorizedGuestGetWs
{
	private final ArrayList<AuthorizedGuest> mGuests = new ArrayList<>();

	public ArrayList<AuthorizedGuest> getAuthorizedGuests()
	{
		return mGuests;
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		// The superclass sees each closing tag before the list check, so its guest is read after
		// it has processed the ResidentGuest end.
		super.endElement(namespaceURI, localName, qName);

		if (localName.equalsIgnoreCase("ResidentGuest"))
		{
			mGuests.add(getAuthorizedGuest());
		}
	}

	public void getAuthorizedGuestList(Context context) throws Exception
	{
		// Clearing first makes repeated calls replace the results instead of stacking them, and an
		// empty reply leaves the list empty.
		mGuests.clear();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new NameValuePair("requestType", "GetResidentGuests"));

		String responseString = httpPost(context, WebServiceUtil.setUsernamePassword(context, nameValuePairs));
		if (responseString.length() > 0)
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.newSAXParser().parse(new InputSource(new StringReader(responseString)), this);
		}
	}
}
