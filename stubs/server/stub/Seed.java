package stub;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads the stand-in server's seed data. */
public final class Seed {

	private Seed() {
	}

	/** The first child element of that name, or null. */
	public static Element child(Element parent, String name) {
		final List<Element> all = children(parent, name);
		return all.isEmpty() ? null : all.get(0);
	}

	/** The child elements of that name, in order. */
	public static List<Element> children(Element parent, String name) {
		final List<Element> list = new ArrayList<>();
		for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && node.getNodeName().equals(name)) {
				list.add((Element) node);
			}
		}
		return list;
	}

	/** The element's attributes by name, in order (none for null). */
	public static Map<String, String> attributes(Element element) {
		final Map<String, String> map = new LinkedHashMap<>();
		for (int i = 0; element != null && i < element.getAttributes().getLength(); i++) {
			map.put(element.getAttributes().item(i).getNodeName(), element.getAttributes().item(i).getNodeValue());
		}
		return map;
	}
}
