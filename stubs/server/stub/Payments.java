package stub;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the Payments requests, answered from state seeded from seed.xml's <payments> section
 * (charges, bank accounts, cards, fees, text-to-pay settings, pending wallet payments).
 */
public class Payments {

	private static class Bank {
		int mId;
		String mHolder, mRouting, mTransit, mNumber, mBankName, mNotes, mInstitution, mCreated, mVerified = "";
		boolean mSavings;
		int mStatus = -1;	// -1 verified; else 0 NA, 1 InProgress, 2 NeedsVerify, 3 Failed
		double mDeposit;
	}

	private static class Card {
		long mId;
		String mBrand, mNumber, mHolder, mMonth, mYear, mAddr1, mAddr2, mCity, mState, mZip;
		boolean mDebit;
	}

	private final Element mConfig;
	private final List<Element> mCharges;
	private final List<Bank> mBanks = new ArrayList<>();
	private final List<Card> mCards = new ArrayList<>();
	private final Map<String, String> mWalletPays = new LinkedHashMap<>();
	private String mPin;
	private long mDefaultAccountId;
	private String mDefaultAccountType;
	private int mNextId = 100;

	public Payments(Element seed, Session session) {
		mConfig = Seed.child(seed, "payments");
		mCharges = Seed.children(mConfig, "charge");
		for (Element e : Seed.children(mConfig, "bank")) {
			final Bank bank = new Bank();
			bank.mId = Integer.parseInt(e.getAttribute("id"));
			bank.mHolder = e.getAttribute("holder");
			bank.mRouting = e.getAttribute("routing");
			bank.mTransit = bank.mRouting;
			bank.mNumber = e.getAttribute("number");
			bank.mSavings = Boolean.parseBoolean(e.getAttribute("savings"));
			bank.mBankName = e.getAttribute("bankName");
			bank.mNotes = e.getAttribute("notes");
			bank.mInstitution = e.getAttribute("institution");
			bank.mCreated = e.getAttribute("created");
			if (e.hasAttribute("status")) {
				bank.mStatus = Integer.parseInt(e.getAttribute("status"));
				bank.mDeposit = Double.parseDouble(e.getAttribute("deposit"));
			}
			mBanks.add(bank);
		}
		for (Element e : Seed.children(mConfig, "card")) {
			final Card card = new Card();
			card.mId = Long.parseLong(e.getAttribute("id"));
			card.mBrand = e.getAttribute("brand");
			card.mNumber = e.getAttribute("number");
			card.mDebit = Boolean.parseBoolean(e.getAttribute("debit"));
			card.mHolder = e.getAttribute("holder");
			card.mMonth = e.getAttribute("month");
			card.mYear = e.getAttribute("year");
			card.mAddr1 = e.getAttribute("addr1");
			card.mAddr2 = e.getAttribute("addr2");
			card.mCity = e.getAttribute("city");
			card.mState = e.getAttribute("state");
			card.mZip = e.getAttribute("zip");
			mCards.add(card);
		}
		final Element textToPay = Seed.child(mConfig, "texttopay");
		mPin = textToPay.getAttribute("pin");
		mDefaultAccountId = Long.parseLong(textToPay.getAttribute("account"));
		mDefaultAccountType = textToPay.getAttribute("type");
		for (Element e : Seed.children(mConfig, "walletpay")) {
			mWalletPays.put(e.getAttribute("id"), e.getAttribute("tracking"));
		}
	}

	public void register(Map<String, StubServer.Handler> handlers) {
		handlers.put("GetAccountInfo", this::accountInfo);
		handlers.put("GetUnpaidCharges", this::unpaidCharges);
		handlers.put("GetPayAccount", this::payAccounts);
		handlers.put("GetPayAccountInternational", this::payAccountInternational);
		handlers.put("AddBankAccount", this::addBankAccount);
		handlers.put("VerifyBankAccount", this::verifyBankAccount);
		handlers.put("DeleteBankAccount", this::deleteBankAccount);
		handlers.put("DeleteCreditCard", this::deleteCreditCard);
		handlers.put("GetPayConfig", this::payConfig);
		handlers.put("GetFeeByChargeId", this::fee);
		handlers.put("GetSupportedCardTypes", (request, reply) -> flags(reply, "cards", "IsVisaCCSupported",
				"IsVisaDBSupported", "IsMcCCSupported", "IsMcDBSupported", "IsAmexCCSupported", "IsAmexDBSupported",
				"IsDisocverCCSupported", "IsDiscoverDBSupported", "IsDinersCCSupported", "IsDinersDBSupported"));
		handlers.put("GetTextToPaySettings", this::textToPay);
		handlers.put("SaveTextToPaySettings", this::saveTextToPay);
		handlers.put("CancelApplePay", this::cancelWalletPay);
	}

	// ---------------------------------------------------------------------------------------------
	// Balance and settings
	// ---------------------------------------------------------------------------------------------

	private void accountInfo(Request request, Xml reply) {
		reply.leaf("AccountBalance", Xml.money(balance()));
		reply.leaf("MonthlyAutoPays", mConfig.getAttribute("autopay"));
		flags(reply, "allowed", "IsACHOneTimeAllowed", "IsACHRecurringAllowed", "IsCCOneTimeAllowed",
				"IsCCRecurringAllowed", "IsDBOneTimeAllowed", "IsDBRecurringAllowed", "IsACHPaymentAllowed",
				"IsCCPaymentAllowed", "IsDBPaymentAllowed", "IsResLedgerAllowed", "AllowThirdPartyPayment",
				"AllowWorldPayPayment", "AllowSagePayPayment", "AllowPayPalPayment", "AllowCCAvenuePayment",
				"AllowEMSPayment", "AllowUAEPGSPayment", "AllowMPGSPayment", "CanAddNewACHAccount",
				"CanAddNewCreditCardAccount", "CanAddNewDebitCardAccount");
		reply.leaf("CustomNarrative", Xml.encode(narratives("GetAccountInfo").get(0)));
		reply.leaf("CurrencyCode", Xml.encode(mConfig.getAttribute("currency")));
	}

	private double balance() {
		double total = 0;
		for (Element charge : mCharges) {
			total += unpaid(charge);
		}
		return total - Double.parseDouble(mConfig.getAttribute("availablePrepay"));
	}

	private static double unpaid(Element charge) {
		return Double.parseDouble(charge.getAttribute("amount")) - Double.parseDouble(charge.getAttribute("paid"));
	}

	private void unpaidCharges(Request request, Xml reply) {
		reply.open("UnpaidCharges");
		for (Element charge : mCharges) {
			if (unpaid(charge) != 0) {
				reply.open("UnpaidCharge").leaf("Id", charge.getAttribute("id")).leaf("Desc", charge.getAttribute("desc"))
						.leaf("Amount", charge.getAttribute("amount")).leaf("Paid", charge.getAttribute("paid"))
						.leaf("Unpaid", Xml.money(unpaid(charge))).leaf("Date", charge.getAttribute("date"))
						.leaf("ChargeSequenceWeight", charge.getAttribute("sequence"))
						.leaf("CamChargeId", charge.getAttribute("cam")).leaf("ChargeTypeId", charge.getAttribute("type"))
						.leaf("CashAcctId", charge.getAttribute("cash"))
						.leaf("OregonChargeSequenceWeight", charge.getAttribute("sequence")).close();
			}
		}
		reply.close();
		reply.leaf("AvailablePrepay", mConfig.getAttribute("availablePrepay"));
		reply.leaf("MaxPrepaymentAmount", mConfig.getAttribute("maxPrepay"));
		reply.leaf("IsPayNewestCharges", mConfig.getAttribute("payNewest"));
		reply.leaf("IsFIFOReceipts", mConfig.getAttribute("fifo"));
		reply.leaf("IsOregonRents", mConfig.getAttribute("oregon"));
		reply.leaf("CustomNarrative", Xml.encode(narratives("GetUnpaidCharges").get(0)));
	}

	private void payConfig(Request request, Xml reply) {
		reply.leaf("PrepayAllowed", mConfig.getAttribute("prepayAllowed"));
		reply.leaf("PrepayAccountId", mConfig.getAttribute("prepayAccountId"));
		reply.leaf("PrepayChargeCodeId", mConfig.getAttribute("prepayChargeCodeId"));
		reply.leaf("PartialAllowed", mConfig.getAttribute("partialAllowed"));
		reply.leaf("IsMasterpassSupported", mConfig.getAttribute("masterpass"));
		reply.leaf("RoommateCount", mConfig.getAttribute("roommates"));
		reply.leaf("MasterpassCheckoutIdAndroid", mConfig.getAttribute("masterpassCheckoutId"));
		reply.open("CustomNarratives");
		for (String narrative : narratives("GetPayConfig")) {
			reply.leaf("CustomNarrative", Xml.encode(narrative));
		}
		reply.close();
	}

	/** Each name is "true" when the seed attribute lists it. */
	private void flags(Xml reply, String attribute, String... names) {
		final List<String> set = Arrays.asList(mConfig.getAttribute(attribute).split("\\s+"));
		for (String name : names) {
			reply.leaf(name, set.contains(name));
		}
	}

	private List<String> narratives(String requestType) {
		final List<String> texts = new ArrayList<>();
		for (Element e : Seed.children(mConfig, "narrative")) {
			if (e.getAttribute("request").equals(requestType)) {
				texts.add(e.getTextContent());
			}
		}
		return texts;
	}

	// ---------------------------------------------------------------------------------------------
	// Fee
	// ---------------------------------------------------------------------------------------------

	/** Fee = the payment type's flat part plus its percent of the amount; each paid charge must be unpaid. */
	private void fee(Request request, Xml reply) {
		String type = request.get("payType");
		if (type.isEmpty()) {
			type = request.get("IsCC").equals("1") ? "cc" : "ach";
		}
		final String[] ids = request.get("payCharges").split("\\^");
		final String[] amounts = request.get("payAmounts").split("\\^");
		final StringBuilder transactions = new StringBuilder();
		for (int i = 0; i < ids.length && !ids[i].isEmpty(); i++) {
			final Element charge = charge(ids[i]);
			if (charge == null || unpaid(charge) == 0) {
				reply.leaf("ErrorMessage", "Charge " + ids[i] + " has nothing to pay.");
				return;
			}
			transactions.append("<TRANSACTION ChargeId=\"").append(ids[i]).append("\" PayAmount=\"")
					.append(i < amounts.length ? Xml.escape(amounts[i]) : "").append("\"/>");
		}
		double amount;
		try {
			amount = Double.parseDouble(request.get("Amount"));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		for (Element fee : Seed.children(mConfig, "fee")) {
			if (fee.getAttribute("type").equals(type)) {
				final double percent = Double.parseDouble(fee.getAttribute("percent"));
				final double feeAmount = Math.round((Double.parseDouble(fee.getAttribute("flat")) + amount * percent / 100) * 100) / 100.0;
				reply.leaf("FeeDesc", fee.getAttribute("desc"));
				reply.leaf("FeeAmnt", Xml.money(feeAmount));
				reply.leaf("FeeText", "A fee of " + Xml.money(feeAmount) + " applies to this payment.");
				reply.leaf("PPBasedFee", percent > 0 ? "1" : "0");
			}
		}
		reply.leaf("CustomNarrative", Xml.encode(narratives("GetFeeByChargeId").get(0)));
		reply.raw("<TRANSACTIONS>" + transactions + "</TRANSACTIONS>");
	}

	private Element charge(String id) {
		for (Element charge : mCharges) {
			if (charge.getAttribute("id").equals(id)) {
				return charge;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// Accounts
	// ---------------------------------------------------------------------------------------------

	private void payAccounts(Request request, Xml reply) {
		reply.open("BankAccounts");
		for (Bank bank : mBanks) {
			if (bank.mStatus < 0) {
				reply.open("BankAccount").leaf("Id", bank.mId);
			} else {
				reply.open("UnverifiedBankAccount").leaf("UnverifiedId", bank.mId);
			}
			reply.leaf("NameOnAcct", bank.mHolder).leaf("TransitNumber", bank.mRouting).leaf("AccNumber", bank.mNumber)
					.leaf("AccountNumber", mask(bank.mNumber)).leaf("IsSavings", bank.mSavings ? "-1" : "0")
					.leaf("BankName", bank.mBankName).leaf("Notes", bank.mNotes).leaf("InstitutionNumber", bank.mInstitution);
			if (bank.mStatus >= 0) {
				reply.leaf("VerificationStatus", bank.mStatus).leaf("RejectReason", bank.mStatus == 3 ? "Amount not confirmed" : "")
						.leaf("RejectReasonDetail", "").leaf("CreationDate", bank.mCreated).leaf("VerificationDate", bank.mVerified);
			}
			reply.close();
		}
		reply.close().open("CreditCards");
		for (Card card : mCards) {
			reply.open("CreditCard").leaf("PayerId", card.mId).leaf("Card_Num", mask(card.mNumber))
					.leaf("Card_Type", card.mBrand).leaf("PaymentType", card.mDebit ? "Debit" : "Credit")
					.leaf("Payer_Name", card.mHolder).leaf("Exp_Month", card.mMonth).leaf("Exp_Year", card.mYear)
					.leaf("CVV2_Code", "").leaf("Payer_Addr1", card.mAddr1).leaf("Payer_Addr2", card.mAddr2)
					.leaf("Payer_City", card.mCity).leaf("Payer_State", card.mState).leaf("Payer_Zip", card.mZip).close();
		}
		reply.close();
		reply.leaf("WIPSNumber", mConfig.getAttribute("wipsNumber"));
		reply.leaf("WIPSProvider", mConfig.getAttribute("wipsProvider"));
		reply.leaf("WIPSUrl", Xml.encode(mConfig.getAttribute("wipsUrl")));
		reply.leaf("CustomNarrative", Xml.encode(narratives("GetPayAccount").get(0)));
		reply.leaf("IsUsingAchVerification", mConfig.getAttribute("achVerification"));
	}

	private void payAccountInternational(Request request, Xml reply) {
		final Bank bank = bank(request.getInt("AccountId"), reply);
		if (bank != null) {
			reply.open("BankAccount").leaf("hMy", bank.mId).leaf("sName", bank.mHolder).leaf("sTransit", bank.mTransit)
					.leaf("sAcct", bank.mNumber).leaf("bSavings", bank.mSavings ? "1" : "0").leaf("sBankName", bank.mBankName)
					.leaf("sNotes", bank.mNotes).leaf("sInstitution", bank.mInstitution).close();
		}
	}

	/** Adds an account (no AccountId) or edits one; with verification on, a new account waits for its deposit. */
	private void addBankAccount(Request request, Xml reply) {
		if (request.get("AccountName").isEmpty() || request.get("AccountNumber").isEmpty()) {
			reply.leaf("ErrorMessage", "Account name and number are required.");
			return;
		}
		Bank bank;
		if (request.get("AccountId").isEmpty()) {
			bank = new Bank();
			bank.mId = mNextId++;
			bank.mCreated = Xml.today();
			if (Boolean.parseBoolean(mConfig.getAttribute("achVerification"))) {
				int digits = 0;
				for (char c : request.get("AccountNumber").toCharArray()) {
					digits += Character.isDigit(c) ? c - '0' : 0;
				}
				bank.mStatus = 2;
				bank.mDeposit = (digits % 99 + 1) / 100.0;
			}
			mBanks.add(bank);
		} else if ((bank = bank(request.getInt("AccountId"), reply)) == null) {
			return;
		}
		bank.mHolder = request.get("AccountName");
		bank.mNumber = request.get("AccountNumber");
		bank.mTransit = request.get("TransitNumber");
		bank.mRouting = request.get("RoutingNumber").isEmpty() ? bank.mTransit : request.get("RoutingNumber");
		bank.mSavings = request.get("AccountType").equals("1");
		bank.mInstitution = request.get("InstitutionNumber");
		bank.mBankName = request.get("BankName");
		bank.mNotes = request.get("Notes");
		reply.leaf("isBankAccountVerificationEnabled", mConfig.getAttribute("achVerification"));
	}

	/** The amount must equal the deposit made to the unverified account. */
	private void verifyBankAccount(Request request, Xml reply) {
		final Bank bank = bank(request.getInt("AccountId"), reply);
		if (bank == null) {
			return;
		}
		if (bank.mStatus < 0) {
			reply.leaf("ErrorMessage", "This account is already verified.");
			return;
		}
		double amount;
		try {
			amount = Double.parseDouble(request.get("Amount"));
		} catch (NumberFormatException e) {
			amount = -1;
		}
		if (Math.abs(amount - bank.mDeposit) > 0.001) {
			reply.leaf("ErrorMessage", "The amount does not match the deposit.");
			return;
		}
		bank.mStatus = -1;
		bank.mVerified = Xml.today();
	}

	private void deleteBankAccount(Request request, Xml reply) {
		final Bank bank = bank(request.getInt("AccountId"), reply);
		if (bank != null) {
			mBanks.remove(bank);
		}
	}

	private void deleteCreditCard(Request request, Xml reply) {
		for (Card card : mCards) {
			if (String.valueOf(card.mId).equals(request.get("CardId")) && card.mDebit == request.get("CardType").equals("db")) {
				mCards.remove(card);
				return;
			}
		}
		reply.leaf("ErrorMessage", "The card was not found.");
	}

	private Bank bank(int id, Xml reply) {
		for (Bank bank : mBanks) {
			if (bank.mId == id) {
				return bank;
			}
		}
		reply.leaf("ErrorMessage", "The bank account was not found.");
		return null;
	}

	private static String mask(String number) {
		return "XXXX" + number.substring(Math.max(0, number.length() - 4));
	}

	// ---------------------------------------------------------------------------------------------
	// Text-to-pay and wallet payments
	// ---------------------------------------------------------------------------------------------

	private void textToPay(Request request, Xml reply) {
		reply.leaf("DefaultPaymentAccountId", mDefaultAccountId);
		reply.leaf("DefaultPaymentAccountType", mDefaultAccountType);
		reply.leaf("PIN", mPin);
	}

	/** AccountDesc names the account as the app lists it: its type, then its masked number. */
	private void saveTextToPay(Request request, Xml reply) {
		final String account = request.get("AccountDesc");
		for (Bank bank : mBanks) {
			if (bank.mStatus < 0 && ("Bank account " + mask(bank.mNumber)).equals(account)) {
				setTextToPay(request.get("pin"), bank.mId, "ACH");
				return;
			}
		}
		for (Card card : mCards) {
			if (((card.mDebit ? "Debit card " : "Credit card ") + mask(card.mNumber)).equals(account)) {
				setTextToPay(request.get("pin"), card.mId, card.mDebit ? "DB" : "CC");
				return;
			}
		}
		reply.leaf("ErrorMessage", "The account was not found.");
	}

	private void setTextToPay(String pin, long accountId, String type) {
		mPin = pin;
		mDefaultAccountId = accountId;
		mDefaultAccountType = type;
	}

	private void cancelWalletPay(Request request, Xml reply) {
		if (!request.get("trackingId").equals(mWalletPays.get(request.get("resPayLogId")))) {
			reply.leaf("ErrorMessage", "There is no pending wallet payment to cancel.");
			return;
		}
		mWalletPays.remove(request.get("resPayLogId"));
	}
}
