package stub;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the resident's sign-in, checked on every request, and the resident's profiles
 * (one per unit), seeded from seed.xml's <session>. SignIn answers the profiles; GetResidentSession
 * opens a web session for one of them.
 */
public class Session {

	private String mUsername;
	private final String mPassword;
	/** Each profile's fields by element name, in seed order. */
	private final List<Map<String, String>> mProfiles = new ArrayList<>();
	private final List<List<String>> mReviewCategories = new ArrayList<>();
	private int mSessionCount = 0;

	public Session(Element seed) {
		final Element session = Seed.child(seed, "session");
		mUsername = session.getAttribute("username");
		mPassword = session.getAttribute("password");
		for (Element profile : Seed.children(session, "profile")) {
			mProfiles.add(Seed.attributes(profile));
			final List<String> categories = new ArrayList<>();
			for (Element category : Seed.children(profile, "ReviewCategory")) {
				categories.add(category.getTextContent());
			}
			mReviewCategories.add(categories);
		}
	}

	/** True when the request carries the resident's credentials. */
	public boolean isSignedIn(Request request) {
		return request.get("username").equalsIgnoreCase(mUsername) && request.get("password").equals(mPassword);
	}

	/** Marks the property review of the profile as done; false when there is no such profile. */
	public boolean setPropertyReviewSubmitted(String pmUserExResXRefId) {
		for (Map<String, String> profile : mProfiles) {
			if (pmUserExResXRefId.equals(profile.get("PmUserExResXRefId"))) {
				profile.put("HasSubmittedPropertyReview", "true");
				return true;
			}
		}
		return false;
	}

	/** The resident's e-mail is the sign-in name, so changing it changes the sign-in. */
	public void setUsername(String username) {
		mUsername = username;
	}

	public void register(Map<String, StubServer.Handler> handlers) {
		handlers.put("SignIn", this::signIn);
		handlers.put("GetResidentSession", this::residentSession);
	}

	private void signIn(Request request, Xml reply) {
		for (int i = 0; i < mProfiles.size(); i++) {
			reply.open("Profile");
			for (Map.Entry<String, String> field : mProfiles.get(i).entrySet()) {
				reply.leaf(field.getKey(), field.getValue());
			}
			for (String category : mReviewCategories.get(i)) {
				reply.leaf("ReviewCategory", category);
			}
			reply.close();
		}
	}

	private void residentSession(Request request, Xml reply) {
		final int index = request.getInt("ResidentIndex");
		if (index < 0 || index >= mProfiles.size()) {
			reply.leaf("ErrorMessage", "No such resident");
			return;
		}
		mSessionCount++;
		reply.leaf("SessionId", mProfiles.get(index).get("PmUserExResXRefId") + "-" + mSessionCount);
	}
}
