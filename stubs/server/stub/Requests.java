package stub;

import org.w3c.dom.Element;

import java.util.Map;

/** Stand-in server: the Requests requests, answered from state seeded from seed.xml's <requests> section. */
public class Requests {

	private final Session mSession;

	public Requests(Element seed, Session session) {
		mSession = session;
	}

	public void register(Map<String, StubServer.Handler> handlers) {
	}
}
