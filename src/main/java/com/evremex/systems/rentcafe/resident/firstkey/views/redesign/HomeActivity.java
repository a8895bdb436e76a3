/*
 * Hosts the resident home screen. It takes a resident profile from the launching intent or from a
 * selection screen. onProfileUpdated then starts parallel AsyncTask loads (payment info,
 * announcements, inspection setup, custom pages, contacts, work-order ratings, menu set). These
 * write into the shared mProfile, the navigation drawer and the home fragments, which hear EVENT_*
 * codes through sendUpdateToListeners. Each load sets its own completion flag, and the shared
 * progress dialog closes once all flags are set. onActivityResult routes results from screens
 * opened through navToActivity, onStop cancels every load, and onStart re-runs a payment load that
 * the stop interrupted.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views.redesign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.CustomPage;
import com.evremex.systems.rentcafe.resident.firstkey.classes.GuarantorResident;
import com.evremex.systems.rentcafe.resident.firstkey.classes.MenuItemData;
import com.evremex.systems.rentcafe.resident.firstkey.classes.PropertyAnnouncement;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Request;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentContact;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.data.ProfilePhotoTable;
import com.evremex.systems.rentcafe.resident.firstkey.utils.CafeSessionGrabber;
import com.evremex.systems.rentcafe.resident.firstkey.utils.CloudMessageBroadcastReceiver;
import com.evremex.systems.rentcafe.resident.firstkey.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.PropertyRatingReview;
import com.evremex.systems.rentcafe.resident.firstkey.utils.RequestRating;
import com.evremex.systems.rentcafe.resident.firstkey.utils.WidgetProvider;
import com.evremex.systems.rentcafe.resident.firstkey.views.BlankActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.FingerprintActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.PaymentAutopayStartFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.ProfileSelectionActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.PropertyAnnouncementPopupFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.PropertyBulletinBoardFragment;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.CustomPagesWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.InspectionInfoGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.MenuSetGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PaymentInfoGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PropertyAnnouncementsGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PushNotificationTokenSetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.RequestRatingGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.ResidentContactListWs;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * The main activity which acts as a container in which all fragments are
 * loaded. This also downloads general information about the resident using the
 * application.
 */
public class HomeActivity extends AppCompatActivity implements CustomNavigationView.MenuLinkListener
{
    /**
     * Result extra read under the settings request code. When it is true and no profile came back,
     * the push sign-in preferences are cleared and this activity finishes with RESULT_OK, handing
     * the sign-out on to whoever started it.
     */
    public static final String BUNDLE_KEY_LOG_OUT = "bundle_key_log_out";
    /**
     * Result extras of a one-time payment. onActivityResult checks BUNDLE_KEY_SETUP_AUTO_PAY
     * first, then the plain success flag, then the calendar flag. The next-due-day extra holds a
     * Calendar used as the reminder time.
     */
    public static final String BUNDLE_KEY_SUCCESSFUL_PAYMENT = "bundle_key_successful_payment";
    public static final String BUNDLE_KEY_SUCCESSFUL_PAYMENT_NEXT_DUE_DAY = "bundle_key_successful_payment_next_due_day";
    public static final String BUNDLE_KEY_SUCCESSFUL_PAYMENT_SHOW_CALENDAR = "bundle_key_successful_payment_show_calendar";
    /**
     * Any RESULT_OK result whose extras hold this key as true opens the rate-us dialog after the
     * request-specific handling. The key is then removed from the returned intent.
     */
    public static final String BUNDLE_KEY_SHOW_RATE_US = "bundle_key_show_rate_us";
    /**
     * Holds the name of a PropertyAnnouncement.AnnouncementEventType returned by the announcement
     * popup. It is parsed with valueOf, so it must match a constant name exactly.
     */
    public static final String BUNDLE_KEY_ANNOUNCEMENT_TYPE = "bundle_key_announcement_type";
    public static final String BUNDLE_KEY_SETUP_AUTO_PAY = "bundle_key_setup_auto_pay";

    /**
     * Request codes passed to startActivityForResult and switched on in onActivityResult.
     * navToActivity takes its code from the KEY_START_ACTIVITY_FOR_RESULT_CODE extra and uses 0
     * when that extra is absent.
     */
    public static final int INTENT_REQUEST_CODE_SETTINGS = 7;
    public static final int INTENT_REQUEST_CODE_PROFILE_SELECTION = 4;
    public static final int INTENT_REQUEST_CODE_PAYMENT = 9;
    public static final int INTENT_REQUEST_CODE_FINGERPRINT_SIGN_IN = 8;
    public static final int INTENT_REQUEST_CODE_MAKE_ONE_TIME_PAYMENT = 10;
    public static final int INTENT_REQUEST_CODE_REQUEST_WORK_ORDER = 11;
    public static final int INTENT_REQUEST_CODE_CREATE_RESERVATION = 12;
    public static final int INTENT_REQUEST_CODE_ANNOUNCEMENT = 13;
    public static final int INTENT_REQUEST_CODE_RESIDENT_SELECTION = 14;

    /**
     * Event ids passed to HomeActivityListener.OnEvent. The menu-set and custom-page events carry
     * their data in the bundle, under ARG_TILE_ITEMS and ARG_CUSTOM_PAGES. Every other event sent
     * from this class goes out with a null bundle.
     */
    static final int EVENT_PROFILE_UPDATED = 1;
    static final int EVENT_PAYMENT_INFO_LOADED = 2;
    static final int EVENT_PAYMENT_INFO_REQUEST_START = 3;
    static final int EVENT_PAYMENT_INFO_REQUEST_END = 4;
    static final int EVENT_ONE_TIME_PAYMENT_MADE = 5;
    static final int EVENT_MENU_SET_LOADED = 6;
    static final int EVENT_CUSTOM_PAGES_LOADED = 7;

    /**
     * Saved-state keys for the pending profile photo path, the unrated work orders and whether the
     * announcement popup was already shown. A recreated activity therefore keeps the photo file it
     * is waiting for and does not reopen the popup.
     */
    private final static String BUNDLE_KEY_PROFILE_PHOTO_PATH = "bundle_key_profile_photo_path";
    private final static String BUNDLE_KEY_UNRATED_WO = "bundle_key_unrated_wo";
    private final static String BUNDLE_KEY_HIDE_ANNOUNCEMENTS = "bundle_key_hide_announcements";

    /**
     * Starts non-null. The contact, custom page, inspection and payment loads change it in place.
     * onProfileUpdated and the payment request result replace it with a new object.
     * getResidentProfile returns it to outside callers.
     */
    protected ResidentProfile mProfile = new ResidentProfile();
    /**
     * Comes from the launching intent or the resident-selection result and stays null when neither
     * supplies one.
     */
    protected GuarantorResident mResident;
    protected DrawerLayout mDrawerLayout;
    protected Dialog mProgressDialog;
    /**
     * Every profile handed in by the launching intent. More than one, with no named selected
     * profile, sends the user to profile selection. The active profile's position in this list
     * becomes the session grabber's resident index.
     */
    protected ArrayList<ResidentProfile> mResidentProfiles = new ArrayList<>();
    protected ArrayList<PropertyAnnouncement> mAnnouncements = new ArrayList<>();
    protected ArrayList<CustomPage> mCustomPages = new ArrayList<>();
    protected ArrayList<ResidentContact> mResidentContacts = new ArrayList<>();
    /**
     * Rebuilt on every profile update: cleared, then refilled with the new name card and tile
     * button fragments. Fragments from a previous profile therefore stop receiving events.
     */
    protected ArrayList<HomeActivityListener> mHomeActivityListeners = new ArrayList<>();

    /**
     * Work orders waiting for a rating. WorkOrderTask clears and refills the list, the rating
     * dialog reads it when the popup returns a WoRating event, and it is kept across recreation
     * through the saved state.
     */
    private final ArrayList<Request> mUnratedRequests = new ArrayList<>();
    /**
     * Registered with the local broadcast manager only between onStart and onStop.
     */
    private final CloudMessageBroadcastReceiver mBroadcastReceiver = new CloudMessageBroadcastReceiver(this);

    /**
     * One reference per kind of load. A newer load can cancel the older one, onStop can cancel all
     * of them, and PaymentInfoTask.onCancelled can tell whether it is still the current task.
     */
    private PropertyAnnouncementsGetTask mAnnouncementsGetTask;
    private PaymentInfoTask mPaymentInfoTask;
    private PushNotificationTokenSetTask mPushNotificationTokenSetTask;
    private InspectionInfoTask mInspectionInfoTask;
    private MenuSetGetTask mMenuSetGetTask;
    private CustomPageTask mCustomPageTask;
    private ResidentContactListTask mResidentContactListTask;
    private WorkOrderTask mWorkOrderTask;
    /**
     * Completion flags, one per load. Each is cleared when its load starts, and set in
     * onPostExecute, in onCancelled, or at once when the load is skipped.
     * hideProgressDialog(false) closes the dialog only when all seven are true.
     */
    private boolean mHasCompletedPropertyAnnouncementsGetTask = false;
    private boolean mHasCompletedPaymentInfoTask = false;
    private boolean mHasCompletedInspectionInfoTask = false;
    private boolean mHasCompletedMenuSetGetTask = false;
    private boolean mHasCompletedCustomPageTask = false;
    private boolean mHasCompletedResidentContactListTask = false;
    private boolean mHasCompletedWorkOrderTask = false;
    private CustomNavigationView mNavigationView = null;
    /**
     * Path of the file read by the request-code-200 branch of onActivityResult. It is set from
     * outside through setProfilePhotoPath and saved across recreation. It starts empty.
     */
    private String mProfilePhotoPath = "";
    /**
     * True between onPause and onResume. While it is true, a popup that becomes ready is deferred
     * through mIsWaitingToShowAnnouncements instead of opening.
     */
    private boolean isPaused = false;
    private boolean mIsWaitingToShowAnnouncements = false;
    /**
     * Set when the popup is launched and restored from saved state. Every path that opens the
     * popup checks it first, so the popup opens at most once for this activity.
     */
    private boolean mHasShownAnnouncements = false;
    /**
     * Set by the inspection and work-order loads. Either one being true is enough to open the
     * popup, even when no property announcement arrived.
     */
    private boolean mShowInspectionAnnouncement = false;
    private boolean mShowWorkOrderRatingAnnouncement = false;
    /**
     * Set by the first payment-load cancellation that is neither superseded nor a certificate
     * error, and never cleared afterwards. Only that first cancellation schedules a delayed retry;
     * later ones report the failure.
     */
    private boolean mIsRetryingPaymentInfoTask = false;

    /**
     * A listener which can be notified of events raised by the home activity.
     */
    public interface HomeActivityListener
    {
        /**
         * Every call from this class comes from lifecycle callbacks or from AsyncTask
         * onPreExecute, onPostExecute and onCancelled, all of which run on the main thread. Most
         * events arrive with a null bundle.
         */
        void OnEvent(int eventId, Bundle data);
    }

    /**
     * Gets the current resident profile.
     *
     * @return The resident profile.
     */
    @SuppressWarnings("unused")
    public ResidentProfile getResidentProfile()
    {
        // A null profile is replaced by an empty one and kept, so callers never receive null.
        if (mProfile == null)
        {
            mProfile = new ResidentProfile();
        }

        return mProfile;
    }

    /**
     * Gets the current guarantor resident profile.
     *
     * @return
     * The resident profile.
     */
    @Nullable
    public GuarantorResident getGuarantorResident()
    {
        // Null until a resident is passed in the launching intent or returned by the
        // resident-selection screen.
        return mResident;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Common.checkUserInactivity(this);
        Common.setCustomTitle(this, getString(R.string.home));

        // The menu drawable is tinted to the theme's light colour before it becomes the up
        // indicator. The indicator's tap reaches onOptionsItemSelected as android.R.id.home and
        // toggles the drawer.
        Drawable navIcon = ContextCompat.getDrawable(this, R.drawable.ic_menu);

        if (navIcon != null)
        {
            navIcon.setColorFilter(ColorManager.getInstance().getColor(this, R.color.c_light_x3), PorterDuff.Mode.SRC_IN);
        }

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setHomeAsUpIndicator(navIcon);
            // QA builds get a different accessibility id. onCreateOptionsMenu makes the same
            // choice for the home menu item.
            getSupportActionBar().setHomeActionContentDescription(getString(Common.IS_QA ? R.string.acc_id_home_menu : R.string.acc_id_home_navigation));
        }

        setContentView(R.layout.activity_home);

        final SharedPreferences prefs = getSharedPreferences(getString(R.string.pref_key), MODE_PRIVATE);
        final String username = prefs.getString(getString(R.string.pref_key_username), "");
        final String enrolledUsername = prefs.getString(getString(R.string.pref_key_username_for_fingerprint_sign_in), "");
        final boolean isUsingFingerprint = prefs.getBoolean(getString(R.string.pref_key_is_using_fingerprint), false);
        // The returned set is copied because SharedPreferences does not allow changes to the
        // instance getStringSet returns. The copy, with the current username added, is written
        // back when fingerprint setup is offered.
        final Set<String> hasAskedFingerprintSetupUsers = new HashSet<>(prefs.getStringSet(getString(R.string.pref_key_has_asked_fingerprint_setup_users), new HashSet<String>()));
        // Setup counts as already offered only if the global flag is set and this username is in
        // the asked set. For example, a second user signing in on a device where nobody is
        // enrolled is still offered setup.
        final boolean hasAskedFingerprintSetup = prefs.getBoolean(getString(R.string.pref_key_has_asked_fingerprint_setup), false) && hasAskedFingerprintSetupUsers != null && hasAskedFingerprintSetupUsers.contains(username);
        FingerprintManager fingerprintManager = null;

        // Compared ignoring case, so a stored enrolled name that differs only in letter case still
        // re-enables fingerprint sign-in.
        if (username != null && username.equalsIgnoreCase(enrolledUsername))
        {
            // Re-enable fingerprint sign in when the current user is the one enrolled for it.
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(getString(R.string.pref_key_is_fingerprint_disabled), false);
            // commit() writes the preference synchronously, before onCreate goes on.
            editor.commit();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // FingerprintManager is only fetched from API 23. Below that it stays null and the
            // setup offer further down is skipped.
            fingerprintManager = getSystemService(FingerprintManager.class);
        }

        // The home background is drawn with the theme tint layered over it using SRC_OVER.
        final Drawable bgDrawable = ColorManager.getInstance().getDrawable(this, R.drawable.background_home);
        bgDrawable.setColorFilter(ColorManager.getInstance().getColor(this, R.color.home_bg_tint), PorterDuff.Mode.SRC_OVER);
        findViewById(R.id.background_activity_home).setBackground(bgDrawable);

        mNavigationView = findViewById(R.id.cnv_activity_home_nav_view);
        // The drawer reports link taps back through onMenuItemClicked. It also gets the activity
        // it needs for its own work.
        mNavigationView.setMenuLinkListener(this);
        mNavigationView.setActivity(this);

        mDrawerLayout = findViewById(R.id.drawer_activity_home_layout);

        // Check if there is a saved instance.
        if (savedInstanceState != null)
        {
            try
            {
                // Check if we have a saved profile photo path.
                if (savedInstanceState.getString(BUNDLE_KEY_PROFILE_PHOTO_PATH) != null)
                {
                    // Restored before any result is delivered, so a photo result that arrives
                    // after recreation still finds its file path.
                    mProfilePhotoPath = savedInstanceState.getString(BUNDLE_KEY_PROFILE_PHOTO_PATH);
                    savedInstanceState.remove(BUNDLE_KEY_PROFILE_PHOTO_PATH);
                }

                // The list was stored by onSaveInstanceState as an ArrayList of Request, which is
                // what makes the unchecked cast below hold.
                if (savedInstanceState.getSerializable(BUNDLE_KEY_UNRATED_WO) != null)
                {
                    mUnratedRequests.clear();

                    // noinspection unchecked
                    final ArrayList<Request> requests = (ArrayList<Request>)savedInstanceState.getSerializable(BUNDLE_KEY_UNRATED_WO);

                    if (requests != null)
                    {
                        mUnratedRequests.addAll(requests);
                    }

                    savedInstanceState.remove(BUNDLE_KEY_UNRATED_WO);
                }

                // A missing key reads as false, so a fresh launch still allows the popup.
                mHasShownAnnouncements = savedInstanceState.getBoolean(BUNDLE_KEY_HIDE_ANNOUNCEMENTS);
                savedInstanceState.remove(BUNDLE_KEY_HIDE_ANNOUNCEMENTS);
            }
            catch (Exception e)
            {
                Common.logException(e);
            }
        }
        
        // Attempt to retrieve the resident profile.
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            final Bundle extras = getIntent().getExtras();

            if (extras.getSerializable("bundle_key_selected_profile") != null)
            {
                // Senders and receivers of profiles all use the key bundle_key_selected_profile,
                // and the cast relies on a ResidentProfile being stored under it.
                mProfile = (ResidentProfile) extras.getSerializable("bundle_key_selected_profile");
            }

            if (extras.getSerializable("bundle_key_selected_resident") != null)
            {
                mResident = (GuarantorResident)extras.getSerializable("bundle_key_selected_resident");
            }
        }

        // Check if we have multiple profiles.
        mResidentProfiles.clear();

        if (getIntent() != null && getIntent().getExtras() != null)
        {
            Bundle extras = getIntent().getExtras();

            // noinspection unchecked
            final ArrayList<ResidentProfile> profiles = (ArrayList<ResidentProfile>) extras.getSerializable("bundle_key_profiles");

            if (profiles != null)
            {
                mResidentProfiles.addAll(profiles);
            }

            getIntent().getExtras().remove("bundle_key_profiles");
        }

        // A profile with a non-empty full name wins. Otherwise zero or one profile means no choice
        // is needed. Examples: one profile and no name, that profile is used. Zero profiles and no
        // name, nothing loads and the session grabber is not started. Three profiles and no name,
        // the selection screen opens and its result reaches onProfileUpdated.
        if (mResidentProfiles.size() <= 1 || (mProfile != null && mProfile.getFullName() != null && mProfile.getFullName().length() > 0))
        {
            if (mProfile != null && mProfile.getFullName() != null && mProfile.getFullName().length() > 0)
            {
                onProfileUpdated(mProfile);
            }
            else if (mResidentProfiles.size() > 0)
            {
                onProfileUpdated(mResidentProfiles.get(0));
            }
        }
        else
        {
            final Intent intent = new Intent(this, ProfileSelectionActivity.class);
            final Bundle extras = new Bundle();
            extras.putSerializable("bundle_key_profiles", mResidentProfiles);
            intent.putExtras(extras);
            startActivityForResult(intent, INTENT_REQUEST_CODE_PROFILE_SELECTION);
        }

        // Offered only on API 23 or later, when not yet offered to this user, with fingerprint
        // sign-in off, hardware detected and no enrolled username. The asked state is committed
        // before FingerprintActivity starts, so the offer is not repeated on the next create.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasAskedFingerprintSetup && !isUsingFingerprint && fingerprintManager != null && fingerprintManager.isHardwareDetected() && (enrolledUsername == null || enrolledUsername.length() == 0))
        {
            if (hasAskedFingerprintSetupUsers != null)
            {
                hasAskedFingerprintSetupUsers.add(username);
            }

            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(getString(R.string.pref_key_has_asked_fingerprint_setup), true);
            editor.putStringSet(getString(R.string.pref_key_has_asked_fingerprint_setup_users), hasAskedFingerprintSetupUsers);
            editor.commit();

            final Intent intent = new Intent(this, FingerprintActivity.class);
            startActivityForResult(intent, INTENT_REQUEST_CODE_FINGERPRINT_SIGN_IN);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Pairs with the unregister at the start of onStop, so broadcasts reach this activity only
        // while it is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("current_activity_intent_filter"));

        // The payment load that onStop cut short runs again.
        if (mPaymentInfoTask != null && mPaymentInfoTask.getStatus() == AsyncTask.Status.PENDING)
        {
            // Only a task that has never been executed has status PENDING, and that is the
            // unstarted replacement onStop leaves behind. A running or finished payment task is
            // left alone.
            mPaymentInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        isPaused = false;

        // Opens a popup that a load made ready while the activity was paused. The extras match
        // those the loads use. The profile added here is also added by navToActivity itself.
        if (mIsWaitingToShowAnnouncements && !mHasShownAnnouncements)
        {
            mIsWaitingToShowAnnouncements = false;
            mHasShownAnnouncements = true;
            Bundle extras = new Bundle();
            extras.putString("bundle_key_start_with_fragment_name", PropertyAnnouncementPopupFragment.class.getCanonicalName());
            extras.putSerializable("bundle_key_selected_profile", mProfile);
            extras.putInt("KEY_START_ACTIVITY_FOR_RESULT_CODE", INTENT_REQUEST_CODE_ANNOUNCEMENT);
            navToActivity(BlankActivity.class, extras);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Read by the announcement, inspection and work-order loads to choose between opening the
        // popup now and deferring it to onResume.
        isPaused = true;
    }

    @Override
    protected void onStop()
    {
        // Unregister the cloud message broadcaster.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);

        try
        {
            // Cancel all tasks.
            if (mAnnouncementsGetTask != null)
            {
                // A cancelled task skips onPostExecute and runs onCancelled instead. For these
                // loads, onCancelled marks the load completed unless a certificate error was
                // recorded. The payment load is the only one that is re-run on the next start.
                mAnnouncementsGetTask.cancel(true);
            }

            if (mPaymentInfoTask != null)
            {
                mPaymentInfoTask.cancel(true);

                // A load cut short here is run again by onStart.
                if (!mHasCompletedPaymentInfoTask)
                {
                    // The replacement is created but not executed, so its status stays PENDING for
                    // onStart. The old task's onCancelled also sees that it is no longer current
                    // and returns without retrying.
                    mPaymentInfoTask = new PaymentInfoTask();
                }
            }

            if (mPushNotificationTokenSetTask != null)
            {
                mPushNotificationTokenSetTask.cancel(true);
            }

            if (mInspectionInfoTask != null)
            {
                mInspectionInfoTask.cancel(true);
            }

            if (mMenuSetGetTask != null)
            {
                mMenuSetGetTask.cancel(true);
            }

            if (mCustomPageTask != null)
            {
                mCustomPageTask.cancel(true);
            }

            if (mResidentContactListTask != null)
            {
                mResidentContactListTask.cancel(true);
            }

            if (mWorkOrderTask != null)
            {
                mWorkOrderTask.cancel(true);
            }
        }
        catch (Exception e)
        {
            Common.logException(e);
        }

        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);

        // Always written, so a restored activity keeps the popup closed once it has been shown.
        bundle.putBoolean(BUNDLE_KEY_HIDE_ANNOUNCEMENTS, mHasShownAnnouncements);

        // The photo path and the unrated list are written only when non-empty. onCreate treats a
        // missing key as nothing to restore.
        if (mProfilePhotoPath != null && mProfilePhotoPath.length() > 0)
        {
            bundle.putString(BUNDLE_KEY_PROFILE_PHOTO_PATH, mProfilePhotoPath);
        }

        if (mUnratedRequests != null && mUnratedRequests.size() > 0)
        {
            bundle.putSerializable(BUNDLE_KEY_UNRATED_WO, mUnratedRequests);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The inflated menu only supplies accessibility descriptions. Its placeholder item is
        // disabled and given an empty description, and the menu is always shown.
        getMenuInflater().inflate(R.menu.hidden, menu);

        for (int i = 0; i < menu.size(); i++)
        {
            final MenuItem mi = menu.getItem(i);

            if (mi.getItemId() == android.R.id.home)
            {
                if (Common.IS_QA)
                {
                    MenuItemCompat.setContentDescription(mi, getString(R.string.acc_id_home_menu));
                }
                else
                {
                    MenuItemCompat.setContentDescription(mi, getString(R.string.acc_id_home_navigation));
                }
            }
            else if (mi.getItemId() == R.id.action_hidden)
            {
                MenuItemCompat.setContentDescription(mi, "");
                mi.setEnabled(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Toggle the navigation drawer from the home button.
        if (item.getItemId() == android.R.id.home)
        {
            // Closing collapses the drawer's expanded menu before the drawer closes. Opening
            // leaves the menu as it was.
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
            {
                mNavigationView.collapseMenu();
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
            else
            {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every result, whatever its code or outcome.
        mNavigationView.collapseMenu();

        // Only RESULT_OK is routed. RESULT_CANCELED is ignored, and any other code, such as
        // RESULT_FIRST_USER, shows the general error snackbar.
        if (resultCode == RESULT_OK)
        {
            // Check the requestCode value.
            switch (requestCode)
            {
                case INTENT_REQUEST_CODE_RESIDENT_SELECTION:
                    if (data != null && data.getExtras() != null)
                    {
                        // The returned resident replaces mResident, and becomes null if the extras
                        // hold none. The current profile is then re-applied, so every load
                        // restarts for the new resident.
                        mResident = (GuarantorResident)data.getExtras().getSerializable("bundle_key_selected_resident");
                    }

                    onProfileUpdated(mProfile);
                    break;
                case INTENT_REQUEST_CODE_PROFILE_SELECTION:
                    if (data != null && data.getExtras() != null)
                    {
                        // If the result holds no profile, onProfileUpdated receives null. It then
                        // loads nothing but still restarts the session grabber with index 0.
                        onProfileUpdated((ResidentProfile) data.getExtras().getSerializable("bundle_key_selected_profile"));
                    }

                    break;
                case INTENT_REQUEST_CODE_SETTINGS:
                    // Check if we have a profile in the result.
                    if (data != null && data.getExtras() != null)
                    {
                        // A returned profile takes priority, so the log-out flag is read only when
                        // no profile came back.
                        if (data.getExtras().getSerializable("bundle_key_selected_profile") != null)
                        {
                            onProfileUpdated((ResidentProfile) data.getExtras().getSerializable("bundle_key_selected_profile"));
                        }
                        else if (data.getExtras().getBoolean(BUNDLE_KEY_LOG_OUT))
                        {
                            // Set application data.
                            final SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.pref_key), MODE_PRIVATE).edit();
                            // Same sign-out steps as the back-press dialog. The caller of this
                            // activity then receives RESULT_OK with bundle_key_has_launched and
                            // bundle_key_hide_biometric set to true.
                            editor.putBoolean(getString(R.string.pref_key_push_notification_is_user_signed_in), false);
                            editor.putString(getString(R.string.pref_key_push_notification_pmuserexresxrefid), "");
                            editor.commit();

                            final Intent intent = new Intent();
                            intent.putExtra("bundle_key_has_launched", true);
                            intent.putExtra("bundle_key_hide_biometric", true);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }

                    break;
                case INTENT_REQUEST_CODE_PAYMENT:
                    // Only the stored profile object is replaced. No load restarts, the fragments
                    // are not notified, and the drawer is not rebuilt.
                    ResidentProfile updatedProfile = null;

                    if (data != null && data.getExtras() != null && data.getExtras().getSerializable("bundle_key_selected_profile") != null)
                    {
                        updatedProfile = (ResidentProfile)data.getExtras().getSerializable("bundle_key_selected_profile");
                    }

                    if (updatedProfile != null)
                    {
                        mProfile = updatedProfile;
                    }

                    break;
                case INTENT_REQUEST_CODE_MAKE_ONE_TIME_PAYMENT:
                    // Payment info is reloaded after any successful one-time payment result,
                    // before the follow-up action. This reload uses execute(), the serial
                    // executor, whereas onProfileUpdated uses the thread pool.
                    if (mPaymentInfoTask != null)
                    {
                        mPaymentInfoTask.cancel(true);
                    }

                    mHasCompletedPaymentInfoTask = false;
                    mPaymentInfoTask = new PaymentInfoTask();
                    mPaymentInfoTask.execute();

                    if (data != null && data.getExtras() != null)
                    {
                        // The three follow-ups are exclusive and checked in this order: auto-pay
                        // setup, plain success with the rate-us dialog, then success with a
                        // calendar reminder.
                        if (data.getExtras().getBoolean(BUNDLE_KEY_SETUP_AUTO_PAY))
                        {
                            Intent intent = new Intent(this, BlankActivity.class);
                            Bundle extras = new Bundle();
                            extras.putSerializable("bundle_key_selected_profile", mProfile);
                            extras.putString("bundle_key_start_with_fragment_name", PaymentAutopayStartFragment.class.getCanonicalName());
                            extras.putString("bundle_key_fragment_title", getString(R.string.menu_payments_auto_pay));
                            intent.putExtras(extras);
                            // The auto-pay screen reports back under the payment request code,
                            // which only copies back a returned profile.
                            startActivityForResult(intent, INTENT_REQUEST_CODE_PAYMENT);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                        else if (data.getExtras().getBoolean(BUNDLE_KEY_SUCCESSFUL_PAYMENT))
                        {
                            if (!isFinishing())
                            {
                                Common.logAnalyticCustom(this, Common.AnalyticsEvent.PaymentOneTimeMade.name());
                            }

                            // Removing the key from the intent stops the rate-us check after the
                            // switch from opening the same dialog a second time.
                            data.removeExtra(BUNDLE_KEY_SHOW_RATE_US);
                            PropertyRatingReview.showRateUsDialog(this, false);
                        }
                        else if (data.getExtras().getBoolean(BUNDLE_KEY_SUCCESSFUL_PAYMENT_SHOW_CALENDAR))
                        {
                            if (!isFinishing())
                            {
                                Common.logAnalyticCustom(this, Common.AnalyticsEvent.PaymentOneTimeMade.name());
                            }

                            Calendar cal = Calendar.getInstance();

                            // A present key whose value is null also ends up on the default date
                            // below.
                            if (data.getExtras().containsKey(BUNDLE_KEY_SUCCESSFUL_PAYMENT_NEXT_DUE_DAY))
                            {
                                cal = (Calendar) data.getExtras().getSerializable(BUNDLE_KEY_SUCCESSFUL_PAYMENT_NEXT_DUE_DAY);
                            }

                            // Default to the first day of next month.
                            if (cal == null)
                            {
                                // Example: a payment on 20 March gives 1 April at 00:00:00.000. On
                                // 31 January, adding one month lands on the last day of February
                                // before the day is set to 1, giving 1 February.
                                cal = Calendar.getInstance();
                                cal.add(Calendar.MONTH, 1);
                                cal.set(Calendar.DAY_OF_MONTH, 1);
                                cal.set(Calendar.HOUR_OF_DAY, 0);
                                cal.set(Calendar.MINUTE, 0);
                                cal.set(Calendar.SECOND, 0);
                                cal.set(Calendar.MILLISECOND, 0);
                            }

                            // An edit intent for a single calendar event item. It is prefilled
                            // with the reminder title, and its end is 60 × 1000 ms, one minute,
                            // after its start.
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setType("vnd.android.cursor.item/event");
                            intent.putExtra(CalendarContract.Events.TITLE, getString(R.string.payment_pay_reminder_title));
                            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());
                            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis() + 60 * 1000);
                            startActivity(intent);
                        }
                    }

                    break;
                case INTENT_REQUEST_CODE_ANNOUNCEMENT:
                    // Check if we should display the WO rating prompt.
                    if (data != null && data.getExtras() != null && data.getExtras().getString(BUNDLE_KEY_ANNOUNCEMENT_TYPE) != null)
                    {
                        // The returned type name is mapped with valueOf. Only WoRating and
                        // PropertyReview lead to a dialog; any other type does nothing here.
                        final PropertyAnnouncement.AnnouncementEventType eventType = PropertyAnnouncement.AnnouncementEventType.valueOf(data.getExtras().getString(BUNDLE_KEY_ANNOUNCEMENT_TYPE));

                        if (eventType == PropertyAnnouncement.AnnouncementEventType.WoRating)
                        {
                            // The dialog receives the live list that WorkOrderTask filled or that
                            // saved state restored. The third argument is passed as null.
                            RequestRating.showWORatingDialog(this, mUnratedRequests, null);
                        }
                        else if (eventType == PropertyAnnouncement.AnnouncementEventType.PropertyReview)
                        {
                            PropertyRatingReview.showPropertyReviewCategoryDialog(this);
                        }
                    }
                    break;
                case 200:
                    try
                    {
                        // This branch ignores data and encodes the file at the path stored earlier
                        // through setProfilePhotoPath, on a background thread.
                        new PhotoFromFileTask().execute(mProfilePhotoPath);
                    }
                    catch (OutOfMemoryError oome)
                    {
                        Common.logException(oome);
                    }
                    catch (Exception e)
                    {
                        Common.logException(e);
                    }

                    break;
                case 100:
                    InputStream in = null;

                    try
                    {
                        // This branch reads the picked content URI from data instead. The stream
                        // is decoded into a bitmap here, on the main thread, and only the base-64
                        // encoding runs in the task.
                        if (data != null && data.getData() != null)
                        {
                            in = getContentResolver().openInputStream(data.getData());
                            new PhotoFromBitmapTask().execute(BitmapFactory.decodeStream(in));
                        }
                    }
                    catch (FileNotFoundException fnfe)
                    {
                        Common.logException(fnfe);
                    }
                    catch (Exception e)
                    {
                        Common.logException(e);
                    }
                    catch (OutOfMemoryError oome)
                    {
                        Common.logException(oome);
                    }
                    finally
                    {
                        // The stream is closed on every path once decoding has finished or failed.
                        // A close failure is only logged.
                        try
                        {
                            if (in != null)
                            {
                                in.close();
                            }
                        }
                        catch (Exception e)
                        {
                            Common.logException(e);
                        }
                    }

                    break;
                default:
                    break;
            }

            // Applies to every RESULT_OK result after its case has run, including request code 0
            // from navToActivity calls that set no explicit code.
            if (data != null && data.getExtras() != null && data.getExtras().containsKey(BUNDLE_KEY_SHOW_RATE_US))
            {
                if (data.getExtras().getBoolean(BUNDLE_KEY_SHOW_RATE_US))
                {
                    PropertyRatingReview.showRateUsDialog(this, false);
                }

                data.removeExtra(BUNDLE_KEY_SHOW_RATE_US);
            }
        }
        else if (resultCode != RESULT_CANCELED)
        {
            Snackbar.make(findViewById(R.id.activity_home_content_container), getString(R.string.err_msg_general), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Ask user to log out.
        try
        {
            Common.hideSoftKeyboard(this);
            // super.onBackPressed() is never called, so back always asks to sign out. The negative
            // button has no listener, so cancelling just keeps the home screen.
            final AlertDialog dialog = Common.createWarningDialog(this, "", getString(R.string.dialog_sign_out), getString(R.string.sign_out), getString(android.R.string.cancel), (dialogInterface, i) ->
            {
                // Set application data.
                final SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.pref_key), MODE_PRIVATE).edit();
                // Clears the signed-in push flag and the push id. It then returns RESULT_OK to the
                // caller with flag_key_time_out false, alongside the same extras the settings
                // log-out sends.
                editor.putBoolean(getString(R.string.pref_key_push_notification_is_user_signed_in), false);
                editor.putString(getString(R.string.pref_key_push_notification_pmuserexresxrefid), "");
                editor.commit();

                final Intent intent = new Intent();
                intent.putExtra("bundle_key_has_launched", true);
                intent.putExtra("flag_key_time_out", false);
                intent.putExtra("bundle_key_hide_biometric", true);
                setResult(Activity.RESULT_OK, intent);
                finish();

            }, null);

            // Accessibility ids are set only in QA builds, and only when the helper actually
            // returned a dialog.
            if (dialog != null && Common.IS_QA)
            {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setContentDescription(getString(R.string.acc_id_log_out));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setContentDescription(getString(R.string.acc_id_cancel_dialog));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Call this method to display the erroneous situation on async task.
     *
     * @param message The error message.
     */
    private void onAsyncTaskFailed(@NonNull final String message)
    {
        // Failure path shared by every load. Besides the snackbar, it always sends
        // EVENT_PAYMENT_INFO_REQUEST_END, whichever task failed. It then closes the dialog only if
        // all completion flags are already set.
        Snackbar.make(findViewById(R.id.activity_home_content_container), message, Snackbar.LENGTH_LONG).show();
        sendUpdateToListeners(EVENT_PAYMENT_INFO_REQUEST_END, null);
        hideProgressDialog(false);
    }

    /**
     * Starts a new activity within the application, packaging the current
     * user's profile.
     *
     * @param activityClass
     *            The activity which will be started.
     * @param extras
     *            Extra arguments which can be passed to the activity.
     */
    public void navToActivity(@Nullable final Class<?> activityClass, @Nullable Bundle extras)
    {
        // A null class makes this a no-op, so drawer links without a target do nothing.
        if (activityClass == null)
        {
            return;
        }

        final Intent intent = new Intent(this, activityClass);

        if (extras == null)
        {
            extras = new Bundle();
        }

        // Deep-link branch. When the fragment arguments carry custom_page_detail, the page URL is
        // opened as an external intent and activityClass is never started. The method returns even
        // when the page object itself is null.
        if (extras.containsKey("deepLink") && extras.containsKey("bundle_key_start_fragment_with_args"))
        {
            final Bundle fragmentArgs = extras.getBundle("bundle_key_start_fragment_with_args");

            if (fragmentArgs != null && fragmentArgs.containsKey("custom_page_detail"))
            {
                final CustomPage cp = (CustomPage)fragmentArgs.getSerializable("custom_page_detail");

                if (cp != null)
                {
                    try
                    {
                        // The URL is parsed as an intent: URI. Adding CATEGORY_BROWSABLE, clearing
                        // the component and selector, and masking out the four URI grant flags
                        // leaves an implicit intent that only browsable-capable activities can
                        // resolve and that grants no URI permissions.
                        final Intent appIntent = Intent.parseUri(cp.getUrl(), Intent.URI_INTENT_SCHEME);
                        appIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        appIntent.setComponent(null);
                        appIntent.setSelector(null);
                        appIntent.setFlags(appIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));

                        // If no activity resolves but the parsed intent names a package, that
                        // package name goes to Common.navigateToPlayStoreFromPackageName. With
                        // neither, the thrown exception lands in the catch, which shows the
                        // general error dialog.
                        if (appIntent.resolveActivity(getPackageManager()) != null)
                        {
                            // Started without a request code, so the app's result never reaches
                            // the camera branch (200) of onActivityResult.
                            startActivity(appIntent);
                        }
                        else if (appIntent.getPackage() != null)
                        {
                            Common.navigateToPlayStoreFromPackageName(this, appIntent.getPackage());
                        }
                        else
                        {
                            throw new ActivityNotFoundException();
                        }
                    }
                    catch (Exception e)
                    {
                        Common.createInformationDialog(this, getString(R.string.err_msg_general), "");
                    }
                }

                return;
            }
        }

        // Add the resident profile.
        extras.putSerializable("bundle_key_selected_profile", mProfile);

        // The profile list is sent only when the caller asks with include_res_profiles. An empty
        // list is sent in place of null.
        if (extras.containsKey("include_res_profiles"))
        {
            extras.putSerializable("bundle_key_profiles", mResidentProfiles == null ? new ArrayList<>() : mResidentProfiles);
        }

        // Request code 0 is used unless the caller sets KEY_START_ACTIVITY_FOR_RESULT_CODE.
        // Results with code 0 reach the default case of onActivityResult but still get the rate-us
        // check.
        int requestCode = 0;

        if (extras.containsKey("KEY_START_ACTIVITY_FOR_RESULT_CODE"))
        {
            requestCode = extras.getInt("KEY_START_ACTIVITY_FOR_RESULT_CODE");
        }

        intent.putExtras(extras);
        startActivityForResult(intent, requestCode);
        // Every screen opened through this method uses the fade-in and fade-out transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void setProfilePhotoPath(String profilePhotoPath)
    {
        // Must be set before the request-code-200 result arrives. The value is also saved across
        // recreation by onSaveInstanceState.
        mProfilePhotoPath = profilePhotoPath;
    }

    /**
     * Called whenever the resident profile has been changed or set.
     * 
     * @param profile
     *            The different profile.
     */
    private void onProfileUpdated(final ResidentProfile profile)
    {
        // A null profile skips all loading and fragment work but still reaches the session grabber
        // restart at the end, with index 0.
        if (profile != null)
        {
            mProfile = profile;
            mNavigationView.initView();

            // The launching intent's extras are rewritten, so later reads of getIntent() find this
            // profile under bundle_key_selected_profile. An intent without extras gets a new
            // bundle.
            if (getIntent() != null)
            {
                Bundle extras;

                if (getIntent().getExtras() == null)
                {
                    extras = new Bundle();
                }
                else
                {
                    extras = getIntent().getExtras();
                }

                if (extras.containsKey("bundle_key_selected_profile"))
                {
                    extras.remove("bundle_key_selected_profile");
                }

                extras.putSerializable("bundle_key_selected_profile", mProfile);
                getIntent().putExtras(extras);
            }

            // Cookies for this profile's id are cleared before any load for it starts.
            Common.clearCookies(this, mProfile.getPmUserExResXRefId());

            final SharedPreferences prefs = getSharedPreferences(getString(R.string.pref_key), MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            // The previous-user key and the current key receive the same id. The payment manager
            // and PWIO flags are copied from the profile.
            editor.putString(getString(R.string.pref_key_previous_user_pmuserexresxrefid), mProfile.getPmUserExResXRefId());
            editor.putString(getString(R.string.pref_key_pmuserexresxrefid), mProfile.getPmUserExResXRefId());
            editor.putBoolean(getString(R.string.pref_key_resident_is_using_payment_manager), mProfile.isUsingPaymentManager());
            editor.putBoolean(getString(R.string.pref_key_resident_is_using_pwio), mProfile.isUsingPWIO());

            // Update the push notification pmuserexresxrefid.
            editor.putString(getString(R.string.pref_key_push_notification_pmuserexresxrefid), mProfile.getPmUserExResXRefId());

            // Set widget data.
            editor.putString(getString(R.string.pref_key_username_widget), prefs.getString(getString(R.string.pref_key_username), ""));
            editor.putString(getString(R.string.pref_key_password_widget), prefs.getString(getString(R.string.pref_key_password), ""));
            editor.putString(getString(R.string.pref_key_pmuserexresxrefid_widget), mProfile.getPmUserExResXRefId());
            // commit() stores all these preferences synchronously, before
            // configurePushNotification and the loads below read them.
            editor.commit();

            // Create the notification channels and send the push token.
            configurePushNotification();

            // Maintenance-only portals skip the payment load and mark it completed at once, so the
            // progress dialog can still close.
            if (!profile.isMaintenanceOnlyPortal())
            {
                // Every load restarts the same way: cancel the old task, clear its flag, then
                // create a new task and run it on the thread-pool executor so the loads run in
                // parallel.
                if (mPaymentInfoTask != null)
                {
                    mPaymentInfoTask.cancel(true);
                }

                mHasCompletedPaymentInfoTask = false;
                mPaymentInfoTask = new PaymentInfoTask();
                mPaymentInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {
                mHasCompletedPaymentInfoTask = true;
            }

            // Student guarantors get none of the five property loads (announcements, inspection,
            // custom pages, contacts, work orders). Their flags are set to true, so only payment
            // and menu gate the dialog, and the popup never opens.
            if (!profile.isStudentGuarantor())
            {
                if (mAnnouncementsGetTask != null)
                {
                    mAnnouncementsGetTask.cancel(true);
                }

                mHasCompletedPropertyAnnouncementsGetTask = false;
                mAnnouncementsGetTask = new PropertyAnnouncementsGetTask();
                mAnnouncementsGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                if (mInspectionInfoTask != null)
                {
                    mInspectionInfoTask.cancel(true);
                }

                mHasCompletedInspectionInfoTask = false;
                mInspectionInfoTask = new InspectionInfoTask();
                mInspectionInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                if (mCustomPageTask != null)
                {
                    mCustomPageTask.cancel(true);
                }

                mHasCompletedCustomPageTask = false;
                mCustomPageTask = new CustomPageTask();
                mCustomPageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                if (mResidentContactListTask != null)
                {
                    mResidentContactListTask.cancel(true);
                }

                mHasCompletedResidentContactListTask = false;
                mResidentContactListTask = new ResidentContactListTask();
                mResidentContactListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // The work-order load runs only when the profile uses work-order ratings.
                // Otherwise it counts as done and the rating popup trigger is switched off.
                if (mProfile.isUsingWorkOrderRating())
                {
                    if (mWorkOrderTask != null)
                    {
                        mWorkOrderTask.cancel(true);
                    }

                    mHasCompletedWorkOrderTask = false;
                    mWorkOrderTask = new WorkOrderTask();
                    mWorkOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else
                {
                    mHasCompletedWorkOrderTask = true;
                    mShowWorkOrderRatingAnnouncement = false;
                }
            }
            else
            {
                mHasCompletedPropertyAnnouncementsGetTask = true;
                mHasCompletedInspectionInfoTask = true;
                mHasCompletedCustomPageTask = true;
                mHasCompletedResidentContactListTask = true;
                mHasCompletedWorkOrderTask = true;
                mShowWorkOrderRatingAnnouncement = false;

            }

            // The menu set loads for every profile, including student guarantors and
            // maintenance-only portals.
            if (mMenuSetGetTask != null)
            {
                mMenuSetGetTask.cancel(true);
            }

            mHasCompletedMenuSetGetTask = false;
            mMenuSetGetTask = new MenuSetGetTask();
            mMenuSetGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // Remove any existing fragments within the home activity container.
            final Fragment oldNameCardFragment = getSupportFragmentManager().findFragmentByTag("fragment_home_name_card");

            // Each old fragment is removed in its own transaction and the container's views are
            // cleared before fresh fragments are added. Switching profiles therefore does not
            // stack a second set of cards.
            if (oldNameCardFragment != null)
            {
                getSupportFragmentManager().beginTransaction().remove(oldNameCardFragment).commit();
            }

            final Fragment oldTileButtonFragment = getSupportFragmentManager().findFragmentByTag("fragment_home_tile_button");

            if (oldTileButtonFragment != null)
            {
                getSupportFragmentManager().beginTransaction().remove(oldTileButtonFragment).commit();
            }

            final Fragment oldBulletinBoardFragment = getSupportFragmentManager().findFragmentByTag("fragment_bulletin_board");

            if (oldBulletinBoardFragment != null)
            {
                getSupportFragmentManager().beginTransaction().remove(oldBulletinBoardFragment).commit();
            }

            ((LinearLayout) findViewById(R.id.activity_home_content_container)).removeAllViews();
            // The removed fragments hear no more events.
            mHomeActivityListeners.clear();

            // Re-draw the name card fragment.
            final FragmentTransaction nameCardTransaction = getSupportFragmentManager().beginTransaction();
            final HomeNameCardFragment nameCardFragment = new HomeNameCardFragment();
            // The new fragments are registered as listeners as they are created, so they are
            // already in the list when EVENT_PROFILE_UPDATED is sent below.
            addHomeActivityListener(nameCardFragment);
            nameCardTransaction.add(R.id.activity_home_content_container, nameCardFragment, "fragment_home_name_card");
            nameCardTransaction.commit();

            // Re-draw the tile button fragment since we may be switching profiles.
            final HomeTileButtonFragment fragment = new HomeTileButtonFragment();
            addHomeActivityListener(fragment);
            final FragmentTransaction tileButtonTransaction = getSupportFragmentManager().beginTransaction();
            tileButtonTransaction.add(R.id.activity_home_content_container, fragment, "fragment_home_tile_button");
            tileButtonTransaction.commit();

            // Re-draw the bulletin board fragment since we may be switching profiles.
            if (mProfile.showBulletinBoard())
            {
                // The bulletin board is added only when the profile allows it, limited to three
                // messages with a title. It is not registered as a listener.
                final FragmentTransaction bulletinBoardTransaction = getSupportFragmentManager().beginTransaction();
                final PropertyBulletinBoardFragment bulletinBoardFragment = new PropertyBulletinBoardFragment();
                final Bundle args = new Bundle();
                args.putInt("argument_message_limit", 3);
                args.putBoolean("bundle_key_show_title", true);
                bulletinBoardFragment.setArguments(args);
                bulletinBoardTransaction.add(R.id.activity_home_content_container, bulletinBoardFragment, "fragment_bulletin_board");
                bulletinBoardTransaction.commit();
            }

            // Refresh the widget data.
            WidgetProvider.setBalanceText(this, mProfile.getCurrencyCode(), mProfile.getAccountBalance());
            // The widget balance first comes from the profile as passed in. PaymentInfoTask sets
            // it again once the payment load succeeds.
            runOnUiThread(() -> WidgetProvider.sendRefreshBroadcast(HomeActivity.this));

            // Notify the fragments.
            sendUpdateToListeners(EVENT_PROFILE_UPDATED, null);

            // Hide progress bar after 15 seconds just in case the progress dialog is stuck spinning.
            final Runnable closeTask = () -> hideProgressDialog(true);

            // Fallback: after 15000 ms the dialog is forced closed even if a load never set its
            // flag. If the dialog is already gone, hideProgressDialog does nothing.
            final int hideProgressDialogDelayMilliseconds = 15000;
            final Handler handler = new Handler();
            handler.postDelayed(closeTask, hideProgressDialogDelayMilliseconds);
        }

        // Determine which index this profile is; the list size if it is not in the list.
        int index = 0;

        // Example: with profiles whose ids are A, B and C, a profile with id B gives index 1, a
        // profile with id D gives 3, and an empty list gives 0.
        if (profile != null)
        {
            for (ResidentProfile residentProfile : mResidentProfiles)
            {
                // The ids are compared exactly with equals, not ignoring case.
                if (residentProfile.getPmUserExResXRefId().equals(profile.getPmUserExResXRefId()))
                {
                    break;
                }

                index++;
            }
        }

        // The session grabber is restarted after every call to this method, for null profiles as
        // well.
        CafeSessionGrabber.getInstance().setResidentIndex(index);
        CafeSessionGrabber.getInstance().start(this);
    }

    /**
     * Configures push notifications.
     */
    private void configurePushNotification()
    {
        try
        {
            // Create channel notifications based on Android version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Channels exist only from API 26. The property and work-order channels use
                // default importance; the payment and system channels use high importance.
                // Creating a channel again with an existing id does not add a duplicate.
                final NotificationManager notificationManager = getSystemService(NotificationManager.class);

                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.notification_id_property), getString(R.string.notification_title_property), importance);
                notificationManager.createNotificationChannel(notificationChannel);

                importance = NotificationManager.IMPORTANCE_HIGH;
                notificationChannel = new NotificationChannel(getString(R.string.notification_id_payment), getString(R.string.notification_title_payment), importance);
                notificationManager.createNotificationChannel(notificationChannel);

                importance = NotificationManager.IMPORTANCE_DEFAULT;
                notificationChannel = new NotificationChannel(getString(R.string.notification_id_work_order), getString(R.string.notification_title_work_order), importance);
                notificationManager.createNotificationChannel(notificationChannel);

                importance = NotificationManager.IMPORTANCE_HIGH;
                notificationChannel = new NotificationChannel(getString(R.string.notification_id_system), getString(R.string.notification_title_system), importance);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Get the latest token from Firebase.
            final String newToken = FirebaseInstanceId.getInstance().getToken();

            // A null or empty token sends nothing. Otherwise any earlier send still pending is
            // cancelled and replaced by one for this token.
            if (newToken != null && newToken.length() > 0)
            {
                if (mPushNotificationTokenSetTask != null)
                {
                    mPushNotificationTokenSetTask.cancel(true);
                }

                mPushNotificationTokenSetTask = new PushNotificationTokenSetTask(newToken);
                mPushNotificationTokenSetTask.execute();
            }
        }
        catch (IllegalStateException ise)
        {
            ise.printStackTrace();
        }
        catch (Exception e)
        {
            Common.logException(e);
        }
    }

    /**
     * Shows the progress dialog.
     */
    private void showProgressDialog()
    {
        // Every load calls this in onPreExecute. Only the first call creates the dialog, so all
        // loads share one dialog.
        if (mProgressDialog == null)
        {
            mProgressDialog = Common.showLoadingDialog(this);
        }
    }

    /**
     * Hides the progress dialog when tasks are completed.
     * 
     * @param forceHide
     *            True if the progress dialog should be immediately hidden.
     */
    private void hideProgressDialog(boolean forceHide)
    {
        try
        {
            // With forceHide the completion flags are ignored. Both paths set the field to null,
            // so the next showProgressDialog creates a new dialog.
            if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing())
            {
                if (forceHide)
                {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                else if (mHasCompletedPaymentInfoTask && mHasCompletedResidentContactListTask && mHasCompletedCustomPageTask && mHasCompletedMenuSetGetTask && mHasCompletedInspectionInfoTask && mHasCompletedPropertyAnnouncementsGetTask && mHasCompletedWorkOrderTask)
                {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onMenuItemClicked(CustomNavigationView.GridLink link)
    {
        // The drawer closes first. The feedback link is matched by its content description and the
        // property review link by its title ignoring case. Every other link opens its activity
        // with its own extras through navToActivity.
        mDrawerLayout.closeDrawer(GravityCompat.START);

        // Show the rate us dialog if user has clicked on give feedback.
        if (link.getContentDescription().equals(getString(R.string.acc_id_menu_give_feedback)))
        {
            PropertyRatingReview.showRateUsDialog(this, true);
        }
        else if (link.getTitle().equalsIgnoreCase(getString(R.string.menu_property_review)))
        {
            PropertyRatingReview.showPropertyReviewCategoryDialog(this);
        }
        else
        {
            navToActivity(link.getActivityClass(), link.getExtras());
        }
    }

    /**
     * Notifies all HomeActivity fragments that they should update the
     * interfaces. This method should be called whenever the resident profile
     * has been updated.
     * 
     * @param eventType
     *            Determines what event was triggered.
     * @param bundle
     *            Data relevant to the event listener.
     */
    public void sendUpdateToListeners(int eventType, Bundle bundle)
    {
        // Listeners are called in registration order, on the caller's thread.
        for (HomeActivityListener listener : mHomeActivityListeners)
        {
            listener.OnEvent(eventType, bundle);
        }
    }

    /**
     * Call this method to add a HomeActivity listener.
     * 
     * @param listener
     *            The fragment which implements HomeActivityListener.
     */
    public void addHomeActivityListener(HomeActivityListener listener)
    {
        // Duplicates are not filtered out. The list is emptied only when the profile changes.
        mHomeActivityListeners.add(listener);
    }

    /**
     * Used to set and send Firebase push notification tokens to the resident
     * portal.
     */
    private class PushNotificationTokenSetTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * After the call, the service holds the error message that onPostExecute checks to decide
         * whether the send succeeded.
         */
        private final PushNotificationTokenSetWs mWebService = new PushNotificationTokenSetWs();
        private final String mNewToken;

        /**
         * Instantiates a new push notification token set task.
         *
         * @param newToken
         *            the new token
         */
        PushNotificationTokenSetTask(final String newToken)
        {
            super();
            mNewToken = newToken;
        }

        @Override
        protected void onPreExecute()
        {
            // Calling cancel(true) in onPreExecute, before the background work is scheduled, keeps
            // doInBackground from running, so no request is sent.
            try
            {
                // Check if we have a valid token.
                if (mNewToken == null || mNewToken.length() == 0)
                {
                    // The token value is null or empty, we do not want to continue with the task.
                    cancel(true);
                }
                else
                {
                    // Get application prefs.
                    final SharedPreferences prefs = getSharedPreferences(getString(R.string.pref_key), MODE_PRIVATE);

                    // Initialize server preferences.
                    final String serverToken = prefs.getString(getString(R.string.pref_key_push_notification_token), "");
                    final String serverTokenUser = prefs.getString(getString(R.string.pref_key_push_notification_token_user), "");
                    final String localUser = prefs.getString(getString(R.string.pref_key_username), "");
                    // The send is skipped only when everything matches. The stored token, token
                    // user and local user must be non-empty, the users equal ignoring case, the
                    // tokens exactly equal, and the resend flag set. Example: stored token t1 for
                    // Sam, current user sam, token t1, flag set: skipped. A new token t2 is sent.
                    final boolean hasResent = prefs.getBoolean(getString(R.string.pref_key_push_notification_has_resend_token), false);

                    // The server only needs updating when its preferences differ from the local device's preferences.
                    if (localUser != null && localUser.length() > 0 && serverTokenUser != null && serverTokenUser.length() > 0 && serverToken != null && serverToken.length() > 0 && localUser.compareToIgnoreCase(serverTokenUser) == 0 && serverToken.compareTo(mNewToken) == 0 && hasResent)
                    {
                        // Both the server's and the local device's preferences are equal, we do not want to continue with the task.
                        cancel(true);
                    }
                }
            }
            catch (Exception e)
            {
                Common.logException(e);
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Exceptions are only logged. onPostExecute then decides from the service's error
                // message whether to record the token.
                mWebService.setPushNotificationToken(HomeActivity.this, mNewToken);
            }
            catch (RentCafeResidentException e)
            {
                e.printStackTrace();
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
                // An empty or null error message counts as success. Only then are the token, the
                // current username and the resend flag stored, so a failed send is tried again on
                // the next profile update.
                if (mWebService.getErrorMessage() == null || mWebService.getErrorMessage().length() == 0)
                {
                    // We have successfully updated the server's user preferences, we update the local preferences.
                    final SharedPreferences prefs = getSharedPreferences(getString(R.string.pref_key), MODE_PRIVATE);
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(getString(R.string.pref_key_push_notification_token), mNewToken);
                    editor.putString(getString(R.string.pref_key_push_notification_token_user), prefs.getString(getString(R.string.pref_key_username), ""));
                    editor.putBoolean(getString(R.string.pref_key_push_notification_has_resend_token), true);
                    editor.apply();
                }
            }
            catch (Exception e)
            {
                Common.logException(e);
            }
        }
    }

    /**
     * Async task to convert a local file path into a base-64 string and save
     * it as the profile photo.
     */
    @SuppressLint("StaticFieldLeak")
    private class PhotoFromFileTask extends AsyncTask<String, Void, String>
    {
        @SuppressWarnings("unused")
        PhotoFromFileTask()
        {

        }

        @Override
        protected String doInBackground(String... filePaths)
        {
            String base64Image = "";

            try
            {
                // Encoded within 1024 × 1024 bounds. Any Throwable, including OutOfMemoryError,
                // cancels the task, so onPostExecute does not run and nothing is saved.
                if (filePaths.length > 0)
                {
                    base64Image = Common.imageFileToBase64String(filePaths[0], 1024, 1024);
                }
            }
            catch (Throwable e)
            {
                Common.logException(e);
                cancel(true);
            }

            return base64Image;
        }

        @Override
        protected void onPostExecute(String base64Image)
        {
            try
            {
                // The string is decoded into a drawable at the large button height. A null
                // drawable means nothing is stored and no event is sent.
                int size = (int) getResources().getDimension(R.dimen.button_height_2_extra_large);
                RoundedBitmapDrawable photoDrwbl = Common.decodeRoundedBitmap(HomeActivity.this, getResources(), base64Image, size, size);

                if (photoDrwbl != null)
                {
                    photoDrwbl.setCircular(true);
                    // Saved under the username from preferences, then listeners receive
                    // EVENT_PROFILE_UPDATED with no data.
                    final ProfilePhotoTable table = new ProfilePhotoTable(HomeActivity.this);
                    table.open();
                    table.updateProfilePhoto(getSharedPreferences(getString(R.string.pref_key), MODE_PRIVATE).getString(getString(R.string.pref_key_username), ""), base64Image);
                    table.close();
                    sendUpdateToListeners(HomeActivity.EVENT_PROFILE_UPDATED, null);
                }
            }
            catch (Exception e)
            {
                Common.logException(e);
                onAsyncTaskFailed(HomeActivity.this.getString(R.string.err_msg_general));
            }
        }
    }

    /**
     * Async task to save an image to the application and to notify any listeners that the resident profile has been updated.
     */
    @SuppressLint("StaticFieldLeak")
    private class PhotoFromBitmapTask extends AsyncTask<Bitmap, Void, String>
    {
        PhotoFromBitmapTask()
        {

        }

        @Override
        protected String doInBackground(Bitmap... bitmaps)
        {
            String base64Image = "";

            try
            {
                // Same flow as the file task, but it starts from a bitmap already decoded on the
                // main thread.
                if (bitmaps.length > 0)
                {
                    base64Image = Common.bitmapToBase64String(bitmaps[0], 1024, 1024);
                }
            }
            catch (Throwable e)
            {
                Common.logException(e);
                cancel(true);
            }

            return base64Image;
        }

        @Override
        protected void onPostExecute(String base64Image)
        {
            try
            {
                int size = (int) getResources().getDimension(R.dimen.button_height_2_extra_large);
                // This onPostExecute catches Throwable, so an OutOfMemoryError while decoding also
                // ends in the failure snackbar.
                RoundedBitmapDrawable photoDrwbl = Common.decodeRoundedBitmap(HomeActivity.this, getResources(), base64Image, size, size);

                if (photoDrwbl != null)
                {
                    photoDrwbl.setCircular(true);
                    final ProfilePhotoTable table = new ProfilePhotoTable(HomeActivity.this);
                    table.open();
                    table.updateProfilePhoto(getSharedPreferences(getString(R.string.pref_key), MODE_PRIVATE).getString(getString(R.string.pref_key_username), ""), base64Image);
                    table.close();
                    sendUpdateToListeners(HomeActivity.EVENT_PROFILE_UPDATED, null);
                }
            }
            catch (Throwable e)
            {
                Common.logException(e);
                onAsyncTaskFailed(HomeActivity.this.getString(R.string.err_msg_general));
            }
        }
    }

    /**
     * Loads work orders waiting for a rating. It runs only for profiles that use work-order
     * ratings, and it fills mUnratedRequests and may open the announcement popup.
     */
    private class WorkOrderTask extends AsyncTask<Void, Void, Void>
    {
        private final RequestRatingGetWs mWebService = new RequestRatingGetWs();
        private int mRetryCount = 0;

        WorkOrderTask()
        {

        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                mRetryCount = 0;
                // Creates or reuses the shared dialog. onProfileUpdated has already cleared this
                // load's completion flag.
                showProgressDialog();
            }
            catch (Exception e)
            {
                Common.logException(e);
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Known failures are recorded on the service before cancelling. A resident
                // exception keeps its message; a certificate exception sets CERTIFICATE_ERROR,
                // which onCancelled checks.
                mWebService.getMaintenanceForRating(HomeActivity.this);
            }
            catch (RentCafeResidentException rce)
            {
                mWebService.setErrorMessage(rce.getMessage());
                cancel(true);
            }
            catch (RentCafeCertificateException rce)
            {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            }
            catch (InterruptedIOException iio)
            {
                // An interrupted read gets one more call. If that also fails, the error is only
                // printed and onPostExecute runs with whatever the service holds.
                if (mRetryCount < 3)
                {
                    try
                    {
                        mWebService.getMaintenanceForRating(HomeActivity.this);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    cancel(true);
                }
            }
            catch (Exception e)
            {
                Common.logException(e);
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            try
            {
                // Set first, so the popup checks in the other loads and hideProgressDialog below
                // see this load as done.
                mHasCompletedWorkOrderTask = true;

                // A timeout error hands the activity to Common.timeoutLogout. An empty error
                // message means success, and any other message is dropped without a snackbar.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
                {
                    Common.timeoutLogout(HomeActivity.this);
                }
                else if (mWebService.getErrorMessage().length() == 0)
                {
                    if (mProfile.isUsingWorkOrderRating())
                    {
                        mUnratedRequests.clear();
                        mUnratedRequests.addAll(mWebService.getRequests());
                        mShowWorkOrderRatingAnnouncement = mUnratedRequests.size() > 0;

                        // Popup rule shared by the three announcement-related loads. It opens once
                        // the announcement, inspection and work-order flags are all set and there
                        // is at least one property announcement, an inspection announcement or an
                        // unrated work order. Whichever load finishes last opens it.
                        if (mHasCompletedPropertyAnnouncementsGetTask && mHasCompletedInspectionInfoTask && ((mAnnouncements != null && mAnnouncements.size() > 0) || mShowInspectionAnnouncement || mShowWorkOrderRatingAnnouncement))
                        {
                            if (!isPaused)
                            {
                                if (!mHasShownAnnouncements)
                                {
                                    mHasShownAnnouncements = true;
                                    Bundle extras = new Bundle();
                                    extras.putString("bundle_key_start_with_fragment_name", PropertyAnnouncementPopupFragment.class.getCanonicalName());
                                    extras.putInt("KEY_START_ACTIVITY_FOR_RESULT_CODE", INTENT_REQUEST_CODE_ANNOUNCEMENT);
                                    navToActivity(BlankActivity.class, extras);
                                }
                            }
                            else
                            {
                                // Deferred to onResume, which checks mHasShownAnnouncements again
                                // before opening.
                                mIsWaitingToShowAnnouncements = true;
                            }
                        }

                        // Makes onCreateOptionsMenu run again.
                        invalidateOptionsMenu();
                    }
                }

                hideProgressDialog(false);
            }
            catch (Exception e)
            {
                mHasCompletedWorkOrderTask = true;
                Common.logException(e);
                onAsyncTaskFailed(HomeActivity.this.getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled()
        {
            try
            {
                // A certificate error shows the invalid-certificate dialog, whose callback starts
                // a fresh task. This load's flag stays false meanwhile, so the progress dialog
                // waits for that retry or for the 15-second fallback.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR)
                {
                    Common.getInvalidCertificateAlertDialog(HomeActivity.this, () ->
                    {
                        mWorkOrderTask = new WorkOrderTask();
                        mWorkOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }).show();
                }
                else
                {
                    // Any other cancellation, including one from onStop, counts as done, so it
                    // cannot hold the dialog open.
                    mHasCompletedWorkOrderTask = true;
                    hideProgressDialog(false);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Async task responsible for downloading information about the resident's
     * inspection form setup.
     */
    private class InspectionInfoTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * After the call, the service holds the inspection form type, the setup and submission
         * flags, and whether to show an inspection announcement.
         */
        private final InspectionInfoGetWs mWebService = new InspectionInfoGetWs();
        private int mRetryCount = 0;

        InspectionInfoTask()
        {

        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                mRetryCount = 0;
                showProgressDialog();
            }
            catch (Exception e)
            {
                Common.logException(e);
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                mWebService.getInspectionFormInfo(HomeActivity.this);
            }
            catch (RentCafeResidentException rce)
            {
                mWebService.setErrorMessage(rce.getMessage());
                cancel(true);
            }
            catch (RentCafeCertificateException rce)
            {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            }
            catch (InterruptedIOException iio)
            {
                if (mRetryCount < 3)
                {
                    try
                    {
                        mWebService.getInspectionFormInfo(HomeActivity.this);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    cancel(true);
                }
            }
            catch (Exception e)
            {
                Common.logException(e);
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            try
            {
                mHasCompletedInspectionInfoTask = true;

                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
                {
                    Common.timeoutLogout(HomeActivity.this);
                }
                else if (mWebService.getErrorMessage().length() == 0)
                {
                    // The form shows for a known form type with a property or company setup, or
                    // for an unknown type with a submitted property or company form. Example: type
                    // Unknown with a submitted company form is shown; a known type with neither
                    // setup is hidden.
                    final boolean shouldShowForm = (mWebService.getFormType() != Common.InspectionType.Unknown && (mWebService.hasPropertySetup() || mWebService.hasCompanySetup())) || (mWebService.getFormType() == Common.InspectionType.Unknown && (mWebService.hasSubmittedProperty() || mWebService.hasSubmittedCompany()));
                    mProfile.setShowInspectionForm(shouldShowForm);

                    if (mNavigationView != null)
                    {
                        // The drawer is rebuilt so it reflects the profile's new inspection-form
                        // flag.
                        mNavigationView.initView();
                    }

                    // Feeds the shared popup rule below and the same rule in the announcement and
                    // work-order loads.
                    mShowInspectionAnnouncement = mWebService.showAnnouncement();

                    if (mHasCompletedPropertyAnnouncementsGetTask && mHasCompletedWorkOrderTask && (((mAnnouncements != null && mAnnouncements.size() > 0) || mShowInspectionAnnouncement || mShowWorkOrderRatingAnnouncement)))
                    {
                        if (!isPaused)
                        {
                            if (!mHasShownAnnouncements)
                            {
                                mHasShownAnnouncements = true;
                                Bundle extras = new Bundle();
                                extras.putString("bundle_key_start_with_fragment_name", PropertyAnnouncementPopupFragment.class.getCanonicalName());
                                extras.putInt("KEY_START_ACTIVITY_FOR_RESULT_CODE", INTENT_REQUEST_CODE_ANNOUNCEMENT);
                                navToActivity(BlankActivity.class, extras);
                            }
                        }
                        else
                        {
                            mIsWaitingToShowAnnouncements = true;
                        }
                    }

                    invalidateOptionsMenu();
                }

                hideProgressDialog(false);
            }
            catch (Exception e)
            {
                mHasCompletedInspectionInfoTask = true;
                Common.logException(e);
                onAsyncTaskFailed(HomeActivity.this.getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled()
        {
            try
            {
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR)
                {
                    Common.getInvalidCertificateAlertDialog(HomeActivity.this, () ->
                    {
                        mInspectionInfoTask = new InspectionInfoTask();
                        mInspectionInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }).show();
                }
                else
                {
                    mHasCompletedInspectionInfoTask = true;
                    hideProgressDialog(false);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Async task responsible for downloading information about a resident's
     * contacts information.
     */
    private class ResidentContactListTask extends AsyncTask<Void, Void, Void>
    {
        private final ResidentContactListWs mWebService = new ResidentContactListWs();
        private int mRetryCount = 0;

        ResidentContactListTask()
        {

        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                mRetryCount = 0;
                showProgressDialog();
                // The profile carries its own completion flag for this load. It is cleared here
                // and set to true in onPostExecute.
                mProfile.setIsResidentContactTaskCompleted(false);
            }
            catch (Exception e)
            {
                Common.logException(e);
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                mWebService.getResidentContacts(HomeActivity.this);
            }
            catch (RentCafeResidentException rce)
            {
                mWebService.setErrorMessage(rce.getMessage());
                cancel(true);
            }
            catch (RentCafeCertificateException rce)
            {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            }
            catch (InterruptedIOException iio)
            {
                if (mRetryCount < 3)
                {
                    try
                    {
                        mWebService.getResidentContacts(HomeActivity.this);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    cancel(true);
                }
            }
            catch (Exception e)
            {
                Common.logException(e);
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            try
            {
                mHasCompletedResidentContactListTask = true;
                mProfile.setIsResidentContactTaskCompleted(true);
                // Cleared before errors are checked, so a failed load leaves the list empty
                // instead of holding the previous profile's contacts.
                mResidentContacts.clear();

                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
                {
                    Common.timeoutLogout(HomeActivity.this);
                }
                else if (mWebService.getErrorMessage().length() == 0)
                {
                    if (mWebService.getContacts() != null && mWebService.getContacts().size() > 0)
                    {
                        mResidentContacts.addAll(mWebService.getContacts());
                    }
                }
                else if (!mWebService.getErrorMessage().contains("Invalid request"))
                {
                    // Errors containing Invalid request produce no snackbar. Any other message
                    // shows the general error text, not the server's text.
                    onAsyncTaskFailed(HomeActivity.this.getString(R.string.err_msg_general));
                }

                hideProgressDialog(false);
            }
            catch (Exception e)
            {
                mHasCompletedResidentContactListTask = true;
                Common.logException(e);
                onAsyncTaskFailed(HomeActivity.this.getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled()
        {
            try
            {
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR)
                {
                    Common.getInvalidCertificateAlertDialog(HomeActivity.this, () ->
                    {
                        mResidentContactListTask = new ResidentContactListTask();
                        mResidentContactListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }).show();
                }
                else
                {
                    mHasCompletedResidentContactListTask = true;
                    hideProgressDialog(false);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Async task responsible for downloading information about a resident's
     * custom pages.
     */
    private class CustomPageTask extends AsyncTask<Void, Void, Void>
    {
        private final CustomPagesWs mWebService = new CustomPagesWs();
        private int mRetryCount = 0;

        CustomPageTask()
        {

        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                mRetryCount = 0;
                showProgressDialog();
                mProfile.setIsCustomPageTaskCompleted(false);
            }
            catch (Exception e)
            {
                Common.logException(e);
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                mWebService.getCustomPages(HomeActivity.this);
            }
            catch (RentCafeResidentException rce)
            {
                mWebService.setErrorMessage(rce.getMessage());
                cancel(true);
            }
            catch (RentCafeCertificateException rce)
            {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            }
            catch (InterruptedIOException iio)
            {
                if (mRetryCount < 3)
                {
                    try
                    {
                        mWebService.getCustomPages(HomeActivity.this);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    cancel(true);
                }
            }
            catch (Exception e)
            {
                Common.logException(e);
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            try
            {
                mHasCompletedCustomPageTask = true;
                // The profile's flag for this load is set before the result is checked, so an
                // error still counts as completed on the profile.
                mProfile.setIsCustomPageTaskCompleted(true);
                // Cleared first, so a failed or empty load leaves no pages from the previous
                // profile in this list.
                mCustomPages.clear();

                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
                {
                    Common.timeoutLogout(HomeActivity.this);
                }
                else if (mWebService.getErrorMessage().length() == 0)
                {
                    // Pages go to the drawer and to the listeners only when at least one arrived.
                    // An empty result sends no EVENT_CUSTOM_PAGES_LOADED.
                    if (mWebService.getCustomPages() != null && mWebService.getCustomPages().size() > 0)
                    {
                        mCustomPages.addAll(mWebService.getCustomPages());

                        if (mNavigationView != null)
                        {
                            mNavigationView.setCustomPages(mCustomPages);
                            mNavigationView.initView();
                        }

                        final Bundle extras = new Bundle();
                        extras.putSerializable("ARG_CUSTOM_PAGES", mCustomPages);

                        sendUpdateToListeners(EVENT_CUSTOM_PAGES_LOADED, extras);
                    }
                }
                else if (!mWebService.getErrorMessage().contains("Invalid request"))
                {
                    // As with contacts, errors containing Invalid request produce no snackbar and
                    // other errors show the general message.
                    onAsyncTaskFailed(HomeActivity.this.getString(R.string.err_msg_general));
                }

                hideProgressDialog(false);
            }
            catch (Exception e)
            {
                mHasCompletedCustomPageTask = true;
                Common.logException(e);
                onAsyncTaskFailed(HomeActivity.this.getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled()
        {
            try
            {
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR)
                {
                    Common.getInvalidCertificateAlertDialog(HomeActivity.this, () ->
                    {
                        mCustomPageTask = new CustomPageTask();
                        mCustomPageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }).show();
                }
                else
                {
                    mHasCompletedCustomPageTask = true;
                    hideProgressDialog(false);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Async task responsible for downloading menu items to populate
     * CustomNavigationView.
     */
    private class MenuSetGetTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * After the call, the service holds the menu items, the tile set, and whether the default
         * menu set should be kept.
         */
        private final MenuSetGetWs mWebService = new MenuSetGetWs();
        private int mRetryCount = 0;

        MenuSetGetTask()
        {

        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                mRetryCount = 0;
                showProgressDialog();
            }
            catch (Exception e)
            {
                Common.logException(e);
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                mWebService.getMenuSet(HomeActivity.this);
            }
            catch (RentCafeResidentException rce)
            {
                mWebService.setErrorMessage(rce.getMessage());
                cancel(true);
            }
            catch (RentCafeCertificateException rce)
            {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            }
            catch (InterruptedIOException iio)
            {
                if (mRetryCount < 3)
                {
                    try
                    {
                        mWebService.getMenuSet(HomeActivity.this);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    cancel(true);
                }
            }
            catch (Exception e)
            {
                Common.logException(e);
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            try
            {
                mHasCompletedMenuSetGetTask = true;

                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
                {
                    Common.timeoutLogout(HomeActivity.this);
                }
                else if (mWebService.getErrorMessage().length() == 0)
                {
                    // When the service says to use the default menu set, the drawer keeps its
                    // current items and no EVENT_MENU_SET_LOADED is sent.
                    if (!mWebService.useDefaultMenuSet())
                    {
                        final ArrayList<MenuItemData> menuItemData = mWebService.getMenuItems();

                        // Determine if we have push notifications setup portal side.
                        boolean hasPushNotificationItem = false;
                        // parent ends up as the last top-level item whose key is menu_settings,
                        // compared ignoring case. Sub-items are not searched for it.
                        MenuItemData parent = null;

                        for (MenuItemData mid : menuItemData)
                        {
                            if (mid.getKey().equalsIgnoreCase("menu_settings_pushnotifications"))
                            {
                                hasPushNotificationItem = true;
                            }

                            if (mid.getKey().equalsIgnoreCase("menu_settings"))
                            {
                                parent = mid;
                            }

                            if (!hasPushNotificationItem)
                            {
                                for (MenuItemData subItem : mid.getSubItems())
                                {
                                    if (subItem.getKey().equalsIgnoreCase("menu_settings_pushnotifications"))
                                    {
                                        hasPushNotificationItem = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // A push notification entry is always added to the loaded items in this
                        // branch. Its parent id is the settings item's hmy, or 0 when it goes at
                        // the top level.
                        final MenuItemData pushNotificationItem = new MenuItemData();
                        pushNotificationItem.setCaption(getString(R.string.menu_push_notification));
                        pushNotificationItem.setKey("menu_settings_pushnotifications");
                        pushNotificationItem.setParentId(parent != null ? parent.getHmy() : 0);
                        pushNotificationItem.setType(MenuItemData.MenuItemType.Standard);

                        // Add the push notification item under the settings item if there is one, else at the top level.
                        if (parent != null)
                        {
                            parent.getSubItems().add(pushNotificationItem);
                        }
                        else
                        {
                            menuItemData.add(pushNotificationItem);
                        }

                        // Pass in the menu items to the navigation view.
                        if (mNavigationView != null)
                        {
                            mNavigationView.setMenuItems(menuItemData);
                            mNavigationView.initView();
                        }

                        final Bundle extras = new Bundle();
                        // The tiles come from the same response and go to the listeners under
                        // ARG_TILE_ITEMS.
                        extras.putSerializable("ARG_TILE_ITEMS", mWebService.getTileSet());

                        sendUpdateToListeners(EVENT_MENU_SET_LOADED, extras);
                    }
                }

                hideProgressDialog(false);
            }
            catch (Exception e)
            {
                mHasCompletedMenuSetGetTask = true;
                Common.logException(e);
                onAsyncTaskFailed(HomeActivity.this.getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled()
        {
            try
            {
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR)
                {
                    Common.getInvalidCertificateAlertDialog(HomeActivity.this, () ->
                    {
                        // The certificate callback restarts the menu load. Its completion flag
                        // stays false until that new task reports.
                        mMenuSetGetTask  = new MenuSetGetTask();
                        mMenuSetGetTask .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }).show();
                }
                else
                {
                    mHasCompletedMenuSetGetTask = true;
                    hideProgressDialog(false);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Async task responsible for downloading resident portal announcements.
     */
    private class PropertyAnnouncementsGetTask extends AsyncTask<Void, Void, Void>
    {
        private final PropertyAnnouncementsGetWs mWebService = new PropertyAnnouncementsGetWs();
        private int mRetryCount = 0;

        PropertyAnnouncementsGetTask()
        {

        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                mRetryCount = 0;
                showProgressDialog();
            }
            catch (Exception e)
            {
                Common.logException(e);
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Asks for the pop-up form of the announcements. The flag is set again before the
                // repeat call after an interrupted read.
                mWebService.setIsForPopUps(true);
                mWebService.getPropertyAnnouncements(HomeActivity.this, false);
            }
            catch (RentCafeResidentException rce)
            {
                mWebService.setErrorMessage(rce.getMessage());
                cancel(true);
            }
            catch (RentCafeCertificateException rce)
            {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            }
            catch (InterruptedIOException iio)
            {
                if (mRetryCount < 3)
                {
                    try
                    {
                        mWebService.setIsForPopUps(true);
                        mWebService.getPropertyAnnouncements(HomeActivity.this, false);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    cancel(true);
                }
            }
            catch (Exception e)
            {
                Common.logException(e);
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            try
            {
                mHasCompletedPropertyAnnouncementsGetTask = true;
                // Cleared first, so a failed load leaves no announcements for the popup rule or
                // for the widget.
                mAnnouncements.clear();

                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
                {
                    Common.timeoutLogout(HomeActivity.this);
                }
                else if (mWebService.getErrorMessage().length() == 0)
                {
                    if (mWebService.getAnnouncements() != null && mWebService.getAnnouncements().size() > 0)
                    {
                        mAnnouncements.addAll(mWebService.getAnnouncements());
                    }

                    // Add general portal announcements.
                    if (mProfile.showPropertyReview() && !mProfile.hasSubmittedPropertyReview())
                    {
                        // Add property review announcement.
                        final PropertyAnnouncement pa = new PropertyAnnouncement();
                        // A property-review announcement built locally is appended when reviews
                        // are enabled and none has been submitted. Opt-out is disabled, and its
                        // PropertyReview type matches the case onActivityResult handles for the
                        // announcement request code.
                        pa.setTitle(getString(R.string.property_review_title));
                        pa.setDescription(getString(R.string.property_review_message));
                        pa.setIsOptOutDisabled(true);
                        pa.setEventType(PropertyAnnouncement.AnnouncementEventType.PropertyReview);
                        mAnnouncements.add(pa);
                    }

                    if (mHasCompletedInspectionInfoTask && mHasCompletedWorkOrderTask && ((mAnnouncements != null && mAnnouncements.size() > 0) || mShowInspectionAnnouncement || mShowWorkOrderRatingAnnouncement))
                    {
                        if (!isPaused)
                        {
                            if (!mHasShownAnnouncements)
                            {
                                mHasShownAnnouncements = true;
                                // Unlike the inspection and work-order loads, this one
                                // force-closes the progress dialog before opening the popup.
                                hideProgressDialog(true);
                                Bundle extras = new Bundle();
                                extras.putString("bundle_key_start_with_fragment_name", PropertyAnnouncementPopupFragment.class.getCanonicalName());
                                extras.putInt("KEY_START_ACTIVITY_FOR_RESULT_CODE", INTENT_REQUEST_CODE_ANNOUNCEMENT);
                                navToActivity(BlankActivity.class, extras);
                            }
                        }
                        else
                        {
                            mIsWaitingToShowAnnouncements = true;
                        }
                    }

                    invalidateOptionsMenu();
                }

                hideProgressDialog(false);
                // The widget shows the first announcement, which may be the local review entry, or
                // none when the list is empty.
                WidgetProvider.setAnnouncementText(HomeActivity.this, mAnnouncements != null && mAnnouncements.size() > 0 ? mAnnouncements.get(0) : null);
                runOnUiThread(() -> WidgetProvider.sendRefreshBroadcast(HomeActivity.this));
            }
            catch (Exception e)
            {
                mHasCompletedPropertyAnnouncementsGetTask = true;
                Common.logException(e);
                onAsyncTaskFailed(HomeActivity.this.getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled()
        {
            try
            {
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR)
                {
                    Common.getInvalidCertificateAlertDialog(HomeActivity.this, () ->
                    {
                        mAnnouncementsGetTask = new PropertyAnnouncementsGetTask();
                        mAnnouncementsGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }).show();
                }
                else
                {
                    mHasCompletedPropertyAnnouncementsGetTask = true;
                    hideProgressDialog(false);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Async task responsible for downloading information about a resident's
     * online payment setup.
     */
    private class PaymentInfoTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * After the call, the service holds the balance, narrative, auto-pay amount and every
         * payment-method flag that onPostExecute copies into the profile.
         */
        private final PaymentInfoGetWs mWebService = new PaymentInfoGetWs();
        private int mRetryCount = 0;

        PaymentInfoTask()
        {

        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                mRetryCount = 0;
                showProgressDialog();
                // Listeners hear REQUEST_START here. They hear REQUEST_END on success, on final
                // failure, and from onAsyncTaskFailed.
                sendUpdateToListeners(EVENT_PAYMENT_INFO_REQUEST_START, null);
            }
            catch (Exception e)
            {
                Common.logException(e);
            }
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            try
            {
                // Failures are mapped onto the service the same way as in the other loads, with
                // one more call after an interrupted read.
                mWebService.accountInfoGet(HomeActivity.this);
            }
            catch (RentCafeResidentException rce)
            {
                mWebService.setErrorMessage(rce.getMessage());
                cancel(true);
            }
            catch (RentCafeCertificateException rce)
            {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            }
            catch (InterruptedIOException iio)
            {
                if (mRetryCount < 3)
                {
                    try
                    {
                        mWebService.accountInfoGet(HomeActivity.this);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    cancel(true);
                }
            }
            catch (Exception e)
            {
                Common.logException(e);
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            try
            {
                mHasCompletedPaymentInfoTask = true;
                // The activity flag and the profile's flag are both set before the result is
                // checked, so an error still counts as done.
                mProfile.setIsPaymentInfoTaskCompleted(true);

                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
                {
                    Common.timeoutLogout(HomeActivity.this);
                }
                else if (mWebService.getErrorMessage().length() == 0)
                {
                    if (mProfile != null)
                    {
                        // Every payment field is copied into the shared profile in place. Anyone
                        // holding the object from getResidentProfile sees the new values by the
                        // time EVENT_PAYMENT_INFO_LOADED is sent.
                        mProfile.setPrePayCustomNarrative(mWebService.getCustomNarrative());
                        mProfile.setAccountBalance(mWebService.getAccountBalance());
                        mProfile.setMonthlyAutoPayment(mWebService.getMonthlyAutoPayAmount());

                        mProfile.setIsOneTimeAchEnabled(mWebService.isOneTimeAchEnabled());
                        mProfile.setIsOneTimeCreditCardEnabled(mWebService.isOneTimeCreditCardEnabled());
                        mProfile.setIsOneTimeDebitCardEnabled(mWebService.isOneTimeDebitCardEnabled());
                        mProfile.setIsRecurringAchEnabled(mWebService.isRecurringAchEnabled());
                        mProfile.setIsRecurringCreditCardEnabled(mWebService.isRecurringCreditCardEnabled());
                        mProfile.setIsRecurringDebitCardEnabled(mWebService.isRecurringDebitCardEnabled());

                        // Set the payment gateway for third party payments.
                        mProfile.setThirdPartyPaymentEnabled(mWebService.isThirdPartyPaymentEnabled());
                        mProfile.setWorldPayPaymentEnabled(mWebService.isWorldPayEnabled());
                        mProfile.setSagePayPaymentEnabled(mWebService.isSagePayEnabled());
                        mProfile.setPayPalPaymentEnabled(mWebService.isPayPalEnabled());
                        mProfile.setCCAvenuePaymentEnabled(mWebService.isCCAvenueEnabled());
                        mProfile.setEMSPayPaymentEnabled(mWebService.isEMSPayEnabled());
                        mProfile.setUAEPGSPaymentEnabled(mWebService.isUAEPGSEnabled());
                        mProfile.setMPGSPaymentEnabled(mWebService.isMPGSEnabled());

                        // Set whether user can add accounts.
                        mProfile.setCanAddBankAccount(mWebService.canAddBankAccount());
                        mProfile.setCanAddCreditCardAccount(mWebService.canAddCreditCardAccount());
                        mProfile.setCanAddDebitCardAccount(mWebService.canAddDebitCardAccount());

                        // Show payment activity
                        mProfile.setShouldShowPaymentRecentActivity(mWebService.shouldShowPaymentRecentActivity());

                        // Updated profile.
                        mProfile.setAchPaymentEnabled(mWebService.isAchPaymentEnabled());
                        mProfile.setCreditCardPaymentEnabled(mWebService.isCreditCardPaymentEnabled());
                        mProfile.setDebitCardPaymentEnabled(mWebService.isDebitCardPaymentEnabled());

                        // LOADED is followed by REQUEST_END. Then the widget balance and the
                        // drawer are refreshed from the updated profile.
                        sendUpdateToListeners(EVENT_PAYMENT_INFO_LOADED, null);
                        sendUpdateToListeners(EVENT_PAYMENT_INFO_REQUEST_END, null);
                        WidgetProvider.setBalanceText(HomeActivity.this, mProfile.getCurrencyCode(), mProfile.getAccountBalance());
                        runOnUiThread(() -> WidgetProvider.sendRefreshBroadcast(HomeActivity.this));
                        mNavigationView.initView();
                    }
                }
                else if (!mWebService.getErrorMessage().contains("This community is not setup for Online Payments at this time."))
                {
                    // The message saying the community is not set up for online payments produces
                    // no snackbar. Any other server message is shown as it is.
                    onAsyncTaskFailed(mWebService.getErrorMessage());
                }

                hideProgressDialog(false);
            }
            catch (Exception e)
            {
                mHasCompletedPaymentInfoTask = true;
                Common.logException(e);
                onAsyncTaskFailed(HomeActivity.this.getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled()
        {
            try
            {
                // A load replaced by a newer one (a profile update, a one-time payment, onStop)
                // was cancelled on purpose: the newer load reports, so this one neither retries
                // nor fails.
                if (mPaymentInfoTask != this)
                {
                    return;
                }

                // A certificate error asks the user. The confirming callback starts a new task
                // that replaces this one as current.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR)
                {
                    Common.getInvalidCertificateAlertDialog(HomeActivity.this, () ->
                    {
                        mPaymentInfoTask = new PaymentInfoTask();
                        mPaymentInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }).show();
                }
                else if (!mIsRetryingPaymentInfoTask)
                {
                    // First retry of the activity's life: a new task starts after 2000 ms through
                    // a Handler created on the main thread.
                    mIsRetryingPaymentInfoTask = true;

                    new Handler().postDelayed(() ->
                    {
                        mPaymentInfoTask = new PaymentInfoTask();
                        mPaymentInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }, 2000);
                }
                else
                {
                    // From the second such cancellation on, the load is given up. Its flags are
                    // set, listeners get REQUEST_END, and the failure snackbar appears unless the
                    // activity is finishing. onAsyncTaskFailed then sends REQUEST_END a second
                    // time.
                    mHasCompletedPaymentInfoTask = true;
                    hideProgressDialog(false);

                    mProfile.setIsPaymentInfoTaskCompleted(true);
                    sendUpdateToListeners(EVENT_PAYMENT_INFO_REQUEST_END, null);

                    if (!isFinishing())
                    {
                        onAsyncTaskFailed(HomeActivity.this.getString(R.string.err_msg_general));
                    }
                }
            }
            catch (Exception e)
            {
                Common.logException(e);
            }
        }
    }
}
