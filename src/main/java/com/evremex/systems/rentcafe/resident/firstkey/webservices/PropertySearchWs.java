/*
 * Posts a SearchProperties request and streams the XML reply through this handler, which builds
 * one Property per Property element. startElement opens a new Property, and endElement fills its
 * fields from the base class's mCurrentValue. The Property end tag appends the finished object to
 * the list that getProperties returns, and that list is emptied at the start of each search.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.Property;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Finds the properties a new resident can register with: by name, or the one property of a
 * build made for one property. Sent before sign-in, so without credentials.
 */
public class PropertySearchWs extends WebServiceUtil {

	private final ArrayList<Property> mProperties = new ArrayList<>();
	private Property mProperty;

	public ArrayList<Property> getProperties() {
		return mProperties;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equalsIgnoreCase("Property")) {
			mProperty = new Property();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// Elements outside a Property element, such as the base class's ErrorMessage, leave the
		// list alone; the base call above has already handled them.
		if (mProperty == null) {
			return;
		}
		if (localName.equalsIgnoreCase("Property")) {
			mProperties.add(mProperty);
			mProperty = null;
		} else if (localName.equalsIgnoreCase("Id")) {
			// A missing or non-numeric Id, for example "12a" or an empty element, becomes 0
			// instead of aborting the parse.
			try {
				mProperty.setId(Integer.parseInt(mCurrentValue));
			} catch (NumberFormatException e) {
				mProperty.setId(0);
			}
		} else if (localName.equalsIgnoreCase("Name")) {
			mProperty.setName(mCurrentValue);
		} else if (localName.equalsIgnoreCase("Address")) {
			mProperty.setAddress(mCurrentValue);
		} else if (localName.equalsIgnoreCase("City")) {
			mProperty.setCity(mCurrentValue);
		} else if (localName.equalsIgnoreCase("State")) {
			mProperty.setState(mCurrentValue);
		} else if (localName.equalsIgnoreCase("ZipCode")) {
			mProperty.setZipCode(mCurrentValue);
		} else if (localName.equalsIgnoreCase("ImageUrl")) {
			mProperty.setImageUrl(mCurrentValue);
		}
	}

	/** The properties whose name holds the text; with a property id (> 0), only that one. */
	public void searchProperties(Context context, String name, int propertyId) throws Exception {
		// getProperties hands out this same list object, so a new search also empties the list a
		// caller is already holding.
		mProperties.clear();

		List<NameValuePair> values = new ArrayList<>();
		values.add(new NameValuePair("requestType", "SearchProperties"));
		values.add(new NameValuePair("Name", name));
		// Sent as a decimal string even when it is 0.
		values.add(new NameValuePair("PropertyId", Integer.toString(propertyId)));

		String response = httpPost(context, values);
		if (response.length() > 0) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
