package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Request;
import com.evremex.systems.rentcafe.resident.firstkey.controls.BottomMenuBar;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.RequestHistoryWs;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * Hosts the lists of type "bundle_key_common_activity_type": 0 work orders (open and all, a tap
 * opens the request), 2 bulletin board, or the fragment "bundle_straight_to_fragment" with the
 * arguments "bundle_straight_to_fragment_args". Fragments go in container_activity_common_content;
 * the bottom bar's action button goes to the shown fragment.
 */
public class CommonActivity extends AppCompatActivity {

	/** A fragment that loads web data, reloaded when the data changes. */
	public interface WebserviceActor {
		void refreshWebData();

		void onCancelWebData();
	}

	public interface ActionButtonListener {
		void onActionButtonPressed();
	}

	/** Runs on back before the shown fragment is left; false keeps it. */
	public interface OnBackPressedListener {
		boolean onBackPressed();
	}

	private final ArrayList<WebserviceActor> mWebserviceActors = new ArrayList<>();
	private final ArrayList<OnBackPressedListener> mOnBackPressedListeners = new ArrayList<>();
	private final ArrayList<ArrayList<Request>> mRequestPages = new ArrayList<>();
	private AlertDialog mProgressDialog;
	private BottomMenuBar mBottomMenuBar;
	private ViewPager mViewPager;
	private boolean mNeedsBackConfirm = false;
	private RequestsGetTask mRequestsGetTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mViewPager = findViewById(R.id.pager_activity_common_content);
		mBottomMenuBar = findViewById(R.id.bmb_activity_common);
		mBottomMenuBar.getActionButton().setVisibility(View.GONE);
		mBottomMenuBar.getActionButton().setOnClickListener(v -> {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_activity_common_content);
			if (fragment instanceof ActionButtonListener) {
				((ActionButtonListener) fragment).onActionButtonPressed();
			}
		});

		// leaving a screen hides the action button until the shown list has loaded again
		getSupportFragmentManager().addOnBackStackChangedListener(() -> {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_activity_common_content);
			if (!(fragment instanceof ActionButtonListener)) {
				mBottomMenuBar.getActionButton().setVisibility(View.GONE);
			}
			if (fragment == null) {
				loadRequests();
			}
		});

		if (getIntent().getIntExtra("bundle_key_common_activity_type", 0) == 2) {
			if (savedInstanceState == null) {
				String fragmentName = getIntent().getStringExtra("bundle_straight_to_fragment");
				Fragment fragment = fragmentName == null ? new PropertyBulletinBoardFragment()
						: getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentName);
				fragment.setArguments(getIntent().getBundleExtra("bundle_straight_to_fragment_args"));
				getSupportFragmentManager().beginTransaction().add(R.id.container_activity_common_content, fragment).commit();
			}
		} else {
			Common.setCustomTitle(this, getString(R.string.wo).toUpperCase());
			mRequestPages.add(new ArrayList<>());
			mRequestPages.add(new ArrayList<>());
			mViewPager.setVisibility(View.VISIBLE);
			mViewPager.setAdapter(new RequestPagerAdapter());
			TabLayout tabs = findViewById(R.id.tabs_activity_common_header);
			tabs.setVisibility(View.VISIBLE);
			tabs.setupWithViewPager(mViewPager);
			loadRequests();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (mNeedsBackConfirm) {
			new AlertDialog.Builder(this).setMessage(R.string.discard_your_changes)
					.setPositiveButton(android.R.string.ok, (dialog, which) -> {
						mNeedsBackConfirm = false;
						onBackPressed();
					})
					.setNegativeButton(android.R.string.cancel, null).show();
			return;
		}
		if (!mOnBackPressedListeners.isEmpty() && !mOnBackPressedListeners.remove(mOnBackPressedListeners.size() - 1).onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	// ---------------------------------------------------------------------------------------------
	// Host services for the fragments
	// ---------------------------------------------------------------------------------------------

	public void addWebserviceActor(WebserviceActor actor) {
		if (!mWebserviceActors.contains(actor)) {
			mWebserviceActors.add(actor);
		}
	}

	public void addOnBackPressedListener(OnBackPressedListener listener) {
		mOnBackPressedListeners.add(listener);
	}

	public void setNeedsBackConfirm(boolean needsBackConfirm) {
		mNeedsBackConfirm = needsBackConfirm;
	}

	public BottomMenuBar getBottomMenuBar() {
		return mBottomMenuBar;
	}

	public void setViewPagerVisibility(int visibility) {
		mViewPager.setVisibility(visibility);
	}

	/** A list has loaded: its action (a new post) can be taken. */
	public void WebDataChanged(Bundle data) {
		mBottomMenuBar.getActionButton().setVisibility(View.VISIBLE);
	}

	/** Cancelling the progress cancels the web data loads of the fragments. */
	public void showProgressDialog(boolean cancelable) {
		if (mProgressDialog == null) {
			mProgressDialog = new AlertDialog.Builder(this).setView(new ProgressBar(this)).create();
			mProgressDialog.setOnCancelListener(dialog -> {
				for (WebserviceActor actor : new ArrayList<>(mWebserviceActors)) {
					actor.onCancelWebData();
				}
			});
		}
		mProgressDialog.setCancelable(cancelable);
		if (!mProgressDialog.isShowing() && !isFinishing()) {
			mProgressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Work orders
	// ---------------------------------------------------------------------------------------------

	private void loadRequests() {
		if (mRequestPages.isEmpty()) {
			return;
		}
		if (mRequestsGetTask != null) {
			mRequestsGetTask.cancel(true);
		}
		mRequestsGetTask = new RequestsGetTask();
		mRequestsGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void openRequest(Request request) {
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.frag_slide_in_right, R.anim.frag_slide_out_left, R.anim.frag_slide_in_left, R.anim.frag_slide_out_right)
				.replace(R.id.container_activity_common_content, RequestViewFragment.newInstance(request, Common.RequestType.Maintenance))
				.addToBackStack(null).commit();
	}

	/** Tabs: the open requests, then all of them. */
	private class RequestPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mRequestPages.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(position == 0 ? R.string.wo_open : R.string.wo_all);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ArrayList<Request> requests = mRequestPages.get(position);
			RecyclerView list = new RecyclerView(CommonActivity.this);
			list.setLayoutManager(new LinearLayoutManager(CommonActivity.this));
			list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
				@Override
				public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
					return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_request, parent, false)) { };
				}

				@Override
				public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
					final Request request = requests.get(index);
					((TextView) holder.itemView.findViewById(R.id.lbl_list_item_request_title)).setText(getString(R.string.wo_title) + request.getCode());
					((TextView) holder.itemView.findViewById(R.id.lbl_list_item_request_detail)).setText(request.getStatus()
							+ (request.getCallDate() != null ? ", " + DateFormat.getDateInstance().format(request.getCallDate().getTime()) : "")
							+ "\n" + request.getProblemDescription());
					holder.itemView.setOnClickListener(v -> openRequest(request));
				}

				@Override
				public int getItemCount() {
					return requests.size();
				}
			});
			container.addView(list);
			return list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	private class RequestsGetTask extends AsyncTask<Void, Void, Void> {
		private final RequestHistoryWs mOpenWebService = new RequestHistoryWs();
		private final RequestHistoryWs mAllWebService = new RequestHistoryWs();

		@Override
		protected void onPreExecute() {
			showProgressDialog(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				mOpenWebService.getMaintenanceRequests(CommonActivity.this, false);
				mAllWebService.getMaintenanceRequests(CommonActivity.this, true);
			} catch (RentCafeResidentException e) {
				mAllWebService.setErrorMessage(e.getMessage());
				cancel(true);
			} catch (RentCafeCertificateException e) {
				mAllWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
				cancel(true);
			} catch (Exception e) {
				Common.logException(e);
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgressDialog();
			if (mOpenWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR || mAllWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
				Common.timeoutLogout(CommonActivity.this);
			} else if (mOpenWebService.getErrorMessage().length() + mAllWebService.getErrorMessage().length() != 0) {
				onAsyncTaskFailed(mOpenWebService.getErrorMessage().length() != 0 ? mOpenWebService.getErrorMessage() : mAllWebService.getErrorMessage());
			} else {
				mRequestPages.get(0).clear();
				mRequestPages.get(0).addAll(mOpenWebService.getRequests());
				mRequestPages.get(1).clear();
				mRequestPages.get(1).addAll(mAllWebService.getRequests());
				mViewPager.getAdapter().notifyDataSetChanged();
			}
		}

		@Override
		protected void onCancelled() {
			hideProgressDialog();
			if (mAllWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
				Common.getInvalidCertificateAlertDialog(CommonActivity.this, CommonActivity.this::loadRequests).show();
			} else {
				onAsyncTaskFailed(getString(R.string.err_msg_general));
			}
		}

		private void onAsyncTaskFailed(String message) {
			Snackbar.make(findViewById(R.id.container_activity_common_content), message, Snackbar.LENGTH_LONG).show();
		}
	}
}
