/*
 * Fetches the photos, the voice recording count or a single voice recording attached to one work
 * order. getAttachment posts the chosen request type and the work order id, then feeds the XML
 * reply through this object's endElement as a SAX handler. endElement reads each element's text
 * from mCurrentValue, inherited from WebServiceUtil, and fills mPhotos, mRecordings or
 * mWorkOrderRecordingCount, which callers read back through the getters. For RECORDING_BY_ID,
 * setRecordingId must be called before getAttachment, or the id sent is 0.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.Photo;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RequestRecording;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RequestAttachmentWs extends WebServiceUtil {
	public enum RequestAttachmentRequestType {
		PHOTOS,
		RECORDING_COUNT,
		RECORDING_BY_ID
	}
	
	// shared values
	private long mWorkOrderRecordingId = 0;
	
	// photos response values
	private Photo mPhoto = null;
	/**
	 * Nothing in this class clears this list or mRecordings, so calling getAttachment twice on one
	 * instance appends the second reply to the first.
	 */
	private final ArrayList<Photo> mPhotos = new ArrayList<Photo>();
	
	// recordings response values
	private final ArrayList<RequestRecording> mRecordings = new ArrayList<RequestRecording>();
	
	// recording count response values
	private int mWorkOrderRecordingCount = 0;
	
	public void setRecordingId(final long workOrderRecordingId) {
		mWorkOrderRecordingId = workOrderRecordingId;
	}
	
	public ArrayList<Photo> getPhotos() {
		return mPhotos;
	}
	
	public ArrayList<RequestRecording> getRecordings() {
		return mRecordings;
	}
	
	public int getRecordingCount() {
		return mWorkOrderRecordingCount;
	}
	
	@Override
	public void endElement(final String nsUri, final String lName, final String qName) throws SAXException {
        super.endElement(nsUri, lName, qName);

        // Text that is not an integer, including an empty value, leaves the count at 0.
        if (lName.equalsIgnoreCase("VoiceCount")) {
        	try {
        		mWorkOrderRecordingCount = Integer.parseInt(mCurrentValue);
        	} catch (NumberFormatException e) {
        		mWorkOrderRecordingCount = 0;
        	}
        } else if (lName.equalsIgnoreCase("WOImage")) {
        	// An inline image is only staged here; it reaches mPhotos only if a ShowOnPortal
        	// element follows with a true or nonzero value.
        	if (mCurrentValue != null && mCurrentValue.length() > 0) {
        		mPhoto = new Photo();
        		mPhoto.setIsNew(false);
        		mPhoto.setEncodedPhotoString(mCurrentValue);
        	}
        } else if (lName.equalsIgnoreCase("WOImageURL")) {
        	if (mCurrentValue != null && mCurrentValue.length() > 0) {
        		String photoUrl;
        		
        		try {
        			// The URL is URL-decoded as UTF-8 and then passed through Common.fromHtml to
        			// resolve HTML entities; on any failure the photo is still listed, with an
        			// empty URL.
        			photoUrl = Common.fromHtml(URLDecoder.decode(mCurrentValue, "UTF-8")).toString();
        		} catch (Exception e) {
        			e.printStackTrace();
        			photoUrl = "";
        		}
        		
        		mPhoto = new Photo();
        		mPhoto.setIsNew(false);
        		mPhoto.setEncodedPhotoString("");
        		mPhoto.setPhotoUrl(photoUrl);
        		
        		mPhotos.add(mPhoto);
        		// Listed already, so a ShowOnPortal after it must not list it again.
        		mPhoto = null;
        	}
        } else if (lName.equalsIgnoreCase("WOVoice")) {
        	// Drops any staged photo so that a ShowOnPortal belonging to this recording cannot
        	// list it.
        	mPhoto = null;
        	
        	final RequestRecording recording = new RequestRecording();
        	recording.setIsNew(false);
        	recording.setEncodedRecordingString(mCurrentValue);
        	
        	mRecordings.add(recording);
        } else if (lName.equalsIgnoreCase("ShowOnPortal")) {
        	boolean showOnPortal = false;
        	int showOnPortalNumber = 0;
        	
        	// "true" sets the flag before parseInt throws, so it still counts; "1" leaves the flag
        	// false but sets the number to 1; "false", "0" or an empty value list nothing.
        	try {
        		showOnPortal = Boolean.parseBoolean(mCurrentValue);
        		showOnPortalNumber = Integer.parseInt(mCurrentValue);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	
        	if (showOnPortal || showOnPortalNumber != 0) {
        		if (mPhoto != null) {
        			mPhotos.add(mPhoto);
            	}
        	}
        	
        	// Cleared in every case so that a staged photo is considered only once.
        	mPhoto = null;
        }
        
	}
	
	public void getAttachment(final Context context, final String workOrderId, final RequestAttachmentRequestType requestAttachmentRequestType) throws Exception {
		// initialize nameValuePairs
		final List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair> ();
		
		String requestType = "";
		
		// handle request type
		switch (requestAttachmentRequestType) {
		case PHOTOS:
			requestType = "GetWOImages";
			
			break;
			
		case RECORDING_COUNT:
			requestType = "GetWOVoiceCount";
			
			break;
			
		case RECORDING_BY_ID:
			requestType = "GetWOVoiceById";
			// mWorkOrderRecordingId is whatever setRecordingId last stored, or 0 if it was never
			// called.
			nameValuePairs.add(new NameValuePair("WOVoiceId", Long.toString(mWorkOrderRecordingId)));
			
			break;
		}
		
		// setup name value pairs
		nameValuePairs.add(new NameValuePair("requestType", requestType));
		nameValuePairs.add(new NameValuePair("WOId", workOrderId));
		
		// get response
		final String response = httpPost(context, setUsernamePassword(context, nameValuePairs));
		
		// check length of response
		if (response.length() > 0) {
			// parse response
			final SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
            final SAXParser sp = spf.newSAXParser();
            sp.parse(new InputSource(new StringReader(response)), this);
		}
	}
	
}
