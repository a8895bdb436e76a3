/*
 * Calls each payment web service directly, as its screens would, against a StubServer restarted
 * for each test, and checks both the parsed replies and the server state they change. setUp starts
 * the server first so ws.url points at it, then builds a bare Activity whose intent carries an
 * empty ResidentProfile, then stores the credentials. The services read the profile from the
 * activity they are given, as paymentAccounts shows by passing a second one. accounts() refetches
 * the account lists, so write tests compare the server's state before and after each change.
 * Expected values are the server's seed data.
 */
package com.evremex.systems.rentcafe.resident.firstkey.payments;

import android.app.Activity;
import android.content.Intent;

import com.evremex.systems.rentcafe.resident.firstkey.TestServer;
import com.evremex.systems.rentcafe.resident.firstkey.classes.BankAccount;
import com.evremex.systems.rentcafe.resident.firstkey.classes.PaymentDetail;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.classes.UnpaidCharge;
import com.evremex.systems.rentcafe.resident.firstkey.classes.WalletPayInfo;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common.PaymentBankAccountType;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common.PaymentBankVerificationStatus;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common.PaymentType;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentAccountBalanceGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentAccountGetInternationalWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentAccountsGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentBankAccountDeleteWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentBankAccountSetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentBankAccountVerifyWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentConfigGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentCreditCardDeleteWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentFeeGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentInfoGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentSupportedCardTypesGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentTextToPaySettingsGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentTextToPaySettingsSetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentWalletPayCancelWs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The payment web services, called as their callers call them, against the stand-in's state. */
@RunWith(RobolectricTestRunner.class)
public class PaymentWsTest {

	private StubServer mServer;
	/**
	 * The default caller for every service; paymentAccounts builds another activity when it needs
	 * a different profile.
	 */
	private Activity mActivity;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
		mActivity = activity(new ResidentProfile());
		// The activity serves as the Context for storing credentials; its shared preferences are
		// the application's.
		TestServer.signIn(mActivity);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private static Activity activity(ResidentProfile profile) {
		// setup() brings a plain Activity to resumed; the services take the profile from this
		// intent's bundle_key_selected_profile extra.
		return Robolectric.buildActivity(Activity.class, new Intent().putExtra("bundle_key_selected_profile", profile)).setup().get();
	}

	private PaymentAccountsGetWs accounts() throws Exception {
		// A new instance on each call, so its lists reflect the server at that moment.
		final PaymentAccountsGetWs ws = new PaymentAccountsGetWs(mActivity);
		ws.getPaymentAccounts();
		return ws;
	}

	@Test
	public void accountInfo() throws Exception {
		final PaymentInfoGetWs ws = new PaymentInfoGetWs();
		ws.accountInfoGet(mActivity);
		// The balance of 1360.40 equals the unpaid total that unpaidChargesGroupedByDate checks.
		assertEquals(1360.40, ws.getAccountBalance(), 0.001);
		assertEquals(1250, ws.getMonthlyAutoPayAmount(), 0.001);
		assertTrue(ws.isOneTimeCreditCardEnabled());
		assertFalse(ws.isRecurringDebitCardEnabled());
		assertTrue(ws.canAddBankAccount());
		assertEquals("USD", ws.getCurrencyCode());
		assertEquals("Your balance includes all charges due today.", ws.getCustomNarrative());
	}

	@Test
	public void unpaidChargesGroupedByDate() throws Exception {
		final PaymentAccountBalanceGetWs ws = new PaymentAccountBalanceGetWs();
		ws.getAccountBalance(mActivity);
		assertEquals(3, ws.getUnpaidCharges().size());
		assertEquals(1360.40, ws.getUnpaidAmountTotal(), 0.001);
		// The three unpaid charges fall on two dates: the first group holds charge 103 alone and
		// the second holds the other two.
		final ArrayList<ArrayList<UnpaidCharge>> byDate = ws.getUnpaidChargesByDate();
		assertEquals(2, byDate.size());
		assertEquals(103, byDate.get(0).get(0).getChargeId());
		assertEquals(2, byDate.get(1).size());
		assertTrue(ws.isFIFOReceipts());
		assertEquals(5000, ws.getMaxPrepaymentAmount(), 0.001);
	}

	@Test
	public void paymentAccounts() throws Exception {
		final ResidentProfile profile = new ResidentProfile();
		// With Voyager Connect version 11 the reply includes the WIPS number and URL.
		profile.setVoyagerConnectVersion(11);
		final PaymentAccountsGetWs ws = new PaymentAccountsGetWs(activity(profile));
		ws.getPaymentAccounts();
		assertEquals(2, ws.getBankAccounts().size());
		assertEquals("XXXX1111", ws.getBankAccounts().get(0).getAccountNumber());
		assertEquals(PaymentBankVerificationStatus.NeedsVerify, ws.getBankAccounts().get(1).getVerificationStatus());
		assertEquals(PaymentBankAccountType.Saving, ws.getBankAccounts().get(1).getAccountType());
		assertEquals("Visa", ws.getCreditCardAccounts().get(0).getCardAssociation());
		assertEquals(4, ws.getDebitCardAccounts().get(0).getCardId());
		assertEquals("8005551234", ws.getWIPSNumber());
		assertEquals("https://wips.example.com/pay", ws.getWIPSUrl());
		assertTrue(ws.isUsingVerification());
		// mActivity's empty profile is below the version the message names, so the same request
		// returns no WIPS number.
		assertNull("WIPS number needs Voyager 10.8", accounts().getWIPSNumber());
	}

	@Test
	public void internationalAccountFillsTheGivenAccount() throws Exception {
		final BankAccount account = new BankAccount();
		account.setAccountId(12);
		new PaymentAccountGetInternationalWs(mActivity).getInternationalPaymentAccount(account);
		assertEquals("Jane Resident", account.getAccountHolderName());
		assertEquals("000123451111", account.getAccountNumberUnmasked());
		assertEquals(PaymentBankAccountType.Checking, account.getAccountType());
	}

	@Test
	public void bankAccountAddVerifyDelete() throws Exception {
		final BankAccount account = new BankAccount();
		account.setAccountHolderName("Jane Resident");
		account.setAccountNumberUnmasked("000555000111");
		account.setRoutingNumber("011000015");
		account.setAccountType(PaymentBankAccountType.Saving);
		final PaymentBankAccountSetWs add = new PaymentBankAccountSetWs();
		// Adding a savings account makes the server require ACH verification; the new account
		// comes after the two seed accounts, masked to its last four digits.
		add.setBankAccount(mActivity, account);
		assertTrue(add.isUsingAchVerification());
		final BankAccount added = accounts().getBankAccounts().get(2);
		assertEquals("XXXX0111", added.getAccountNumber());
		assertEquals(PaymentBankVerificationStatus.NeedsVerify, added.getVerificationStatus());

		// The seed account at index 1 is the one awaiting verification.
		final BankAccount unverified = accounts().getBankAccounts().get(1);
		final PaymentBankAccountVerifyWs wrong = new PaymentBankAccountVerifyWs();
		// A deposit amount of 0.33 is refused with a message; 0.32 is accepted, leaving an empty
		// message and the status NA.
		wrong.verifyBankAccount(mActivity, unverified, 0.33);
		assertEquals("The amount does not match the deposit.", wrong.getErrorMessage());
		final PaymentBankAccountVerifyWs right = new PaymentBankAccountVerifyWs();
		right.verifyBankAccount(mActivity, unverified, 0.32);
		assertEquals("", right.getErrorMessage());
		assertEquals(PaymentBankVerificationStatus.NA, accounts().getBankAccounts().get(1).getVerificationStatus());

		final PaymentBankAccountDeleteWs delete = new PaymentBankAccountDeleteWs();
		// Deletes the account added above, and the list returns to the two seed accounts.
		delete.deleteBankAccount(mActivity, added);
		assertEquals("", delete.getErrorMessage());
		assertEquals(2, accounts().getBankAccounts().size());
	}

	@Test
	public void deletedCardIsGone() throws Exception {
		final PaymentCreditCardDeleteWs ws = new PaymentCreditCardDeleteWs();
		// Deleting the only credit card leaves the debit card list unchanged at one.
		ws.deleteCreditCard(mActivity, accounts().getCreditCardAccounts().get(0));
		assertEquals("", ws.getErrorMessage());
		final PaymentAccountsGetWs after = accounts();
		assertTrue(after.getCreditCardAccounts().isEmpty());
		assertEquals(1, after.getDebitCardAccounts().size());
	}

	@Test
	public void paymentConfig() throws Exception {
		final PaymentConfigGetWs ws = new PaymentConfigGetWs();
		ws.getPaymentConfig(mActivity);
		assertTrue(ws.isPrepayAllowed() && ws.isPartialPaymentAllowed() && ws.isMasterpassEnabled());
		assertEquals("4410", ws.getPrepayAccountId());
		assertEquals(1, ws.getRoommateCount());
		assertEquals("mp-checkout-1", ws.getMasterpassCheckoutId());
		assertEquals(2, ws.getCustomNarratives().size());
	}

	@Test
	public void feeComputedFromTheAmount() throws Exception {
		final PaymentAccountBalanceGetWs balance = new PaymentAccountBalanceGetWs();
		balance.getAccountBalance(mActivity);
		final PaymentDetail payment = new PaymentDetail();
		// The fee request carries the unpaid charges along with the amount; the transaction
		// details show how the 200 is spread, with 50 going to charge 102.
		payment.getUnpaidCharges().addAll(balance.getUnpaidCharges());
		payment.setPaymentAmount(200);
		payment.setPaymentType(PaymentType.CreditCard);
		final PaymentFeeGetWs ws = new PaymentFeeGetWs();
		ws.setPaymentDetail(payment);
		ws.getPaymentFee(mActivity);
		// A 200 credit-card payment costs 5.90 and is flagged as a PP2 fee.
		assertEquals(5.90, ws.getFeeAmount(), 0.001);
		assertTrue(ws.isPP2Fee());
		assertTrue(ws.getTransactionDetails().contains("ChargeId=\"102\" PayAmount=\"50\""));

		// The same instance is reused: changing only the payment type and calling again replaces
		// the fee with 4.95 for a debit card and clears the PP2 flag.
		payment.setPaymentType(PaymentType.DebitCard);
		ws.getPaymentFee(mActivity);
		assertEquals(4.95, ws.getFeeAmount(), 0.001);
		assertFalse(ws.isPP2Fee());
	}

	@Test
	public void supportedCardTypes() throws Exception {
		final PaymentSupportedCardTypesGetWs ws = new PaymentSupportedCardTypesGetWs();
		ws.getSupportedCardTypes(mActivity);
		assertTrue(ws.isVisaCreditSupported() && ws.isMasterCardDebitSupported() && ws.isDiscoverCreditSupported());
		assertFalse(ws.isAmexDebitSupported() || ws.isDinerCreditSupported());
	}

	@Test
	public void textToPaySettingsKept() throws Exception {
		final PaymentTextToPaySettingsGetWs get = new PaymentTextToPaySettingsGetWs();
		get.getTextToPaySettings(mActivity);
		// Seed settings: the ACH account 12 with PIN 4321.
		assertEquals(12, get.getDefaultPaymentAccountId());
		assertEquals(PaymentType.ACH, get.getDefaultPaymentAccountType());
		assertEquals("4321", get.getPin());

		// The set request names the default account by its display title, not by id; the server
		// resolves "Credit card XXXX1111" to id 3 with type CreditCard.
		new PaymentTextToPaySettingsSetWs().setTextToPaySettings(mActivity, "9876", "Credit card XXXX1111");
		// Reusing get shows that a second call replaces every field it read before.
		get.getTextToPaySettings(mActivity);
		assertEquals(3, get.getDefaultPaymentAccountId());
		assertEquals(PaymentType.CreditCard, get.getDefaultPaymentAccountType());
		assertEquals("9876", get.getPin());
	}

	@Test
	public void walletPaymentCancelledOnce() throws Exception {
		final WalletPayInfo wallet = new WalletPayInfo();
		wallet.setResPayLogId("WP-1001");
		wallet.setTrackingId("TRK-1001");
		final PaymentWalletPayCancelWs first = new PaymentWalletPayCancelWs();
		// The first cancel of the pending wallet payment succeeds; a second with the same ids is
		// refused, because nothing is pending any more.
		first.cancelWalletPay(mActivity, new PaymentDetail(), wallet);
		assertEquals("", first.getErrorMessage());
		final PaymentWalletPayCancelWs again = new PaymentWalletPayCancelWs();
		again.cancelWalletPay(mActivity, new PaymentDetail(), wallet);
		assertEquals("There is no pending wallet payment to cancel.", again.getErrorMessage());
	}
}
