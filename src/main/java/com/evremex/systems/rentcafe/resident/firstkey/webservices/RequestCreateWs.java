/*
 * Submits a new maintenance work order or leasing office request. createRequest turns a Request
 * into name/value pairs, posts them through setUsernamePassword and httpPost, and parses the XML
 * reply with this object as the SAX handler. endElement keeps the text of the Id element, read
 * from the inherited mCurrentValue, as the code that getCode returns. Optional text fields are
 * sent only when non-empty, and the two yes/no flags always go as "1" or "0". Photos, recordings
 * and user defined fields are sent as a count followed by indexed entries.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.Photo;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Request;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RequestRecording;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RequestUserDefinedField;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RequestCreateWs extends WebServiceUtil {
	// response values
	private String mCode = "";
	
	public String getCode() {
		return mCode;
	}
	
	@Override
	public void endElement(final String nsUri, final String lName, final String qName) throws SAXException {
		super.endElement(nsUri, lName, qName);
        
        if (lName.equalsIgnoreCase("Id")) {
        	mCode = mCurrentValue;
        }
	}
	
	public void createRequest(final Context context, final Request request, final Common.RequestType requestType) throws Exception {
		// initialize nameValuePairs
		final List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair> ();
		
		// setup name value pairs
		nameValuePairs.add(new NameValuePair("requestType", (requestType == Common.RequestType.Maintenance ? "CreateWorkOrder" : "CreateLeasingOfficeRequest")));
		
		// The id is sent only when the related property object is set and the id is non-empty; the
		// unit check below follows the same rule.
		if (request.getProperty() != null && request.getPropertyId() != null && request.getPropertyId().length() > 0) {
			nameValuePairs.add(new NameValuePair("PropertyId", request.getPropertyId()));
		}
		
		if (request.getUnit() != null && request.getUnitId() != null && request.getUnitId().length() > 0) {
			nameValuePairs.add(new NameValuePair("UnitId", request.getUnitId()));
		}
		
		if (request.getOccupantId() != null && request.getOccupantId().length() > 0) {
			nameValuePairs.add(new NameValuePair("OccupantId", request.getOccupantId()));
		}
		
		// These getters are dereferenced without a null check, so Request must return non-null
		// strings for status, priority, category, subcategory and access notes.
		if (request.getStatus().length() > 0) {
			nameValuePairs.add(new NameValuePair("STATUS", request.getStatus()));
		}
		
		if (request.getPriority().length() > 0) {
			nameValuePairs.add(new NameValuePair("PRIORITY", request.getPriority()));
		}
		
		if (request.getCategory().length() > 0) {
			nameValuePairs.add(new NameValuePair("CATEGORY", request.getCategory()));
		}
		
		if (request.getSubcategory().length() > 0) {
			nameValuePairs.add(new NameValuePair("SUBCAT", request.getSubcategory()));
		}
		
		if (request.getAccessNotes().length() > 0) {
			nameValuePairs.add(new NameValuePair("ACCESSNOTES", request.getAccessNotes()));
		}
		
		if (request.getFullDescription().length() > 0) {
			String fullDescription = request.getFullDescription(); 
			
			if (fullDescription != null) {
				// fix formatting
	        	fullDescription = fullDescription.trim().replaceAll("<", "").replaceAll(">", "");
			}
			
            
            String briefDescription = fullDescription;
            
            // brief description can't be longer than 32 characters
            if (briefDescription.length() > 32) {
            	briefDescription = briefDescription.substring(0, 32);
            }
            
            // A non-empty location replaces the description as BRIEFDESC and is cut to 32
            // characters, so a 40 character location sends only its first 32, while FULLDESC still
            // carries the description.
            if (request.getLocation() != null && request.getLocation().length() > 0) {
            	if (request.getLocation().length() > 32) {
            		briefDescription = request.getLocation().substring(0, 32);
            	} else {
            		briefDescription = request.getLocation();
            	}
            }
            
            nameValuePairs.add(new NameValuePair("BRIEFDESC", briefDescription));
            nameValuePairs.add(new NameValuePair("FULLDESC", fullDescription));
		}
		
		nameValuePairs.add(new NameValuePair("OKTOENTER", (request.isOkToEnter() ? "1" : "0")));
		nameValuePairs.add(new NameValuePair("HasPet", (request.hasPet() ? "1" : "0")));
		
		// only send photo if it is new
		if (request.getPhotos().size() > 0) {
			// photo count
			nameValuePairs.add(new NameValuePair("WOImageNum", Integer.toString(request.getPhotos().size())));
			
			for (int i = 0; i < request.getPhotos().size(); i++) {
				final Photo photo = request.getPhotos().get(i);
				
				if (photo.isNew()) {
					nameValuePairs.add(new NameValuePair("WOImage_" + i, photo.getEncodedPhotoString())); 
				}
			}
		}
		
		// only send recording if it is new
		if (request.getRecordings().size() > 0) {
			// recording count
			nameValuePairs.add(new NameValuePair("WOVoiceNum", Integer.toString(request.getRecordings().size())));
			
			for (int i = 0; i < request.getRecordings().size(); i++) {
				final RequestRecording recording = request.getRecordings().get(i);
				
				if (recording.isNew()) {
					nameValuePairs.add(new NameValuePair("WOVoice_" + i, recording.getEncodedRecordingString())); 
				}
			}
		}
		
		// user defined fields
		if (request.getUserDefinedFields() != null && request.getUserDefinedFields().size() > 0) {
			// Every field is sent, with a null id or value replaced by an empty string; Locale.US
			// keeps the index digits ASCII, giving keys such as WOUdfId0 and WOUdfValue0.
			nameValuePairs.add(new NameValuePair("WOUdfCount", Integer.toString(request.getUserDefinedFields().size())));
			
			for (int i = 0; i < request.getUserDefinedFields().size(); i++) {
				final RequestUserDefinedField requestUserDefinedField = request.getUserDefinedFields().get(i);
				
				nameValuePairs.add(new NameValuePair(String.format(Locale.US, "WOUdfId%d", i), (requestUserDefinedField.getFieldId() != null ? requestUserDefinedField.getFieldId() : "")));
				nameValuePairs.add(new NameValuePair(String.format(Locale.US, "WOUdfValue%d", i), (requestUserDefinedField.getFieldValue() != null ? requestUserDefinedField.getFieldValue() : "")));
			}
		}
		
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
