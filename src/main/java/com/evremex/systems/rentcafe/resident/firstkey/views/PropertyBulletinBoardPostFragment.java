package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.BulletinBoardComment;
import com.evremex.systems.rentcafe.resident.firstkey.classes.BulletinBoardPost;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Photo;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.controls.ImageSwiperAdapter;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.BulletinBoardCommentSetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.BulletinBoardGetWs;
import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * One bulletin board post with its replies; an approved post can be replied to
 * ("bundle_key_bb_initiate_reply" opens the reply field at once).
 */
public class PropertyBulletinBoardPostFragment extends Fragment {
	private BulletinBoardPost mPost;
	private LinearLayout mComments;
	private EditText mReplyText;
	private CommentSetTask mCommentSetTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_property_bulletin_board_post, container, false);
		mPost = (BulletinBoardPost) getArguments().getSerializable("bundle_key_bulletin_board_post");

		((TextView) view.findViewById(R.id.lbl_fragment_bulletin_board_post_name)).setText(mPost.getPosterName());
		((TextView) view.findViewById(R.id.lbl_fragment_bulletin_board_post_date)).setText(formatDate(mPost.getCreatedDate()));
		((TextView) view.findViewById(R.id.lbl_fragment_bulletin_board_post_category)).setText(mPost.getCategoryName());
		((TextView) view.findViewById(R.id.lbl_fragment_bulletin_board_post_message)).setText(mPost.getMessage());

		if (mPost.getPhotos().size() > 0) {
			ArrayList<String> photos = new ArrayList<>();
			for (Photo photo : mPost.getPhotos()) {
				photos.add(photo.getPhotoUrl());
			}
			ViewPager photoPager = view.findViewById(R.id.pager_fragment_bulletin_board_post_images);
			photoPager.setAdapter(new ImageSwiperAdapter(photos, getString(R.string.property_bb_photo)));
			photoPager.setVisibility(View.VISIBLE);
		}

		mComments = view.findViewById(R.id.container_fragment_bulletin_board_post_comments);
		for (BulletinBoardComment comment : mPost.getComments()) {
			addComment(inflater, comment);
		}

		// only approved posts take replies
		view.findViewById(R.id.section_fragment_bulletin_board_post_reply).setVisibility(mPost.getStatus() == Common.BulletinBoardStatus.APPROVED ? View.VISIBLE : View.GONE);
		mReplyText = view.findViewById(R.id.txt_fragment_bulletin_board_post_reply);
		view.findViewById(R.id.btn_fragment_bulletin_board_post_send).setOnClickListener(v -> {
			mCommentSetTask = new CommentSetTask(mReplyText.getText().toString());
			mCommentSetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		});

		if (getArguments().getBoolean("bundle_key_bb_initiate_reply") && mPost.getStatus() == Common.BulletinBoardStatus.APPROVED) {
			mReplyText.requestFocus();
			((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mReplyText, InputMethodManager.SHOW_IMPLICIT);
		}
		return view;
	}

	@Override
	public void onStop() {
		if (mCommentSetTask != null) {
			mCommentSetTask.cancel(true);
		}
		super.onStop();
	}

	private String formatDate(Calendar date) {
		return date != null ? DateFormat.getDateInstance(DateFormat.FULL).format(date.getTime()) : "";
	}

	private void addComment(LayoutInflater inflater, BulletinBoardComment comment) {
		View commentView = inflater.inflate(R.layout.list_item_bulletin_board_comment, mComments, false);
		((TextView) commentView.findViewById(R.id.lbl_list_item_bulletin_board_comment_name)).setText(getString(R.string.property_bb_comment_title, comment.getCommenterName(), formatDate(comment.getCreatedDate())));
		((TextView) commentView.findViewById(R.id.lbl_list_item_bulletin_board_comment_message)).setText(comment.getMessage());
		mComments.addView(commentView);
	}

	private class CommentSetTask extends AsyncTask<Void, Void, Void> {
		private final BulletinBoardCommentSetWs mWebService = new BulletinBoardCommentSetWs();
		private final BulletinBoardGetWs mBoardWebService = new BulletinBoardGetWs();
		private final BulletinBoardComment mComment = new BulletinBoardComment();

		CommentSetTask(String message) {
			mComment.setPostId(mPost.getPostId());
			mComment.setMessage(message);
		}

		@Override
		protected void onPreExecute() {
			if (getActivity() instanceof CommonActivity) {
				((CommonActivity) getActivity()).showProgressDialog(false);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				mWebService.setBulletinBoardComment(getActivity(), mComment);
				// the board again, for the replies as the server lists them
				if (mWebService.getErrorMessage().length() == 0 && mWebService.getErrorCode() != Common.WebServiceErrorCode.TIMEOUT_ERROR) {
					mBoardWebService.getBulletinBoard(getActivity());
				}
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
			} else if (getView() != null) {
				for (BulletinBoardPost post : mBoardWebService.getPosts()) {
					if (post.getPostId() == mPost.getPostId()) {
						mPost = post;
					}
				}
				mComments.removeAllViews();
				for (BulletinBoardComment comment : mPost.getComments()) {
					addComment(getLayoutInflater(), comment);
				}
				mReplyText.setText("");
				Common.hideSoftKeyboard(getActivity());
			}
		}

		@Override
		protected void onCancelled() {
			if (getActivity() instanceof CommonActivity) {
				((CommonActivity) getActivity()).hideProgressDialog();
			}
			if (isAdded() && mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
				Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
					mCommentSetTask = new CommentSetTask(mComment.getMessage());
					mCommentSetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}).show();
			} else if (getView() != null) {
				Snackbar.make(getView(), R.string.err_msg_general, Snackbar.LENGTH_LONG).show();
			}
		}
	}
}
