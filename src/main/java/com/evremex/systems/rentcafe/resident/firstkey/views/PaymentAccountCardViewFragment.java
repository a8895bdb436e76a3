/*
 * Shows one saved credit or debit card read-only, opens the edit screen from the options menu and
 * deletes the card after the user confirms. The card arrives through newInstance arguments, is
 * read in onCreate and is then shared by onCreateView, the edit action and the background
 * CreditCardDeleteTask. Only the newest delete task is tracked: starting another one or reaching
 * onStop cancels it. Exceptions caught in doInBackground cancel the task, so onCancelled reports
 * them, while onPostExecute handles success, a timeout code or an error message set by the web
 * service.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.CreditCardAccount;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.controls.FormEditText;
import com.evremex.systems.rentcafe.resident.firstkey.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common.AnalyticsContentType;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common.AnalyticsEvent;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentCreditCardDeleteWs;

import static com.evremex.systems.rentcafe.resident.firstkey.utils.Common.IS_QA;
import static com.evremex.systems.rentcafe.resident.firstkey.utils.Common.logAnalyticContentView;
import static com.evremex.systems.rentcafe.resident.firstkey.utils.Common.logAnalyticCustom;
import static com.evremex.systems.rentcafe.resident.firstkey.utils.Common.logException;
import static com.evremex.systems.rentcafe.resident.firstkey.utils.Common.timeoutLogout;

public class PaymentAccountCardViewFragment extends Fragment
{
	public static final String FRAGMENT_NAME = "fragment_name_payment_account_card";

	/**
	 * Argument key written by newInstance and read by onCreate; both must use this same key.
	 */
	private final static String BUNDLE_KEY_CARD_ACCOUNT = "bundle_card_account";

	/**
	 * Never null after onCreate, because a blank CreditCardAccount is put in place when no card
	 * was passed.
	 */
	private CreditCardAccount mCardAccount;

	/**
	 * Kept so that a new delete, the certificate retry and onStop can reach the running task.
	 */
	private CreditCardDeleteTask mDeleteTask;

	/**
	 * Stores the card in the arguments Bundle as a Serializable, so the fragment framework keeps
	 * it when it recreates the fragment.
	 */
	public static PaymentAccountCardViewFragment newInstance(CreditCardAccount account)
	{
		Bundle args = new Bundle();
		args.putSerializable(BUNDLE_KEY_CARD_ACCOUNT, account);

		PaymentAccountCardViewFragment instance = new PaymentAccountCardViewFragment();
		instance.setArguments(args);

		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Allow this fragment to modify the options menu.
		setHasOptionsMenu(true);

		// With no arguments or no card key, the fallback below gives the view an empty account to
		// render.
		if (getArguments() != null)
		{
			if (getArguments().containsKey(BUNDLE_KEY_CARD_ACCOUNT))
			{
				mCardAccount = (CreditCardAccount) getArguments().getSerializable(BUNDLE_KEY_CARD_ACCOUNT);
			}
		}

		if (mCardAccount == null)
		{
			mCardAccount = new CreditCardAccount();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_view_card_account, container, false);

		TextView headerTV = v.findViewById(R.id.lbl_fragment_view_card_account_heading);
		// A DebitCard type selects the debit heading and any other type the credit heading, shown
		// in upper case.
		headerTV.setText(getString(mCardAccount.getCardType() == Common.PaymentType.DebitCard ? R.string.payment_account_db : R.string.payment_account_cc).toUpperCase());
		// Content descriptions in this method are set only when IS_QA is true.
		if (IS_QA)
		{
			headerTV.setContentDescription(getString(R.string.acc_id_general_header_title));
		}
		headerTV.setTextColor(ColorManager.getInstance().getColor(getActivity(), R.color.secondary));

		TextView descTV = v.findViewById(R.id.lbl_fragment_view_card_account_desc);
		if (IS_QA)
		{
			descTV.setContentDescription(getString(R.string.acc_id_general_header_detail));
		}

		FormEditText networkInput = v.findViewById(R.id.input_fragment_view_card_account_network);
		networkInput.setValue(mCardAccount.getCardAssociation());
		// The fields are filled but disabled, so this screen cannot change the card; edits go
		// through the edit fragment.
		networkInput.setEnabled(false);

		FormEditText cardNumberInput = v.findViewById(R.id.input_fragment_view_card_account_card_number);
		cardNumberInput.setValue(mCardAccount.getCardNumber());
		cardNumberInput.setEnabled(false);
		if (IS_QA)
		{
			cardNumberInput.getEditText().setContentDescription(getString(R.string.acc_id_pay_account_card_number));
		}

		Button deleteBtn = v.findViewById(R.id.btn_fragment_view_card_account_network_delete);
		if (IS_QA)
		{
			deleteBtn.setContentDescription(getString(R.string.acc_id_delete));
		}
		// The delete starts only from the confirm callback of the dialog. An older task is
		// cancelled first, so only one task is tracked in mDeleteTask.
		deleteBtn.setOnClickListener(view -> Common.showConfirmCancelDialog(getContext(), getString(R.string.are_you_sure), "", confirmButton ->
		{
			if (mDeleteTask != null)
			{
				mDeleteTask.cancel(true);
			}

			mDeleteTask = new CreditCardDeleteTask();
			// Runs on the shared thread pool instead of AsyncTask's default serial executor.
			mDeleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}, null));

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		logAnalyticContentView(getActivity(), getClass().getSimpleName(), AnalyticsContentType.Payment.name());
	}

	@Override
	public void onStop()
	{
		try
		{
			// A task cancelled here gets onCancelled, not onPostExecute, and onCancelled hides the
			// progress dialog and returns early once the view is gone.
			if (mDeleteTask != null)
			{
				mDeleteTask.cancel(true);
			}
		}
		catch (Exception e)
		{
			logException(e);
		}

		super.onStop();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The shared edit menu is inflated here; onPrepareOptionsMenu then shows the edit item and
		// hides the save item.
		inflater.inflate(R.menu.edit, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.action_edit_general);
		item.setVisible(true);
		MenuItemCompat.setContentDescription(item, getString(R.string.acc_id_edit));

		menu.findItem(R.id.action_save_general).setVisible(false);

		MenuItemCompat.setContentDescription(item, getString(R.string.acc_id_edit));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_edit_general:
				// The edit fragment gets only the card type and id, not the whole account object.
				PaymentAccountCardEditFragment fragment = PaymentAccountCardEditFragment.newInstance(mCardAccount.getCardType(), mCardAccount.getCardId());
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.frag_slide_in_right, R.anim.frag_slide_out_left, R.anim.frag_slide_in_left, R.anim.frag_slide_out_right);
				transaction.replace(R.id.container_activity_blank_content, fragment);
				// Adding to the back stack lets Back return to this read-only view.
				transaction.addToBackStack(null);
				transaction.commit();
				return true;
			case android.R.id.home:
				// Inside PaymentMakeOneTimeActivity the progress UI is shown before leaving the
				// screen.
				if (getActivity() instanceof PaymentMakeOneTimeActivity)
				{
					((PaymentMakeOneTimeActivity) getActivity()).showProgressUI();
				}
				getActivity().onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Non-static inner class, so it reads mCardAccount and the fragment's activity and view while
	 * it runs.
	 */
	private class CreditCardDeleteTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Carries the error message and error code from the background thread to the UI-thread
		 * callbacks.
		 */
		private final PaymentCreditCardDeleteWs mWebService = new PaymentCreditCardDeleteWs();

		@Override
		protected void onPreExecute()
		{
			try
			{
				if (getActivity() instanceof BlankActivity)
				{
					((BlankActivity) getActivity()).showProgressDialog();
				}
			}
			catch (Exception e)
			{
				logException(e);
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// Each exception type is mapped onto the web service state before cancel(true): a
				// resident exception gives the message, a certificate exception gives
				// CERTIFICATE_ERROR, and any other exception is only logged.
				mWebService.deleteCreditCard(getActivity(), mCardAccount);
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
			try
			{
				if (getActivity() instanceof BlankActivity)
				{
					((BlankActivity) getActivity()).hideProgressDialog();
				}

				// The timeout code is checked before the message, so a timeout logs the user out
				// even if a message is also set. An empty message means the delete succeeded.
				if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
				{
					timeoutLogout(getActivity());
				}
				else if (mWebService.getErrorMessage().length() == 0)
				{
					logAnalyticCustom(getActivity(), AnalyticsEvent.PaymentAccountDeleted.name());

					// On success in BlankActivity the screen is left and the activity is asked to
					// refresh its web service listeners.
					if (getActivity() instanceof BlankActivity)
					{
						getActivity().onBackPressed();
						((BlankActivity) getActivity()).refreshWebserviceListeners();
					}
				}
				else
				{
					if (getActivity() != null)
					{
						Common.createInformationDialog(getActivity(), "", mWebService.getErrorMessage());
					}
				}
			}
			catch (Exception e)
			{
				// A failure while handling the result is logged and shown as a general snackbar,
				// but only while the view still exists.
				logException(e);

				if (getView() != null)
				{
					Snackbar.make(getView(), getString(R.string.err_msg_general), Snackbar.LENGTH_LONG).show();
				}
			}
		}

		@Override
		protected void onCancelled()
		{
			try
			{
				if (getActivity() instanceof BlankActivity)
				{
					((BlankActivity) getActivity()).hideProgressDialog();
				}

				// The dialog and snackbar below need an attached fragment with a view, so nothing
				// is shown once it has been detached.
				if (getView() == null || !isAdded())
				{
					return;
				}

				if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR)
				{
					// The retry callback starts a new task and stores it in mDeleteTask, so onStop
					// can still cancel it.
					Common.getInvalidCertificateAlertDialog(getActivity(), () ->
					{
						// Retry the delete action
						mDeleteTask = new CreditCardDeleteTask();
						mDeleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					}).show();
				}
				else
				{
					// Falls back to the general message when none was set, as happens after an
					// unexpected exception that was only logged.
					Snackbar.make(getView(), mWebService.getErrorMessage().length() > 0 ? mWebService.getErrorMessage() : getString(R.string.err_msg_general), Snackbar.LENGTH_LONG).show();
				}
			}
			catch (Exception e)
			{
				logException(e);
			}
		}
	}
}
