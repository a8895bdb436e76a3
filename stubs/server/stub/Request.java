package stub;

import java.util.Map;

/** The form fields of one request to the stand-in server. */
public class Request {

	private final Map<String, String> mFields;

	public Request(Map<String, String> fields) {
		mFields = fields;
	}

	/** The field's value, "" when absent. */
	public String get(String name) {
		final String value = mFields.get(name);
		return value == null ? "" : value;
	}

	public int getInt(String name) {
		try {
			return Integer.parseInt(get(name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
