package stub;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: work orders and leasing office requests with their photos and recordings
 * (create, history open/all, attachments), answered from state seeded from seed.xml's <requests>
 * section.
 */
public class Requests {

	private static final String[] FIELDS = {"WOId", "DtReq", "Status", "Priority", "Category", "SubCat", "AccessNotes", "FullDesc",
			"ProblemDesc", "TechNotes", "OkToEnter", "TenantRating", "VendorName", "DtCompleted"};

	private final Session mSession;
	private final Element mSettings;
	private final List<Wo> mRequests = new ArrayList<>();
	private int mNextId = 1;

	private static class Wo {
		boolean mOffice;
		final Map<String, String> mFields = new LinkedHashMap<>();
		final List<String> mPhotos = new ArrayList<>();
		final List<String> mPhotoUrls = new ArrayList<>();
		final List<String> mRecordings = new ArrayList<>();
	}

	public Requests(Element seed, Session session) {
		mSession = session;
		mSettings = Seed.child(seed, "requests");
		for (Element e : Seed.children(mSettings, "wo")) {
			final Wo wo = new Wo();
			wo.mOffice = e.getAttribute("office").equals("1");
			for (String field : FIELDS) {
				wo.mFields.put(field, e.getAttribute(field));
			}
			for (Element photo : Seed.children(e, "photo")) {
				(photo.hasAttribute("url") ? wo.mPhotoUrls : wo.mPhotos).add(photo.hasAttribute("url") ? photo.getAttribute("url") : photo.getTextContent().trim());
			}
			for (Element recording : Seed.children(e, "recording")) {
				wo.mRecordings.add(recording.getTextContent().trim());
			}
			mRequests.add(wo);
			mNextId++;
		}
	}

	public void register(Map<String, StubServer.Handler> handlers) {
		handlers.put("GetWorkOrders", (request, reply) -> history(reply, false, true));
		handlers.put("GetWorkOrdersOpen", (request, reply) -> history(reply, false, false));
		handlers.put("GetLeasingOfficeRequests", (request, reply) -> history(reply, true, true));
		handlers.put("CreateWorkOrder", (request, reply) -> create(request, reply, false));
		handlers.put("CreateLeasingOfficeRequest", (request, reply) -> create(request, reply, true));
		handlers.put("GetWOImages", this::photos);
		handlers.put("GetWOVoiceCount", this::recordingCount);
		handlers.put("GetWOVoiceById", this::recording);
		handlers.put("GetWorkOrdersForRating", this::forRating);
		handlers.put("SaveWorkOrderRating", this::saveRating);
	}

	private static boolean rateable(Wo wo) {
		return !wo.mOffice && wo.mFields.get("Status").equalsIgnoreCase("Work Completed") && wo.mFields.get("TenantRating").equals("0");
	}

	/** Completed work orders not rated yet. */
	private void forRating(Request request, Xml reply) {
		for (Wo wo : mRequests) {
			if (rateable(wo)) {
				reply.open("WO");
				for (String field : new String[] {"WOId", "DtReq", "DtCompleted", "Status", "Category", "ProblemDesc"}) {
					reply.leaf(field, wo.mFields.get(field));
				}
				reply.close();
			}
		}
	}

	private void saveRating(Request request, Xml reply) {
		final Wo wo = find(request, reply);
		final int rating = request.getInt("Rating");
		if (wo != null && (!rateable(wo) || rating < 1 || rating > 5)) {
			reply.leaf("ErrorMessage", "The work order cannot be rated.");
		} else if (wo != null) {
			wo.mFields.put("TenantRating", String.valueOf(rating));
		}
	}

	/** Open requests are those not completed or canceled, newest first. */
	private void history(Xml reply, boolean office, boolean all) {
		reply.open("WOs");
		for (int i = mRequests.size() - 1; i >= 0; i--) {
			final Wo wo = mRequests.get(i);
			final String status = wo.mFields.get("Status");
			if (wo.mOffice == office && (all || !(status.equalsIgnoreCase("Work Completed") || status.equalsIgnoreCase("Canceled")))) {
				reply.open("WO");
				for (Map.Entry<String, String> field : wo.mFields.entrySet()) {
					reply.leaf(field.getKey(), field.getValue());
				}
				reply.close();
			}
		}
		reply.close();
		for (String flag : new String[] {"IsWOAllowed", "IsWOAttachmentAllowed", "IsWOHistoryDisabled", "ShowFullDescription", "ShowPriority", "PermissionToEnter"}) {
			reply.leaf(flag, mSettings.getAttribute(flag));
		}
		reply.leaf("CustomNarrative", Xml.encode(mSettings.getAttribute("CustomNarrative")));
	}

	private void create(Request request, Xml reply, boolean office) {
		if (request.get("FULLDESC").isEmpty()) {
			reply.leaf("ErrorMessage", "Please describe the request.");
			return;
		}
		final Wo wo = new Wo();
		wo.mOffice = office;
		final String code = (office ? "LO-" : "WO-") + (1000 + mNextId++);
		final String[][] values = {{"WOId", code}, {"DtReq", Xml.today()},
				{"Status", request.get("STATUS").isEmpty() ? "Submitted" : request.get("STATUS")}, {"Priority", request.get("PRIORITY")},
				{"Category", request.get("CATEGORY")}, {"SubCat", request.get("SUBCAT")}, {"AccessNotes", request.get("ACCESSNOTES")},
				{"FullDesc", request.get("FULLDESC")}, {"ProblemDesc", request.get("BRIEFDESC")}, {"TechNotes", ""},
				{"OkToEnter", request.get("OKTOENTER")}, {"TenantRating", "0"}, {"VendorName", ""}, {"DtCompleted", ""}};
		for (String[] value : values) {
			wo.mFields.put(value[0], value[1]);
		}
		for (int i = 0; i < request.getInt("WOImageNum"); i++) {
			if (!request.get("WOImage_" + i).isEmpty()) {
				wo.mPhotos.add(request.get("WOImage_" + i));
			}
		}
		for (int i = 0; i < request.getInt("WOVoiceNum"); i++) {
			if (!request.get("WOVoice_" + i).isEmpty()) {
				wo.mRecordings.add(request.get("WOVoice_" + i));
			}
		}
		mRequests.add(wo);
		reply.leaf("Id", code);
	}

	private Wo find(Request request, Xml reply) {
		for (Wo wo : mRequests) {
			if (wo.mFields.get("WOId").equals(request.get("WOId"))) {
				return wo;
			}
		}
		reply.leaf("ErrorMessage", "Request not found.");
		return null;
	}

	/** Inline photos first (each shown on the portal), then the photos kept as links. */
	private void photos(Request request, Xml reply) {
		final Wo wo = find(request, reply);
		if (wo != null) {
			reply.open("WOImages");
			for (String photo : wo.mPhotos) {
				reply.open("Item").leaf("WOImage", photo).leaf("ShowOnPortal", 1).close();
			}
			for (String url : wo.mPhotoUrls) {
				reply.open("Item").leaf("WOImageURL", Xml.encode(url)).leaf("ShowOnPortal", 1).close();
			}
			reply.close();
		}
	}

	private void recordingCount(Request request, Xml reply) {
		final Wo wo = find(request, reply);
		if (wo != null) {
			reply.leaf("VoiceCount", wo.mRecordings.size());
		}
	}

	/** WOVoiceId is the recording's position. */
	private void recording(Request request, Xml reply) {
		final Wo wo = find(request, reply);
		final int index = request.getInt("WOVoiceId");
		if (wo != null && (index < 0 || index >= wo.mRecordings.size())) {
			reply.leaf("ErrorMessage", "Recording not found.");
		} else if (wo != null) {
			reply.leaf("WOVoice", wo.mRecordings.get(index));
		}
	}
}
