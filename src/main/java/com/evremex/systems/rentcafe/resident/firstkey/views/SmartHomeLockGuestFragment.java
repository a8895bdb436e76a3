/*
 * Shows one smart lock guest's name, email, phone and access window, lets the resident create or
 * edit that guest, and for a saved guest with access, reset its PIN or revoke it. The lock and
 * guest arrive serialized in the arguments. Edits go into a clone of the guest, and switchViewMode
 * rebuilds that clone on every switch between read-only and edit, so leaving edit mode drops
 * unsaved changes. Each server call runs in its own AsyncTask inner class on the thread pool and
 * sends the lock with the working copy; a failure cancels the task so onCancelled reports it.
 * onStop cancels running tasks, and back presses arrive through onBackClicked, which asks before
 * discarding changes.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockGuest;
import com.evremex.systems.rentcafe.resident.firstkey.controls.FormEditText;
import com.evremex.systems.rentcafe.resident.firstkey.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeGuestAddWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeGuestRegeneratePinWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeGuestRevokeWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeGuestUpdateWs;

import java.util.Calendar;

/**
 * Serves as the back handler the host calls through Common.OnBackClickListener, and as the
 * DatePickerCaller that receives picked or cleared dates for the two date fields. The async tasks
 * read mLock and mEditedGuest from their background thread.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class SmartHomeLockGuestFragment extends Fragment implements Common.OnBackClickListener, DatePickerFragment.DatePickerCaller {

    /**
     * The back stack name that confirmCancelEdit pops inclusively, so the caller must add this
     * fragment under this name for that pop to reach it.
     */
    public static final String FRAGMENT_NAME = "fragment_smart_home_lock_guest";
    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    private static final String BUNDLE_KEY_SMART_LOCK = "bundle_key_smart_lock";
    private static final String BUNDLE_KEY_SMART_LOCK_GUEST = "bundle_key_smart_lock_guest";

    /**
     * The lock the guest belongs to; all four tasks send it with their request.
     */
    private SmartHomeLock mLock;
    /**
     * The guest as loaded. Its id chooses between add (0) and update. The read-only display, the
     * button rules and the own-guest test read it rather than the working copy.
     */
    private SmartHomeLockGuest mGuest;
    /**
     * The working copy. The pickers change it, and the save click fills it from the text fields.
     * Every task sends it, so revoke and PIN reset send the clone made on entering read-only mode.
     */
    private SmartHomeLockGuest mEditedGuest;
    /**
     * Starts read-only; onActivityCreated sets the real mode from the guest id once the view
     * exists.
     */
    private Common.ViewMode mViewMode = Common.ViewMode.READ_ONLY;
    private FormEditText mNameText;
    private FormEditText mEmailText;
    private FormEditText mPhoneText;
    private FormEditText mStartDateText;
    private FormEditText mEndDateText;
    /**
     * Save shows only in edit mode; reset and revoke show only in read-only mode, under the rules
     * in switchViewMode.
     */
    private Button mSaveButton;
    private Button mRegenerateButton;
    private Button mRevokeButton;

    /**
     * Holds the latest task of each kind. A repeated request and onStop use it to cancel that
     * task, and onCancelled compares against it to tell a replaced task from the current one.
     */
    private SaveGuestTask mSaveGuestTask = null;
    private UpdateGuestTask mUpdateGuestTask = null;
    private RevokeGuestTask mRevokeGuestTask = null;
    private RegenerateGuestPinTask mRegenerateGuestPinTask = null;

    /**
     * Both objects go into the arguments as Serializable so they survive recreation of the
     * fragment. Either may be null; onCreate then substitutes an empty object.
     */
    public static SmartHomeLockGuestFragment newInstance(SmartHomeLock smartHomeLock, SmartHomeLockGuest smartHomeLockGuest) {
        SmartHomeLockGuestFragment fragment = new SmartHomeLockGuestFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_SMART_LOCK, smartHomeLock);
        args.putSerializable(BUNDLE_KEY_SMART_LOCK_GUEST, smartHomeLockGuest);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called, and they
        // supply the edit action.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            if (getArguments().containsKey(BUNDLE_KEY_SMART_LOCK)) {
                mLock = (SmartHomeLock) getArguments().getSerializable(BUNDLE_KEY_SMART_LOCK);
            }
            if (getArguments().containsKey(BUNDLE_KEY_SMART_LOCK_GUEST)) {
                mGuest = (SmartHomeLockGuest) getArguments().getSerializable(BUNDLE_KEY_SMART_LOCK_GUEST);
            }
        }

        // These empty defaults let the rest of the fragment dereference mLock and mGuest without
        // null checks.
        if (mLock == null) {
            mLock = new SmartHomeLock();
        }

        if (mGuest == null) {
            mGuest = new SmartHomeLockGuest();
        }

        // This is the first working copy; switchViewMode replaces it again from onActivityCreated.
        mEditedGuest = mGuest.clone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_smart_home_lock_guest, container, false);

        mNameText = rootView.findViewById(R.id.fet_fragment_smart_home_lock_guest_name);
        // The Next action moves focus from name to email to phone, and Done on the phone field
        // ends the chain.
        mNameText.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Each text rule sets or clears its own error text and returns whether the trimmed value
        // is non-empty, so a value of only spaces counts as missing.
        mNameText.addValidationRule(fet -> {
            boolean valid = mNameText.getValue().trim().length() > 0;
            mNameText.getTextLayout().setError(valid ? "" : getString(R.string.iot_lock_guest_name_missing));
            return valid;
        });

        mEmailText = rootView.findViewById(R.id.fet_fragment_smart_home_lock_guest_email);
        mEmailText.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mEmailText.addValidationRule(fet -> {
            boolean valid = mEmailText.getValue().trim().length() > 0;
            mEmailText.getTextLayout().setError(valid ? "" : getString(R.string.iot_lock_guest_email_missing));
            return valid;
        });

        mPhoneText = rootView.findViewById(R.id.fet_fragment_smart_home_lock_guest_phone);
        mPhoneText.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPhoneText.addValidationRule(fet -> {
            boolean valid = mPhoneText.getValue().trim().length() > 0;
            mPhoneText.getTextLayout().setError(valid ? "" : getString(R.string.iot_lock_guest_phone_missing));
            return valid;
        });
        // Formats the number as it is typed, so the field value holds separators as well as
        // digits.
        mPhoneText.getEditText().addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        mStartDateText = rootView.findViewById(R.id.fet_fragment_smart_home_lock_guest_start_date);
        // The field is not focusable, so a tap runs the click listener and opens the picker
        // instead of the keyboard.
        mStartDateText.getEditText().setFocusable(false);
        mStartDateText.getEditText().setOnClickListener(view -> {
            // Builds yesterday at 00:00:00.000 from the current time; for example, run at 14:35 on
            // day 10, it gives day 9 at 00:00.
            Calendar maxDate = Calendar.getInstance();
            maxDate.add(Calendar.DATE, -1);
            maxDate.set(Calendar.HOUR_OF_DAY, 0);
            maxDate.set(Calendar.MINUTE, 0);
            maxDate.set(Calendar.SECOND, 0);
            maxDate.set(Calendar.MILLISECOND, 0);

            // The picker opens on the edited start date, or on the current time when none is set.
            DatePickerFragment pickerFragment = DatePickerFragment.newInstance(DatePickerFragment.DatePickerCallerContext.SMART_HOME_GUEST_START_DATE, mEditedGuest.getStartDate() == null ? Calendar.getInstance() : mEditedGuest.getStartDate(), maxDate, getString(R.string.start_date), false, false, true);
            pickerFragment.setCancelable(true);
            // Setting the target lets the picker reach this fragment, which takes the result
            // through DatePickerCaller.
            pickerFragment.setTargetFragment(this, 0);
            pickerFragment.show(getFragmentManager(), "date_picker");
        });
        // The date rules only check that a value is set; onDateSelected keeps the order of the two
        // dates.
        mStartDateText.addValidationRule(fet -> mEditedGuest.getStartDate() != null);

        mEndDateText = rootView.findViewById(R.id.fet_fragment_smart_home_lock_guest_end_date);
        mEndDateText.getEditText().setFocusable(false);
        mEndDateText.getEditText().setOnClickListener(view -> {
            Calendar minDate = Calendar.getInstance();
            minDate.add(Calendar.DATE, 1);
            minDate.set(Calendar.HOUR_OF_DAY, minDate.get(Calendar.HOUR_OF_DAY));
            minDate.set(Calendar.MINUTE, minDate.get(Calendar.MINUTE));
            minDate.set(Calendar.SECOND, 0);
            minDate.set(Calendar.MILLISECOND, 0);

            // The default end is now plus two days, moved forward to the start date when that is
            // later. For example, at day 1 10:00 with a start of day 5 09:00, day 3 10:00 is
            // earlier than the start, so the default becomes day 5 09:00.
            Calendar nowDate = mEditedGuest.getEndDate();
            if(nowDate == null) {
                nowDate = Calendar.getInstance();
                nowDate.add(Calendar.DATE, 2);
                if((mEditedGuest.getStartDate() != null) && (nowDate.compareTo(mEditedGuest.getStartDate()) < 0)) {
                    nowDate = mEditedGuest.getStartDate();
                }
            }

            // The default computed above goes in as a separate argument from the current end date,
            // which stays null until one is picked.
            DatePickerFragment pickerFragment = DatePickerFragment.newInstance(DatePickerFragment.DatePickerCallerContext.SMART_HOME_GUEST_END_DATE, mEditedGuest.getEndDate(), nowDate, getString(R.string.end_date), false, false, true);
            pickerFragment.setCancelable(true);
            pickerFragment.setTargetFragment(this, 0);
            pickerFragment.show(getFragmentManager(), "date_picker");
        });
        mEndDateText.addValidationRule(fet -> mEditedGuest.getEndDate() != null);

        // The guest counts as the user's own when the stored login name equals the guest's email,
        // ignoring case. The revoke click check captures this value once here; switchViewMode
        // computes it again for the button states.
        final SharedPreferences preferences = getActivity().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
        final String usernameStored = preferences.getString(getString(R.string.pref_key_username), "");
        final boolean isOwnGuest = usernameStored.compareToIgnoreCase(mGuest.getEmail()) == 0;

        mSaveButton = rootView.findViewById(R.id.btn_fragment_smart_home_lock_guest_save);
        // mutate() gives this button its own drawable state, so the tint does not spill onto other
        // views that share the same background drawable.
        mSaveButton.getBackground().mutate().setColorFilter(ColorManager.getInstance().getColor(getContext(), R.color.secondary), PorterDuff.Mode.SRC_IN);
        mSaveButton.setOnClickListener(view -> {
            Common.hideSoftKeyboard(getActivity());
            // The && chain stops at the first failing field, so later fields are neither validated
            // nor marked until the earlier ones pass.
            if (mNameText.validate() && mEmailText.validate() && mPhoneText.validate() && mStartDateText.validate() && mEndDateText.validate()) {
                // The typed text reaches the working copy only here; the dates are already in it
                // from the picker callbacks.
                mEditedGuest.setName(mNameText.getValue());
                mEditedGuest.setEmail(mEmailText.getValue());
                mEditedGuest.setPhone(mPhoneText.getValue());

                // A guest id of 0 means the guest is not yet on the server, so it is added; any
                // other id is updated. A running task of the same kind is cancelled first, and
                // since the field no longer points to it, it stays silent in onCancelled.
                if(mGuest.getGuestId() == 0) {
                    if (mSaveGuestTask != null) {
                        mSaveGuestTask.cancel(true);
                    }
                    mSaveGuestTask = new SaveGuestTask();
                    // The thread pool executor lets these tasks run alongside other AsyncTasks
                    // instead of queueing on the serial default executor.
                    mSaveGuestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    if (mUpdateGuestTask != null) {
                        mUpdateGuestTask.cancel(true);
                    }
                    mUpdateGuestTask = new UpdateGuestTask();
                    mUpdateGuestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                if (getView() != null) {
                    Snackbar.make(getView(), getString(R.string.review_information), Snackbar.LENGTH_LONG).show();
                }
            }
        });

        mRegenerateButton = rootView.findViewById(R.id.btn_fragment_smart_home_lock_guest_regenerate);
        mRegenerateButton.getBackground().mutate().setColorFilter(ColorManager.getInstance().getColor(getContext(), R.color.background_dark_content), PorterDuff.Mode.SRC_IN);
        mRegenerateButton.setOnClickListener(view -> {
            Common.hideSoftKeyboard(getActivity());
            // The click repeats the mode, id and access checks from switchViewMode, so a press
            // while editing, or on a guest without access, does nothing.
            if (mViewMode == Common.ViewMode.READ_ONLY && mGuest.getGuestId() > 0 && mGuest.hasAccess()) {
                // Confirming the warning starts a fresh reset task; cancelling only dismisses the
                // dialog.
                Common.createWarningDialog(getActivity(), getString(R.string.iot_lock_reset_title), getString(R.string.iot_lock_reset_guest_message),
                        getString(R.string.iot_lock_reset),
                        getString(android.R.string.cancel),
                        (dialogInterface, i) -> {
                            //Regenerate pin to guest
                            if (mRegenerateGuestPinTask != null) {
                                mRegenerateGuestPinTask.cancel(true);
                            }
                            mRegenerateGuestPinTask = new RegenerateGuestPinTask();
                            mRegenerateGuestPinTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        },
                        (dialogInterface, i) -> dialogInterface.dismiss());
            }
        });

        mRevokeButton = rootView.findViewById(R.id.btn_fragment_smart_home_lock_guest_revoke);
        mRevokeButton.getBackground().mutate().setColorFilter(ColorManager.getInstance().getColor(getContext(), R.color.c_danger), PorterDuff.Mode.SRC_IN);
        mRevokeButton.setOnClickListener(view -> {
            Common.hideSoftKeyboard(getActivity());
            // Revoke also refuses the guest whose email matches the logged-in user, so the user's
            // own access cannot be revoked from this screen.
            if (mViewMode == Common.ViewMode.READ_ONLY && mGuest.getGuestId() > 0 && mGuest.hasAccess() && !isOwnGuest) {
                Common.createWarningDialog(getActivity(), getString(R.string.iot_lock_guest_revoke_title), getString(R.string.iot_lock_guest_revoke_message),
                        getString(R.string.iot_lock_guest_revoke),
                        getString(android.R.string.cancel),
                        (dialogInterface, i) -> {
                            //Revoke access from guest
                            if (mRevokeGuestTask != null) {
                                mRevokeGuestTask.cancel(true);
                            }
                            mRevokeGuestTask = new RevokeGuestTask();
                            mRevokeGuestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        },
                        (dialogInterface, i) -> dialogInterface.dismiss());
            }
        });

        // The buttons get fixed content descriptions only when Common.IS_QA is set.
        if (Common.IS_QA) {
            mSaveButton.setContentDescription(getString(R.string.acc_id_submit));
            mRegenerateButton.setContentDescription(getString(R.string.acc_id_edit));
            mRevokeButton.setContentDescription(getString(R.string.acc_id_delete));
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Logs a content view under this class's simple name with the SmartHome content type.
        Common.logAnalyticContentView(getActivity(), getClass().getSimpleName(), Common.AnalyticsContentType.SmartHome.name());

        // This runs here, after onCreateView, because switchViewMode applies field states only
        // when getView() is non-null. A guest id of 0 or below opens in edit mode for creation.
        switchViewMode(mGuest.getGuestId() <= 0 ? Common.ViewMode.EDIT : Common.ViewMode.READ_ONLY);
    }

    @Override
    public void onResume() {
        super.onResume();

        Common.checkUserInactivity(getActivity());

        Common.setCustomTitle(getActivity(), getString(R.string.iot_lock_guest));
        // setStatusBarColor exists from Lollipop on, and it takes effect only while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content));
        }
    }

    @Override
    public void onStop() {
        // Cancelling a running task sends it to onCancelled instead of onPostExecute, which still
        // hides the progress dialog through onTaskCancelled. Any exception from cancelling is
        // logged so super.onStop still runs.
        try {
            if (mSaveGuestTask != null) {
                mSaveGuestTask.cancel(true);
            }
            if (mUpdateGuestTask != null) {
                mUpdateGuestTask.cancel(true);
            }
            if (mRevokeGuestTask != null) {
                mRevokeGuestTask.cancel(true);
            }
            if (mRegenerateGuestPinTask != null) {
                mRegenerateGuestPinTask.cancel(true);
            }
        } catch (Exception ex) {
            Common.logException(ex);
        }

        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflated menu resource is shared; onPrepareOptionsMenu decides which of its items
        // appear.
        inflater.inflate(R.menu.fragment_concierge_away_notice, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Runs after each invalidateOptionsMenu call. Edit appears only in read-only mode, and
        // save stays hidden because saving goes through the form's Save button. An item with an
        // action view delivers clicks to that view rather than to onOptionsItemSelected, so the
        // listener is set here as well.
        for (int i = 0; i < menu.size(); i++) {
            switch (menu.getItem(i).getItemId()) {
                case R.id.action_edit:
                    MenuItem item = menu.getItem(i);
                    item.setVisible(mViewMode == Common.ViewMode.READ_ONLY);
                    if (item.getActionView() != null) {
                        item.getActionView().setOnClickListener(view -> switchViewMode(Common.ViewMode.EDIT));
                    }
                    break;
                case R.id.action_save:
                    menu.getItem(i).setVisible(false);
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemHandled = false;
        switch (item.getItemId()) {
            // Edit switches to edit mode, which clones the guest again; items not handled here go
            // to the superclass.
            case R.id.action_edit:
                switchViewMode(Common.ViewMode.EDIT);
                itemHandled = true;
                break;
        }

        if (itemHandled) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks before discarding changes. OK on a new guest leaves the screen by popping back to and
     * including the entry named FRAGMENT_NAME. OK on an existing guest returns to read-only mode,
     * whose fresh clone drops the edits.
     */
    private void confirmCancelEdit() {
        Common.hideSoftKeyboard(getActivity());
        Common.createWarningDialog(getActivity(), "", getString(R.string.discard_your_changes),
                getString(android.R.string.ok),
                getString(android.R.string.cancel),
                (dialog, which) -> {
                    if (mGuest.getGuestId() == 0) {
                        getFragmentManager().popBackStack(FRAGMENT_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        switchViewMode(Common.ViewMode.READ_ONLY);
                    }
                },
                (dialog, which) -> dialog.dismiss());
    }

    private void switchViewMode(Common.ViewMode viewMode) {
        // The mode must be set before onGuestUpdated, which picks the guest to display by mode.
        mViewMode = viewMode;

        // Every switch replaces the working copy with a fresh clone, so unsaved edits are dropped
        // both on entering edit mode and on returning to read-only.
        mEditedGuest = mGuest != null ? mGuest.clone() : new SmartHomeLockGuest();

        onGuestUpdated();

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // A resource id of 0 restores the theme's default up indicator; edit mode shows a
            // close icon instead.
            actionBar.setHomeAsUpIndicator(mViewMode == Common.ViewMode.READ_ONLY ? 0 : R.drawable.ic_action_close_light);
        }

        if (getView() != null) {
            // Focusing the root view takes focus off the form fields after the switch.
            getView().requestFocus();

            mStartDateText.setValidationMode(mViewMode == Common.ViewMode.EDIT ? FormEditText.VALIDATE_ON_SUBMIT : 0);
            mStartDateText.setEnabled(mViewMode == Common.ViewMode.EDIT);

            mEndDateText.setValidationMode(mViewMode == Common.ViewMode.EDIT ? FormEditText.VALIDATE_ON_SUBMIT : 0);
            mEndDateText.setEnabled(mViewMode == Common.ViewMode.EDIT);

            mNameText.setValidationMode(mViewMode == Common.ViewMode.EDIT ? 7 : 0);
            // The name can be set only while creating a guest (id 0); email and phone stay
            // editable for an existing guest.
            mNameText.setEnabled(mViewMode == Common.ViewMode.EDIT && mGuest.getGuestId() == 0);
            mNameText.setEditable(mViewMode == Common.ViewMode.EDIT && mGuest.getGuestId() == 0);

            mEmailText.setValidationMode(mViewMode == Common.ViewMode.EDIT ? 7 : 0);
            mEmailText.setVisibility(View.VISIBLE);
            mEmailText.setEnabled(mViewMode == Common.ViewMode.EDIT);
            mEmailText.setEditable(mViewMode == Common.ViewMode.EDIT);

            mPhoneText.setValidationMode(mViewMode == Common.ViewMode.EDIT ? 7 : 0);
            mPhoneText.setVisibility(View.VISIBLE);
            mPhoneText.setEnabled(mViewMode == Common.ViewMode.EDIT);
            mPhoneText.setEditable(mViewMode == Common.ViewMode.EDIT);

            mSaveButton.setVisibility(mViewMode == Common.ViewMode.EDIT ? View.VISIBLE : View.GONE);
            mSaveButton.setEnabled(mViewMode == Common.ViewMode.EDIT);

            // The own-guest test is repeated from onCreateView. A profile is allowed when it is
            // the user's own or of Visitor type.
            final SharedPreferences preferences = getActivity().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);
            final String usernameStored = preferences.getString(getString(R.string.pref_key_username), "");
            final boolean isOwnGuest = usernameStored.compareToIgnoreCase(mGuest.getEmail()) == 0;
            final boolean isAllowedProfile = isOwnGuest || (mGuest.getType() == Common.SmartHomeLockGuestType.Visitor);

            // PIN reset needs read-only mode, a saved guest (id > 0) with access, and an allowed
            // profile. Revoke also needs the guest not to be the user, so on the user's own record
            // only reset appears.
            mRegenerateButton.setVisibility(mViewMode == Common.ViewMode.READ_ONLY && mGuest.getGuestId() > 0 && mGuest.hasAccess() && isAllowedProfile ? View.VISIBLE : View.GONE);
            mRegenerateButton.setEnabled(mViewMode == Common.ViewMode.READ_ONLY && mGuest.getGuestId() > 0 && mGuest.hasAccess() && isAllowedProfile);
            mRevokeButton.setVisibility(mViewMode == Common.ViewMode.READ_ONLY && mGuest.getGuestId() > 0 && mGuest.hasAccess() && !isOwnGuest && isAllowedProfile ? View.VISIBLE : View.GONE);
            mRevokeButton.setEnabled(mViewMode == Common.ViewMode.READ_ONLY && mGuest.getGuestId() > 0 && mGuest.hasAccess() && !isOwnGuest && isAllowedProfile);
        }

        // Rebuilds the menu so onPrepareOptionsMenu shows or hides edit for the new mode.
        getActivity().invalidateOptionsMenu();
    }

    private void onGuestUpdated() {
        // Returns unless the fragment is read-only with mGuest set, or editing with mEditedGuest
        // set. For example, READ_ONLY with a null mGuest passes the first test and then, not being
        // EDIT, returns.
        if ((mViewMode != Common.ViewMode.READ_ONLY) || (mGuest == null)) {
            if ((mViewMode != Common.ViewMode.EDIT) || (mEditedGuest == null)) {
                return;
            }
        }

        // Read-only mode shows the guest as loaded; edit mode shows the working copy.
        SmartHomeLockGuest guest = mViewMode == Common.ViewMode.READ_ONLY ? mGuest : mEditedGuest;

        if (getView() != null) {
            // The format follows the DMY preference, giving 24-hour or 12-hour time; the date
            // callbacks repeat the same choice.
            String dateFormat = Formatter.useDMYForDateFormat(getActivity()) ? "d MMM yyyy H:mm" : "MMM d, yyyy h:mma";

            mStartDateText.setValue(Formatter.fromCalendarToString(guest.getStartDate(), dateFormat));
            mEndDateText.setValue(Formatter.fromCalendarToString(guest.getEndDate(), dateFormat));

            mNameText.setValue(guest.getName());
            mEmailText.setValue(guest.getEmail());
            // All non-digits are stripped before PhoneNumberUtils formats the number again, so "+1
            // (555) 010-2030" enters formatting as "15550102030".
            mPhoneText.setValue(PhoneNumberUtils.formatNumber(guest.getPhone().replaceAll("\\D+", "")));
        }
    }

    /**
     * The message shows as a long snackbar only while a view exists. The tasks call this from
     * their own catch blocks, so any exception here is logged rather than thrown.
     */
    private void onAsyncTaskFailed(String errorMessage) {
        try {
            if (getView() != null) {
                Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Common.logException(ex);
        }
    }

    /**
     * Ends a request that was cancelled: its progress goes, and while the screen is shown the
     * stored message (else the general error) tells why. One cancelled by onStop says nothing.
     */
    private void onTaskCancelled(String errorMessage) {
        // The progress dialog is hidden only under BlankActivity, matching where onPreExecute
        // showed it.
        if (getActivity() instanceof BlankActivity) {
            ((BlankActivity) getActivity()).hideProgressDialog();
            getActivity().invalidateOptionsMenu();
        }
        if (isResumed()) {
            onAsyncTaskFailed(errorMessage.length() > 0 ? errorMessage : getString(R.string.err_msg_general));
        }
    }

    @Override
    public void onDateSelected(DatePickerFragment.DatePickerCallerContext context, Calendar date, boolean timeSpecific) {
        String dateFormat = Formatter.useDMYForDateFormat(getActivity()) ? "d MMM yyyy H:mm" : "MMM d, yyyy h:mma";
        switch (context) {
            case SMART_HOME_GUEST_START_DATE:
                mEditedGuest.setStartDate(date);
                if ((mEditedGuest.getEndDate() != null) && (mEditedGuest.getEndDate().getTimeInMillis() < mEditedGuest.getStartDate().getTimeInMillis())) {
                    mEditedGuest.setEndDate(mEditedGuest.getStartDate());
                }

                if (getView() != null) {
                    mStartDateText.setValue(Formatter.fromCalendarToString(mEditedGuest.getStartDate(), dateFormat));
                    mEndDateText.setValue(Formatter.fromCalendarToString(mEditedGuest.getEndDate(), dateFormat));
                }
                break;

            case SMART_HOME_GUEST_END_DATE:
                mEditedGuest.setEndDate(date);
                if ((mEditedGuest.getStartDate() != null) && (mEditedGuest.getStartDate().getTimeInMillis() > mEditedGuest.getEndDate().getTimeInMillis())) {
                    mEditedGuest.setStartDate(mEditedGuest.getEndDate());
                }

                if (getView() != null) {
                    mStartDateText.setValue(Formatter.fromCalendarToString(mEditedGuest.getStartDate(), dateFormat));
                    mEndDateText.setValue(Formatter.fromCalendarToString(mEditedGuest.getEndDate(), dateFormat));
                }
                break;
        }
    }

    @Override
    public void onDateCleared(DatePickerFragment.DatePickerCallerContext context) {
        String dateFormat = Formatter.useDMYForDateFormat(getActivity()) ? "d MMM yyyy H:mm" : "MMM d, yyyy h:mma";
        switch (context) {
            case SMART_HOME_GUEST_START_DATE:
                mEditedGuest.setStartDate(null);

                if (getView() != null) {
                    mStartDateText.setValue(Formatter.fromCalendarToString(mEditedGuest.getStartDate(), dateFormat));
                }
                break;

            case SMART_HOME_GUEST_END_DATE:
                mEditedGuest.setEndDate(null);

                if (getView() != null) {
                    mEndDateText.setValue(Formatter.fromCalendarToString(mEditedGuest.getEndDate(), dateFormat));
                }
                break;
        }
    }

    @Override
    public boolean onBackClicked() {
        // Reset action bar
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(0);
        }

        // The typed texts reach the working copy only on save, so they are read in here; the
        // phone counts as changed when its digits do, as it is shown and sent by its digits.
        if (mViewMode == Common.ViewMode.EDIT && getView() != null) {
            mEditedGuest.setName(mNameText.getValue());
            mEditedGuest.setEmail(mEmailText.getValue());
            if (!mPhoneText.getValue().replaceAll("\\D+", "").equals(mGuest.getPhone().replaceAll("\\D+", ""))) {
                mEditedGuest.setPhone(mPhoneText.getValue());
            }
        }

        // There are four outcomes. Edits that differ from the loaded guest ask first; an unchanged
        // new guest leaves at once; an unchanged existing guest returns to read-only; read-only
        // mode leaves the screen. The method returns true in each case.
        if (mViewMode == Common.ViewMode.EDIT && (mEditedGuest != null) && (mGuest != null) && !mEditedGuest.equals(mGuest)) {
            confirmCancelEdit();
        } else if (mViewMode == Common.ViewMode.EDIT && (mGuest != null) && (mGuest.getGuestId() == 0)) {
            getFragmentManager().popBackStack();
        } else if (mViewMode == Common.ViewMode.EDIT) {
            switchViewMode(Common.ViewMode.READ_ONLY);
        } else {
            getFragmentManager().popBackStack();
        }

        return true;
    }

    /**
     * Adds the working copy as a new guest on the lock. onPreExecute shows progress on the UI
     * thread and doInBackground calls the service. A failure cancels the task, so onPostExecute
     * runs only after the call returned normally, though the service object may still carry an
     * error code or message.
     */
    private class SaveGuestTask extends AsyncTask<Void, Void, Void> {
        /**
         * Each task has its own service object, which carries the error code and message from the
         * background thread to the UI callbacks.
         */
        private final SmartHomeGuestAddWs mWebService = new SmartHomeGuestAddWs();

        @Override
        protected void onPreExecute() {
            if (getActivity() instanceof BlankActivity) {
                ((BlankActivity) getActivity()).showProgressDialog();

                getActivity().invalidateOptionsMenu();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A resident exception's message becomes the text shown to the user; a certificate
            // failure sets only an error code; any other exception is logged. All three cancel the
            // task.
            try {
                mWebService.addNewGuest(getActivity(), mLock, mEditedGuest);
            } catch (RentCafeResidentException rex) {
                mWebService.setErrorMessage(rex.getMessage());
                cancel(true);
            } catch (RentCafeCertificateException cex) {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            } catch (Exception ex) {
                Common.logException(ex);
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Returns before touching the UI when the view or activity is gone, for example
                // when the user left before the reply arrived.
                if (getView() == null || getActivity() == null) {
                    return;
                }
                if (getActivity() instanceof BlankActivity) {
                    ((BlankActivity) getActivity()).hideProgressDialog();
                }
                getActivity().invalidateOptionsMenu();

                // A timeout code logs the user out; otherwise an empty error message counts as
                // success.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
                    Common.timeoutLogout(getActivity());
                } else if (mWebService.getErrorMessage().length() == 0) {
                    Common.logAnalyticCustom(getActivity(), Common.AnalyticsEvent.SmartHomeGuestCreated.name());

                    if (getActivity() instanceof BlankActivity) {
                        // The confirmation appears only under BlankActivity. Its Done button calls
                        // onGuestCreated on the target fragment, if that fragment implements
                        // Common.SmartHomeLockGuestCallback.
                        Common.showConfirmationDialog(getContext(), new SpannableString(getString(R.string.iot_lock_guest_confirmation)), "", "", true, null, null, getString(R.string.done).toUpperCase(), view -> {
                            if (getTargetFragment() != null && getTargetFragment() instanceof Common.SmartHomeLockGuestCallback) {
                                ((Common.SmartHomeLockGuestCallback) getTargetFragment()).onGuestCreated();
                            }
                        });
                    }
                } else {
                    onAsyncTaskFailed(mWebService.getErrorMessage());
                }
            } catch (Exception ex) {
                Common.logException(ex);
                onAsyncTaskFailed(getString(R.string.err_msg_general));
            }
        }

        // Every failure in doInBackground cancels the task and ends here; one replaced by a newer
        // request of its kind says nothing.
        @Override
        protected void onCancelled() {
            if (this == mSaveGuestTask) {
                onTaskCancelled(mWebService.getErrorMessage());
            }
        }
    }

    /**
     * Follows the same flow as SaveGuestTask but sends the working copy of an existing guest to
     * the update service; on success the target fragment receives onGuestUpdated.
     */
    private class UpdateGuestTask extends AsyncTask<Void, Void, Void> {
        private final SmartHomeGuestUpdateWs mWebService = new SmartHomeGuestUpdateWs();

        @Override
        protected void onPreExecute() {
            if (getActivity() instanceof BlankActivity) {
                ((BlankActivity) getActivity()).showProgressDialog();

                getActivity().invalidateOptionsMenu();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A failure is handled as in SaveGuestTask: it stores what it can on the service
                // object and cancels, which leads to onCancelled.
                mWebService.updateGuest(getActivity(), mLock, mEditedGuest);
            } catch (RentCafeResidentException rex) {
                mWebService.setErrorMessage(rex.getMessage());
                cancel(true);
            } catch (RentCafeCertificateException cex) {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            } catch (Exception ex) {
                Common.logException(ex);
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (getActivity() instanceof BlankActivity) {
                    ((BlankActivity) getActivity()).hideProgressDialog();
                    getActivity().invalidateOptionsMenu();
                }

                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
                    Common.timeoutLogout(getActivity());
                } else if (mWebService.getErrorMessage().length() == 0) {
                    Common.logAnalyticCustom(getActivity(), Common.AnalyticsEvent.SmartHomeGuestUpdated.name());

                    if (getActivity() instanceof BlankActivity) {
                        Common.showConfirmationDialog(getContext(), new SpannableString(getString(R.string.iot_lock_guest_update_confirmation)), "", "", true, null, null, getString(R.string.done).toUpperCase(), view -> {
                            if (getTargetFragment() != null && getTargetFragment() instanceof Common.SmartHomeLockGuestCallback) {
                                ((Common.SmartHomeLockGuestCallback) getTargetFragment()).onGuestUpdated();
                            }
                        });
                    }
                } else {
                    onAsyncTaskFailed(mWebService.getErrorMessage());
                }
            } catch (Exception ex) {
                Common.logException(ex);
                onAsyncTaskFailed(getString(R.string.err_msg_general));
            }
        }

        // Every failure in doInBackground cancels the task and ends here; one replaced by a newer
        // request of its kind says nothing.
        @Override
        protected void onCancelled() {
            if (this == mUpdateGuestTask) {
                onTaskCancelled(mWebService.getErrorMessage());
            }
        }
    }

    /**
     * Removes the guest's access. It starts only from read-only mode, so the guest it sends is the
     * fresh clone made by switchViewMode. On success the target fragment receives onGuestRevoked.
     */
    private class RevokeGuestTask extends AsyncTask<Void, Void, Void> {
        private final SmartHomeGuestRevokeWs mWebService = new SmartHomeGuestRevokeWs();

        @Override
        protected void onPreExecute() {
            if (getActivity() instanceof BlankActivity) {
                ((BlankActivity) getActivity()).showProgressDialog();

                getActivity().invalidateOptionsMenu();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A failure stores its message or code on the service object and cancels the task,
                // as the other tasks do.
                mWebService.revokeGuestAccess(getActivity(), mLock, mEditedGuest);
            } catch (RentCafeResidentException rex) {
                mWebService.setErrorMessage(rex.getMessage());
                cancel(true);
            } catch (RentCafeCertificateException cex) {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            } catch (Exception ex) {
                Common.logException(ex);
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (getActivity() instanceof BlankActivity) {
                    ((BlankActivity) getActivity()).hideProgressDialog();
                    getActivity().invalidateOptionsMenu();
                }

                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
                    Common.timeoutLogout(getActivity());
                } else if (mWebService.getErrorMessage().length() == 0) {
                    Common.logAnalyticCustom(getActivity(), Common.AnalyticsEvent.SmartHomeGuestUpdated.name());

                    if (getActivity() instanceof BlankActivity) {
                        Common.showConfirmationDialog(getContext(), new SpannableString(getString(R.string.iot_lock_guest_revoke_confirmation)), "", "", true, null, null, getString(R.string.done).toUpperCase(), view -> {
                            if (getTargetFragment() != null && getTargetFragment() instanceof Common.SmartHomeLockGuestCallback) {
                                ((Common.SmartHomeLockGuestCallback) getTargetFragment()).onGuestRevoked();
                            }
                        });
                    }
                } else {
                    onAsyncTaskFailed(mWebService.getErrorMessage());
                }
            } catch (Exception ex) {
                Common.logException(ex);
                onAsyncTaskFailed(getString(R.string.err_msg_general));
            }
        }

        // Every failure in doInBackground cancels the task and ends here; one replaced by a newer
        // request of its kind says nothing.
        @Override
        protected void onCancelled() {
            if (this == mRevokeGuestTask) {
                onTaskCancelled(mWebService.getErrorMessage());
            }
        }
    }

    /**
     * Asks the server for a new PIN for the guest. On success it shows an information dialog,
     * notifies no target fragment and leaves the screen in its current mode.
     */
    private class RegenerateGuestPinTask extends AsyncTask<Void, Void, Void> {
        private final SmartHomeGuestRegeneratePinWs mWebService = new SmartHomeGuestRegeneratePinWs();

        @Override
        protected void onPreExecute() {
            if (getActivity() instanceof BlankActivity) {
                ((BlankActivity) getActivity()).showProgressDialog();

                getActivity().invalidateOptionsMenu();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A failure cancels the task the same way, so onCancelled shows the stored message
                // or the general error.
                mWebService.regeneratePin(getActivity(), mLock, mEditedGuest);
            } catch (RentCafeResidentException rex) {
                mWebService.setErrorMessage(rex.getMessage());
                cancel(true);
            } catch (RentCafeCertificateException cex) {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            } catch (Exception ex) {
                Common.logException(ex);
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (getActivity() instanceof BlankActivity) {
                    ((BlankActivity) getActivity()).hideProgressDialog();
                    getActivity().invalidateOptionsMenu();
                }

                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
                    Common.timeoutLogout(getActivity());
                } else if (mWebService.getErrorMessage().length() == 0) {
                    Common.logAnalyticCustom(getActivity(), Common.AnalyticsEvent.SmartHomeGuestUpdated.name());
                    Common.createInformationDialog(getActivity(), getString(R.string.iot_lock_guest_regenerate_confirmation_title), getString(R.string.iot_lock_guest_resend_confirmation_message));
                } else {
                    onAsyncTaskFailed(mWebService.getErrorMessage());
                }
            } catch (Exception ex) {
                Common.logException(ex);
                onAsyncTaskFailed(getString(R.string.err_msg_general));
            }
        }

        // Every failure in doInBackground cancels the task and ends here; one replaced by a newer
        // request of its kind says nothing.
        @Override
        protected void onCancelled() {
            if (this == mRegenerateGuestPinTask) {
                onTaskCancelled(mWebService.getErrorMessage());
            }
        }
    }

}
