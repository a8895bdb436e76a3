package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.BulletinBoardPost;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.BulletinBoardPostSetWs;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes a new bulletin board post, or edits one the moderator denied
 * ("bundle_key_edited_bulletin_board_post"); a sent post waits for approval.
 */
public class PropertyBulletinBoardPostNewFragment extends Fragment {
	private static final String BUNDLE_KEY_EDITED_POST = "bundle_key_edited_bulletin_board_post";
	private static final String BUNDLE_KEY_CATEGORIES = "bundle_key_bulletin_board_categories";

	private final ArrayList<String> mCategoryIds = new ArrayList<>();
	private final ArrayList<String> mCategoryNames = new ArrayList<>();
	private BulletinBoardPost mPost;
	private PostSetTask mPostSetTask;

	public static Fragment newInstance(BulletinBoardPost post, HashMap<String, String> categories) {
		Fragment fragment = new PropertyBulletinBoardPostNewFragment();
		Bundle args = new Bundle();
		args.putSerializable(BUNDLE_KEY_EDITED_POST, post);
		args.putSerializable(BUNDLE_KEY_CATEGORIES, categories);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_property_bulletin_board_post_new, container, false);
		mPost = (BulletinBoardPost) getArguments().getSerializable(BUNDLE_KEY_EDITED_POST);
		if (mPost == null) {
			mPost = new BulletinBoardPost();
		}

		HashMap<String, String> categories = (HashMap<String, String>) getArguments().getSerializable(BUNDLE_KEY_CATEGORIES);
		mCategoryIds.clear();
		mCategoryNames.clear();
		if (categories != null) {
			for (Map.Entry<String, String> category : categories.entrySet()) {
				mCategoryIds.add(category.getKey());
				mCategoryNames.add(category.getValue());
			}
		}

		final Spinner categorySpinner = view.findViewById(R.id.spinner_fragment_bulletin_board_post_new_category);
		categorySpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, mCategoryNames));
		if (mCategoryIds.contains(mPost.getCategoryId())) {
			categorySpinner.setSelection(mCategoryIds.indexOf(mPost.getCategoryId()));
		}

		final EditText messageText = view.findViewById(R.id.txt_fragment_bulletin_board_post_new_message);
		messageText.setText(mPost.getMessage());

		view.findViewById(R.id.btn_fragment_bulletin_board_post_new_send).setOnClickListener(v -> {
			int position = categorySpinner.getSelectedItemPosition();
			mPost.setCategoryId(position >= 0 ? mCategoryIds.get(position) : "");
			mPost.setMessage(messageText.getText().toString());
			Common.hideSoftKeyboard(getActivity());

			mPostSetTask = new PostSetTask();
			mPostSetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Common.setCustomTitle(getActivity(), getString(R.string.property_bb_new).toUpperCase());
	}

	@Override
	public void onStop() {
		if (mPostSetTask != null) {
			mPostSetTask.cancel(true);
		}
		super.onStop();
	}

	private class PostSetTask extends AsyncTask<Void, Void, Void> {
		private final BulletinBoardPostSetWs mWebService = new BulletinBoardPostSetWs();

		@Override
		protected void onPreExecute() {
			if (getActivity() instanceof CommonActivity) {
				((CommonActivity) getActivity()).showProgressDialog(false);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				mWebService.setBulletinBoardPost(getActivity(), mPost);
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
			if (getActivity() instanceof CommonActivity) {
				((CommonActivity) getActivity()).hideProgressDialog();
			}
			if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
				Common.timeoutLogout(getActivity());
			} else if (mWebService.getErrorMessage().length() != 0) {
				Common.createInformationDialog(getActivity(), "", mWebService.getErrorMessage());
			} else if (isAdded()) {
				// back to the board, which loads again; opened on its own, the screen closes
				if (getParentFragmentManager().getBackStackEntryCount() > 0) {
					getParentFragmentManager().popBackStack();
				} else {
					getActivity().finish();
				}
			}
		}

		@Override
		protected void onCancelled() {
			if (getActivity() instanceof CommonActivity) {
				((CommonActivity) getActivity()).hideProgressDialog();
			}
			if (isAdded() && mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
				Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
					mPostSetTask = new PostSetTask();
					mPostSetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}).show();
			} else if (getView() != null) {
				Snackbar.make(getView(), R.string.err_msg_general, Snackbar.LENGTH_LONG).show();
			}
		}
	}
}
