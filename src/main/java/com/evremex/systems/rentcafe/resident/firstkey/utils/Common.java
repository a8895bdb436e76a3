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
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.GuarantorResident;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.views.SignInActivity;

import java.io.ByteArrayOutputStream;

/**
 * Shared helpers, enums and callbacks of the app.
 */
public class Common {

	private static final String TAG = "Common";
	private static final String TAG_ANALYTICS = "Analytics";

	/** A QA build sets accessibility ids on views. */
	public static boolean IS_QA = false;

	// ---------------------------------------------------------------------------------------------
	// Nested types (enums, callbacks)
	// ---------------------------------------------------------------------------------------------

	public enum WebServiceErrorCode { NONE, TIMEOUT_ERROR, CERTIFICATE_ERROR }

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

	/** Time without use after which the session ends. */
	private static final long INACTIVITY_LIMIT_MS = 15 * 60 * 1000;

	/** Sets the action bar's title; the home button stays shown (drawer or back). */
	public static void setCustomTitle(Activity activity, String title) {
		if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
			((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			((AppCompatActivity) activity).getSupportActionBar().setTitle(title);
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

	// ---------------------------------------------------------------------------------------------
	// Profile and registration
	// ---------------------------------------------------------------------------------------------

	// ---------------------------------------------------------------------------------------------
	// Smart home
	// ---------------------------------------------------------------------------------------------

	// ---------------------------------------------------------------------------------------------
	// Concierge
	// ---------------------------------------------------------------------------------------------

	// ---------------------------------------------------------------------------------------------
	// Bulletin board, events, requests, payments
	// ---------------------------------------------------------------------------------------------
}
