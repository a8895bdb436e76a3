/*
 * Edits or creates an authorized guest for the resident's concierge service. A form for names,
 * notes, switches, dates, recurrence and a photo writes every change into a working copy,
 * mEditedGuest, which is cloned from the guest passed to newInstance. onActivityCreated either
 * fills the form at once or starts GuestGetTask, whose result replaces the working copy and
 * reveals the save menu item. Saving validates the copy and sends it with GuestSetTask, which
 * reports success to a target fragment through ConciergeAuthorizedGuestEditCallback. Photos come
 * from the camera or a picker and are downsampled and encoded to a string on background tasks
 * before onPhotoUpdated shows them. Back presses compare the copy with the original and ask before
 * discarding changes; onStop cancels running requests and onResume restarts an unfinished load.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.AuthorizedGuest;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.controls.FormEditText;
import com.evremex.systems.rentcafe.resident.firstkey.controls.IconActionDropDown;
import com.evremex.systems.rentcafe.resident.firstkey.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.ConciergeAuthorizedGuestGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.ConciergeAuthorizedGuestSetWs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConciergeAuthorizedGuestEditFragment extends Fragment implements Common.OnBackClickListener, DatePickerFragment.DatePickerCaller
{
    public static final String FRAGMENT_NAME = "concierge_authorized_guest_edit";

    /**
     * Argument key under which newInstance stores the serialized guest and onCreate reads it back.
     */
    private static final String BUNDLE_KEY_GUEST = "authorized_guest";

    /**
     * The guest as handed in, or an empty one when none was passed. Listeners never write to it,
     * so it stays the baseline that onBackClicked compares the working copy against.
     */
    private AuthorizedGuest mGuest;

    /**
     * The working copy that every form listener writes into and that GuestSetTask sends.
     * GuestGetTask.onPostExecute and updateEditedGuest can replace it wholesale, so code should
     * read it through the field each time instead of keeping a local reference.
     */
    private AuthorizedGuest mEditedGuest;
    /**
     * The current load. onStop cancels and clears it, and onResume starts a new one only when this
     * is null and no load has finished.
     */
    private GuestGetTask mGuestGetTask;
    /**
     * The current save. A new save cancels the previous one before replacing it, so only the task
     * held here reports errors from onCancelled.
     */
    private GuestSetTask mGuestSetTask;
    private ImageView mProfileImageView;
    private TextView mInitialLabel;
    private ImageView mCameraImageView;
    /**
     * Absolute path of the temporary file that takePhoto hands to the camera. Request 200 in
     * onActivityResult encodes whatever the camera wrote there.
     */
    private String mProfilePhotoPath = "";

    private boolean mIsUserInteraction = false;
    /**
     * Becomes true once a load finishes, including one that ends in an error, or when
     * onActivityCreated decides no load is needed. It controls whether the save item is visible
     * and stops onResume from loading again.
     */
    private boolean mHasCompletedAuthorizedGuestGetTask = false;
    /**
     * Each flag stays false until the first text change on its field. The first afterTextChanged,
     * usually the form being filled programmatically, therefore never shows the required-field
     * error.
     */
    private boolean mHasValidatedFirstName = false;
    private boolean mHasValidatedLastName = false;
    /**
     * The occurrence picker currently placed over the content. showOccurrenceDialog dismisses any
     * previous picker before creating a new one, and onBackClicked dismisses it and sets this back
     * to null.
     */
    private DialogFragment mDialogFragment;

    /**
     * Replaces the working copy. The form is refilled only when the view exists; without a view,
     * only the field changes, and later lifecycle steps read the new copy.
     */
    void updateEditedGuest(AuthorizedGuest authorizedGuest) {
        mEditedGuest = authorizedGuest;
        if (this.getView() != null) {
            onAuthorizedGuestUpdated();
        }
    }

    /**
     * @param authorizedGuest AuthorizedGuest
     * @return new Instance for this Fragment
     */
    public static ConciergeAuthorizedGuestEditFragment newInstance(AuthorizedGuest authorizedGuest)
    {
        ConciergeAuthorizedGuestEditFragment fragment = new ConciergeAuthorizedGuestEditFragment();

        // A null guest leaves the fragment without arguments, and onCreate then starts from a new,
        // empty AuthorizedGuest.
        if (authorizedGuest != null)
        {
            Bundle args = new Bundle();
            args.putSerializable(BUNDLE_KEY_GUEST, authorizedGuest);
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // so the user can use the menu
        setHasOptionsMenu(true);

        // Both the arguments and the key are checked, so a fragment created without a guest
        // reaches the empty-guest branch below instead of reading a missing value.
        if (getArguments() != null && getArguments().containsKey(BUNDLE_KEY_GUEST))
        {
            mGuest = (AuthorizedGuest) getArguments().getSerializable(BUNDLE_KEY_GUEST);
        }
        // Covers both missing arguments and a null value stored under the key. The empty guest
        // then serves as the baseline for the unsaved-changes comparison.
        if(mGuest == null){
            mGuest = new AuthorizedGuest();
        }
        // Edits go to a clone so that onBackClicked can compare mEditedGuest with the untouched
        // mGuest through equals to detect unsaved changes. The image flag starts cleared on the
        // copy; a newly encoded photo sets it to true.
        mEditedGuest = mGuest.clone();
        mEditedGuest.setDidUpdateImage(false);
    }

    /**
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_concierge_authorized_guest_edit, container, false);

        // The three views share one photo drop-down. onPhotoUpdated shows only one of them: the
        // image when a photo exists, else the initials label, else the camera icon.
        mProfileImageView = view.findViewById(R.id.img_fragment_concierge_authorized_guest_edit);
        mInitialLabel = view.findViewById(R.id.lbl_fragment_concierge_authorized_guest_edit_initials);
        mCameraImageView = view.findViewById(R.id.img_fragment_concierge_authorized_guest_camera);
        // Tints the camera icon with the light colour resource so it stands out on the dark
        // background that the next line gives the initials label.
        mCameraImageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.c_light_x1));
        Common.setDrawableBackgroundColor(getActivity(), mInitialLabel, R.color.c_dark);
        IconActionDropDown photoDropDown = new IconActionDropDown(getContext());
        photoDropDown.setTitle(getString(R.string.profile_edit_photo));
        // The option order is relied on below: position 0 is the camera and position 1 is the
        // album.
        List<String> options = Arrays.asList(getString(R.string.camera), getString(R.string.album));
        photoDropDown.setOptions((new ArrayList<>(options)));
        photoDropDown.setOnOptionSelectedListener((dropDownView, value, position) -> {
            if (position == 0) {
                // the user selected photo from camera
                try {
                    // The request code 1 here and 2 in the album branch are matched in
                    // onRequestPermissionsResult, which continues with the same action once access
                    // is granted. A denial ends the action without any message. Any exception
                    // raised while checking or requesting is only logged.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // in case the user denied permissions
                        requestPermissions(new String[] {Manifest.permission.CAMERA}, 1);
                    } else {
                        // permission already granted
                        takePhoto();
                    }
                } catch (Exception exception) {
                    Common.logException(exception);
                }
            } else if (position == 1) {
                // the user selected photo from library
                try {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // in case the user denies persmissions
                        requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    } else {
                        // permission previously granted
                        getLibraryPhoto();
                    }
                } catch (Exception exception) {
                    Common.logException(exception);
                }
            }
        });
        // All three photo views open the same options dialog, so whichever one onPhotoUpdated
        // leaves visible acts as the photo button.
        mProfileImageView.setOnClickListener(v -> {
            photoDropDown.showOptionsDialog();
        });
        mInitialLabel.setOnClickListener(v -> {
            photoDropDown.showOptionsDialog();
        });
        mCameraImageView.setOnClickListener(v -> {
            photoDropDown.showOptionsDialog();
        });

        final TextInputLayout firstNameInputLayout = view.findViewById(R.id.input_fragment_concierge_authorized_guest_edit_first_name);
        // Accessibility descriptions are attached only when Common.IS_QA is true; otherwise the
        // layout's own descriptions stay.
        if (Common.IS_QA) {
            firstNameInputLayout.setContentDescription(getString(R.string.acc_id_concierge_guest_first_name));
        }
        EditText firstNameInput = view.findViewById(R.id.txt_fragment_concierge_authorized_guest_edit_first_name);
        firstNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is copied into the working guest before validation runs, so
                // mEditedGuest always holds what the field shows. For example, clearing the field
                // after it has been filled once stores "" as the first name. Because
                // mHasValidatedFirstName is already true at that point, the required-field error
                // appears.
                mEditedGuest.setFirstName(s.toString());
                if ((mEditedGuest.getFirstName() == null || mEditedGuest.getFirstName().length() <= 0) && mHasValidatedFirstName) {
                    firstNameInputLayout.setErrorEnabled(true);
                    firstNameInputLayout.setError(getString(R.string.required_field));
                } else {
                    firstNameInputLayout.setError(null);
                    firstNameInputLayout.setErrorEnabled(false);
                }
                // Set after the check, so the very first change never shows an error. When
                // onAuthorizedGuestUpdated fills the field, that fill counts as the first change.
                mHasValidatedFirstName = true;
            }
        });

        final TextInputLayout lastNameInputLayout = view.findViewById(R.id.input_fragment_concierge_authorized_guest_edit_last_name);
        if (Common.IS_QA) {
            lastNameInputLayout.setContentDescription(getString(R.string.acc_id_concierge_guest_last_name));
        }
        EditText lastNameInput = view.findViewById(R.id.txt_fragment_concierge_authorized_guest_edit_last_name);
        lastNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Follows the same rules as the first name: the text is stored first, and the
                // required error can appear only from the second change onward.
                mEditedGuest.setLastName(s.toString());
                if ((mEditedGuest.getLastName() == null || mEditedGuest.getLastName().length() <= 0) && mHasValidatedLastName) {
                    lastNameInputLayout.setErrorEnabled(true);
                    lastNameInputLayout.setError(getString(R.string.required_field));
                } else {
                    lastNameInputLayout.setError(null);
                    lastNameInputLayout.setErrorEnabled(false);
                }
                mHasValidatedLastName = true;
            }
        });

        SwitchCompat announceGuestSwitch = view.findViewById(R.id.switch_fragment_concierge_authorized_guest_edit_announce_guest);
        // Each switch hides the soft keyboard when toggled and writes its state straight into the
        // working copy. The setChecked calls in onAuthorizedGuestUpdated also fire these
        // listeners; they write back the value that was just read.
        announceGuestSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Common.hideSoftKeyboard(getActivity());
            mEditedGuest.setShouldAnnounceGuest(isChecked);
        });
        if (Common.IS_QA) {
            view.findViewById(R.id.switch_fragment_concierge_authorized_guest_edit_announce_guest).setContentDescription(getString(R.string.acc_id_concierge_guest_announce));
        }

        SwitchCompat authorizedForKeySwitch = view.findViewById(R.id.switch_fragment_concierge_authorized_guest_edit_authorized_for_key);
        authorizedForKeySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Common.hideSoftKeyboard(getActivity());
            mEditedGuest.setIsAuthorizedForKey(isChecked);
        });
        if (Common.IS_QA) {
            view.findViewById(R.id.switch_fragment_concierge_authorized_guest_edit_authorized_for_key).setContentDescription(getString(R.string.acc_id_concierge_guest_authorized_for_key));
        }
        SwitchCompat authorizedForLockoutAssistSwitch = view.findViewById(R.id.switch_fragment_concierge_authorized_guest_edit_lockout_assistance);
        authorizedForLockoutAssistSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Common.hideSoftKeyboard(getActivity());
            mEditedGuest.setIsAuthorizedForLockoutAssist(isChecked);

        });

        SwitchCompat hasKeySwitch = view.findViewById(R.id.switch_fragment_concierge_authorized_guest_edit_guest_has_key);
        hasKeySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Common.hideSoftKeyboard(getActivity());
            mEditedGuest.setHasKey(isChecked);
        });

        Button startDateButton = view.findViewById(R.id.btn_fragment_concierge_authorized_guest_edit_start_date);
        startDateButton.setOnClickListener(v -> {
            // The picker opens on the current start date and is given this fragment as its target.
            // The chosen date comes back through onDateSelected, or a clear through onDateCleared,
            // with the caller context telling the start and end buttons apart.
            DialogFragment frag = DatePickerFragment.newInstance(DatePickerFragment.DatePickerCallerContext.AUTHORIZED_GUEST_START_DATE, mEditedGuest.getStartDate(), null, getString(R.string.start_date), false, false,false);
            frag.setCancelable(true);
            frag.setTargetFragment(ConciergeAuthorizedGuestEditFragment.this, 0);
            frag.show(getFragmentManager(), "date_picker");
        });

        Button endDateButton = view.findViewById(R.id.btn_fragment_concierge_authorized_guest_edit_end_date);
        endDateButton.setOnClickListener(v -> {
            DialogFragment frag =
                    DatePickerFragment.newInstance(DatePickerFragment.DatePickerCallerContext.AUTHORIZED_GUEST_END_DATE, mEditedGuest.getEndDate(), null, getString(R.string.end_date), false, false, false);
            frag.setCancelable(true);
            frag.setTargetFragment(ConciergeAuthorizedGuestEditFragment.this, 0);
            frag.show(getFragmentManager(), "date_picker");
        });

        SwitchCompat inactiveGuestSwitch = view.findViewById(R.id.switch_fragment_concierge_authorized_guest_edit_guest_inactive);
        inactiveGuestSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Common.hideSoftKeyboard(getActivity());
            mEditedGuest.setIsInactive(isChecked);
        });

        SwitchCompat blockedGuestSwitch = view.findViewById(R.id.switch_fragment_concierge_authorized_guest_edit_access_blocked);
        blockedGuestSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Common.hideSoftKeyboard(getActivity());
            mEditedGuest.setIsBlocked(isChecked);
        });

        ColorManager.getInstance().styleAllElementsInLayout(getActivity(), view.findViewById(R.id.section_fragment_concierge_authorized_guest_edit_main));

        EditText notesEditText = view.findViewById(R.id.txt_fragment_concierge_authorized_guest_edit_notes);

        notesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Notes are stored as typed and have no validation, so an empty note is accepted
                // on save.
                mEditedGuest.setNotes(s.toString());
            }
        });

        IconActionDropDown dropDown = view.findViewById(R.id.dd_fragment_concierge_authorized_guest_edit_frequency_weekly);
        dropDown.setTitle(getString(R.string.concierge_guest_recurring_frequency));
        ArrayList<String> frequencyData = new ArrayList<>();
        // The options are the strings "0" through "999", 1000 entries in all, so an option's
        // position equals its number and Integer.parseInt in the listener always succeeds.
        // saveAuthorizedGuestEdit rejects 0 for every pattern except yearly.
        for (int i = 0; i <= 999; ++i) {
            frequencyData.add(String.valueOf(i));
        }
        dropDown.setOptions(frequencyData);
        dropDown.setOnOptionSelectedListener((dropDownView, value, position) -> {
            mEditedGuest.setFrequency(Integer.parseInt(value));
        });
        // A frequency of 0 leaves the drop-down with no selection. Any other value, for example 3,
        // selects the option "3" and shows it as the drop-down's text.
        if (mEditedGuest.getFrequency() != 0) {
            dropDown.selectOption(Integer.toString(mEditedGuest.getFrequency()));
            dropDown.setText(dropDown.getSelectedOption());
        }

        // The recurring section is shown only when all four conditions hold: a connect version of
        // at least 8.8, a non-null version string that starts with "7", and a concierge connect
        // version of at least 1.5. Example: 8.8, "7.1" and 1.5 show the section, while 8.7 or
        // "6.0" hide it. The profile is fetched again for each condition.
        boolean isUsingVoyager7 = Common.getResidentProfile(getActivity()).getVoyagerConnectVersion() >= 8.8 && Common.getResidentProfile(getActivity()).getVoyagerVersion() != null && Common.getResidentProfile(getActivity()).getVoyagerVersion().startsWith("7") && Common.getResidentProfile(getActivity()).getConciergeConnectVersion() >= 1.5;
        View recurringSection = view.findViewById(R.id.section_fragment_concierge_authorized_guest_edit_recurring);
        recurringSection.setVisibility(isUsingVoyager7 ? View.VISIBLE : View.GONE);

        return view;
    }

    /**
     * @param savedInstanceState Bundle
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Logs a content view under this class's simple name with the Concierge content type.
        Common.logAnalyticContentView(getActivity(), this.getClass().getSimpleName(), Common.AnalyticsContentType.Concierge.name());

        // && binds tighter than ||, so this reads as (the guest is present and its id is not 0) or
        // a load has already finished. A guest with an id is shown from the data passed in, with
        // no request. Any other case starts a load that uses the working copy's id.
        if(mEditedGuest != null && mEditedGuest.getGuestId() != 0 || mHasCompletedAuthorizedGuestGetTask)
        {
            // Marks the load as done even though none ran, so the save item appears and onResume
            // does not start a load.
            mHasCompletedAuthorizedGuestGetTask = true;

            onAuthorizedGuestUpdated();
        }

        else
        {
            // Cancels an older load before replacing it. Its onCancelled then sees that it is no
            // longer mGuestGetTask and stays silent.
            if (mGuestGetTask != null)
            {
                mGuestGetTask.cancel(true);
            }

            mGuestGetTask = new GuestGetTask();
            // Runs on the thread pool executor so the load is not queued behind other AsyncTasks
            // on the default serial executor.
            mGuestGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Continues the photo action once the requested permission was granted
     * @param requestCode Integer
     * @param permissions String array
     * @param grantResults Integer array
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // User wants to take a photo, checking if the user enabled the camera before proceeding
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
                return;
            }
            case 2: {
                // User wants to get photo from library, checking if the user previously enabled the read_external_storage permission
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLibraryPhoto();
                }
                return;
            }
        }
    }
    /**
     * @param requestCode Integer
     * @param resultCode  Integer
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK goes on to handle the image. A user cancel returns silently, and any
        // other result code shows the general error with code 300 while the fragment is still
        // attached and has a view.
        if (resultCode != Activity.RESULT_OK)
        {
            if (resultCode != Activity.RESULT_CANCELED)
            {
                if ((getView() != null) && isAdded())
                {
                    try{
                        Snackbar snackbar = Snackbar.make(getView(), getString(R.string.err_msg_general) + ". Error Code: 300", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
            return;
        }

        switch (requestCode)
        {
            // Request 100 comes from getLibraryPhoto, and data.getData() is the content URI the
            // user picked.
            case 100:
                InputStream imageStream = null;

                try
                {
                    imageStream = getActivity().getContentResolver().openInputStream(data.getData());
                    final BitmapFactory.Options options = new BitmapFactory.Options();

                    // The bounds are read first; a read stream is spent, so each decode opens it
                    // again.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(imageStream, null, options);
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap;

                    try{
                        // The sample size is computed by Common.calculateInSampleSize from the
                        // bounds just read and a 1024 by 1024 target, so large pictures are
                        // decoded at a reduced size.
                        options.inSampleSize = Common.calculateInSampleSize(options, 1024, 1024);

                        imageStream.close();
                        imageStream = getActivity().getContentResolver().openInputStream(data.getData());
                        bitmap = BitmapFactory.decodeStream(imageStream, null, options);
                    }catch(OutOfMemoryError error){
                        // After an OutOfMemoryError, or any other failure of the first decode, the
                        // stream is reopened and decoded against a smaller 512 by 512 target. If
                        // this second attempt fails, the outer catches show code 303, or code 304
                        // when the URI cannot be opened.
                        options.inSampleSize = Common.calculateInSampleSize(options, 512, 512);
                        options.inJustDecodeBounds = false;

                        imageStream.close();
                        imageStream = getActivity().getContentResolver().openInputStream(data.getData());
                        bitmap = BitmapFactory.decodeStream(imageStream, null, options);
                    }catch(Exception exception){
                        options.inSampleSize = Common.calculateInSampleSize(options, 512, 512);
                        options.inJustDecodeBounds = false;

                        imageStream.close();
                        imageStream = getActivity().getContentResolver().openInputStream(data.getData());
                        bitmap = BitmapFactory.decodeStream(imageStream, null, options);
                    }
                    // Encoding runs off the main thread, and its result arrives in
                    // RequestPhotoEncodeFromBitmapTask.onPostExecute.
                    new RequestPhotoEncodeFromBitmapTask().execute(bitmap);
                }

                catch (FileNotFoundException notFound)
                {
                    if (getView() != null)
                    {
                        Snackbar snackbar = Snackbar.make(getView(), getString(R.string.err_msg_general) + ". Error Code: 304", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                }
                catch (OutOfMemoryError outOfMemoryError)
                {
                    if (getView() != null)
                    {
                        Snackbar snackbar = Snackbar.make(getView(), getString(R.string.err_msg_general) + ". Error Code: 303", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                }
                catch (Exception exception)
                {
                    Common.logException(exception);
                    if (getView() != null)
                    {
                        Snackbar snackbar = Snackbar.make(getView(), getString(R.string.err_msg_general) + ". Error Code: 303", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                }
                finally
                {
                    // Closes whichever stream is current at this point, which is the one most
                    // recently reopened above.
                    if (imageStream != null)
                    {
                        try
                        {
                            imageStream.close();
                        }
                        catch (Exception exception){
                            Common.logException(exception);
                        }
                    }
                }
                break;
            // Request 200 comes from takePhoto, which had the camera write straight into the file
            // at mProfilePhotoPath.
            case 200:
                // the user sent a photo taken from the camera
                try{
                    // These catches cover only starting the task. Errors raised while encoding are
                    // caught in the task's doInBackground.
                    new RequestPhotoEncodeFromFileTask().execute(mProfilePhotoPath);
                } catch(OutOfMemoryError error){
                    Common.logException(error);
                    if(getView() != null){
                        Snackbar.make(getView(), getString(R.string.err_msg_general) + ". Error Code: 302", Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception exception){
                    Common.logException(exception);
                    if(getView() != null){
                        Snackbar.make(getView(), getString(R.string.err_msg_general) + ". Error Code: 301", Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Common.checkUserInactivity(getActivity());

        // A guest with a non-zero id gets the view title; any other guest gets the add title.
        Common.setCustomTitle(getActivity(), getString((mEditedGuest != null && mEditedGuest.getGuestId() != 0) ? R.string.concierge_guest : R.string.concierge_guest_add));

        if (this.getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getActivity().getWindow();

            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set before setStatusBarColor has any
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content));
        }

        // A guest load that onStop cancelled starts again.
        if (!mHasCompletedAuthorizedGuestGetTask && mGuestGetTask == null)
        {
            mGuestGetTask = new GuestGetTask();
            mGuestGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onDestroyView()
    {
        try
        {
            if (this.getActivity() != null)
            {
                // Passing null restores the theme's default up indicator when this view is torn
                // down.
                ActionBar actionBar = ((AppCompatActivity) this.getActivity()).getSupportActionBar();

                if (actionBar != null)
                {
                    actionBar.setHomeAsUpIndicator(null);
                }
            }
        }

        catch (Exception exception)
        {
            Common.logException(exception);
        }

        super.onDestroyView();
    }

    @Override
    public void onStop()
    {
        try
        {
            // Running requests are cancelled when the screen stops. A cancelled AsyncTask runs
            // onCancelled instead of onPostExecute; the cleared fields tell it that it was stopped,
            // not failed, and onResume loads the guest again.
            if (mGuestSetTask != null)
            {
                mGuestSetTask.cancel(true);
            }

            if (mGuestGetTask != null)
            {
                mGuestGetTask.cancel(true);
            }
            mGuestSetTask = null;
            mGuestGetTask = null;
        }

        catch (Exception exception)
        {
            Common.logException(exception);
        }

        super.onStop();
    }

    /**
     * @param menu     Menu
     * @param inflater MenuInflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.save, menu);
    }

    /**
     * @param menu Menu
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        for (int i = 0; i < menu.size(); ++i)
        {
            MenuItem menuItem = menu.getItem(i);

            if (menuItem.getItemId() == R.id.action_save)
            {
                // Save stays hidden until a load has finished. GuestGetTask.onPostExecute calls
                // invalidateOptionsMenu, which runs this method again so the item appears.
                menuItem.setVisible(mHasCompletedAuthorizedGuestGetTask);

                if (menuItem.getActionView() != null)
                {
                    // Clicks on a custom action view do not reach onOptionsItemSelected, so this
                    // listener calls saveAuthorizedGuestEdit directly. onOptionsItemSelected
                    // handles the plain menu item.
                    menuItem.getActionView().setOnClickListener(v -> ConciergeAuthorizedGuestEditFragment.this.saveAuthorizedGuestEdit());
                }

                break;
            }
        }
    }

    /**
     * @param item MenuItem
     * @return Boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handledMenuItemClick = false;

        int itemId = item.getItemId();

        if (itemId == R.id.action_save)
        {
            handledMenuItemClick = true;

            saveAuthorizedGuestEdit();
        }

        // Any item other than save, for example home, falls through to the default handling and
        // its result.
        if(!handledMenuItemClick) {
            handledMenuItemClick = super.onOptionsItemSelected(item);
        }

        return handledMenuItemClick;
    }

    /**
     * Validates the edited guest and sends it to the server
     */
    private void saveAuthorizedGuestEdit()
    {
        Common.hideSoftKeyboard(getActivity());
        boolean hasError = false;

        // Every check below runs before the method returns, so all failing fields are marked in
        // one pass. The frequency must be between 1 and 999 unless the pattern is yearly. For
        // example, Daily with frequency 0, the drop-down's first option, fails here without any
        // field being marked.
        if(mEditedGuest.getRecurType() != AuthorizedGuest.RecurringType.Yearly && (mEditedGuest.getFrequency() <= 0 || mEditedGuest.getFrequency() > 999)){
            hasError = true;
        }

        // A weekly pattern with no day selected fails, and the weekly field's text is coloured
        // with the danger colour.
        if(mEditedGuest.getRecurType() == AuthorizedGuest.RecurringType.Weekly && !(mEditedGuest.isMondaySelected() || mEditedGuest.isTuesdaySelected() || mEditedGuest.isWednesdaySelected() || mEditedGuest.isThursdaySelected() || mEditedGuest.isFridaySelected() || mEditedGuest.isSaturdaySelected() || mEditedGuest.isSundaySelected())){
            hasError = true;
            if(getView() != null){
                EditText editText = ((FormEditText)getView().findViewById(R.id.input_fragment_concierge_authorized_guest_edit_weekly)).getEditText();
                editText.setTextColor(ColorManager.getInstance().getColor(getActivity(), R.color.c_danger));
            }
        }

        // The start date is required and an unset start date turns its title red. The end date is
        // optional.
        if(mEditedGuest.getStartDate() == null)
        {
            hasError = true;
            if(getView() != null)
            {
                TextView textView = getView().findViewById(R.id.title_fragment_concierge_authorized_guest_edit_start_date);
                textView.setTextColor(Color.RED);
            }
        }

        // The else branch clears an error left over from an earlier failed attempt, so fixed
        // fields stop showing it.
        if(mEditedGuest.getLastName() == null || mEditedGuest.getLastName().length() == 0){
            hasError = true;
            if(getView() != null){
                TextInputLayout input = getView().findViewById(R.id.input_fragment_concierge_authorized_guest_edit_last_name);
                input.setErrorEnabled(true);
                input.setError(getString(R.string.required_field));
            }
        } else {
            if(getView() != null){
                TextInputLayout input = getView().findViewById(R.id.input_fragment_concierge_authorized_guest_edit_last_name);
                input.setError(null);
                input.setErrorEnabled(false);
            }
        }

        if(mEditedGuest.getFirstName() == null || mEditedGuest.getFirstName().length() == 0) {
            hasError = true;
            if(getView() != null){
                TextInputLayout input = getView().findViewById(R.id.input_fragment_concierge_authorized_guest_edit_first_name);
                input.setErrorEnabled(true);
                input.setError(getString(R.string.required_field));
            }
        } else {
            if(getView() != null){
                TextInputLayout input = getView().findViewById(R.id.input_fragment_concierge_authorized_guest_edit_first_name);
                input.setError(null);
                input.setErrorEnabled(false);
            }
        }
        if(hasError){
            if(getView() != null) {
                Snackbar.make(getView(), getString(R.string.review_information), Snackbar.LENGTH_LONG).show();
            }
            return;
        }
        try
        {
            // Cancelling the older save first means its onCancelled sees that it is no longer
            // mGuestSetTask and stays silent.
            if (mGuestSetTask != null)
            {
                mGuestSetTask.cancel(true);
            }

            mGuestSetTask = new GuestSetTask();
            // Runs on the default serial executor; the certificate retry in onCancelled uses the
            // thread pool instead.
            mGuestSetTask.execute();
        }

        catch (Exception exception)
        {
            Common.logException(exception);
        }
    }

    /**
     * Asks the user whether the unsaved changes should be discarded
     */
    private void confirmCancelEdit()
    {
        Common.hideSoftKeyboard(getActivity());

        // Shows a dialog with an empty title. OK pops this fragment off the back stack, discarding
        // the working copy, while Cancel only closes the dialog.
        Common.createWarningDialog(
                getActivity(),
                "",
                getString(R.string.discard_your_changes),
                getString(android.R.string.ok),
                getString(android.R.string.cancel),
                (dialog, id) -> getFragmentManager().popBackStack(),
                (dialog, id) -> dialog.dismiss());
    }

    /**
     * Fills the form with the values of the edited guest
     */
    private void onAuthorizedGuestUpdated()
    {
        if(getView() != null && mEditedGuest != null){
            TextInputEditText firstNameInput = getView().findViewById(R.id.txt_fragment_concierge_authorized_guest_edit_first_name);
            // setText fires the TextWatchers added in onCreateView. They write the same text back
            // into mEditedGuest and mark the name fields as validated.
            firstNameInput.setText(mEditedGuest.getFirstName());

            TextInputEditText lastNameInput = getView().findViewById(R.id.txt_fragment_concierge_authorized_guest_edit_last_name);
            lastNameInput.setText(mEditedGuest.getLastName());

            TextInputEditText notesInput = getView().findViewById(R.id.txt_fragment_concierge_authorized_guest_edit_notes);
            notesInput.setText(mEditedGuest.getNotes());

            Button startDateButton = getView().findViewById(R.id.btn_fragment_concierge_authorized_guest_edit_start_date);
            // Formatter turns the calendar into text using the device's localized date pattern; a
            // cleared date also goes through this call.
            startDateButton.setText(Formatter.fromCalendarToString(mEditedGuest.getStartDate(), Formatter.getLocalizedDatePattern(getActivity())));

            Button endDateButton = getView().findViewById(R.id.btn_fragment_concierge_authorized_guest_edit_end_date);
            endDateButton.setText(Formatter.fromCalendarToString(mEditedGuest.getEndDate(), Formatter.getLocalizedDatePattern(getActivity())));

            SwitchCompat announceGuestSwitch = getView().findViewById(R.id.switch_fragment_concierge_authorized_guest_edit_announce_guest);
            // setChecked fires each switch's listener, which hides the keyboard and writes the
            // same value back into the working copy.
            announceGuestSwitch.setChecked(mEditedGuest.shouldAnnounceGuest());

            SwitchCompat authorizedForKeySwitch = getView().findViewById(R.id.switch_fragment_concierge_authorized_guest_edit_authorized_for_key);
            authorizedForKeySwitch.setChecked(mEditedGuest.isAuthorizedForKey());
            SwitchCompat authorizedForLockoutAssistSwitch = getView().findViewById(R.id.switch_fragment_concierge_authorized_guest_edit_lockout_assistance);
            authorizedForLockoutAssistSwitch.setChecked(mEditedGuest.isAuthorizedForLockoutAssist());
            SwitchCompat hasKeySwitch = getView().findViewById(R.id.switch_fragment_concierge_authorized_guest_edit_guest_has_key);
            hasKeySwitch.setChecked(mEditedGuest.hasKey());
            SwitchCompat inactiveGuestSwitch = getView().findViewById(R.id.switch_fragment_concierge_authorized_guest_edit_guest_inactive);
            inactiveGuestSwitch.setChecked(mEditedGuest.isInactive());
            SwitchCompat blockedGuestSwitch = getView().findViewById(R.id.switch_fragment_concierge_authorized_guest_edit_access_blocked);
            blockedGuestSwitch.setChecked(mEditedGuest.isBlocked());

            // The relation choices come from the guest itself rather than from a resource.
            String[] relationArray = mEditedGuest.getRelationList();
            IconActionDropDown relationDropDown = getView().findViewById(R.id.dd_fragment_concierge_authorized_guest_edit_relation);
            relationDropDown.setOptions(new ArrayList<>(Arrays.asList(relationArray)));
            relationDropDown.setOnOptionSelectedListener((view, value, position) -> {
                // Checks the position against the array bounds before storing the chosen relation
                // text.
                if(relationArray.length > position && position >= 0){
                    mEditedGuest.setRelation(relationArray[position]);
                }
            });
            relationDropDown.setTitle(getString(R.string.concierge_guest_relation));
            if(mEditedGuest.getRelation() != null && mEditedGuest.getRelation().length() > 0){
                // The stored relation is matched by its text to find its position in the guest's
                // own list.
                relationDropDown.selectOption((new ArrayList<>(Arrays.asList(relationArray))).indexOf(mEditedGuest.getRelation()));
                relationDropDown.setText(relationDropDown.getSelectedOption());
            }

            View recurringFrequencySection = getView().findViewById(R.id.section_fragment_concierge_authorized_guest_edit_recurring_frequency);
            LinearLayout weeklySection = getView().findViewById(R.id.section_fragment_concierge_authorized_guest_edit_recurring_pattern_weekly);
            LinearLayout monthlySection = getView().findViewById(R.id.section_fragment_concierge_authorized_guest_edit_recurring_pattern_monthly);
            LinearLayout yearlySection = getView().findViewById(R.id.section_fragment_concierge_authorized_guest_edit_recurring_pattern_yearly);

            // Entries in concierge_guest_recurring_type must be ordered Daily, Weekly, Monthly,
            // Yearly, because both this mapping and the listener below use positions 0 to 3 in
            // that order. Daily and any value outside the three cases map to 0.
            String[] patternArray = getResources().getStringArray(R.array.concierge_guest_recurring_type);
            int patternIndex = 0;
            switch(mEditedGuest.getRecurType()){
                case Weekly:
                    patternIndex = 1;
                    break;
                case Monthly:
                    patternIndex = 2;
                    break;
                case Yearly:
                    patternIndex = 3;
                    break;
                default:
                    patternIndex = 0;
                    break;
            }
            final IconActionDropDown patternDropDown = getView().findViewById(R.id.dd_fragment_concierge_authorized_guest_edit_recurring_type);
            patternDropDown.setOptions(new ArrayList<>(Arrays.asList(patternArray)));
            patternDropDown.setTitle(getString(R.string.concierge_guest_recurring_pattern));

            if(mEditedGuest.getRecurType() != null){
                patternDropDown.selectOption(patternIndex);
                patternDropDown.setText(patternDropDown.getSelectedOption());
            }

            // Every choice except Yearly shows the frequency section, and at most one pattern
            // section is visible at a time. The type is written into the working copy after the
            // switch.
            patternDropDown.setOnOptionSelectedListener((view, value, position) -> {
                AuthorizedGuest.RecurringType type = AuthorizedGuest.RecurringType.Daily;
                switch(position){
                    case 0:
                        type = AuthorizedGuest.RecurringType.Daily;
                        recurringFrequencySection.setVisibility(View.VISIBLE);
                        weeklySection.setVisibility(View.GONE);
                        monthlySection.setVisibility(View.GONE);
                        yearlySection.setVisibility(View.GONE);
                        break;
                    case 1:
                        type = AuthorizedGuest.RecurringType.Weekly;
                        recurringFrequencySection.setVisibility(View.VISIBLE);
                        weeklySection.setVisibility(View.VISIBLE);
                        monthlySection.setVisibility(View.GONE);
                        yearlySection.setVisibility(View.GONE);
                        break;
                    case 2:
                        type = AuthorizedGuest.RecurringType.Monthly;
                        recurringFrequencySection.setVisibility(View.VISIBLE);
                        weeklySection.setVisibility(View.GONE);
                        monthlySection.setVisibility(View.VISIBLE);
                        yearlySection.setVisibility(View.GONE);
                        break;
                    case 3:
                        type = AuthorizedGuest.RecurringType.Yearly;
                        recurringFrequencySection.setVisibility(View.GONE);
                        weeklySection.setVisibility(View.GONE);
                        monthlySection.setVisibility(View.GONE);
                        yearlySection.setVisibility(View.VISIBLE);
                        break;
                }
                mEditedGuest.setRecurType(type);
            });
            // Calls the listener by hand with the restored index so the visible sections match the
            // loaded pattern. For example, a Monthly guest shows the frequency and monthly
            // sections.
            if(patternDropDown.getSelectedOption() != null && patternDropDown.getSelectedOption().length() > 0){
                patternDropDown.onOptionSelected(patternIndex, patternDropDown.getSelectedOption(), patternDropDown);
            }
        }

        FormEditText weeklyField = getView().findViewById(R.id.input_fragment_concierge_authorized_guest_edit_weekly);
        weeklyField.setTitle(getString(R.string.concierge_guest_recurring_weekly_title));
        // The weekly, monthly and yearly fields are not typed into. Focus is turned off on each
        // field and its inner EditText, so a tap opens the occurrence picker instead of the
        // keyboard. The pattern is passed as 1, 2 or 3, in the same order used for patternIndex.
        weeklyField.getEditText().setOnClickListener(v -> showOccurrenceDialog(1));
        weeklyField.setValue(getSelectedDaysFromGuest(mEditedGuest));
        weeklyField.setFocusable(false);
        weeklyField.getEditText().setFocusable(false);
        weeklyField.setFocusableInTouchMode(false);
        weeklyField.getEditText().setFocusableInTouchMode(false);
        // The rule passes when at least one day is selected, and it is checked only on submit, in
        // line with the weekly check in saveAuthorizedGuestEdit.
        weeklyField.addValidationRule(formControl -> (mEditedGuest.isMondaySelected() ||
                mEditedGuest.isTuesdaySelected() ||
                mEditedGuest.isWednesdaySelected() ||
                mEditedGuest.isThursdaySelected() ||
                mEditedGuest.isFridaySelected() ||
                mEditedGuest.isSaturdaySelected() ||
                mEditedGuest.isSundaySelected()));
        weeklyField.setValidationMode(FormEditText.VALIDATE_ON_SUBMIT);

        FormEditText monthlyField = getView().findViewById(R.id.input_fragment_concierge_authorized_guest_edit_monthly);
        monthlyField.setTitle(getString(R.string.concierge_guest_recurring_monthly_title));
        monthlyField.getEditText().setOnClickListener(v -> showOccurrenceDialog(2));
        ArrayList<String> weekArray = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.concierge_guest_recurring_week_of_month)));
        // An occurrence of 0 means a day number: day 15, for example, shows its ordinal followed
        // by the of_the_month text. Otherwise the week of the month is 1-based, so 2 picks
        // weekArray entry 1, followed by the week day text.
        String monthlyValue = mEditedGuest.getOccurrence() == 0 ?
                Formatter.getOrdinalNumberForDateOfMonth(getActivity(), mEditedGuest.getDayOfMonth()) + " " + getString(R.string.of_the_month) :
                weekArray.get(mEditedGuest.getWeekDayOfMonth() - 1) + " " + mEditedGuest.getWeekDay();
        monthlyField.setValue(monthlyValue);
        monthlyField.setFocusable(false);
        monthlyField.getEditText().setFocusable(false);
        monthlyField.setFocusableInTouchMode(false);
        monthlyField.getEditText().setFocusableInTouchMode(false);

        FormEditText yearlyField = getView().findViewById(R.id.input_fragment_concierge_authorized_guest_edit_yearly);
        yearlyField.setTitle(getString(R.string.concierge_guest_recurring_yearly_title));
        yearlyField.getEditText().setOnClickListener(v -> showOccurrenceDialog(3));

        // Built the same way as the monthly text, with the month name appended. A year pattern of
        // 0 uses the day number; any other value uses the 1-based week of the month and the day of
        // the week.
        String yearlyValue = mEditedGuest.getYearPattern() == 0 ?
                Formatter.getOrdinalNumberForDateOfMonth(getActivity(), mEditedGuest.getYearDayOfMonth()) + " " + getString(R.string.of) + " " + Formatter.getMonthString(getActivity(), mEditedGuest.getMonthOfYear()) :
                weekArray.get(mEditedGuest.getYearWeekOfMonth() - 1) + " " + mEditedGuest.getYearDayOfWeek() + " " + getString(R.string.of) + " " + Formatter.getMonthString(getActivity(), mEditedGuest.getMonthOfYear())
                ;
        yearlyField.setValue(yearlyValue);
        yearlyField.setFocusable(false);
        yearlyField.getEditText().setFocusable(false);
        yearlyField.setFocusableInTouchMode(false);
        yearlyField.getEditText().setFocusableInTouchMode(false);

        // The photo area is refreshed last, after the names have been written back, so the
        // initials match the loaded names.
        onPhotoUpdated();
    }

    /**
     * @param recurringType int
     */
    private void showOccurrenceDialog(int recurringType)
    {
        // Only one picker exists at a time, so the previous one is dismissed before a new one
        // replaces it.
        if(mDialogFragment != null){
            mDialogFragment.dismiss();
        }

        mDialogFragment = ConciergeAuthorizedGuestOccurrencePickerFragment.newInstance(mEditedGuest, recurringType);
        // Request code 1, with this fragment as the target, gives the picker a way back to this
        // fragment.
        mDialogFragment.setTargetFragment(this, 1);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The picker replaces the activity's android.R.id.content container instead of opening as
        // a separate dialog window. For that reason onBackClicked dismisses it itself when back is
        // pressed.
        transaction.replace(android.R.id.content, mDialogFragment).commit();
    }

    /**
     * Handles when user selects a start or end date
     *
     * @param caller     DatePickerFragment.DatePickerCallerContext
     * @param date       Calendar
     * @param timeSpecific Boolean
     */
    @Override
    public void onDateSelected(DatePickerFragment.DatePickerCallerContext caller, Calendar date, boolean timeSpecific)
    {
        switch (caller)
        {
            case AUTHORIZED_GUEST_START_DATE:
                mEditedGuest.setStartDate(date);
                // Keeps the end date from falling before the start date: a start later than the
                // current end moves the end to the start. Example: with the end on day 10,
                // choosing day 12 as the start sets both dates to day 12. Both buttons are
                // refreshed because the end may have changed.
                if(mEditedGuest.getEndDate() != null && mEditedGuest.getEndDate().getTimeInMillis() < date.getTimeInMillis()){
                    mEditedGuest.setEndDate(date);
                }
                if(getView() != null){
                    Button startDateButton = getView().findViewById(R.id.btn_fragment_concierge_authorized_guest_edit_start_date);
                    startDateButton.setText(Formatter.fromCalendarToString(mEditedGuest.getStartDate(), Formatter.getLocalizedDatePattern(getActivity())));
                    Button endDateButton = getView().findViewById(R.id.btn_fragment_concierge_authorized_guest_edit_end_date);
                    endDateButton.setText(Formatter.fromCalendarToString(mEditedGuest.getEndDate(), Formatter.getLocalizedDatePattern(getActivity())));
                }
                break;
            case AUTHORIZED_GUEST_END_DATE:
                // An end date earlier than the start is replaced by the start, so in that case the
                // same Calendar object backs both dates.
                if(mEditedGuest.getStartDate() != null && mEditedGuest.getStartDate().getTimeInMillis() > date.getTimeInMillis()){
                    date = mEditedGuest.getStartDate();
                }
                mEditedGuest.setEndDate(date);
                if(getView() != null){
                    Button endDateButton = getView().findViewById(R.id.btn_fragment_concierge_authorized_guest_edit_end_date);
                    endDateButton.setText(Formatter.fromCalendarToString(mEditedGuest.getEndDate(), Formatter.getLocalizedDatePattern(getActivity())));
                }
                break;
        }
    }

    /**
     * Handles if the user attempts to clear a selected date
     *
     * @param caller     DatePickerFragment.DatePickerCallerContext
     */
    @Override
    public void onDateCleared(DatePickerFragment.DatePickerCallerContext caller)
    {
        switch(caller){
            case AUTHORIZED_GUEST_START_DATE:
                // A cleared start date is stored as null, which saveAuthorizedGuestEdit rejects
                // until a new date is picked.
                mEditedGuest.setStartDate(null);
                if(getView() != null){
                    Button startDate = getView().findViewById(R.id.btn_fragment_concierge_authorized_guest_edit_start_date);
                    startDate.setText(Formatter.fromCalendarToString(mEditedGuest.getStartDate(), Formatter.getLocalizedDatePattern(getActivity())));
                }
                break;
            case AUTHORIZED_GUEST_END_DATE:
                mEditedGuest.setEndDate(null);
                if(getView() != null){
                    Button endDate = getView().findViewById(R.id.btn_fragment_concierge_authorized_guest_edit_end_date);
                    endDate.setText(Formatter.fromCalendarToString(mEditedGuest.getEndDate(), Formatter.getLocalizedDatePattern(getActivity())));
                }
                break;
        }
    }

    /**
     * Builds the list of the abbreviated week days selected for the guest
     * @param guest AuthorizedGuest
     * @return String
     */
    private String getSelectedDaysFromGuest(AuthorizedGuest guest){
        if(guest == null){
            return "";
        }
        String selectedText = "";
        String[] dayArray = getResources().getStringArray(R.array.day_of_week_abbr);
        // Index 0 of day_of_week_abbr must be Monday and index 6 Sunday. The last two characters are
        // cut to drop the trailing separator, and nothing selected gives "".
        selectedText += guest.isMondaySelected() ? dayArray[0] + ", " : "";
        selectedText += guest.isTuesdaySelected() ? dayArray[1] + ", " : "";
        selectedText += guest.isWednesdaySelected() ? dayArray[2] + ", " : "";
        selectedText += guest.isThursdaySelected() ? dayArray[3] + ", " : "";
        selectedText += guest.isFridaySelected() ? dayArray[4] + ", " : "";
        selectedText += guest.isSaturdaySelected() ? dayArray[5] + ", " : "";
        selectedText += guest.isSundaySelected() ? dayArray[6] + ", " : "";
        // Example: Monday and Friday selected gives dayArray[0] + ", " + dayArray[4] + ", ", which
        // is cut to the two abbreviations joined by ", ".
        return selectedText.length() > 2 ? selectedText.substring(0, selectedText.length() - 2) : "";
    }

    private void showProgressDialog()
    {
        // Progress is shown only when the host is a BlankActivity; in any other activity both
        // methods do nothing.
        if (getActivity() instanceof BlankActivity)
            ((BlankActivity) getActivity()).showProgressDialog();
    }

    private void hideProgressDialog()
    {
        if (getActivity() instanceof BlankActivity)
            ((BlankActivity) getActivity()).hideProgressDialog();
    }

    private void takePhoto(){
        // Open up the device camera, storing the result in a temporary file
        mProfilePhotoPath = "";
        File photoFile = null;
        try {
            // create a file to hold the information returned from the camera
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            String imageFileName = "ResidentGuest" + timeStamp + "_";
            File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            photoFile = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        }catch(IOException ex){
            ex.printStackTrace();
            if(getView() != null){
                Snackbar.make(getView(), getString(R.string.err_msg_general) + " (301)", Snackbar.LENGTH_LONG).show();
            }
        }catch(Exception ex){
            Common.logException(ex);
            if(getView() != null){
                Snackbar.make(getView(), getString(R.string.err_msg_general) + " (301)", Snackbar.LENGTH_LONG).show();
            }
        }

        try{
            if(photoFile != null){
                // the temp photo file was created
                mProfilePhotoPath = photoFile.getAbsolutePath();
                // FileProvider hands the camera app a content URI instead of a file path. The
                // authority is the package name plus ".provider", which has to match a provider
                // the app declares.
                Uri photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", photoFile);
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // allow the camera app to access the photo uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    takePictureIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    // Before Lollipop, the URI grant is given to every activity that can handle
                    // the capture intent.
                    List<ResolveInfo> resInfoList=getActivity().getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        getActivity().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                // open up the camera
                startActivityForResult(takePictureIntent, 200);
            }else{
                if(getView() != null){
                    Snackbar.make(getView(), getString(R.string.err_msg_general) + " Error Code: 301", Snackbar.LENGTH_LONG).show();
                }
            }
        }catch(Exception ex){
            if(getView() != null){
                Snackbar.make(getView(), getString(R.string.err_msg_general) + " (301)", Snackbar.LENGTH_LONG).show();
            }
        }

    }

    private void getLibraryPhoto(){
        // Open up the device library
        try{
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Request 100 is handled in onActivityResult, which downsamples the chosen image
            // before encoding it.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.photos)), 100);
        }
        catch (Exception exception)
        {
            Common.logException(exception);
        }
    }

    /**
     * Shows the guest photo, or the initials / camera icon when there is no photo
     */
    private void onPhotoUpdated(){
        if(getView() == null || mProfileImageView == null || mInitialLabel == null || mCameraImageView == null){
            return;
        }
        // Only a non-empty image string counts as a photo.
        boolean hasPicture = mEditedGuest.getImage() != null && mEditedGuest.getImage().length() > 0;

        if(hasPicture){
            mProfileImageView.setVisibility(View.VISIBLE);
            mInitialLabel.setVisibility(View.GONE);
            mCameraImageView.setVisibility(View.GONE);

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            // The image string is decoded by Common.decodeBitmap with the display width as both
            // size limits.
            mProfileImageView.setImageBitmap(Common.decodeBitmap(getActivity(),mEditedGuest.getImage(), display.getWidth(), display.getWidth()));
        }else{
            mProfileImageView.setVisibility(View.GONE);
            StringBuilder sb = new StringBuilder();
            // Initials are the first character of each name that is not empty. For example, a
            // first name starting with A and a last name starting with L give "AL", and a last
            // name alone gives one letter.
            if(mEditedGuest.getFirstName() != null && mEditedGuest.getFirstName().length() > 0){
                sb.append(mEditedGuest.getFirstName().substring(0, 1));
            }
            if(mEditedGuest.getLastName() != null && mEditedGuest.getLastName().length() > 0){
                sb.append(mEditedGuest.getLastName().substring(0, 1));
            }
            String initials = sb.toString();
            // With neither name, the camera icon takes the place of the initials.
            if(initials.trim().length() == 0){
                mInitialLabel.setVisibility(View.GONE);
                mCameraImageView.setVisibility(View.VISIBLE);
            }else{
                mInitialLabel.setVisibility(View.VISIBLE);
                mCameraImageView.setVisibility(View.GONE);
                mInitialLabel.setText(initials);
            }
        }
    }

    /**
     * @return Boolean
     */
    @Override
    public boolean onBackClicked()
    {
        boolean handled = true;
        // An open occurrence picker is closed first and the title is restored, without checking
        // for unsaved changes.
        if(mDialogFragment != null){
            mDialogFragment.dismiss();
            mDialogFragment = null;
            Common.setCustomTitle(getActivity(), getString((mEditedGuest != null && mEditedGuest.getGuestId() != 0) ? R.string.concierge_guest : R.string.concierge_guest_add));
        } else if(!mEditedGuest.equals(mGuest)){
            confirmCancelEdit();
        } else {
            // Returning false leaves the back press unconsumed here, so the default back handling
            // runs.
            handled = false;
        }
        return handled;
    }

    /**
     * Encodes the camera file to a string off the main thread, passing a 1024 by 1024 limit to
     * Common.imageFileToBase64String.
     */
    private class RequestPhotoEncodeFromFileTask extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute(){
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... paths){
            String encodedString = "";
            try{
                if(paths.length > 0){
                    encodedString = Common.imageFileToBase64String(paths[0], 1024, 1024);
                }
            }catch(Throwable ex){
                Common.logException(ex);
                // cancel(true) sends the result to onCancelled instead of onPostExecute, and
                // onCancelled only hides the progress. A failed encode therefore leaves the
                // previous image unchanged.
                cancel(true);
            }
            return encodedString;
        }

        @Override
        protected void onPostExecute(String encodedImage){
            try{
                hideProgressDialog();
                mEditedGuest.setImage(encodedImage);
                // Setting the flag to true changes it from the cleared state onCreate gave the
                // copy, which marks the photo as newly chosen.
                mEditedGuest.setDidUpdateImage(true);
                onPhotoUpdated();
            }catch(Exception ex){
                Common.logException(ex);
                if(getView() != null){
                    Snackbar.make(getView(), getString(R.string.err_msg_general), Snackbar.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onCancelled(){
            try{
                hideProgressDialog();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Encodes an already decoded bitmap from the album, passing the same 1024 by 1024 limit to
     * Common.bitmapToBase64String.
     */
    private class RequestPhotoEncodeFromBitmapTask extends AsyncTask<Bitmap, Void, String>{
        @Override
        protected void onPreExecute(){
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Bitmap... bitmaps){
            String encodedString = "";
            try{
                if(bitmaps != null && bitmaps.length > 0){
                    encodedString = Common.bitmapToBase64String(bitmaps[0], 1024, 1024);
                }
            }catch(Throwable ex){
                Common.logException(ex);
                // As in the file task, a failure goes to onCancelled, so the image in the working
                // copy stays as it was.
                cancel(true);
            }
            return encodedString;
        }

        @Override
        protected void onPostExecute(String encodedImage){
            try{
                hideProgressDialog();
                mEditedGuest.setImage(encodedImage);
                mEditedGuest.setDidUpdateImage(true);
                onPhotoUpdated();
            }catch(Throwable ex){
                Common.logException(ex);
                if(getView() != null){
                    Snackbar.make(getView(), getString(R.string.err_msg_general), Snackbar.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onCancelled(){
            try{
                hideProgressDialog();
            }catch(Throwable ex){
                Common.logException(ex);
            }
        }
    }

    /**
     * The target fragment implements this to learn the outcome of a save. GuestSetTask calls
     * onAuthorizedGuestCreated when the working copy's id is 0 and onAuthorizedGuestEditCompleted
     * otherwise.
     */
    interface ConciergeAuthorizedGuestEditCallback
    {
        void onAuthorizedGuestCreated();

        void onAuthorizedGuestEditCompleted();
    }

    private class GuestSetTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Created in the constructor with the fragment's activity, so the task has to be built
         * while the fragment is attached.
         */
        private final ProgressDialog mProgressDialog;
        private final ConciergeAuthorizedGuestSetWs mWebService;

        GuestSetTask()
        {
            mWebService = new ConciergeAuthorizedGuestSetWs();
            // The dialog is not cancelable, so the user cannot dismiss it while the save is
            // running.
            mProgressDialog = new ProgressDialog(ConciergeAuthorizedGuestEditFragment.this.getActivity(), R.style.RedesignBaseTheme_AlertDialog);
        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                mProgressDialog.setMessage(ConciergeAuthorizedGuestEditFragment.this.getString(R.string.loading));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }

            catch (Exception exception)
            {
                Common.logException(exception);
            }
        }

        /**
         * @param params Void...
         * @return Void
         */
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Reads mEditedGuest on the background thread at the moment the request is sent.
                mWebService.setAuthorizedGuest(ConciergeAuthorizedGuestEditFragment.this.getActivity(), mEditedGuest);
            }

            catch (RentCafeResidentException rentCafeResidentException)
            {
                // The server message is stored for onCancelled to show.
                mWebService.setErrorMessage(rentCafeResidentException.getMessage());

                this.cancel(true);
            }

            catch (RentCafeCertificateException rentCafeCertificateException)
            {
                // Only the error code is set here; onCancelled checks it to offer the certificate
                // dialog with a retry.
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                this.cancel(true);
            }

            catch (Exception exception)
            {
                Common.logException(exception);

                this.cancel(true);
            }

            return null;
        }

        /**
         * @param aVoid Void
         */
        @Override
        protected void onPostExecute(Void aVoid)
        {
            try
            {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                {
                    mProgressDialog.dismiss();
                }

                // The checks run in order: a timeout logs the user out; otherwise a message that
                // is not "Success", compared ignoring case, is shown in a dialog; otherwise the
                // save counts as successful.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
                {
                    Common.timeoutLogout(ConciergeAuthorizedGuestEditFragment.this.getActivity());
                }

                else if (mWebService.getErrorMessage().length() != 0 && !mWebService.getErrorMessage().equalsIgnoreCase("Success"))
                {
                    if (ConciergeAuthorizedGuestEditFragment.this.getActivity() != null)
                    {
                        Common.createInformationDialog(ConciergeAuthorizedGuestEditFragment.this.getActivity(), "", mWebService.getErrorMessage());
                    }
                }

                else if (!this.isCancelled())
                {
                    // The analytics event is chosen by the id: 0 is logged as a creation and any
                    // other id as an edit.
                    Common.logAnalyticCustom(ConciergeAuthorizedGuestEditFragment.this.getActivity(), mEditedGuest.getGuestId() == 0 ? Common.AnalyticsEvent.ConciergeAuthorizedGuestCreated.name() : Common.AnalyticsEvent.ConciergeAuthorizedGuestEdited.name());

                    // Only a target fragment that implements the callback is told. Without one,
                    // the save completes with no notification.
                    if(ConciergeAuthorizedGuestEditFragment.this.getTargetFragment() != null && ConciergeAuthorizedGuestEditFragment.this.getTargetFragment() instanceof ConciergeAuthorizedGuestEditCallback)
                    {
                        if(mEditedGuest.getGuestId() == 0){
                            ((ConciergeAuthorizedGuestEditCallback)ConciergeAuthorizedGuestEditFragment.this.getTargetFragment()).onAuthorizedGuestCreated();
                        }else{
                            ((ConciergeAuthorizedGuestEditCallback)ConciergeAuthorizedGuestEditFragment.this.getTargetFragment()).onAuthorizedGuestEditCompleted();
                        }
                    }
                }
            }

            catch (Exception exception)
            {
                Common.logException(exception);

                if (ConciergeAuthorizedGuestEditFragment.this.getView() != null)
                {
                    Snackbar snackbar = Snackbar.make(ConciergeAuthorizedGuestEditFragment.this.getView(), ConciergeAuthorizedGuestEditFragment.this.getString(R.string.err_msg_general), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        }

        @Override
        protected void onCancelled()
        {
            try
            {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                {
                    mProgressDialog.dismiss();
                }

                // A save that onStop or a newer save cancelled reports nothing.
                if (ConciergeAuthorizedGuestEditFragment.this.getView() != null && ConciergeAuthorizedGuestEditFragment.this.isAdded() && this == mGuestSetTask)
                {
                    // A certificate error offers a dialog whose action starts a fresh save on the
                    // thread pool and makes it the current task. Any other error shows the server
                    // message, or the general error when the message is empty.
                    if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR)
                    {
                        Common.getInvalidCertificateAlertDialog(ConciergeAuthorizedGuestEditFragment.this.getActivity(), () -> {
                            mGuestSetTask = new GuestSetTask();
                            mGuestSetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }).show();
                    }

                    else
                    {
                        Snackbar snackbar = Snackbar.make(ConciergeAuthorizedGuestEditFragment.this.getView(), mWebService.getErrorMessage().length() > 0 ? mWebService.getErrorMessage() : ConciergeAuthorizedGuestEditFragment.this.getString(R.string.err_msg_general), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                }
            }

            catch (Exception exception)
            {
                Common.logException(exception);
            }
        }
    }

    private class GuestGetTask extends AsyncTask<Void, Void, Void>
    {
        private final ConciergeAuthorizedGuestGetWs mWebService;

        GuestGetTask()
        {
            mWebService = new ConciergeAuthorizedGuestGetWs();
        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                // Clearing the flag hides the save item until this load finishes, and the form is
                // swapped for the progress bar.
                mHasCompletedAuthorizedGuestGetTask = false;

                if (ConciergeAuthorizedGuestEditFragment.this.getView() != null)
                {
                    ConciergeAuthorizedGuestEditFragment.this.getView().findViewById(R.id.section_fragment_concierge_authorized_guest_edit_main).setVisibility(View.GONE);
                    ConciergeAuthorizedGuestEditFragment.this.getView().findViewById(R.id.section_fragment_concierge_authorized_guest_edit_progress_bar).setVisibility(View.VISIBLE);
                }
            }

            catch (Exception exception)
            {
                Common.logException(exception);
            }
        }

        /**
         * @param params Void...
         * @return Void
         */
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // The id comes from the working copy.
                mWebService.setGuestId(mEditedGuest.getGuestId());

                mWebService.getAuthorizedGuest(ConciergeAuthorizedGuestEditFragment.this.getActivity());
            }

            catch (RentCafeResidentException rentCafeResidentException)
            {
                mWebService.setErrorMessage(rentCafeResidentException.getMessage());

                this.cancel(true);
            }

            catch (RentCafeCertificateException rentCafeCertificateException)
            {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);

                this.cancel(true);
            }

            catch (Exception exception)
            {
                Common.logException(exception);

                this.cancel(true);
            }

            return null;
        }

        /**
         * @param aVoid Void
         */
        @Override
        protected void onPostExecute(Void aVoid)
        {
            try
            {
                // Returns early when the view or activity is gone, so the completion flag stays
                // false.
                if (ConciergeAuthorizedGuestEditFragment.this.getView() == null || ConciergeAuthorizedGuestEditFragment.this.getActivity() == null || ConciergeAuthorizedGuestEditFragment.this.getActivity().isFinishing())
                {
                    return;
                }

                // Set before the error checks, so a failed load still counts as finished for the
                // save item and for onResume.
                mHasCompletedAuthorizedGuestGetTask = true;

                ConciergeAuthorizedGuestEditFragment.this.getActivity().invalidateOptionsMenu();
                ConciergeAuthorizedGuestEditFragment.this.getView().findViewById(R.id.section_fragment_concierge_authorized_guest_edit_progress_bar).setVisibility(View.GONE);

                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
                {
                    Common.timeoutLogout(ConciergeAuthorizedGuestEditFragment.this.getActivity());
                }

                else if (mWebService.getErrorMessage().length() != 0)
                {
                    showFatalErrorMessage();
                }

                else
                {
                    ConciergeAuthorizedGuestEditFragment.this.getView().findViewById(R.id.section_fragment_concierge_authorized_guest_edit_main).setVisibility(View.VISIBLE);

                    // The loaded guest replaces the working copy while mGuest keeps the guest
                    // passed in, so onBackClicked compares the two.
                    mEditedGuest = mWebService.getAuthorizedGuest();

                    onAuthorizedGuestUpdated();
                }
            }

            catch (Exception exception)
            {
                Common.logException(exception);

                showFatalErrorMessage();
            }
        }

        @Override
        protected void onCancelled()
        {
            try
            {
                // A load that onStop or a newer load cancelled reports nothing.
                if (ConciergeAuthorizedGuestEditFragment.this.isAdded() && this == mGuestGetTask)
                {
                    // A certificate error offers a retry that starts a fresh load on the thread
                    // pool. Any other failure falls through to the fatal error message.
                    if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR)
                    {
                        Common.getInvalidCertificateAlertDialog(ConciergeAuthorizedGuestEditFragment.this.getActivity(), () -> {
                            mGuestGetTask = new GuestGetTask();
                            mGuestGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }).show();
                    }

                    else
                    {
                        showFatalErrorMessage();
                    }
                }
            }

            catch (Exception exception)
            {
                Common.logException(exception);
            }
        }

        /**
         * Shows the form again and tells the user that loading the guest failed
         */
        private void showFatalErrorMessage()
        {
            // Shows the form again, turns the action bar title back on, and opens a warning
            // dialog. Its OK button pops this fragment; the second button has empty text and no
            // listener.
            try
            {
                if (ConciergeAuthorizedGuestEditFragment.this.getView() != null)
                {
                    ConciergeAuthorizedGuestEditFragment.this.getView().findViewById(R.id.section_fragment_concierge_authorized_guest_edit_main).setVisibility(View.VISIBLE);
                    ConciergeAuthorizedGuestEditFragment.this.getView().findViewById(R.id.section_fragment_concierge_authorized_guest_edit_progress_bar).setVisibility(View.GONE);
                }

                if (ConciergeAuthorizedGuestEditFragment.this.getActivity() != null)
                {
                    ActionBar actionBar = ((AppCompatActivity) ConciergeAuthorizedGuestEditFragment.this.getActivity()).getSupportActionBar();

                    if (actionBar != null)
                    {
                        actionBar.setDisplayShowTitleEnabled(true);
                    }
                }

                Common.createWarningDialog(
                        ConciergeAuthorizedGuestEditFragment.this.getActivity(),
                        "",
                        ConciergeAuthorizedGuestEditFragment.this.getString(R.string.err_msg_general_try_again),
                        ConciergeAuthorizedGuestEditFragment.this.getString(android.R.string.ok),
                        "",
                        (dialog, id) -> {
                            ConciergeAuthorizedGuestEditFragment.this.getFragmentManager().popBackStack();
                            dialog.dismiss();
                        },
                        null);
            }

            catch (Exception exception)
            {
                Common.logException(exception);
            }
        }
    }
}
