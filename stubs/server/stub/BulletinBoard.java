package stub;

import org.w3c.dom.Element;

import java.util.Map;

/** Stand-in server: the BulletinBoard requests, answered from state seeded from seed.xml's <bulletinboard> section. */
public class BulletinBoard {

	private final Session mSession;

	public BulletinBoard(Element seed, Session session) {
		mSession = session;
	}

	public void register(Map<String, StubServer.Handler> handlers) {
	}
}
