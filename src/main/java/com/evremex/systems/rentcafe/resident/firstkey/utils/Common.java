package com.evremex.systems.rentcafe.resident.firstkey.utils;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.evremex.systems.rentcafe.resident.firstkey.classes.GuarantorResident;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;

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

	// ---------------------------------------------------------------------------------------------
	// Bulletin board, events, requests, payments
	// ---------------------------------------------------------------------------------------------
}
