/*
 * Walks a list of work orders one dialog at a time. Each dialog takes the head of the list and
 * carries a copy of the rest, and each path out of it (cancel, or a finished save) calls
 * showWORatingDialog again with that rest. For example, [A, B, C] shows A with remaining [B, C].
 * The chain ends when the list is empty or the activity is finishing. A timeout during a save also
 * ends it, by logging out. Saves run on the thread pool, and the chain resumes on the main thread
 * afterwards.
 */
package com.evremex.systems.rentcafe.resident.firstkey.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Request;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.RequestRatingSetWs;

import java.util.ArrayList;

/**
 * Asks the resident to rate completed work orders, one dialog per work order (1 to 5 stars and a
 * comment), and saves each rating.
 */
public class RequestRating {

	/**
	 * Rates the requests in turn; the callback (may be null) hears of each saved rating.
	 */
	public static void showWORatingDialog(final Activity activity, final ArrayList<Request> requests, final Common.WorkOrderRatingCallback callback) {
		// This is the end of the recursion. The finishing check also stops a dialog from being
		// shown on an activity that is going away.
		if (requests == null || requests.isEmpty() || activity.isFinishing()) {
			return;
		}

		final Request request = requests.get(0);
		// This is a copy of the tail, so the caller's list is never changed by the chain.
		final ArrayList<Request> remaining = new ArrayList<>(requests.subList(1, requests.size()));
		final int margin = activity.getResources().getDimensionPixelSize(R.dimen.margin_extra);

		final LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(margin, margin, margin, margin);
		final RatingBar ratingBar = new RatingBar(activity);
		ratingBar.setNumStars(5);
		// With whole steps, the cast below gives 0 to 5, where 0 means no star was picked.
		ratingBar.setStepSize(1);
		layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		final EditText comments = new EditText(activity);
		comments.setHint(activity.getString(R.string.wo_rating_comments));
		layout.addView(comments);

		final AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.wo_rating_title))
				.setMessage(request.getCode() + " " + request.getProblemDescription())
				.setView(layout)
				.setPositiveButton(activity.getString(R.string.submit), null)
				.setNegativeButton(activity.getString(android.R.string.cancel), (d, which) -> showWORatingDialog(activity, remaining, callback))
				.create();
		// The click listener is replaced after show, so the button no longer dismisses the dialog
		// by itself. A submit with no stars leaves the dialog open until a star is chosen or the
		// user cancels.
		dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
			final int rating = (int) ratingBar.getRating();
			if (rating > 0) {
				dialog.dismiss();
				// Dismissing before the save starts keeps a second tap from sending the same
				// rating twice.
				new RatingSetTask(activity, request, rating, comments.getText().toString().trim(), remaining, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}));
		dialog.show();
	}

	/** Saves one rating, then asks for the next. */
	private static class RatingSetTask extends AsyncTask<Void, Void, Void> {

		/**
		 * The service object also carries the outcome, an error code and message, from the
		 * background step to onPostExecute.
		 */
		private final RequestRatingSetWs mWebService = new RequestRatingSetWs();
		private final Activity mActivity;
		private final Request mRequest;
		private final int mRating;
		private final String mComments;
		private final ArrayList<Request> mRemaining;
		private final Common.WorkOrderRatingCallback mCallback;

		RatingSetTask(Activity activity, Request request, int rating, String comments, ArrayList<Request> remaining, Common.WorkOrderRatingCallback callback) {
			mActivity = activity;
			mRequest = request;
			mRating = rating;
			mComments = comments;
			mRemaining = remaining;
			mCallback = callback;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				mWebService.setRating(mActivity, mRequest, mRating, mComments);
			} catch (RentCafeResidentException e) {
				// The server's own message is kept for the toast. Other failures are logged and
				// replaced by the general message.
				mWebService.setErrorMessage(e.getMessage());
			} catch (Exception e) {
				Common.logException(e);
				mWebService.setErrorMessage(mActivity.getString(R.string.err_msg_general));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A timeout logs the resident out and leaves the remaining requests unasked.
			if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
				Common.timeoutLogout(mActivity);
				return;
			}
			if (mWebService.getErrorMessage().length() > 0) {
				Toast.makeText(mActivity, mWebService.getErrorMessage(), Toast.LENGTH_LONG).show();
			} else {
				// The rating is copied onto the local request only after a save with no error
				// message.
				mRequest.setTenantRating(mRating);
				if (mCallback != null) {
					mCallback.onRatingSubmitted();
				}
			}
			// The next dialog follows whether or not this save failed.
			showWORatingDialog(mActivity, mRemaining, mCallback);
		}
	}
}
