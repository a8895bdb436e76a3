package stub;

import org.w3c.dom.Element;

import java.util.Map;

/** Stand-in server: the Profile requests, answered from state seeded from seed.xml's <profile> section. */
public class Profile {

	private final Session mSession;

	public Profile(Element seed, Session session) {
		mSession = session;
	}

	public void register(Map<String, StubServer.Handler> handlers) {
	}
}
