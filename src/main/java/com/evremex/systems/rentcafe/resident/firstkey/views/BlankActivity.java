package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

/**
 * Hosts the one fragment named by "bundle_key_start_with_fragment_name" (a canonical class name),
 * with the arguments "bundle_key_start_fragment_with_args" and the title "bundle_key_fragment_title".
 * The profile stays in the intent, where {@link Common#getResidentProfile} reads it; results that
 * the fragment sets on this activity go back to the caller.
 */
public class BlankActivity extends AppCompatActivity {

	private AlertDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			final String title = getIntent().getStringExtra("bundle_key_fragment_title");
			if (title != null) {
				actionBar.setTitle(title);
			}
		}

		final String fragmentName = getIntent().getStringExtra("bundle_key_start_with_fragment_name");
		if (savedInstanceState == null && fragmentName != null) {
			final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentName);
			fragment.setArguments(getIntent().getBundleExtra("bundle_key_start_fragment_with_args"));
			getSupportFragmentManager().beginTransaction().add(R.id.container_activity_blank_content, fragment).commit();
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
		final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_activity_blank_content);
		if (fragment instanceof Common.OnBackClickListener && ((Common.OnBackClickListener) fragment).onBackClicked()) {
			return;
		}
		super.onBackPressed();
	}

	// ---------------------------------------------------------------------------------------------
	// Progress and refresh
	// ---------------------------------------------------------------------------------------------

	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new AlertDialog.Builder(this).setView(new ProgressBar(this)).setCancelable(false).create();
		}
		if (!mProgressDialog.isShowing() && !isFinishing()) {
			mProgressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/** Asks the fragments that load web data to load it again (after one of them changed it). */
	public void refreshWebserviceListeners() {
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof CommonActivity.WebserviceActor) {
				((CommonActivity.WebserviceActor) fragment).refreshWebData();
			}
		}
	}
}
