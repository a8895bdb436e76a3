package stub;

import org.w3c.dom.Element;

import java.util.Map;

/** Stand-in server: the Home requests, answered from state seeded from seed.xml's <home> section. */
public class Home {

	private final Session mSession;

	public Home(Element seed, Session session) {
		mSession = session;
	}

	public void register(Map<String, StubServer.Handler> handlers) {
	}
}
