package stub;

import org.w3c.dom.Element;

import java.util.Map;

/** Stand-in server: the SmartHome requests, answered from state seeded from seed.xml's <smarthome> section. */
public class SmartHome {

	private final Session mSession;

	public SmartHome(Element seed, Session session) {
		mSession = session;
	}

	public void register(Map<String, StubServer.Handler> handlers) {
	}
}
