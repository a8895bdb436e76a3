package com.evremex.systems.rentcafe.resident.firstkey.utils;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.evremex.systems.rentcafe.resident.firstkey.classes.GuarantorResident;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeDevice;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockActivity;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockGuest;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockNotification;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeThermostat;

import java.util.ArrayList;

/**
 * Shared helpers, enums and callbacks of the app.
 */
public class Common {

	private static final String TAG = "Common";

	/** A QA build sets accessibility ids on views. */
	public static boolean IS_QA = false;

	// ---------------------------------------------------------------------------------------------
	// Nested types (enums, callbacks)
	// ---------------------------------------------------------------------------------------------

	public enum WebServiceErrorCode { NONE, TIMEOUT_ERROR, CERTIFICATE_ERROR }

	public enum AnalyticsContentType { Concierge, Payment, Property, Registration, Settings, SmartHome, WorkOrder }

	public enum AnalyticsEvent {
		ConciergeAuthorizedGuestCreated, ConciergeAuthorizedGuestEdited, PaymentAccountDeleted, PaymentOneTimeMade,
		ProfileSaved, SmartHomeGuestCreated, SmartHomeGuestUpdated
	}

	public enum ViewMode { READ_ONLY, EDIT }

	public enum InspectionType { Unknown, MoveIn, MoveOut }

	public enum BulletinBoardStatus { APPROVED, DELETED_BY_MODERATOR, PENDING_APPROVAL }

	public enum RequestType { Maintenance, LeasingOffice }

	public enum WorkOrderPermissionToEnter { No, Yes, Hide, UserSelect }

	public enum PaymentType { ACH, CreditCard, DebitCard, NONE }

	public enum PaymentBankAccountType { Checking, Saving }

	public enum PaymentBankVerificationStatus { NA, InProgress, NeedsVerify, Failed }

	public enum ProfilePMEmailDigest { None, Daily, Weekly }

	public enum ProfilePreferredMethodOfContact { Undefine, None, Text, Email, Call }

	/** Unknown, then the four entries of R.array.profile_utility_billing_statement_type in order. */
	public enum ProfileUBStatementType { Unknown, Paper, Email, PaperAndEmail, None }

	public enum SmartHomeLockStatus { Locked, Unlocked, Locking, Unknown }

	public enum SmartHomeDeviceType { ContactSensor, Dimmer, Switch, Outlet, MotionSensor, WaterSensor }

	public enum SmartHomeDeviceStatus { Closed, Open, On, Off, Motion, NoMotion, Leak, NoLeak, Unknown }

	public enum ThermostatHVACStatus { Off, Heat, Cool, Auto, Error }

	public enum ThermostatFanStatus { On, Auto, Circulate, Unknown }

	public enum SmartHomeLockActivityMethod { Cloud, Manual, Keypad, Unknown }

	public enum SmartHomeLockGuestType { Tenant, Prospect, Vendor, Employee, Visitor, Contractor, Roommate }

	public enum SmartHomeLockNotificationType { Unknown, GrantAccess, RevokeAccess, RegeneratePin, ResendPin }

	/** The host activity asks its fragment first; true means the back press was handled. */
	public interface OnBackClickListener {
		boolean onBackClicked();
	}

	public interface WorkOrderRatingCallback {
		void onRatingSubmitted();
	}

	public interface SmartHomeLockCallback {
		void updateSmartLock(SmartHomeLock smartLock);
		void showSmartLockDrawerView(SmartHomeLock smartLock);
		void onSmartLockUpdated(SmartHomeLock smartLock);
	}

	public interface SmartHomeThermostatCallback {
		void updateThermostat(SmartHomeThermostat smartThermostat);
		void showThermostatDrawerView(SmartHomeThermostat smartThermostat);
	}

	public interface SmartHomeDeviceCallback {
		void refreshDevice(SmartHomeDevice device);
		void showDeviceDrawerView(SmartHomeDevice device);
	}

	public interface SmartHomeLockGuestCallback {
		void onGuestCreated();
		void onGuestUpdated();
		void onGuestRevoked();
	}

	public interface SmartHomeLockSettingsCallback {
		void onSmartLockUpdated(SmartHomeLock smartLock);
		ArrayList<SmartHomeLockGuest> getActiveAccessLog();
		ArrayList<SmartHomeLockGuest> getInactiveAccessLog();
		ArrayList<SmartHomeLockActivity> getActivityLog();
		void refreshAccessLog();
		void onActiveAccessLogUpdated(ArrayList<SmartHomeLockGuest> activeAccessLog);
		void onInactiveAccessLogUpdated(ArrayList<SmartHomeLockGuest> inactiveAccessLog);
		void onActivityLogUpdated(ArrayList<SmartHomeLockActivity> activityLog);
		void onNotificationLogUpdated(ArrayList<SmartHomeLockNotification> notificationLog);
	}

	// ---------------------------------------------------------------------------------------------
	// Profile
	// ---------------------------------------------------------------------------------------------

	/**
	 * The profile that the activity was started with ("bundle_key_selected_profile"); a new one
	 * when it has none, so callers never get null.
	 */
	public static ResidentProfile getResidentProfile(Activity activity) {
		ResidentProfile profile = null;
		if (activity != null && activity.getIntent() != null) {
			profile = (ResidentProfile) activity.getIntent().getSerializableExtra("bundle_key_selected_profile");
		}
		return profile != null ? profile : new ResidentProfile();
	}

	/** The guarantor's resident ("bundle_key_selected_resident"), or null. */
	public static GuarantorResident getGuarantorResident(Activity activity) {
		if (activity == null || activity.getIntent() == null) {
			return null;
		}
		return (GuarantorResident) activity.getIntent().getSerializableExtra("bundle_key_selected_resident");
	}

	// ---------------------------------------------------------------------------------------------
	// Text
	// ---------------------------------------------------------------------------------------------

	public static Spanned fromHtml(String html) {
		return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
	}

	// ---------------------------------------------------------------------------------------------
	// Logging and analytics
	// ---------------------------------------------------------------------------------------------

	public static void logException(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	// ---------------------------------------------------------------------------------------------
	// Home, start and navigation
	// ---------------------------------------------------------------------------------------------

	// ---------------------------------------------------------------------------------------------
	// Profile and registration
	// ---------------------------------------------------------------------------------------------

	/** The property id of a build made for one property (registration then skips the search); 0 in this build. */
	private static final int WHITE_LABEL_PROPERTY = 0;

	public static int getWhiteLabelProperty() {
		return WHITE_LABEL_PROPERTY;
	}

	/**
	 * Downloads an image into the view and hides the progress bar. With the property check on,
	 * the image is set only if the view (recycled in a list) still shows that property.
	 */
	public static class FetchImageFromUrlTask extends android.os.AsyncTask<Void, Void, android.graphics.Bitmap> {

		private final String mUrl;
		private final android.widget.ImageView mImageView;
		private com.evremex.systems.rentcafe.resident.firstkey.classes.Property mProperty;
		private android.widget.ProgressBar mProgressBar;
		private boolean mCheckImageViewValidityUsingProperty = false;

		public FetchImageFromUrlTask(String url, android.widget.ImageView imageView) {
			mUrl = url;
			mImageView = imageView;
		}

		public void setProperty(com.evremex.systems.rentcafe.resident.firstkey.classes.Property property) {
			mProperty = property;
		}

		public void setProgressBar(android.widget.ProgressBar progressBar) {
			mProgressBar = progressBar;
		}

		public void setCheckImageViewValidityUsingProperty(boolean check) {
			mCheckImageViewValidityUsingProperty = check;
		}

		@Override
		protected android.graphics.Bitmap doInBackground(Void... params) {
			try (java.io.InputStream in = new java.net.URL(mUrl).openStream()) {
				return android.graphics.BitmapFactory.decodeStream(in);
			} catch (Exception ex) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(android.graphics.Bitmap bitmap) {
			if (mProgressBar != null) {
				mProgressBar.setVisibility(android.view.View.GONE);
			}
			if (bitmap != null && (!mCheckImageViewValidityUsingProperty
					|| (mProperty != null && Integer.valueOf(mProperty.getId()).equals(mImageView.getTag())))) {
				mImageView.setImageBitmap(bitmap);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Smart home
	// ---------------------------------------------------------------------------------------------

	/** Paints the view's background shape with the colour. */
	public static void updateDrawableBackgroundColor(android.view.View view, int color) {
		if (view != null && view.getBackground() instanceof android.graphics.drawable.GradientDrawable) {
			((android.graphics.drawable.GradientDrawable) view.getBackground().mutate()).setColor(color);
		}
	}

	public static int getIntFromRGB(int red, int green, int blue) {
		return android.graphics.Color.rgb(red, green, blue);
	}

	// ---------------------------------------------------------------------------------------------
	// Concierge
	// ---------------------------------------------------------------------------------------------

	/** Tints the view's background (a shape) with the colour. */
	public static void setDrawableBackgroundColor(Activity activity, android.view.View view, int colorRes) {
		view.getBackground().mutate().setColorFilter(androidx.core.content.ContextCompat.getColor(activity, colorRes), android.graphics.PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Shows a title, the message when not empty, and a positive button (and a negative one when its
	 * text is not empty); a button closes the dialog, then calls its listener with the button.
	 */
	public static androidx.appcompat.app.AlertDialog showConfirmationDialog(android.content.Context context, android.text.SpannableString title,
			String message, String negativeText, boolean cancelable, android.view.View.OnClickListener negativeListener,
			android.content.DialogInterface.OnDismissListener dismissListener, String positiveText, android.view.View.OnClickListener positiveListener) {
		return new androidx.appcompat.app.AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message == null || message.isEmpty() ? null : message)
				.setCancelable(cancelable)
				.setOnDismissListener(dismissListener)
				.setPositiveButton(positiveText, (dialog, which) -> onDialogButton(positiveListener, dialog, which))
				.setNegativeButton(negativeText, (dialog, which) -> onDialogButton(negativeListener, dialog, which))
				.show();
	}

	private static void onDialogButton(android.view.View.OnClickListener listener, android.content.DialogInterface dialog, int which) {
		if (listener != null) {
			listener.onClick(((androidx.appcompat.app.AlertDialog) dialog).getButton(which));
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Bulletin board, events, requests, payments
	// ---------------------------------------------------------------------------------------------

	/** Undoes the entity escaping the server applies to bulletin board messages. */
	public static String decodeXmlString(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&#39;", "'").replace("&amp;", "&");
	}

	/** The src of every img tag in the HTML, in order. */
	public static ArrayList<String> getImageSourcesFromHtmlString(String html) {
		final ArrayList<String> sources = new ArrayList<>();
		final java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("<img[^>]*\\ssrc\\s*=\\s*[\"']([^\"']*)[\"']", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(html);
		while (matcher.find()) {
			sources.add(matcher.group(1));
		}
		return sources;
	}

	/** Spins about the view's centre, repeating until cleared. */
	public static android.view.animation.Animation createRotationAnimation(int fromDegrees, int toDegrees, long duration) {
		final android.view.animation.RotateAnimation animation = new android.view.animation.RotateAnimation(fromDegrees, toDegrees,
				android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(duration);
		animation.setInterpolator(new android.view.animation.LinearInterpolator());
		animation.setRepeatCount(android.view.animation.Animation.INFINITE);
		return animation;
	}

	/** A message that outlives the screen that shows it. */
	public static void showErrorMessage(android.content.Context context, String message) {
		android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_LONG).show();
	// ---------------------------------------------------------------------------------------------
	// Bulletin board, events, requests, payments
	// ---------------------------------------------------------------------------------------------

	// payments

	/** The company of a build made for one company (Masterpass is then not offered); 0 in this build. */
	public static int getWhiteLabelCompany() {
		return 0;
	}

	/** The property of a build made for one property; 0 in this build. (Also in the profile area.) */
	public static int getWhiteLabelProperty() {
		return 0;
	}

	// The members below are also written by the home area (same signatures): keep one copy.

	public static void logAnalyticCustom(android.content.Context context, String eventName) {
		Log.i("Analytics", "event " + eventName);
	}

	public static void logAnalyticContentView(Activity activity, String contentName, String contentType) {
		Log.i("Analytics", "view " + contentType + " " + contentName);
	}

	/** Shows a dialog with an OK button. */
	public static android.app.AlertDialog createInformationDialog(Activity activity, String title, String message) {
		return new android.app.AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	/** A dialog (not yet shown) that asks whether to go on despite an unverified certificate. */
	public static android.app.AlertDialog getInvalidCertificateAlertDialog(Activity activity, Runnable onContinue) {
		return new android.app.AlertDialog.Builder(activity).setMessage(activity.getString(com.evremex.systems.rentcafe.resident.firstkey.R.string.err_msg_general))
				.setPositiveButton(android.R.string.ok, (dialog, which) -> onContinue.run()).setNegativeButton(android.R.string.cancel, null).create();
	}

	/** Ends the session: back to the sign-in screen, which shows the time-out ("flag_key_time_out"). */
	public static void timeoutLogout(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		activity.setResult(Activity.RESULT_OK, new android.content.Intent().putExtra("flag_key_time_out", true));
		activity.startActivity(new android.content.Intent().setClassName(activity, activity.getPackageName() + ".views.SignInActivity")
				.putExtra("flag_key_time_out", true).addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP));
		activity.finish();
	}

	/** Shows a dialog whose OK and Cancel buttons close it, then call their listener (when given). */
	public static void showConfirmCancelDialog(android.content.Context context, String title, String message,
			android.view.View.OnClickListener onConfirm, android.view.View.OnClickListener onCancel) {
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).show();
		bindDialogButton(dialog, android.app.AlertDialog.BUTTON_POSITIVE, onConfirm);
		bindDialogButton(dialog, android.app.AlertDialog.BUTTON_NEGATIVE, onCancel);
	}

	private static void bindDialogButton(android.app.AlertDialog dialog, int which, android.view.View.OnClickListener listener) {
		dialog.getButton(which).setOnClickListener(view -> {
			dialog.dismiss();
			if (listener != null) {
				listener.onClick(view);
			}
		});
	}
}
