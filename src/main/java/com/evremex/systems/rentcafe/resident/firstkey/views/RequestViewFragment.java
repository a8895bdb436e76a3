/*
 * Shows one work-order request read-only and loads its attachments in the background. The request
 * arrives serialized in the arguments or in saved state. onCreateView copies its fields into
 * disabled form rows, shown or hidden by resident-profile flags and the request type.
 * onActivityCreated starts two AttachmentTask jobs, one for photos and one for the recording
 * count. Their results change mRequest's photo and recording lists in place and rebuild the tile
 * rows. Tapping a recording tile downloads that recording if needed, then opens a playback dialog.
 * When state is saved, encoded photo data moves to temp files, and onResume reads it back.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Photo;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Request;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RequestRecording;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.controls.BottomMenuBar;
import com.evremex.systems.rentcafe.resident.firstkey.controls.FormEditText;
import com.evremex.systems.rentcafe.resident.firstkey.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.RequestRating;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.RequestAttachmentWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.RequestAttachmentWs.RequestAttachmentRequestType;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import static android.os.AsyncTask.THREAD_POOL_EXECUTOR;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * The recorder callbacks below do nothing, and they report that no recording can be added and no
 * audio permission is held; only playback of existing recordings happens here.
 */
public class RequestViewFragment extends Fragment
    implements RequestRecorderView.RequestRecorderListener, RequestRecordingView.PlayerStateChangedListener, Common.WorkOrderRatingCallback {

    static final String FRAGMENT_NAME = "fragment_name_request_view";
    // bundle keys
    private static final String BUNDLE_KEY_REQUEST = "bundle_key_request";
    /**
     * Stores the enum's name() string; onCreate turns it back with valueOf, so the two must keep
     * using the same enum.
     */
    private static final String BUNDLE_KEY_REQUEST_TYPE = "argument_fragment_type";
    // main properties
    private Request mRequest;
    /**
     * Each task is kept in a field so it can be cancelled before a restart and in onStop.
     * onPostExecute also compares itself with these fields to decide when to hide the progress
     * spinner.
     */
    private AttachmentTask mPhotosTask;
    /**
     * Fetches only how many recordings exist; the recordings themselves are downloaded one at a
     * time through mVoiceMemoTask when a tile is tapped.
     */
    private AttachmentTask mVoiceMemoCountTask;
    /**
     * Holds at most one per-recording download; starting a new one cancels the previous.
     */
    private AttachmentTask mVoiceMemoTask;
    /**
     * At most one playback dialog at a time: showRecordingDialog cancels the old one before
     * building a new one, and onDestroyView dismisses it.
     */
    private Dialog mRecordingDialog = null;
    /**
     * Player inside the current dialog; it is stopped before the dialog is dismissed so audio does
     * not keep playing.
     */
    private RequestRecordingView mPlaybackView;
    /**
     * Defaults to Maintenance when the argument is absent. LeasingOffice changes titles and hides
     * the permission and access-notes rows, the tab header and the view pager.
     */
    private Common.RequestType mRequestType = Common.RequestType.Maintenance;

    /**
     * Creates the fragment for viewing a request
     *
     * @param request - request to view
     * @param type - request type
     * @return - Fragment
     */
    public static RequestViewFragment newInstance(Request request, Common.RequestType type) {
        // A null request is simply not stored, and onCreate then substitutes an empty Request.
        // type must not be null, because its name() is read.
        RequestViewFragment fragment = new RequestViewFragment();
        Bundle args = new Bundle();
        if (request != null) {
            args.putSerializable(BUNDLE_KEY_REQUEST, request);
        }
        args.putString(BUNDLE_KEY_REQUEST_TYPE, type.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // check arguments for prerequisites
        if (getArguments() != null) {
            if (getArguments().containsKey(BUNDLE_KEY_REQUEST)) {
                // Arguments carry the request as passed to newInstance; saved state read below
                // takes precedence over it.
                mRequest = (Request) getArguments().getSerializable(BUNDLE_KEY_REQUEST);
            }
            if (getArguments().containsKey(BUNDLE_KEY_REQUEST_TYPE)) {
                // valueOf throws if the string matches no constant; newInstance always writes
                // name(), so the round trip holds.
                mRequestType = Common.RequestType.valueOf(getArguments().getString(BUNDLE_KEY_REQUEST_TYPE));
            }
        }

        // handle creation based on screen orientation change
        if (savedInstanceState != null && savedInstanceState.getSerializable(BUNDLE_KEY_REQUEST) != null) {
            // The saved copy is preferred because onSaveInstanceState stores the request after
            // photos and recording placeholders were added to it. A failed read is logged and the
            // argument value is kept.
            try {
                mRequest = (Request) savedInstanceState.getSerializable(BUNDLE_KEY_REQUEST);
                // Removed after reading, so the bundle no longer carries the request.
                savedInstanceState.remove(BUNDLE_KEY_REQUEST);
            } catch (Exception e) {
                Common.logException(e);
            }
        }

        if (mRequest == null) {
            // Ensures mRequest is never null afterwards; onCreateView, onResume and the tasks
            // dereference it without checks.
            mRequest = new Request();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_request_view, container, false);

        // The profile's flags gate vendor, priority, notes, technician notes, permission and
        // rating visibility; it is used without a null check.
        final ResidentProfile profile = Common.getResidentProfile(getActivity());

        // header
        TextView header = view.findViewById(R.id.lbl_fragment_request_view_header);
        header.setTextColor(ColorManager.getInstance().getColor(getContext(), R.color.secondary));
        // The title string and the request code are joined as they are, with no separator added.
        header.setText(getString(R.string.wo_title) + mRequest.getCode());

        // header detail
        TextView headerDetail = view.findViewById(R.id.lbl_fragment_request_view_subheader);

        // request formatters
        Date date = mRequest != null && mRequest.getCallDate() != null ? mRequest.getCallDate().getTime() : new Date();
        // Formats the call date picked just above, or the current date when the request has none;
        // FULL style gives the locale's longest form, such as weekday, month name, day and year.
        final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);

        // Every row below is set both disabled and non-editable, so the whole form only displays
        // values.
        FormEditText dateEditText = view.findViewById(R.id.txt_fragment_request_date);
        dateEditText.setValue(dateFormat.format(date));
        dateEditText.setEnabled(false);
        dateEditText.setEditable(false);

        // form
        FormEditText statusEditText = view.findViewById(R.id.txt_fragment_request_status);
        statusEditText.setValue(mRequest.getStatus());
        statusEditText.setEnabled(false);
        statusEditText.setEditable(false);

        FormEditText idEditText = view.findViewById(R.id.txt_fragment_request_id);
        idEditText.setValue(mRequest.getCode());
        idEditText.setEnabled(false);
        idEditText.setEditable(false);

        FormEditText vendorEditText = view.findViewById(R.id.txt_fragment_request_vendor);
        vendorEditText.setValue(mRequest.getVendor());
        // Shown only when the profile allows vendors and the vendor text is non-empty. With the
        // flag on and vendor "" the row is GONE; with vendor "Acme" it is VISIBLE.
        vendorEditText.setVisibility(profile.shouldShowWorkOrderVendor() && mRequest.getVendor() != null && mRequest.getVendor().length() > 0 ? View.VISIBLE : View.GONE);
        vendorEditText.setEnabled(false);
        vendorEditText.setEditable(false);

        FormEditText priorityEditText = view.findViewById(R.id.txt_fragment_request_priority);
        priorityEditText.setValue(mRequest.getPriority());
        priorityEditText.setVisibility(profile.shouldShowPriority() && mRequest.getPriority() != null && mRequest.getPriority().length() > 0 ? View.VISIBLE : View.GONE);
        priorityEditText.setEnabled(false);
        priorityEditText.setEditable(false);

        FormEditText categoryEditText = view.findViewById(R.id.txt_fragment_request_category);
        categoryEditText.setValue(mRequest.getCategory());
        // Category, subcategory and location have no profile flag; only a non-empty value decides
        // visibility.
        categoryEditText.setVisibility(mRequest.getCategory() != null && mRequest.getCategory().length() > 0 ? View.VISIBLE : View.GONE);
        categoryEditText.setEnabled(false);
        categoryEditText.setEditable(false);

        FormEditText subCategoryEditText = view.findViewById(R.id.txt_fragment_request_subcategory);
        subCategoryEditText.setValue(mRequest.getSubcategory());
        subCategoryEditText.setVisibility(mRequest.getSubcategory() != null && mRequest.getSubcategory().length() > 0 ? View.VISIBLE : View.GONE);
        subCategoryEditText.setEnabled(false);
        subCategoryEditText.setEditable(false);

        FormEditText locationEditText = view.findViewById(R.id.txt_fragment_request_location);
        locationEditText.setValue(mRequest.getLocation());
        locationEditText.setVisibility(mRequest.getLocation() != null && mRequest.getLocation().length() > 0 ? View.VISIBLE : View.GONE);
        locationEditText.setEnabled(false);
        locationEditText.setEditable(false);

        // description
        FormEditText descriptionEditText = view.findViewById(R.id.txt_fragment_request_description);
        // The description row has no visibility rule and is always shown, trimmed.
        descriptionEditText.setValue(mRequest.getProblemDescription().trim());
        descriptionEditText.setEnabled(false);
        descriptionEditText.setEditable(false);

        // notes
        FormEditText notesEditText = view.findViewById(R.id.txt_fragment_request_maintenance_notes);
        // The same row is titled as office notes for LeasingOffice requests and as maintenance
        // notes otherwise.
        notesEditText.setTitle(getString(mRequestType == Common.RequestType.LeasingOffice ? R.string.wo_office_notes : R.string.wo_notes));
        notesEditText.setValue(mRequest.getFullDescription().trim());
        notesEditText.setVisibility(profile.shouldShowWorkOrderFullDescription() && mRequest.getFullDescription() != null && mRequest.getFullDescription().length() > 0 ? View.VISIBLE : View.GONE);
        notesEditText.setEnabled(false);
        notesEditText.setEditable(false);

        // technician notes
        FormEditText technicianNotesEditText = view.findViewById(R.id.txt_fragment_request_technician_notes);
        technicianNotesEditText.setValue(mRequest.getTechnicianNotes().trim());
        technicianNotesEditText.setVisibility(profile.shouldShowWorkOrderTechnicianNotes() && mRequest.getTechnicianNotes() != null && mRequest.getTechnicianNotes().length() > 0 ? View.VISIBLE : View.GONE);
        technicianNotesEditText.setEnabled(false);
        technicianNotesEditText.setEditable(false);

        // permission
        FormEditText permissionEditText = view.findViewById(R.id.txt_fragment_request_ok_to_enter);
        // The boolean is shown as the localized yes or no string, not as an editable choice.
        permissionEditText.setValue(getString(mRequest.isOkToEnter() ? R.string.yes : R.string.no));
        // Hidden when the profile's permission default is Hide or the request is a LeasingOffice
        // one; otherwise shown whatever the request's own value.
        permissionEditText.setVisibility(profile.getWorkOrderPermissionToEnterDefault() != Common.WorkOrderPermissionToEnter.Hide && mRequestType != Common.RequestType.LeasingOffice ? View.VISIBLE : View.GONE);
        permissionEditText.setEnabled(false);
        permissionEditText.setEditable(false);

        // access notes
        FormEditText accessNotesEditText = view.findViewById(R.id.txt_fragment_request_access_notes);
        accessNotesEditText.setValue(mRequest.getAccessNotes().trim());
        // The inverse form of the other checks: GONE for LeasingOffice or for null or empty notes,
        // VISIBLE otherwise.
        accessNotesEditText.setVisibility(mRequestType == Common.RequestType.LeasingOffice || mRequest.getAccessNotes() == null || mRequest.getAccessNotes().length() == 0 ? View.GONE : View.VISIBLE);
        accessNotesEditText.setEnabled(false);
        accessNotesEditText.setEditable(false);

        // rating
        final boolean allowRating = profile.isUsingWorkOrderRating() && mRequest.getCompletionDate() != null && mRequest.getStatus() != null && mRequest.getStatus().equalsIgnoreCase("Work Completed");

        // allowRating needs rating turned on in the profile, a completion date, and status equal
        // to "Work Completed" ignoring case. The rating row and the Rate Us button exclude each
        // other: a completed request rated 4 shows "4"; one rated 0 shows the button instead.
        FormEditText ratingEditText = view.findViewById(R.id.txt_fragment_request_rating);
        ratingEditText.setVisibility(allowRating && mRequest.getTenantRating() > 0 ? View.VISIBLE : View.GONE);
        // The value is set even when the row is hidden, so a zero rating reads "0" in the hidden
        // row.
        ratingEditText.setValue(Integer.toString(mRequest.getTenantRating()));
        ratingEditText.setEnabled(false);
        ratingEditText.setEditable(false);

        Button rateUs = view.findViewById(R.id.btn_fragment_request_rate_us);
        // mutate() gives this button its own drawable state, so the colour filter does not tint
        // other views that share the same background resource.
        Drawable backgroundRateUs = rateUs.getBackground().mutate();
        backgroundRateUs.setColorFilter(ColorManager.getInstance().getColor(getContext(), R.color.secondary), PorterDuff.Mode.SRC_IN);
        rateUs.setVisibility(allowRating && mRequest.getTenantRating() <= 0 ? View.VISIBLE : View.GONE);
        // The click repeats the visibility test against the current rating, because visibility was
        // fixed only when the view was built.
        rateUs.setOnClickListener(v -> {
            if (allowRating && mRequest.getTenantRating() <= 0) {
                ArrayList<Request> woList = new ArrayList<>();
                woList.add(mRequest);
                // The dialog takes a list, so this single request is wrapped in one; this fragment
                // is the callback, and onRatingSubmitted forwards the result.
                RequestRating.showWORatingDialog(getActivity(), woList, this);
            }
        });

        // QA
        if (Common.IS_QA) {
            // Content descriptions are set only when Common.IS_QA is true; the vendor row, the
            // rating row and the Rate Us button get none.
            header.setContentDescription(getString(R.string.acc_id_general_header_title));
            headerDetail.setContentDescription(getString(R.string.acc_id_general_header_detail));
            dateEditText.setContentDescription(getString(R.string.acc_id_wo_date));
            statusEditText.setContentDescription(getString(R.string.acc_id_wo_status));
            idEditText.setContentDescription(getString(R.string.acc_id_wo_id));
            priorityEditText.setContentDescription(getString(R.string.acc_id_wo_priority));
            categoryEditText.setContentDescription(getString(R.string.acc_id_wo_category));
            subCategoryEditText.setContentDescription(getString(R.string.acc_id_wo_subcategory));
            locationEditText.setContentDescription(getString(R.string.acc_id_wo_location));
            descriptionEditText.setContentDescription(getString(R.string.acc_id_wo_description));
            notesEditText.setContentDescription(getString(R.string.acc_id_wo_maintenance_notes));
            technicianNotesEditText.setContentDescription(getString(R.string.acc_id_wo_technician_notes));
            permissionEditText.setContentDescription(getString(R.string.acc_id_wo_ok_to_enter));
            accessNotesEditText.setContentDescription(getString(R.string.acc_id_wo_access_notes));
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs once the host activity exists, because it changes activity-level views and starts
        // tasks that call getActivity().
        super.onActivityCreated(savedInstanceState);

        // analytics
        Common.logAnalyticContentView(getActivity(), getClass().getSimpleName(), Common.AnalyticsContentType.WorkOrder.name());

        // hide tabs and bottom menu, restore them on back
        if (getActivity() instanceof CommonActivity) {
            final CommonActivity activity = (CommonActivity) getActivity();
            // The view pager stays visible only for Maintenance requests; the tab header and
            // bottom bar are hidden for both types.
            activity.setViewPagerVisibility(mRequestType == Common.RequestType.Maintenance ? View.VISIBLE : View.GONE);

            View tabHeader = activity.findViewById(R.id.tabs_activity_common_header);
            tabHeader.setVisibility(View.GONE);

            BottomMenuBar bottomMenuBar = activity.getBottomMenuBar();
            bottomMenuBar.setVisibility(View.GONE);

            // On back, restores the list title, the bottom bar and its action button, and the tab
            // header (kept hidden for LeasingOffice). Any failure is printed and the listener
            // still returns true.
            activity.addOnBackPressedListener(() -> {
                try {
                    Common.setCustomTitle(getActivity(), (mRequestType == Common.RequestType.LeasingOffice ? getString(R.string.wo_office_requests) : getString(R.string.wo).toUpperCase()));
                    bottomMenuBar.setVisibility(View.VISIBLE);
                    bottomMenuBar.getActionButton().setVisibility(View.VISIBLE);

                    View header = activity.findViewById(R.id.tabs_activity_common_header);
                    header.setVisibility(mRequestType == Common.RequestType.LeasingOffice ? View.GONE : View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            });
        }

        // photos
        if (mPhotosTask != null) {
            // A task left from an earlier call is cancelled; a cancelled AsyncTask runs
            // onCancelled instead of onPostExecute, so its stale result is never applied.
            mPhotosTask.cancel(true);
        }

        // The index -1 is ignored, because only RECORDING_BY_ID uses it.
        mPhotosTask = new AttachmentTask(RequestAttachmentRequestType.PHOTOS, -1);
        mPhotosTask.executeOnExecutor(THREAD_POOL_EXECUTOR);

        // recordings - first load count of recordings, then load the actual recording if user requests to play them
        if (mVoiceMemoCountTask != null) {
            mVoiceMemoCountTask.cancel(true);
        }

        // Count only: each recording gets an empty placeholder tile, and its data is fetched on
        // the first tap.
        mVoiceMemoCountTask = new AttachmentTask(RequestAttachmentRequestType.RECORDING_COUNT, -1);
        mVoiceMemoCountTask.executeOnExecutor(THREAD_POOL_EXECUTOR);

        // accessibility
        if (getView() != null) {
            // Matched by the loading_finished announcement when the last load completes in
            // onPostExecute.
            getView().announceForAccessibility(getString(R.string.loading_content));
        }
    }

    @Override
    public void onResume() {
        // Rebuilds the photo and recording tiles from mRequest, so results fetched earlier,
        // including recording placeholders counted by list size, reappear at once after the view
        // is recreated.
        super.onResume();
        Common.checkUserInactivity(getActivity());

        //set custom title
        Common.setCustomTitle(getActivity(), (getString(mRequestType == Common.RequestType.LeasingOffice ? R.string.wo_office_request : R.string.menu_wo_new)).toUpperCase());

        // restore photo bitmaps
        restorePhotos();

        // restore recordings - only load count of recordings
        onRecordingCountUpdated(mRequest.getRecordings().size());

        // Back confirmation is turned off, and the action button is hidden; the back listener set
        // in onActivityCreated shows it again.
        if (getActivity() instanceof CommonActivity) {
            CommonActivity activity = (CommonActivity) getActivity();
            activity.setNeedsBackConfirm(false);
            activity.getBottomMenuBar().getActionButton().setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        // All three tasks are cancelled so no result arrives after the fragment stops. Each then
        // goes to onCancelled, which hides the spinner only while the view is still attached.
        try {
            if (mPhotosTask != null) {
                mPhotosTask.cancel(true);
            }
            if (mVoiceMemoCountTask != null) {
                mVoiceMemoCountTask.cancel(true);
            }
            if (mVoiceMemoTask != null) {
                mVoiceMemoTask.cancel(true);
            }
        } catch (Exception e) {
            Common.logException(e);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The playback dialog goes with the view, playback stopped first as its close button does.
        if (mRecordingDialog != null) {
            if (mPlaybackView != null) {
                mPlaybackView.stopPlaying();
            }
            mRecordingDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // save photo bitmaps
        for (int index = 0; index < mRequest.getPhotos().size(); index++) {
            Photo photo = mRequest.getPhotos().get(index);
            // A photo holding encoded data gets it written to a temp file named by its list index
            // (the photo at index 2 uses "2"). The string is then emptied so the serialized
            // request carries only the path, and restorePhotos reads it back.
            if (photo.getEncodedPhotoString() != null && photo.getEncodedPhotoString().length() > 0) {
                // store the bitmap and reset encoded string
                String newFilePath = Common.saveEncodedBitmapToTempFile(getActivity(), photo.getEncodedPhotoString(), Integer.toString(index));
                photo.setPhotoFilePath(newFilePath);
                photo.setEncodedPhotoString("");
            }
        }

        // keep the request for recreation, e.g. screen rotation
        outState.putSerializable(BUNDLE_KEY_REQUEST, mRequest);
        // Saved after the photo loop, so the stored request has file paths instead of image data.
        super.onSaveInstanceState(outState);
    }

    // WO rating
    @Override
    public void onRatingSubmitted() {
        // Passes the rating result on only when the target fragment implements the callback;
        // otherwise nothing happens.
        if (getTargetFragment() instanceof Common.WorkOrderRatingCallback) {
            ((Common.WorkOrderRatingCallback) getTargetFragment()).onRatingSubmitted();
        }
    }

    /**
     * Restore any photo bitmaps from the file path store
     */
    private void restorePhotos() {
        // restore bitmaps for photos
        for (Photo photo : mRequest.getPhotos()) {
            // Only photos with a stored file path and no encoded data are reloaded; photos known
            // only by URL are left as they are.
            if (photo.getPhotoFilePath() != null && photo.getPhotoFilePath().length() > 0) {
                if (photo.getEncodedPhotoString() == null || photo.getEncodedPhotoString().length() == 0) {
                    String encodedBitmapString = Common.readEncodedBitmapFromTempFile(getActivity(), photo.getPhotoFilePath());
                    photo.setEncodedPhotoString(encodedBitmapString);
                }
            }
        }

        // update UI
        onPhotosUpdated();
    }

    // Photos
    private void onPhotosUpdated() {
        // Called from onResume and from task results, which may arrive after the view or activity
        // is gone; the method then does nothing.
        if (getView() == null || getActivity() == null) {
            return;
        }

        // setup horizontal layout for photos
        int photoCount = mRequest != null && mRequest.getPhotos() != null ? mRequest.getPhotos().size() : 0;
        LinearLayout photosContainer = getView().findViewById(R.id.container_fragment_request_photos);
        // Clearing first lets repeated calls rebuild the row instead of adding duplicate tiles.
        photosContainer.removeAllViews();
        // Used for both width and height, so every tile is square; the same size is the decode
        // target below.
        final int height = (int) getResources().getDimension(R.dimen.button_height_2_extra_large);

        for (int index = 0; index < photoCount; index ++) {
            final Photo photo = mRequest.getPhotos().get(index);
            // layout for each photo
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(height, height);
            // Margins are raw pixels, not density-scaled.
            layoutParams.setMargins(5, 5, 5, 5);

            // image view for photo
            final int photoIndex = index;
            ImageView photoImageView = new ImageView(getActivity());
            photoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoImageView.setLayoutParams(layoutParams);
            // A photo with local data opens PhotoFragment over the whole list at this index; a
            // URL-only photo opens in WebViewFragment. A photo with neither does nothing on tap.
            photoImageView.setOnClickListener(view -> {
                if (photo.getEncodedPhotoString() != null && photo.getEncodedPhotoString().length() > 0) {
                    PhotoFragment fragment = PhotoFragment.newInstance(mRequest.getPhotos(), photoIndex);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container_activity_common_content, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else if (photo.getPhotoUrl() != null && photo.getPhotoUrl().length() > 0) {
                    WebViewFragment fragment = WebViewFragment.newInstance(photo.getPhotoUrl(), getString(R.string.photos), true, false, "");
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container_activity_common_content, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

            // Throwable is caught as well, so a decoding Error such as running out of memory is
            // logged and leaves an empty tile instead of ending the app.
            try {
                if (photo.getEncodedPhotoString() != null && photo.getEncodedPhotoString().length() > 0) {
                    Bitmap scaledBitmap = Common.decodeBitmap(getActivity(), photo.getEncodedPhotoString(), height, height);
                    photoImageView.setImageBitmap(scaledBitmap);
                } else if (photo.getPhotoUrl() != null && photo.getPhotoUrl().length() > 0) {
                    // URL-only photos are not downloaded here; they get a tinted, padded
                    // placeholder icon, and the image opens on tap.
                    photoImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_park));
                    photoImageView.setBackgroundColor(ColorManager.getInstance().getColor(getContext(), R.color.c_dark));
                    photoImageView.setColorFilter(ColorManager.getInstance().getColor(getActivity(), R.color.c_light_x3));
                    final int padding = (int) getResources().getDimension(R.dimen.margin);
                    photoImageView.setPadding(padding, padding, padding, padding);
                }
            } catch (Exception ex) {
                Common.logException(ex);
            } catch (Throwable ex) {
                Common.logException(ex);
            }

            photosContainer.addView(photoImageView);
        }
    }

    // Recordings
    private void onRecordingCountUpdated(int recordingCount) {
        // Same guard as onPhotosUpdated, because this runs both from onResume and from the count
        // task.
        if (getView() == null || getActivity() == null) {
            return;
        }

        // setup horizontal layout for recordings
        LinearLayout recordingsContainer = getView().findViewById(R.id.container_fragment_request_voice_memo);
        recordingsContainer.removeAllViews();
        final int padding = (int) getResources().getDimension(R.dimen.margin);
        final int height = (int) getResources().getDimension(R.dimen.button_height_2_extra_large);

        // One play tile per count; a tile carries only its index, and showRecordingDialog looks
        // the recording up when it is tapped.
        for (int i = 0; i < recordingCount; i++) {
            // layout for each recording
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(height, height);
            layoutParams.setMargins(5, 5, 5, 5);

            final int recordingIndex = i;

            // play voice memo view with default image
            ImageView playVoiceMemoImageView = new ImageView(getContext());
            playVoiceMemoImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_request_recorder_play));
            playVoiceMemoImageView.setBackgroundColor(ColorManager.getInstance().getColor(getContext(), R.color.c_dark));
            playVoiceMemoImageView.setColorFilter(ColorManager.getInstance().getColor(getActivity(), R.color.c_light_x3));
            playVoiceMemoImageView.setLayoutParams(layoutParams);
            playVoiceMemoImageView.setOnClickListener(view -> showRecordingDialog(recordingIndex));
            playVoiceMemoImageView.setPadding(padding, padding, padding, padding);

            recordingsContainer.addView(playVoiceMemoImageView);
        }
    }

    private void showRecordingDialog(int recordingIndex) {
        // A negative index is ignored; an index past the list falls into the download branch
        // below.
        if (getView() == null || getActivity() == null || recordingIndex < 0) {
            return;
        }

        // show the recording if it is already loaded - otherwise download it
        if (mRequest.getRecordings().size() <= recordingIndex || mRequest.getRecordings().get(recordingIndex).getEncodedRecordingString() == null || mRequest.getRecordings().get(recordingIndex).getEncodedRecordingString().length() == 0) {
            // Downloads when the index is past the list or the recording has no encoded data.
            // onPostExecute stores the result at the same index and calls this method again, which
            // then takes the dialog branch.
            if (mVoiceMemoTask != null) {
                mVoiceMemoTask.cancel(true);
            }

            mVoiceMemoTask = new AttachmentTask(RequestAttachmentRequestType.RECORDING_BY_ID, recordingIndex);
            mVoiceMemoTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
        } else {
            // dismiss previous dialog
            if (mRecordingDialog != null) {
                // cancel() on the old dialog, so only one playback dialog is ever shown.
                mRecordingDialog.cancel();
                mRecordingDialog = null;
            }

            // Built as a full-screen, title-less dialog; the style and layout come from resources.
            mRecordingDialog = new Dialog(getActivity(), R.style.PaymentConfirmationDialog);
            mRecordingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mRecordingDialog.setContentView(R.layout.dialog_record_container);
            mRecordingDialog.getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);

            // init request recording view (playback player) and add to dialog
            mPlaybackView = new RequestRecordingView(getContext());
            // Player callbacks come back to this fragment; onPlayerDeletedRecording is a no-op
            // here.
            mPlaybackView.setPlayerListener(this);

            mPlaybackView.setRecording(mRequest.getRecordings().get(recordingIndex), recordingIndex);
            mPlaybackView.setBackgroundColor(ColorManager.getInstance().getColor(getContext(), R.color.background_dark_content));
            LinearLayout recordContainer = mRecordingDialog.findViewById(R.id.section_dialog_record_container_recorder_view);
            recordContainer.addView(mPlaybackView);

            // hide no button
            mRecordingDialog.findViewById(R.id.btn_dialog_record_container_negative).setVisibility(View.GONE);
            // The only visible button stops playback, then dismisses; mRecordingDialog is left
            // set, so onDestroyView may dismiss it again.
            mRecordingDialog.findViewById(R.id.btn_dialog_record_container_positive).setOnClickListener(view -> {
                // stop recording playback and close dialog
                if (mPlaybackView != null) {
                    mPlaybackView.stopPlaying();
                }
                mRecordingDialog.dismiss();
            });

            mRecordingDialog.show();
        }
    }

    @Override
    public void onRecorderStartedRecording() {
    }

    @Override
    public void onRecorderSavedRecording(RequestRecording recording) {
    }

    @Override
    public boolean canAddNewRecording() {
        // Returns false, so no new recording can be added from this screen.
        return false;
    }

    @Override
    public boolean hasAudioPermission() {
        // Reports no audio permission; requestAudioPermission below does nothing.
        return false;
    }

    @Override
    public void requestAudioPermission() {
    }

    @Override
    public void onPlayerDeletedRecording(int index) {
    }

    /**
     * A single background fetch of one attachment kind for mRequest's code. Errors are recorded on
     * the task's own web-service object or cancel the task, and all results are applied in
     * onPostExecute on the main thread.
     */
    private class AttachmentTask extends AsyncTask<Void, Void, Void> {

        /**
         * Each task creates its own web service, so error state and results are not shared between
         * concurrent tasks.
         */
        private final RequestAttachmentWs mWebService = new RequestAttachmentWs();
        private final RequestAttachmentRequestType mAttachmentRequestType;
        /**
         * For RECORDING_BY_ID this is both the id sent to the service and the list position
         * replaced afterwards; for tile 1 it sends 1 and sets element 1.
         */
        private final int mVoiceMemoIndex;

        AttachmentTask(RequestAttachmentRequestType attachmentRequestType, int voiceMemoIndex) {
            mAttachmentRequestType = attachmentRequestType;
            mVoiceMemoIndex = voiceMemoIndex;
        }

        @Override
        protected void onPreExecute() {
            // Every task shows the spinner; hiding it is worked out in onPostExecute or
            // onCancelled.
            if (getActivity() instanceof CommonActivity) {
                ((CommonActivity) getActivity()).showProgressDialog(true);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                if (mAttachmentRequestType == RequestAttachmentRequestType.RECORDING_BY_ID) {
                    mWebService.setRecordingId(mVoiceMemoIndex);
                }

                mWebService.getAttachment(getActivity(), mRequest.getCode(), mAttachmentRequestType);
            } catch (RentCafeResidentException ex) {
                // Each failure cancels the task, so AsyncTask calls onCancelled instead of
                // onPostExecute and the recorded message or code is never applied to the UI.
                mWebService.setErrorMessage(ex.getMessage());
                this.cancel(true);
            } catch (RentCafeCertificateException ex) {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                this.cancel(true);
            } catch (Exception ex) {
                Common.logException(ex);
                this.cancel(true);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            try {
                // Hides the spinner only when the fragment is still added with a view; a cancel
                // therefore hides it even if a sibling task is still loading.
                if ((getActivity() instanceof CommonActivity) && getView() != null && isAdded()) {
                    ((CommonActivity) getActivity()).hideProgressDialog();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(final Void nothing) {
            try {
                // AsyncTask marks a task FINISHED only after its onPostExecute returns, so these
                // flags describe the sibling task. If photos finish first while the count is still
                // running, nothing is hidden; when the count task finishes, photosFinished is true
                // and the spinner is hidden.
                boolean photosFinished = mPhotosTask == null || mPhotosTask.getStatus() == Status.FINISHED;
                boolean recordingCountFinished = mVoiceMemoCountTask == null || mVoiceMemoCountTask.getStatus() == Status.FINISHED;

                // progress spinner
                if (getActivity() instanceof CommonActivity && (this == mPhotosTask && recordingCountFinished || this == mVoiceMemoCountTask && photosFinished || this == mVoiceMemoTask)) {
                    ((CommonActivity) getActivity()).hideProgressDialog();

                    if (getView() != null) {
                        getView().announceForAccessibility(getString(R.string.loading_finished));
                    }
                }

                // A timeout logs the user out; any other error message skips the UI update without
                // showing anything.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
                    // timeout error - log user out
                    Common.timeoutLogout(getActivity());
                } else if (mWebService.getErrorMessage().length() == 0) {
                    // no error - update UI
                    if (mAttachmentRequestType == RequestAttachmentRequestType.PHOTOS) {
                        // The list is cleared and refilled in place, so the request keeps the same
                        // list object it serializes.
                        if (mRequest.getPhotos() != null) {
                            mRequest.getPhotos().clear();
                            mRequest.getPhotos().addAll(mWebService.getPhotos());
                            onPhotosUpdated();
                        }
                    } else {
                        if (mAttachmentRequestType == RequestAttachmentRequestType.RECORDING_COUNT) {
                            // One empty recording a tile, so onResume redraws them all; each is
                            // downloaded when its tile is first tapped.
                            while (mRequest.getRecordings().size() < mWebService.getRecordingCount()) {
                                mRequest.getRecordings().add(new RequestRecording());
                            }
                            // The tile count comes from the service, not the list size; with 0
                            // stored recordings and a count of 3, three placeholders are added and
                            // three tiles drawn.
                            onRecordingCountUpdated(mWebService.getRecordingCount());
                        } else if (mAttachmentRequestType == RequestAttachmentRequestType.RECORDING_BY_ID && mRequest.getRecordings() != null) {
                            // A downloaded recording takes its tile's place, and the dialog is
                            // reopened at the same position.
                            mRequest.getRecordings().set(mVoiceMemoIndex, mWebService.getRecordings().get(0));
                            // set() needs the index to be within the list, which the count
                            // placeholders provide; only the first returned recording is used.
                            showRecordingDialog(mVoiceMemoIndex);
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure while applying results is logged, and the UI keeps its previous
                // state.
                Common.logException(ex);
            }
        }
    }
}
