/*
 * Loads the resident's work order or leasing office request history, together with flags that
 * control what the request screens may show or allow. getMaintenanceRequests and
 * getLeasingOfficeRequests clear mRequests, post one request type and parse the XML reply with
 * this object as the SAX handler. startElement resets the list at WOs and starts a fresh Request
 * at each WO. endElement copies each child element's text, read from the inherited mCurrentValue,
 * into that Request and appends the Request when its WO closes. Flag and narrative elements set
 * instance fields instead, wherever they appear in the reply.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;

import com.evremex.systems.rentcafe.resident.firstkey.classes.Request;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RequestHistoryWs extends WebServiceUtil {
	//response values
	private Request mRequest = new Request();
	private final ArrayList<Request> mRequests = new ArrayList<Request>();
	
	// history info response values
	private boolean mIsWorkOrderHistoryDisabled = false;
	private boolean mCanAddWorkOrder = false;
	private boolean mCanAddWorkOrderAttachment = false;
	private boolean mShouldShowFullDescription = false;
	private boolean mShouldShowPriority = false;
	
	// permission to enter response values
	private Common.WorkOrderPermissionToEnter mWorkOrderPermissionToEnterDefault = Common.WorkOrderPermissionToEnter.No;
	private String mCustomNarrative = "";
	
	public ArrayList<Request> getRequests() {
		return mRequests;
	}
	
	public boolean isWorkOrderHistoryDisabled() {
		return mIsWorkOrderHistoryDisabled;
	}
	
	public boolean canAddWorkOrder() {
		return mCanAddWorkOrder;
	}
	
	public boolean canAddWorkOrderAttachment() {
		return mCanAddWorkOrderAttachment;
	}
	
	public boolean shouldShowFullDescription() {
		return mShouldShowFullDescription;
	}
	
	public boolean shouldShowPriority() {
		return mShouldShowPriority;
	}
	
	public Common.WorkOrderPermissionToEnter getWorkOrderPermissionToEnterDefault() {
		return mWorkOrderPermissionToEnterDefault;
	}
	
	public String getCustomNarrative() {
		return mCustomNarrative;
	}
	
	@Override
	public void startElement(final String nsUri, final String lName, final String qName, final Attributes attrs) throws SAXException {
		// A second WOs element in one reply discards the requests collected before it.
		if (lName.equalsIgnoreCase("WOs")) {
        	mRequests.clear();
        } else if (lName.equalsIgnoreCase("WO")) {
        	mRequest = new Request(); 
        }
	}
	
	@Override
	public void endElement(final String nsUri, final String lName, final String qName) throws SAXException {
        super.endElement(nsUri, lName, qName);
        
        // All child elements have closed before WO closes, so the Request is complete when it is
        // appended.
        if (lName.equalsIgnoreCase("WO")) {
        	mRequests.add(mRequest);
        } else if (lName.equalsIgnoreCase("WOId")) {
        	mRequest.setCode(mCurrentValue);
        } else if (lName.equalsIgnoreCase("DtReq")) {
    		// Request dates use the pattern M/d/y, while DtCompleted below uses a date and time
    		// pattern; what an unparseable value yields depends on Formatter.
    		mRequest.setCallDate(Formatter.fromStringToCalendar(mCurrentValue, "M/d/y", null));
        } else if (lName.equalsIgnoreCase("Status")) {
        	mRequest.setStatus(mCurrentValue);
        } else if (lName.equalsIgnoreCase("Priority")) {
        	mRequest.setPriority(mCurrentValue);
        } else if (lName.equalsIgnoreCase("Category")) {
        	mRequest.setCategory(mCurrentValue);
        } else if (lName.equalsIgnoreCase("SubCat")) {
        	mRequest.setSubcategory(mCurrentValue);
        } else if (lName.equalsIgnoreCase("AccessNotes")) {
        	mRequest.setAccessNotes(mCurrentValue);
        } else if (lName.equalsIgnoreCase("FullDesc")) {
        	mRequest.setFullDescription(mCurrentValue);
        } else if (lName.equalsIgnoreCase("ProblemDesc")) {
        	mRequest.setProblemDescription(mCurrentValue);
        } else if (lName.equalsIgnoreCase("TechNotes")) {
        	mRequest.setTechnicianNotes(mCurrentValue);
        } else if (lName.equalsIgnoreCase("OkToEnter")) {
        	// Any non-empty value other than "0" counts as yes, e.g. "1" or "Y"; an empty value or
        	// "0" counts as no.
        	mRequest.setIsOkToEnter(mCurrentValue.length() > 0 ? (mCurrentValue.equals("0") ? false : true) : false);
        } else if (lName.equalsIgnoreCase("TenantRating")) {
        	try {
        		// A non-numeric or empty rating is stored as 0.
        		mRequest.setTenantRating(Integer.parseInt(mCurrentValue));
        	} catch (Exception e) {
        		mRequest.setTenantRating(0);
        	}
        } else if (lName.equalsIgnoreCase("VendorName")) {
        	mRequest.setVendor(mCurrentValue);
        } else if (lName.equalsIgnoreCase("IsWOAllowed")) {
        	// Same rule as OkToEnter: an empty value or "0" disallows, and any other text allows.
        	mCanAddWorkOrder = (mCurrentValue.length() > 0 ? (mCurrentValue.equals("0") ? false : true) : false);
        } else if (lName.equalsIgnoreCase("IsWOAttachmentAllowed")) {
        	// Unlike IsWOAllowed, these flags use Boolean.parseBoolean, so only "true" in any
        	// letter case sets them, and "1" reads as false.
        	mCanAddWorkOrderAttachment = Boolean.parseBoolean(mCurrentValue);
        } else if (lName.equalsIgnoreCase("IsWOHistoryDisabled")) {
        	mIsWorkOrderHistoryDisabled = Boolean.parseBoolean(mCurrentValue);
        } else if (lName.equalsIgnoreCase("ShowFullDescription")) {
        	mShouldShowFullDescription = Boolean.parseBoolean(mCurrentValue);
        } else if (lName.equalsIgnoreCase("ShowPriority")) {
        	mShouldShowPriority = Boolean.parseBoolean(mCurrentValue);
        }else if (lName.equalsIgnoreCase("PermissionToEnter")) {
        	try {
        		// Non-numeric text is logged through Common.logException and leaves the default
        		// unchanged; numbers outside 0 to 3, such as 5, match no case and are ignored.
        		final int permissionToEnter = Integer.parseInt(mCurrentValue);
        		
        		// unknown values keep the current default
        		switch (permissionToEnter) {
        		case 0:
        			mWorkOrderPermissionToEnterDefault = Common.WorkOrderPermissionToEnter.No;
        			
        			break;
        			
        		case 1:
        			mWorkOrderPermissionToEnterDefault = Common.WorkOrderPermissionToEnter.Yes;
        			
        			break;
        			
        		case 2:
        			mWorkOrderPermissionToEnterDefault = Common.WorkOrderPermissionToEnter.Hide;
        			
        			break;
        			
        		case 3:
        			mWorkOrderPermissionToEnterDefault = Common.WorkOrderPermissionToEnter.UserSelect;
        			
        			break;
        		}
        	} catch (Exception e) {
        		Common.logException(e);
        	}
        } else if (lName.equalsIgnoreCase("CustomNarrative")) {
        	try {
        		// The narrative is URL-decoded as UTF-8 and then converted with Common.fromHtml;
        		// it is reset to empty on any failure.
        		mCustomNarrative = Common.fromHtml(URLDecoder.decode(mCurrentValue, "UTF-8")).toString();
        	} catch (Exception e) {
        		mCustomNarrative = "";
        	}
        } else if (lName.equalsIgnoreCase("DtCompleted")) {
    		mRequest.setCompletionDate(Formatter.fromStringToCalendar(mCurrentValue, "yyyy-MM-dd'T'HH:mm:ss", null));
        } else if (lName.equalsIgnoreCase("TenantName")) {
        	mRequest.setOccupantName(mCurrentValue);
        } else if(lName.equalsIgnoreCase("PropertyName")) {
        	mRequest.setPropertyName(mCurrentValue);
        }else if(lName.equalsIgnoreCase("UnitCode")) {
        	mRequest.setUnitName(mCurrentValue);
        }
	}
	
	/**
	 * showAllRequests picks GetWorkOrders for every work order, otherwise GetWorkOrdersOpen.
	 */
	public void getMaintenanceRequests(final Context context, final boolean showAllRequests) throws Exception {
		// clear existing requests
		mRequests.clear();
		
		// initialize nameValuePairs
		final List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair> ();
		
		// setup name value pairs
		nameValuePairs.add(new NameValuePair("requestType", (showAllRequests ? "GetWorkOrders" : "GetWorkOrdersOpen")));
		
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
	
	/**
	 * Same flow as getMaintenanceRequests, but with the GetLeasingOfficeRequests request type; the
	 * parsed WO elements land in the same mRequests list.
	 */
	public void getLeasingOfficeRequests(final Context context) throws Exception {
		// clear existing requests
		mRequests.clear();
		
		// initialize nameValuePairs
		final List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair> ();
		
		// setup name value pairs
		nameValuePairs.add(new NameValuePair("requestType", "GetLeasingOfficeRequests"));
		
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
