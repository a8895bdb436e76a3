package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.AuthorizedGuest;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.ConciergeAuthorizedGuestListGetWs;

import java.util.ArrayList;

/**
 * The resident's authorized guests. A tap opens the guest in ConciergeAuthorizedGuestEditFragment,
 * the menu adds one; a save there closes it and the list loads again.
 */
public class ConciergeAuthorizedGuestsFragment extends Fragment implements ConciergeAuthorizedGuestEditFragment.ConciergeAuthorizedGuestEditCallback
{
	private final ArrayList<AuthorizedGuest> mGuests = new ArrayList<>();
	private RecyclerView mRecyclerView;
	private TextView mEmptyLabel;
	private GuestListGetTask mGuestListTask;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_concierge_list, container, false);
		mEmptyLabel = view.findViewById(R.id.lbl_fragment_concierge_list_empty);
		mEmptyLabel.setText(R.string.concierge_guests_empty);
		mRecyclerView = view.findViewById(R.id.recycler_fragment_concierge_list);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mRecyclerView.setAdapter(new ViewAdapter());
		return view;
	}

	/** Runs again when the edit screen is popped, so the list then reloads. */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if (mGuestListTask != null) mGuestListTask.cancel(true);
		mGuestListTask = new GuestListGetTask();
		mGuestListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Common.setCustomTitle(getActivity(), getString(R.string.concierge_authorized_guests));
	}

	@Override
	public void onStop()
	{
		if (mGuestListTask != null) mGuestListTask.cancel(true);
		super.onStop();
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
	{
		inflater.inflate(R.menu.concierge_authorized_guests, menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item)
	{
		if (item.getItemId() == R.id.action_concierge_guest_add)
		{
			openGuest(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void openGuest(AuthorizedGuest guest)
	{
		Fragment fragment = ConciergeAuthorizedGuestEditFragment.newInstance(guest);
		fragment.setTargetFragment(this, 0);
		getParentFragmentManager().beginTransaction()
				.replace(R.id.container_activity_blank_content, fragment)
				.addToBackStack(ConciergeAuthorizedGuestEditFragment.FRAGMENT_NAME)
				.commit();
	}

	// ---------------------------------------------------------------------------------------------
	// ConciergeAuthorizedGuestEditCallback
	// ---------------------------------------------------------------------------------------------

	@Override
	public void onAuthorizedGuestCreated()
	{
		getParentFragmentManager().popBackStack();
	}

	@Override
	public void onAuthorizedGuestEditCompleted()
	{
		getParentFragmentManager().popBackStack();
	}

	// ---------------------------------------------------------------------------------------------
	// List
	// ---------------------------------------------------------------------------------------------

	private class ViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
		{
			return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false)) {};
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
		{
			AuthorizedGuest guest = mGuests.get(position);
			((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(guest.getFirstName() + " " + guest.getLastName());
			((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(guest.getRelation());
			holder.itemView.setOnClickListener(v -> openGuest(guest));
		}

		@Override
		public int getItemCount()
		{
			return mGuests.size();
		}
	}

	private class GuestListGetTask extends AsyncTask<Void, Void, Void>
	{
		private final ConciergeAuthorizedGuestListGetWs mWebService = new ConciergeAuthorizedGuestListGetWs();

		@Override
		protected void onPreExecute()
		{
			if (getActivity() instanceof BlankActivity) ((BlankActivity) getActivity()).showProgressDialog();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				mWebService.getAuthorizedGuestList(getActivity());
			}
			catch (RentCafeResidentException e)
			{
				mWebService.setErrorMessage(e.getMessage());
				cancel(true);
			}
			catch (RentCafeCertificateException e)
			{
				mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
				cancel(true);
			}
			catch (Exception e)
			{
				Common.logException(e);
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (getView() == null) return;
			if (getActivity() instanceof BlankActivity) ((BlankActivity) getActivity()).hideProgressDialog();

			if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
			{
				Common.timeoutLogout(getActivity());
			}
			else if (mWebService.getErrorMessage().length() > 0)
			{
				Snackbar.make(getView(), mWebService.getErrorMessage(), Snackbar.LENGTH_LONG).show();
			}
			else
			{
				mGuests.clear();
				mGuests.addAll(mWebService.getAuthorizedGuests());
				mRecyclerView.getAdapter().notifyDataSetChanged();
				mEmptyLabel.setVisibility(mGuests.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}

		@Override
		protected void onCancelled()
		{
			if (!isAdded()) return;
			if (getActivity() instanceof BlankActivity) ((BlankActivity) getActivity()).hideProgressDialog();

			if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR)
			{
				Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
					mGuestListTask = new GuestListGetTask();
					mGuestListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}).show();
			}
			else if (getView() != null)
			{
				Snackbar.make(getView(), getString(R.string.err_msg_general), Snackbar.LENGTH_LONG).show();
			}
		}
	}
}
