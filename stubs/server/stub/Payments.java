package stub;

import org.w3c.dom.Element;

import java.util.Map;

/** Stand-in server: the Payments requests, answered from state seeded from seed.xml's <payments> section. */
public class Payments {

	private final Session mSession;

	public Payments(Element seed, Session session) {
		mSession = session;
	}

	public void register(Map<String, StubServer.Handler> handlers) {
	}
}
