package stub;

import org.w3c.dom.Element;

import java.util.Map;

/** Stand-in server: the Concierge requests, answered from state seeded from seed.xml's <concierge> section. */
public class Concierge {

	private final Session mSession;

	public Concierge(Element seed, Session session) {
		mSession = session;
	}

	public void register(Map<String, StubServer.Handler> handlers) {
	}
}
