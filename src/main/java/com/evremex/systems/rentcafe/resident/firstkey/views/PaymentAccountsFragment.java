/*
 * Loads the resident's bank and card accounts together with the text-to-pay settings in one
 * background task, then fills the list, the narrative with its info link, the PIN field and the
 * account spinner from that result. The fields survive view recreation, so returning from the back
 * stack redraws from memory instead of reloading. mAccounts is shared by the list adapter, the
 * spinner and the save task, and a spinner position is used directly as an index into it. At most
 * one load task runs at a time; mGetTask tells onCancelled whether a cancel was deliberate or a
 * failure.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.BankAccount;
import com.evremex.systems.rentcafe.resident.firstkey.classes.CreditCardAccount;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentAccountsGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentTextToPaySettingsGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentTextToPaySettingsSetWs;

import java.util.ArrayList;

import static com.evremex.systems.rentcafe.resident.firstkey.utils.Common.logException;
import static com.evremex.systems.rentcafe.resident.firstkey.utils.Common.timeoutLogout;

/**
 * The resident's saved bank accounts and cards, loaded with PaymentAccountsGetWs. A card opens
 * PaymentAccountCardViewFragment; the narrative's link opens InformationActivity. Reloads when the
 * host refreshes its web service listeners. Also the text-to-pay PIN (filtered by PinInputWatcher
 * into mNewPIN) and its account, read with the accounts and saved on their own.
 */
public class PaymentAccountsFragment extends Fragment implements CommonActivity.WebserviceActor
{
	/**
	 * Read once in onCreate and kept for the fragment's lifetime.
	 */
	ResidentProfile mProfile;
	/**
	 * Package-visible so PinInputWatcher can write the filtered PIN. TextToPaySetTask reads it
	 * when it runs, so it saves the latest value.
	 */
	String mNewPIN;

	/**
	 * Holds BankAccount and CreditCardAccount objects mixed, in the order bank, credit, debit.
	 * number and title cast anything that is not a BankAccount to CreditCardAccount, so no other
	 * type may be added.
	 */
	private final ArrayList<Object> mAccounts = new ArrayList<>();
	private CharSequence mNarrative = "";
	/**
	 * Set only after a successful load and never cleared. It lets onCreateView reuse the data when
	 * the view is rebuilt after a back-stack return.
	 */
	private boolean mLoaded = false;
	/**
	 * Spinner position to select on the next showAccounts. It comes from the server's default
	 * account or from the last successful save.
	 */
	private int mPinAccountIndex = 0;

	private AccountAdapter mAdapter;
	private TextView mNarrativeTV;
	private TextView mEmptyTV;
	private EditText mPinET;
	private Spinner mPinAccountSpinner;
	/**
	 * Null after a deliberate cancel, which onCancelled reads as "not a failure".
	 */
	private PaymentAccountsGetTask mGetTask;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mProfile = Common.getResidentProfile(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_payment_accounts, container, false);

		mNarrativeTV = v.findViewById(R.id.lbl_fragment_payment_accounts_narrative);
		// Without LinkMovementMethod, taps on the ProfileInfoSpan in the narrative would not reach
		// the span.
		mNarrativeTV.setMovementMethod(LinkMovementMethod.getInstance());
		mEmptyTV = v.findViewById(R.id.lbl_fragment_payment_accounts_empty);

		RecyclerView list = v.findViewById(R.id.list_fragment_payment_accounts);
		list.setLayoutManager(new LinearLayoutManager(getActivity()));
		mAdapter = new AccountAdapter();
		list.setAdapter(mAdapter);

		mPinET = v.findViewById(R.id.txt_fragment_payment_accounts_pin);
		mPinET.addTextChangedListener(new PinInputWatcher(this, mPinET));
		mPinAccountSpinner = v.findViewById(R.id.spinner_fragment_payment_accounts_pin_account);
		// The position is read at click time. Spinner returns -1 when nothing is selected, and
		// TextToPaySetTask then sends no account.
		v.findViewById(R.id.btn_fragment_payment_accounts_pin_save).setOnClickListener(view ->
				new TextToPaySetTask(mPinAccountSpinner.getSelectedItemPosition()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));

		// The fields outlive the view, so a rebuilt view only needs redrawing; the first view
		// starts the load.
		if (mLoaded)
		{
			showAccounts();
		}
		else
		{
			refreshWebData();
		}
		return v;
	}

	@Override
	public void onStop()
	{
		// Stopping cancels the running load. Because mGetTask is then null, its onCancelled only
		// hides the progress dialog and shows no error.
		onCancelWebData();
		super.onStop();
	}

	@Override
	public void refreshWebData()
	{
		// The old task is cancelled before mGetTask points at the new one. Its onCancelled then
		// sees a different task and leaves the progress dialog to the new load.
		onCancelWebData();
		mGetTask = new PaymentAccountsGetTask();
		mGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onCancelWebData()
	{
		if (mGetTask != null)
		{
			mGetTask.cancel(true);
			mGetTask = null;
		}
	}

	private void showAccounts()
	{
		// Must run only after a successful load and while the view exists. Each call rebuilds the
		// spinner adapter from mAccounts.
		mAdapter.notifyDataSetChanged();
		mEmptyTV.setVisibility(mAccounts.isEmpty() ? View.VISIBLE : View.GONE);
		mNarrativeTV.setText(mNarrative);

		// The titles follow mAccounts' order, so spinner position i is mAccounts index i, which
		// TextToPaySetTask relies on.
		ArrayList<String> titles = new ArrayList<>();
		for (Object account : mAccounts)
		{
			titles.add(title(account));
		}
		mPinAccountSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, titles));
		mPinAccountSpinner.setSelection(mPinAccountIndex);
		mPinET.setText(mNewPIN);
	}

	/** The account's masked number, as the server lists it. */
	private static String number(Object account)
	{
		return account instanceof BankAccount ? ((BankAccount) account).getAccountNumber() : ((CreditCardAccount) account).getCardNumber();
	}

	private String title(Object account)
	{
		// Bank accounts get the ACH label; a card gets the debit or credit label by its card type.
		// The result is the label, a space, and the masked number from number().
		int type = account instanceof BankAccount ? R.string.payment_account_ach
				: ((CreditCardAccount) account).getCardType() == Common.PaymentType.DebitCard ? R.string.payment_account_db : R.string.payment_account_cc;
		return getString(type) + " " + number(account);
	}

	private void openCard(CreditCardAccount account)
	{
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.frag_slide_in_right, R.anim.frag_slide_out_left, R.anim.frag_slide_in_left, R.anim.frag_slide_out_right);
		// The card view replaces this fragment in BlankActivity's content container. The
		// back-stack entry destroys only this view, so coming back goes through the mLoaded branch
		// of onCreateView.
		transaction.replace(R.id.container_activity_blank_content, PaymentAccountCardViewFragment.newInstance(account));
		transaction.addToBackStack(PaymentAccountCardViewFragment.FRAGMENT_NAME);
		transaction.commit();
	}

	// ---------------------------------------------------------------------------------------------
	// List
	// ---------------------------------------------------------------------------------------------

	private class AccountAdapter extends RecyclerView.Adapter<AccountHolder>
	{
		@Override
		public AccountHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return new AccountHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_payment_account, parent, false));
		}

		@Override
		public void onBindViewHolder(AccountHolder holder, int position)
		{
			Object account = mAccounts.get(position);
			if (account instanceof BankAccount)
			{
				holder.mTitleTV.setText(title(account));
				holder.mDetailTV.setText(((BankAccount) account).getBankName());
				// Holders are recycled, so a bank row must clear a listener a card row may have
				// left behind; bank rows stay unclickable.
				holder.itemView.setOnClickListener(null);
			}
			else
			{
				CreditCardAccount card = (CreditCardAccount) account;
				holder.mTitleTV.setText(title(account));
				holder.mDetailTV.setText(card.getCardAssociation());
				holder.itemView.setOnClickListener(view -> openCard(card));
			}
		}

		@Override
		public int getItemCount()
		{
			return mAccounts.size();
		}
	}

	private static class AccountHolder extends RecyclerView.ViewHolder
	{
		final TextView mTitleTV;
		final TextView mDetailTV;

		AccountHolder(View v)
		{
			super(v);
			mTitleTV = v.findViewById(R.id.lbl_list_item_payment_account_title);
			mDetailTV = v.findViewById(R.id.lbl_list_item_payment_account_detail);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Web service
	// ---------------------------------------------------------------------------------------------

	private class PaymentAccountsGetTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Built when the task is constructed on the main thread, using the activity attached at
		 * that moment.
		 */
		private final PaymentAccountsGetWs mWebService = new PaymentAccountsGetWs(getActivity());
		private final PaymentTextToPaySettingsGetWs mTextToPayWebService = new PaymentTextToPaySettingsGetWs();

		@Override
		protected void onPreExecute()
		{
			if (getActivity() instanceof BlankActivity)
			{
				((BlankActivity) getActivity()).showProgressDialog();
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// Accounts are fetched first, then text-to-pay settings. An exception in either
				// ends the load, and its error is recorded on mWebService, which both callbacks
				// inspect.
				mWebService.getPaymentAccounts();
				mTextToPayWebService.getTextToPaySettings(getActivity());
			}
			catch (RentCafeResidentException ex)
			{
				mWebService.setErrorMessage(ex.getMessage());
				// Cancelling from the background thread makes AsyncTask call onCancelled instead
				// of onPostExecute.
				cancel(true);
			}
			catch (RentCafeCertificateException ex)
			{
				mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
				cancel(true);
			}
			catch (Exception e)
			{
				logException(e);
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			try
			{
				if (getActivity() instanceof BlankActivity)
				{
					((BlankActivity) getActivity()).hideProgressDialog();
				}

				// The dialog is hidden first so it cannot be left showing when the fragment has
				// already been removed.
				if (!isAdded())
				{
					return;
				}

				if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
				{
					timeoutLogout(getActivity());
				}
				else if (mWebService.getErrorMessage().length() == 0)
				{
					// Cleared first so a reload replaces the list instead of adding duplicates.
					mAccounts.clear();
					mAccounts.addAll(mWebService.getBankAccounts());
					mAccounts.addAll(mWebService.getCreditCardAccounts());
					mAccounts.addAll(mWebService.getDebitCardAccounts());

					// The link text follows the server narrative after one space, and the span
					// covers only the link text. For example, "Pay by card" becomes "Pay by card
					// <link>"; an empty narrative yields the link alone with no leading space.
					SpannableStringBuilder narrative = new SpannableStringBuilder(mWebService.getCustomNarrative());
					if (narrative.length() > 0)
					{
						narrative.append(' ');
					}
					int start = narrative.length();
					narrative.append(getString(R.string.payment_accounts_info_link));
					narrative.setSpan(new ProfileInfoSpan(PaymentAccountsFragment.this), start, narrative.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					mNarrative = narrative;

					mNewPIN = mTextToPayWebService.getPin();
					mPinAccountIndex = 0;
					// A row matches only when both its kind (bank for ACH, card otherwise) and its
					// id agree, because a bank and a card can share an id. If none matches, the
					// index stays 0; if several match, the last one wins.
					for (int i = 0; i < mAccounts.size(); i++)
					{
						boolean ach = mAccounts.get(i) instanceof BankAccount;
						long id = ach ? ((BankAccount) mAccounts.get(i)).getAccountId() : ((CreditCardAccount) mAccounts.get(i)).getCardId();
						if (ach == (mTextToPayWebService.getDefaultPaymentAccountType() == Common.PaymentType.ACH) && id == mTextToPayWebService.getDefaultPaymentAccountId())
						{
							mPinAccountIndex = i;
						}
					}
					// Marked loaded even with no view, so the next onCreateView shows this data
					// rather than fetching again.
					mLoaded = true;

					if (getView() != null)
					{
						showAccounts();
					}
				}
				else
				{
					Common.createInformationDialog(getActivity(), "", mWebService.getErrorMessage());
				}
			}
			catch (Exception e)
			{
				logException(e);
			}
		}

		@Override
		protected void onCancelled()
		{
			try
			{
				// A task replaced by a newer load leaves the progress to it.
				if (mGetTask != null && mGetTask != this)
				{
					return;
				}

				if (getActivity() instanceof BlankActivity)
				{
					((BlankActivity) getActivity()).hideProgressDialog();
				}

				// A task cancelled on purpose (onStop) is not a failure.
				if (mGetTask == null || getView() == null || !isAdded())
				{
					return;
				}

				if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR)
				{
					// Retrying restarts the whole load through refreshWebData.
					Common.getInvalidCertificateAlertDialog(getActivity(), () -> refreshWebData()).show();
				}
				else
				{
					Snackbar.make(getView(), getString(R.string.err_msg_general), Snackbar.LENGTH_LONG).show();
				}
			}
			catch (Exception e)
			{
				logException(e);
			}
		}
	}

	/** Saves mNewPIN with the account at that position of the list. */
	private class TextToPaySetTask extends AsyncTask<Void, Void, Void>
	{
		private final PaymentTextToPaySettingsSetWs mWebService = new PaymentTextToPaySettingsSetWs();
		private final int mAccountIndex;

		TextToPaySetTask(int accountIndex)
		{
			mAccountIndex = accountIndex;
		}

		@Override
		protected void onPreExecute()
		{
			if (getActivity() instanceof BlankActivity)
			{
				((BlankActivity) getActivity()).showProgressDialog();
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// A negative index means the spinner had no selection, and null is sent. Otherwise
				// the account's title string (label and masked number) is sent, not its id.
				mWebService.setTextToPaySettings(getActivity(), mNewPIN, mAccountIndex < 0 ? null : title(mAccounts.get(mAccountIndex)));
			}
			catch (RentCafeResidentException ex)
			{
				mWebService.setErrorMessage(ex.getMessage());
				cancel(true);
			}
			catch (RentCafeCertificateException ex)
			{
				mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
				cancel(true);
			}
			catch (Exception e)
			{
				logException(e);
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			if (getActivity() instanceof BlankActivity)
			{
				((BlankActivity) getActivity()).hideProgressDialog();
			}

			// Hides the progress dialog before returning, so a detached fragment does not leave it
			// showing.
			if (getView() == null || !isAdded())
			{
				return;
			}

			if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
			{
				timeoutLogout(getActivity());
			}
			else if (mWebService.getErrorMessage().length() == 0)
			{
				// Updated only on success, so a later showAccounts selects the account that was
				// actually saved.
				mPinAccountIndex = mAccountIndex;
				Snackbar.make(getView(), getString(R.string.payment_text_to_pay_saved), Snackbar.LENGTH_LONG).show();
			}
			else
			{
				Common.createInformationDialog(getActivity(), "", mWebService.getErrorMessage());
			}
		}

		@Override
		protected void onCancelled()
		{
			if (getActivity() instanceof BlankActivity)
			{
				((BlankActivity) getActivity()).hideProgressDialog();
			}

			if (getView() == null || !isAdded())
			{
				return;
			}

			if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR)
			{
				// The retry saves the same account position again, with whatever mNewPIN holds at
				// that time.
				Common.getInvalidCertificateAlertDialog(getActivity(), () -> new TextToPaySetTask(mAccountIndex).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)).show();
			}
			else
			{
				Snackbar.make(getView(), getString(R.string.err_msg_general), Snackbar.LENGTH_LONG).show();
			}
		}
	}
}
