/*
 * Base for the concierge list screens. Subclasses supply the texts, a web service factory, the
 * loader, the row binder and what a tap opens. onActivityCreated starts a ListGetTask on the
 * thread pool. The task runs loadList in the background, records failures in its web service and
 * cancels itself. On success, onPostExecute copies the result into mItems, which the adapter
 * reads. On failure, onCancelled offers a certificate retry or shows a general message. openDetail
 * makes this fragment the target of the screen it opens.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A concierge list loaded by one web service, two lines a row; a tap opens the item's screen, and
 * the list loads again when that screen is popped.
 */
abstract class ConciergeListFragment<T, W extends WebServiceUtil> extends Fragment
{
	/**
	 * Filled only on the main thread in onPostExecute, and read by ViewAdapter by position.
	 */
	private final ArrayList<T> mItems = new ArrayList<>();
	private RecyclerView mRecyclerView;
	private TextView mEmptyLabel;
	/**
	 * The one running load. It is cancelled before a new load starts and when the screen stops.
	 */
	private ListGetTask mListTask;

	abstract int getEmptyText();

	abstract int getTitle();

	abstract W newListWs();

	/** Sends the list's request and returns what it read. */
	abstract List<T> loadList(W webService) throws Exception;

	abstract void bindRow(T item, TextView text1, TextView text2);

	abstract void open(T item);

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_concierge_list, container, false);
		mEmptyLabel = view.findViewById(R.id.lbl_fragment_concierge_list_empty);
		mEmptyLabel.setText(getEmptyText());
		mRecyclerView = view.findViewById(R.id.recycler_fragment_concierge_list);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mRecyclerView.setAdapter(new ViewAdapter());
		return view;
	}

	/** Runs again when the item's screen is popped, so the list then reloads. */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Cancelling the old load first keeps two loads from both filling the list.
		if (mListTask != null) mListTask.cancel(true);
		mListTask = new ListGetTask();
		mListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Common.setCustomTitle(getActivity(), getString(getTitle()));
	}

	@Override
	public void onStop()
	{
		if (mListTask != null) mListTask.cancel(true);
		super.onStop();
	}

	void openDetail(Fragment fragment, String name)
	{
		// The opened screen can reach this list through getTargetFragment to report back.
		fragment.setTargetFragment(this, 0);
		// Because this is added to the back stack, back or popBackStack returns to this list.
		getParentFragmentManager().beginTransaction()
				.replace(R.id.container_activity_blank_content, fragment)
				.addToBackStack(name)
				.commit();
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
			// simple_list_item_2 supplies the text1 and text2 views passed to bindRow. The
			// anonymous subclass is needed because ViewHolder is abstract.
			return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false)) {};
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
		{
			T item = mItems.get(position);
			bindRow(item, holder.itemView.findViewById(android.R.id.text1), holder.itemView.findViewById(android.R.id.text2));
			// The listener is set on every bind, so a recycled row opens the item it now shows.
			holder.itemView.setOnClickListener(v -> open(item));
		}

		@Override
		public int getItemCount()
		{
			return mItems.size();
		}
	}

	private class ListGetTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * A new web service per task means each load starts with its own error state.
		 */
		private final W mWebService = newListWs();
		private List<T> mList;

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
				mList = loadList(mWebService);
			}
			catch (RentCafeResidentException e)
			{
				mWebService.setErrorMessage(e.getMessage());
				// After cancel, AsyncTask runs onCancelled instead of onPostExecute, so every
				// failure is reported there.
				cancel(true);
			}
			catch (RentCafeCertificateException e)
			{
				// This code lets onCancelled offer the certificate dialog with a retry.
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
			// If the view is gone, there is nothing to update.
			if (getView() == null) return;
			if (getActivity() instanceof BlankActivity) ((BlankActivity) getActivity()).hideProgressDialog();

			// This is reached only when loadList returned normally, so it sees only errors the web
			// service recorded itself.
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
				mItems.clear();
				// loadList must return a non-null list for this copy.
				mItems.addAll(mList);
				mRecyclerView.getAdapter().notifyDataSetChanged();
				mEmptyLabel.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}

		@Override
		protected void onCancelled()
		{
			if (!isAdded()) return;
			if (getActivity() instanceof BlankActivity) ((BlankActivity) getActivity()).hideProgressDialog();

			if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR)
			{
				// The retry builds a new task, because an AsyncTask runs only once.
				Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
					mListTask = new ListGetTask();
					mListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}).show();
			}
			else if (getView() != null)
			{
				Snackbar.make(getView(), getString(R.string.err_msg_general), Snackbar.LENGTH_LONG).show();
			}
		}
	}
}
