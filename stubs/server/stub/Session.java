package stub;

import org.w3c.dom.Element;

import java.util.Map;

/** Stand-in server: the resident's sign-in, checked on every request, seeded from seed.xml's <session>. */
public class Session {

	private String mUsername;
	private final String mPassword;

	public Session(Element seed) {
		final Element session = Seed.child(seed, "session");
		mUsername = session.getAttribute("username");
		mPassword = session.getAttribute("password");
	}

	/** True when the request carries the resident's credentials. */
	public boolean isSignedIn(Request request) {
		return request.get("username").equalsIgnoreCase(mUsername) && request.get("password").equals(mPassword);
	}

	/** The resident's e-mail is the sign-in name, so changing it changes the sign-in. */
	public void setUsername(String username) {
		mUsername = username;
	}

	public void register(Map<String, StubServer.Handler> handlers) {
	}
}
