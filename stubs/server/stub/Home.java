package stub;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the home screen's requests (menu set, custom pages, announcements, inspection
 * info, contacts, push token, feedback, property review), answered from state
 * seeded from seed.xml's <home> section. Seed elements are kept as their attributes (plus "text").
 */
public class Home {

	private final Session mSession;
	private final boolean mUseDefaultMenu;
	private final List<Map<String, String>> mMenu = new ArrayList<>();
	private final List<Map<String, String>> mTiles = new ArrayList<>();
	private final List<Map<String, String>> mCustomPages = new ArrayList<>();
	private final List<Map<String, String>> mAnnouncements = new ArrayList<>();
	private final Map<String, String> mInspection;
	private final List<Map<String, String>> mContacts = new ArrayList<>();
	/** Push tokens by username. */
	private final Map<String, String> mPushTokens = new HashMap<>();
	private final List<String> mFeedback = new ArrayList<>();
	private final List<Map<String, String>> mReviews = new ArrayList<>();

	public Home(Element seed, Session session) {
		mSession = session;
		final Element home = Seed.child(seed, "home");
		final Element menu = Seed.child(home, "menu");
		mUseDefaultMenu = Boolean.parseBoolean(menu.getAttribute("useDefault"));
		addMenuItems(menu, "0");
		for (Element tile : Seed.children(Seed.child(home, "tiles"), "item")) {
			mTiles.add(row(tile));
		}
		rows(home, "custompage", mCustomPages);
		rows(home, "announcement", mAnnouncements);
		mInspection = row(Seed.child(home, "inspection"));
		rows(home, "contact", mContacts);
	}

	private void addMenuItems(Element parent, String parentId) {
		for (Element item : Seed.children(parent, "item")) {
			final Map<String, String> row = row(item);
			row.put("parentId", parentId);
			mMenu.add(row);
			addMenuItems(item, row.get("hmy"));
		}
	}

	private static void rows(Element parent, String name, List<Map<String, String>> rows) {
		for (Element element : Seed.children(parent, name)) {
			rows.add(row(element));
		}
	}

	private static Map<String, String> row(Element element) {
		final Map<String, String> row = Seed.attributes(element);
		row.put("text", element.getTextContent().trim());
		return row;
	}

	private static String get(Map<String, String> row, String name, String fallback) {
		final String value = row.get(name);
		return value == null || value.isEmpty() ? fallback : value;
	}

	public void register(Map<String, StubServer.Handler> handlers) {
		handlers.put("GetMenuSet", this::menuSet);
		handlers.put("GetCustomPages", this::customPages);
		handlers.put("GetPropertyAnnouncements", this::announcements);
		handlers.put("GetInspectionInfo", this::inspectionInfo);
		handlers.put("GetResidentContacts", this::contacts);
		handlers.put("SetPushNotificationToken", this::pushToken);
		handlers.put("SendFeedback", this::feedback);
		handlers.put("SavePropertyReview", this::propertyReview);
	}

	private void menuSet(Request request, Xml reply) {
		reply.leaf("UseDefault", mUseDefaultMenu);
		reply.open("Menu");
		for (Map<String, String> item : mMenu) {
			menuItem(reply, item);
		}
		reply.close().open("Tiles");
		for (Map<String, String> item : mTiles) {
			menuItem(reply, item);
		}
		reply.close();
	}

	private static void menuItem(Xml reply, Map<String, String> item) {
		reply.open("Item")
				.leaf("Hmy", get(item, "hmy", "0"))
				.leaf("ParentId", get(item, "parentId", "0"))
				.leaf("Caption", item.get("caption"))
				.leaf("Key", get(item, "key", ""))
				.leaf("Type", get(item, "type", "Standard"))
				.leaf("ObjectPointer", get(item, "objectPointer", "0"))
				.leaf("Icon", get(item, "icon", ""))
				.close();
	}

	private void customPages(Request request, Xml reply) {
		for (Map<String, String> page : mCustomPages) {
			reply.open("CustomPage").leaf("Id", page.get("id")).leaf("Title", page.get("title"))
					.leaf("Url", page.get("url")).leaf("IsDeepLink", get(page, "deepLink", "false")).close();
		}
	}

	/** Pop-ups: only those meant to pop up and not yet seen; MarkAsSeen marks the returned ones seen. */
	private void announcements(Request request, Xml reply) {
		final boolean forPopUps = Boolean.parseBoolean(request.get("IsForPopUps"));
		for (Map<String, String> announcement : mAnnouncements) {
			if (forPopUps && (!Boolean.parseBoolean(announcement.get("popup")) || announcement.containsKey("seen"))) {
				continue;
			}
			if (forPopUps && Boolean.parseBoolean(request.get("MarkAsSeen"))) {
				announcement.put("seen", "true");
			}
			reply.open("Announcement").leaf("Title", announcement.get("title")).leaf("Description", announcement.get("text"))
					.leaf("EventType", get(announcement, "eventType", "General"))
					.leaf("IsOptOutDisabled", get(announcement, "optOutDisabled", "false")).close();
		}
	}

	private void inspectionInfo(Request request, Xml reply) {
		reply.leaf("FormType", mInspection.get("formType"))
				.leaf("HasPropertySetup", mInspection.get("propertySetup"))
				.leaf("HasCompanySetup", mInspection.get("companySetup"))
				.leaf("HasSubmittedProperty", mInspection.get("submittedProperty"))
				.leaf("HasSubmittedCompany", mInspection.get("submittedCompany"))
				.leaf("ShowAnnouncement", mInspection.get("announcement"));
	}

	private void contacts(Request request, Xml reply) {
		for (Map<String, String> contact : mContacts) {
			reply.open("Contact").leaf("Name", contact.get("name")).leaf("Phone", contact.get("phone"))
					.leaf("Email", contact.get("email")).close();
		}
	}

	private void pushToken(Request request, Xml reply) {
		if (request.get("Token").isEmpty()) {
			reply.leaf("ErrorMessage", "No token");
			return;
		}
		mPushTokens.put(request.get("username").toLowerCase(), request.get("Token"));
	}

	private void feedback(Request request, Xml reply) {
		mFeedback.add(request.get("Message"));
	}

	private void propertyReview(Request request, Xml reply) {
		if (request.get("Title").isEmpty() || request.get("Message").isEmpty() || request.getInt("RatingCount") == 0) {
			reply.leaf("ErrorMessage", "The review is incomplete.");
			return;
		}
		final Map<String, String> review = new HashMap<>();
		for (String field : new String[] { "Title", "Name", "Email", "Message" }) {
			review.put(field, request.get(field));
		}
		for (int i = 1; i <= request.getInt("RatingCount"); i++) {
			review.put(request.get("Category" + i), request.get("Rating" + i));
		}
		mReviews.add(review);
		mSession.setPropertyReviewSubmitted(request.get("PmUserExResXRefId"));
	}
}
