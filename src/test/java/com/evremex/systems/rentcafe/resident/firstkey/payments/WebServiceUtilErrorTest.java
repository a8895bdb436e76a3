/*
 * Checks how web-service calls report failure. Each test signs in against a stub server from a
 * Robolectric activity, then reads the call's error code, error message and result getters. A
 * message sent by the server should reach getErrorMessage while the code stays NONE. A refused
 * sign-in should come back as TIMEOUT_ERROR with a zero balance. A bare HTTP server that answers
 * 200 with no body should leave empty lists, an empty message and NONE. setUp starts the server
 * before signing in, and tearDown stops it after every test.
 */
package com.evremex.systems.rentcafe.resident.firstkey.payments;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.firstkey.TestServer;
import com.evremex.systems.rentcafe.resident.firstkey.classes.CreditCardAccount;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentAccountsGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentCreditCardDeleteWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentInfoGetWs;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The error paths every web service rests on (WebServiceUtil). */
@RunWith(RobolectricTestRunner.class)
public class WebServiceUtilErrorTest {

	private StubServer mServer;
	private Activity mActivity;

	@Before
	public void setUp() throws Exception {
		// The server is started before signIn so that the sign-in has a server to reach.
		mServer = TestServer.start();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		TestServer.signIn(mActivity);
	}

	@After
	public void tearDown() {
		// Runs after every test, passed or failed, so each test's server is stopped.
		mServer.stop();
	}

	@Test
	public void serverErrorMessageReachesTheCaller() throws Exception {
		final CreditCardAccount card = new CreditCardAccount();
		// The test expects the server to answer card id 999 with a not-found message, not with an
		// error code.
		card.setCardId(999);
		card.setCardType(Common.PaymentType.CreditCard);
		final PaymentCreditCardDeleteWs ws = new PaymentCreditCardDeleteWs();
		ws.deleteCreditCard(mActivity, card);
		assertEquals("The card was not found.", ws.getErrorMessage());
		assertEquals(Common.WebServiceErrorCode.NONE, ws.getErrorCode());
	}

	@Test
	public void refusedSignInIsATimeOut() throws Exception {
		// Signs in a second time with a wrong password after setUp's sign-in. The next call should
		// report this as TIMEOUT_ERROR, with no balance read.
		TestServer.signIn(mActivity, TestServer.USERNAME, "wrong");
		final PaymentInfoGetWs ws = new PaymentInfoGetWs();
		ws.accountInfoGet(mActivity);
		assertEquals(Common.WebServiceErrorCode.TIMEOUT_ERROR, ws.getErrorCode());
		assertEquals(0, ws.getAccountBalance(), 0);
	}

	@Test
	public void emptyReplyLeavesResultsEmpty() throws Exception {
		// Port 0 lets the system pick a free port, which getAddress().getPort() reads back below.
		final HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", exchange -> {
			// A length of -1 sends the 200 with no body at all.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		empty.start();
		// The calls below are expected to take their base address from the ws.url property and so
		// reach the bare server.
		System.setProperty("ws.url", "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
		try {
			final PaymentAccountsGetWs ws = new PaymentAccountsGetWs(mActivity);
			ws.getPaymentAccounts();
			assertTrue(ws.getBankAccounts().isEmpty() && ws.getCreditCardAccounts().isEmpty());
			assertEquals("", ws.getErrorMessage());
			assertEquals(Common.WebServiceErrorCode.NONE, ws.getErrorCode());
		} finally {
			// The finally block closes the bare server at once (delay 0), even when an assertion
			// above failed.
			empty.stop(0);
		}
	}
}
