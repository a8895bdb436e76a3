package com.evremex.systems.rentcafe.resident.firstkey.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.GuarantorResident;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Property;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeDevice;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockActivity;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockGuest;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockNotification;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeThermostat;
import com.evremex.systems.rentcafe.resident.firstkey.views.SignInActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers, enums and callbacks of the app.
 */
public class Common {

	private static final String TAG = "Common";

	/** A QA build sets accessibility ids on views. */
	public static boolean IS_QA = false;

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

	public static Spanned fromHtml(String html) {
		return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
	}

	public static void logException(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	/** Time without use after which the session ends. */
	private static final long INACTIVITY_LIMIT_MS = 15 * 60 * 1000;
	private static final String TAG_ANALYTICS = "Analytics";

	/**
	 * Shows the title in a view of its own on the action bar and leaves the bar's own title blank,
	 * as the screens that clear it expect; the home button stays shown (drawer or back).
	 */
	public static void setCustomTitle(Activity activity, String title) {
		if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
			final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			if (actionBar.getCustomView() == null) {
				actionBar.setCustomView(new TextView(actionBar.getThemedContext(), null, 0, R.style.TextAppearance_AppCompat_Widget_ActionBar_Title));
			}
			((TextView) actionBar.getCustomView()).setText(title);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setTitle("");
		} else {
			activity.setTitle(title);
		}
	}

	public static void hideSoftKeyboard(Activity activity) {
		final View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Ends the session when the app was not used for too long; otherwise notes this use. */
	public static void checkUserInactivity(Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.pref_key), Context.MODE_PRIVATE);
		final long lastActivity = prefs.getLong(activity.getString(R.string.pref_key_last_activity), 0);
		final long now = System.currentTimeMillis();
		if (lastActivity > 0 && now - lastActivity > INACTIVITY_LIMIT_MS) {
			timeoutLogout(activity);
			return;
		}
		prefs.edit().putLong(activity.getString(R.string.pref_key_last_activity), now).apply();
	}

	/**
	 * Ends the session: closes the screens above the sign-in screen, which shows the time-out. The
	 * activity also returns "flag_key_time_out" to the screen that started it.
	 */
	public static void timeoutLogout(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		activity.getSharedPreferences(activity.getString(R.string.pref_key), Context.MODE_PRIVATE).edit()
				.remove(activity.getString(R.string.pref_key_last_activity)).apply();
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("flag_key_time_out", true));
		final Intent intent = new Intent(activity, SignInActivity.class);
		intent.putExtra("flag_key_time_out", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	/** Shows a dialog with a positive and, when its text is given, a negative button. */
	public static AlertDialog createWarningDialog(Activity activity, String title, String message, String positive, String negative, DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(positive, onPositive);
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		if (negative != null && negative.length() > 0) {
			builder.setNegativeButton(negative, onNegative);
		}
		return builder.show();
	}

	/** Shows a dialog with an OK button. */
	public static AlertDialog createInformationDialog(Activity activity, String title, String message) {
		return createWarningDialog(activity, title, message, activity.getString(android.R.string.ok), null, null, null);
	}

	/** A dialog (not yet shown) that asks whether to go on despite an unverified certificate. */
	public static AlertDialog getInvalidCertificateAlertDialog(Activity activity, Runnable onContinue) {
		return new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.err_title_certificate))
				.setMessage(activity.getString(R.string.err_msg_certificate))
				.setPositiveButton(activity.getString(R.string.certificate_continue), (dialog, which) -> onContinue.run())
				.setNegativeButton(activity.getString(android.R.string.cancel), null)
				.create();
	}

	/** Shows a spinner that the user cannot dismiss. */
	public static Dialog showLoadingDialog(Activity activity) {
		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(new ProgressBar(activity)).setCancelable(false).create();
		dialog.show();
		return dialog;
	}

	public static void logAnalyticCustom(Context context, String eventName) {
		Log.i(TAG_ANALYTICS, "event " + eventName);
	}

	public static void logAnalyticContentView(Activity activity, String contentName, String contentType) {
		Log.i(TAG_ANALYTICS, "view " + contentType + " " + contentName);
	}

	/** Forgets the web sessions of the previous profile (CafeSessionGrabber opens the new one). */
	public static void clearCookies(Context context, String pmUserExResXRefId) {
		CookieManager.getInstance().removeAllCookies(null);
	}

	public static void navigateToPlayStoreFromPackageName(Activity activity, String packageName) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	public static boolean hasCallPhonePermission(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
	}

	/** The largest power of two that keeps the decoded image at least the requested size. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/** The image file as base-64 JPEG, no larger than the given size. */
	public static String imageFileToBase64String(String path, int maxWidth, int maxHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		return bitmapToBase64String(BitmapFactory.decodeFile(path, options), maxWidth, maxHeight);
	}

	/** The bitmap as base-64 JPEG, scaled down to fit the given size. */
	public static String bitmapToBase64String(Bitmap bitmap, int maxWidth, int maxHeight) {
		final float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** The base-64 image decoded at about the given size; null when it is not an image. */
	public static Bitmap decodeBitmap(Activity activity, String base64Image, int width, int height) {
		final byte[] bytes = Base64.decode(base64Image, Base64.DEFAULT);
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	/** Keeps a base-64 image in a file of the app's cache (e.g. over a screen rotation); returns its path. */
	public static String saveEncodedBitmapToTempFile(Activity activity, String base64Image, String name) {
		final File file = new File(activity.getCacheDir(), "photo_" + name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(base64Image.getBytes(StandardCharsets.US_ASCII));
		} catch (IOException e) {
			logException(e);
			return "";
		}
		return file.getAbsolutePath();
	}

	/** The base-64 image kept by saveEncodedBitmapToTempFile; "" when it cannot be read. */
	public static String readEncodedBitmapFromTempFile(Activity activity, String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.US_ASCII);
		} catch (IOException e) {
			logException(e);
			return "";
		}
	}

	/** The base-64 image as a drawable of the given size that can be made round; null on failure. */
	public static RoundedBitmapDrawable decodeRoundedBitmap(Context context, Resources resources, String base64Image, int width, int height) {
		try {
			final byte[] bytes = Base64.decode(base64Image, Base64.DEFAULT);
			final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			return bitmap == null ? null : RoundedBitmapDrawableFactory.create(resources, Bitmap.createScaledBitmap(bitmap, width, height, true));
		} catch (Exception e) {
			logException(e);
			return null;
		}
	}

	/** The property id of a build made for one property (registration then skips the search); 0 in this build. */
	public static int getWhiteLabelProperty() {
		return 0;
	}

	/**
	 * Downloads an image into the view and hides the progress bar. With the property check on,
	 * the image is set only if the view (recycled in a list) still shows that property.
	 */
	public static class FetchImageFromUrlTask extends AsyncTask<Void, Void, Bitmap> {

		private final String mUrl;
		private final ImageView mImageView;
		private Property mProperty;
		private ProgressBar mProgressBar;
		private boolean mCheckImageViewValidityUsingProperty = false;

		public FetchImageFromUrlTask(String url, ImageView imageView) {
			mUrl = url;
			mImageView = imageView;
		}

		public void setProperty(Property property) {
			mProperty = property;
		}

		public void setProgressBar(ProgressBar progressBar) {
			mProgressBar = progressBar;
		}

		public void setCheckImageViewValidityUsingProperty(boolean check) {
			mCheckImageViewValidityUsingProperty = check;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try (InputStream in = new URL(mUrl).openStream()) {
				return BitmapFactory.decodeStream(in);
			} catch (Exception ex) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
			if (bitmap != null && (!mCheckImageViewValidityUsingProperty
					|| (mProperty != null && Integer.valueOf(mProperty.getId()).equals(mImageView.getTag())))) {
				mImageView.setImageBitmap(bitmap);
			}
		}
	}

	/** Paints the view's background shape with the colour. */
	public static void updateDrawableBackgroundColor(View view, int color) {
		if (view != null && view.getBackground() instanceof GradientDrawable) {
			((GradientDrawable) view.getBackground().mutate()).setColor(color);
		}
	}

	public static int getIntFromRGB(int red, int green, int blue) {
		return Color.rgb(red, green, blue);
	}

	/** Tints the view's background (a shape) with the colour. */
	public static void setDrawableBackgroundColor(Activity activity, View view, int colorRes) {
		view.getBackground().mutate().setColorFilter(ContextCompat.getColor(activity, colorRes), PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Shows a title, the message when not empty, and a positive button (and a negative one when its
	 * text is not empty); a button closes the dialog, then calls its listener with the button.
	 */
	public static androidx.appcompat.app.AlertDialog showConfirmationDialog(Context context, SpannableString title,
			String message, String negativeText, boolean cancelable, View.OnClickListener negativeListener,
			DialogInterface.OnDismissListener dismissListener, String positiveText, View.OnClickListener positiveListener) {
		return new androidx.appcompat.app.AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message == null || message.isEmpty() ? null : message)
				.setCancelable(cancelable)
				.setOnDismissListener(dismissListener)
				.setPositiveButton(positiveText, (dialog, which) -> onDialogButton(positiveListener, dialog, which))
				.setNegativeButton(negativeText, (dialog, which) -> onDialogButton(negativeListener, dialog, which))
				.show();
	}

	private static void onDialogButton(View.OnClickListener listener, DialogInterface dialog, int which) {
		if (listener != null) {
			listener.onClick(((androidx.appcompat.app.AlertDialog) dialog).getButton(which));
		}
	}

	/** Undoes the entity escaping the server applies to bulletin board messages. */
	public static String decodeXmlString(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&#39;", "'").replace("&amp;", "&");
	}

	/** The src of every img tag in the HTML, in order. */
	public static ArrayList<String> getImageSourcesFromHtmlString(String html) {
		final ArrayList<String> sources = new ArrayList<>();
		final Matcher matcher = Pattern.compile("<img[^>]*\\ssrc\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE).matcher(html);
		while (matcher.find()) {
			sources.add(matcher.group(1));
		}
		return sources;
	}

	/** Spins about the view's centre, repeating until cleared. */
	public static Animation createRotationAnimation(int fromDegrees, int toDegrees, long duration) {
		final RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(duration);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		return animation;
	}

	/** A message that outlives the screen that shows it. */
	public static void showErrorMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/** The company of a build made for one company (Masterpass is then not offered); 0 in this build. */
	public static int getWhiteLabelCompany() {
		return 0;
	}

	/** Shows a dialog whose OK and Cancel buttons close it, then call their listener (when given). */
	public static void showConfirmCancelDialog(Context context, String title, String message,
			View.OnClickListener onConfirm, View.OnClickListener onCancel) {
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).show();
		bindDialogButton(dialog, AlertDialog.BUTTON_POSITIVE, onConfirm);
		bindDialogButton(dialog, AlertDialog.BUTTON_NEGATIVE, onCancel);
	}

	private static void bindDialogButton(AlertDialog dialog, int which, View.OnClickListener listener) {
		dialog.getButton(which).setOnClickListener(view -> {
			dialog.dismiss();
			if (listener != null) {
				listener.onClick(view);
			}
		});
	}
}
