/*
 * A SAX handler that builds one Package per Package element. startElement creates it, endElement
 * converts the text of each known child element and sets it on the package, and the closing
 * Package tag appends the package to mPackages and clears mPackage. getPackageList clears the
 * list, posts GetPackages with credentials and parses the reply with this object, so the list
 * holds only the latest response.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.Package;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Loads the resident's packages (GetPackages), inbound deliveries and outbound drop-offs.
 */
public class ConciergePackageListGetWs extends WebServiceUtil
{
	private final ArrayList<Package> mPackages = new ArrayList<>();
	/**
	 * The package being built; it is null outside a Package element, which makes endElement ignore
	 * field elements found there.
	 */
	private Package mPackage;

	public ArrayList<Package> getPackages()
	{
		return mPackages;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException
	{
		super.startElement(namespaceURI, localName, qName, attr);

		if (localName.equalsIgnoreCase("Package"))
		{
			mPackage = new Package();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);

		// The closing Package tag is tested before the null guard because it is the element that
		// finishes the current package.
		if (localName.equalsIgnoreCase("Package"))
		{
			mPackages.add(mPackage);
			mPackage = null;
		}
		else if (mPackage == null)
		{
			return;
		}
		else if (localName.equalsIgnoreCase("PackageId"))
		{
			try
			{
				// A missing or non-numeric id becomes 0 instead of stopping the parse; Quantity
				// below does the same.
				mPackage.setPackageId(Integer.parseInt(mCurrentValue));
			}
			catch (NumberFormatException e)
			{
				mPackage.setPackageId(0);
			}
		}
		else if (localName.equalsIgnoreCase("Inbound"))
		{
			mPackage.setIsInbound(Formatter.fromStringToBoolean(mCurrentValue));
		}
		else if (localName.equalsIgnoreCase("Source"))
		{
			mPackage.setSource(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("Barcode"))
		{
			mPackage.setBarcode(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("BarcodeTrackingURL"))
		{
			mPackage.setBarcodeTrackingURL(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("PackageDate"))
		{
			// Package dates include a 12-hour clock time with an AM/PM marker, while
			// AuthorizedForPickupDate below is read as a date only.
			mPackage.setPackageDate(Formatter.fromStringToCalendar(mCurrentValue, "MM/dd/yyyy hh:mm aa", null));
		}
		else if (localName.equalsIgnoreCase("Location"))
		{
			mPackage.setLocation(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("Quantity"))
		{
			try
			{
				mPackage.setQuantity(Integer.parseInt(mCurrentValue));
			}
			catch (NumberFormatException e)
			{
				mPackage.setQuantity(0);
			}
		}
		else if (localName.equalsIgnoreCase("Status"))
		{
			mPackage.setStatus(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("AuthorizedForPickup"))
		{
			mPackage.setIsAuthorizedForPickup(Formatter.fromStringToBoolean(mCurrentValue));
		}
		else if (localName.equalsIgnoreCase("AuthorizedForPickupBy"))
		{
			mPackage.setAuthorizedForPickupBy(mCurrentValue);
		}
		else if (localName.equalsIgnoreCase("AuthorizedForPickupDate"))
		{
			mPackage.setAuthorizedForPickupDate(Formatter.fromStringToCalendar(mCurrentValue, "MM/dd/yyyy", null));
		}
	}

	public void getPackageList(Context context) throws Exception
	{
		// Clearing first makes a second call replace the results instead of appending, and an
		// empty reply leaves the list empty.
		mPackages.clear();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new NameValuePair("requestType", "GetPackages"));

		String responseString = httpPost(context, WebServiceUtil.setUsernamePassword(context, nameValuePairs));
		if (responseString.length() > 0)
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.newSAXParser().parse(new InputSource(new StringReader(responseString)), this);
		}
	}
}
