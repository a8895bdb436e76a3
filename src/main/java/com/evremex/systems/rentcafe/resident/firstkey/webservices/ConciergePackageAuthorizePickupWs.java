/*
 * Posts AuthorizeContactlessPickup with the package id and credentials, then parses any non-empty
 * reply with this object as the SAX handler, so the base class receives its elements.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.app.Activity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Authorizes the contactless pickup of one inbound package (AuthorizeContactlessPickup). The reply
 * carries only errors.
 */
public class ConciergePackageAuthorizePickupWs extends WebServiceUtil
{
	public void authorizeContactlessPickup(Activity activity, int packageId) throws Exception
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new NameValuePair("PackageId", Integer.toString(packageId)));
		nameValuePairs.add(new NameValuePair("requestType", "AuthorizeContactlessPickup"));

		String responseString = httpPost(activity, WebServiceUtil.setUsernamePassword(activity, nameValuePairs));
		if (responseString.length() > 0)
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.newSAXParser().parse(new InputSource(new StringReader(responseString)), this);
		}
	}
}
