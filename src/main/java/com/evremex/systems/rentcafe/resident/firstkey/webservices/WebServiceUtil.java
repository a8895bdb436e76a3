/*
 * httpPost turns the field list into a form-encoded body, posts it to the URL from getUSUrl and
 * returns the reply text. Subclasses then feed that text to a SAX parser with themselves as the
 * handler. The base startElement, characters and endElement collect each element's trimmed text.
 * The subclasses shown call them first, so mCurrentValue holds the element that just closed before
 * they read it.
 */
package com.evremex.systems.rentcafe.resident.firstkey.webservices;

import android.content.Context;
import android.content.SharedPreferences;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.SSLException;

/**
 * Base of every web service: posts the request's form fields with the stored credentials to the
 * server and collects the text of each element of the XML reply into {@link #mCurrentValue}.
 * The server reports a failure as an {@code ErrorMessage} element, and an expired or refused
 * sign-in as {@code <ErrorCode>TIMEOUT</ErrorCode>}.
 */
public class WebServiceUtil extends DefaultHandler {

	/** The server used when the {@code ws.url} system property is not set. */
	private static final String DEFAULT_URL = "http://127.0.0.1:8080/resident";
	private static final int TIMEOUT_MS = 60000;

	/**
	 * Trimmed text of the element that closed last. Because startElement empties the buffer, a
	 * parent element's value holds only the text after its last child.
	 */
	protected String mCurrentValue = "";
	private final StringBuilder mBuffer = new StringBuilder();
	private String mErrorMessage = "";
	private Common.WebServiceErrorCode mErrorCode = Common.WebServiceErrorCode.NONE;

	// ---------------------------------------------------------------------------------------------
	// Request
	// ---------------------------------------------------------------------------------------------

	public static String getUSUrl() {
		// Setting the ws.url system property redirects every subclass, because httpPost reads it
		// on each call.
		return System.getProperty("ws.url", DEFAULT_URL);
	}

	/** Appends the signed-in user's credentials to the request's fields. */
	public static List<NameValuePair> setUsernamePassword(Context context, List<NameValuePair> nameValuePairs) {
		// Missing preferences give empty strings. The same list is changed in place and returned,
		// with username and password after any fields already in it.
		final SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_key), Context.MODE_PRIVATE);
		nameValuePairs.add(new NameValuePair("username", prefs.getString(context.getString(R.string.pref_key_username), "")));
		nameValuePairs.add(new NameValuePair("password", prefs.getString(context.getString(R.string.pref_key_password), "")));
		return nameValuePairs;
	}

	/** Posts the fields form-encoded and returns the reply's body, never null. */
	public String httpPost(Context context, List<NameValuePair> nameValuePairs) throws Exception {
		final StringBuilder body = new StringBuilder();
		for (NameValuePair pair : nameValuePairs) {
			if (body.length() > 0) {
				body.append('&');
			}
			// Names and values are URL-encoded as UTF-8, and a null value is sent empty: [("a","x
			// y"),("b",null)] becomes a=x+y&b=.
			body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(getUSUrl()).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Any status other than 200 throws before the body is read, using the server's reason
			// phrase as the message.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new RentCafeResidentException(connection.getResponseMessage());
			}
			final ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				final byte[] buffer = new byte[8192];
				for (int read; (read = in.read(buffer)) != -1; ) {
					reply.write(buffer, 0, read);
				}
			}
			// An empty body gives an empty string, which every subclass shown checks for before
			// parsing.
			return reply.toString("UTF-8");
		} catch (SSLException e) {
			// TLS failures become RentCafeCertificateException, a separate type from the
			// RentCafeResidentException used for other I/O errors.
			throw new RentCafeCertificateException(e.getMessage());
		} catch (java.io.InterruptedIOException e) {
			// Time-outs are rethrown unchanged, since SocketTimeoutException is an
			// InterruptedIOException. This catch must stay above the IOException one, which would
			// otherwise wrap them.
			throw e;
		} catch (IOException e) {
			throw new RentCafeResidentException(e.getMessage());
		} finally {
			if (connection != null) {
				// Runs on every path once the connection was opened, including the ones that
				// throw.
				connection.disconnect();
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Reply
	// ---------------------------------------------------------------------------------------------

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Drops any text collected since the last tag, so whitespace between elements never
		// reaches a value.
		mBuffer.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		mBuffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		mCurrentValue = mBuffer.toString().trim();
		mBuffer.setLength(0);
		if (localName.equalsIgnoreCase("ErrorMessage")) {
			setErrorMessage(mCurrentValue);
		} else if (localName.equalsIgnoreCase("ErrorCode") && mCurrentValue.equalsIgnoreCase("TIMEOUT")) {
			mErrorCode = Common.WebServiceErrorCode.TIMEOUT_ERROR;
		}
	}

	/** The number in a reply's text; 0 when there is none. */
	static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double toDouble(String value) {
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		mErrorMessage = errorMessage == null ? "" : errorMessage;
	}

	public Common.WebServiceErrorCode getErrorCode() {
		return mErrorCode;
	}

	public void setErrorCode(Common.WebServiceErrorCode errorCode) {
		mErrorCode = errorCode;
	}
}
