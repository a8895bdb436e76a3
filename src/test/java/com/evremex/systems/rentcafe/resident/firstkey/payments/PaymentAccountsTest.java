/*
 * Exercises the payment accounts screen as the drawer opens it, against a fresh StubServer for
 * each test. open() starts BlankActivity on PaymentAccountsFragment, list() forces a layout so
 * rows can be read, and openVisaCard walks from the list into the card's detail view, where
 * confirmDelete acts. The seed data lists four accounts with the Visa card in row 2. Tests that
 * delete or save change that state, then check it through the web services directly.
 */
package com.evremex.systems.rentcafe.resident.firstkey.payments;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.TestServer;
import com.evremex.systems.rentcafe.resident.firstkey.classes.CreditCardAccount;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.controls.FormEditText;
import com.evremex.systems.rentcafe.resident.firstkey.views.BlankActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.InformationActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.PaymentAccountCardViewFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.PaymentAccountsFragment;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentAccountsGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentCreditCardDeleteWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentTextToPaySettingsGetWs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evremex.systems.rentcafe.resident.firstkey.TestServer.waitUntil;

/** Payment accounts as the drawer opens them: BlankActivity hosting PaymentAccountsFragment. */
@RunWith(RobolectricTestRunner.class)
public class PaymentAccountsTest {

	private StubServer mServer;
	/**
	 * The activity from the latest open(); shown(), list() and row() all read it, so a second
	 * open() moves them to the new screen.
	 */
	private BlankActivity mActivity;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
		TestServer.signIn(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private BlankActivity open() {
		// The fragment-name extra tells BlankActivity which fragment to host; the profile extra is
		// an empty ResidentProfile.
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlankActivity.class)
				.putExtra("bundle_key_start_with_fragment_name", PaymentAccountsFragment.class.getCanonicalName())
				.putExtra("bundle_key_selected_profile", new ResidentProfile());
		mActivity = Robolectric.buildActivity(BlankActivity.class, intent).setup().get();
		return mActivity;
	}

	private Fragment shown() {
		// The fragment now in the content container, used to tell the list from the card view
		// after a navigation.
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.container_activity_blank_content);
	}

	private RecyclerView list() {
		final RecyclerView list = mActivity.findViewById(R.id.list_fragment_payment_accounts);
		// RecyclerView binds view holders only during layout, so each call measures at exactly
		// 1080 by 1920 and lays out; without this, findViewHolderForAdapterPosition returns null
		// for rows that are not yet bound.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list;
	}

	private String row(int position) {
		return ((TextView) list().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lbl_list_item_payment_account_title)).getText().toString();
	}

	private void openVisaCard() throws InterruptedException {
		open();
		// The list fills asynchronously; its four rows are the seed accounts, with the Visa card
		// third (position 2).
		waitUntil(() -> list() != null && list().getAdapter().getItemCount() == 4);
		assertEquals("Credit card XXXX1111", row(2));
		list().findViewHolderForAdapterPosition(2).itemView.performClick();
		waitUntil(() -> shown() instanceof PaymentAccountCardViewFragment);
		// The detail view shows the same masked number as the list row.
		assertEquals("XXXX1111", ((FormEditText) mActivity.findViewById(R.id.input_fragment_view_card_account_card_number)).getValue());
	}

	private void confirmDelete() {
		// The delete button shows a confirmation dialog, and its positive button sends the delete.
		mActivity.findViewById(R.id.btn_fragment_view_card_account_network_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void cardDeletedAfterConfirmingIsGoneFromTheList() throws Exception {
		openVisaCard();
		confirmDelete();
		// After the delete the screen returns to the list with three rows, the debit card moving
		// up to position 2, and the server itself has no credit card left.
		waitUntil(() -> shown() instanceof PaymentAccountsFragment && list().getAdapter().getItemCount() == 3);
		assertEquals("Debit card XXXX5454", row(2));
		final PaymentAccountsGetWs ws = new PaymentAccountsGetWs(mActivity);
		ws.getPaymentAccounts();
		assertTrue(ws.getCreditCardAccounts().isEmpty());
	}

	@Test
	public void textToPayPinIsSavedFilteredWithTheChosenAccount() throws Exception {
		open();
		final EditText pin = mActivity.findViewById(R.id.txt_fragment_payment_accounts_pin);
		final Spinner account = mActivity.findViewById(R.id.spinner_fragment_payment_accounts_pin_account);
		// The seeded PIN 4321 shows the settings have loaded; its default account is the bank
		// account ending in 1111.
		waitUntil(() -> "4321".equals(pin.getText().toString()));
		assertEquals("Bank account XXXX1111", account.getSelectedItem());
		// Position 2 in the spinner is "Credit card XXXX1111", as the reopened screen shows below.
		account.setSelection(2);
		// The PIN is saved with the dash and the space removed: "12-ab 3" becomes "12ab3".
		pin.setText("12-ab 3");
		mActivity.findViewById(R.id.btn_fragment_payment_accounts_pin_save).performClick();
		final PaymentTextToPaySettingsGetWs saved = new PaymentTextToPaySettingsGetWs();
		// The save runs asynchronously, so the server is polled until it holds the new PIN; a
		// failed request is rethrown as an AssertionError, which ends the wait at once.
		waitUntil(() -> {
			try {
				saved.getTextToPaySettings(mActivity);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return "12ab3".equals(saved.getPin());
		});
		assertEquals(3, saved.getDefaultPaymentAccountId());

		// Reopening loads the saved PIN and selects the saved card.
		open();
		final EditText reopened = mActivity.findViewById(R.id.txt_fragment_payment_accounts_pin);
		waitUntil(() -> "12ab3".equals(reopened.getText().toString()));
		assertEquals("Credit card XXXX1111", ((Spinner) mActivity.findViewById(R.id.spinner_fragment_payment_accounts_pin_account)).getSelectedItem());
	}

	@Test
	public void infoLinkOpensInformationActivity() throws Exception {
		open();
		final TextView narrative = mActivity.findViewById(R.id.lbl_fragment_payment_accounts_narrative);
		waitUntil(() -> narrative.getText().toString().startsWith("Saved accounts can be used"));
		final Spanned text = (Spanned) narrative.getText();
		// The narrative's first clickable span is the info link; clicking it directly starts
		// InformationActivity with the profile extra.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(narrative);
		final Intent started = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(InformationActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getSerializableExtra("bundle_key_selected_profile") instanceof ResidentProfile);
	}

	@Test
	public void serverErrorIsShown() throws Exception {
		openVisaCard();
		// Deletes the card on the server behind the screen, so the screen's own delete then gets
		// the server's not-found reply and the detail view stays shown.
		final PaymentAccountsGetWs accounts = new PaymentAccountsGetWs(mActivity);
		accounts.getPaymentAccounts();
		new PaymentCreditCardDeleteWs().deleteCreditCard(mActivity, accounts.getCreditCardAccounts().get(0));
		confirmDelete();
		waitUntil(() -> "The card was not found.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertTrue(shown() instanceof PaymentAccountCardViewFragment);
	}

	@Test
	public void aDeleteThatFailsShowsItsOwnMessage() throws Exception {
		openVisaCard();
		// With the server stopped, the same delete called directly throws, and its message is kept
		// as the text the snackbar must show. If the call did not throw, expected would stay null
		// and the wait could never succeed.
		mServer.stop();
		String message = null;
		try {
			new PaymentCreditCardDeleteWs().deleteCreditCard(mActivity, new CreditCardAccount());
		} catch (RentCafeResidentException e) {
			message = e.getMessage();
		}
		final String expected = message;
		confirmDelete();
		waitUntil(() -> mActivity.findViewById(com.google.android.material.R.id.snackbar_text) != null
				&& ((TextView) mActivity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString().equals(expected));
	}

	@Test
	public void timeOutReturnsToSignIn() throws Exception {
		// A wrong password makes loading end as a time-out: the activity finishes and starts
		// SignInActivity with flag_key_time_out set.
		TestServer.signIn(RuntimeEnvironment.getApplication(), TestServer.USERNAME, "wrong");
		open();
		waitUntil(() -> mActivity.isFinishing());
		final Intent started = shadowOf(mActivity).getNextStartedActivity();
		assertTrue(started.getComponent().getClassName().endsWith(".views.SignInActivity"));
		assertTrue(started.getBooleanExtra("flag_key_time_out", false));
	}
}
