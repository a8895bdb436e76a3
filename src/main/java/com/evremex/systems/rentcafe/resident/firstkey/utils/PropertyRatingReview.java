/*
 * Drives two feedback flows built entirely from AlertDialogs made in code: an app-rating prompt
 * and a per-category property review. showRateUsDialog reads a rated flag and a next-show time
 * from the package-named SharedPreferences. When a prompt is due, it asks whether the user likes
 * the app, then opens the store-rating dialog on yes or a free-text feedback dialog on no.
 * showPropertyReviewCategoryDialog collects 1 to 5 star ratings into a map and hands that same map
 * to showPropertyReviewDialog, which gathers a title, name, email and message before saving.
 * Feedback and reviews are sent off the UI thread by AsyncTasks on the thread-pool executor, each
 * ending in a toast, and when Common.IS_QA is true every dialog's buttons and title get content
 * descriptions after show().
 */
package com.evremex.systems.rentcafe.resident.firstkey.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.Task;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.controls.FormEditText;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.FeedbackSendWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PropertyReviewSaveWs;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Holds only static methods and one constant and keeps no fields of its own, so state between
 * calls lives in SharedPreferences and in the ratings map passed from the category dialog to the
 * review dialog.
 */
public class PropertyRatingReview
{
	/**
	 * Number of days added to the current date to get the earliest next time the rate-us prompt
	 * may appear; both showRateUsDialog and showRatingDialog write the resulting timestamp.
	 */
	private static final int RATE_US_WAIT_DAYS = 60;


	/**
	 * With forceShow true the prompt appears regardless of the rated flag and the schedule; with
	 * false it appears only when the user has not rated and the stored next-show time is absent or
	 * not after now.
	 */
	@SuppressWarnings("deprecation")
	public static void showRateUsDialog(final Activity context, boolean forceShow)
	{
		// This package-named preferences file is the one showRatingDialog also writes the rated
		// flag and schedule to; showPropertyReviewDialog reads a different file.
		final SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		final boolean hasRated = settings.getBoolean(context.getString(R.string.pref_key_has_rated), false);
		Calendar today = Calendar.getInstance();
		// Only the instant from getTime() is compared below, so the time zone set here does not
		// change the outcome.
		today.setTimeZone(TimeZone.getDefault());
		boolean shouldShow = true;
		try
		{
			// A stored 0, or no entry at all, means no prompt has been scheduled yet; showNext
			// then stays null and the prompt is allowed.
			long nextTime = settings.getLong(context.getString(R.string.pref_key_show_next), 0);
			Date showNext = null;
			if (nextTime != 0)
			{
				showNext = new Date(nextTime);
			}

			// Example: a prompt shown on day 0 stores day 60; a call on day 30 finds showNext
			// after today and suppresses it, while a call on day 61 lets it through.
			if (showNext != null && showNext.after(today.getTime()))
			{
				shouldShow = false;
			}
		}
		catch (Exception e)
		{
			// A failure while reading the schedule, such as a value of another type under the key,
			// is logged and leaves shouldShow true, so the prompt can still appear.
			Common.logException(e);
		}

		if (forceShow || (!hasRated && shouldShow))
		{
			// The next window is moved RATE_US_WAIT_DAYS ahead before the dialog is shown, so
			// closing it without choosing a button still postpones the next prompt.
			Calendar nextShow = Calendar.getInstance();
			nextShow.setTimeZone(TimeZone.getDefault());
			nextShow.add(Calendar.DATE, RATE_US_WAIT_DAYS);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(context.getString(R.string.pref_key_show_next), nextShow.getTimeInMillis());
			// The rated flag is cleared each time the prompt is shown; only the OK button in
			// showRatingDialog sets it to true.
			editor.putBoolean(context.getString(R.string.pref_key_has_rated), false);
			editor.apply();

			AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.RateUsDialogTheme);
			builder.setTitle(context.getString(R.string.feedback_title));

			// Yes leads to the store-rating dialog and No to the free-text feedback dialog; both
			// buttons also close this prompt through AlertDialog's default dismiss-on-click.
			builder.setPositiveButton(context.getString(R.string.feedback_yes), (dialog, which) -> showRatingDialog(context));

			builder.setNegativeButton(context.getString(R.string.feedback_no), (dialog, which) -> showFeedbackDialog(context));

			AlertDialog alert = builder.create();
			alert.show();

			// getButton returns the buttons only after show(), which is why the tagging follows
			// it; any error here is printed and the visible dialog is left unchanged.
			try
			{
				if (Common.IS_QA)
				{
					alert.getButton(AlertDialog.BUTTON_POSITIVE).setContentDescription(context.getString(R.string.acc_id_completion_positive_button));
					alert.getButton(AlertDialog.BUTTON_NEGATIVE).setContentDescription(context.getString(R.string.acc_id_completion_negative_button));

					// getIdentifier returns 0 when the platform has no view id with this name, so
					// the title is tagged only when the id resolves.
					int identifier = context.getResources().getIdentifier("alertTitle", "id", "android");
					if (identifier > 0)
					{
						alert.findViewById(identifier).setContentDescription(context.getString(R.string.acc_id_dialog_title));
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}


	/**
	 * Builds a dialog with a prompt text and one input field stacked in a vertical LinearLayout;
	 * Submit sends the typed text in the background and Cancel closes. The whole build sits in one
	 * try, so a failure anywhere is logged and the method returns without rethrowing.
	 */
	private static void showFeedbackDialog(final Context context)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.RateUsDialogTheme);
			builder.setTitle(context.getString(R.string.feedback_message_title));

			final EditText input = new EditText(context);
			TextView txtMessage = new TextView(context);
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			inputLayoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.margin);
			inputLayoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.margin);
			inputLayoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.margin);
			inputLayoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.margin);

			// lp1 for the message text sets no bottom margin, so the gap between the text and the
			// input comes from the input's own top margin.
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp1.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.margin);
			lp1.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.margin);
			lp1.topMargin = context.getResources().getDimensionPixelSize(R.dimen.margin);

			txtMessage.setLayoutParams(lp1);
			txtMessage.setText(context.getString(R.string.feedback_message_message));
			// getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size as defined;
			// passing a scaled unit here would scale it a second time.
			txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.txt_size_small));
			txtMessage.setTextColor(ColorManager.getInstance().getColor(context, R.color.c_light_x2));

			ll.addView(txtMessage);

			input.setLayoutParams(inputLayoutParams);
			input.setHint(context.getString(R.string.feedback_message_hint));
			input.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.txt_size_default));
			input.setTextColor(ColorManager.getInstance().getColor(context, R.color.c_light_x1));
			input.setHintTextColor(ColorManager.getInstance().getColor(context, R.color.c_light));
			input.setBackgroundColor(ColorManager.getInstance().getColor(context, R.color.background_dark_clickable));
			ll.addView(input);

			builder.setView(ll);

			// The text is read when Submit is tapped, not when the dialog is built, and an empty
			// input is sent unchanged.
			builder.setPositiveButton(context.getString(R.string.feedback_submit), (dialog, which) -> {
				try
				{
					// THREAD_POOL_EXECUTOR lets the send run alongside other AsyncTasks instead of
					// queueing behind them on the default serial executor.
					new SendFeedbackTask(context, input.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				catch (Exception exp)
				{
					Common.logException(exp);
				}
			});

			// cancel() closes the dialog and would fire a cancel listener; none is set on this
			// builder.
			builder.setNegativeButton(context.getString(android.R.string.cancel), (dialog, which) -> dialog.cancel());

			AlertDialog alert = builder.create();
			alert.show();

			if (Common.IS_QA)
			{
				alert.getButton(AlertDialog.BUTTON_POSITIVE).setContentDescription(context.getString(R.string.acc_id_completion_positive_button));
				alert.getButton(AlertDialog.BUTTON_NEGATIVE).setContentDescription(context.getString(R.string.acc_id_completion_negative_button));

				int identifier = context.getResources().getIdentifier("alertTitle", "id", "android");
				if (identifier > 0)
				{
					alert.findViewById(identifier).setContentDescription(context.getString(R.string.acc_id_dialog_title));
				}
			}
		}
		catch (Exception e)
		{
			Common.logException(e);
		}
	}


	/**
	 * Sends one feedback message through FeedbackSendWs on a background thread, then shows a
	 * thank-you toast on the UI thread; the stored Context serves both steps.
	 */
	private static class SendFeedbackTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * A new web-service object is created with each task, one per feedback send.
		 */
		private final FeedbackSendWs mWebService = new FeedbackSendWs();
		private final Context mContext;
		private final String mFeedbackMessage;


		SendFeedbackTask(Context context, String feedbackMessage)
		{
			mContext = context;
			mFeedbackMessage = feedbackMessage;
		}


		@Override
		protected Void doInBackground(Void... params)
		{
			// Both catch branches only print or log, so after any exception doInBackground still
			// returns null and onPostExecute runs.
			try
			{
				mWebService.sendFeedback(mContext, mFeedbackMessage);
			}
			catch (RentCafeResidentException rcre)
			{
				rcre.printStackTrace();
			}
			catch (Exception e)
			{
				Common.logException(e);
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void result)
		{
			try
			{
				// No result is passed from doInBackground, so this toast appears whether or not
				// the send succeeded.
				Toast.makeText(mContext, mContext.getString(R.string.feedback_thank_you), Toast.LENGTH_SHORT).show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}


	/**
	 * Asks the user to rate the app in the store; OK opens the store listing and marks the user as
	 * rated, and Not now only closes. The schedule is refreshed as soon as the dialog opens.
	 */
	private static void showRatingDialog(final Activity context)
	{
		final SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// One editor serves both the schedule write made when the dialog opens and the later
		// rated-flag write from the OK lambda.
		final SharedPreferences.Editor editor = settings.edit();
		final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.RateUsDialogTheme);
		builder.setTitle(context.getString(R.string.feedback_rate_us_title));
		builder.setMessage(context.getString(R.string.feedback_rate_us_message));

		builder.setPositiveButton(context.getString(android.R.string.ok), (dialog, which) -> {
			try
			{
				// The market: scheme opens the store app; if no activity handles it, startActivity
				// throws and the catch opens the web listing instead.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
			}
			catch (Exception e)
			{
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
			}

			// Once this is true, showRateUsDialog shows its prompt only when called with
			// forceShow.
			editor.putBoolean(context.getString(R.string.pref_key_has_rated), true);
			editor.apply();
		});

		// Not now only closes; the schedule written below stays, so the prompt can return after
		// RATE_US_WAIT_DAYS.
		builder.setNegativeButton(context.getString(R.string.feedback_rate_us_not_now), (dialog, which) -> {

			dialog.cancel();
		});

		// These writes happen when the dialog opens, before any button is pressed: the next show
		// moves RATE_US_WAIT_DAYS ahead and the rated flag is cleared again.
		Calendar nextShow = Calendar.getInstance();
		nextShow.setTimeZone(TimeZone.getDefault());
		nextShow.add(Calendar.DATE, RATE_US_WAIT_DAYS);
		editor.putLong(context.getString(R.string.pref_key_show_next), nextShow.getTimeInMillis());
		editor.putBoolean(context.getString(R.string.pref_key_has_rated), false);
		editor.apply();

		AlertDialog alert = builder.create();
		alert.show();

		try
		{
			if (Common.IS_QA)
			{
				alert.getButton(AlertDialog.BUTTON_POSITIVE).setContentDescription(context.getString(R.string.acc_id_completion_positive_button));
				alert.getButton(AlertDialog.BUTTON_NEGATIVE).setContentDescription(context.getString(R.string.acc_id_completion_negative_button));

				int identifier = context.getResources().getIdentifier("alertTitle", "id", "android");
				if (identifier > 0)
				{
					alert.findViewById(identifier).setContentDescription(context.getString(R.string.acc_id_dialog_title));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	// Launches the in-app review flow once the review info is available, otherwise opens the store listing
	private static void onReviewFlowRequested(ReviewManager manager, Activity context, Task<ReviewInfo> task)
	{
		// getResult is only valid on a successful request, so it is read inside this branch; the
		// completion listener does not inspect flowTask, so the Snackbar thanks the user for any
		// outcome of the flow.
		if (task.isSuccessful())
		{
			manager.launchReviewFlow(context, task.getResult())
					.addOnCompleteListener(flowTask -> Snackbar.make(context.getWindow().getDecorView().findViewById(android.R.id.content),
					                                                 context.getString(R.string.thank_you), Snackbar.LENGTH_LONG).show());
		}
		else
		{
			// This uses the same market-scheme-then-web fallback as showRatingDialog.
			try
			{
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
			}
			catch (Exception e)
			{
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
			}
		}
	}


	/**
	 * Shows one labelled row of five stars for each category in the resident profile; Next
	 * proceeds only once at least one category has a rating. Nothing is shown when there is no
	 * profile, the profile has reviews turned off, or its category list is null or empty.
	 */
	public static void showPropertyReviewCategoryDialog(final Activity context)
	{
		ResidentProfile rp = Common.getResidentProfile(context);
		if (rp != null && rp.showPropertyReview() && rp.getPropertyReviewCategories() != null && rp.getPropertyReviewCategories().size() != 0)
		{
			// margin spaces the individual rows, while paddingMargin pads the whole column inside
			// the scroll view.
			final int margin = context.getResources().getDimensionPixelSize(R.dimen.margin);
			final int paddingMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_extra);

			AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.RateUsDialogTheme);
			builder.setTitle(context.getString(R.string.property_review_category_title));

			// Every row goes into a vertical LinearLayout inside a ScrollView, so a long category
			// list scrolls within the dialog instead of overflowing it.
			final ScrollView scrollView = new ScrollView(context);
			final LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			                                                        ViewGroup.LayoutParams.WRAP_CONTENT));
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(paddingMargin, paddingMargin, paddingMargin, paddingMargin);
			scrollView.addView(linearLayout);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			                                                             LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, margin, margin, margin);

			TextView txtView = new TextView(context);
			txtView.setLayoutParams(lp);
			txtView.setText(context.getString(R.string.property_review_category_message));
			txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.txt_size_small));
			txtView.setTextColor(ColorManager.getInstance().getColor(context, R.color.c_light_x2));
			linearLayout.addView(txtView);

			LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			                                                             LinearLayout.LayoutParams.WRAP_CONTENT);
			errorParams.setMargins(margin, margin, margin, margin);

			// txtError is created here so the star listeners can clear it, but it is added to the
			// layout only after the loop, which makes it the last row.
			TextView txtError = new TextView(context);
			txtError.setLayoutParams(errorParams);
			txtError.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.txt_size_small));
			txtError.setTextColor(Color.RED);

			// Maps each category's text to its rating. An entry exists only after one of that
			// category's stars is tapped, a later tap replaces the value, and duplicate category
			// names share one entry.
			final HashMap<String, Integer> ratings = new HashMap<>();
			for (final String category : rp.getPropertyReviewCategories())
			{
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				                                                             LinearLayout.LayoutParams.WRAP_CONTENT);
				// Category labels and star rows have no top margin; the bottom margin of the row
				// above provides the spacing.
				lp.setMargins(margin, 0, margin, margin);

				TextView catTxtView = new TextView(context);
				catTxtView.setLayoutParams(lp);
				catTxtView.setText(category);
				catTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.txt_size_small));
				catTxtView.setTextColor(ColorManager.getInstance().getColor(context, R.color.c_light_x2));
				catTxtView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				linearLayout.addView(catTxtView);

				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				                                                             LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(margin, 0, margin, margin);

				LinearLayout starLayout = new LinearLayout(context);
				starLayout.setOrientation(LinearLayout.HORIZONTAL);
				starLayout.setLayoutParams(lp);
				linearLayout.addView(starLayout);

				// A width of 0 with weight 1 on all five stars splits the row into equal fifths;
				// all five share this one params object, and rightMargin adds the gap between
				// them.
				LinearLayout.LayoutParams starLP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				starLP.weight = 1.0f;
				starLP.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.elevation);

				final ImageView star1 = new ImageView(context);
				star1.setLayoutParams(starLP);
				star1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				star1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star));
				// Each star starts as the outline drawable tinted c_light_x3; SRC_IN replaces the
				// drawable's colour with the tint while keeping its shape.
				star1.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
				// Each star has its own content description, so screen readers can announce its
				// value.
				star1.setContentDescription(context.getString(R.string.property_review_one_star));
				starLayout.addView(star1);

				final ImageView star2 = new ImageView(context);
				star2.setLayoutParams(starLP);
				star2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				star2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star));
				star2.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
				star2.setContentDescription(context.getString(R.string.property_review_two_star));
				starLayout.addView(star2);

				final ImageView star3 = new ImageView(context);
				star3.setLayoutParams(starLP);
				star3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				star3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star));
				star3.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
				star3.setContentDescription(context.getString(R.string.property_review_three_star));
				starLayout.addView(star3);

				final ImageView star4 = new ImageView(context);
				star4.setLayoutParams(starLP);
				star4.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				star4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star));
				star4.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
				star4.setContentDescription(context.getString(R.string.property_review_four_star));
				starLayout.addView(star4);

				final ImageView star5 = new ImageView(context);
				star5.setLayoutParams(starLP);
				star5.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				star5.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star));
				star5.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
				star5.setContentDescription(context.getString(R.string.property_review_five_star));
				starLayout.addView(star5);

				// Any star tap clears the error shown by a failed Next.
				// Tapping star n fills stars 1 to n, empties the rest, marks 1 to n as selected,
				// and stores n for this category. The four listeners below follow the same pattern
				// with n from 2 to 5. The tint is reapplied with the same color in every case.
				star1.setOnClickListener(v -> {
					star1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_filled));
					star2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star));
					star3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star));
					star4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star));
					star5.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star));

					star1.setSelected(true);
					star2.setSelected(false);
					star3.setSelected(false);
					star4.setSelected(false);
					star5.setSelected(false);

					star1.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
					star2.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
					star3.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
					star4.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
					star5.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);

					// put replaces any earlier value for this category, so the last tap wins; the
					// same holds for the other four listeners.
					ratings.put(category, 1);

					txtError.setText("");
				});

				star2.setOnClickListener(v -> {
					star1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_filled));
					star2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_filled));
					star3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star));
					star4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star));
					star5.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star));

					star1.setSelected(true);
					star2.setSelected(true);
					star3.setSelected(false);
					star4.setSelected(false);
					star5.setSelected(false);

					star1.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
					star2.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
					star3.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
					star4.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
					star5.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);

					ratings.put(category, 2);

					txtError.setText("");
				});

				star3.setOnClickListener(v -> {
					star1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_filled));
					star2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_filled));
					star3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_filled));
					star4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star));
					star5.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star));

					star1.setSelected(true);
					star2.setSelected(true);
					star3.setSelected(true);
					star4.setSelected(false);
					star5.setSelected(false);

					star1.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
					star2.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
					star3.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
					star4.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
					star5.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);

					ratings.put(category, 3);

					txtError.setText("");
				});

				star4.setOnClickListener(v -> {
					star1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_filled));
					star2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_filled));
					star3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_filled));
					star4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_filled));
					star5.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star));

					star1.setSelected(true);
					star2.setSelected(true);
					star3.setSelected(true);
					star4.setSelected(true);
					star5.setSelected(false);

					star1.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
					star2.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
					star3.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
					star4.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
					star5.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);

					ratings.put(category, 4);

					txtError.setText("");
				});

				star5.setOnClickListener(v -> {
					star1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_filled));
					star2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_filled));
					star3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_filled));
					star4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_filled));
					star5.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_filled));

					star1.setSelected(true);
					star2.setSelected(true);
					star3.setSelected(true);
					star4.setSelected(true);
					star5.setSelected(true);

					star1.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
					star2.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
					star3.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
					star4.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
					star5.setColorFilter(ContextCompat.getColor(context, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);

					ratings.put(category, 5);

					txtError.setText("");
				});
			}

			// Added after all category rows, so the error text appears below the last star row,
			// where fullScroll brings it into view.
			linearLayout.addView(txtError);

			builder.setView(scrollView);
			// The listener passed here is null and is replaced in the show listener by one set
			// directly on the Button. That stops AlertDialog from closing automatically, so a
			// failed check keeps the dialog open.
			builder.setPositiveButton(context.getString(R.string.next), null);
			builder.setNegativeButton(context.getString(android.R.string.cancel), (dialog, which) -> dialog.dismiss());

			final AlertDialog dialog = builder.create();

			dialog.setOnShowListener((d) ->
			{
				// getButton returns the button only once the dialog is showing, which is why the
				// wiring happens inside OnShowListener.
				Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

				button.setOnClickListener(v ->
				{
					// test for a value greater than 0
					boolean isValid = false;
					// The listeners store only values from 1 to 5, so any entry passes and the
					// check fails only when the map is empty. Example: with three categories and
					// only the second rated 4, the map holds one entry of 4 and the flow moves on.
					for (String key : ratings.keySet())
					{
						if (ratings.get(key) > 0)
						{
							isValid = true;
							break;
						}
					}

					if (isValid)
					{
						dialog.dismiss();
						// The same map object is passed on, so the review sends exactly the
						// categories rated here; unrated categories are absent from it rather than
						// stored as 0.
						showPropertyReviewDialog(context, ratings);
					}
					else
					{
						// Scrolls to the bottom so that the error row, the last child, is visible
						// even on a long list.
						scrollView.fullScroll(View.FOCUS_DOWN);
						txtError.setText(context.getString(R.string.property_review_category_error_message));
					}
				});
			});

			dialog.show();

			try
			{
				// show() has already run at this point, so getButton returns real buttons for
				// tagging.
				if (Common.IS_QA)
				{
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setContentDescription(context.getString(R.string.acc_id_completion_positive_button));
					dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setContentDescription(context.getString(R.string.acc_id_completion_negative_button));

					int identifier = context.getResources().getIdentifier("alertTitle", "id", "android");
					if (identifier > 0)
					{
						dialog.findViewById(identifier).setContentDescription(context.getString(R.string.acc_id_dialog_title));
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}


	/**
	 * This is the second step of the property review: it collects a title, name, email and
	 * message, then saves them together with the ratings map in the background. It rechecks the
	 * same profile conditions as the category dialog and shows nothing if they fail.
	 */
	private static void showPropertyReviewDialog(final Activity context, final HashMap<String, Integer> ratings)
	{
		ResidentProfile rp = Common.getResidentProfile(context);
		if (rp != null && rp.showPropertyReview() && rp.getPropertyReviewCategories() != null && rp.getPropertyReviewCategories().size() != 0)
		{
			final int margin = context.getResources().getDimensionPixelSize(R.dimen.margin);

			AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.RateUsDialogTheme);
			builder.setTitle(context.getString(R.string.property_review_title));

			final ScrollView scrollView = new ScrollView(context);
			final LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			                                                        ViewGroup.LayoutParams.WRAP_CONTENT));
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			scrollView.addView(linearLayout);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			                                                             LinearLayout.LayoutParams.WRAP_CONTENT);
			// The title and name fields share this params object, with a margin above and none
			// below, so each sits close to the hint text under it.
			lp.setMargins(margin, margin, margin, 0);

			final FormEditText txtTitle = new FormEditText(context);
			txtTitle.setLayoutParams(lp);
			txtTitle.setTitle(context.getString(R.string.property_review_message_title));
			txtTitle.setHintColor(ColorManager.getInstance().getColor(context, R.color.c_light_x2));
			txtTitle.getEditText().setMaxLines(1);
			txtTitle.getEditText().setMinLines(1);
			txtTitle.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
			txtTitle.getEditText().setRawInputType(InputType.TYPE_CLASS_TEXT);
			txtTitle.setValidationMode(7);
			// This rule fails on null, empty or whitespace-only text and sets or clears the
			// field's error to match. Example: three spaces trim to length 0 and are rejected,
			// while any visible character passes.
			txtTitle.addValidationRule(control -> {
				boolean valid = (txtTitle != null && txtTitle.getValue() != null && txtTitle.getValue().trim().length() > 0);

				// On success the error is reset, so a corrected title loses its earlier message.
				txtTitle.getTextLayout().setError(valid ? "" : context.getString(R.string.property_review_message_title_invalid));
				return valid;
			});
			linearLayout.addView(txtTitle);

			final FormEditText txtName = new FormEditText(context);
			txtName.setLayoutParams(lp);
			txtName.setTitle(context.getString(R.string.property_review_message_name));
			// The name is prefilled with the profile's full name; the user can edit or clear it,
			// and no rule checks it.
			txtName.setValue(rp.getFullName());
			txtName.setHintColor(ColorManager.getInstance().getColor(context, R.color.c_light_x2));
			txtName.getEditText().setMaxLines(1);
			txtName.getEditText().setMinLines(1);
			txtName.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
			txtName.getEditText().setRawInputType(InputType.TYPE_CLASS_TEXT);
			txtName.setValidationMode(0);
			linearLayout.addView(txtName);

			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			                                   LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, margin);

			TextView txtNameHint = new TextView(context);
			txtNameHint.setLayoutParams(lp);
			txtNameHint.setText(context.getString(R.string.property_review_message_name_hint));
			txtNameHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.txt_size_small));
			txtNameHint.setTextColor(ColorManager.getInstance().getColor(context, R.color.c_light));
			txtNameHint.setGravity(Gravity.START);
			linearLayout.addView(txtNameHint);

			// The email default comes from the saved username in the preferences file named by
			// pref_key, not the package-named file the rate-us flow uses; an absent entry gives an
			// empty field.
			SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.pref_key), Context.MODE_PRIVATE);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			                                   LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, margin, margin, 0);

			final FormEditText txtEmail = new FormEditText(context);
			txtEmail.setLayoutParams(lp);
			txtEmail.setTitle(context.getString(R.string.property_review_message_email));
			txtEmail.setValue(settings.getString(context.getString(R.string.pref_key_username), ""));
			txtEmail.setHintColor(ColorManager.getInstance().getColor(context, R.color.c_light_x2));
			txtEmail.getEditText().setMaxLines(1);
			txtEmail.getEditText().setMinLines(1);
			txtEmail.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
			txtEmail.getEditText().setRawInputType(InputType.TYPE_CLASS_TEXT);
			txtEmail.setValidationMode(0);
			linearLayout.addView(txtEmail);

			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			                                   LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, margin);

			TextView txtEmailHint = new TextView(context);
			txtEmailHint.setLayoutParams(lp);
			txtEmailHint.setText(context.getString(R.string.property_review_message_email_hint));
			txtEmailHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.txt_size_small));
			txtEmailHint.setTextColor(ColorManager.getInstance().getColor(context, R.color.c_light));
			txtEmailHint.setGravity(Gravity.START);
			linearLayout.addView(txtEmailHint);

			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			                                   LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, margin, margin, 0);

			final FormEditText txtMessage = new FormEditText(context);
			txtMessage.setLayoutParams(lp);
			txtMessage.setTitle(context.getString(R.string.property_review_message_message));
			txtMessage.setHintColor(ColorManager.getInstance().getColor(context, R.color.c_light_x2));
			// The message field grows from 5 to 10 visible lines, and its keyboard action is Done
			// because it is the last field, while the others use Next.
			txtMessage.getEditText().setMaxLines(10);
			txtMessage.getEditText().setMinLines(5);
			txtMessage.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
			txtMessage.getEditText().setRawInputType(InputType.TYPE_CLASS_TEXT);
			txtMessage.setValidationMode(7);
			txtMessage.addValidationRule(control -> {
				boolean valid = (txtMessage != null && txtMessage.getValue() != null && txtMessage.getValue().trim().length() > 0);

				txtMessage.getTextLayout().setError(valid ? "" : context.getString(R.string.property_review_message_message_invalid));
				return valid;
			});
			linearLayout.addView(txtMessage);

			builder.setView(scrollView);

			builder.setPositiveButton(context.getString(R.string.submit), null);

			builder.setNegativeButton(context.getString(android.R.string.cancel), (dialog, which) -> dialog.dismiss());

			final AlertDialog dialog = builder.create();
			dialog.setOnShowListener((d) ->
			{
				Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

				button.setOnClickListener(v ->
				{
					// All four values are read and trimmed on each tap, before validation, and
					// kept in final locals so the background task can use them after the form
					// closes.
					final String title = txtTitle.getEditText().getText().toString().trim();
					final String message = txtMessage.getEditText().getText().toString().trim();
					final String email = txtEmail.getEditText().getText().toString().trim();
					final String name = txtName.getEditText().getText().toString().trim();

					// && short-circuits here: when the title fails, txtMessage.validate() is not
					// called, so only the title shows its error until the title passes.
					boolean isValid = (txtTitle.validate() && txtMessage.validate());

					if (isValid)
					{
						// The form closes before the save starts; a progress dialog takes its
						// place until the request returns.
						dialog.dismiss();
						new AsyncTask<Void, Void, Void>() {
							private final PropertyReviewSaveWs mWebService = new PropertyReviewSaveWs();
							// This progress dialog is built with the anonymous task, on the UI
							// thread where the click runs.
							private final ProgressDialog mProgressDialog = new ProgressDialog(context);

							@Override
							protected void onPreExecute()
							{
								mProgressDialog.setMessage(context.getString(R.string.loading));
								// It cannot be cancelled, so Back cannot close it while the
								// request runs; onPostExecute dismisses it.
								mProgressDialog.setCancelable(false);
								mProgressDialog.show();
							}

							@Override
							protected Void doInBackground(Void... params)
							{
								try
								{
									// ratings is the same map filled in the category dialog; any
									// exception is logged and the task still finishes normally.
									mWebService.savePropertyReview(context, title, name, email, message, ratings);
								}
								catch (Exception exp)
								{
									Common.logException(exp);
								}
								return null;
							}


							@Override
							protected void onPostExecute(Void r)
							{
								try
								{
									// doInBackground reports nothing back, so this confirmation
									// appears after any outcome of the save.
									Toast.makeText(context, context.getString(R.string.feedback_rate_us_confirm), Toast.LENGTH_LONG).show();
									mProgressDialog.dismiss();
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});
			});

			dialog.show();

			try
			{
				// This is the same tagging as the other dialogs, applied after show() so that the
				// buttons and the title view exist.
				if (Common.IS_QA)
				{
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setContentDescription(context.getString(R.string.acc_id_completion_positive_button));
					dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setContentDescription(context.getString(R.string.acc_id_completion_negative_button));

					int identifier = context.getResources().getIdentifier("alertTitle", "id", "android");
					if (identifier > 0)
					{
						dialog.findViewById(identifier).setContentDescription(context.getString(R.string.acc_id_dialog_title));
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
