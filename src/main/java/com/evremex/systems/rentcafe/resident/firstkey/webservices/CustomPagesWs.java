/*
 * Requests GetCustomPages and parses the XML reply with this object as the SAX handler, turning
 * each CustomPage element into a CustomPage in mCustomPages. startElement opens a new page.
 * endElement copies child values into it and appends it when its element closes.
 * getCustomPages(Activity) drives the request and the parse, and getCustomPages() returns the list
 * afterwards.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.classes.CustomPage;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Loads the pages the property adds to the menu, via GetCustomPages.
 */
public class CustomPagesWs extends WebServiceUtil {

	private final ArrayList<CustomPage> mCustomPages = new ArrayList<>();
	private CustomPage mPage;

	public ArrayList<CustomPage> getCustomPages() {
		return mCustomPages;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equalsIgnoreCase("CustomPage")) {
			mPage = new CustomPage();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Tags outside a CustomPage element, such as an enclosing Id or Title, end here and are
		// ignored.
		if (mPage == null) {
			return;
		}

		if (localName.equalsIgnoreCase("Id")) {
			try {
				mPage.setId(Integer.parseInt(mCurrentValue));
			} catch (NumberFormatException e) {
				// Empty or non-numeric ids become 0 rather than stopping the parse.
				mPage.setId(0);
			}
		} else if (localName.equalsIgnoreCase("Title")) {
			mPage.setTitle(mCurrentValue);
		} else if (localName.equalsIgnoreCase("Url")) {
			mPage.setUrl(mCurrentValue);
		} else if (localName.equalsIgnoreCase("IsDeepLink")) {
			mPage.setIsDeepLink(Formatter.fromStringToBoolean(mCurrentValue));
		} else if (localName.equalsIgnoreCase("CustomPage")) {
			// A page is added only when its own closing tag arrives, so every child value has been
			// set before it enters the list.
			mCustomPages.add(mPage);
			mPage = null;
		}
	}

	public void getCustomPages(Activity activity) throws Exception {
		List<NameValuePair> values = new ArrayList<>();
		values.add(new NameValuePair("requestType", "GetCustomPages"));

		String response = httpPost(activity, setUsernamePassword(activity, values));

		// Nothing is parsed on an empty reply, so no page is added.
		if (response.length() > 0) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			sp.parse(new InputSource(new StringReader(response)), this);
		}
	}
}
