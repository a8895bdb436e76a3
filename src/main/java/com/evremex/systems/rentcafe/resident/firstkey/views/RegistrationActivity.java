package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Property;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.controls.PaymentStepView;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PropertySearchWs;

import java.util.ArrayList;

/**
 * Registration of a new resident, opened from the sign-in screen: the property search and list,
 * then the e-mail step, under a step bar. The search field in the action bar asks the server for
 * the properties of that name.
 */
public class RegistrationActivity extends AppCompatActivity {

	private PaymentStepView mStepView;
	private MenuItem mSearchMenuItem;
	private SearchView mSearchView;
	private boolean mSearchEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);

		mStepView = new PaymentStepView(this);
		((ViewGroup) findViewById(R.id.step_activity_registration)).addView(mStepView);
		mStepView.setLabels(new String[]{getString(R.string.registration_step_property), getString(R.string.registration_step_email)});

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container_activity_registration, RegistrationPropertyListFragment.newInstance(), RegistrationPropertyListFragment.FRAGMENT_NAME)
					.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.registration, menu);
		mSearchMenuItem = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) mSearchMenuItem.getActionView();
		mSearchView.setQueryHint(getString(R.string.registration_search_hint));
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				Common.hideSoftKeyboard(RegistrationActivity.this);
				new PropertySearchTask(query, 0).execute();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		mSearchMenuItem.setVisible(mSearchEnabled);
		if (mSearchEnabled) {
			mSearchMenuItem.expandActionView();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public PaymentStepView getStepView() {
		return mStepView;
	}

	public SearchView getSearchView() {
		return mSearchView;
	}

	public MenuItem getSearchMenuItem() {
		return mSearchMenuItem;
	}

	/** Shows the search field (the property list's step). */
	public void enableSearch() {
		setSearchEnabled(true);
	}

	/** Hides the search field (the steps after the property). */
	public void disableSearch() {
		setSearchEnabled(false);
	}

	private void setSearchEnabled(boolean enabled) {
		mSearchEnabled = enabled;
		if (mSearchMenuItem != null) {
			if (!enabled) {
				mSearchMenuItem.collapseActionView();
			}
			mSearchMenuItem.setVisible(enabled);
		}
	}

	/** Loads the property of a build made for one property and goes straight to its e-mail step. */
	public void startWebserviceForSingleProperty() {
		new PropertySearchTask("", Common.getWhiteLabelProperty()).execute();
	}

	private RegistrationPropertyListFragment getPropertyListFragment() {
		final Fragment fragment = getSupportFragmentManager().findFragmentByTag(RegistrationPropertyListFragment.FRAGMENT_NAME);
		return fragment instanceof RegistrationPropertyListFragment && fragment.getView() != null ? (RegistrationPropertyListFragment) fragment : null;
	}

	// ---------------------------------------------------------------------------------------------
	// Property search
	// ---------------------------------------------------------------------------------------------

	private class PropertySearchTask extends AsyncTask<Void, Void, Void> {

		private final PropertySearchWs mWebService = new PropertySearchWs();
		private final String mName;
		private final int mPropertyId;

		PropertySearchTask(String name, int propertyId) {
			mName = name;
			mPropertyId = propertyId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				mWebService.searchProperties(RegistrationActivity.this, mName, mPropertyId);
			} catch (RentCafeResidentException ex) {
				mWebService.setErrorMessage(ex.getMessage());
				cancel(true);
			} catch (RentCafeCertificateException ex) {
				mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
				cancel(true);
			} catch (Exception ex) {
				Common.logException(ex);
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			final RegistrationPropertyListFragment fragment = getPropertyListFragment();
			if (isFinishing() || fragment == null) {
				return;
			}
			if (mWebService.getErrorMessage().length() > 0) {
				Common.createInformationDialog(RegistrationActivity.this, "", mWebService.getErrorMessage());
			} else if (mPropertyId > 0) {
				if (mWebService.getProperties().size() > 0) {
					fragment.straightToProperty(mWebService.getProperties().get(0));
				}
			} else {
				fragment.setPropertyList(new ArrayList<Property>(mWebService.getProperties()));
			}
		}

		@Override
		protected void onCancelled() {
			if (isFinishing()) {
				return;
			}
			if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
				Common.getInvalidCertificateAlertDialog(RegistrationActivity.this,
						() -> new PropertySearchTask(mName, mPropertyId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)).show();
			} else {
				Common.createInformationDialog(RegistrationActivity.this, "", getString(R.string.err_msg_general));
			}
		}
	}
}
