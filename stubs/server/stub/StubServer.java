package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the app's server, which can't be had: one HTTP endpoint on this machine that takes
 * the app's form posts ({@code requestType} plus fields plus credentials) and answers XML computed
 * from state kept in memory, seeded from seed.xml. One class per requestType group.
 * Run: {@code java -cp target/stub stub.StubServer [port]} (default 8080).
 */
public class StubServer {

	/** Answers one request into the reply's root element. */
	public interface Handler {
		void handle(Request request, Xml reply);

		/** False for the requests made before sign-in. */
		default boolean needsSignIn() {
			return true;
		}
	}

	private final Map<String, Handler> mHandlers = new HashMap<>();
	private final Session mSession;
	private HttpServer mServer;

	public StubServer() throws Exception {
		final Element seed;
		try (InputStream in = seedStream()) {
			seed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		}
		mSession = new Session(seed);
		mSession.register(mHandlers);
		new Home(seed, mSession).register(mHandlers);
		new Profile(seed, mSession).register(mHandlers);
		new Payments(seed, mSession).register(mHandlers);
		new Requests(seed, mSession).register(mHandlers);
		new BulletinBoard(seed, mSession).register(mHandlers);
		new Concierge(seed, mSession).register(mHandlers);
		new SmartHome(seed, mSession).register(mHandlers);
	}

	private static InputStream seedStream() throws Exception {
		final InputStream in = StubServer.class.getResourceAsStream("/seed.xml");
		return in != null ? in : new java.io.FileInputStream("stubs/server/seed.xml");
	}

	/** Starts on 127.0.0.1; port 0 picks a free one. Returns the URL the app posts to. */
	public String start(int port) throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::serve);
		mServer.start();
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/resident";
	}

	public void stop() {
		mServer.stop(0);
	}

	private void serve(HttpExchange exchange) throws java.io.IOException {
		final Request request = new Request(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		final Xml reply = new Xml("R");
		synchronized (this) {
			final Handler handler = mHandlers.get(request.get("requestType"));
			if (handler == null) {
				reply.leaf("ErrorMessage", "Invalid request");
			} else if (handler.needsSignIn() && !mSession.isSignedIn(request)) {
				reply.leaf("ErrorCode", "TIMEOUT");
			} else {
				handler.handle(request, reply);
			}
		}
		final byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parse(String body) throws java.io.UnsupportedEncodingException {
		final Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			final int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	public static void main(String[] args) throws Exception {
		final String url = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server at " + url + " (java -Dws.url=" + url + ")");
	}
}
