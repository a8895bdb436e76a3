/*
 * Posts a GetReservationAmenities request and parses the XML reply with SAX, using this object as
 * the handler. getReservationAmenityList resets the three results, sends the request through the
 * inherited httpPost with credentials added, and parses a non-empty reply. During the parse,
 * startElement and endElement fill the amenity list, the reasons list and the narrative, and the
 * getters return them afterwards. mAmenity carries the amenity being built from one callback to
 * the next.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.classes.ReservationAmenity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Loads the reservable amenities (GetReservationAmenities) with the overbook reasons and the
 * property's narrative. With no amenity the server answers the message "No Resources exist for
 * given input values.", which callers count as an empty list.
 */
public class ConciergeReservationAmenityListGetWs extends WebServiceUtil
{
	private final ArrayList<ReservationAmenity> mAmenities = new ArrayList<>();
	private final ArrayList<String> mOverbookReasons = new ArrayList<>();
	private String mCustomNarrative = "";
	/**
	 * Amenity being built; null outside an Amenity element, so ResourceId and AmenityName tags
	 * found elsewhere are skipped.
	 */
	private ReservationAmenity mAmenity;

	public ArrayList<ReservationAmenity> getAmenities()
	{
		return mAmenities;
	}

	public ArrayList<String> getOverbookReasons()
	{
		return mOverbookReasons;
	}

	public String getCustomNarrative()
	{
		return mCustomNarrative;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException
	{
		super.startElement(namespaceURI, localName, qName, attr);

		if (localName.equalsIgnoreCase("Amenity"))
		{
			mAmenity = new ReservationAmenity();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);

		if (localName.equalsIgnoreCase("Amenity"))
		{
			// Adds the amenity built since the matching start tag. Setting it back to null ends
			// the span in which child tags are applied to it.
			mAmenities.add(mAmenity);
			mAmenity = null;
		}
		else if (localName.equalsIgnoreCase("ResourceId") && mAmenity != null)
		{
			try
			{
				mAmenity.setResourceId(Integer.parseInt(mCurrentValue));
			}
			catch (NumberFormatException e)
			{
				// A non-numeric or empty id becomes 0, e.g. "abc" gives resource id 0 instead of
				// stopping the parse.
				mAmenity.setResourceId(0);
			}
		}
		else if (localName.equalsIgnoreCase("AmenityName") && mAmenity != null)
		{
			mAmenity.setAmenityName(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("OverbookReason"))
		{
			// Reasons are collected wherever the tag appears, inside or outside an amenity, in
			// document order, and duplicates are kept.
			mOverbookReasons.add(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("CustomNarrative"))
		{
			mCustomNarrative = mCurrentValue;
		}
	}

	public void getReservationAmenityList(Activity activity) throws Exception
	{
		// Clearing first means a second call replaces the earlier results instead of appending to
		// them.
		mAmenities.clear();
		mOverbookReasons.clear();
		mCustomNarrative = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new NameValuePair("requestType", "GetReservationAmenities"));

		String responseString = httpPost(activity, WebServiceUtil.setUsernamePassword(activity, nameValuePairs));
		// An empty reply leaves the lists empty and the narrative blank. A reply that cannot be
		// parsed throws out of this method.
		if (responseString.length() > 0)
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.newSAXParser().parse(new InputSource(new StringReader(responseString)), this);
		}
	}
}
