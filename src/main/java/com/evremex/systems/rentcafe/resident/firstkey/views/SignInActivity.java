package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.views.redesign.HomeActivity;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SignInWs;

/**
 * The launcher: username and password. Signing in stores them for the web services, sends one
 * sign-in request and opens the home screen with the resident's profiles. When the home screen
 * ends (sign-out or time-out) the form comes back without the password.
 */
public class SignInActivity extends AppCompatActivity {

	private static final int INTENT_REQUEST_CODE_HOME = 1;

	private EditText mUsernameText;
	private EditText mPasswordText;
	private TextView mErrorText;
	private SignInTask mSignInTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);

		mUsernameText = findViewById(R.id.txt_activity_sign_in_username);
		mPasswordText = findViewById(R.id.txt_activity_sign_in_password);
		mErrorText = findViewById(R.id.lbl_activity_sign_in_error);
		mUsernameText.setText(getPrefs().getString(getString(R.string.pref_key_username), ""));

		findViewById(R.id.btn_activity_sign_in).setOnClickListener(view -> signIn());
		findViewById(R.id.btn_activity_sign_in_register).setOnClickListener(view ->
				startActivity(new Intent().setClassName(this, getPackageName() + ".views.RegistrationActivity")));
		showForm(getIntent().getBooleanExtra("flag_key_time_out", false));
	}

	/** Common.timeoutLogout brings this screen back to the top. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showForm(intent.getBooleanExtra("flag_key_time_out", false));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == INTENT_REQUEST_CODE_HOME) {
			showForm(data != null && data.getBooleanExtra("flag_key_time_out", false));
		}
	}

	@Override
	protected void onStop() {
		if (mSignInTask != null) {
			mSignInTask.cancel(true);
		}
		super.onStop();
	}

	/** The signed-out form: the password is forgotten; a time-out says so. */
	private void showForm(boolean hasTimedOut) {
		getPrefs().edit().remove(getString(R.string.pref_key_password)).apply();
		mPasswordText.setText("");
		mErrorText.setText(hasTimedOut ? getString(R.string.sign_in_err_timed_out) : "");
	}

	private void signIn() {
		Common.hideSoftKeyboard(this);
		final String username = mUsernameText.getText().toString().trim();
		final String password = mPasswordText.getText().toString();
		if (username.length() == 0 || password.length() == 0) {
			mErrorText.setText(R.string.sign_in_err_empty);
			return;
		}

		mErrorText.setText("");
		getPrefs().edit()
				.putString(getString(R.string.pref_key_username), username)
				.putString(getString(R.string.pref_key_password), password)
				.putLong(getString(R.string.pref_key_last_activity), System.currentTimeMillis())
				.commit();
		mSignInTask = new SignInTask();
		mSignInTask.execute();
	}

	private SharedPreferences getPrefs() {
		return getSharedPreferences(getString(R.string.pref_key), MODE_PRIVATE);
	}

	/** Signs in and opens the home screen with the profiles. */
	private class SignInTask extends AsyncTask<Void, Void, Void> {

		private final SignInWs mWebService = new SignInWs();
		private Dialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = Common.showLoadingDialog(SignInActivity.this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				mWebService.signIn(SignInActivity.this);
			} catch (RentCafeResidentException e) {
				mWebService.setErrorMessage(e.getMessage());
				cancel(true);
			} catch (RentCafeCertificateException e) {
				mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
				cancel(true);
			} catch (Exception e) {
				Common.logException(e);
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR || (mWebService.getErrorMessage().length() == 0 && mWebService.getProfiles().isEmpty())) {
				mErrorText.setText(R.string.sign_in_err_refused);
			} else if (mWebService.getErrorMessage().length() > 0) {
				mErrorText.setText(mWebService.getErrorMessage());
			} else {
				final Intent intent = new Intent(SignInActivity.this, HomeActivity.class);
				intent.putExtra("bundle_key_profiles", mWebService.getProfiles());
				startActivityForResult(intent, INTENT_REQUEST_CODE_HOME);
			}
		}

		@Override
		protected void onCancelled() {
			mProgressDialog.dismiss();
			if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
				Common.getInvalidCertificateAlertDialog(SignInActivity.this, () -> {
					mSignInTask = new SignInTask();
					mSignInTask.execute();
				}).show();
			} else {
				mErrorText.setText(mWebService.getErrorMessage().length() > 0 ? mWebService.getErrorMessage() : getString(R.string.err_msg_general));
			}
		}
	}
}
