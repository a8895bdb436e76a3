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
import com.evremex.systems.rentcafe.resident.firstkey.classes.Package;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.ConciergePackageListGetWs;

import java.util.ArrayList;

/**
 * The resident's packages. A tap opens ConciergePackageFragment; after a contactless pickup is
 * authorized there, it closes and the list loads again.
 */
public class ConciergePackagesFragment extends Fragment
{
	private final ArrayList<Package> mPackages = new ArrayList<>();
	private RecyclerView mRecyclerView;
	private TextView mEmptyLabel;
	private PackageListGetTask mPackageListTask;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_concierge_list, container, false);
		mEmptyLabel = view.findViewById(R.id.lbl_fragment_concierge_list_empty);
		mEmptyLabel.setText(R.string.concierge_packages_empty);
		mRecyclerView = view.findViewById(R.id.recycler_fragment_concierge_list);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mRecyclerView.setAdapter(new ViewAdapter());
		return view;
	}

	/** Runs again when the package screen is popped, so the list then reloads. */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if (mPackageListTask != null) mPackageListTask.cancel(true);
		mPackageListTask = new PackageListGetTask();
		mPackageListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Common.setCustomTitle(getActivity(), getString(R.string.concierge_packages));
	}

	@Override
	public void onStop()
	{
		if (mPackageListTask != null) mPackageListTask.cancel(true);
		super.onStop();
	}

	/** Called by ConciergePackageFragment once the resident closes the confirmation. */
	public void onAuthorizePackageRelease()
	{
		getParentFragmentManager().popBackStack();
	}

	private void openPackage(Package item)
	{
		Fragment fragment = ConciergePackageFragment.newInstance(item);
		fragment.setTargetFragment(this, 0);
		getParentFragmentManager().beginTransaction()
				.replace(R.id.container_activity_blank_content, fragment)
				.addToBackStack(ConciergePackageFragment.FRAGMENT_NAME)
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
			return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false)) {};
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
		{
			Package item = mPackages.get(position);
			((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(getString(item.isInbound() ? R.string.concierge_package_delivery : R.string.concierge_package_drop_offs) + " " + item.getPackageId() + " · " + item.getSource());
			((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(item.getStatus());
			holder.itemView.setOnClickListener(v -> openPackage(item));
		}

		@Override
		public int getItemCount()
		{
			return mPackages.size();
		}
	}

	private class PackageListGetTask extends AsyncTask<Void, Void, Void>
	{
		private final ConciergePackageListGetWs mWebService = new ConciergePackageListGetWs();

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
				mWebService.getPackageList(getActivity());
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
				mPackages.clear();
				mPackages.addAll(mWebService.getPackages());
				mRecyclerView.getAdapter().notifyDataSetChanged();
				mEmptyLabel.setVisibility(mPackages.isEmpty() ? View.VISIBLE : View.GONE);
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
					mPackageListTask = new PackageListGetTask();
					mPackageListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}).show();
			}
			else if (getView() != null)
			{
				Snackbar.make(getView(), getString(R.string.err_msg_general), Snackbar.LENGTH_LONG).show();
			}
		}
	}
}
